/*
 * A parcelable library node holding display fields plus a tree of children, which are books or
 * nested boxes. createFromParcel and writeToParcel share one field order, using an int flag to
 * mark a null contentType and null children. safeChildren filters the children to books and to
 * visible boxes that either reach a book somewhere below or carry a deeplink, and getOnlyBookChild
 * works on that filtered list. iconMediaFile, parentBox and mediaFile live in the class body, so
 * they are not parceled and are null after unparceling.
 */
package com.jaldevan.balthazar.android.core.model.library

import android.os.Parcel
import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.utils.TextUtils
import java.util.Date

data class LibraryBox(
    val id: String?,
    val contentType: ContentType?,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val content: String?,
    override var icon: String?,
    var colorCode: String?,
    val type: String?,
    val media: String?,
    val deeplink: String?,
    val zipUrl: String? = null,
    val lastContentUpdatedAt: Date? = null,
    val freeZipUrl: String? = null,
    val freeLastContentUpdatedAt: Date? = null,
    val freeLibraryDescription: String? = null,
    val appEventSectionId: String? = null,
    val hidden: Boolean = false,
    var children: List<LibraryItem>? = null
): LibraryItem() {

    companion object {
        const val TYPE_SHELF = "shelf"
        const val TYPE_MEDIABOX = "mediabox"

        /**
         * Reads fields in exactly the order writeToParcel writes them, so a change to one side
         * must be mirrored on the other or every later field shifts.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<LibraryBox> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): LibraryBox = LibraryBox(
                source.readString(),
                if (source.readInt() == 0) null else ContentType.valueOf(source.readString() as String),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readSerializable() as Date?,
                source.readString(),
                source.readSerializable() as Date?,
                source.readString(),
                source.readString(),
                source.readInt() != 0,
                if (source.readInt() == 0) null else {
                    // The count is read only after the presence flag was 1; each child's concrete
                    // subtype comes from the parcel itself.
                    val childrenSize = source.readInt()
                    mutableListOf<LibraryItem?>().apply {
                        for (i in 0 until childrenSize) {
                            add(source.readParcelable<LibraryItem>(LibraryBox::class.java.classLoader))
                        }
                    } as List<LibraryItem>
                }
            )
            override fun newArray(size: Int): Array<LibraryBox?> = arrayOfNulls(size)
        }
    }

    /**
     * Body properties are left out of the data-class equals, hashCode and copy as well as the
     * parcel.
     */
    override var iconMediaFile: MediaWithFile? = null
    override var parentBox: LibraryBox? = null

    var mediaFile: MediaWithFile? = null

    /**
     * Recomputed on every access; for example, children [book, hidden box with a book, visible box
     * with only a deeplink] yield [book, visible box].
     */
    val safeChildren: List<LibraryItem>? get() = children?.filter { item ->
        when (item) {
            is LibraryBook -> true
            is LibraryBox -> (item.hasLibraryBooksLeaves() && !item.hidden) ||
                    (!TextUtils.isEmpty(item.deeplink) && !item.hidden)
            else -> false
        }
    }

    /**
     * Recurses depth-first and stops at the first book found at any depth; the hidden flag is not
     * checked, and null or empty children give false.
     */
    fun hasLibraryBooksLeaves(): Boolean {
        val hasLeaves = children?.any { item ->
            when (item) {
                is LibraryBox -> item.hasLibraryBooksLeaves()
                is LibraryBook -> true
                else -> false
            }
        }
        return (hasLeaves ?: false)
    }

    /**
     * A single book inside two safe children still gives null, as does one safe child that is a
     * box.
     */
    fun getOnlyBookChild(): LibraryBook? {
        val safeChildren = safeChildren ?: return null
        if (safeChildren.size != 1) {
            return null
        }
        val firstChild = safeChildren.first()
        return when (firstChild) {
            is LibraryBook -> firstChild
            else -> null
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        if (contentType == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeString(requireNotNull(contentType).name)
        }
        writeString(title)
        writeString(subtitle)
        writeString(description)
        writeString(content)
        writeString(icon)
        writeString(colorCode)
        writeString(type)
        writeString(media)
        writeString(deeplink)
        writeString(zipUrl)
        writeSerializable(lastContentUpdatedAt)
        writeString(freeZipUrl)
        writeSerializable(freeLastContentUpdatedAt)
        writeString(freeLibraryDescription)
        writeString(appEventSectionId)
        writeInt(if (hidden) 1 else 0)
        // An empty list writes flag 1 and size 0, so it comes back as empty rather than null.
        if (null == children) {
            writeInt(0)
        } else {
            writeInt(1)
            val childrenSize = requireNotNull(children).size
            writeInt(childrenSize)
            requireNotNull(children).forEach { writeParcelable(it, flags) }
        }
    }
}
