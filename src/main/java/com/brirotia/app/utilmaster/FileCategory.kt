package com.brirotia.app.utilmaster

/**
 * Every subclass passes the drawable that its files show to this constructor.
 */
sealed class FileCategory(val iconRes: Int) {

}

class DirectoryCategory : FileCategory(R.drawable.ic_docs_folder)
class ImageCategory : FileCategory(R.drawable.ic_image)
/** Videos: like images, they show a thumbnail. */
class VideoCategory : FileCategory(R.drawable.ic_ytvideo)
class AudioCategory : FileCategory(R.drawable.ic_headphones)
class DocumentCategory : FileCategory(R.drawable.ic_document)
class TempFileCategory : FileCategory(R.drawable.ic_temp)
class ApkCategory : FileCategory(R.drawable.ic_apkapps_green)
class OtherFileCategory : FileCategory(R.drawable.ic_file)
