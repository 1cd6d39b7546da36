/*
 * Converts a domain LibraryBox tree back into a network ApiLibraryBox. Scalar fields are copied,
 * and the two update dates are formatted as ISO 8601 strings when present. Children are rebuilt
 * recursively: books go through the book inverse mapper and boxes through a new instance of this
 * mapper, so nested boxes of any depth are converted.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.library

import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter

class ApiLibraryBoxInverseMapper: Mapper<LibraryBox?, ApiLibraryBox?>{

    override fun map(from: LibraryBox?): ApiLibraryBox? {
        if(from == null) return null
        val to = ApiLibraryBox()
        to.title = from.title
        to.colorCode = from.colorCode
        to.icon = from.icon
        to.media = from.media
        to.subtitle = from.subtitle
        to.description = from.description
        to.content = from.content
        to.id = from.id
        to.contentType = from.contentType?.apiValue()
        to.type = from.type
        to.zipUrl = from.zipUrl
        to.freeLibraryDescription = from.freeLibraryDescription
        to.appEventSectionId = from.appEventSectionId
        to.deeplink = from.deeplink
        to.hidden = from.hidden

        // A null date is skipped instead of being formatted, so the entity keeps its initial
        // value.
        from.lastContentUpdatedAt?.let {
            to.lastContentUpdatedAt = ISO8601DateFormatter.formatDate(it)
        }

        to.freeZipUrl = from.freeZipUrl

        // The domain freeLastContentUpdatedAt is written to lastFreeContentUpdatedAt on the
        // entity.
        from.freeLastContentUpdatedAt?.let {
            to.lastFreeContentUpdatedAt = ISO8601DateFormatter.formatDate(it)
        }

        // Set on every call, so the entity's children list exists even when the box has no
        // children.
        to.children = ArrayList()
        from.children?.let {
            for (item in it) {
                // Children that are neither a LibraryBook nor a LibraryBox are dropped without
                // notice.
                if(item is LibraryBook) to.children.add(ApiLibraryBookInverseMapper().map(item))
                else if(item is LibraryBox) to.children.add(ApiLibraryBoxInverseMapper().map(item))
            }
        }
        return to
    }
}
