package com.pelvivia.app.manager.ui.storage

import android.Manifest
import android.app.Application
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.brirotia.app.utilmaster.CleaningDialogFragment
import com.brirotia.app.utilmaster.R
import com.pelvivia.app.manager.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StorageTabTest {

    private fun idle() { repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) } }

    @Test
    fun explore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val ext = Environment.getExternalStorageDirectory()
        println("ext=$ext len=${ext.length()} exists=${ext.exists()}")
        val download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        download.mkdirs()
        File(download, "b.txt").writeText("hello")
        File(download, "a.jpg").writeBytes(ByteArray(2048))
        File(download, "sub").mkdirs(); File(download, "sub/c.mp3").writeBytes(ByteArray(3000))
        File(ext, "x.tmp").writeText("tmp"); File(ext, "y.apk").writeBytes(ByteArray(5000))
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 400, 400)
        ShadowStatFs.registerStats(ext, 1000, 600, 600)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        fun current(): Fragment = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).childFragmentManager.primaryNavigationFragment!!
        var f = current()
        println("texts " + texts(f.requireView()))
        val list = f.requireView().findViewById<RecyclerView>(R.id.storage_list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        f = current()
        println("details ${f.javaClass.simpleName} " + texts(f.requireView()))
        activity.onBackPressed(); idle()
        f = current()
        f.requireView().findViewById<View>(R.id.clean_main_button).performClick(); idle()
        f = current()
        println("scan ${f.javaClass.simpleName} " + texts(f.requireView()))
        f.requireView().findViewById<View>(R.id.select_all_button).performClick(); idle()
        println("selected " + texts(f.requireView()))
        f.requireView().findViewById<View>(R.id.clean_button).performClick(); idle()
        val dialog = f.childFragmentManager.fragments.filterIsInstance<CleaningDialogFragment>().single()
        println("dialog " + texts(dialog.requireView()))
        dialog.requireView().findViewById<View>(R.id.clean_button).performClick()
        for (i in 0 until 10) { idle(); println("dialog $i " + texts(dialog.requireView())) }
        println("exists " + File(ext, "x.tmp").exists() + File(ext, "y.apk").exists())
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
