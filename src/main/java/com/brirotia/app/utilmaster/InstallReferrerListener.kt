/*
 * Receives the install referrer setup result and, on success, saves the referrer and a flag
 * marking it read to AppPrefs. Every branch of the callback ends the connection to the referrer
 * service.
 */
package com.brirotia.app.utilmaster

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener

class InstallReferrerListener(val referrerClient: InstallReferrerClient) :
    InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerResponse.OK -> {
                try {
                    // If this read throws, neither preference is written.
                    val referrer: String = referrerClient.installReferrer.installReferrer
                    // Only non-organic referrers are stored
                    if (!referrer.contains("organic")) {
                        AppPrefs.prefs.edit().putString("ref", referrer).apply()
                    }
                    // ref_up is set even when an organic referrer was not stored, so it marks only
                    // that the read succeeded.
                    AppPrefs.prefs.edit().putBoolean("ref_up", true).apply()
                    referrerClient.endConnection()
                } catch (e: Exception) {
                    e.printStackTrace()
                    referrerClient.endConnection()
                }
            }

            else -> referrerClient.endConnection()
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
    }
}
