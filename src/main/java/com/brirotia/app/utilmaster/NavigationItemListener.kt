/*
 * Switches a bottom navigation bar between tabs, each held in a NavHostFragment found by its tag
 * in menuTags. The current tag and whether the root tab is selected are written back to the caller
 * through the Ref holders, and the selected tab's NavController is published through the LiveData.
 */
package com.brirotia.app.utilmaster

import android.util.SparseArray
import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.jvm.internal.Ref

class NavigationItemListener(
    val fragmentManager: FragmentManager,
    val menuTags : SparseArray<String>,
    val currentTag: Ref.ObjectRef<String>,
    val rootTag: String,
    val isRootSelected : Ref.BooleanRef,
    val navControllerLiveData : MutableLiveData<NavController>
) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // A commit after state is saved would throw, so the selection is refused and left
        // unchanged.
        if (fragmentManager.isStateSaved) {
            return false
        }
        val newlySelectedItemTag = menuTags[item.itemId]
        if (currentTag.element == newlySelectedItemTag) {
            return false
        }

        // Popping inclusively undoes the entry a previous switch added under rootTag, so selecting
        // the root tab needs no transaction of its own.
        fragmentManager.popBackStack(
            rootTag, FragmentManager.POP_BACK_STACK_INCLUSIVE
        )

        // Find the target fragment
        val selectedFragment = fragmentManager.findFragmentByTag(newlySelectedItemTag) as NavHostFragment
        if (rootTag != newlySelectedItemTag) {

            // Attach the selected fragment
            val transaction = fragmentManager.beginTransaction().setCustomAnimations(
                R.anim.nav_default_enter_anim,
                R.anim.nav_default_exit_anim,
                R.anim.nav_default_pop_enter_anim,
                R.anim.nav_default_pop_exit_anim
            ).attach(selectedFragment).setPrimaryNavigationFragment(selectedFragment)

            // Detach the root fragment for every other tag
            for (i in 0 until menuTags.size()) {
                if (menuTags.valueAt(i) != newlySelectedItemTag) {
                    transaction.detach(fragmentManager.findFragmentByTag(rootTag)!!)
                }
            }
            transaction.addToBackStack(rootTag)
                .setReorderingAllowed(true)
                .commit()
        }
        currentTag.element = newlySelectedItemTag
        isRootSelected.element = newlySelectedItemTag == rootTag
        navControllerLiveData.value = selectedFragment.navController
        return true
    }
}
