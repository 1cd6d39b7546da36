/*
 * Pairs a category with its icon media and carries both across Android parcels. Both fields are
 * written as nested Parcelables, category first, then icon. On reading, this class's class loader
 * is used to restore each one.
 */
package com.jaldevan.balthazar.android.core.model.content

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile

data class CategoryWithIcon(
    val category: Category?,
    val icon: MediaWithFile?
) : Parcelable {

    /**
     * False when the icon or its media is absent.
     */
    fun doNotForceIconColorization(): Boolean {
        return icon?.media?.doNotForceColorization ?: false
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(category, flags)
        parcel.writeParcelable(icon, flags)
    }

    companion object {
        // Written by hand (not @Parcelize) so that parcels of other classes can read it through
        // CategoryWithIcon.CREATOR.
        @JvmField
        val CREATOR: Parcelable.Creator<CategoryWithIcon> = object : Parcelable.Creator<CategoryWithIcon> {
            // Reads must follow writeToParcel's order; swapping them would put the icon into the
            // category slot.
            override fun createFromParcel(parcel: Parcel) = CategoryWithIcon(
                parcel.readParcelable(CategoryWithIcon::class.java.classLoader),
                parcel.readParcelable(CategoryWithIcon::class.java.classLoader))

            override fun newArray(size: Int): Array<CategoryWithIcon?> = arrayOfNulls(size)
        }
    }
}
