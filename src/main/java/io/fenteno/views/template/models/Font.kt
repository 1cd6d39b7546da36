package io.fenteno.views.template.models

/**
 * The name is looked up in res/font, then in assets/fonts; size is in sp; weight is a name such as
 * "bold" or "light".
 */
data class Font(val name: String? = null, val size: Float? = null, val weight: String? = null)
