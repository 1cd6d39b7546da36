package io.fenteno.views.template.models

import com.squareup.moshi.JsonClass

/**
 * The page dots of a carousel, coloured by its style's selectedColor and unSelectedColor.
 */
@JsonClass(generateAdapter = true)
class PageControl : Component()
