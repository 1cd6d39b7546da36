/*
 * Mutable holder for one day's coaching figures, with fields left at zero, empty or null until
 * set.
 */
package com.jaldevan.balthazar.android.core.model.stats

import org.joda.time.DateTime
import java.util.Date

class CoachingDayStats {

    var day: Date? = null

    var studyTime: Long = 0

    var minutesPerWeek: Int = 0

    var objective: String = ""

    var userStreak: Int = 0

    var userPercentReady: Float = 0f

    var appId: String? = null

    var totalStudyTime: Long = 0

    /**
     * Joda treats a null day as the current instant, so an unset day yields now rather than
     * failing.
     */
    val dayAsDateTime: DateTime
        get() = DateTime(day)

    override fun toString(): String {
        return "CoachingDayStats(day=$day, studyTime=$studyTime, minutesPerWeek=$minutesPerWeek, objective='$objective', userStreak=$userStreak, userPercentReady=$userPercentReady, appId=$appId, totalStudyTime=$totalStudyTime)"
    }
}
