/*
 * Restores a Media from a stored DBMedia row by parsing its JSON with LoganSquare into an ApiMedia
 * and passing that through ApiMediaMapper.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content

import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiMedia
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiMediaMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBMedia
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.media.Media

class DBMediaInverseMapper : Mapper<DBMedia, Media> {

    override fun map(
        input: DBMedia?
    ): Media? {
        if (input == null) return null

        // Only rawJson is read; the id, thumbnail and book id columns do not affect the result.
        // Null input or a null parse gives null.
        val apiMedia = LoganSquare.parse(input.rawJson, ApiMedia::class.java)

        return apiMedia?.let {
            val mediaMapper = ApiMediaMapper()
            mediaMapper.map(apiMedia)
        }
    }

}
