/*
 * Tracks how long a logged-in student studies, keeps a consecutive-day streak, and turns the
 * totals into CoachingDayStats records that are saved through the member synced data source. While
 * content pages are being used, a main-thread Handler ticks every five seconds and adds each tick
 * to running day and overall totals in SharedPreferences. A second runnable stops the ticking
 * after three minutes without interaction. When the day changes or stats are saved, a record is
 * built, its percent-ready is computed on an io thread from quiz progression, and it is saved on
 * the main thread. Read helpers filter, sort, fill gaps in and group stored records by week or
 * month. Every preference key is suffixed with currentAppId when one is set, so the current book
 * decides which totals are read and written.
 */
package com.jaldevan.balthazar.android.core.stats

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.core.util.Pair
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.events.StatsUpdatedEvent
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.datasources.storage.IMemberSyncedDataSource
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.core.utils.comparators.DayStatsComparator
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager
import com.jaldevan.balthazar.android.utils.CalendarUtils
import com.jaldevan.balthazar.android.utils.MultiAppUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDateTime
import timber.log.Timber
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Manages coaching stats across sessions with local and remote storage
 */
class CoachingStatsManager private constructor(context: Context, private val memberSyncedDataSource: IMemberSyncedDataSource, private val contentProgressionManager: IContentProgressionManager, private val userSessionManager: UserSessionManager, private val libraryBookManager: LibraryBookManager): IStatsManager {

    /**
     * Assigned in init; when its multiplier option is on, each tick counts five intervals instead
     * of one.
     */
    private var debugModeManager: DebugModeManager? = null

    /**
     * Main-looper handler, so both runnables below and every flush they trigger run on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True between startStudyTimer and stopStudyTimer. onContentPageInteractedWith reads it so it
     * does not post a second tick loop, and onContentPageLeft reads it to decide whether there is
     * anything to save.
     */
    private var trackingTime = false
    /**
     * Each tick adds one interval to the session counter and flushes it at once through
     * addAndSaveStudyTime, which zeroes the counter, so at most one tick of time is ever unsaved.
     * Reposting in finally keeps the loop alive even if the save throws; only removeCallbacks in
     * stopStudyTimer ends it.
     */
    private val studyTimerRunnable = object : Runnable {
        override fun run() {
            try {
                if (debugModeManager != null && debugModeManager!!.isDebugCoachingOptionsMultiplierEnabled()) {
                    // With the 5000 ms interval this adds 25000 ms per tick.
                    currentStudySessionTimeInMs += TIMER_INTERVAL_IN_MS.toInt() * 5
                } else {
                    currentStudySessionTimeInMs += TIMER_INTERVAL_IN_MS.toInt()
                }
                addAndSaveStudyTime(true)
            } finally {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                handler.postDelayed(this, TIMER_INTERVAL_IN_MS)
            }
        }
    }
    /**
     * Posted with a three-minute delay by every content interaction and removed by the next one,
     * so it runs only after three minutes without interaction and stops the tick loop.
     */
    private val inactivityRunnnable = object : Runnable {
        override fun run() {
            try {
                log("No interaction after a certain time, stopping timer")
                stopStudyTimer()
            } finally {
            }
        }
    }

    /**
     * Milliseconds counted since the last flush. addAndSaveStudyTime and
     * initTotalStudyTimeFirstTime add it into the stored totals and then set it back to zero, so
     * the same time is never counted twice.
     */
    private var currentStudySessionTimeInMs: Int = 0

    //keep the lastOpenedTimestamp to get an idea of the last opened day
    private val lastOpenedTimestamp: Long
        get() = sharedPreferences!!.getLong(getKeyForUser(KEY_LAST_DAY_OPENED), System.currentTimeMillis())

    /**
     * The application context is kept so that this process-wide singleton never holds on to an
     * Activity.
     */
    private val context: Context = context.applicationContext

    /**
     * getSharedPreferencesInternal only opens the file while this field is null, which is always
     * the case during construction. Later code dereferences it with !!.
     */
    private var sharedPreferences: SharedPreferences? = getSharedPreferencesInternal(this.context)

    /**
     * Library book id that suffixes every preference key and is stamped on new day records. It
     * stays null until initCurrentAppId or startTrackingForLibraryBook sets it, and while it is
     * null the keys are the bare property names.
     */
    private var currentAppId: String? = null

    /**
     * Today's accumulated milliseconds for the current book. It defaults to 0 when absent and is
     * clamped so that a negative stored value reads as 0.
     */
    private val currentDayStudyTimeMillis: Long
        get() = max(0L, sharedPreferences!!.getLong(getKeyForUser(KEY_CURRENT_DAY_DURATION), 0))

    /**
     * Last element of dayStats, which getDayStats sorts with DayStatsComparator; null when no
     * records survive filtering.
     */
    private val mostRecentCoachingDayStats: CoachingDayStats?
        get() {
            val stats = dayStats
            return if (stats.isNotEmpty()) stats[stats.size - 1] else null
        }

    /**
     * Read from the session manager on every access, so new records and weekly goals always use
     * the user's latest objective.
     */
    private val currentUserGoal: CoachingObjective?
        get() = userSessionManager.userCoachingObjective

    init {
        this.debugModeManager = DebugModeManager.getInstance(context)
    }

    /**
     * Refreshes currentAppId when the app comes back, so keys and new records follow the book that
     * is now displayed.
     */
    override fun onAppForeground() {
        initCurrentAppId()
    }

    /**
     * Going to the background ends the tick loop and flushes pending time, so no time accrues
     * while the app is hidden.
     */
    override fun onAppBackground() {
        stopStudyTimer()
    }

