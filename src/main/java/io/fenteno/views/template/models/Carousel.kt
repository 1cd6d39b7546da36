package io.fenteno.views.template.models

/**
 * Horizontally paged tiles; tileWidth is a size string (zero or negative: an offset from the
 * container width), spaceBetweenTiles is in dp, pageControlPosition is "outside" or inside.
 */
data class Carousel(
    val components: List<Component> = emptyList(),
    val tileWidth: String? = null,
    val spaceBetweenTiles: Int? = null,
    val pageControl: PageControl? = null,
    val pageControlPosition: String? = null
) : Component()
