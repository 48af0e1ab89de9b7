/*
 * Shows a three-column grid of files and lets the user select some and open a cleaning dialog for
 * them. The list is either a storage-wide listing or the contents of one directory, depending on
 * the path read from navigation arguments in onCreate. setupViews builds the adapter, wires the
 * close, clean and select-all buttons, sets the grid's span rules, then asks the view model to
 * load items. Each non-null result replaces the adapter's list, and an adapter listener refreshes
 * the select-all icon, animated size, units and button label whenever the selection changes.
 */
package com.pelvivia.app.manager.ui.storage.clean

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirotia.app.utilmaster.ActionHolder
import com.brirotia.app.utilmaster.AppCountListener
import com.brirotia.app.utilmaster.AbstractAppFragment
import com.brirotia.app.utilmaster.CleanViewModel
import com.brirotia.app.utilmaster.CleaningDialogFragment
import com.brirotia.app.utilmaster.FileAdapter
import com.brirotia.app.utilmaster.FileUtils
import com.brirotia.app.utilmaster.ListItem
import com.brirotia.app.utilmaster.R
import com.brirotia.app.utilmaster.StorageCleanFragmentArgs
import java.io.File

class StorageCleanFragment : AbstractAppFragment<CleanViewModel>() {

    private lateinit var adapter: FileAdapter
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Last size number shown on screen, so the next animation starts from it rather than from
     * zero.
     */
    private var selectedSize = 0f

    /**
     * Null or blank selects the storage-wide listing; any other value is treated as a directory
     * path.
     */
    var directoryPath: String? = null

    private val viewModel: CleanViewModel by viewModels()
    override val layoutId = R.layout.fragment_storage_clean_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without an arguments bundle.
        directoryPath = StorageCleanFragmentArgs.fromBundle(requireArguments()).directoryPath
    }

    override fun setupViews() {
        requireView().findViewById<ImageView>(R.id.close_button).setOnClickListener {
            findNavController().navigateUp()
        }

        requireView().findViewById<TextView>(R.id.clean_button).setOnClickListener {
            // With nothing selected, a toast asks for a selection instead of opening the dialog.
            if (adapter.selectedCount > 0) {
                // The dialog receives the selected files and total size as they stand at click
                // time.
                CleaningDialogFragment(ActionHolder.StorageActionHolder(adapter.selectedFiles, adapter.selectedSize)).show(
                    childFragmentManager, getString(R.string.title_storage)
                )
            } else {
                Toast.makeText(requireContext(), getString(R.string.select_file), Toast.LENGTH_LONG)
                    .show()
            }
        }

        // The clean button handler above reads adapter only when clicked, which is after this
        // assignment.
        adapter = FileAdapter(
            requireContext(),
            object : AppCountListener {
                override fun onCountChanged() {
                    // Only FileListItem entries count toward the total, e.g. 2 of 5 selected shows
                    // ic_check_violet and 5 of 5 shows ic_checkok_violet.
                    requireView().findViewById<ImageView>(R.id.select_all_button)
                        .setImageResource(
                            if (adapter.selectedCount < adapter.items.filterIsInstance<ListItem.FileListItem>().size) R.drawable.ic_check_violet
                            else R.drawable.ic_checkok_violet
                        )
                    // The formatted result splits into a number and a units label, shown in
                    // separate views.
                    val formatResult = FileUtils.toFileSize(adapter.selectedSize, 1)
                    val selectedCount = adapter.selectedCount

                    // Animates from the previously shown number to the new one, then stores the
                    // new one for the next change.
                    FileUtils.animateText(requireView().findViewById(R.id.txt_selected_files_size),
                        selectedSize, formatResult.size.toFloat(), 1)
                    selectedSize = formatResult.size.toFloat()
                    requireView().findViewById<TextView>(R.id.txt_selected_files_units).text = formatResult.units
                    // A positive count gives the plural "files selected" label; zero falls back to
                    // the delete text.
                    requireView().findViewById<TextView>(R.id.clean_button).text =if (selectedCount > 0)
                        resources.getQuantityString(R.plurals.files_selected, selectedCount, selectedCount)
                    else getString(R.string.delete)
                }
            }
        )
        requireView().findViewById<ImageView>(R.id.select_all_button).setOnClickListener {
            // If any file item is unselected, all are selected; otherwise all are cleared, e.g. 3
            // of 5 selects all 5, and 5 of 5 clears them.
            val selectAll = adapter.selectedCount < adapter.items.filterIsInstance<ListItem.FileListItem>().size
            for (item in adapter.items.filterIsInstance<ListItem.FileListItem>()) {
                item.isSelected = selectAll
            }
            adapter.notifyDataSetChanged()
            // Called explicitly so the icon, size and label follow the bulk change.
            adapter.listener.onCountChanged()
        }

        // The column count 3 must match the full-row span returned by getSpanSize below.
        layoutManager = GridLayoutManager(requireContext(), 3)
        requireView().findViewById<RecyclerView>(R.id.files_list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.files_list).layoutManager = layoutManager
        // Items of view type 0 take the whole row, all others one column
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItemViewType(position)) {
                    0 -> 3
                    else -> 1
                }
            }
        }

        if (directoryPath.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.txt_folder_title).text = getString(R.string.title_storage)

            // A null result keeps the current items but still reveals the clean button.
            viewModel.loadStorageItems(viewLifecycleOwner, Observer { storageItems ->
                if (storageItems != null) {
                    adapter.items.clear()
                    adapter.items.addAll(storageItems)
                    adapter.notifyDataSetChanged()
                }
                requireView().findViewById<TextView>(R.id.clean_button).visibility = View.VISIBLE
            })
        } else directoryPath?.let { path ->
            viewModel.loadDirectoryItems(path, viewLifecycleOwner, Observer { dirItems ->
                requireView().findViewById<TextView>(R.id.txt_folder_title).text = File(path).name
                // The title is set from the directory's last path name only once a result arrives;
                // a null result keeps the current items.
                if (dirItems != null) {
                    adapter.items.clear()
                    adapter.items.addAll(dirItems)
                    adapter.notifyDataSetChanged()
                }
                requireView().findViewById<TextView>(R.id.clean_button).visibility = View.VISIBLE
            })
        }
    }
}
