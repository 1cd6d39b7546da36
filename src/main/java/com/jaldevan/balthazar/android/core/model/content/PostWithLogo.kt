/*
 * Pairs an optional post with an optional logo media file.
 */
package com.jaldevan.balthazar.android.core.model.content

import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile

data class PostWithLogo (
    val post: Post?,
    val logo: MediaWithFile?) {}
