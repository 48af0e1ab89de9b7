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
	private val viewModel: CleaningDialogFragment,
	totalRepeats: Int,
	private val counter: AtomicInteger,
	private val startTime: AtomicLong
) : AnimatorListenerAdapter() {

	override fun onAnimationStart(animation: Animator) {
		viewModel.updateProgress(counter.getAndIncrement(), startTime)
		when (val holder = viewModel.actionHolder) {
			is ActionHolder.StorageActionHolder -> {
				viewModel.viewModel.viewModelScope.launch(Dispatchers.IO) {
					holder.data.forEach { item ->
						if (item.file.isDirectory) deleteRecursively(item.file)
						else item.file.delete()
					}
				}
			}
			is ActionHolder.CacheActionHolder -> {
				viewModel.viewModel.viewModelScope.launch(Dispatchers.IO) {
					holder.data.forEach { deleteRecursively(it.cacheFolder!!) }
				}
			}
			is ActionHolder.MemoryActionHolder -> {
				viewModel.viewModel.viewModelScope.launch(Dispatchers.IO) {
					val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
					holder.data.forEach {
						if (it.packageName != context.packageName) am.killBackgroundProcesses(it.packageName)
					}
				}
			}
		}
	}

	override fun onAnimationRepeat(animation: Animator) {
		viewModel.updateProgress(counter.getAndIncrement(), startTime)
	}

	override fun onAnimationEnd(animation: Animator) {
		val view = viewModel.view?.findViewById<View>(R.id.ripple_bg) ?: return
		view.rippleReveal(
			x = view.x.toInt(),
			y = view.y.toInt(),
			startRadius = maxOf(view.measuredWidth, view.measuredHeight).toFloat(),
			endRadius = 0f,
			duration = 0L,
			listener = ShowResultAction(view, viewModel)
		)
	}
}
