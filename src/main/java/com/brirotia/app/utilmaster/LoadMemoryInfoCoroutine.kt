/*
 * Reads total and available RAM from ActivityManager, derives the used amount and a whole-number
 * percentage, and posts them as a CacheUsage to memoryLiveData.
 */
package com.brirotia.app.utilmaster

import android.app.ActivityManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Coroutine для загрузки информации об использовании оперативной памяти.
 *
 * Получает данные из [ActivityManager.MemoryInfo] и вычисляет
 * процент занятой памяти.
 */
internal class LoadMemoryInfoCoroutine(
	private val viewModel: StorageViewModel,
	private val memoryLiveData: MutableLiveData<CacheUsage>
) {
	suspend fun run() {
		val usage = try {
			val memoryInfo = ActivityManager.MemoryInfo()
			(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
			val total = memoryInfo.totalMem
			val available = memoryInfo.availMem
			val used = total - available
			// Example: a total of 8000 with 2000 available gives 6000 used and 75. A total of zero
			// gives 0 instead of dividing by zero.
			val percentage = if (total > 0) (used.toFloat() / total * 100).toInt() else 0
			CacheUsage(total, used, available, percentage)
		} catch (e: Exception) {
			null
		}
		// After any exception nothing is posted, so observers keep the previous value.
		if (usage != null) {
			viewModel.viewModelScope.launch(Dispatchers.Main) {
				memoryLiveData.postValue(usage)
			}
		}
	}
}
