/*
 * Builds the sectioned list of storage items offered for cleaning on the IO dispatcher and posts
 * it to the given LiveData. scanFiles walks external storage and collects items into baseFiles.
 * These are split by category into temporary, media and APK groups, and orphaned app data under
 * Android/data is added as a fourth group. Each non-empty group becomes a DirectorySectionItem
 * header carrying its count, followed by its items, in that fixed order. An exception ends the
 * scan, but whatever was already added to result is still posted.
 */
package com.brirotia.app.utilmaster

import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CleanViewModel.loadCleanItems(liveData: MutableLiveData<List<ListItem>>) {
    val result = mutableListOf<ListItem>()
    viewModelScope.launch(Dispatchers.IO) {

        try {

            val baseFiles = mutableListOf<ListItem>()

            // Use Environment.getExternalStorageDirectory() for root path
            val root = Environment.getExternalStorageDirectory()
            // The lambda appends to baseFiles; also runs the scan once right away and passes the
            // lambda to scanFiles as its callback.
            val addItem = { item: ListItem -> baseFiles += item }.also { add ->
                if (root.isDirectory) {
                    if (root.length() == 0L) {
                        add(root.toListItem())
                    } else if (root.listFiles() != null) {
                        scanFiles(context, root.listFiles()!!, add)
                    }
                } else {
                    if (root.name.isNotBlank()) {
                        add(root.toListItem())
                    }
                }
            }

            // Directory items count as temporary here too. For example, three matching items give
            // a header with count 3, followed by those three items.
            val tempItems = baseFiles.filterIsInstance<ListItem.FileListItem>().filter { item ->
                item.category is TempFileCategory || item.category is DirectoryCategory
            }
            if (tempItems.isNotEmpty()) {
                result.add(ListItem.DirectorySectionItem(
                    context.getString(R.string.temp_files),
                    tempItems.size
                ))
                result.addAll(tempItems)
            }

            val multimediaItems = baseFiles.filterIsInstance<ListItem.FileListItem>().filter { item ->
                item.category is AudioCategory || item.category is VideoCategory
            }
            if (multimediaItems.isNotEmpty()) {
                result.add(ListItem.DirectorySectionItem(
                    context.getString(R.string.media_files),
                    multimediaItems.size
                ))
                result.addAll(multimediaItems)
            }

            val apkItems = baseFiles.filterIsInstance<ListItem.FileListItem>().filter { 
                it.category is ApkCategory
            }
            if (apkItems.isNotEmpty()) {
                result.add(ListItem.DirectorySectionItem(
                    context.getString(R.string.apk_files),
                    apkItems.size
                ))
                result.addAll(apkItems)
            }
            
            // Orphaned entries come from their own lookup, not from baseFiles.
            val orphanedFiles = getOrphanedFiles(context, File(Environment.getExternalStorageDirectory().path + "/Android/data"))
            if (orphanedFiles.isNotEmpty()) {
                result.add(ListItem.DirectorySectionItem(
                    context.getString(R.string.uninstalled_apps),
                    orphanedFiles.size
                ))
                result.addAll(orphanedFiles)
            }

        }
        catch (e: Exception) {
            // The exception is only printed, so the observer still receives an update, possibly
            // partial or empty.
            e.printStackTrace()
        }

        viewModelScope.launch(Dispatchers.Main) {
            liveData.postValue(result)
        }

    }

}
