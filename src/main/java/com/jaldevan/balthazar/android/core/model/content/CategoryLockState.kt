/*
 * Maps the API's category lock state strings to enum constants.
 */
package com.jaldevan.balthazar.android.core.model.content

import com.jaldevan.balthazar.android.core.utils.TextUtils

enum class CategoryLockState(val apiValue: String) {
    LOCKED("locked"),
    UNLOCKED("unlocked"),
    DEFAULT("default");

    companion object {
        /**
         * Unlike the sibling parsers, an unknown non-empty string falls back to DEFAULT, so
         * "Locked" gives DEFAULT, while null or empty input still gives null.
         */
        fun fromApiValue(apiValue: String?): CategoryLockState? {
            if (TextUtils.isEmpty(apiValue)) {
                return null
            }
            for (type in values()) {
                if (apiValue == type.apiValue) {
                    return type
                }
            }
            return DEFAULT
        }
    }
}
