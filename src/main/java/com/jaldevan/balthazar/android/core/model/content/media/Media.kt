/*
 * Describes one media item by its URLs, MIME type, media type, flags and optional group, and moves
 * it through Android Parcels. downloadUrl prefers the compressed URL, and hasDifferentFallbackUrl
 * checks the fallback against that choice. Writing and reading a parcel must keep the same field
 * order.
 */
package com.jaldevan.balthazar.android.core.model.content.media

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.content.Content
import com.jaldevan.balthazar.android.core.utils.TextUtils

private const val MIME_TYPE_VIDEO_YOUTUBE = "video/youtube"

data class Media(val id: String? = null,
                 val url: String? = null,
                 val urlCompressed: String? = null,
                 val urlCompressedFallback: String? = null,
                 val thumbnailUrl: String? = null,
                 val mimeType: String? = null,
                 val typeName: MediaType? = null,
                 val forceSync: Boolean = false,
                 val onDemand: Boolean = false,
                 val doNotForceColorization: Boolean = false,
                 val mediaGroup: MediaGroup? = null
) : Content, Parcelable {

    /**
     * Every other property keeps its default: no URLs or group, and all flags false.
     */
    constructor(id: String?, mediaType: MediaType?): this(id = id, typeName = mediaType)

    override fun id(): String? {
        return id
    }

    /**
     * Prefers urlCompressed, then url, each only if TextUtils.isEmpty reports it non-empty; with
     * neither, returns an empty string instead of null.
     */
    fun downloadUrl(): String? {
        if (!TextUtils.isEmpty(urlCompressed)) {
            return urlCompressed
        } else if (!TextUtils.isEmpty(url)) {
            return url
        }
        return ""
    }

    fun hasDifferentFallbackUrl(): Boolean {
        // True only when a fallback exists and differs from downloadUrl() ignoring case; e.g.
        // urlCompressed "a.mp4" with fallback "A.MP4" gives false.
        return !TextUtils.isEmpty(urlCompressedFallback) && !urlCompressedFallback.equals(downloadUrl(), ignoreCase = true)
    }

    fun isYoutubeVideo(): Boolean { return MIME_TYPE_VIDEO_YOUTUBE.equals(mimeType, ignoreCase = true) }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(url)
        dest.writeString(urlCompressed)
        dest.writeString(urlCompressedFallback)
        dest.writeString(thumbnailUrl)
        dest.writeString(mimeType)
        // Stored by enum name after a presence flag; MediaType.valueOf on read throws if that name
        // matches no constant.
        dest.writeInt(if (typeName == null) 0 else 1)
        if (typeName != null) dest.writeString(typeName.name)
        dest.writeInt(if (forceSync) 1 else 0)
        dest.writeInt(if (onDemand) 1 else 0)
        dest.writeInt(if (doNotForceColorization) 1 else 0)
        // MediaGroup fields follow inline after this flag, so the reader must call
        // MediaGroup.createFromParcel, not readParcelable.
        dest.writeInt(if (mediaGroup == null) 0 else 1)
        mediaGroup?.writeToParcel(dest, flags)
    }

    data class MediaGroup(val id: String? = null, val name: String? = null): Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
        }

        /**
         * Naming the companion CREATOR yields the static CREATOR field that Android's Parcelable
         * lookup expects, and lets Media call createFromParcel on it directly.
         */
        companion object CREATOR : Parcelable.Creator<MediaGroup> {
            override fun createFromParcel(parcel: Parcel): MediaGroup {
                return MediaGroup(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<MediaGroup?> {
                return arrayOfNulls(size)
            }
        }

    }

    companion object CREATOR : Parcelable.Creator<Media> {
        /**
         * Reads in writeToParcel's exact order, flags included, so moving any read or write shifts
         * all later values; the !! relies on the flag saying a name was written.
         */
        override fun createFromParcel(`in`: Parcel): Media {
            return Media(`in`.readString(),
                         `in`.readString(),
                         `in`.readString(),
                         `in`.readString(),
                         `in`.readString(),
                         `in`.readString(),
                         if (`in`.readInt() == 0) null else MediaType.valueOf(`in`.readString()!!),
                         `in`.readInt() != 0,
                         `in`.readInt() != 0,
                         `in`.readInt() != 0,
                         if (`in`.readInt() != 0) MediaGroup.createFromParcel(`in`) else null)
        }

        override fun newArray(size: Int): Array<Media?> {
            return arrayOfNulls(size)
        }
    }
}
