/*
 * Converts a domain LibraryBook back into a network ApiLibraryBook by copying each field onto a
 * new entity. The domain's plain names map onto the meta-prefixed API fields, and a null input
 * yields null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.library

import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBook
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.library.LibraryBook

class ApiLibraryBookInverseMapper : Mapper<LibraryBook?, ApiLibraryBook?> {
    override fun map(from: LibraryBook?): ApiLibraryBook? {
        if(from == null) return null
        val to = ApiLibraryBook()
        to.name = from.name
        to.cachedApiKey = from.cachedApiKey
        to.metaColorCode = from.colorCode
        to.metaDescription = from.description
        to.metaContent = from.content
        to.metaIcon = from.icon
        to.metaSliderMedia = from.sliderMedia
        to.metaSubtitle = from.subtitle
        to.metaShortTitle = from.shortTitle
        to.metaTitle = from.title
        to.id = from.id
        // A null contentType stays null; otherwise its API string form is stored.
        to.contentType = from.contentType?.apiValue()
        // The domain's forceSynced and inFreeZip flags are written to forceSync and freeZip.
        to.forceSync = from.forceSynced
        to.unlockedByProducts = from.unlockedByProducts
        to.freeZip = from.inFreeZip
        return to
    }
}
