package io.fenteno.views.template.models

/**
 * How a component looks in one state. Sizes are strings in dp or percents, colours "#RRGGBB" or
 * "#AARRGGBB"; every field is optional.
 */
data class Style(
    val width: String? = null,
    val height: String? = null,
    val minWidth: String? = null,
    val maxWidth: String? = null,
    val minHeight: String? = null,
    val maxHeight: String? = null,
    val size: String? = null,
    val padding: Int? = null,
    val alpha: Float? = null,
    val cornerRadius: Int? = null,
    val borderWidth: Int? = null,
    val borderColor: String? = null,
    val backgroundColor: String? = null,
    val backgroundGradient: Gradient? = null,
    val hAlign: String? = null,
    val vAlign: String? = null,
    val contentMode: String? = null,
    val thickness: Int? = null,
    val color: String? = null,
    val font: Font? = null,
    val alignment: String? = null,
    val strike: Boolean? = null,
    val underline: Boolean? = null,
    val selectedColor: String? = null,
    val unSelectedColor: String? = null
)

/**
 * Colours spread along the angle, in degrees, snapped by FentenoView to the nearest quarter turn.
 */
data class Gradient(val colors: List<String>? = null, val angle: Float? = null)
