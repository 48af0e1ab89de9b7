package com.brirotia.app.utilmaster

import com.google.android.gms.tasks.Continuation

object TokenContinuation {
    /** Passes a fetched push token on, and null where the fetch failed. */
    val continuation = Continuation<String, String?> { task ->
        if (task.isSuccessful) task.result else null
    }
}
