/*
 * Maps each content kind to its API string and back. The lookup is an exact, case-sensitive match,
 * so unknown strings give null rather than an error.
 */
package com.jaldevan.balthazar.android.core.model.user

import com.jaldevan.balthazar.android.core.utils.TextUtils

enum class UserSynchroContentType(val apiValue: String) {
    MAIN_CONTENT("mainContent"),
    CHILDREN_CONTENT("childrenContent"),
    PREVIOUS_CONTENT("previousContent"),
    ADDED_CONTENT("added"),
    ADAPTIVE_CONTENT("adaptive");

    companion object {
        /**
         * Values the isEmpty check rejects return null before the scan. For example, "adaptive"
         * gives ADAPTIVE_CONTENT, while "Adaptive" matches no entry and gives null.
         */
        fun fromApiValue(apiValue: String?): UserSynchroContentType? {
            if (TextUtils.isEmpty(apiValue)) {
                return null
            }
            for (currentType in values()) {
                if (apiValue == currentType.apiValue) {
                    return currentType
                }
            }
            return null
        }
    }
}
