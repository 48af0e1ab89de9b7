package com.brirotia.app.utilmaster

import android.animation.ValueAnimator
import android.widget.ProgressBar

class ProgressUpdateListener(private val progressBar: ProgressBar) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        progressBar.progress = animator.animatedValue as Int
    }
}
