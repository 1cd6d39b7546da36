/*
 * Image component with an optional image URL and content mode, both null unless given.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Image(
        @Json(name = "image_url")
        val imageUrl: String? = null,
        @Json(name = "content_mode")
        val contentMode: String? = null
): Component()
