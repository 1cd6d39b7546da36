/*
 * Maps API goal strings to fixed weekly schedules of days and minutes per day.
 */
package com.jaldevan.balthazar.android.core.model.stats

import com.jaldevan.balthazar.android.core.utils.TextUtils

enum class CoachingStatsGoal constructor(val apiValue: String, val daysPerWeek: Int, val minutesPerDay: Int) {

    UNKNOWN("" , 0, 0),
    LOW("low", 1, 3),
    MEDIUM("medium", 3, 3),
    HIGH("high", 7, 3);

    companion object {

        /**
         * Matches exactly and case-sensitively; empty or unmatched input gives UNKNOWN, never
         * null, so callers need no null check.
         */
        @JvmStatic
        fun fromApiValue(apiValue: String): CoachingStatsGoal {
            if (TextUtils.isEmpty(apiValue)) {
                return UNKNOWN
            }
            for (goal in values()) {
                if (apiValue == goal.apiValue) {
                    return goal
                }
            }
            return UNKNOWN
        }
    }
}
