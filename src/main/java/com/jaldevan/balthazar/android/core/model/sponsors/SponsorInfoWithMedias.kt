/*
 * Pairs an optional SponsorInfo with its loaded media entries and carries both across Parcel
 * boundaries. writeToParcel and CREATOR share one layout: a presence flag then the SponsorInfo,
 * the media count, then a presence flag and body for each media, so both must change together.
 */
package com.jaldevan.balthazar.android.core.model.sponsors

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import java.io.File

data class SponsorInfoWithMedias(val sponsorInfo: SponsorInfo?, val medias: List<MediaWithFile?> = listOf()): Parcelable {

    /**
     * True when no media is held, or when a SponsorInfo lists more media than are held; e.g. 3
     * listed and 2 held gives true, while a null sponsorInfo with any media gives false.
     */
    val isMissingMediaDetails: Boolean
        get() = medias.isNullOrEmpty() || sponsorInfo != null && medias.size < sponsorInfo.mediaList.size

    /**
     * Null when the list is empty or its first entry is null.
     */
    val logoFile: File?
        get() {
            var logo: File? = null
            if (!medias.isNullOrEmpty()) {
                logo = medias.firstOrNull()?.mediaFile
            }
            return logo
        }


    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (sponsorInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            sponsorInfo.writeToParcel(parcel, flags)
        }
        // E.g. a null sponsorInfo with medias [m, null] writes 0, 2, 1, m's data, 0.
        parcel.writeInt(medias.size)
        for (media in medias) {
            if (media == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                media.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SponsorInfoWithMedias> {
            override fun createFromParcel(parcel: Parcel): SponsorInfoWithMedias {
                var sponsorInfo: SponsorInfo? = null
                // Reads in the same order the writer used.
                if (parcel.readInt() != 0) {
                    sponsorInfo = SponsorInfo.CREATOR.createFromParcel(parcel)
                }
                val mediaCount = parcel.readInt()
                val medias: MutableList<MediaWithFile?> = mutableListOf()
                for (i in 0 until mediaCount) {
                    var media: MediaWithFile? = null
                    if (parcel.readInt() != 0) {
                        media = MediaWithFile.CREATOR.createFromParcel(parcel)
                    }
                    medias.add(media)
                }
                return SponsorInfoWithMedias(sponsorInfo, medias)
            }

            override fun newArray(size: Int): Array<SponsorInfoWithMedias?> = arrayOfNulls(size)
        }
    }
}
