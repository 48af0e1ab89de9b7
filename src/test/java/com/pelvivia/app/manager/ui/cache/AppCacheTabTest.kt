package com.pelvivia.app.manager.ui.cache

import android.os.Environment
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirotia.app.utilmaster.R
import com.pelvivia.app.manager.app
import com.pelvivia.app.manager.click
import com.pelvivia.app.manager.dialog
import com.pelvivia.app.manager.grantRequestedPermission
import com.pelvivia.app.manager.drawableId
import com.pelvivia.app.manager.idle
import com.pelvivia.app.manager.installApp
import com.pelvivia.app.manager.launch
import com.pelvivia.app.manager.row
import com.pelvivia.app.manager.screen
import com.pelvivia.app.manager.text
import com.pelvivia.app.manager.texts
import com.pelvivia.app.manager.visible
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppCacheTabTest {
    /** Where the app looks for a package's cache: beside its own folder on the external storage. */
    private fun cacheOf(packageName: String) = File(app.getExternalFilesDir(null), "Android/data/$packageName/cache")

    private fun installWithCache(): File {
        installApp("com.example.cached")
        installApp("com.example.nocache")
        return cacheOf("com.example.cached").apply {
            File(this, "deep/er").mkdirs()
            File(this, "a.bin").writeBytes(ByteArray(1000))
            File(this, "deep/er/b.bin").writeBytes(ByteArray(2000))
        }
    }

    @Test
    fun usageShowsTheStorageFiguresThenTheAppsShare() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 600)
        installApp("com.example.big")
        File(cacheOf("com.example.big").apply { mkdirs() }, "big.bin").writeBytes(ByteArray(409_600))
        val tab = launch(tab = R.id.app_cache).screen
        assertEquals("Used: 3.90 MB", tab.text(R.id.txt_cache_value))
        // 100 of the 2000 blocks of 4096 bytes
        assertEquals(5, tab.requireView().findViewById<ProgressBar>(R.id.cache_load_indicator).progress)
    }

    @Test
    fun appsWithACacheFolderAreListedWithTheirCacheSize() {
        installWithCache()
        installApp("com.example.empty")
        cacheOf("com.example.empty").mkdirs()
        val tab = launch(tab = R.id.app_cache).screen
        assertEquals(2, tab.requireView().findViewById<RecyclerView>(R.id.cache_list).adapter!!.itemCount)
        assertEquals(listOf("Label of com.example.cached", "com.example.cached", "2.9kb"), texts(tab.row(R.id.cache_list, 0)))
        assertEquals(listOf("Label of com.example.empty", "com.example.empty", "0.0b"), texts(tab.row(R.id.cache_list, 1)))
        assertFalse(tab.visible(R.id.empty_group))
    }

    @Test
    fun withNoAppTheEmptyGroupShowsAndCleanHides() {
        val tab = launch(tab = R.id.app_cache).screen
        assertTrue(tab.visible(R.id.empty_text))
        assertFalse(tab.visible(R.id.clean_main_button))
    }

    @Test
    fun listGridButtonSwitchesColumnsAndIcon() {
        val tab = launch(tab = R.id.app_cache).screen
        tab.click(R.id.btn_list_grid)
        assertEquals(2, (tab.requireView().findViewById<RecyclerView>(R.id.cache_list).layoutManager as GridLayoutManager).spanCount)
        assertEquals(R.drawable.ic_list, tab.requireView().findViewById<ImageView>(R.id.btn_list_grid).drawableId())
    }

    @Test
    fun selectionTogglesAndLabelsTheCleanButton() {
        installWithCache()
        val tab = launch(tab = R.id.app_cache).screen
        tab.click(R.id.clean_main_button)
        assertEquals("Select an application", ShadowToast.getTextOfLatestToast())
        tab.row(R.id.cache_list, 0).performClick()
        assertEquals("1 app", tab.text(R.id.clean_main_button))
        assertEquals(R.drawable.ic_checkok_violet, tab.row(R.id.cache_list, 0).findViewById<ImageView>(R.id.checkbox).drawableId())
        tab.row(R.id.cache_list, 0).performClick()
        assertEquals("Clean", tab.text(R.id.clean_main_button))
    }

    @Test
    fun cleaningDialogEmptiesTheSelectedCachesAndShowsTheResult() {
        val cache = installWithCache()
        val tab = launch(tab = R.id.app_cache).screen
        tab.row(R.id.cache_list, 0).performClick()
        tab.click(R.id.clean_main_button)
        val dialog = tab.dialog
        assertEquals(listOf("2.9 KB of cache to clear", "Clear 1 apps"), listOf(dialog.text(R.id.title), dialog.text(R.id.clean_button)))
        dialog.click(R.id.clean_button)
        assertEquals(emptyList<File>(), cache.walk().filter { it.isFile }.toList())
        assertEquals("2.9 KB/2.9 KB", dialog.text(R.id.txt_deleting))
        assertEquals("2.9 KB cleaned", dialog.text(R.id.subtitle_result))
        dialog.click(R.id.result_button)
        assertTrue(tab.childFragmentManager.fragments.isEmpty())
    }

    @Test
    fun withoutThePermissionItsButtonAsksAndAGrantShowsTheContent() {
        val activity = launch(permission = false, tab = R.id.app_cache)
        val tab = activity.screen
        assertTrue(tab.visible(R.id.permission_ask_button))
        tab.click(R.id.permission_ask_button)
        activity.grantRequestedPermission()
        assertFalse(tab.visible(R.id.permission_ask_button))
        assertTrue(tab.visible(R.id.cache_list))
    }
}
