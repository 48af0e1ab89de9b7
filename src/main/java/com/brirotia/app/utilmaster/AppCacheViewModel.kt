package com.brirotia.app.utilmaster

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppCacheViewModel : ViewModel() {
    private var usageLoad: Job? = null

    fun loadCacheUsage(owner: LifecycleOwner, observer: Observer<CacheUsage?>) {
        val liveData = MutableLiveData<CacheUsage>()
        liveData.observe(owner, observer)
        usageLoad = viewModelScope.launch(Dispatchers.IO) { ScanResultLoader(this@AppCacheViewModel, liveData).load() }
    }

    /** The apps come after the usage, which the screen needs to show their share of it. */
    fun loadApplications(owner: LifecycleOwner, observer: Observer<List<ApplicationModel>?>) {
        val liveData = MutableLiveData<List<ApplicationModel>>()
        liveData.observe(owner, observer)
        viewModelScope.launch(Dispatchers.IO) {
            usageLoad?.join()
            AppCacheLoader(this@AppCacheViewModel, liveData).load()
        }
    }
}
