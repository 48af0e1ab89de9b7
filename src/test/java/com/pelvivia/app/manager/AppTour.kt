package com.pelvivia.app.manager

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import androidx.work.WorkManager
import com.brirotia.app.utilmaster.R
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The host's part of a start (README): launches the launcher activity under Robolectric, goes through
 * the four tabs, and for each prints the texts on screen and saves target/tour/<tab>.png. The host has a
 * validated network, so WorkManager then sends the start report to the backend that -Dapi.base.url names.
 * With -Dinstall.referrer=<referrer> the host also has a Play Store that answers the install referrer
 * client with it, and the app is started once more, as the referrer is asked for at start.
 * Run with: mvn -q test -Dtest=AppTour -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTour {

    @Test
    fun tour() {
        System.getProperty("install.referrer")?.let { playStoreAnswers(it) }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val out = File("target/tour").apply { mkdirs() }
        for (index in 0 until navigation.menu.size()) {
            val item = navigation.menu.getItem(index)
            navigation.selectedItemId = item.itemId
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            val root = activity.window.decorView
            println("== ${item.title}: " + texts(root).joinToString(" | "))
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "$index-${item.title.toString().replace(' ', '_')}.png").outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        println("== start report: " + WorkManager.getInstance(activity).getWorkInfosForUniqueWork("reqStart").get().single().state)
    }

    private fun playStoreAnswers(referrer: String) {
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = store.packageName
            versionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = store.packageName; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        shadowOf(app.packageManager).addServiceIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForService(store, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        shadowOf(app).setComponentNameAndServiceForBindService(store, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
        })
        (app as Application).onCreate()
    }
}
