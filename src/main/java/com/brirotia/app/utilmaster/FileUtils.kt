package com.brirotia.app.utilmaster

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File
import java.util.Locale

object FileUtils {
    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    /**
     * The size in the largest unit that keeps it at 1 or more (1024 to the next unit), with
     * [decimals] places: 1_887_437 bytes give "1.8" and "MB".
     */
    fun toFileSize(bytes: Long, decimals: Int = 1): FileSize {
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < UNITS.lastIndex) {
            value /= 1024
            unit++
        }
        return FileSize(String.format(Locale.US, "%.${decimals}f", value), UNITS[unit])
    }

    /**
     * Counts the text of [textView] up from [from] to [to], written as prefix, number, suffix.
     */
    fun animateText(textView: TextView, from: Float, to: Float, decimals: Int, prefix: String = "", suffix: String = "") {
        ValueAnimator.ofFloat(from, to).apply {
            duration = 1200
            interpolator = DecelerateInterpolator()
            addUpdateListener(CountingTextUpdater(textView, prefix, decimals, suffix))
            start()
        }
    }
}

/**
 * Moves the bar from [from] to [to] percent; [listener] runs when it gets there.
 */
fun ProgressBar.animateProgress(
    from: Int,
    to: Int,
    startDelay: Long = 0,
    duration: Long = 1200,
    interpolator: TimeInterpolator = DecelerateInterpolator(),
    listener: (() -> Unit)? = null
) {
    max = 100
    ValueAnimator.ofInt(from, to).apply {
        this.startDelay = startDelay
        this.duration = duration
        this.interpolator = interpolator
        addUpdateListener(ProgressUpdateListener(this@animateProgress))
        addListener(AnimationEndListener(listener))
        start()
    }
}

/**
 * A circular reveal of the view around (x, y) from [startRadius] to [endRadius]; a smaller end
 * radius hides it again. [listener] runs at the end.
 */
fun View.rippleReveal(x: Int, y: Int, startRadius: Float, endRadius: Float, duration: Long = 400, listener: () -> Unit) {
    show()
    ViewAnimationUtils.createCircularReveal(this, x, y, startRadius, endRadius).apply {
        this.duration = duration
        addListener(AnimationEndListener(listener))
        start()
    }
}

/** The files in a folder and all its subfolders. */
fun countFiles(folder: File): Int = folder.walkTopDown().count { it.isFile }

fun View.show() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}
