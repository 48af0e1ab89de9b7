package com.brirotia.app.utilmaster

import android.content.Context
import android.content.SharedPreferences

/**
 * The application context and the app's preferences, set first thing in Application.onCreate.
 */
object AppPrefs {
    lateinit var appContext: Context
    lateinit var prefs: SharedPreferences
}
