/*
 * Holds a campus id and name, both nullable, and makes them Parcelable so they can pass between
 * Android components.
 */
package com.jaldevan.balthazar.android.core.model.sponsors

import android.os.Parcel
import android.os.Parcelable

data class SponsorCampus(
    val id: String?,
    val name: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes id before name. createFromParcel reads the two strings back in the same order, so
     * reordering only one side swaps the fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SponsorCampus> = object : Parcelable.Creator<SponsorCampus> {
            override fun createFromParcel(parcel: Parcel): SponsorCampus {
                return SponsorCampus(
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<SponsorCampus?> {
                return arrayOfNulls(size)
            }
        }
    }

}
