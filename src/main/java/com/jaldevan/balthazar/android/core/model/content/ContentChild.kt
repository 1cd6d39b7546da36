package com.jaldevan.balthazar.android.core.model.content

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ContentChild constructor(
    val id: String?,
    val type: ContentChildType?
) : Parcelable {

    /**
     * A null content gives a null id, and the type comes from forContentInstance.
     */
    constructor(content: Content?) : this(content?.id(), ContentChildType.forContentInstance(content)) {
    }
}
