/*
 * Holds five nullable address parts and writes them to a Parcel in declaration order.
 * createFromParcel reads them back in that order, so reordering either side would shift values
 * into the wrong fields.
 */
package com.jaldevan.balthazar.android.core.model.events

import android.os.Parcel
import android.os.Parcelable

data class Address(
    val streetAddress: String?,
    val zipCode: String?,
    val cityName: String?,
    val countryName: String?,
    val countryCode: String?
) : Parcelable {

    // Parcelable Implementation
    companion object CREATOR : Parcelable.Creator<Address> {
        /**
         * No null check is done here, so any part written as null comes back as null.
         */
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(
                streetAddress = parcel.readString(),
                zipCode = parcel.readString(),
                cityName = parcel.readString(),
                countryName = parcel.readString(),
                countryCode = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Each part goes through writeString even when it is null, so the reader always sees five
     * entries.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.also {
            it.writeString(streetAddress)
            it.writeString(zipCode)
            it.writeString(cityName)
            it.writeString(countryName)
            it.writeString(countryCode)
        }
    }
}
