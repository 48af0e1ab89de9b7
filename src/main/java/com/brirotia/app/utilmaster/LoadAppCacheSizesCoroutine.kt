/*
 * Builds one ApplicationModel for each third-party app, with the size of that app's cache folder
 * on external storage, and publishes the whole list once at the end. run does the disk scanning
 * itself, so it has to be called on a background dispatcher. Only the final post goes through
 * viewModelScope on Main.
 */
package com.brirotia.app.utilmaster

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Coroutine для загрузки информации о размерах кэша всех приложений.
 *
 * Сканирует папку Android/data/[packageName]/cache для каждого стороннего приложения,
 * подсчитывая занимаемый размер на диске.
 */
internal class LoadAppCacheSizesCoroutine(
	private val viewModel: StorageViewModel,
	private val resultLiveData: MutableLiveData<List<ApplicationModel>>
) {
	suspend fun run() {
		val pm = context.packageManager
		val packages = getThirdPartyApps(context)
		val models = mutableListOf<ApplicationModel>()

		packages.forEach { appInfo ->
			var cachePath = TextHelper.newBuilderWith("Android/data/")
				.append(context.applicationContext.packageName)
				.append(File.separator).append("files").append(File.separator)
				.toString()
			// The prefix is the text "Android/data/<own package>/files/". Removing it from
			// "<root>/Android/data/<own package>/files/Android/data/<pkg>/cache" leaves
			// "<root>/Android/data/<pkg>/cache".
			cachePath = "${context.getExternalFilesDir(null)!!.absolutePath}/Android/data/${appInfo.packageName}/cache"
				.replace(cachePath, "")

			val cacheSize = File(cachePath).run {
				if (isDirectory) {
					// Files at the first two levels add their length directly, and entries at the
					// third level go to calculateSize. A null from listFiles counts as 0, and a
					// path that is not a directory falls back to length(), which is 0 when nothing
					// exists there.
					listFiles()?.fold(0L, { firstAcc, file ->
						firstAcc + (
							if (!file.isDirectory) file.length()
							else file.listFiles()?.fold(0L, { secondAcc, childFile ->
								secondAcc + (
									if (!childFile.isDirectory) childFile.length()
									else childFile.listFiles()?.fold(0L) { thirdAcc, deepFile ->
										thirdAcc + calculateSize(deepFile)
									} ?: 0L
								)
							}) ?: 0L
						)
					}) ?: 0L
				} else length()
			}

			models += ApplicationModel(
				title = pm.getApplicationLabel(appInfo).toString(),
				packageName = appInfo.packageName,
				size = cacheSize,
				icon = pm.getApplicationIcon(appInfo.packageName)
			)
		}
		viewModel.viewModelScope.launch(Dispatchers.Main) {
			resultLiveData.postValue(models)
		}
	}
}
