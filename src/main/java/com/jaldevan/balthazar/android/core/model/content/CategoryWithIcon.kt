package com.jaldevan.balthazar.android.core.model.content

import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import kotlinx.parcelize.Parcelize

@Parcelize
data class CategoryWithIcon(
    val category: Category?,
    val icon: MediaWithFile?
) : Parcelable {

    /**
     * Colorization stays forced (false) when there is no icon or media.
     */
    fun doNotForceIconColorization(): Boolean {
        return icon?.media?.doNotForceColorization ?: false
    }
}
