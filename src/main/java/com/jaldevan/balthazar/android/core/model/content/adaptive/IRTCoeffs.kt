/*
 * Holds three float values and carries them across Android Parcels, writing a, b and g in that
 * order and reading them back in the same order.
 */
package com.jaldevan.balthazar.android.core.model.content.adaptive

import android.os.Parcel
import android.os.Parcelable

data class IRTCoeffs(val a : Float,
                val b : Float,
                val g : Float) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<IRTCoeffs> = object : Parcelable.Creator<IRTCoeffs> {
            // Reads by position only, so any reordering in writeToParcel must be copied here or
            // values swap silently.
            override fun createFromParcel(source: Parcel): IRTCoeffs = IRTCoeffs(
                    source.readFloat(),
                    source.readFloat(),
                    source.readFloat()
            )
            override fun newArray(size: Int): Array<IRTCoeffs?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(a)
        dest.writeFloat(b)
        dest.writeFloat(g)
    }
}
