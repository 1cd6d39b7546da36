package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A styled, possibly tappable, range of a label's text.
 */
@JsonClass(generateAdapter = true)
data class Highlight(
    @Json(name = "range") val range: HighlightRange? = null,
    @Json(name = "on_tap") override var action: Action? = null
) : Component()
