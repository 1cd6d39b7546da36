/*
 * Maps the API's category highlight tag strings, "actu" or "extra", to enum constants.
 */
package com.jaldevan.balthazar.android.core.model.content

import com.jaldevan.balthazar.android.core.utils.TextUtils

enum class CategoryHighlighTag(val apiValue: String) {
    ACTU("actu"),
    EXTRA("extra");

    companion object {
        /**
         * Empty input, or any string other than an exact, case-sensitive match, yields null.
         */
        fun fromApiValue(apiValue: String?): CategoryHighlighTag? {
            if (TextUtils.isEmpty(apiValue)) {
                return null
            }
            for (type in values()) {
                if (apiValue == type.apiValue) {
                    return type
                }
            }
            return null
        }
    }
}
