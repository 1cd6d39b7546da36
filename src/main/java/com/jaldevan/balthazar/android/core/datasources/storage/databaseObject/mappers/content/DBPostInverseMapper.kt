/*
 * Rebuilds a Post from a stored DBPost row: LoganSquare parses its rawJson into an ApiPost, which
 * ApiPostMapper then converts.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content

import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPost
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiPostMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBPost
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Post

class DBPostInverseMapper : Mapper<DBPost, Post> {
    override fun map(
        input: DBPost?
    ): Post? {
        if(input == null) return null

        // Null input or a null parse result gives null; the title and content type columns are not
        // read back.
        val apiPost: ApiPost? = LoganSquare.parse(input.rawJson, ApiPost::class.java)

        return apiPost?.let {
            val mapper = ApiPostMapper()
            mapper.map(it)
        }
    }


}
