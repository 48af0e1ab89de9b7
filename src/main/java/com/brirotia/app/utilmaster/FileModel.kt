/*
 * Wraps an optional file with an optional icon resource and title, and makes it Parcelable by
 * writing the path, icon and title in that order and reading them back in the same order.
 */
package com.brirotia.app.utilmaster

import android.os.Parcel
import android.os.Parcelable
import java.io.File

data class FileModel(
    val file: File?,
    var iconRes : Int? = null,
    var title : String? = null
) : Parcelable {
    /**
     * A null path read back from the parcel gives a null file.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?.let { File(it) },
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(file?.absolutePath)
        parcel.writeValue(iconRes)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileModel> {
        override fun createFromParcel(parcel: Parcel): FileModel {
            return FileModel(parcel)
        }

        override fun newArray(size: Int): Array<FileModel?> {
            return arrayOfNulls(size)
        }
    }

}
