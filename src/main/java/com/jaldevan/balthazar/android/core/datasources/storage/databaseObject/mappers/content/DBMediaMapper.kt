/*
 * Builds a DBMedia row from a Media, with the id and parent book id as columns and the whole media
 * as LoganSquare JSON.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.content

import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiMediaInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBMedia
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.utils.TextUtils

class DBMediaMapper(private val libraryBookIdParent: String?) : Mapper<Media?, DBMedia?> {

    override fun map(
        input: Media?
    ): DBMedia? {
        val media = input ?: return null

        val result = DBMedia()
        result.libraryBookId = libraryBookIdParent
        result.id = media.id
        // thumbnail is only ever set to true here; for a null or empty thumbnailUrl it keeps
        // DBMedia's own default.
        if(!TextUtils.isEmpty(media.thumbnailUrl)){
            result.thumbnail = true
        }
        // ApiMediaInverseMapper first turns the media back into its network form, which is the
        // form DBMediaInverseMapper expects.
        result.rawJson = LoganSquare.serialize(ApiMediaInverseMapper().map(media))

        return result
    }


}
