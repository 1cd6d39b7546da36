/*
 * Identifies a child content by id and type and carries that pair across Android parcels. The type
 * travels as its enum name and is restored with valueOf.
 */
package com.jaldevan.balthazar.android.core.model.content

import android.os.Parcel
import android.os.Parcelable

data class ContentChild constructor(
    val id: String?,
    val type: ContentChildType?
) : Parcelable {

    /**
     * A null content gives a null id; the type is left to ContentChildType.forContentInstance.
     */
    constructor(content: Content?) : this(content?.id(), ContentChildType.forContentInstance(content)) {
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type?.name)
    }

    companion object {
        // Written by hand (not @Parcelize) so that parcels of other classes can read children
        // through ContentChild.CREATOR.
        @JvmField
        val CREATOR: Parcelable.Creator<ContentChild> = object : Parcelable.Creator<ContentChild> {
            // A null type was written as a null string and reads back as null; a name unknown to
            // ContentChildType makes valueOf throw IllegalArgumentException.
            override fun createFromParcel(parcel: Parcel) = ContentChild(parcel.readString(), parcel.readString()?.let { ContentChildType.valueOf(it) })

            override fun newArray(size: Int): Array<ContentChild?> = arrayOfNulls(size)
        }
    }
}
