package com.brirotia.app.utilmaster

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class AppManagerViewModel(application: Application) : AndroidViewModel(application) {
    val textLiveData: LiveData<String> = MutableLiveData(application.getString(R.string.title_app_manager))
}
