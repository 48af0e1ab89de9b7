package com.pelvivia.app.manager.ui.storage

import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirotia.app.utilmaster.FileAdapter
import com.brirotia.app.utilmaster.ListItem
import com.brirotia.app.utilmaster.R
import com.pelvivia.app.manager.app
import com.pelvivia.app.manager.click
import com.pelvivia.app.manager.dialog
import com.pelvivia.app.manager.grantRequestedPermission
import com.pelvivia.app.manager.drawableId
import com.pelvivia.app.manager.idle
import com.pelvivia.app.manager.launch
import com.pelvivia.app.manager.row
import com.pelvivia.app.manager.screen
import com.pelvivia.app.manager.text
import com.pelvivia.app.manager.texts
import com.pelvivia.app.manager.visible
import com.pelvivia.app.manager.ui.storage.clean.StorageCleanFragment
import com.pelvivia.app.manager.ui.storage.main.StorageFragment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StorageTabTest {
    private val storage = Environment.getExternalStorageDirectory()
    private val download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    private fun file(parent: File, name: String, size: Int) =
        File(parent, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    @Before
    fun files() {
        file(download, "b.txt", 5)
        file(download, "a.jpg", 2048)
        file(download, "C.pdf", 10)
        file(download, "sub/song.mp3", 3000)
        File(download, "sub/empty").mkdirs()
        file(storage, "x.tmp", 3)
        file(storage, "movies/clip.MP4", 700)
        file(storage, "y.apk", 5000)
        file(storage, "photo.png", 100)
        File(storage, "Android/data/gone.package").mkdirs()
        File(storage, "Android/data/${app.packageName}").mkdirs()
    }

    @Test
    fun storageTabShowsUsageAndFoldersOnceThePermissionIsGranted() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400)
        ShadowStatFs.registerStats(storage, 1000, 600, 600)
        val activity = launch(permission = false)
        val tab = activity.screen
        assertTrue(tab.visible(R.id.permission_ask_button))
        assertFalse(tab.visible(R.id.storage_list))
        tab.click(R.id.permission_ask_button)
        activity.grantRequestedPermission()
        assertFalse(tab.visible(R.id.permission_ask_button))
        // 1000 of 2000 blocks of 4096 bytes used
        assertEquals("Used: 3.90 MB", tab.text(R.id.txt_storage_value))
        assertEquals(50, tab.requireView().findViewById<ProgressBar>(R.id.storage_load_indicator).progress)
        assertEquals(listOf("Download", "4 files"), texts(tab.row(R.id.storage_list, 0)))
        assertEquals(listOf("Documents", "0 files"), texts(tab.row(R.id.storage_list, 1)))
        assertEquals(R.drawable.ic_download, tab.row(R.id.storage_list, 0).findViewById<ImageView>(R.id.iv_mime_type).drawableId())
    }

    @Test
    fun listGridButtonSwitchesColumnsAndIcon() {
        val tab = launch().screen
        val list = tab.requireView().findViewById<RecyclerView>(R.id.storage_list)
        val button = tab.requireView().findViewById<ImageView>(R.id.btn_list_grid)
        tab.click(R.id.btn_list_grid)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(R.drawable.ic_list, button.drawableId())
        tab.click(R.id.btn_list_grid)
        assertEquals(1, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(R.drawable.ic_grid, button.drawableId())
    }

    @Test
    fun folderOpensItsFilesByNameThenEachSubfolderAndAnEmptyFolderOpensNothing() {
        val activity = launch()
        activity.screen.row(R.id.storage_list, 1).performClick()
        idle()
        assertTrue(activity.screen is StorageFragment)
        assertEquals("This folder is empty", ShadowToast.getTextOfLatestToast())

        activity.screen.row(R.id.storage_list, 0).performClick()
        idle()
        val details = activity.screen as StorageCleanFragment
        assertEquals(
            listOf("Download", "C.pdf", "10.0 b", "a.jpg", "2.0 kb", "b.txt", "5.0 b", "sub", "1 file", "song.mp3", "2.9 kb"),
            texts(details.requireView().findViewById(R.id.files_list)).let { listOf(details.text(R.id.txt_folder_title)) + it }
        )
    }

    @Test
    fun aRowRecycledFromAThumbnailToAPlainFileShowsItsTypeIconAndNoThumbnail() {
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", File(download, "shot.png"))
        val activity = launch()
        activity.screen.row(R.id.storage_list, 0).performClick()
        idle()
        val list = activity.screen.requireView().findViewById<RecyclerView>(R.id.files_list)
        val row = list.findViewHolderForAdapterPosition(3) as FileAdapter.FileItemHolder
        assertNotNull(row.backgroundImage.drawable)
        list.adapter!!.onBindViewHolder(row, 2)
        idle()
        assertEquals(listOf("b.txt", "5.0 b"), texts(row.itemView))
        assertEquals(View.VISIBLE, row.mimeTypeIcon.visibility)
        assertNull(row.backgroundImage.drawable)
    }

    @Test
    fun wholeStorageScanListsTheSectionsInOrderWithHeadersAcrossTheRow() {
        val activity = launch()
        activity.screen.click(R.id.clean_main_button)
        val scan = activity.screen as StorageCleanFragment
        assertEquals("Storage", scan.text(R.id.txt_folder_title))
        val list = scan.requireView().findViewById<RecyclerView>(R.id.files_list)
        val adapter = list.adapter as FileAdapter
        assertEquals(
            listOf("Temporary files 1", "x.tmp", "Media files 1", "clip.MP4", "APK files 1", "y.apk", "Uninstalled apps 1", "gone.package"),
            adapter.items.map { if (it is ListItem.DirectorySectionItem) "${it.title} ${it.count}" else (it as ListItem.FileListItem).file.name }
        )
        assertEquals(listOf(0, 1), listOf(adapter.getItemViewType(0), adapter.getItemViewType(1)))
        val spans = (list.layoutManager as GridLayoutManager).spanSizeLookup
        assertEquals(listOf(3, 1, 3), listOf(spans.getSpanSize(0), spans.getSpanSize(1), spans.getSpanSize(2)))
    }

    @Test
    fun selectionFollowsTapsAndSelectAllAndCloseGoesBack() {
        val activity = launch()
        activity.screen.click(R.id.clean_main_button)
        val scan = activity.screen
        scan.click(R.id.clean_button)
        assertEquals("Select a file", ShadowToast.getTextOfLatestToast())
        scan.row(R.id.files_list, 1).performClick()
        idle()
        assertEquals(R.drawable.ic_checkok_violet, scan.row(R.id.files_list, 1).findViewById<ImageView>(R.id.checkbox).drawableId())
        assertEquals(listOf("1 file", "3.0", "B"), listOf(scan.text(R.id.clean_button), scan.text(R.id.txt_selected_files_size), scan.text(R.id.txt_selected_files_units)))
        scan.click(R.id.select_all_button)
        assertEquals(listOf("4 files", "5.6", "KB"), listOf(scan.text(R.id.clean_button), scan.text(R.id.txt_selected_files_size), scan.text(R.id.txt_selected_files_units)))
        scan.click(R.id.select_all_button)
        assertEquals("Delete", scan.text(R.id.clean_button))
        scan.click(R.id.close_button)
        assertTrue(activity.screen is StorageFragment)
    }

    @Test
    fun cleaningDialogDeletesTheSelectedFilesAndShowsTheResult() {
        val activity = launch()
        activity.screen.row(R.id.storage_list, 0).performClick()
        idle()
        val details = activity.screen
        details.row(R.id.files_list, 0).performClick()
        details.row(R.id.files_list, 2).performClick()
        details.click(R.id.clean_button)
        val dialog = details.dialog
        assertEquals(listOf("15.0 B to delete", "Delete 2 files"), listOf(dialog.text(R.id.title), dialog.text(R.id.clean_button)))
        dialog.click(R.id.clean_button)
        assertFalse(File(download, "C.pdf").exists() || File(download, "b.txt").exists())
        assertTrue(File(download, "a.jpg").exists())
        assertEquals(R.drawable.ic_document, dialog.requireView().findViewById<ImageView>(R.id.icon).drawableId())
        assertEquals("15.0 B deleted", dialog.text(R.id.subtitle_result))
        assertTrue(dialog.visible(R.id.result_button))
        dialog.click(R.id.result_button)
        assertTrue(details.childFragmentManager.fragments.isEmpty())
    }
}
