/*
 * Builds a domain LibraryBox tree from a network ApiLibraryBox. The box is first built from its
 * scalar fields and parsed dates. Each child is then mapped recursively and linked back to a
 * childless copy of this box. The collected children are attached last. Entities whose contentType
 * is not "librarybox" are left out, and so are children whose id is null or empty.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.library

import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBook
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter
import com.jaldevan.balthazar.android.core.utils.TextUtils

class ApiLibraryBoxMapper : Mapper<ApiLibraryBox?, LibraryBox?> {
    override fun map(from: ApiLibraryBox?): LibraryBox? {
        // Both a null entity and any content type other than the exact string "librarybox" return
        // null. A nested box that fails this check is then dropped by the id test below.
        if (from == null || "librarybox" != from.contentType) return null
        // Dates are parsed only when present, so a missing string leaves the date null.
        val lastContentUpdatedAt = from.lastContentUpdatedAt?.let { ISO8601DateFormatter.parseISOString(it) }
        val lastFreeContentUpdatedAt = from.lastFreeContentUpdatedAt?.let { ISO8601DateFormatter.parseISOString(it) }
        val libraryBox = LibraryBox(
                from.id
                ,ContentType.LIBRARY_BOX
                , from.title
                , from.subtitle
                , from.description
                , from.content
                , from.icon
                , from.colorCode
                , from.type
                , from.media
                , from.deeplink
                , from.zipUrl
                , lastContentUpdatedAt
                , from.freeZipUrl
                , lastFreeContentUpdatedAt
                , from.freeLibraryDescription
                , from.appEventSectionId
                , from.hidden
        )
        // Children are collected locally and assigned to the box only after the loop.
        val children: MutableList<LibraryItem> = ArrayList()
        from.children?.let {
            for (child in it) {
                if (child is ApiLibraryBook) {
                    val libraryBook: LibraryBook? = ApiLibraryBookMapper().map(child)
                    // A book whose mapped id is null or empty is left out of the children list.
                    if (libraryBook?.id != null && !TextUtils.isEmpty(libraryBook.id)) {
                        // Parent reference without children to avoid a cyclic structure
                        libraryBook.parentBox = libraryBox.copy(children = emptyList())
                        children.add(libraryBook)
                    }
                } else if (child is ApiLibraryBox) {
                    // Recursion through a new mapper instance handles boxes nested to any depth.
                    // Each nested box already holds its own children when it is linked here.
                    val childBox: LibraryBox? = ApiLibraryBoxMapper().map(child)
                    if (childBox?.id != null && !TextUtils.isEmpty(childBox.id)) {
                        // Each call to copy makes a new object, so every child gets its own
                        // childless parent instance, and siblings do not share one.
                        childBox.parentBox = libraryBox.copy(children = emptyList())
                        children.add(childBox)
                    }
                }
            }
        }
        // This is assigned only after all children are mapped, so none of the parent copies made
        // above hold these children.
        libraryBox.children = children
        return libraryBox
    }
}
