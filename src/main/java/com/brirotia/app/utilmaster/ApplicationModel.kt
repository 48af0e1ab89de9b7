/*
 * Holds an app's title, package, size, optional icon and cache folder, plus a mutable selection
 * flag.
 */
package com.brirotia.app.utilmaster

import android.graphics.drawable.Drawable
import java.io.File

data class ApplicationModel(
    val title: String,
    val packageName: String,
    var size: Long,
    val icon: Drawable? = null,
    var selected: Boolean = false,
    var cacheFolder: File? = null
)
