package io.fenteno.views.template.models

import com.squareup.moshi.JsonClass

/**
 * Empty room of the style's size, or width and height.
 */
@JsonClass(generateAdapter = true)
class Spacer : Component()
