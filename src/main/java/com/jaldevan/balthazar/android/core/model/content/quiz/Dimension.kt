/*
 * Holds an id, a name and an integer min and max. writeToParcel writes two strings and then two
 * ints, and createFromParcel reads them back in the same order.
 */
package com.jaldevan.balthazar.android.core.model.content.quiz

import android.os.Parcel
import android.os.Parcelable

data class Dimension(val id: String,
                     val name: String,
                     val min: Int,
                     val max: Int):Parcelable {

    // Parcelable Implementation
    companion object CREATOR : Parcelable.Creator<Dimension> {
        override fun createFromParcel(parcel: Parcel): Dimension {
            // Because id and name are non-nullable, a null string read here throws rather than
            // building a Dimension.
            return Dimension(
                    id = parcel.readString()!!,
                    name = parcel.readString()!!,
                    min = parcel.readInt(),
                    max = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Dimension?> {
            return arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.also {
            it.writeString(id)
            it.writeString(name)
            it.writeInt(min)
            it.writeInt(max)
        }
    }
}
