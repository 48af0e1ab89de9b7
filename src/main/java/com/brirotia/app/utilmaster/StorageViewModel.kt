package com.brirotia.app.utilmaster

import androidx.lifecycle.ViewModel

/**
 * The memory tab's loads run in this view model's scope.
 */
class StorageViewModel : ViewModel()
