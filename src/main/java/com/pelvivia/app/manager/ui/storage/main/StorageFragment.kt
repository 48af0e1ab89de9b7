/*
 * Shows how much storage is used and a list of storage folders, and keeps that content hidden
 * behind a permission prompt until external storage write permission is granted. setupViews builds
 * one shared layout manager, item decoration and adapter, then attaches click handlers for opening
 * folders, switching between list and grid, asking for permissions and starting a clean. It also
 * creates a LiveData for usage, observes it with the view lifecycle and fills it from the view
 * model on the IO dispatcher. onResume and the permission result both call updatePermissionState,
 * which shows either the prompt group or the content group.
 */
package com.pelvivia.app.manager.ui.storage.main

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirotia.app.utilmaster.AbstractAppFragment
import com.brirotia.app.utilmaster.ActionOpenDetails
import com.brirotia.app.utilmaster.CacheUsage
import com.brirotia.app.utilmaster.FileListViewModel
import com.brirotia.app.utilmaster.FileModel
import com.brirotia.app.utilmaster.FileUtils
import com.brirotia.app.utilmaster.OnFileClickListener
import com.brirotia.app.utilmaster.R
import com.brirotia.app.utilmaster.SpacingItemDecoration
import com.brirotia.app.utilmaster.StorageFolderAdapter
import com.brirotia.app.utilmaster.animateProgress
import com.brirotia.app.utilmaster.countFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
 */
internal const val REQ_EXTERNAL_STORAGE_PERMISSION = 1312

class StorageFragment : AbstractAppFragment<FileListViewModel>() {
    override val layoutId: Int = R.layout.fragment_storage_cleaner
    private lateinit var adapter: StorageFolderAdapter
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var itemDecoration: SpacingItemDecoration
    /**
     * False means one column with the grid icon showing; each tap on the toggle button flips it.
     */
    private var gridMode: Boolean = false

    private val viewModel : FileListViewModel by viewModels()

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun setupViews() {
        itemDecoration = SpacingItemDecoration()
        layoutManager = GridLayoutManager(requireContext(), 1, RecyclerView.VERTICAL, false)
        adapter = StorageFolderAdapter(requireContext(), layoutManager, object: OnFileClickListener{
            override fun onFileClick(file: FileModel) {
                    // Items without a file are ignored.
                    val folder = file.file ?: return
                    // Navigation happens only if the folder still exists and countFiles finds at
                    // least one file; a deleted or empty folder shows a toast instead.
                    if(folder.exists() && countFiles(folder) > 0) {
                        findNavController().navigate(ActionOpenDetails(folder.canonicalPath))
                    } else {
                        Toast.makeText(requireContext(), getString(R.string.empty_folder), Toast.LENGTH_LONG).show()
                    }
            }
        })

        // The same layoutManager and itemDecoration instances are kept in fields so that the
        // toggle handler can change them later.
        requireView().findViewById<RecyclerView>(R.id.storage_list).let {
            it.addItemDecoration(itemDecoration)
            it.layoutManager = layoutManager
            it.adapter = adapter
        }

        requireView().findViewById<ImageView>(R.id.btn_list_grid).let {
            // Switches between a single-column list and a two-column grid
            it.setOnClickListener {v ->
                val spans = if(gridMode) {
                    (v as ImageView).setImageResource(R.drawable.ic_grid)
                    1
                } else {
                    (v as ImageView).setImageResource(R.drawable.ic_list)
                    2
                }

                layoutManager.spanCount = spans
                gridMode = !gridMode
                itemDecoration.useAlternatingOffsets = gridMode
                // Rebinds every item so the new span count and offsets are applied to items
                // already laid out.
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }

        requireView().findViewById<Button>(R.id.permission_ask_button).let {
            it.setOnClickListener {
                // Both permissions are requested together; the answer arrives in
                // onRequestPermissionsResult under this request code.
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), REQ_EXTERNAL_STORAGE_PERMISSION)
            }
        }

        requireView().findViewById<TextView>(R.id.clean_main_button).let {
            it.setOnClickListener {
                // Passes null instead of a folder path.
                findNavController().navigate(ActionOpenDetails(null))
            }
        }


        // Because it is observed with viewLifecycleOwner, updates stop once the fragment's view is
        // destroyed.
        val usageData = MutableLiveData<CacheUsage>()
        usageData.observe(viewLifecycleOwner, Observer {usage ->
            if(usage != null) {
                requireView().findViewById<ProgressBar>(R.id.storage_load_indicator).let {
                    it.animateProgress(0, usage.percent)
                }

                val fileSize = FileUtils.toFileSize(usage.usedBytes)
                val view = requireView().findViewById<TextView>(R.id.txt_storage_value)
                // The formatted size may use a comma as its decimal separator, so "1,5" becomes
                // "1.5" before toFloat; the text animates from 0 up to that value between the
                // "Used: " prefix and the units.
                FileUtils.animateText(view, 0f, fileSize.size.replace(",", ".").toFloat(), 2, "Used: ", " ${fileSize.units}")
            }
        })

        // Loading runs on the IO dispatcher, off the main thread, and is tied to the view model's
        // scope.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.loadStorageUsage(usageData)
        }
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
        // A denial changes nothing here, so the permission prompt stays visible.
        if(requestCode == REQ_EXTERNAL_STORAGE_PERMISSION) {
            if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                updatePermissionState()
            }
        }
    }



    override fun onResume() {
        super.onResume()
        // Checking again on every resume picks up a permission granted outside the app.
        updatePermissionState()
    }

    /**
     * Exactly one of the two groups is visible at any time.
     */
    private fun updatePermissionState(){
        val view = requireView()
        if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            view.findViewById<Group>(R.id.permission_group).visibility = View.GONE
            view.findViewById<Group>(R.id.content_group).visibility = View.VISIBLE
        } else {
            view.findViewById<Group>(R.id.permission_group).visibility = View.VISIBLE
            view.findViewById<Group>(R.id.content_group).visibility = View.GONE
        }

    }




}
