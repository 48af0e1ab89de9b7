/*
 * Drives the cleaning dialog from ripple animation callbacks. The start and each repeat advance
 * the progress through updateProgress. The start also launches the real deletion or process
 * killing on Dispatchers.IO, chosen by the fragment's actionHolder type. The end plays a final
 * ripple whose listener is ShowResultAction. index and freedCounter are shared with the fragment,
 * so the step number comes from them and not from the animator.
 */
package com.brirotia.app.utilmaster

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ActivityManager
import android.content.Context
import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Listener для анимации рипплов.
 *
 * Выполняет физическую очистку при старте анимации и обновляет
 * прогресс при старте и на каждом повторе. Запускает финальный ripple на [onAnimationEnd].
 */
internal class RippleAnimationListener(
	private val fragment: CleaningDialogFragment,
	totalRepeats: Int,
	private val index: AtomicInteger,
	private val freedCounter: AtomicLong
) : AnimatorListenerAdapter() {

	override fun onAnimationStart(animation: Animator) {
		// getAndIncrement makes the start report step 0 and each repeat report the next number.
		fragment.updateProgress(index.getAndIncrement(), freedCounter)
		when (val holder = fragment.actionHolder) {
			is ActionHolder.StorageActionHolder -> {
				// launch does not block, so deletion runs alongside the animation, and repeats are
				// not held back waiting for it.
				fragment.viewModel.viewModelScope.launch(Dispatchers.IO) {
					holder.data.forEach { item ->
						if (item.file.isDirectory) deleteRecursively(item.file)
						else item.file.delete()
					}
				}
			}
			is ActionHolder.CacheActionHolder -> {
				fragment.viewModel.viewModelScope.launch(Dispatchers.IO) {
					holder.data.forEach { deleteRecursively(it.cacheFolder!!) }
				}
			}
			is ActionHolder.MemoryActionHolder -> {
				fragment.viewModel.viewModelScope.launch(Dispatchers.IO) {
					val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
					holder.data.forEach {
						// The app's own package is skipped, so its own process is never passed to
						// killBackgroundProcesses.
						if (it.packageName != context.packageName) am.killBackgroundProcesses(it.packageName)
					}
				}
			}
		}
	}

	override fun onAnimationRepeat(animation: Animator) {
		fragment.updateProgress(index.getAndIncrement(), freedCounter)
	}

	override fun onAnimationEnd(animation: Animator) {
		// If the fragment has no view or no ripple_bg view, neither the final ripple nor
		// ShowResultAction runs.
		val view = fragment.view?.findViewById<View>(R.id.ripple_bg) ?: return
		view.rippleReveal(
			x = view.x.toInt(),
			y = view.y.toInt(),
			startRadius = maxOf(view.measuredWidth, view.measuredHeight).toFloat(),
			endRadius = 0f,
			duration = 0L,
			listener = ShowResultAction(view, fragment)
		)
	}
}
