package com.brirotia.app.utilmaster

import com.google.firebase.FirebaseApp

/**
 * The app's default FirebaseApp, made on first use from the options in the app's resources.
 */
object FirebaseAppProvider {
    fun firebaseApp(): FirebaseApp = FirebaseApp.initializeApp(AppPrefs.appContext)!!
}
