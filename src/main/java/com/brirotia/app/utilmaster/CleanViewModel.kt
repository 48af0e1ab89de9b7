package com.brirotia.app.utilmaster

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

class CleanViewModel : ViewModel() {

    /** The sections of the whole external storage, see [loadCleanItems]. */
    fun loadStorageItems(owner: LifecycleOwner, observer: Observer<List<ListItem>?>) {
        val liveData = MutableLiveData<List<ListItem>>()
        liveData.observe(owner, observer)
        loadCleanItems(liveData)
    }

    fun loadDirectoryItems(path: String, owner: LifecycleOwner, observer: Observer<List<ListItem>?>) {
        val liveData = MutableLiveData<List<ListItem>>()
        liveData.observe(owner, observer)
        loadDirectoryItems(path, liveData)
    }
}
