/*
 * Models the rows of a file list: a section header with a title and count, and a file row that
 * tracks selection and derives a FileCategory from the file. Each row reports a viewType, 1 for
 * headers and 2 for files.
 */
package com.brirotia.app.utilmaster

import java.io.File
import java.util.Locale

sealed class ListItem {
    data class DirectorySectionItem(val title: String, val count: Int): ListItem() {
        override val viewType = 1
    }

    data class FileListItem(val file: File, var isSelected: Boolean = false, var isDark: Boolean? = null) : ListItem() {
        override val viewType = 2
        /**
         * Computed once at construction, so later changes to the file are not reflected;
         * directories are checked first, then the lowercased extension list by list in order, so
         * photo.JPG matches jpg and becomes an ImageCategory.
         */
        val category = when {
            file.isDirectory -> DirectoryCategory()
            file.extension.lowercase(Locale.getDefault()) in listOf("jpg", "jpeg", "png", "webp", "gif") -> ImageCategory()
            file.extension.lowercase(Locale.getDefault()) in listOf("avi", "flv", "mkv", "mov", "mp4", "webm", "wmv",
                "vob", "mpg", "mpeg", "m4v", "3gp") -> VideoCategory()
            file.extension.lowercase(Locale.getDefault()) in listOf("aac", "3ga", "acp", "wav", "wave", "mp3", "ogg",
                "gsm", "dct", "flac", "au", "aiff", "vox", "wma") -> AudioCategory()
            file.extension.lowercase(Locale.getDefault()) in listOf("doc", "docx", "xls", "xlsx", "pdf", "txt", "rtf")
            -> DocumentCategory()

            file.extension.lowercase(Locale.getDefault()) in listOf("temp", "tmp", "js", "log") -> TempFileCategory()
            file.extension.lowercase(Locale.getDefault()) in listOf("apk", "xapk") -> ApkCategory()
            else -> OtherFileCategory()
        }

        /**
         * A directory is sized by calculateSize, a file by length(), which gives 0 if the file no
         * longer exists.
         */
        fun getSize(): Long {
            return if (file.isDirectory) {
                calculateSize(file)
            } else {
                file.length()
            }
        }
    }

    abstract val viewType: Int
}
