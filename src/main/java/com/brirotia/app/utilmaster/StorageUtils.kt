/*
 * Gathers storage facts: which installed packages count as third-party, which folder entries match
 * no installed package, every file under a tree, recursive sizes and deletion, and device-wide
 * byte totals. The recursive walks go depth first and pass over folders that cannot be listed, and
 * file results come back as FileListItem values, either returned or pushed one at a time through a
 * callback.
 */
package com.brirotia.app.utilmaster

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.os.StatFs
import java.io.File

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException; the functions
 * below use their own context parameter instead.
 */
lateinit var context: Context


/**
 * Keeps apps other than this one that have neither the system nor the updated-system flag and are
 * not platform-signed; each remaining app costs two package lookups.
 */
@SuppressLint("WrongConstant")
fun getThirdPartyApps(context: Context): List<ApplicationInfo> {
    return context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        .filter { it.packageName != context.packageName }
        .filter { it.flags and (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP or ApplicationInfo.FLAG_SYSTEM) <= 0 }
        .filter { !isAppSystemSigned(context, it.packageName) }
}

/**
 * Check if an app is signed with system signature or not
 *
 * @param context Context
 * @param apk Package name of the app that one wants to check
 * @return Boolean
 */
fun isAppSystemSigned(context:Context,apk:String): Boolean {
    val packageManager=context.packageManager

    return try {
        // Only the first signature of each package is compared with that of the package named
        // android; an unknown package yields false.
        val packageInfoApp = packageManager.getPackageInfo(apk, PackageManager.GET_SIGNATURES)
        val packageInfoSys = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES)

        packageInfoApp != null && packageInfoApp.signatures != null &&
                packageInfoSys.signatures[0] == packageInfoApp.signatures[0]
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Keeps the direct entries of parent whose names match no installed package, e.g. a folder left by
 * an uninstalled app; parent must be a listable directory, since the listing is forced non-null.
 */
fun getOrphanedFiles(context:Context,parent:File):List<ListItem.FileListItem>{
    val appsThatAreInstalled = context.packageManager.getInstalledApplications(0).map { it.packageName }
    return  parent.listFiles()!!.filterNotNull().filter{
        // Entries named after an installed package, this app and system apps included, are dropped;
        // every other name is reported as orphaned.
        val fileNameIsAPackageThatIsInstalled = appsThatAreInstalled.contains(it.name)
        fileNameIsAPackageThatIsInstalled.not()}.map {
        ListItem.FileListItem(it)
    }
}


/**
 * Calls emitNewFile once for each file with a non-blank name found depth first; directories
 * themselves are never emitted.
 */
fun scanFiles(
    context: Context,
    files: Array<File>,
    emitNewFile: (file: ListItem) -> Unit
) {
    files.forEach {file->
        if (file.isDirectory) {
            if (file.length() >= 0) {

                // The Android folder on external storage is never descended into, nor a folder
                // that cannot be listed.
                if (file.path != Environment.getExternalStorageDirectory().path + "/Android")
                    file.listFiles()?.let { scanFiles(context, it, emitNewFile) }
            }
        } else {
            if (file.name.isNotBlank()) {
                emitNewFile.invoke(ListItem.FileListItem(file))
            }

        }

    }
}

/**
 * Walks directories depth first and calls delete on each non-directory entry beneath them.
 */
fun deleteRecursively(file: File) {
    if (file.isDirectory) {
        file.listFiles()?.forEach { child -> deleteRecursively(child) }
    } else {
        file.delete()
    }
}

/**
 * Sums file lengths recursively, and a null argument or unlistable directory adds 0. Example:
 * files of 10 and 20 bytes plus a subfolder holding 5 bytes give 35.
 */
fun calculateSize(parent: File?):Long{
    var size: Long = 0

    parent?.let {
        if (parent.isDirectory) {
            val files: Array<File?>? = parent.listFiles()
            if (files != null) {
                for (file in files) {
                    size += calculateSize(file)
                }
            }
        } else {
            size = parent.length()
        }
    }

    return size
}
/**
 * Merges internal and, when mounted, external storage into one total, used and free figure; any
 * exception is printed and becomes null.
 */
fun getStorageStats(): CacheUsage? {
    return try {
        // Internal figures come from the user data partition.
        val internalStat = StatFs(Environment.getDataDirectory().path)
        val externalStat: StatFs? =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                StatFs(Environment.getExternalStorageDirectory().path)
            } else {
                null
            }
        val internalTotalBytes =
            internalStat.blockCountLong * internalStat.blockSizeLong
        val externalTotalBytes = if (externalStat == null) 0 else (externalStat.blockSizeLong
                * externalStat.blockCountLong)
        val totalBytes = internalTotalBytes + externalTotalBytes
        val internalUsedBytes =
            (internalStat.blockCountLong
                    - internalStat.availableBlocksLong) * internalStat.blockSizeLong
        val externalUsedBytes = if (externalStat == null) 0 else (externalStat.blockCountLong
                - externalStat.availableBlocksLong) * externalStat.blockSizeLong
        val usedBytes = internalUsedBytes + externalUsedBytes
        val internalFreeBytes =
            internalStat.availableBlocksLong * internalStat.blockSizeLong
        val externalFreeBytes =
            if (externalStat == null) 0 else externalStat.availableBlocksLong * externalStat.blockSizeLong
        val freeBytes = internalFreeBytes + externalFreeBytes
        // Truncates toward zero, e.g. 1 used of 3 gives 33, and a zero total gives 0 rather than
        // dividing by zero.
        val percentUsed = if (totalBytes > 0) (usedBytes.toFloat() / totalBytes * 100).toInt() else 0
        CacheUsage(totalBytes, usedBytes, freeBytes, percentUsed)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

}

fun File.toListItem(): ListItem.FileListItem {

    return ListItem.FileListItem(this)
}
