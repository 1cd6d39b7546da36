/*
 * Maps API strings to member access types.
 */
package com.jaldevan.balthazar.android.core.model.user

import com.jaldevan.balthazar.android.core.utils.TextUtils

enum class MemberAccessType constructor(val apiValue: String) {

    STUDENT("student"),
    PARENT("parent"),
    TEACHER("teacher");

    companion object {

        /**
         * Empty input returns null, but a non-empty string that matches no entry falls back to
         * STUDENT, e.g. "admin" gives STUDENT.
         */
        fun fromApiValue(apiValue: String?): MemberAccessType? {
            if (TextUtils.isEmpty(apiValue)) {
                return null
            }
            for (memberAccessType in values()) {
                if (apiValue == memberAccessType.apiValue) {
                    return memberAccessType
                }
            }
            return STUDENT
        }
    }
}
