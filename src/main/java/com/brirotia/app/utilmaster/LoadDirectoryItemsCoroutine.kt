/*
 * Lists a single directory for browsing. Its own files come first, sorted with FileNameComparator,
 * and then each subdirectory appears as a header with its direct file count, followed by those
 * files in listing order. Folders more than one level down are not descended into. The list is
 * built on the IO dispatcher and posted to the given LiveData; a path that does not exist posts an
 * empty list.
 */
package com.brirotia.app.utilmaster

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CleanViewModel.loadDirectoryItems(path: String, liveData: MutableLiveData<List<ListItem>>) {
    val result = mutableListOf<ListItem>()
    viewModelScope.launch(Dispatchers.IO) {
        val root = File(path)
        
        if (root.exists()) {
            val files = root.listFiles()!!
            
            val fileList = mutableListOf<File>()
            files.forEach { file ->
                if (file.isFile) {
                    fileList.add(file)
                }
            }
            
            val sortedFiles = fileList.sortedWith(FileNameComparator())
            sortedFiles.forEach { file ->
                result.add(ListItem.FileListItem(file))
            }
            
            val directories = files.filter { it.isDirectory }
            
            directories.forEach { dir ->
                // A subdirectory that cannot be listed gets a header with count 0.
                val allSubFiles = dir.listFiles() ?: emptyArray()
                // Counts only direct non-directory entries, so a folder holding 2 files and 1
                // subfolder gets count 2.
                val fileCount = allSubFiles.count { !it.isDirectory }
                
                if (allSubFiles.size >= 0) {
                    result.add(ListItem.DirectorySectionItem(dir.name, fileCount))
                    
                    val subFiles = allSubFiles.filter { !it.isDirectory }
                    
                    subFiles.forEach { file ->
                        result.add(ListItem.FileListItem(file))
                    }
                }
            }
        }

        viewModelScope.launch(Dispatchers.Main) {
            liveData.postValue(result)
        }
    }
}
