/*
 * A sponsor entry for the MyFuture list that carries an optional sponsor and where it sits in its
 * parent box: its index, whether it is the last one, and how many sponsors the box holds. It is
 * written to a Parcel by hand, so writeToParcel and createFromParcel must handle the same fields
 * in the same order.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture

import android.os.Parcel
import android.os.Parcelable

import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias

data class MyFutureSponsor(
        val sponsorInfo: SponsorInfoWithMedias?,
        val positionInBox: Int,
        val isLastInBox: Boolean,
        val sponsorCountInParentBox: Int
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sponsorInfo, flags)
        parcel.writeInt(positionInBox)
        // Parcel has no boolean writer here, so the flag is stored as 1 or 0 and read back as "not
        // zero".
        parcel.writeInt(if (isLastInBox) 1 else 0)
        parcel.writeInt(sponsorCountInParentBox)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyFutureSponsor> {
        override fun createFromParcel(parcel: Parcel): MyFutureSponsor {
            // The reads mirror writeToParcel field by field; reordering either side would mix up
            // the three ints.
            return MyFutureSponsor(
                parcel.readParcelable<SponsorInfoWithMedias>(MyFutureSponsor::class.java.classLoader),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MyFutureSponsor?> {
            return arrayOfNulls(size)
        }
    }
}
