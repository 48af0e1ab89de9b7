/*
 * Builds a cache-cleaning screen with three parts: a usage gauge, a list of apps with their cache
 * sizes, and a button that opens a cleaning dialog for the selected apps. setupViews creates two
 * local MutableLiveData objects and observes each of them on the view lifecycle. It fills each one
 * from a loader that runs on Dispatchers.IO in the view model's scope. Selection changes in the
 * adapter come back through AppCountListener, which relabels the clean button. The list/grid
 * toggle changes the span count of the shared GridLayoutManager, updates the item decoration's
 * offsets to match, and then rebinds the items.
 */
package com.pelvivia.app.manager.ui.memory

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirotia.app.utilmaster.AbstractAppFragment
import com.brirotia.app.utilmaster.ActionHolder
import com.brirotia.app.utilmaster.AppCountListener
import com.brirotia.app.utilmaster.AppListAdapter
import com.brirotia.app.utilmaster.ApplicationModel
import com.brirotia.app.utilmaster.CacheUsage
import com.brirotia.app.utilmaster.CleaningDialogFragment
import com.brirotia.app.utilmaster.FileUtils
import com.brirotia.app.utilmaster.LoadAppCacheSizesCoroutine
import com.brirotia.app.utilmaster.LoadMemoryInfoCoroutine
import com.brirotia.app.utilmaster.R
import com.brirotia.app.utilmaster.SpacingItemDecoration
import com.brirotia.app.utilmaster.StorageViewModel
import com.brirotia.app.utilmaster.animateProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MemoryFragment : AbstractAppFragment<StorageViewModel>() {

    private val viewModel: StorageViewModel by viewModels()

    /**
     * Shared by the RecyclerView and the adapter; the toggle changes its spanCount between 1 and
     * 2.
     */
    lateinit var layoutManager: GridLayoutManager
    /**
     * False means the list shows one column; the toggle flips it only after choosing the new span
     * count from the old value.
     */
    var gridMode: Boolean = false
    lateinit var itemDecoration: SpacingItemDecoration
    lateinit var adapter: AppListAdapter
    override val layoutId: Int = R.layout.fragment_memory_manager

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupViews() {

        itemDecoration = SpacingItemDecoration()

        // Null values are ignored. For a non-null value, the gauge animates from 0 to the
        // percentage. toFloat cannot parse a decimal comma, so a size string such as "1,5" becomes
        // 1.5 before the text animation starts.
        val memoryObserver = Observer<CacheUsage?> { cache ->
            cache?.let {
                requireView().findViewById<ProgressBar>(R.id.memory_load_indicator).animateProgress(0, it.percent)

                val used = FileUtils.toFileSize(it.usedBytes)

                FileUtils.animateText(requireView().findViewById<TextView>(R.id.txt_memory_value), 0f, used.size.replace(",", ".").toFloat(), 2, "Used: ", " ${used.units}")


            }
        }

        // Launched in viewModelScope, so the loader keeps running after the view is destroyed;
        // only delivery to this observer stops.
        MutableLiveData<CacheUsage>().let { liveData ->
            liveData.observe(viewLifecycleOwner, memoryObserver)
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                LoadMemoryInfoCoroutine(viewModel, liveData).run()
            }
        }

        layoutManager = GridLayoutManager(requireContext(), 1, RecyclerView.VERTICAL, false)
       requireView().findViewById<RecyclerView>(R.id.memory_list).layoutManager = layoutManager
     requireView().findViewById<RecyclerView>(R.id.memory_list).addItemDecoration(itemDecoration)

        // The listener reads the lateinit adapter, so it must not fire before this assignment
        // finishes. For example, 3 selected apps give the "apps" plural for 3 on the button.
        adapter = AppListAdapter(requireContext(), layoutManager, object : AppCountListener{
            override fun onCountChanged() {
                val selCount = adapter.getSelectedCount()
               requireView().findViewById<TextView>(R.id.clean_main_button).text = resources.getQuantityString(R.plurals.apps, selCount, selCount)
            }
        })

        // A non-null list replaces every current item and triggers a full refresh; a null list
        // leaves the list unchanged.
        val memoryAppsObserver = Observer<List<ApplicationModel>?> {
            it?.let {
                adapter.items.clear()
                adapter.items.addAll(it)
                adapter.notifyDataSetChanged()
            }

        }

        MutableLiveData<List<ApplicationModel>>().let { liveData ->
            liveData.observe(viewLifecycleOwner, memoryAppsObserver)
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                LoadAppCacheSizesCoroutine(viewModel, liveData).run()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.memory_list).adapter = adapter

        // Switches between a single-column list and a two-column grid
        requireView().findViewById<ImageView>(R.id.btn_list_grid).setOnClickListener {
            // Example: from list mode (false), a click sets spanCount to 2 and shows ic_list, then
            // gridMode becomes true; the next click sets spanCount back to 1 and shows ic_grid.
            layoutManager.spanCount =  if(gridMode) { requireView().findViewById<ImageView>(R.id.btn_list_grid).setImageResource(R.drawable.ic_grid); 1} else{requireView().findViewById<ImageView>(R.id.btn_list_grid).setImageResource(R.drawable.ic_list); 2}
            gridMode  = !gridMode
            itemDecoration.useAlternatingOffsets = gridMode
            // Rebinds every item so each one is laid out again with the new span count and
            // decoration offsets.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }

        requireView().findViewById<TextView>(R.id.clean_main_button).setOnClickListener {

            // The dialog receives the selected apps and their total size as they are at the moment
            // of the click; with nothing selected, a toast is shown instead.
            if(adapter.getSelectedCount() > 0){
                CleaningDialogFragment(ActionHolder.MemoryActionHolder(adapter.getSelectedApps(), adapter.getSelectedSize())).show(childFragmentManager, getString(R.string.title_memory))
            }else{
                Toast.makeText(requireContext(), getString(R.string.select_application), Toast.LENGTH_LONG).show()
            }

        }

    }


}
