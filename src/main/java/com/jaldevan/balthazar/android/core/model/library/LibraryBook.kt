/*
 * Holds one library book entry, with its display text, media references and unlock and sync flags,
 * and lets Android pass it between components as a Parcelable. writeToParcel and createFromParcel
 * must keep the same field order, because fields are read back by position only. The nullable
 * contentType and parentBox each get an int flag first, and a parent box is written inline by
 * LibraryBox's own parcel methods.
 */
package com.jaldevan.balthazar.android.core.model.library

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.utils.TextUtils

data class LibraryBook(
        val id: String?,
        val contentType: ContentType?,
        val name: String?,
        val cachedApiKey: String?,
        override var icon: String?,
        var colorCode: String?,
        var sliderMedia: String?,
        var description: String?,
        var content: String?,
        var subtitle: String?,
        var title: String?,
        var shortTitle: String?,
        var forceSynced: Boolean,
        var inFreeZip: Boolean,
        var unlockedByProducts: List<String>?,
        override var parentBox: LibraryBox? = null
) : LibraryItem(), Parcelable {

    /**
     * Declared outside the constructor, so it is left out of the data-class equals and copy and
     * out of the parcel, and a rebuilt book has it null.
     */
    override var iconMediaFile: MediaWithFile? = null

    /**
     * Falls back to title when TextUtils.isEmpty reports shortTitle empty, so a short title of ""
     * yields title.
     */
    val safeShortTitle: String?
        get() = if (!TextUtils.isEmpty(shortTitle)) shortTitle else title

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        // Writes 0 for null or 1 followed by the enum name, which createFromParcel turns back with
        // ContentType.valueOf.
        if (contentType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(contentType.name)
        }
        out.writeString(name)
        out.writeString(cachedApiKey)
        out.writeString(icon)
        out.writeString(colorCode)
        out.writeString(sliderMedia)
        out.writeString(description)
        out.writeString(content)
        out.writeString(subtitle)
        out.writeString(title)
        out.writeString(shortTitle)
        // Booleans travel as ints, and any nonzero value reads back as true.
        out.writeInt(if (forceSynced) 1 else 0)
        out.writeInt(if (inFreeZip) 1 else 0)
        out.writeStringList(unlockedByProducts)
        // The 1 flag tells the reader that a nested LibraryBox follows directly in the same
        // parcel.
        if (parentBox == null) out.writeInt(0) else {
            out.writeInt(1)
            parentBox!!.writeToParcel(out, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<LibraryBook> {
        override fun createFromParcel(parcel: Parcel): LibraryBook {
            return LibraryBook(
                  parcel.readString(),
                  if (parcel.readInt() == 0) null else ContentType.valueOf(parcel.readString()!!),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readInt() != 0,
                  parcel.readInt() != 0,
                  parcel.createStringArrayList(),
                  if (parcel.readInt() == 0) null else LibraryBox.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LibraryBook?> {
            return arrayOfNulls(size)
        }
    }

}
