package com.brirotia.app.utilmaster

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FileListViewModel : ViewModel() {
    suspend fun loadStorageUsage(liveData: MutableLiveData<CacheUsage>) {
        FileListLoader(this, liveData).load()
    }
}
