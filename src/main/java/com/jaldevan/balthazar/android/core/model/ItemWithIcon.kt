/*
 * Lets an item hold an icon as a MediaWithFile; iconMedia and iconFile read through it and are
 * null whenever iconMediaFile is null.
 */
package com.jaldevan.balthazar.android.core.model

import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import java.io.File

interface ItemWithIcon {
    var icon: String?
    var iconMediaFile: MediaWithFile?

    val iconMedia: Media?
        get() = iconMediaFile?.media

    val iconFile: File?
        get() = iconMediaFile?.mediaFile

}
