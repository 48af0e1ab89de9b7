package com.brirotia.app.utilmaster

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test

class FileRulesTest {

    @Test
    fun categoryFollowsTheExtensionInAnyCaseAndDirectoriesComeFirst() {
        val folder = Files.createTempDirectory("rules").toFile()
        val directoryNamedLikeAudio = File(folder, "tune.mp3").apply { mkdir() }
        val categories = listOf("A.JPG", "b.webp", "c.Mp4", "d.flac", "e.PDF", "f.log", "g.xapk", "h.zip", "noextension")
            .map { ListItem.FileListItem(File(folder, it)).category.javaClass.simpleName }
        assertEquals(
            listOf("ImageCategory", "ImageCategory", "VideoCategory", "AudioCategory", "DocumentCategory",
                "TempFileCategory", "ApkCategory", "OtherFileCategory", "OtherFileCategory"),
            categories
        )
        assertEquals(DirectoryCategory::class.java, ListItem.FileListItem(directoryNamedLikeAudio).category.javaClass)
    }

    @Test
    fun sizeTextTakesTheLargestUnitOfAtLeastOne() {
        assertEquals(FileSize("0.0", "B"), FileUtils.toFileSize(0))
        assertEquals(FileSize("1023.0", "B"), FileUtils.toFileSize(1023))
        assertEquals(FileSize("1.0", "KB"), FileUtils.toFileSize(1024))
        assertEquals(FileSize("1.8", "MB"), FileUtils.toFileSize(1_887_437))
        assertEquals(FileSize("5.00", "GB"), FileUtils.toFileSize(5L shl 30, 2))
        assertEquals(FileSize("2048.0", "TB"), FileUtils.toFileSize(2L shl 50))
    }
}