    /**
     * Does nothing without preferences, a logged-in user and student access. checkIfSameDay runs
     * before the first tick, so a day rollover since the last open is settled before any new time
     * is added. The first tick comes one interval after this call.
     */
    override fun startStudyTimer() {
        if (sharedPreferences == null || !userSessionManager.isLoggedIn || !userSessionManager.isStudentAccessType) {
            return
        }
        trackingTime = true
        log("Start study Timer")
        checkIfSameDay()
        handler.postDelayed(studyTimerRunnable, TIMER_INTERVAL_IN_MS)

    }

    /**
     * The tick runnable is removed before the flush, so no tick can add time after stopping.
     * Non-student users only get the loop cancelled. For students, the flush writes any unsaved
     * counter time without posting StatsUpdatedEvent, then saveLastOpen stamps the current moment
     * as the last-opened day.
     */
    override fun stopStudyTimer() {
        log("Stop study Timer")
        trackingTime = false
        handler.removeCallbacks(studyTimerRunnable)

        if (!userSessionManager.isStudentAccessType) return
        addAndSaveStudyTime(isStudyTimeIncreasing = false)
        saveLastOpen()
    }

    /**
     * Switches keys to the given book. The call to getTotalStudyTimeMillis discards its result; it
     * runs so that, when this book has no stored total yet, the total and today's time are seeded
     * from its stored day records.
     */
    override fun startTrackingForLibraryBook(nextBookDisplayed: String?) {
        currentAppId = nextBookDisplayed
        getTotalStudyTimeMillis()
    }

    /**
     * commit writes the flag synchronously, unlike the apply calls used elsewhere.
     */
    override fun startTracking() {
        initCurrentAppId()
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(KEY_STATS_SYNCED, true)
        editor?.commit()
    }

    /**
     * Prefers the book currently displayed and falls back to the main content book when that id is
     * null or empty.
     */
    private fun initCurrentAppId() {
        currentAppId = libraryBookManager.getCurrentLibraryBookDisplayed()
        if (TextUtils.isEmpty(currentAppId)) {
            currentAppId = libraryBookManager.getMainContentLibraryBookId()
        }
    }

    /**
     * With save set, the current day's record is saved and synced even if no time was studied, and
     * percent-ready ignores any cached quiz progression.
     */
    override fun stopTracking(save: Boolean) {
        stopStudyTimer()
        if (save)
        {
            saveOngoingDayStats(syncNow = true, evenIfNoStudyTime = true, forceGlobalScoreRefresh = true)
        }
    }

    /**
     * Removing and reposting the inactivity runnable restarts the three-minute countdown on every
     * interaction; the timer starts only if it is not already running.
     */
    override fun onContentPageInteractedWith() {
        //timer
        handler.removeCallbacks(inactivityRunnnable)
        log("onContentPageInteractedWith")
        if (!trackingTime) {
            startStudyTimer()
        }
        handler.postDelayed(inactivityRunnnable, MAX_DURATION_BETWEEN_INTERACTIONS_IN_MS)
    }

