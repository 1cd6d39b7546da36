/*
 * Models a sponsor entry that serves both as content with media and as a MyFuture item, and that
 * can travel between Android components inside a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order and with the same encoding.
 * Booleans are written as the ints 1 or 0, lists as a size followed by each element, and nullable
 * nested objects as a 0/1 presence flag followed by the object. A new field has to be added to the
 * constructor, the writer and the reader at the same position.
 */
package com.jaldevan.balthazar.android.core.model.sponsors

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorContent
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.ContentWithMedia
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureItem

data class SponsorInfo(
    val id: String?,
    val publishState: String? = null,
    val title: String? = null,
    val excerpt: String? = null,
    val url: String? = null,
    val tags: List<String> = emptyList(),
    val displayFirstPosition: Boolean = false,
    val forceUrlDisplay: Boolean = false,
    val openURLinExternalBrowser: Boolean = false,
    val displayUrlLabel: String? = null,
    val displayColor: String? = null,
    val whatsappUrl: String?,
    val isCallEnabled: Boolean = false,
    val isBrochureEnabled: Boolean = false,
    val quizId: String?,
    val quizTitle: String?,
    val contents: List<ApiSponsorContent> = emptyList(),
    val mediaList: List<ContentChild> = emptyList(),
    val sponsorIds: List<SponsorId> = emptyList(),
    @Deprecated(message = "Use sponsorIds") val sponsorId: SponsorId? = null,
    val campusList: List<SponsorCampus> = emptyList(),
    val myFutureParentBox: MyFutureBox?,
    val emailDeliverableCheckEnabled: Boolean = false
) : ContentWithMedia, MyFutureItem, Parcelable {

    override fun id() = id

    /**
     * Returns a new mutable copy, so a caller that edits it does not change this instance's list.
     */
    override fun mediaList() = mediaList.toMutableList()

    /**
     * The comparison ignores case, so "Draft" and "DRAFT" also count as drafts; a null
     * publishState gives false.
     */
    val isDraft get() = "draft".equals(publishState, ignoreCase = true)

    /**
     * Entries whose id is null are dropped, so the result can be shorter than sponsorIds.
     */
    fun sponsorsIdsList() = sponsorIds.map { it.id }.filterNotNull()

    /**
     * Reads from sponsorIds, not from the deprecated sponsorId field, and is null when the list is
     * empty.
     */
    val sponsor get() = sponsorIds.firstOrNull()

    override fun describeContents() = 0

    /**
     * with(out) makes every write target the parcel, and the order of writes here is the exact
     * order createFromParcel reads them back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(id)
        writeString(publishState)
        writeString(title)
        writeString(excerpt)
        writeString(url)
        writeStringList(tags)
        writeInt(if (displayFirstPosition) 1 else 0)
        writeInt(if (forceUrlDisplay) 1 else 0)
        writeInt(if (openURLinExternalBrowser) 1 else 0)
        writeString(displayUrlLabel)
        writeString(displayColor)
        writeString(whatsappUrl)
        writeInt(if (isCallEnabled) 1 else 0)
        writeInt(if (isBrochureEnabled) 1 else 0)
        writeString(quizId)
        writeString(quizTitle)
        // The count goes first so the reader knows how many elements to read; writeParcelable also
        // stores the class name that readParcelable needs with the class loader.
        writeInt(contents.size)
        contents.forEach {
            writeParcelable(it, flags)
        }
        writeInt(mediaList.size)
        mediaList.forEach { it.writeToParcel(out, flags) }
        writeInt(sponsorIds.size)
        sponsorIds.forEach { it.writeToParcel(out, flags) }
        // For a null sponsorId only the int 0 is written, and the reader then returns null without
        // reading a SponsorId.
        if (sponsorId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            sponsorId.writeToParcel(out, flags)
        }
        writeInt(campusList.size)
        campusList.forEach { it.writeToParcel(out, flags) }
        if (myFutureParentBox == null) {
            writeInt(0)
        } else {
            writeInt(1)
            myFutureParentBox.writeToParcel(out, flags)
        }
        // This is written last, so it must stay the final value the reader consumes.
        writeInt(if (emailDeliverableCheckEnabled) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SponsorInfo> = object : Parcelable.Creator<SponsorInfo> {
            // createStringArrayList returns a nullable ArrayList and readParcelable returns
            // nullable elements, so the casts to non-null list types are unchecked.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel) = SponsorInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList() as List<String>,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { size -> (0 until size).map { parcel.readParcelable<ApiSponsorContent>(SponsorInfo::class.java.classLoader) } } as List<ApiSponsorContent>,
                parcel.readInt().let { size -> (0 until size).map { ContentChild.CREATOR.createFromParcel(parcel) } },
                parcel.readInt().let { size -> (0 until size).map { SponsorId.CREATOR.createFromParcel(parcel) } },
                if (parcel.readInt() == 0) null else SponsorId.CREATOR.createFromParcel(parcel),
                parcel.readInt().let { size -> (0 until size).map { SponsorCampus.CREATOR.createFromParcel(parcel) } },
                if (parcel.readInt() == 0) null else MyFutureBox.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0
            )

            // Returns an array of the given size with every slot null, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<SponsorInfo?> {
                return arrayOfNulls<SponsorInfo?>(size)
            }
        }
    }
}
