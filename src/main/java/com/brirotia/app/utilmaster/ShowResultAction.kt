/*
 * Runs when cleaning finishes. It hides the progress view and the process group, shows the result
 * group, and sets the subtitle to the fragment's total size and units followed by a "deleted" or
 * "cleaned" label.
 */
package com.brirotia.app.utilmaster

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group

class ShowResultAction(val progressView: View, val fragment: CleaningDialogFragment) : () -> Unit
{
    override fun invoke()
    {
        // This must be invoked while the fragment's view exists, because requireView throws
        // otherwise.
        val processGroup = fragment.requireView().findViewById<Group>(R.id.clean_process_group)
        processGroup.visibility = View.INVISIBLE
        progressView.visibility = View.INVISIBLE

        val resultGroup = fragment.requireView().findViewById<Group>(R.id.result_group)
        resultGroup.visibility = View.VISIBLE

        // Storage actions get the "deleted" wording, and every other holder type gets the
        // "cleaned" wording.
        val storage = fragment.actionHolder is ActionHolder.StorageActionHolder

        val subTitle = fragment.requireView().findViewById<TextView>(R.id.subtitle_result)
        subTitle.text = buildString {
            append(fragment.totals.size).append(' ').append(fragment.totals.units).append(' ')
            append(fragment.getString(if (storage) R.string.title_deleted_result else R.string.title_cleaned_result))
        }
    }
}
