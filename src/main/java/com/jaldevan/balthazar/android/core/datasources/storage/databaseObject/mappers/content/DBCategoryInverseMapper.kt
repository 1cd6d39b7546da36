/*
 * Rebuilds a Category from a stored DBCategory row by parsing its JSON with Gson into an
 * ApiCategory and reusing ApiCategoryMapper.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content

import com.google.gson.Gson
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiCategory
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiCategoryMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBCategory
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Category

class DBCategoryInverseMapper(private val gson: Gson) : Mapper<DBCategory, Category> {

    override fun map(
        input: DBCategory?
    ): Category? {
        if (input == null) return null

        // Null input, or JSON that Gson parses to null, yields null.
        val apiCategory = gson.fromJson(input.rawJson, ApiCategory::class.java)

        return apiCategory?.let {
            val category = ApiCategoryMapper().map(apiCategory)
            // The post flag, quiz flag and library book id are taken from the row's own columns
            // and overwrite whatever the mapped category holds.
            category?.isContainsPosts = input.hasPost
            category?.isContainsQuizzes = input.hasQuiz
            category?.fromLibraryBookId = input.libraryBookId
            category
        }
    }
}
