/*
 * Finds third-party apps that have a cache folder in shared external storage and builds a model
 * for each one with its label, icon, folder and size in bytes. The list is posted once, after
 * every app has been checked, from a coroutine on the view model's scope. An empty list is still
 * posted.
 */
package com.brirotia.app.utilmaster

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppCacheLoader(val viewModel: AppCacheViewModel, val resultLiveData: MutableLiveData<List<ApplicationModel>>)
{
    suspend fun load()
    {
        // Get the third party apps via the helper method
        val apps = getThirdPartyApps(context)

        // Create a list for results
        val list = mutableListOf<ApplicationModel>()

        for (app in apps)
        {
            val packageManager = context.packageManager

            // Deleting this own-app segment from the joined path leaves the storage root followed
            // by the other app's folder, for example
            // .../0/Android/data/own/files/Android/data/x/cache becomes
            // .../0/Android/data/x/cache.
            val trimmer = "Android/data/${context.applicationContext.packageName}${File.separator}files${File.separator}"
            val target = "${context.getExternalFilesDir(null)!!.absolutePath}/Android/data/${app.packageName}/cache".replace(trimmer, "")

            val file = File(target)

            // File sizes are summed by hand for three directory levels. Null entries and folders
            // whose listFiles returns null count as 0, and anything below the third level goes to
            // calculateSize.
            val cacheSize = if (file.isDirectory)
            {
                file.listFiles()?.sumOf { f ->

                    if (f == null)
                        0L
                    else if (!f.isDirectory)
                        f.length()
                    else
                    {
                        f.listFiles()?.sumOf { ff ->
                            if (ff == null)
                                0L
                            else if (!ff.isDirectory)
                                ff.length()
                            else
                            {
                                ff.listFiles()?.sumOf {
                                    fff -> calculateSize(fff)
                                } ?: 0L
                            }
                        } ?: 0L
                    }
                } ?: 0L
            }
            else
                file.length()

            // Apps whose cache path does not exist are skipped, so every model refers to a real
            // file or folder.
            val model = if (!file.exists())
                null
            else
            {
                ApplicationModel(
                    title = packageManager.getApplicationLabel(app).toString(),
                    packageName = app.packageName,
                    size = cacheSize,
                    icon = packageManager.getApplicationIcon(app.packageName),
                    cacheFolder = file
                )
            }

            model?.let {
                list += it
            }
        }

        viewModel.viewModelScope.launch(Dispatchers.Main) {
            resultLiveData.postValue(list)
        }
    }
}
