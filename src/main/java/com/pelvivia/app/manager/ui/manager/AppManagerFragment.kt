/*
 * Shows the view model's text in a single text view: setupViews observes textLiveData and writes
 * each value it emits into text_app_manager.
 */
package com.pelvivia.app.manager.ui.manager

import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.brirotia.app.utilmaster.AbstractAppFragment
import com.brirotia.app.utilmaster.AppManagerViewModel
import com.brirotia.app.utilmaster.R

class AppManagerFragment : AbstractAppFragment<AppManagerViewModel>() {

    private val viewModel: AppManagerViewModel by viewModels()

    override val layoutId: Int = R.layout.fragment_app_manager

    override fun setupViews() {
        // Observing with viewLifecycleOwner means the callback only runs while the fragment's view
        // exists, so requireView here does not throw.
        viewModel.textLiveData.observe(viewLifecycleOwner, Observer { text ->
            val textView = requireView().findViewById<TextView>(R.id.text_app_manager)
            textView.text = text
        })
    }
}
