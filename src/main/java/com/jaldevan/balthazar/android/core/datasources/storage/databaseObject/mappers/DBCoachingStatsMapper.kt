/*
 * Rebuilds a CoachingDayStats from a stored DBCoachingStats row, undoing the field renames that
 * DBCoachingStatsInverseMapper applies.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBCoachingStats
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter
import com.jaldevan.balthazar.android.utils.CalendarUtils

class DBCoachingStatsMapper : Mapper<DBCoachingStats?, CoachingDayStats?> {

    override fun map(
        input: DBCoachingStats?
    ): CoachingDayStats? {
        val dbCoachingStats = input ?: return null

        val result = CoachingDayStats()

        // Returns null rather than a partly filled object when the input is null or when
        // parseISOString yields null for historyDate, so callers must handle a missing result even
        // for a non-null row.
        val day = ISO8601DateFormatter.parseISOString(dbCoachingStats.historyDate) ?: return null

        // The day is reset to midnight again on read, so it matches the form that the inverse
        // mapper writes.
        result.day = CalendarUtils.resetToMidnight(day)
        result.studyTime = dbCoachingStats.minutes
        result.minutesPerWeek = dbCoachingStats.minutesPerWeek
        result.objective = dbCoachingStats.objectiveValue
        result.userStreak = dbCoachingStats.streak
        result.userPercentReady = dbCoachingStats.globalScore
        result.appId = dbCoachingStats.appId
        result.totalStudyTime = dbCoachingStats.totalInMinutes

        return result
    }

}
