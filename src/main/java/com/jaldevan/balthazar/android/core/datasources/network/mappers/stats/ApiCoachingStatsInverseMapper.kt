/*
 * Converts one day of coaching stats into the API entity. Fields are renamed on the way: study
 * time becomes minutes, percent ready becomes globalScore, and objective becomes objectiveValue.
 * The day becomes an ISO 8601 string. A null model gives null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.stats

import com.jaldevan.balthazar.android.core.datasources.network.entities.stats.ApiCoachingStats
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.utils.CalendarUtils
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter

/**
 * Builds the day of stats posted to the server, dated at midnight of its day.
 */
class ApiCoachingStatsInverseMapper : Mapper<CoachingDayStats, ApiCoachingStats> {
    override fun map(model: CoachingDayStats?): ApiCoachingStats? {
        return model?.let {
            ApiCoachingStats().apply {
                // The time of day is dropped before formatting, so a day read back by
                // ApiCoachingStatsListMapper lands on the same midnight.
                historyDate = ISO8601DateFormatter.formatDate(CalendarUtils.resetToMidnight(it.day))
                minutes = it.studyTime
                totalInMinutes = it.totalStudyTime
                minutesPerWeek = it.minutesPerWeek
                objectiveValue = it.objective
                streak = it.userStreak
                // The user's percent ready is sent as the global score, as the same float.
                globalScore = it.userPercentReady
                appId = it.appId
            }
        }
    }
}
