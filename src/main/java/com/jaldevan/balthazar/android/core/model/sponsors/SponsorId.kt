/*
 * Holds a sponsor's nullable id and name and flattens them into a Parcel for passing between
 * Android components.
 */
package com.jaldevan.balthazar.android.core.model.sponsors

import android.os.Parcel
import android.os.Parcelable

data class SponsorId(
    val id: String?,
    val name: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SponsorId> = object : Parcelable.Creator<SponsorId> {
            // Reads the strings in the order writeToParcel wrote them, id then name. Changing only
            // one of the two orders swaps the values.
            override fun createFromParcel(parcel: Parcel): SponsorId {
                return SponsorId(
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<SponsorId?> {
                return arrayOfNulls(size)
            }
        }
    }

}
