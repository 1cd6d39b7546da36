/*
 * Reads a stored DBCategoryAdaptive row back into an ApiChapterAdaptive; null input gives null.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.adaptive

import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.adaptive.DBCategoryAdaptive
import com.jaldevan.balthazar.android.core.mappers.Mapper

class DBChapterAdaptiveInverseMapper : Mapper<DBCategoryAdaptive?, ApiChapterAdaptive?> {
    override fun map(
        input: DBCategoryAdaptive?
    ): ApiChapterAdaptive? {
        val chapter = input ?: return null

        // Only rawJson is used; the libraryBookId and categoryId columns set by
        // DBChapterAdaptiveMapper are not read, so the whole chapter must be in the JSON.
        return LoganSquare.parse(chapter.rawJson, ApiChapterAdaptive::class.java)
    }


}
