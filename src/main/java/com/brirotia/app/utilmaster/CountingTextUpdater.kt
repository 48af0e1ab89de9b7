/*
 * Animator listener that writes each animated value to the TextView as prefix, then the number
 * rounded to decimalPlaces, then suffix. For example, 12.345 with 1 place and suffix " MB" shows
 * "12.3 MB". The values must be floating-point to match %f.
 */
package com.brirotia.app.utilmaster

import android.animation.ValueAnimator
import android.widget.TextView

class CountingTextUpdater(val textView: TextView, val prefix: String,
                          val decimalPlaces: Int, val suffix: String) : ValueAnimator.AnimatorUpdateListener
{
    /** @inheritdoc*/
    override fun onAnimationUpdate(animator: ValueAnimator?)
    {
        if (animator != null)
        {
            // Format the number with the given decimal parts.
            val number = String.format("%.${decimalPlaces}f", animator.animatedValue)
            textView.text = "$prefix$number$suffix"
        }
    }
}
