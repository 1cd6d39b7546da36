/*
 * Supplies IStatsManager with made-up coaching statistics, so stats screens can run without
 * recorded study data. getInstance lazily creates one shared instance that holds the application
 * context and a UserSessionManager. Only the ranking queries read that session. Streaks, study
 * time and readiness come from randomBetween, and most other getters return fixed constants or
 * zero, while the tracking, timer and save calls do nothing. getDayStats builds a sparse list of
 * day entries, which groupByWeek and groupByMonth bucket through the shared groupBy walk.
 */
package com.jaldevan.balthazar.android.core.stats

import android.content.Context
import androidx.core.util.Pair
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.model.stats.CoachingStatsGoal
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.utils.CalendarUtils
import java.util.Date
import java.util.Random
import org.joda.time.DateTime
import org.joda.time.LocalDateTime

class MockStatsManager(
        context: Context,
        var userSessionManager: UserSessionManager
) : IStatsManager {

    private val context: Context = context.applicationContext
    /**
     * -1 means no streak has been chosen yet; getCurrentStreakInDays replaces any value below 1
     * with a random one and then keeps it.
     */
    private var currentStreakInDays: Int = -1
    private var totalTime: Long = 0
    /**
     * Only the libraryBookId overload of getGlobalPercentReady writes this, and the isMainContent
     * overload reads it back, so the latter returns 0 until the former has run.
     */
    private var globalReady: Float = 0f

    companion object {
        private var sInstance: MockStatsManager? = null

        /**
         * The first call builds the instance with a UserSessionManager from DatasourceFactory;
         * later calls return that same instance and ignore their context argument.
         */
        fun getInstance(context: Context): MockStatsManager {
            if (sInstance == null) {
                val userSessionManager = DatasourceFactory.getUserSessionManager(context.applicationContext)
                sInstance = MockStatsManager(context, userSessionManager)
            }
            return sInstance as MockStatsManager
        }
    }

    override fun getDaysOfWeekStudied(appId: String): Pair<Int, Int> {
        return Pair(3, 5)
    }

    override fun getCurrentStreakInDays(): Int {
        // randomBetween(4, 10) yields 4 to 9, picked once and then kept for the life of the
        // instance.
        if (currentStreakInDays < 1) {
            currentStreakInDays = randomBetween(4, 10)
        }
        return currentStreakInDays
    }

    override fun printDuration(durationMs: Long) = ""

    override fun getCurrentStreakInWeeks(): Int = 0

    override fun getBestWeekStudyTimeMillis(): Long = 0

    override fun getTotalStudyTimeMillis(): Long {
        // A new value is drawn on every call: 10 to 958 minutes, e.g. 30 minutes becomes 30 * 60 *
        // 1000 = 1,800,000 ms. The three overloads below all delegate here, so two consecutive
        // calls rarely agree.
        totalTime = randomBetween(10, 959).toLong() * 60 * 1000
        return totalTime
    }

    override fun getTotalStudyTimeMillis(appId: String?): Long {
        return getTotalStudyTimeMillis()
    }

    override fun getTotalStudyTimeMillisForMainContent(): Long {
        return getTotalStudyTimeMillis()
    }

    override fun getTotalStudyTimeMillisCompat(): Long {
        return getTotalStudyTimeMillis()
    }

    override fun getCurrentWeekStudyTimeMillis(): Long = 0

    override fun getBestWeekStreak(): Int = 0

    override fun getCurrentWeekStreak(): Int = 0

    override fun startStudyTimer() {
    }

    override fun stopStudyTimer() {
    }

    override fun getCurrentSessionDurationMillis(): Long = 0

    override fun getSessionAverageDurationMillis(): Long = 0

    override fun clear() {
    }

    override fun startTracking() {
    }

    override fun startTrackingForLibraryBook(nextBookDisplayed: String?) {
    }

    override fun stopTracking(save: Boolean) {
    }

    override fun saveOngoingDayStats(syncNow: Boolean, evenIfNoStudyTime: Boolean, forceGlobalScoreRefresh: Boolean) {
    }

    override fun saveMainLibraryBookDayStats() {
    }

    override fun getGlobalPercentReady(libraryBookId: String, ignoreCachedValue: Boolean): Float {
        // Draws a readiness of 20 to 89 and stores it for the other overload; the book id and
        // ignoreCachedValue are not used.
        globalReady = randomBetween(20, 90).toFloat()
        return globalReady
    }

    override fun getGlobalPercentReady(isMainContent: Boolean): Float {
        return globalReady
    }

    override fun getReadyLabel(): String {
        return if (context.resources.getBoolean(R.bool.isMainContentIsSchoolYear)) {
            context.getString(R.string.statsScreen_ready_default)
        } else {
            context.getString(R.string.statsScreen_ready_other_libraryBook)
        }
    }

    override fun getSessionsCount(): Int = 0

    override fun onAppForeground() {
    }

    override fun onAppBackground() {
    }

    /**
     * Returns a value from low to high - 1, because nextInt excludes its bound; for example,
     * randomBetween(2, 3) always returns 2.
     */
    private fun randomBetween(low: Int, high: Int): Int = Random().nextInt(high - low) + low


    override fun getRanking(): ApiRanking? {
        return userSessionManager.ranking
    }

    override fun getUserRankingInSchool(): Pair<Int, Int>? {
        val rank = userSessionManager.ranking?.studiedMinutes?.rank
        val total = userSessionManager.ranking?.total
        // Returns the user's studied-minutes rank paired with the ranking total, or null when the
        // session has no ranking or either field is missing.
        return if (rank != null && total != null) return Pair(rank, total) else null
    }

    override fun onContentPageInteractedWith() {
    }

    override fun onContentPageLeft() {
    }

    /**
     * Covers the days from 100 days before today up to today, giving each kept day a studyTime of
     * 1 to 7 and the same fixed goal fields.
     */
    override fun getDayStats(): MutableList<CoachingDayStats> {
        val itemsList = arrayListOf<CoachingDayStats>()
        val today = Date()
        val weekStartDate = LocalDateTime.fromDateFields(today).minusDays(100).toDate()

        var count = 0
        // randomBetween(2, 3) is always 2, so only days at even positions (the first, third, fifth
        // and so on) get an entry; count advances on every day either way.
        CoachingStatsManager.getRangeDates(EnumStatPeriodicity.DAY, weekStartDate, today).forEach { day ->
            if (count % randomBetween(2, 3) == 0) {
                val coachingDayStats = CoachingDayStats().apply {
                    studyTime = randomBetween(1, 8).toLong()
                    minutesPerWeek = 60
                    objective = "medium"
                    this.day = day
                    userPercentReady = 6.3f
                }
                itemsList.add(coachingDayStats)
            }
            count++
        }
        return itemsList
    }

    override fun getDayStats(appId: String?): MutableList<CoachingDayStats> {
        return getDayStats();
    }

    override fun groupByDay(dayStats: MutableList<CoachingDayStats>): MutableMap<DateTime, MutableList<CoachingDayStats>> {
        return LinkedHashMap()
    }

    override fun groupByWeek(dayStats: MutableList<CoachingDayStats>): MutableMap<DateTime, MutableList<CoachingDayStats>> {
        return groupBy(dayStats, EnumStatPeriodicity.WEEK)
    }

    override fun groupByMonth(dayStats: MutableList<CoachingDayStats>): MutableMap<DateTime, MutableList<CoachingDayStats>> {
        return groupBy(dayStats, EnumStatPeriodicity.MONTH)
    }

    /**
     * Walks dayStats in order with one open bucket, keyed by the Monday or first-of-month date of
     * its entries. A day outside the open bucket closes it and opens a new one keyed from that
     * day. mutableMapOf keeps insertion order, so keys come out oldest first, and null or empty
     * input gives an empty map. Example with WEEK: Mon 3, Wed 5 and Tue 11 give Monday 3 with two
     * entries and Monday 10 with one.
     */
    private fun groupBy(dayStats: MutableList<CoachingDayStats>?, periodicity: EnumStatPeriodicity): MutableMap<DateTime, MutableList<CoachingDayStats>> {
        val statsMap = mutableMapOf<DateTime, MutableList<CoachingDayStats>>()

        dayStats?.let {
            if (it.isNotEmpty()) {
                //Start with first week
                var currentDate = it[0].dayAsDateTime
                if (EnumStatPeriodicity.WEEK == periodicity) {
                    currentDate = DateTime(CalendarUtils.getMondayForWeek(currentDate.toDate()))
                } else if (EnumStatPeriodicity.MONTH == periodicity) {
                    currentDate = DateTime(CalendarUtils.getFirstDayOfMonth(currentDate.toDate()))
                }
                var currentStats: MutableList<CoachingDayStats> = ArrayList()
                statsMap[currentDate] = currentStats

                it.forEach { oneDay ->
                    if (EnumStatPeriodicity.WEEK == periodicity && CalendarUtils.areInSameWeek(currentDate.toDate(), oneDay.day)) {
                        currentStats.add(oneDay)
                    } else if (EnumStatPeriodicity.MONTH == periodicity && CalendarUtils.areInSameMonth(currentDate.toDate(), oneDay.day)) {
                        currentStats.add(oneDay)
                    } else {
                        //Next week
                        statsMap[currentDate] = currentStats
                        // The closed bucket was just stored under its key; the new key is computed
                        // from this day, and the new list starts with it.
                        if (EnumStatPeriodicity.WEEK == periodicity) {
                            currentDate = DateTime(CalendarUtils.getMondayForWeek(oneDay.day))
                        } else if (EnumStatPeriodicity.MONTH == periodicity) {
                            currentDate = DateTime(CalendarUtils.getFirstDayOfMonth(oneDay.day))
                        }
                        currentStats = ArrayList()
                        currentStats.add(oneDay)
                    }
                }
                // Stores the last bucket, which no later day has closed.
                statsMap[currentDate] = currentStats
            }
        }

        return statsMap
    }

    /**
     * Returns a fixed pair, whatever the arguments.
     */
    override fun getCurrentWeekStats(stats: List<CoachingDayStats>?, groupedStats: Map<DateTime, List<CoachingDayStats>>?): Pair<Int, Int> {
        return Pair(35, 90)
    }

    private fun getCurrentUserGoal(): CoachingStatsGoal {
        return CoachingStatsGoal.MEDIUM
    }
}
