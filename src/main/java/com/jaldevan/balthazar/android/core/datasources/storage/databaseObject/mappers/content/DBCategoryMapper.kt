/*
 * Turns a Category into a DBCategory row: id, title and content type as columns, plus the full
 * category as JSON, produced by ApiCategoryInverseMapper and then Gson.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content

import com.google.gson.Gson
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiCategoryInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBCategory
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Category

/**
 * libraryBookIdParent, which may be null, is written to every row this mapper creates.
 */
class DBCategoryMapper(
    private val gson: Gson,
    private val libraryBookIdParent: String?
) : Mapper<Category?, DBCategory?> {

    override fun map(
        input: Category?
    ): DBCategory? {
        val category = input ?: return null

        val result = DBCategory()
        result.libraryBookId = libraryBookIdParent
        result.id = category.id()
        result.title = category.title
        result.contentType = category.contentType?.apiValue()
        // This JSON is what DBCategoryInverseMapper parses back; besides it, that mapper reads
        // only the flags and the book id.
        result.rawJson = gson.toJson(ApiCategoryInverseMapper().map(category))

        return result
    }
}
