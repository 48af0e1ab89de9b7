package com.pelvivia.app.manager.ui.memory

import android.app.ActivityManager
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirotia.app.utilmaster.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvivia.app.manager.MainActivity
import com.pelvivia.app.manager.app
import com.pelvivia.app.manager.click
import com.pelvivia.app.manager.dialog
import com.pelvivia.app.manager.idle
import com.pelvivia.app.manager.installApp
import com.pelvivia.app.manager.launch
import com.pelvivia.app.manager.row
import com.pelvivia.app.manager.screen
import com.pelvivia.app.manager.text
import com.pelvivia.app.manager.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MemoryTabTest {
    private val activityManager get() = app.getSystemService(ActivityManager::class.java)

    @Before
    fun memory() {
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 1L shl 30 })
        installApp("com.example.one")
    }

    @Test
    fun ramShowsTheUsedShareAndAmount() {
        val tab = launch(tab = R.id.memory).screen
        assertEquals(75, tab.requireView().findViewById<ProgressBar>(R.id.memory_load_indicator).progress)
        assertEquals("Used: 3.00 GB", tab.text(R.id.txt_memory_value))
    }

    @Test
    fun appsAreListedAndListGridSwitchesColumns() {
        val tab = launch(tab = R.id.memory).screen
        val row = texts(tab.row(R.id.memory_list, 0))
        assertEquals(listOf("Label of com.example.one", "com.example.one"), row.take(2))
        // The app has no cache folder, so it is listed at its real size of nothing
        assertEquals("0.0b", row[2])
        tab.click(R.id.btn_list_grid)
        assertEquals(2, (tab.requireView().findViewById<RecyclerView>(R.id.memory_list).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun selectionLabelsTheStopButton() {
        val tab = launch(tab = R.id.memory).screen
        tab.click(R.id.clean_main_button)
        assertEquals("Select an application", ShadowToast.getTextOfLatestToast())
        tab.row(R.id.memory_list, 0).performClick()
        assertEquals("1 app", tab.text(R.id.clean_main_button))
    }

    @Test
    fun stoppingAsksTheSystemToKillTheSelectedAppsProcesses() {
        val tab = launch(tab = R.id.memory).screen
        tab.row(R.id.memory_list, 0).performClick()
        tab.click(R.id.clean_main_button)
        val dialog = tab.dialog
        assertEquals("Stop 1 apps", dialog.text(R.id.clean_button))
        assertTrue(dialog.text(R.id.title).endsWith("of memory to free"))
        dialog.click(R.id.clean_button)
        assertEquals("com.example.one", shadowOf(activityManager).backgroundPackage)
        assertTrue(dialog.text(R.id.subtitle_result).endsWith("cleaned"))
        dialog.click(R.id.cancel_button)
        assertTrue(tab.childFragmentManager.fragments.isEmpty())
    }

    @Test
    fun recreatingTheScreenClosesAnOpenDialogWithoutACrash() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.memory
        idle()
        controller.get().screen.row(R.id.memory_list, 0).performClick()
        controller.get().screen.click(R.id.clean_main_button)
        controller.get().screen.dialog
        controller.recreate()
        idle()
        val screen = controller.get().screen
        assertTrue(screen is MemoryFragment && screen.childFragmentManager.fragments.isEmpty())
    }
}
