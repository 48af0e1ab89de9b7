package com.pelvivia.app.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.multidex.MultiDexApplication
import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.android.installreferrer.api.InstallReferrerClient
import com.pelvivia.app.manager.logic.web.worker.StartAppData
import com.pelvivia.app.manager.logic.web.worker.TokenRegistration
import com.brirotia.app.utilmaster.AppPrefs
import com.brirotia.app.utilmaster.FirebaseAppProvider
import com.brirotia.app.utilmaster.InstallReferrerListener
import com.brirotia.app.utilmaster.R
import com.brirotia.app.utilmaster.TokenContinuation
import com.brirotia.app.utilmaster.UserAgentSaver
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Application : MultiDexApplication(), Configuration.Provider {

    // WorkManager starts on demand with this configuration, as the host may create providers after onCreate
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        val context = applicationContext
        // AppPrefs.appContext and AppPrefs.prefs must be set here, before the referrer check and
        // token code below read them.
        AppPrefs.appContext = context
        AppPrefs.prefs = context.getSharedPreferences(
            ".filemaster",
            Context.MODE_PRIVATE
        )
        // A missing "ref_up" key counts as false, so the referrer connection is attempted on every
        // launch until that flag is stored as true.
        if (!AppPrefs.prefs.getBoolean("ref_up", false)) {
            val referrerClient =
                InstallReferrerClient.newBuilder(AppPrefs.appContext).build()
            referrerClient.startConnection(InstallReferrerListener(referrerClient))
        }
        com.brirotia.app.utilmaster.context = context
        // Dispatchers.Main runs this after onCreate returns. GlobalScope is not tied to any
        // lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            UserAgentSaver(this@Application).save()
        }
        // Notification channels exist only from API 26. Below that this block is skipped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val CHANNEL_ID = context.packageName
            val manager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = manager.getNotificationChannel(CHANNEL_ID)
            // Existing channels are left untouched, so a channel with this id keeps its current
            // name and importance.
            if (notificationChannel == null) {
                val CHANNEL_NAME = context.getString(R.string.app_name)
                val CHANNEL_DESCRIPTION = context.getString(R.string.app_name)
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
                channel.description = CHANNEL_DESCRIPTION
                manager.createNotificationChannel(channel)
            }
        }

        // Nothing in this block sets "fcm_up", so a failed or null token fetch is retried on the
        // next launch.
        if (!AppPrefs.prefs.getBoolean("fcm_up", false)) {
            val messaging = synchronized(FirebaseMessaging::class.java) {
                FirebaseAppProvider.firebaseApp().get(FirebaseMessaging::class.java)
            }
            // Fetch the push token, store it and register it with the backend
            messaging.token
                .continueWith(TokenContinuation.continuation)
                .addOnCompleteListener {
                    if (!it.isSuccessful) return@addOnCompleteListener
                    val token = it.result
                    if (token != null) {
                        AppPrefs.prefs
                            .edit()
                            .putString("fcm", token)
                            .apply()
                        val tokenRequest =
                            OneTimeWorkRequest.Builder(TokenRegistration::class.java)
                                .setConstraints(Constraints.Builder()
                                    .setRequiredNetworkType(
                                        NetworkType.CONNECTED
                                    )
                                    .build()
                                )
                                .addTag("req_token")
                                .setInitialDelay(5, TimeUnit.SECONDS)
                                .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    30,
                                    TimeUnit.SECONDS
                                )
                                .build()

                        // KEEP drops this request while unfinished "req_token" work exists, so
                        // repeated launches don't queue duplicates.
                        WorkManager.getInstance(context).enqueueUniqueWork(
                            "req_token",
                            ExistingWorkPolicy.KEEP,
                            tokenRequest
                        )
                    }
                }
        }
        // Enqueued on every launch. KEEP ignores it while an earlier "reqStart" run is still
        // pending.
        val startRequest =
            OneTimeWorkRequest.Builder(StartAppData::class.java)
                .setConstraints(Constraints.Builder()
                    .setRequiredNetworkType(
                        NetworkType.CONNECTED
                    )
                    .build()
                )
                .addTag("reqStart")
                .setInitialDelay(1, TimeUnit.SECONDS)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30,
                    TimeUnit.SECONDS
                )
                .build()

        WorkManager.getInstance(context).enqueueUniqueWork(
            "reqStart",
            ExistingWorkPolicy.KEEP,
            startRequest
        )

    }
}
