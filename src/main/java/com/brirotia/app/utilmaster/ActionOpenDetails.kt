/*
 * Navigation action to the details destination; it carries the nullable directoryPath as its only
 * Bundle argument, under the same key.
 */
package com.brirotia.app.utilmaster

import android.os.Bundle
import androidx.navigation.NavDirections

data class ActionOpenDetails(val directoryPath: String? = "") : NavDirections {
    override fun getActionId() = R.id.action_open_details

    override fun getArguments() = Bundle().apply {
        putString("directoryPath", this@ActionOpenDetails.directoryPath)
    }
}
