/*
 * Holds an optional id, a required name and an int value, and carries them through Android Parcels
 * in that order.
 */
package com.jaldevan.balthazar.android.core.model.content.adaptive

import android.os.Parcel
import android.os.Parcelable

data class LevelOfEducation(val id : String?,
                            val name : String,
                            val value : Int) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<LevelOfEducation> = object : Parcelable.Creator<LevelOfEducation> {
            // id is read as possibly null, while name uses !! because writeToParcel always writes
            // the non-null name; reads must follow the id, name, value order.
            override fun createFromParcel(source: Parcel): LevelOfEducation = LevelOfEducation(
                    source.readString(),
                    source.readString()!!,
                    source.readInt()
            )
            override fun newArray(size: Int): Array<LevelOfEducation?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(value)
    }
}
