/*
 * Maps API strings to family member types.
 */
package com.jaldevan.balthazar.android.core.model.user

import com.jaldevan.balthazar.android.core.utils.TextUtils

enum class FamilyMemberType constructor(val apiValue: String) {

    CHILD("child"),
    PARENT("parent");

    companion object {

        /**
         * Exact, case-sensitive match; empty input or any unmatched string returns null, so
         * callers must handle a missing type.
         */
        fun fromApiValue(apiValue: String?): FamilyMemberType? {
            if (TextUtils.isEmpty(apiValue)) {
                return null
            }
            for (familyMemberType in values()) {
                if (apiValue == familyMemberType.apiValue) {
                    return familyMemberType
                }
            }
            return null
        }
    }
}
