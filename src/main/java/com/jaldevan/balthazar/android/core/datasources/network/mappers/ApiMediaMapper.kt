/*
 * Builds a Media model from an ApiMedia, the reverse of ApiMediaInverseMapper, resolving the type
 * string with MediaType.fromApiValue and passing the remaining fields by position to the Media
 * constructor.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiMedia
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.model.content.media.MediaType
import com.jaldevan.balthazar.android.core.utils.TextUtils

class ApiMediaMapper : Mapper<ApiMedia, Media> {

    override fun map(model: ApiMedia?): Media? {
        if (model == null) {
            return null
        }

        // A missing forceSync defaults to false, while onDemand and doNotForceColorization pass
        // through as they are.
        val forceSync = model.forceSync ?: false
        var mediaGroup: Media.MediaGroup? = null
        // A group with an empty name is dropped, so the media gets no group even if the group has
        // an id.
        if (model.group != null && !TextUtils.isEmpty(model.group.name)) {
            mediaGroup = Media.MediaGroup(model.group.id, model.group.name)
        }

        return Media(model.id,
                model.url,
                model.urlCompressed,
                model.urlCompressedFallback,
                model.appThumbnailUrl,
                model.mime,
                MediaType.fromApiValue(model.type),
                forceSync,
                model.onDemand,
                model.doNotForceColorization,
                mediaGroup)
    }
}
