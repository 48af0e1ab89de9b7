package com.brirotia.app.utilmaster

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppCacheViewModel : ViewModel() {

    fun loadCacheUsage(owner: LifecycleOwner, observer: Observer<CacheUsage?>) {
        val liveData = MutableLiveData<CacheUsage>()
        liveData.observe(owner, observer)
        viewModelScope.launch(Dispatchers.IO) { ScanResultLoader(this@AppCacheViewModel, liveData).load() }
    }

    fun loadApplications(owner: LifecycleOwner, observer: Observer<List<ApplicationModel>?>) {
        val liveData = MutableLiveData<List<ApplicationModel>>()
        liveData.observe(owner, observer)
        viewModelScope.launch(Dispatchers.IO) { AppCacheLoader(this@AppCacheViewModel, liveData).load() }
    }
}
