/*
 * Stores an ApiChapterAdaptive as a DBCategoryAdaptive row: a few columns, plus the whole object
 * serialized as JSON with LoganSquare.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.adaptive

import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.adaptive.DBCategoryAdaptive
import com.jaldevan.balthazar.android.core.mappers.Mapper

/**
 * The library book id is fixed per mapper instance and is stamped on every row it produces.
 */
class DBChapterAdaptiveMapper(private val fromLibraryBookId: String) :
    Mapper<ApiChapterAdaptive?, DBCategoryAdaptive?> {

    override fun map(
        input: ApiChapterAdaptive?
    ): DBCategoryAdaptive? {
        val apiChapter = input ?: return null

        val result = DBCategoryAdaptive()
        result.libraryBookId = fromLibraryBookId
        // The chapter value becomes the row's categoryId.
        result.categoryId = apiChapter.chapter
        result.rawJson = LoganSquare.serialize(apiChapter)

        return result
    }
}
