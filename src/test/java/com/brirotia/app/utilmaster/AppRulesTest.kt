package com.brirotia.app.utilmaster

import android.app.ActivityManager
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import androidx.lifecycle.MutableLiveData
import com.pelvivia.app.manager.app
import com.pelvivia.app.manager.click
import com.pelvivia.app.manager.idle
import com.pelvivia.app.manager.installApp
import com.pelvivia.app.manager.launch
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppRulesTest {

    @Test
    fun thirdPartyAppsLeaveOutThisAppSystemAppsAndThoseSignedLikeTheSystem() {
        installApp("com.example.user")
        installApp("com.example.system", ApplicationInfo.FLAG_SYSTEM)
        installApp("com.example.updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
        installApp("com.example.platform")
        val platform = arrayOf(Signature("abcd"))
        shadowOf(app.packageManager).getInternalMutablePackageInfo("com.example.platform").signatures = platform
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "android"; signatures = platform })
        installApp(app.packageName)
        assertEquals(listOf("com.example.user"), getThirdPartyApps(app).map { it.packageName })
    }

    @Test
    fun appCacheIsSummedThroughNestedFoldersBesideTheAppsOwnExternalFolder() {
        val root = Files.createTempDirectory("sdcard").toFile()
        context = object : ContextWrapper(app) {
            override fun getExternalFilesDir(type: String?) = File(root, "Android/data/${app.packageName}/files")
        }
        installApp("com.example.user")
        val cache = File(root, "Android/data/com.example.user/cache")
        listOf("a", "1/b", "1/2/c", "1/2/3/d", "1/2/3/4/e").forEach { File(cache, it).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) } }
        val result = MutableLiveData<List<ApplicationModel>>()
        runBlocking { AppCacheLoader(AppCacheViewModel(), result).load() }
        idle()
        assertEquals(listOf(cache to 500L), result.value!!.map { it.cacheFolder to it.size })
    }

    @Test
    fun usedMemoryIsTotalLessAvailableAndItsShareIsTruncated() {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 3000; availMem = 1001 })
        val result = MutableLiveData<CacheUsage>()
        runBlocking { LoadMemoryInfoCoroutine(StorageViewModel(), result).run() }
        idle()
        assertEquals(CacheUsage(3000, 1999, 1001, 66), result.value)
    }

    @Test
    fun stoppingNeverKillsThisAppsOwnProcesses() {
        val activity = launch()
        val apps = listOf("com.example.user", app.packageName).map { ApplicationModel(it, it, 1) }
        val dialog = CleaningDialogFragment(ActionHolder.MemoryActionHolder(apps, 2))
        dialog.show(activity.supportFragmentManager, null)
        idle()
        dialog.click(R.id.clean_button)
        assertEquals("com.example.user", shadowOf(app.getSystemService(ActivityManager::class.java)).backgroundPackage)
    }
}
