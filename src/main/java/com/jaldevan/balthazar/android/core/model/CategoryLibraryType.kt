/*
 * Maps the API's category library strings to enum constants and back through apiValue.
 */
package com.jaldevan.balthazar.android.core.model

import com.jaldevan.balthazar.android.core.utils.TextUtils

enum class CategoryLibraryType(val apiValue: String) {
    ACTU("actu"),
    CULTURE("culture"),
    ORAL("oral"),
    ORIENTATION("orientation"),
    ESSENTIALS("essentials"),
    ANNALS("annals");

    companion object {
        /**
         * Null or empty input, and any string matching no apiValue exactly, gives null; matching
         * is case-sensitive, so "Actu" gives null.
         */
        fun fromApiValue(apiValue: String?): CategoryLibraryType? {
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
