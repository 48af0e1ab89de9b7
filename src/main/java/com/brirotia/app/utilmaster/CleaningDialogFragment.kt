/*
 * Runs the cleaning dialog for a selection of storage files, running apps or app caches held in an
 * ActionHolder. initViews labels the title and the button from the holder's kind and total size.
 * Pressing the button hides the start controls and plays a circular reveal. The Lottie animation
 * then loops about once per item, capped, while a progress bar fills over the same time. A
 * RippleAnimationListener gets the repeat count and a shared index and byte counter, and
 * updateProgress shows one item and adds its size to such a counter.
 */
package com.brirotia.app.utilmaster

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.airbnb.lottie.LottieAnimationView
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * actionHolder is fixed at construction, and its kind chooses every label and how each item's size
 * is read.
 */
class CleaningDialogFragment(
    val actionHolder: ActionHolder<*>
) : BaseDialogFragment<CleanerViewModel>() {

    // The framework recreates a shown dialog with no arguments; the selection it was opened with
    // is gone then, so onCreate closes it.
    constructor() : this(ActionHolder.StorageActionHolder(emptyList(), 0))

    /**
     * Computed once from the holder's total size when the fragment is built; updateProgress reuses
     * it as the right-hand side of each progress text.
     */
    val totals = FileUtils.toFileSize(actionHolder.size, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override val layoutId: Int = R.layout.dialog_cleaning
    override val viewModel: CleanerViewModel by viewModels()

    override fun initViews() {
        // Each of the three holder kinds puts the total size with a kind-specific word into the
        // title, and a verb with the item count onto the button.
        when (actionHolder) {
            is ActionHolder.StorageActionHolder -> {
                requireView().findViewById<TextView>(R.id.title).text =
                    "${totals.size} ${totals.units} ${getString(R.string.title_deleted)}"
                requireView().findViewById<TextView>(R.id.clean_button).text =
                    "${getString(R.string.delete)} ${actionHolder.data.size} ${getString(R.string.files)}"
            }
            is ActionHolder.MemoryActionHolder -> {
                requireView().findViewById<TextView>(R.id.title).text =
                    "${totals.size} ${totals.units} ${getString(R.string.title_freed)}"
                requireView().findViewById<TextView>(R.id.clean_button).text =
                    "${getString(R.string.stop)} ${actionHolder.data.size} ${getString(R.string.apps)}"
            }
            is ActionHolder.CacheActionHolder -> {
                requireView().findViewById<TextView>(R.id.title).text =
                    "${totals.size} ${totals.units} ${getString(R.string.title_freed_cache)}"
                requireView().findViewById<TextView>(R.id.clean_button).text =
                    "${getString(R.string.clear)} ${actionHolder.data.size} ${getString(R.string.apps)}"
            }
        }

        requireView().findViewById<TextView>(R.id.clean_button).setOnClickListener {
            requireView().findViewById<Group>(R.id.clean_start_group).invisible()
            val bounds = requireView().findViewById<View>(R.id.ripple_bg)
            bounds?.let {
                val centerX = bounds.x.toInt()
                val centerY = bounds.y.toInt()
                // The reveal grows from radius 0 to the larger side of ripple_bg, so a 300 by 500
                // view gives a radius of 500.
                val maxRadius = maxOf(bounds.measuredWidth, bounds.measuredHeight).toFloat()
                bounds.rippleReveal(centerX, centerY, 0f, maxRadius) {
                    // The view may already be gone when the reveal finishes
                    view?.findViewById<Group>(R.id.clean_process_group)?.show()
                    // One animation cycle per item, at most ten repeats
                    val repeat = if (actionHolder.data.size > 10) 10 else actionHolder.data.size - 1
                    // Mutable holders handed to the listener below, so any change it makes to the
                    // index or the freed total is seen across all cycles.
                    val freedCounter = AtomicLong(0)
                    val index = AtomicInteger(0)

                    view?.findViewById<LottieAnimationView>(R.id.cleaning_animation)?.let { animation ->
                        animation.show()
                        animation.repeatMode = ValueAnimator.RESTART
                        animation.speed = 2f
                        // repeatCount counts the plays after the first, so 3 items give repeat 2
                        // and three cycles, while 15 items are capped at repeat 10, or 11 cycles.
                        animation.repeatCount = repeat

                        // The listener receives the repeat count together with the same index and
                        // counter objects created above.
                        animation.addAnimatorListener(RippleAnimationListener(this, repeat, index, freedCounter))

                        animation.playAnimation()
                        // The total time is one cycle times the cycles, one more than the repeats. For
                        // example, 1000 ms with 3 repeats gives 4000 ms, and dividing by speed 2 gives
                        // 2000 ms for the progress bar.
                        val animDuration = animation.duration * (repeat + 1)

                        // The bar goes from 0 to 100 with an ease-in-out curve over the
                        // speed-scaled total, so it finishes about when the last animation cycle
                        // does.
                        requireView().findViewById<ProgressBar>(R.id.cleaning_indicator).animateProgress(
                            0,
                            100,
                            0,
                            animDuration/animation.speed.toInt(),
                            AccelerateDecelerateInterpolator(),
                            null
                        )
                    }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.result_button).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            dismiss()
        }
    }

    // Shows the item at [index] and adds its size to the freed total
    fun updateProgress(index: Int, freedCounter: AtomicLong) {
        // Binding actionHolder to a local gives each branch its subtype's data list; index must
        // lie within that list or the lookup throws.
        when (val holder = actionHolder) {
            is ActionHolder.StorageActionHolder -> {
                val item = holder.data[index]

                requireView().findViewById<ImageView>(R.id.icon).setImageResource(item.category.iconRes)

                // Storage items count their file's current length on disk, while app items below
                // use their stored size. addAndGet returns the running total, so with items of 2
                // MB and 3 MB the second call formats 5 MB.
                val freed = FileUtils.toFileSize(freedCounter.addAndGet(item.file.length()), 1)

                requireView().findViewById<TextView>(R.id.txt_deleting).text =
                    "${freed.size} ${freed.units}/${totals.size} ${totals.units}"
            }

            is ActionHolder.MemoryActionHolder -> {
                val item = holder.data[index]

                requireView().findViewById<ImageView>(R.id.icon).apply {
                    // Apps without an icon fall back to a bundled drawable.
                    setImageDrawable(item.icon ?: ContextCompat.getDrawable(requireContext(), R.drawable.ic_apkapps_green))
                }

                val freed = FileUtils.toFileSize(freedCounter.addAndGet(item.size), 1)

                requireView().findViewById<TextView>(R.id.txt_deleting).text =
                    "${freed.size} ${freed.units}/${totals.size} ${totals.units}"
            }
            is ActionHolder.CacheActionHolder -> {
                val item = holder.data[index]

                requireView().findViewById<ImageView>(R.id.icon).apply {
                    setImageDrawable(item.icon ?: ContextCompat.getDrawable(requireContext(), R.drawable.ic_apkapps_green))
                }

                val freed = FileUtils.toFileSize(freedCounter.addAndGet(item.size), 1)

                requireView().findViewById<TextView>(R.id.txt_deleting).text =
                    "${freed.size} ${freed.units}/${totals.size} ${totals.units}"
            }
        }
    }
}
