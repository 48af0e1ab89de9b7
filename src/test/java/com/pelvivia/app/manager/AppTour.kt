package com.pelvivia.app.manager

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brirotia.app.utilmaster.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of a start (README): launches the launcher activity under Robolectric, goes through
 * the four tabs, and for each prints the texts on screen and saves target/tour/<tab>.png.
 * Run with: mvn -q test -Dtest=AppTour -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTour {

    @Test
    fun tour() {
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
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
