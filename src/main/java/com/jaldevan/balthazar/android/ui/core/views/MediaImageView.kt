/*
 * Loads a MediaWithFile into this image view through Picasso, trying sources in order: content URI
 * first, then an existing local file, then the media's download URL. setMediaWithFile and
 * setMediaThumbnailWithFile apply the same logic to their argument.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.squareup.picasso.Picasso

class MediaImageView : ImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun setMediaWithFile(mediaWithFile: MediaWithFile?) {
        // A null argument, or one with neither a URI nor a file, clears the image. When the
        // fallback finds no media or no URL, the current image is left unchanged.
        if (mediaWithFile?.mediaUri != null) {
            Picasso.get().load(mediaWithFile.mediaUri).into(this)
        } else if (mediaWithFile?.mediaFile != null) {
            val mediaFile = mediaWithFile.mediaFile
            // The download URL is tried only when a file is set but missing on disk. A null file
            // goes to the clearing branch, even if media is present.
            if (mediaFile != null && mediaFile.exists()) {
                Picasso.get().load(mediaFile).into(this)
            } else {
                val media = mediaWithFile.media
                if (media != null) {
                    val downloadUrl = media.downloadUrl()
                    if (downloadUrl != null) {
                        Picasso.get().load(downloadUrl).into(this)
                    }
                }
            }
        } else {
            setImageResource(0)
        }
    }

    /**
     * Uses the same source order as setMediaWithFile, applied to the thumbnail argument.
     */
    fun setMediaThumbnailWithFile(mediaThumbnailWithFile: MediaWithFile?) {
        if (mediaThumbnailWithFile?.mediaUri != null) {
            Picasso.get().load(mediaThumbnailWithFile.mediaUri).into(this)
        } else if (mediaThumbnailWithFile?.mediaFile != null) {
            val mediaFile = mediaThumbnailWithFile.mediaFile
            if (mediaFile != null && mediaFile.exists()) {
                Picasso.get().load(mediaFile).into(this)
            } else {
                val media = mediaThumbnailWithFile.media
                if (media != null) {
                    val downloadUrl = media.downloadUrl()
                    if (downloadUrl != null) {
                        Picasso.get().load(downloadUrl).into(this)
                    }
                }
            }
        } else {
            setImageResource(0)
        }
    }
}