    override fun onContentPageLeft() {
        //timer
        log("onContentPageLeft")
        // trackingTime is captured before stopStudyTimer clears it; otherwise the save below would
        // never run.
        val hasStoppedTracking = trackingTime
        handler.removeCallbacks(inactivityRunnnable)
        stopStudyTimer()

        //if we were tracking time, let's save ongoing stats
        if (hasStoppedTracking) {
            //make sure we save stuff in a background thread
            Observable.create<Boolean> { e ->
                saveOngoingDayStats(syncNow = false, evenIfNoStudyTime = false, forceGlobalScoreRefresh = false)
                // Emits a single value only to complete the stream; the subscriber reacts only to
                // errors.
                e.onNext(true)
                e.onComplete()
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Boolean> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(b: Boolean) {

                        }

                        override fun onError(e: Throwable) {
                            Timber.e("Could not save ongoing day stats")
                            e.printStackTrace()
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }


    //time helper
    private fun saveLastOpen() {
        // The moment written here is what checkIfSameDay compares with today the next time it
        // runs.
        sharedPreferences!!.edit()
                .putLong(getKeyForUser(KEY_LAST_DAY_OPENED), System.currentTimeMillis())
                .apply()
    }

    /**
     * Settles the streak and closes the previous day when the last open was on an earlier day. A
     * missing last-opened value reads as now, so the first call ever counts as today. Streak
     * example: last open yesterday with streak 4 gives 5; last open two days ago gives 1; last
     * open today leaves it unchanged. saveLastOpen at the end stamps today, so the rollover runs
     * once per day.
     */
    private fun checkIfSameDay() {
        if (currentAppId == null) {
            initCurrentAppId()
        }
        log("checkIfSameDay for current appId = $currentAppId")
        val lastOpenedTimestamp = lastOpenedTimestamp
        log("lastOpenedTimestamp = $lastOpenedTimestamp")


        //first time use the app after installing it
        if (currentStreakInDays < 1) {
            // currentStreakInDays is below 1 only when no streak is stored and no earlier record
            // supplies one, so the first day of use counts as a streak of 1.
            sharedPreferences!!.edit().putInt(getKeyForUser(KEY_STREAK_DAYS_CURRENT), 1).apply()
        }

        if (!CalendarUtils.isToday(Date(lastOpenedTimestamp))) {
            if (CalendarUtils.isYesterday(Date(lastOpenedTimestamp))) {
                val currentStreak = currentStreakInDays
                sharedPreferences!!.edit().putInt(getKeyForUser(KEY_STREAK_DAYS_CURRENT), currentStreak + 1).apply()
            } else {
                sharedPreferences!!.edit()
                        .putInt(getKeyForUser(KEY_STREAK_DAYS_CURRENT), 1)
                        .apply()
            }

            // The old timestamp is passed so that the finished day's record is dated on that day,
            // not on today.
            onDayChanged(lastOpenedTimestamp)
        }
        saveLastOpen()

    }

    /**
     * The finished day's total is handed to storeNewDayStats by value before the day counter is
     * zeroed, so the reset cannot change the record. Time flushed afterwards accumulates for the
     * new day.
     */
    private fun onDayChanged(lastOpenedTimestamp: Long) {
        val currentDayMillis = currentDayStudyTimeMillis
        val dayDate = ISO8601DateFormatter.formatDate(Date(lastOpenedTimestamp))
        log("Day ended, day duration was  : " + printDuration(currentDayMillis) + " for day =" + dayDate)
        storeNewDayStats(lastOpenedTimestamp, currentDayMillis, syncNow = true, forceGlobalScoreRefresh = false)
        //empty day time
        sharedPreferences!!.edit().putLong(getKeyForUser(KEY_CURRENT_DAY_DURATION), 0L).apply()
    }

    private fun storeNewDayStats(lastOpenedTimestamp: Long, currentDayMillis: Long, syncNow: Boolean, forceGlobalScoreRefresh: Boolean) {
        try {
            log("storeNewDaysStats for app =" + currentAppId)

            // toMinutes rounds up, so 90001 ms gives ceil(1.50002) = 2 minutes. The cap keeps a
            // record at or below 1440 minutes.
            val dayDurationInMinutes = min(toMinutes(currentDayMillis), MAX_MINUTES_IN_ONE_DAY)

            val dayStats = CoachingDayStats()
            // Records are keyed by the day at midnight, which is also what getFilledDayStats looks
            // up.
            dayStats.day = CalendarUtils.resetToMidnight(Date(lastOpenedTimestamp))

            // Records dated 2018 or earlier are never built, matching getDayStats, which drops
            // anything before 2019 on read.
            if (dayStats.dayAsDateTime.toLocalDateTime().year > 2018) {

                dayStats.studyTime = dayDurationInMinutes
                // The overall total comes from the sum of this book's stored day records, not from
                // the running total kept in preferences.
                dayStats.totalStudyTime = TimeUnit.MILLISECONDS.toMinutes(getTotalStudyTimeMillis(currentAppId))

                val goal = currentUserGoal
                if (goal != null) {
                    dayStats.objective = goal.value
                    dayStats.minutesPerWeek = goal.minutesPerWeek
                }
                dayStats.userStreak = currentStreakInDays
                dayStats.appId = getCurrentAppId()

                // Any exception from here up is caught below and only logged, so a failed save
                // never reaches the tick loop.
                computeGlobalScoreAsyncAndSaveCoachingDayStats(dayStats, syncNow, forceGlobalScoreRefresh)
            }
        } catch (e: Exception) {
            Timber.e("Error saving day stats")
        }

    }

    /**
     * Percent-ready may need quiz progression, so it is computed on an io thread and written into
     * the record. The record is then saved on the main thread, except for book ids listed in
     * FORBIDDEN_APP_IDS_FOR_LB_CONTENT_SYNC, which are never saved here.
     */
    private fun computeGlobalScoreAsyncAndSaveCoachingDayStats(dayStats: CoachingDayStats, syncNow: Boolean, forceGlobalScoreRefresh: Boolean) {
        //make sure we save stuff in a background thread
        Observable.create<CoachingDayStats> { e ->
            dayStats.userPercentReady = getGlobalPercentReady(dayStats.appId, forceGlobalScoreRefresh)

            e.onNext(dayStats)
            e.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<CoachingDayStats> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(stats: CoachingDayStats) {
                        if (!MultiAppUtils.FORBIDDEN_APP_IDS_FOR_LB_CONTENT_SYNC.contains(stats.appId)) {
                            memberSyncedDataSource.saveCoachingDayStats(stats, syncNow)
                        }
                    }

                    override fun onError(e: Throwable) {
                        Timber.e("Error saving day stats")
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Saves the current book's ongoing record without syncing. When another book than the main
     * content is displayed, it also re-saves the newest stored main-content record without
     * syncing.
     */
    override fun saveMainLibraryBookDayStats() {
        saveOngoingDayStats(syncNow = false, evenIfNoStudyTime = true, forceGlobalScoreRefresh = false)

        if (!libraryBookManager.isCurrentLibraryBookDisplayedMainContent()) {
            val mainLibraryBookDayStats = doGetStoredCoachingStats(libraryBookManager.getMainContentLibraryBookId())
            if (mainLibraryBookDayStats.isNotEmpty()) {
                val statsWithProgression = mainLibraryBookDayStats.last()
                memberSyncedDataSource.saveCoachingDayStats(statsWithProgression, false)
            }
        }
    }


    /**
     * Only students save records. With no time today, a record is built only when
     * evenIfNoStudyTime is set. The record is dated now, so it carries today's date.
     */
    override fun saveOngoingDayStats(syncNow: Boolean, evenIfNoStudyTime: Boolean, forceGlobalScoreRefresh: Boolean) {
        if (!userSessionManager.isStudentAccessType) return

        val aboutNow = System.currentTimeMillis()
        val currentDayMillis = currentDayStudyTimeMillis

        if (currentDayMillis > 0 || evenIfNoStudyTime) {
            val dayDate = ISO8601DateFormatter.formatDate(Date(aboutNow))
            log("Current day duration is  : " + printDuration(currentDayMillis) + " for day =" + dayDate)
            storeNewDayStats(aboutNow, currentDayMillis, syncNow, forceGlobalScoreRefresh)
        }
    }

    /**
     * Adds the unsaved counter to the overall total. Reading the total may first seed it from
     * stored records. A negative sum is not written, but it is still returned.
     */
    private fun addCurrentTimerTimeToTotalStudyTime(): Long {
        val totalDurationMillis = getTotalStudyTimeMillis() + currentStudySessionTimeInMs
        log("Total duration  = " + printDuration(totalDurationMillis))
        if (totalDurationMillis >= 0) {
            sharedPreferences!!.edit()
                    .putLong(getKeyForUser(KEY_TOTAL_SESSION_DURATION), totalDurationMillis)
                    .apply()
        }
        return totalDurationMillis
    }

    /**
     * Same as the overall total but for today's counter; a negative sum is returned without being
     * stored.
     */
    private fun addCurrentTimerTimeToCurrentDayStudyTime(): Long {
        val totalCurrentDurationMillis = currentDayStudyTimeMillis + currentStudySessionTimeInMs
        log("Total duration for current day = " + printDuration(totalCurrentDurationMillis))
        if (totalCurrentDurationMillis >= 0) {
            sharedPreferences!!.edit()
                    .putLong(getKeyForUser(KEY_CURRENT_DAY_DURATION), totalCurrentDurationMillis)
                    .apply()
        }
        return totalCurrentDurationMillis

    }

    /**
     * checkIfSameDay runs first, so if midnight has passed the old day is closed and its counter
     * zeroed before the pending milliseconds are added; that time then counts toward the new day.
     * The counter is zeroed only after both totals include it, so it is counted once in each. The
     * event is posted only for timer ticks.
     */
    private fun addAndSaveStudyTime(isStudyTimeIncreasing: Boolean)
    {
        checkIfSameDay()
        addCurrentTimerTimeToCurrentDayStudyTime()
        addCurrentTimerTimeToTotalStudyTime()
        currentStudySessionTimeInMs = 0

        if (isStudyTimeIncreasing) {
            EventBus.getDefault().post(StatsUpdatedEvent())
        }
    }

    /**
     * Resolves the book id on first use, so records and keys never depend on an unset id if
     * tracking has not been started.
     */
    private fun getCurrentAppId(): String? {
        if (currentAppId == null) initCurrentAppId()
        return currentAppId

    }


    /**
     * initialize the total study time with the stored day stats just the 1st time
     */
    private fun initTotalStudyTimeFirstTime(): Long {
        //in case reaching this method first time before the statistics are set ?
        val storedDayStats = doGetStoredCoachingStats(getCurrentAppId())
        // Today's counter is seeded from today's stored record only when both the stored day time
        // and the session counter are zero. The minutes are routed through the session counter and
        // the same add-and-zero step as a tick. Example: 12 stored minutes become 720000 ms.
        // Errors in this step are logged and the total is still seeded.
        try {
            //init today study time
            for (stats in storedDayStats) {
                if (CalendarUtils.isToday(stats.day)) {
                    if (currentDayStudyTimeMillis == 0L && currentStudySessionTimeInMs == 0 && stats.studyTime > 0) {
                        log("Initialized today study time with value fetched from Adam = " + stats.studyTime)
                        currentStudySessionTimeInMs = TimeUnit.MINUTES.toMillis(stats.studyTime).toInt()
                        addCurrentTimerTimeToCurrentDayStudyTime()
                        currentStudySessionTimeInMs = 0
                        break
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e("Could not init today study time for today from saved stats")
        }

        //init the total study time as sum of saved day stats
        val sumMinutes = sumStudyTime(storedDayStats)
        // The total is written only when positive. With no stored study time nothing is saved, so
        // the next read finds no total and runs this seeding again.
        if (sumMinutes > 0) {

            val totalTimeMillis = TimeUnit.MINUTES.toMillis(sumMinutes)

            sharedPreferences!!.edit()
                    .putLong(getKeyForUser(KEY_TOTAL_SESSION_DURATION), totalTimeMillis)
                    .apply()

            return totalTimeMillis

        } else {
            return 0
        }

    }

    override fun getTotalStudyTimeMillisForMainContent(): Long = getTotalStudyTimeMillis(libraryBookManager.getMainContentLibraryBookId())

    /**
     * Sums minutes over the filtered, sorted records of the given book and converts to
     * milliseconds, so 95 minutes gives 5700000. A null id gives 0.
     */
    override fun getTotalStudyTimeMillis(appId: String?): Long {
        if (appId == null) return 0L
        val dayStats = getDayStats(appId)
        log("sum study time for " + this.dayStats.size + " coaching stats")
        return TimeUnit.MINUTES.toMillis(sumStudyTime(dayStats))
    }

    /**
     * -1 marks a missing total; any value of 0 or less triggers seeding from stored records.
     * Otherwise the value is capped at 800 days of milliseconds.
     */
    override fun getTotalStudyTimeMillis(): Long {
        val totalTime = sharedPreferences!!.getLong(getKeyForUser(KEY_TOTAL_SESSION_DURATION), -1)

        return if (totalTime <= 0) {
            //in case reaching this method first time before the statistics are set ?
            initTotalStudyTimeFirstTime()
        } else max(0L, totalTime).coerceAtMost(TimeUnit.DAYS.toMillis(800))
    }

    @Deprecated("remove stats from app v2.x")
    override fun getTotalStudyTimeMillisCompat(): Long {
        val totalTime = getTotalStudyTimeMillis()
        // The older key's total is capped at 300 days of milliseconds and added to the current
        // total. When it is absent or 0, only the current total is returned.
        var previousV2Time = sharedPreferences!!.getLong(getKeyForUser(KEY_TOTAL_SESSION_DURATION_V2), -1)

        if (previousV2Time > 0L) {
            previousV2Time = min(previousV2Time, TimeUnit.DAYS.toMillis(300))
            return max(0L, totalTime + previousV2Time)
        }

        return max(0L, totalTime)
    }

    override fun getCurrentStreakInDays(): Int {
            // -1 marks a missing streak. In that case the userStreak of the most recent stored
            // record is copied into preferences and returned. With no records, the read below
            // returns 0.
            val streak = sharedPreferences!!.getInt(getKeyForUser(KEY_STREAK_DAYS_CURRENT), -1)

            //if we have no streak, but some stats saved from a previous version let's get the streak from the stats
            if (streak < 0) {
                val mostRecentStats = mostRecentCoachingDayStats
                if (mostRecentStats != null) {
                    sharedPreferences!!.edit().putInt(getKeyForUser(KEY_STREAK_DAYS_CURRENT), mostRecentStats.userStreak).apply()
                    return mostRecentStats.userStreak
                }
            }

            return sharedPreferences!!.getInt(getKeyForUser(KEY_STREAK_DAYS_CURRENT), 0)
        }

    override fun getCurrentWeekStreak(): Int = 0

    override fun getBestWeekStreak(): Int = 0

    override fun getCurrentStreakInWeeks(): Int = 0

    override fun getCurrentWeekStudyTimeMillis(): Long = 0L

    override fun getBestWeekStudyTimeMillis(): Long = 0L

    @Deprecated("")
    override fun getCurrentSessionDurationMillis(): Long = 0L

    override fun getSessionAverageDurationMillis(): Long = 0L

    override fun getSessionsCount(): Int = 0

    /**
     * For false, returns the last main-content value cached by the method below, or 0 if none. For
     * true, it computes a fresh value for the null book id, using cached progression if present.
     */
    override fun getGlobalPercentReady(isMainContent: Boolean): Float {

        if (!isMainContent) {
            return sharedPreferences?.getFloat(LAST_MAIN_CONTENT_PERCENT_READY, 0f) ?: 0f
        }

        return getGlobalPercentReady(null, false)
    }

    /**
     * Sums correct and total counts over all disciplines. For example, 30 correct out of 40 gives
     * 75.0; a total of 0 gives 0. The result is cached under an unsuffixed key only when the
     * current book is the main content.
     */
    override fun getGlobalPercentReady(libraryBookId: String?, ignoreCachedValue: Boolean): Float {
        var percentGlobal = 0f

        var totalCount = 0
        var correctCount = 0

        val quizProgressionPerDiscipline = contentProgressionManager.getGlobalQuizResultsByDiscipline(libraryBookId, ignoreCachedValue)
        val values = quizProgressionPerDiscipline.values
        for (progression in values) {
            correctCount += progression.numberOfContentCorrect
            totalCount += progression.numberOfContentTotal
        }

        if (totalCount > 0) {
            //if we want percent ready
            percentGlobal = correctCount.toFloat() * 100f / totalCount.toFloat()

        }

        log("Ready : correct answers : $correctCount over $totalCount questions = $percentGlobal")


        if (libraryBookManager.isMainContent(getCurrentAppId())) {
            val editor = sharedPreferences?.edit()
            editor?.putFloat(LAST_MAIN_CONTENT_PERCENT_READY, percentGlobal)
            editor?.commit()
        }

        return percentGlobal
    }

    /**
     * The label depends on a boolean resource read at call time.
     */
    override fun getReadyLabel(): String = if (context.resources.getBoolean(R.bool.isMainContentIsSchoolYear)) {
            context.getString(R.string.statsScreen_ready_default)
        } else context.getString(R.string.statsScreen_ready_other_libraryBook)

    /**
     * Removes the keys for the current book only, since each key carries the current currentAppId
     * suffix. Keys of other books and the cached main-content percent stay.
     */
    override fun clear() {

        val prefs = getSharedPreferencesInternal(context) ?: return
        val editor = prefs.edit()
        editor.remove(getKeyForUser(KEY_TOTAL_SESSION_DURATION_V2))
        editor.remove(getKeyForUser(KEY_TOTAL_SESSION_DURATION))
        editor.remove(getKeyForUser(KEY_LAST_DAY_OPENED))
        editor.remove(getKeyForUser(KEY_STREAK_DAYS_CURRENT))
        editor.remove(getKeyForUser(KEY_CURRENT_DAY_DURATION))
        editor.remove(getKeyForUser(KEY_STATS_SYNCED))
        editor.apply()
    }

    /**
     * Hours are not wrapped at 24, and minutes and seconds are taken modulo 60. For example,
     * 3725000 ms formats as 01:02:05.
     */
    override fun printDuration(durationMs: Long): String {

        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs)
        val hours = TimeUnit.MILLISECONDS.toHours(durationMs)

        val minutesDisplayed = minutes % TimeUnit.HOURS.toMinutes(1)
        val secondsDisplayed = seconds % TimeUnit.MINUTES.toSeconds(1)

        return String.format("%02d:%02d:%02d", hours, minutesDisplayed, secondsDisplayed)
    }

    /**
     * Opens the private preferences file only once and then returns the same instance.
     */
    private fun getSharedPreferencesInternal(context: Context): SharedPreferences? {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_CACHE_NAME, Context.MODE_PRIVATE)
        }
        return sharedPreferences
    }

    private fun getKeyForUser(property: String): String {
        return getKey(property)
    }

    /**
     * With currentAppId set, "STREAK_DAYS_CURRENT" becomes "STREAK_DAYS_CURRENT_" followed by the
     * id; without it the property is used unchanged.
     */
    private fun getKey(property: String): String {
        var key = property
        if (currentAppId != null) key = "${property}_$currentAppId"
        return key
    }

    private fun log(message: String) {
    }

    override fun getDayStats(): List<CoachingDayStats> = getDayStats(getCurrentAppId())

    private fun doGetStoredCoachingStats(appId: String?): List<CoachingDayStats> {
        // Compared with the last moment of today, so records dated today are kept while later days
        // and records without a date are dropped.
        val now = CalendarUtils.getLasTimeOfDay(Date())
        val storedDayStats = memberSyncedDataSource.getCoachingDayStats(appId)
        val result: MutableList<CoachingDayStats> = ArrayList()

        for (storedDayStat in storedDayStats) {

            val day = storedDayStat.day

            if (day != null && day.before(now)) {
                result.add(storedDayStat)
            }
        }
        return result
    }

    /**
     * Filters future days
     */
    override fun getDayStats(appId: String?): List<CoachingDayStats> {
        // Drops records before 2019 and sorts them with DayStatsComparator. If filtering throws,
        // the error is logged and the unfiltered list is still sorted and returned.
        val storedDayStats = doGetStoredCoachingStats(appId).toMutableList()
        try {
            //filter out stats dated before 2019
            storedDayStats.removeAll { t -> t.dayAsDateTime.toLocalDateTime().year < 2019 }
        } catch (e: Exception) {
            Timber.e("Error in filtering")
        }

        Collections.sort(storedDayStats, DayStatsComparator())
        return storedDayStats
    }

    /**
     * One single-item list per record, in input order. Two records on the same day leave only the
     * later one.
     */
    override fun groupByDay(dayStats: List<CoachingDayStats>): Map<DateTime, List<CoachingDayStats>> {
        val resultMap: MutableMap<DateTime, List<CoachingDayStats>> = LinkedHashMap()
        for (stats in dayStats) {
            resultMap[stats.dayAsDateTime] = listOf(stats)
        }

        return resultMap
    }

    override fun groupByMonth(dayStats: List<CoachingDayStats>): Map<DateTime, List<CoachingDayStats>> {
        return groupBy(dayStats, EnumStatPeriodicity.MONTH)
    }

    override fun groupByWeek(dayStats: List<CoachingDayStats>): Map<DateTime, List<CoachingDayStats>> {
        return groupBy(dayStats, EnumStatPeriodicity.WEEK)
    }

    /**
     * Walks the stats in order and keeps one open bucket, keyed by the Monday or first day of the
     * month of its first record. A record in the same period joins the bucket. A record in a new
     * period closes the bucket and opens one keyed by its own period. Input must be sorted
     * ascending, or an earlier key is reopened and overwritten. Example by week: a Monday, the
     * Wednesday after and the next Monday give two buckets of two and one records.
     */
    private fun groupBy(dayStats: List<CoachingDayStats>?, periodicity: EnumStatPeriodicity): Map<DateTime, List<CoachingDayStats>> {

        val resultMap: MutableMap<DateTime, List<CoachingDayStats>> = LinkedHashMap()

        if (dayStats != null && !dayStats.isEmpty()) {
            var firstDetectedDay = dayStats[0].dayAsDateTime
            if (EnumStatPeriodicity.WEEK == periodicity) {
                firstDetectedDay = DateTime(CalendarUtils.getMondayForWeek(firstDetectedDay.toDate()))
            } else if (EnumStatPeriodicity.MONTH == periodicity) {
                firstDetectedDay = DateTime(CalendarUtils.getFirstDayOfMonth(firstDetectedDay.toDate()))
            }

            var statsForSpecificPeriod: MutableList<CoachingDayStats> = ArrayList()

            //register the first period with an empty list
            resultMap[firstDetectedDay] = ArrayList()

            for (stats in dayStats) {
                if (EnumStatPeriodicity.WEEK == periodicity) {
                    if (CalendarUtils.areInSameWeek(firstDetectedDay.toDate(), stats.day)) {
                        statsForSpecificPeriod.add(stats)
                        continue
                    }
                } else if (EnumStatPeriodicity.MONTH == periodicity) {
                    if (CalendarUtils.areInSameMonth(firstDetectedDay.toDate(), stats.day)) {
                        statsForSpecificPeriod.add(stats)
                        continue
                    }
                }

                //let's add the previous stats
                resultMap[firstDetectedDay] = statsForSpecificPeriod

                if (EnumStatPeriodicity.WEEK == periodicity) {
                    firstDetectedDay = DateTime(CalendarUtils.getMondayForWeek(stats.day))
                } else if (EnumStatPeriodicity.MONTH == periodicity) {
                    firstDetectedDay = DateTime(CalendarUtils.getFirstDayOfMonth(stats.day))
                }
                //let's add the new stats
                statsForSpecificPeriod = ArrayList()
                statsForSpecificPeriod.add(stats)
            }
            //in case statsForSpecificPeriod is empty, means we just detected a new day and we added it already
            resultMap[firstDetectedDay] = statsForSpecificPeriod
        }
        return resultMap
    }

    override fun getDaysOfWeekStudied(appId: String?): Pair<Int?, Int?> {

        // Records are gap-filled to the end of the current week before grouping, then the bucket
        // keyed by this week's Monday at midnight is taken.
        val statsForCurrentWeek = groupBy(getFilledDayStats(getDayStats(appId), EnumStatPeriodicity.WEEK), EnumStatPeriodicity.WEEK)[DateTime(CalendarUtils.resetToMidnight(CalendarUtils.getMondayForWeek(Date())))]

        val daysStudied = statsForCurrentWeek?.filter { t -> t.studyTime > 0 }

        val goal = currentUserGoal
        // Returns the number of days with study time paired with the weekly minutes goal, or (0,
        // 0) when the user has no objective.
        return if (goal != null) Pair<Int?, Int?>(daysStudied?.size, goal.minutesPerWeek) else Pair<Int?, Int?>(0, 0)
    }

    override fun getCurrentWeekStats(stats: List<CoachingDayStats>?, groupedStatsByWeek: Map<DateTime, List<CoachingDayStats>>?): Pair<Int, Int> {


        // Falls back to all records for the current book when the caller passes none.
        val fetchedDayStats = stats ?: dayStats

        //group by week
        val groupedStats = groupedStatsByWeek ?: groupBy(getFilledDayStats(fetchedDayStats,  EnumStatPeriodicity.WEEK), EnumStatPeriodicity.WEEK)

        // Looks up the bucket keyed by this week's Monday at midnight; a missing or empty bucket
        // counts as 0 minutes.
        val statsForCurrentWeek = groupedStats.get(DateTime(CalendarUtils.resetToMidnight(CalendarUtils.getMondayForWeek(Date()))))

        val weekTotal = statsForCurrentWeek
            ?.takeIf { it.isNotEmpty() }
            ?.let { sumStudyTime(it).toFloat() } ?: 0f

        val goal = currentUserGoal

        // The goal is 0 when there are no records at all or the user has no objective.
        return Pair(
            weekTotal.roundToInt(),
            if (fetchedDayStats.isNotEmpty() && goal != null) goal.minutesPerWeek else 0
        )


    }


    override fun getUserRankingInSchool(): Pair<Int, Int>? {
        val rank = userSessionManager.ranking?.studiedMinutes?.rank
        val total = userSessionManager.ranking?.total
        // Both rank and total must be present; otherwise there is no ranking pair.
        return if (rank != null && total != null) Pair(rank, total) else null
    }

    override fun getRanking(): ApiRanking? {
        return userSessionManager.ranking
    }

    companion object {

        private const val DEBUG = false
        private const val KEY_TOTAL_SESSION_DURATION_V2 = "TOTAL_SESSION_DURATION"
        private const val KEY_TOTAL_SESSION_DURATION = "TOTAL_SESSION_DURATION_V3_NO_COMPAT"
        private const val LAST_MAIN_CONTENT_PERCENT_READY = "LAST_MAIN_CONTENT_PERCENT_READY"
        private const val KEY_LAST_DAY_OPENED = "LAST_DAY_OPENED"
        private const val KEY_STREAK_DAYS_CURRENT = "STREAK_DAYS_CURRENT"
        private const val KEY_CURRENT_DAY_DURATION = "CURRENT_DAY_DURATION"
        private const val KEY_STATS_SYNCED = "KEY_STATS_SYNCED"
        private const val SHARED_PREFERENCES_CACHE_NAME = "com.jaldevan.balthazar.android.core.statsPrefs"
        /**
         * 1440, the cap applied to one day's minutes when a record is built.
         */
        private const val MAX_MINUTES_IN_ONE_DAY: Long = 60 * 24
        /**
         * 5000 ms between ticks; also the delay before the first tick.
         */
        private val TIMER_INTERVAL_IN_MS = TimeUnit.SECONDS.toMillis(5)
        /**
         * 180000 ms of no interaction before the inactivity runnable stops the timer.
         */
        private val MAX_DURATION_BETWEEN_INTERACTIONS_IN_MS = TimeUnit.MINUTES.toMillis(3)

        /**
         * The first getInstance call creates the instance; dependencies passed to later calls are
         * ignored.
         */
        private var sInstance: CoachingStatsManager? = null

        fun getInstance(context: Context, memberSyncedDataSource: IMemberSyncedDataSource, contentProgressionManager: IContentProgressionManager, userSessionManager: UserSessionManager, libraryBookManager: LibraryBookManager): CoachingStatsManager {
            if (sInstance == null) {
                sInstance = CoachingStatsManager(context, memberSyncedDataSource, contentProgressionManager, userSessionManager, libraryBookManager)
            }
            return sInstance!!
        }

        /**
         * Adds the studyTime minutes of every record; a null list gives 0.
         */
        fun sumStudyTime(dayStats: List<CoachingDayStats>?): Long {
            var sumMinutes = 0

            if (dayStats != null) {
                for (stats in dayStats) {
                    sumMinutes += stats.studyTime.toInt()
                }
            }
            return sumMinutes.toLong()
        }


        /**
         * Rounds up to whole minutes, so 1 ms gives 1 and 60000 ms gives exactly 1.
         */
        fun toMinutes(timeInMs: Long): Long {
            return ceil((timeInMs / (1000f * 60f)).toDouble()).toFloat().toLong()
        }

        /**
         * Scans from the end for the latest record with a positive minutesPerWeek and uses its
         * goal. If the list's first record falls in the current week, the given minutesPerWeek is
         * used instead, or 0 when it is null. Example: records whose latest goal is 120, starting
         * in an earlier week, give 120.
         */
        fun computeGoalForPeriod(dayStats: List<CoachingDayStats>?, minutesPerWeek: Int?): Int {
            var weeklyGoal = 0f
            if (dayStats != null && dayStats.isNotEmpty()) {
                //go down the stack of coaching stats to get the first one with a minutes_per_week objective defined
                var firstStatsWithObjective: CoachingDayStats? = null
                val it = dayStats.listIterator(dayStats.size)
                while (it.hasPrevious()) {
                    val prev = it.previous()

                    if (prev.minutesPerWeek > 0) {
                        firstStatsWithObjective = prev
                        break
                    }
                }

                //the default is the value fetched in the coachingDayStats, in case we changed it last week say
                weeklyGoal = if (firstStatsWithObjective == null) 0f else firstStatsWithObjective.minutesPerWeek.toFloat()

                //unless it's the current week
                val firstStats = dayStats[0]
                weeklyGoal = if (CalendarUtils.isSameWeek(firstStats.dayAsDateTime)) {
                    minutesPerWeek?.toFloat() ?: 0f
                } else {
                    weeklyGoal
                }

            }
            return ceil(weeklyGoal.toDouble()).toFloat().toInt()
        }

        /**
         * Returns one record per day, from the first record's day (or today when the list is
         * empty) through the last day of the current week or month. Missing days get empty records
         * that copy the objective and weekly goal of the result just before them. The input is
         * assumed sorted, since its first element sets the start.
         */
        fun getFilledDayStats(dayStats: List<CoachingDayStats>, periodicity: EnumStatPeriodicity): List<CoachingDayStats> {

            val startingDay =  if (dayStats.isEmpty()) Date() else dayStats[0].day

            val lastDayOfPeriod = if (EnumStatPeriodicity.MONTH == periodicity) {
                CalendarUtils.getLastDayOfMonth(Date())
            } else {
                CalendarUtils.getLastDayOfWeek(Date())
            }

            //range of days from the first stats day to the end of the current period
            val expectedDates = getRangeDates(EnumStatPeriodicity.DAY,startingDay ?: Date(), lastDayOfPeriod)

            val statsByTimestamp = mutableMapOf<String, List<CoachingDayStats>>()
            dayStats.forEach { stats ->
                statsByTimestamp[ISO8601DateFormatter.formatDate(CalendarUtils.resetToMidnight(stats.day))] = listOf(stats)
            }

            val results = mutableListOf<CoachingDayStats>()

            for (date in expectedDates)
            {
                val stats = statsByTimestamp[ISO8601DateFormatter.formatDate(CalendarUtils.resetToMidnight(date))]

                if (stats == null || stats.isEmpty()) {

                    val emptyStats = CoachingDayStats()
                    emptyStats.day = CalendarUtils.resetToMidnight(date)
                    if (results.size >= 1) {
                        //get the objective of the last day stats we could get
                        val lastDayStats = results[results.size - 1]
                        emptyStats.objective = lastDayStats.objective
                        emptyStats.minutesPerWeek = lastDayStats.minutesPerWeek
                    }


                    results.add(emptyStats)
                } else {
                    results.add(stats[0])
                }
            }

            return results
        }

        /**
         * 125 minutes gives two hours and "05", with the hour separator, a space and the minute
         * separator. 45 minutes gives "45", a space and the minute separator. A negative
         * startingFromMinutes leaves the minutes out.
         */
        fun getFormattedHoursMinutesStudyTimes(context: Context, min: Long, startingFromMinutes: Int): String {
            var leftOverMinutes: Long = min
            var hours: Long = 0

            //if hours
            if (min >= 60) {
                hours = min / 60
                //left over minutes
                leftOverMinutes -= (60 * hours)
            }

            val textBuilder = StringBuilder()
            if (hours > 0) {
                textBuilder.append(hours)
                        .append(context.getString(R.string.common_duration_hour_separator))
                        .append(" ")
            }

            if (startingFromMinutes >= 0) {
                textBuilder
                        .append(leftOverMinutes.toString().padStart(2, '0'))
                if (hours < 1) {
                    textBuilder.append(" ")
                }
                textBuilder.append(context.getString(R.string.common_duration_minute_separator))

            }
            return context.getString(R.string.ranking_studyTimeRanking_studyTime, textBuilder.toString())
        }

        /**
         * DAY returns every midnight from the start day up to the end date, excluding the end date
         * itself. The end day is therefore included only when endDate falls after its own
         * midnight. MONTH returns the start date, then first days of later months while they stay
         * over a month before the end. WEEK returns each Monday from the first one on or after the
         * start up to the end.
         */
        fun getRangeDates(periodicity: EnumStatPeriodicity, startDate: Date, endDate: Date): List<Date> {
            val rangeDates: MutableList<Date> = ArrayList()
            val firstCal = Calendar.getInstance()
            firstCal.time = startDate
            CalendarUtils.resetToMidnight(firstCal)

            val lastCalendar = Calendar.getInstance()
            lastCalendar.time = endDate

            when (periodicity) {
                EnumStatPeriodicity.DAY -> {
                    rangeDates.add(firstCal.time)
                    // Comparing each current day with end minus one day means the next midnight is
                    // added only while it stays before endDate.
                    lastCalendar.add(Calendar.DAY_OF_YEAR, -1)
                    while (firstCal.timeInMillis < lastCalendar.timeInMillis) {
                        firstCal.add(Calendar.DAY_OF_YEAR, 1)
                        CalendarUtils.resetToMidnight(firstCal)
                        rangeDates.add(firstCal.time)
                    }
                }
                EnumStatPeriodicity.MONTH -> {
                    rangeDates.add(firstCal.time)
                    // The start itself is already stored, so later entries step from the first day
                    // of its month.
                    firstCal[Calendar.DAY_OF_MONTH] = 1
                    lastCalendar.add(Calendar.MONTH, -1)
                    while (firstCal.timeInMillis < lastCalendar.timeInMillis) {
                        firstCal.add(Calendar.MONTH, 1)
                        rangeDates.add(firstCal.time)
                    }
                }
                EnumStatPeriodicity.WEEK -> {
                    // get monday
                    val start: LocalDateTime = LocalDateTime.fromDateFields(startDate)
                    val end: LocalDateTime = LocalDateTime.fromDateFields(endDate)

                    var firstDayOfWeek = start.withDayOfWeek(DateTimeConstants.MONDAY)

                    // withDayOfWeek moves back to this week's Monday, keeping the start's time. A
                    // start later in the week therefore moves to the following Monday.
                    if (start.isAfter(firstDayOfWeek)) {
                        firstDayOfWeek = firstDayOfWeek.plusWeeks(1)
                    }

                    while (firstDayOfWeek.isBefore(end)) {
                        rangeDates.add(firstDayOfWeek.toDate())
                        firstDayOfWeek = firstDayOfWeek.plusWeeks(1)

                    }
                }
                else -> {
                }
            }
            return rangeDates
        }
    }
}
