/*
 * Fetches storage statistics and posts them to the given LiveData from a coroutine on the view
 * model's scope. A null result posts nothing, so observers keep their previous value.
 */
package com.brirotia.app.utilmaster

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScanResultLoader(val viewModel: AppCacheViewModel, val resultLiveData: MutableLiveData<CacheUsage>)
{
    suspend fun load()
    {
        val stats = getStorageStats()

        stats?.let {
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                resultLiveData.postValue(it)
            }
        }
    }
}
