/*
 * Converts a Media model into a new ApiMedia for the network by copying its URLs, MIME type, sync
 * flags and thumbnail, and reducing the media type to its API value.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiMedia
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.content.media.Media

class ApiMediaInverseMapper : Mapper<Media, ApiMedia> {

    override fun map(model: Media?): ApiMedia? {
        if (model == null) {
            return null
        }

        val newMedia = ApiMedia()
        newMedia.id = model.id
        newMedia.type = model.typeName?.apiValue
        newMedia.url = model.url
        newMedia.urlCompressed = model.urlCompressed
        newMedia.urlCompressedFallback = model.urlCompressedFallback
        newMedia.mime = model.mimeType
        newMedia.forceSync = model.forceSync
        newMedia.onDemand = model.onDemand
        newMedia.doNotForceColorization = model.doNotForceColorization
        newMedia.appThumbnailUrl = model.thumbnailUrl
        // A group is attached only when the media has one; its id and name are copied into a fresh
        // ApiMediaGroup, otherwise group stays at ApiMedia's default.
        model.mediaGroup?.let {
            val mediaGroup = ApiMedia.ApiMediaGroup()
            mediaGroup.id = it.id
            mediaGroup.name = it.name
            newMedia.group = mediaGroup
        }
        return newMedia
    }
}
