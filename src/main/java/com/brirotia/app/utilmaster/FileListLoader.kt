/*
 * Fetches storage stats and, if any are returned, posts them to the LiveData from a main-thread
 * coroutine in the view model's scope.
 */
package com.brirotia.app.utilmaster

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FileListLoader(private val viewModel: FileListViewModel, private val liveData: MutableLiveData<CacheUsage>){

    suspend fun load() {
        val cacheUsage = getStorageStats()?: return
            viewModel.viewModelScope.launch(Dispatchers.Main){
                liveData.postValue(cacheUsage)
            }
    }
}
