package io.fenteno.models

/**
 * A titled link shown by a purchase page.
 */
data class ExternalLink(val url: String? = null, val title: String)
