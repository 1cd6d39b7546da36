/*
 * Converts the server's day-by-day coaching stats into CoachingDayStats, the reverse of
 * ApiCoachingStatsInverseMapper. Each entry's date is parsed and moved to midnight, and its
 * numbers are copied across under the model's names.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.stats

import com.jaldevan.balthazar.android.core.datasources.network.entities.stats.ApiCoachingStats
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.utils.CalendarUtils
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter

/**
 * Converts the days of stats sent by the server; days whose date is missing or unreadable are
 * dropped, and null input gives an empty list.
 */
class ApiCoachingStatsListMapper : Mapper<@JvmSuppressWildcards List<ApiCoachingStats>, @JvmSuppressWildcards List<CoachingDayStats>> {
    override fun map(model: List<ApiCoachingStats>?): List<CoachingDayStats> {
        // orEmpty turns null input into an empty list. mapNotNull drops every entry whose block
        // returns null, which happens when historyDate is null or parses to null.
        return model.orEmpty().mapNotNull { apiStats ->
            val day = apiStats.historyDate?.let { ISO8601DateFormatter.parseISOString(it) } ?: return@mapNotNull null
            CoachingDayStats().apply {
                // The parsed date is reset to midnight, so every day sits at midnight whatever
                // time the string carried.
                this.day = CalendarUtils.resetToMidnight(day)
                studyTime = apiStats.minutes
                totalStudyTime = apiStats.totalInMinutes
                minutesPerWeek = apiStats.minutesPerWeek
                // A missing objective value becomes an empty string rather than null.
                objective = apiStats.objectiveValue ?: ""
                userStreak = apiStats.streak
                userPercentReady = apiStats.globalScore
                appId = apiStats.appId
            }
        }
    }
}
