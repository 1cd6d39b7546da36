package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A line of the style's thickness and colour; only an explicit false makes it vertical.
 */
@JsonClass(generateAdapter = true)
data class Separator(
    @Json(name = "is_horizontal") val isHorizontal: Boolean? = true
) : Component()
