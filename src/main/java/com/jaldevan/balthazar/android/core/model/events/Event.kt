/*
 * Models an event with dates, an optional address, a registration flag, media, sponsor IDs and
 * campuses, and lets it be passed between Android components as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and CREATOR.createFromParcel reads them back in that same order, so
 * the two must change together. The logo property is declared outside the constructor, so it is
 * not written to the parcel and is not part of the data class's equals, hashCode or copy.
 */
package com.jaldevan.balthazar.android.core.model.events

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.ContentWithMedia
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorId
import com.jaldevan.balthazar.android.core.utils.TextUtils
import java.util.ArrayList
import java.util.Date

data class Event(
        val id: String?,
        val title: String?,
        val content: String?,
        val dateStart: Date?,
        val dateEnd: Date?,
        val entireDays: Boolean,
        val address: Address?,
        val url: String?,
        val registrationEnabled: Boolean = true,
        val mediaList: List<ContentChild> = emptyList(),
        val sponsorsIds: List<SponsorId> = emptyList(),
        val campusList: List<SponsorCampus> = emptyList()
) : ContentWithMedia, Parcelable {

    /**
     * Returns a new mutable copy, so callers that change it do not alter this event's list.
     */
    override fun mediaList(): MutableList<ContentChild> {
        return mediaList.toMutableList()
    }

    /**
     * Joins the non-empty street, zip, city and country parts with single spaces, in that order.
     * For example, a null street, zip "1000" and city "Town" give "1000 Town". With no address the
     * result is "".
     */
    fun getAddressAsString(): String {
        address ?: return ""

        val addressValues: MutableList<CharSequence?> = ArrayList()
        if (!TextUtils.isEmpty(address.streetAddress)) {
            addressValues.add(address.streetAddress)
        }
        if (!TextUtils.isEmpty(address.zipCode)) {
            addressValues.add(address.zipCode)
        }
        if (!TextUtils.isEmpty(address.cityName)) {
            addressValues.add(address.cityName)
        }
        if (!TextUtils.isEmpty(address.countryName)) {
            addressValues.add(address.countryName)
        }
        return android.text.TextUtils.join(" ", addressValues)
    }

    fun sponsorsIdsList(): List<String> {
        //Retrieve the IDs of the associated sponsors
        val idsList = mutableListOf<String>()
        // Sponsors whose id is null are skipped, so the result can be shorter than sponsorsIds.
        sponsorsIds.forEach {
            it.id?.let { id ->
                idsList.add(id)
            }
        }
        return idsList.toList()
    }

    /**
     * Only the first sponsor is returned, or null when there are none.
     */
    fun getSponsor(): SponsorId? {
        return sponsorsIds.firstOrNull()
    }

    // Logo information
    var logo: MediaWithFile? = null


    /*
    Parcelable methods
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeSerializable(dateStart)
        parcel.writeSerializable(dateEnd)
        parcel.writeInt(if (entireDays) 1 else 0)
        // A 0/1 presence marker comes first, and the address fields are written only after a 1.
        // createFromParcel reads the same marker to decide whether to read an address.
        if (address == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            address.writeToParcel(parcel, flags)
        }
        parcel.writeString(url)
        parcel.writeInt(if (registrationEnabled) 1 else 0)
        // Each list is written as its size followed by that many elements, and the reader uses the
        // size to know how many elements to read back.
        parcel.writeInt(mediaList.size)
        mediaList.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(sponsorsIds.size)
        sponsorsIds.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(campusList.size)
        campusList.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun id(): String? {
        return id
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Event> = object : Parcelable.Creator<Event> {
            override fun createFromParcel(parcel: Parcel): Event {
                // Arguments are evaluated left to right, matching the write order. A list count of
                // 0 gives an empty range and so an empty list.
                return Event(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readSerializable() as Date?,
                        parcel.readSerializable() as Date?,
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) 
                            null
                        else Address.CREATOR.createFromParcel(parcel),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        (0 until parcel.readInt()).map { ContentChild.CREATOR.createFromParcel(parcel) }.toList(),
                        (0 until parcel.readInt()).map { SponsorId.CREATOR.createFromParcel(parcel) }.toList(),
                        (0 until parcel.readInt()).map { SponsorCampus.CREATOR.createFromParcel(parcel) }.toList()
                )
            }

            override fun newArray(size: Int): Array<Event?> = arrayOfNulls(size)
        }
    }

}
