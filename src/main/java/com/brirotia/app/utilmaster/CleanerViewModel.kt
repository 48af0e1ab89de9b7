package com.brirotia.app.utilmaster

import androidx.lifecycle.ViewModel

/**
 * The cleaning dialog's deletions run in this view model's scope.
 */
class CleanerViewModel : ViewModel()
