/*
 * Holds the navigation argument naming a directory path; fromBundle reads the "directoryPath" key
 * and falls back to an empty string when the key is absent.
 */
package com.brirotia.app.utilmaster

import android.os.Bundle
import androidx.navigation.NavArgs

data class StorageCleanFragmentArgs(
    val directoryPath: String? = ""
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StorageCleanFragmentArgs {
            bundle.classLoader = StorageCleanFragmentArgs::class.java.classLoader
            val directoryPath = if (bundle.containsKey("directoryPath")) bundle.getString("directoryPath") else ""
            return StorageCleanFragmentArgs(directoryPath)
        }
    }
}
