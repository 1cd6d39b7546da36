/*
 * A template video component; Moshi fills videoUrl from the JSON key video_url.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Video(
    @Json(name = "video_url") val videoUrl: String? = null
) : Component()
