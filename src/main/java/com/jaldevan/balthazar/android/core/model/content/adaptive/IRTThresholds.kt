/*
 * Carries a low and a high float plus an optional string-to-int map through Android Parcels, with
 * writeToParcel and createFromParcel sharing one field order.
 */
package com.jaldevan.balthazar.android.core.model.content.adaptive

import android.os.Parcel
import android.os.Parcelable

data class IRTThresholds(val low : Float,
                    val high : Float,
                    val midResponsesArray : Map<String, Int>?) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<IRTThresholds> = object : Parcelable.Creator<IRTThresholds> {
            // Reads the presence flag, then the entry count, then key/value pairs; LinkedHashMap
            // keeps the written order, and a null key fails the !! check.
            override fun createFromParcel(source: Parcel): IRTThresholds = IRTThresholds(
                    source.readFloat(),
                    source.readFloat(),
                    if (source.readInt() == 0) null else LinkedHashMap<String, Int>().apply { val size = source.readInt(); (0 until size).forEach { this@apply.put(source.readString()!!, source.readInt()) }}
            )
            override fun newArray(size: Int): Array<IRTThresholds?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(low)
        dest.writeFloat(high)
        // A leading 0 marks a null map and 1 a present one, so an empty map writes 1, 0 and stays
        // distinct from null; {"x": 2} writes 1, 1, "x", 2.
        if (midResponsesArray == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(midResponsesArray.size)
            midResponsesArray.forEach{
                key, value ->
                dest.writeString(key)
                dest.writeInt(value)
            }
        }
    }
}
