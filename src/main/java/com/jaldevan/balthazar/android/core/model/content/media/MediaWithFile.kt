/*
 * Pairs a Media with a local File and an optional Uri, and moves the pair through Parcels. A set
 * Uri alone counts as an existing file; otherwise the File must exist on disk. readFromParcel
 * rebuilds a whole list of them.
 */
package com.jaldevan.balthazar.android.core.model.content.media

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File

data class MediaWithFile @JvmOverloads constructor(val media: Media?, val mediaFile: File?, var mediaUri: Uri? = null): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Media is written inline after a presence flag, matching the createFromParcel branch
        // below.
        parcel.writeInt(if (media == null) 0 else 1)
        media?.writeToParcel(parcel, flags)
        parcel.writeSerializable(mediaFile)
        parcel.writeParcelable(mediaUri, flags)
    }

    fun isFileExists(): Boolean {
        if (mediaUri != null)
            return true
        return mediaFile != null && mediaFile.exists()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaWithFile> = object : Parcelable.Creator<MediaWithFile> {
            override fun createFromParcel(parcel: Parcel): MediaWithFile {
                return MediaWithFile(
                        if (parcel.readInt() == 0) null else Media.createFromParcel(parcel),
                        parcel.readSerializable() as File?,
                        parcel.readParcelable(MediaWithFile::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<MediaWithFile?> {
                return arrayOfNulls(size)
            }
        }

        fun readFromParcel(parcel: Parcel): ArrayList<MediaWithFile> {
            val list = ArrayList<MediaWithFile>()
            // Elements that are not MediaWithFile are dropped, and a null list read yields an
            // empty list.
            parcel.readArrayList(MediaWithFile::class.java.classLoader)?.filterIsInstance<MediaWithFile>()?.let { list.addAll(it) }
            return list
        }
    }
}
