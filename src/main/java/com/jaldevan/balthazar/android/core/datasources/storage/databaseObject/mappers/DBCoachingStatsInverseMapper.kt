/*
 * Converts a CoachingDayStats into a DBCoachingStats row for storage, the reverse of
 * DBCoachingStatsMapper; null input gives null.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBCoachingStats
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter
import com.jaldevan.balthazar.android.utils.CalendarUtils

class DBCoachingStatsInverseMapper : Mapper<CoachingDayStats, DBCoachingStats> {

    override fun map(
        input: CoachingDayStats?
    ): DBCoachingStats? {
        return input?.let {
            val result = DBCoachingStats()

            // The day is reset to midnight before it is formatted as ISO 8601, so the stored
            // historyDate text carries the day at midnight rather than the original time.
            val day = CalendarUtils.resetToMidnight(it.day)
            result.historyDate = ISO8601DateFormatter.formatDate(day)
            result.minutes = it.studyTime
            result.streak = it.userStreak
            // Field names differ between the two models: userPercentReady is stored as
            // globalScore, objective as objectiveValue, totalStudyTime as totalInMinutes and
            // studyTime as minutes.
            result.globalScore = it.userPercentReady
            result.minutesPerWeek = it.minutesPerWeek
            result.objectiveValue = it.objective
            result.appId = it.appId
            result.totalInMinutes = it.totalStudyTime

            result
        }
    }

}
