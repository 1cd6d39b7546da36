/*
 * Maps the API's category display strings to enum constants.
 */
package com.jaldevan.balthazar.android.core.model.content

import com.jaldevan.balthazar.android.core.utils.TextUtils

enum class CategoryDisplayType(val apiValue: String) {

    CENTER_CIRCLE("center_circle"),
    DIMENSION_TEST_AND_RESULT("dimensionTest_and_result"),
    DEFAULT("default");

    companion object {
        /**
         * Exact, case-sensitive match on apiValue; empty or unknown input gives null, not DEFAULT,
         * so any fallback is up to the caller.
         */
        fun fromApiValue(apiValue: String?): CategoryDisplayType? {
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
