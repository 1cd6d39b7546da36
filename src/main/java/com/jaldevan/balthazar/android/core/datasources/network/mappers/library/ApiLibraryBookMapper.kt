/*
 * Builds a domain LibraryBook from a network ApiLibraryBook by passing its fields to the
 * constructor by position; a null input yields null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.library

import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBook
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.library.LibraryBook

class ApiLibraryBookMapper : Mapper<ApiLibraryBook?, LibraryBook?> {
    override fun map(from: ApiLibraryBook?): LibraryBook? {
        if(from == null) return null
        // The content type is always LIBRARY_BOOK and is not read from the entity. The argument
        // order must track the LibraryBook constructor, since name, icon and the meta texts are
        // all passed by position.
        return LibraryBook(
            from.id
            , ContentType.LIBRARY_BOOK
           , from.name
           , from.cachedApiKey
           , from.metaIcon
           , from.metaColorCode
           , from.metaSliderMedia
           , from.metaDescription
           , from.metaContent
           , from.metaSubtitle
           , from.metaTitle
           , from.metaShortTitle
           , from.forceSync
           , from.freeZip
           , from.unlockedByProducts
        )
    }
}
