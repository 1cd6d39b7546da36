/*
 * Models one node in a tree of content boxes whose children are nested boxes or SponsorInfo
 * entries, and carries that tree across Android Parcel boundaries. The tree helpers differ in
 * reach: hasLeaves and the two descendant lists recurse through nested boxes, while
 * containsOtherBoxes and sponsorChildrenCount look only at direct children. safeChildren uses
 * hasLeaves and the type constants to prune the child list. Serialization is positional, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, with the
 * nullable Boolean and the nullable list each preceded by a presence flag.
 */
package com.jaldevan.balthazar.android.core.model.myfuture

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo

data class MyFutureBox(val id: String?,
                       val title : String?,
                       var icon : String?,
                       var backgroundColorCode : String?,
                       val type : String?,
                       val appEventSectionId: String?,
                       val doNotShuffleChildren: Boolean?,
                       val emptyMessage : String?,
                       val libraryBookId: String?,
                       val matchMyWishedDomains : Boolean,
                       val matchOtherWishedDomains : Boolean,
                       val deeplink : String?,
                       val matchMyWishedDomainsRootBox : Boolean,
                       var children : List<MyFutureItem>? = null,
                       val hidden: Boolean): MyFutureItem, Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field in
     * one place without the other shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else (ArrayList<MyFutureItem?>().apply {
                // After the presence flag comes the element count, then that many children.
                repeat(parcel.readInt()) {
                    add(parcel.readParcelable(MyFutureBox::class.java.classLoader)) }
            } as List<MyFutureItem>),
        parcel.readInt() != 0) {

    }

    /**
     * Neither this nor forceDisplayAsBoxWithBoxes is written to the parcel, so a box rebuilt from
     * a parcel starts with null and false here.
     */
    var iconMediaFile : MediaWithFile? = null
    var forceDisplayAsBoxWithBoxes = false

    // Keeps sponsors, and visible boxes that have leaves or are banners / library books
    val safeChildren : List<MyFutureItem>?
        get() {
            // A null list stays null rather than becoming empty, so callers can tell that no
            // children were set.
            if (children == null)
                return null
            return children!!.filter {
                // Children that are neither SponsorInfo nor MyFutureBox are dropped.
                if (it is SponsorInfo)
                    true
                else
                    it is MyFutureBox && !it.hidden && (it.hasLeaves() || it.type == MY_FUTURE_BOX_TYPE_BANNER || it.type == MY_FUTURE_BOX_TYPE_LIBRARY_BOOK)
        }
    }

    /**
     * A box has leaves when a SponsorInfo appears at any depth below it, so a box holding only
     * empty boxes returns false.
     */
    fun hasLeaves() : Boolean {
        children?.let { children ->
            children.forEach {
                if (it is MyFutureBox) {
                    if (it.hasLeaves()) return true
                } else if (it is SponsorInfo) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Checks direct children only and does not recurse.
     */
    fun containsOtherBoxes() : Boolean {
        children?.let { children ->
            children.forEach {
                if (it is MyFutureBox) return true
            }
        }

        return false
    }

    /**
     * Counts direct children only, and gives 0 for a null list.
     */
    val sponsorChildrenCount : Int get() {
        children?.let { children ->
            return children.count { it is SponsorInfo }
        }

        return 0
    }

    /**
     * Collects sponsors depth-first in child order, including those inside nested boxes.
     */
    val sponsorChildrenDescendants : List<SponsorInfo> get() {
        val result = mutableListOf<SponsorInfo>()
        children?.let { children ->
            children.forEach {
                when (it) {
                    is SponsorInfo -> result.add(it)
                    is MyFutureBox -> result.addAll(it.sponsorChildrenDescendants)
                }

            }
        }

        return result
    }

     /**
      * Pre-order walk, so each box comes right before its own descendants: children [A containing
      * B, C] give [A, B, C].
      */
     val boxesChildrenDescendants : List<MyFutureBox> get() {
        val result = mutableListOf<MyFutureBox>()
        children?.let { children ->
            children.forEach {
                if (it is MyFutureBox) {
                    result.add(it)
                    result.addAll(it.boxesChildrenDescendants)
                }
            }
        }

        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(icon)
        parcel.writeString(backgroundColorCode)
        parcel.writeString(type)
        parcel.writeString(appEventSectionId)
        // Writes 0 for null, or 1 followed by the value as 0 or 1, so all three states survive the
        // round trip.
        doNotShuffleChildren?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(emptyMessage)
        parcel.writeString(libraryBookId)
        parcel.writeInt(if (matchMyWishedDomains) 1 else 0)
        parcel.writeInt(if (matchOtherWishedDomains) 1 else 0)
        parcel.writeString(deeplink)
        parcel.writeInt(if (matchMyWishedDomainsRootBox) 1 else 0)
        // An empty list writes 1 then 0 and reads back as empty, while null writes only 0.
        children?.let { listItems ->
            parcel.writeInt(1)
            parcel.writeInt(listItems.size)
            listItems.forEach { parcel.writeParcelable(it, flags) }
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (hidden) 1 else 0)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MyFutureBox> {
        override fun createFromParcel(parcel: Parcel): MyFutureBox {
            return MyFutureBox(parcel)
        }

        override fun newArray(size: Int): Array<MyFutureBox?> {
            return arrayOfNulls(size)
        }
    }
}
