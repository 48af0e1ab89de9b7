/*
 * Reads the default WebView user agent and stores it under "u_agent" in AppPrefs. If creating the
 * WebView or reading its settings throws, it stores "undefined" instead.
 */
package com.brirotia.app.utilmaster

import android.webkit.WebView
import com.pelvivia.app.manager.Application

class UserAgentSaver(private val application: Application) {
    fun save() {
        val userAgent: String = try {
            val webSettings = WebView(application).settings
            webSettings.userAgentString
        } catch (e: Exception) {
            e.printStackTrace()
            "undefined"
        }
        AppPrefs.prefs.edit().putString("u_agent", userAgent).apply()
    }
}
