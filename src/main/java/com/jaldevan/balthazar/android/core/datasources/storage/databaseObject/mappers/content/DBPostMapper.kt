/*
 * Stores a Post as a DBPost row, keeping id, title and content type as columns and the full post,
 * in network form, as JSON.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content

import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiPostInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBPost
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.Post

/**
 * Every row gets the same parent book id, which may be null.
 */
class DBPostMapper(private val libraryBookIdParent: String?) : Mapper<Post?, DBPost?> {
    override fun map(
        input: Post?
    ): DBPost? {
        val post = input ?: return null

        val result = DBPost()
        result.libraryBookId = libraryBookIdParent
        result.id = post.id
        result.title = post.title
        result.contentType = post.contentType?.apiValue()
        // Serialized from ApiPostInverseMapper's output so that DBPostInverseMapper can parse it
        // as an ApiPost.
        result.rawJson = LoganSquare.serialize(ApiPostInverseMapper().map(post))

        return result
    }


}
