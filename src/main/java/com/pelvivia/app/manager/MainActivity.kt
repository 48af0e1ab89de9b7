package com.pelvivia.app.manager

import android.os.Bundle
import android.util.SparseArray
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.brirotia.app.utilmaster.NavigationItemListener
import com.brirotia.app.utilmaster.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.jvm.internal.Ref

/**
 * The launcher: four tabs, each a NavHostFragment with its own graph. All four are added once; the
 * first (the root) stays attached and the others are attached on selection by NavigationItemListener.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val graphs = listOf(R.xml.nav_storage, R.xml.nav_cache, R.xml.nav_memory, R.xml.nav_manager)
        val menuTags = SparseArray<String>()
        val rootTag = "bottomNavigation#0"
        graphs.forEachIndexed { index, graph ->
            val tag = "bottomNavigation#$index"
            menuTags.put(bottomNavigation.menu.getItem(index).itemId, tag)
            if (supportFragmentManager.findFragmentByTag(tag) == null) {
                val host = NavHostFragment.create(graph)
                val transaction = supportFragmentManager.beginTransaction().add(R.id.nav_host_container, host, tag)
                if (tag == rootTag) transaction.setPrimaryNavigationFragment(host) else transaction.detach(host)
                transaction.commitNow()
            }
        }
        val currentTag = Ref.ObjectRef<String>().apply { element = rootTag }
        val isRootSelected = Ref.BooleanRef().apply { element = true }
        bottomNavigation.setOnNavigationItemSelectedListener(
            NavigationItemListener(supportFragmentManager, menuTags, currentTag, rootTag, isRootSelected, MutableLiveData<NavController>())
        )
    }
}
