package com.pelvivia.app.manager

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.brirotia.app.utilmaster.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvivia.app.manager.ui.cache.AppCacheFragment
import com.pelvivia.app.manager.ui.manager.AppManagerFragment
import com.pelvivia.app.manager.ui.memory.MemoryFragment
import com.pelvivia.app.manager.ui.storage.main.StorageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun eachTabShowsItsOwnScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val tabs = listOf(
            R.id.storage to (StorageFragment::class.java to R.id.storage_list),
            R.id.app_cache to (AppCacheFragment::class.java to R.id.cache_list),
            R.id.memory to (MemoryFragment::class.java to R.id.memory_list),
            R.id.app_manager to (AppManagerFragment::class.java to R.id.text_app_manager)
        )
        for ((item, screen) in tabs) {
            navigation.selectedItemId = item
            shadowOf(Looper.getMainLooper()).idle()
            val shown = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
            val fragment: Fragment = shown.childFragmentManager.primaryNavigationFragment!!
            assertEquals(screen.first, fragment.javaClass)
            assertNotNull(fragment.requireView().findViewById<View>(screen.second))
        }
    }
}
