/*
 * Media kinds with the text the API uses for each. fromApiValue needs an exact, case-sensitive
 * match, so "Image" gives null.
 */
package com.jaldevan.balthazar.android.core.model.content.media

import com.jaldevan.balthazar.android.core.utils.TextUtils

enum class MediaType(val apiValue: String) {
    IMAGE("image"),
    AUDIO("audio"),
    VIDEO("video");

    companion object {
        /**
         * Null, empty or unknown values give null.
         */
        @JvmStatic
        fun fromApiValue(apiValue: String?): MediaType? {
            if (TextUtils.isEmpty(apiValue)) {
                return null
            }
            return values().firstOrNull { it.apiValue == apiValue }
        }
    }
}
