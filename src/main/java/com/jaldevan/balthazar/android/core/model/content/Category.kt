/*
 * Holds one content category (its text, media and child references, color codes, lock state and
 * library ids) and carries it between Android components through a Parcel. The long secondary
 * constructor turns nullable lists from a source into the non-null lists the class stores.
 * writeToParcel and CREATOR must stay in lockstep: each nullable enum, object or Boolean is
 * preceded by a 0/1 presence int and each list by its size. Values are read back in the same order
 * as the primary constructor's parameters. Nested childrenCategories are written and read
 * recursively, and a few predicates classify the category by content type, library type and
 * highlight tag.
 */
package com.jaldevan.balthazar.android.core.model.content

import android.os.Parcel
import android.os.Parcelable

import com.jaldevan.balthazar.android.core.model.CategoryLibraryType
import com.jaldevan.balthazar.android.core.utils.TextUtils

/**
 * As a data class, equals, hashCode and copy cover every primary-constructor property, including
 * the four var fields, so changing fromLibraryBookId or childrenCategories after construction
 * changes equality.
 */
data class Category(
    var fromLibraryBookId: String? = null,
    val appId: String? = null,
    val id: String? = null,
    val title: String? = null,
    val contentType: ContentType? = null,
    val content: String? = null,
    val icon: ContentChild? = null,
    val mediaList: List<ContentChild> = emptyList(),
    val childList: List<ContentChild> = emptyList(),
    val linkedParentsList: List<ContentChild> = emptyList(),
    val displayType: CategoryDisplayType? = null,
    val description: String? = null,
    val libraryType: CategoryLibraryType? = null,
    val highlightTag: CategoryHighlighTag? = null,
    val bristolColorCode: String? = null,
    val displayColorCode: String? = null,
    val lockState: CategoryLockState? = null,
    val annalsInfo: AnnalsInfo? = null,
    val customerBaseline: String? = null,
    val customerSponsorInfoId: String? = null,
    val customerMedia: String? = null,
    val customerWebLink: String? = null,
    val customerSponsorId: String? = null,
    val essentialsIds: List<String> = emptyList(),
    val annalsIds: List<String> = emptyList(),
    val deeplink: String? = null,
    var childrenCategories: List<Category>? = null,
    var isContainsQuizzes: Boolean? = null,
    var isContainsPosts: Boolean? = null
) : Content, Parcelable {

    // Null entries are dropped from the incoming lists; missing lists become empty
    constructor(
        appId: String?,
        id: String?,
        title: String?,
        contentType: ContentType?,
        content: String?,
        icon: ContentChild?,
        annalsInfo: AnnalsInfo?,
        mediaList: List<ContentChild?>?,
        childList: List<ContentChild?>?,
        linkedParentsList: List<ContentChild?>?,
        categoryDisplayType: CategoryDisplayType?,
        description: String?,
        categoryLibraryType: CategoryLibraryType?,
        highlighTag: CategoryHighlighTag?,
        bristolColorCode: String?,
        displayColorCode: String?,
        lockState: CategoryLockState?,
        customerBaseline: String?,
        customerSponsorInfoId: String?,
        customerMedia: String?,
        customerWebLink: String?,
        customerSponsorId: String?,
        essentialsArray: List<String?>?,
        annalsArray: List<String?>?,
        deeplink: String?
    ) : this(
        appId = appId,
        id = id,
        title = title,
        contentType = contentType,
        content = content,
        icon = icon,
        mediaList = mediaList?.filterNotNull() ?: emptyList(),
        childList = childList?.filterNotNull() ?: emptyList(),
        linkedParentsList = linkedParentsList?.filterNotNull() ?: emptyList(),
        displayType = categoryDisplayType,
        description = description,
        libraryType = categoryLibraryType,
        highlightTag = highlighTag,
        bristolColorCode = bristolColorCode,
        displayColorCode = displayColorCode,
        lockState = lockState,
        annalsInfo = annalsInfo,
        customerBaseline = customerBaseline,
        customerSponsorInfoId = customerSponsorInfoId,
        customerMedia = customerMedia,
        customerWebLink = customerWebLink,
        customerSponsorId = customerSponsorId,
        essentialsIds = essentialsArray?.filterNotNull() ?: emptyList(),
        annalsIds = annalsArray?.filterNotNull() ?: emptyList(),
        deeplink = deeplink
    )

    /**
     * Every other property keeps its default: lists are empty and the rest are null.
     */
    constructor(id: String?, title: String?, contentType: ContentType?) : this(
        appId = null,
        id = id,
        title = title,
        contentType = contentType
    )

    /**
     * Returns the same id property, so Content callers and direct property access always agree.
     */
    override fun id(): String? {
        return id
    }

    /**
     * Both conditions must hold; a SUB_DISCIPLINE with libraryType ANNALS gives false here and
     * true in isSubDisciplineAnnals.
     */
    val isSubDisciplineEssentials: Boolean
        get() = ContentType.SUB_DISCIPLINE == contentType
                && CategoryLibraryType.ESSENTIALS == libraryType

    val isSubDisciplineAnnals: Boolean
        get() = ContentType.SUB_DISCIPLINE == contentType
                && CategoryLibraryType.ANNALS == libraryType

    /**
     * Unlike the two properties above, this looks only at contentType and ignores libraryType.
     */
    val isAnnalsOrEssential: Boolean
        get() = (ContentType.ANNALS == contentType
                || ContentType.ESSENTIAL == contentType)

    /**
     * All five checks must pass, so a highlight tag of EXTRA or ACTU, a contentType of EXTRA, a
     * non-empty customerBaseline or the DIMENSION_TEST_AND_RESULT display type is each enough to
     * exclude the category. The !== identity test works like != here because enum constants are
     * singletons.
     */
    fun includeDisciplineInResults(): Boolean {
        return (CategoryHighlighTag.EXTRA != highlightTag
                && ContentType.EXTRA != contentType
                && CategoryHighlighTag.ACTU != highlightTag
                && TextUtils.isEmpty(customerBaseline)
                && displayType !== CategoryDisplayType.DIMENSION_TEST_AND_RESULT)
    }

    /**
     * The value is upper-cased before the comparison, so "#ffffff" also counts as white and yields
     * null, while "#1A2B3C" is returned unchanged.
     */
    fun getValidDisplayColorCode(): String? {
        if (!TextUtils.isEmpty(this.displayColorCode)
            && "#FFFFFF" != this.displayColorCode!!.toUpperCase()
        ) {
            return this.displayColorCode
        }
        return null
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the read order in CREATOR, so any field that is added, removed or
     * moved must change in both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fromLibraryBookId)
        dest.writeString(appId)
        dest.writeString(id)
        dest.writeString(title)
        // Enums travel as their name() and are rebuilt with valueOf. A null type writes only 0,
        // while ANNALS writes 1 and then "ANNALS". A constant renamed between writer and reader
        // makes valueOf throw IllegalArgumentException.
        if (contentType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(contentType.name)
        }
        dest.writeString(content)
        if (icon == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The icon is written inline without a class name, which is why the reader calls
            // ContentChild.CREATOR directly and not readParcelable.
            icon.writeToParcel(dest, flags)
        }
        // The size prefix tells the reader how many items List(size) must read back; an empty list
        // writes just 0.
        dest.writeInt(mediaList.size)
        for (`object` in mediaList) {
            `object`.writeToParcel(dest, flags)
        }
        dest.writeInt(childList.size)
        for (`object` in childList) {
            `object`.writeToParcel(dest, flags)
        }
        dest.writeInt(linkedParentsList.size)
        for (`object` in linkedParentsList) {
            `object`.writeToParcel(dest, flags)
        }
        if (displayType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(displayType.name)
        }
        dest.writeString(description)
        if (libraryType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(libraryType.name)
        }
        if (highlightTag == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(highlightTag.name)
        }
        dest.writeString(bristolColorCode)
        dest.writeString(displayColorCode)
        if (lockState == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(lockState.name)
        }
        // Unlike the other nested objects, annalsInfo goes through writeParcelable, which records
        // its class name and handles null by itself, so no presence flag is needed here.
        dest.writeParcelable(annalsInfo, flags)
        dest.writeString(customerBaseline)
        dest.writeString(customerSponsorInfoId)
        dest.writeString(customerMedia)
        dest.writeString(customerWebLink)
        dest.writeString(customerSponsorId)
        // These lists are never null, so a non-null list is always written and the reader's !! on
        // createStringArrayList holds.
        dest.writeStringList(essentialsIds)
        dest.writeStringList(annalsIds)
        dest.writeString(deeplink)
        // The children list has three states: null writes 0, and an empty list writes 1 followed
        // by size 0. Each child writes its own children in turn, so the whole subtree ends up in
        // the parcel.
        if (this.childrenCategories == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(childrenCategories!!.size)
            for (it in childrenCategories!!) {
                it.writeToParcel(dest, flags)
            }
        }
        // A Boolean? takes two ints when present, for example true gives 1 then 1 and false gives
        // 1 then 0, while null gives only 0.
        if (this.isContainsQuizzes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isContainsQuizzes!!) 1 else 0)
        }
        if (this.isContainsPosts == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isContainsPosts!!) 1 else 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            // Arguments are positional and number 29, which selects the primary constructor and
            // not the 25-parameter one, whose order differs (annalsInfo sits after icon there).
            // Keep each read matched to the primary constructor's parameter order.
            override fun createFromParcel(`in`: Parcel): Category {
                return Category(
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    if (`in`.readInt() == 0) null else ContentType.valueOf(
                        `in`.readString()!!
                    ),
                    `in`.readString(),
                    if (`in`.readInt() == 0) null else ContentChild.CREATOR.createFromParcel(`in`),
                    List(`in`.readInt()) { ContentChild.CREATOR.createFromParcel(`in`) },
                    List(`in`.readInt()) { ContentChild.CREATOR.createFromParcel(`in`) },
                    List(`in`.readInt()) { ContentChild.CREATOR.createFromParcel(`in`) },
                    if (`in`.readInt() == 0) null else CategoryDisplayType.valueOf(
                        `in`.readString()!!
                    ),
                    `in`.readString(),
                    if (`in`.readInt() == 0) null else CategoryLibraryType.valueOf(
                        `in`.readString()!!
                    ),
                    if (`in`.readInt() == 0) null else CategoryHighlighTag.valueOf(
                        `in`.readString()!!
                    ),
                    `in`.readString(),
                    `in`.readString(),
                    if (`in`.readInt() == 0) null else CategoryLockState.valueOf(`in`.readString()!!),
                    `in`.readParcelable(Category::class.java.classLoader),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.createStringArrayList()!!,
                    `in`.createStringArrayList()!!,
                    `in`.readString(),
                    if (`in`.readInt() == 0) null else List(`in`.readInt()) { createFromParcel(`in`) },
                    if (`in`.readInt() == 0) null else `in`.readInt() != 0,
                    if (`in`.readInt() == 0) null else `in`.readInt() != 0
                )
            }

            // Used when a Parcel rebuilds a Category array; the slots start as null.
            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }
        }
    }
}
