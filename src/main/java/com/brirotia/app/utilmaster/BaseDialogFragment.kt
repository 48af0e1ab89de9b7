/*
 * Base for dialogs that inflate layoutId as their content and expose a typed view model.
 * Subclasses set up their views in initViews, which runs after inflation in onViewCreated. They
 * release them in onViewDestroyed, which runs after the view is torn down. The dialog has no title
 * bar and cannot be cancelled by back or by touching outside it.
 */
package com.brirotia.app.utilmaster

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel

abstract class BaseDialogFragment<VModel : ViewModel> : DialogFragment()
{
    @get:LayoutRes
    abstract val layoutId: Int

    abstract val viewModel: VModel

    open fun onViewDestroyed()
    {
    }

    abstract fun initViews()

    override fun onResume()
    {
        super.onResume()

        // This runs on every resume, so the wrap-content size and the custom background are
        // reapplied each time the dialog comes back to the foreground.
        val params = dialog?.window?.attributes
        params?.width = WindowManager.LayoutParams.WRAP_CONTENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.let { window -> window.attributes = params }
        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        onViewDestroyed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
}
