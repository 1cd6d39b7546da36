package com.jaldevan.balthazar.android.core.model.content

/**
 * Content that references medias (images, audio, ...) by their child references.
 */
interface ContentWithMedia : Content {
    /**
     * Never null; content with no media gives an empty list.
     */
    fun mediaList(): List<ContentChild>
}
