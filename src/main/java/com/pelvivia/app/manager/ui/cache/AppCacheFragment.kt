/*
 * Lists apps with their cache sizes, lets the user pick some and opens a cleaning dialog for the
 * picked apps, and shows a permission prompt in place of the content until storage write access is
 * granted. setupViews builds the adapter, wires the buttons and subscribes to two view model
 * streams. The cache-usage observer stores the value in usage and animates the indicator to its
 * percent. The app-list observer fills the adapter and, only if usage has already arrived,
 * animates the indicator again to the listed apps' share of total bytes. onResume and the
 * permission callback both call updatePermissionState to swap the permission and content groups.
 */
package com.pelvivia.app.manager.ui.cache

import android.Manifest
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirotia.app.utilmaster.AbstractAppFragment
import com.brirotia.app.utilmaster.AnimationEndListener
import com.brirotia.app.utilmaster.AppCacheViewModel
import com.brirotia.app.utilmaster.AppCountListener
import com.brirotia.app.utilmaster.AppListAdapter
import com.brirotia.app.utilmaster.ApplicationModel
import com.brirotia.app.utilmaster.CacheUsage
import com.brirotia.app.utilmaster.CleaningDialogFragment
import com.brirotia.app.utilmaster.FileUtils
import com.brirotia.app.utilmaster.ProgressUpdateListener
import com.brirotia.app.utilmaster.R
import com.brirotia.app.utilmaster.SpacingItemDecoration
import com.brirotia.app.utilmaster.ActionHolder
import com.brirotia.app.utilmaster.animateProgress
import com.pelvivia.app.manager.ui.storage.main.REQ_EXTERNAL_STORAGE_PERMISSION
import kotlinx.android.synthetic.main.fragment_app_cache.*

class AppCacheFragment : AbstractAppFragment<AppCacheViewModel>() {

    override val layoutId = R.layout.fragment_app_cache

    lateinit var layoutManager: GridLayoutManager
    lateinit var adapter: AppListAdapter
    lateinit var itemDecoration: SpacingItemDecoration

    val viewModel by viewModels<AppCacheViewModel>()
    // Latest cache usage, null until the first emission; the app-list observer reads it, so a list
    // that arrives before any usage skips its animation.
    var usage: CacheUsage? = null


    // False means a single-column list; the toggle button flips it along with the span count and
    // item spacing.
    var gridMode = false

    override fun setupViews() {
        itemDecoration = SpacingItemDecoration()
        layoutManager = GridLayoutManager(requireContext(), 1)
        // Called whenever the selection changes; the button shows a plural label with the selected
        // count, or the plain clean label when nothing is selected.
        adapter = AppListAdapter(requireContext(), layoutManager, object : AppCountListener {
            override fun onCountChanged() {
                val selectedCount = adapter.getSelectedCount()
                if (selectedCount > 0) {
                    clean_main_button.text = resources.getQuantityString(
                        R.plurals.apps_cache,
                        selectedCount,
                        selectedCount
                    )
                } else {
                    clean_main_button.text = getString(R.string.clean)

                }
            }
        })

        with(cache_list) {
            addItemDecoration(itemDecoration)
            // The this@ qualifier is needed because inside with(cache_list) the bare names resolve
            // to the RecyclerView's own layoutManager and adapter.
            layoutManager = this@AppCacheFragment.layoutManager
            adapter = this@AppCacheFragment.adapter
        }

        btn_list_grid.setOnClickListener {
            // The icon shows the mode the next tap switches to: entering grid mode sets two spans
            // and the list icon, leaving it sets one span and the grid icon.
            val spanCount = if (gridMode) {
                btn_list_grid.setImageResource(R.drawable.ic_grid)
                1
            } else {
                btn_list_grid.setImageResource(R.drawable.ic_list)
                2
            }

            layoutManager.spanCount = spanCount
            gridMode = !gridMode
            itemDecoration.useAlternatingOffsets = gridMode
            // Rebinds every item so existing rows pick up the new span count and spacing.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)

        }

        permission_ask_button.setOnClickListener {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), REQ_EXTERNAL_STORAGE_PERMISSION
            )
        }

        clean_main_button.setOnClickListener {
            // The dialog gets the selected apps and their total size; with nothing selected a
            // toast asks the user to choose.
            if (adapter.getSelectedCount() > 0) {
                CleaningDialogFragment(
                    ActionHolder.CacheActionHolder(
                        adapter.getSelectedApps(),
                        adapter.getSelectedSize()
                    )
                ).show(
                    childFragmentManager,
                    getString(R.string.title_app_cache)
                )
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.select_application),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Only onChanged is overridden, so the empty state and clean button update on
        // notifyDataSetChanged, as after a list load, not on the range notifications from the grid
        // toggle.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                with(empty_group) {
                    visibility = if (adapter.itemCount > 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
                clean_main_button.visibility = if (adapter.itemCount > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })

        viewModel.loadCacheUsage(viewLifecycleOwner, Observer<CacheUsage?> { value ->
            value?.let { usage ->

                this@AppCacheFragment.usage = usage
                cache_load_indicator.animateProgress(
                    0,
                    usage.percent
                )

                FileUtils.toFileSize(
                    usage.usedBytes
                ).apply {
                    // Replacing a comma with a dot lets toFloat parse the size string, so "1,5"
                    // becomes 1.5; the value is passed with 2 as the decimal count, a "Used: "
                    // prefix and the unit as suffix.
                    FileUtils.animateText(
                        txt_cache_value,
                        0f,
                        (size
                            .takeIf { it.contains(",") }
                            ?.replace(",", ".") ?: size).toFloat(),
                        2,
                        "Used: ",
                        " $units"
                    )
                }
            }
        })

        viewModel.loadApplications(viewLifecycleOwner, Observer<List<ApplicationModel>?> { apps ->
            apps?.let { list ->
                with(adapter) {
                    items.clear()
                    items.addAll(list)

                    notifyDataSetChanged()
                }

                // Animate progress based on the used size ratio
                usage?.let { usage ->
                    val percent = if (usage.totalBytes > 0) {
                        (list.sumOf { it.size }
                            .toFloat() / usage.totalBytes.toFloat() * 100).toInt()
                    } else {
                        // With zero total bytes the percent stays 0 instead of dividing by zero;
                        // otherwise, for example, apps summing 2 GB of an 8 GB total give 25, with
                        // any fraction truncated by toInt.
                        0
                    }

                    ObjectAnimator.ofInt(0, percent)
                        .apply {
                            duration = 1200
                            interpolator = DecelerateInterpolator()
                            // A max of 100 makes the 0 to 100 percent value span the whole
                            // indicator.
                            cache_load_indicator.max = 100
                            addUpdateListener(ProgressUpdateListener(cache_load_indicator))
                            addListener(AnimationEndListener(null))
                            start()
                        }
                }


            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage request code is handled; a denial changes nothing here, and onResume
        // checks the permission again later.
        when (requestCode) {
            REQ_EXTERNAL_STORAGE_PERMISSION -> {
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    updatePermissionState()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Rechecked on every resume because access can be granted or revoked in system settings
        // while the fragment is in the background.
        updatePermissionState()

    }

    fun updatePermissionState() {
        // Only the write permission decides which group is shown, although both read and write are
        // requested.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permission_group.visibility = View.GONE
            content_group.visibility = View.VISIBLE
        } else {
            permission_group.visibility = View.VISIBLE
            content_group.visibility = View.GONE
        }
    }


}
