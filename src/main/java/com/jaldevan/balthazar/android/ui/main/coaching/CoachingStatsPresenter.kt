/*
 * Presenter for a coaching statistics screen. It loads the readiness percentage, days studied and
 * school ranking; bar-chart series of study time against goals by day, week and month; counts of
 * sponsors in wished domains and of upcoming events; and a promotional ad, and hands each to the
 * view. The Rx pipelines do their work on the io scheduler and deliver to the main thread, while
 * the business counts use a coroutine that switches to dispatcherBackground. computeCoachingStats
 * writes dayStats and groupedWeekStats in the background, and the main-thread onComplete later
 * reads them for the weekly goal. Both Rx handles are kept so releaseSubscription can dispose
 * them.
 */
package com.jaldevan.balthazar.android.ui.main.coaching

import androidx.core.util.Pair
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.core.ads.AdLoaderCallback
import com.jaldevan.balthazar.android.core.ads.AdsManager
import com.jaldevan.balthazar.android.core.ads.AdsType
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.stats.CoachingStatsManager
import com.jaldevan.balthazar.android.core.stats.EnumStatPeriodicity
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.CalendarUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

/**
 * isMainContentSchoolYear decides which book's data is used for the readiness percentage, the
 * total study time and the chart stats: the main content, or the library book currently displayed.
 */
class CoachingStatsPresenter(private val statsManager: IStatsManager,
                             private val analyticsManager: IAnalyticsManager,
                             private val businessDatasource: IBusinessDatasource,
                             private val userSessionManager: UserSessionManager,
                             private val libraryBookManager: LibraryBookManager,
                             private val networkManager: NetworkManager,
                             private val contentManager: IStaticContentManager,
                             private val sharedPreferencesUtils: SharedPreferencesUtils,
                             private val adsManager: AdsManager,
                             private val appEventsManager: AppEventsManager,
                             val isMainContentSchoolYear: Boolean)
    : BaseCoroutinePresenter<CoachingStatsMvp.IView>(), CoachingStatsMvp.IPresenter {

    companion object {
        /**
         * getFutureEventsCount keeps events whose start date is before today plus 31 days, so an
         * event exactly 30 days away still counts; the filter checks only this upper bound.
         */
        private const val FUTURE_EVENTS_LIMIT_IN_DAYS = 30
    }

    /**
     * Set in loadCoachingStats to whether more than one objective is available; when false, the
     * objective edit control is hidden.
     */
    private var multipleCoachingObjectivesAvailable: Boolean = true
    /**
     * Cached between loadReadyStats calls. A value below 1, or a reload request, makes the next
     * call recompute it.
     */
    private var percentReady = 0f
    /**
     * Filled by computeCoachingStats. onGroupedStatsLoaded takes its first entry's day as the
     * start of every chart range.
     */
    private var dayStats: List<CoachingDayStats> = ArrayList()
    /**
     * Kept after computeCoachingStats so that onComplete can compute the current week's goal
     * progress.
     */
    private var groupedWeekStats: Map<DateTime, List<CoachingDayStats>>? = null
    private var subscriptionReady: Disposable? = null
    private var subscriptionStats: Disposable? = null
    private var userObjective: CoachingObjective? = null
    private var coachingObjectives: List<CoachingObjective>? = null
    /**
     * Updated only when the stats manager returns a ranking position; otherwise the previous value
     * (initially null) is what gets displayed.
     */
    private var userRankingInSchool: Pair<Int, String>? = null

    private var autopromoAd: NativeCustomFormatAd? = null
    /**
     * Lazily cached box, filled either here on click or by getSchoolsInWishedDomainsCount.
     */
    private var myFutureWishedDomainsBox: MyFutureBox? = null

    override fun onSponsorsCountButtonClicked() {
        if (myFutureWishedDomainsBox == null) {
            // Takes the first box only; if there are none, the view receives null.
            myFutureWishedDomainsBox = businessDatasource.myFutureWishedDomainsBoxes.firstOrNull()
        }
        view?.openMyFutureWishedDomainsBox(myFutureWishedDomainsBox)
    }

    override fun onEventsCountButtonClicked() {
        view?.openEventsAgendaPage()
    }

    override fun loadAutopromoAd() {
        // The ad is loaded once. After it arrives, later calls neither reload it nor display it
        // again.
        if (autopromoAd == null) {
            adsManager.loadAd(AdsType.HOME_AUTO_PROMO, false, object: AdLoaderCallback {
                override fun onAdFailedToLoad() {
                }

                override fun onCustomFormatAdLoaded(ad: NativeCustomFormatAd) {
                    // Stored so that onAutopromoAdClicked can build its click event from the same
                    // ad.
                    autopromoAd = ad
                    autopromoAd?.let {ad ->
                        view?.displayAutopromoAd(ad)
                        // The displayed event is tracked only after the view has been handed the
                        // ad.
                        val appEvent = appEventsManager.createAdDisplayedAppEvent(ad, AdsType.HOME_AUTO_PROMO)
                        appEventsManager.trackAppEvent(appEvent)
                    }
                }
            })
        }
    }

    override fun onAutopromoAdClicked() {
        // A click is tracked only if an ad has loaded.
        autopromoAd?.let { ad ->
            val appEvent = appEventsManager.createAdClickedAppEvent(ad, AdsType.HOME_AUTO_PROMO)
            appEventsManager.trackAppEvent(appEvent)
        }

    }

    override fun loadReadyStats(reloadPercentReady: Boolean) {
        // The Cahier flavor skips the readiness, days-studied and ranking lookups and shows the
        // stats with a percentage of 0.
        if (FlavorUtils.isAppCahier()) {
            onPercentReadyRetrieved(0f)
        } else {
            Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<Pair<Int, Int>> ->
                if (percentReady < 1 || reloadPercentReady) {
                    percentReady = if (isMainContentSchoolYear) {
                        statsManager.getGlobalPercentReady(libraryBookManager.isCurrentLibraryBookDisplayedMainContent())
                    } else {
                        statsManager.getGlobalPercentReady(libraryBookManager.getCurrentLibraryBookDisplayed(), false)
                    }
                }
                val userRankingInStudentSchool = statsManager.userRankingInSchool
                val rankName = userSessionManager.ranking?.labels?.rank
                if (userRankingInStudentSchool?.first != null) {
                    userRankingInSchool = Pair(userRankingInStudentSchool.first, rankName ?: "")
                }
                // A single value is emitted, so onNext (days studied and ranking) runs before
                // onComplete (readiness and total time).
                emitter.onNext(statsManager.getDaysOfWeekStudied(getLibraryBookIdForCoachingStats()))
                emitter.onComplete()
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: Observer<Pair<Int, Int>> {
                        override fun onComplete() {
                            onPercentReadyRetrieved(percentReady)
                            // Disposes this pipeline's own handle once it has finished.
                            releaseSubscription(subscriptionReady)
                        }

                        override fun onSubscribe(d: Disposable) {
                            subscriptionReady = d
                        }

                        override fun onNext(pair: Pair<Int, Int>) {
                            view?.onDaysStudiedRetrieved(pair)
                            view?.displayUserRankingInSchool(userRankingInSchool)
                        }

                        // On error nothing is sent to the view, so the readiness stats stay
                        // undisplayed.
                        override fun onError(e: Throwable) {
                            releaseSubscription(subscriptionReady)
                        }

                    })
        }
    }

    /**
     * Total time comes from the study milliseconds of the same book choice as the readiness value.
     * A readiness strictly between 0 and 1 is shown as 1 so small progress does not round to 0:
     * 0.4 shows 1, 2.5 rounds to 3 and 0 stays 0.
     */
    private fun onPercentReadyRetrieved(percentReady: Float) {
        val totalMinutes: Long = if (isMainContentSchoolYear) {
            CoachingStatsManager.toMinutes(statsManager.totalStudyTimeMillisForMainContent)
        } else {
            CoachingStatsManager.toMinutes(statsManager.getTotalStudyTimeMillis(libraryBookManager.getCurrentLibraryBookDisplayed() ?: libraryBookManager.getMainContentLibraryBookId()))
        }
        view?.let {
            if (percentReady > 0f && percentReady < 1f) {
                it.displayStats(1, totalMinutes.toInt(), statsManager.getReadyLabel())
            } else {
                it.displayStats(percentReady.roundToInt(), totalMinutes.toInt(), statsManager.getReadyLabel())
            }
        }
    }

    override fun loadBusinessData() {
        // Only flavors with business data load these counts.
        if (FlavorUtils.hasBusinessData()) {
            uiScope?.launch {
                // The two counts are computed one after the other on the background dispatcher.
                // The view is updated back in uiScope's context, and nothing runs if uiScope is
                // null.
                val sponsorsCount = withContext(dispatcherBackground) { getSchoolsInWishedDomainsCount() }
                val futureEventsCount = withContext(dispatcherBackground) { getFutureEventsCount()}
                view.displaySponsorsAndEventsCount(sponsorsCount, futureEventsCount)
            }
        }
    }

    /**
     * A stored preference count of zero or more is returned as is. A negative value makes the
     * method count the distinct sponsor descendants of the first wished-domains box and cache that
     * box. With no box, the negative value is coerced to 0. Example: stored -1 and sponsors with
     * ids a, b, a gives 2.
     */
    internal fun getSchoolsInWishedDomainsCount(): Int {
        var sponsorCount = sharedPreferencesUtils.getSponsorsInWishedDomainsCount()
        if (sponsorCount < 0) {
            val sponsorInWishedDomainBox= businessDatasource.myFutureWishedDomainsBoxes.firstOrNull()
            sponsorInWishedDomainBox?.let {domainBox ->
                myFutureWishedDomainsBox = domainBox
                // Deduplicates by id, so a sponsor reached through several children is counted
                // once.
                val distinctSponsorList = domainBox.sponsorChildrenDescendants.distinctBy { it.id() }
                sponsorCount = distinctSponsorList.size
            }

        }
        return sponsorCount.coerceAtLeast(0)
    }

    internal fun getFutureEventsCount(): Int {
        val futureEventsCount = businessDatasource.futureEventList.count { event ->
            LocalDate(event.dateStart).isBefore(LocalDate().plusDays(FUTURE_EVENTS_LIMIT_IN_DAYS + 1))
        }
        return futureEventsCount
    }


    /**
     * Reads the objectives and computes the charts on the io thread. onNext passes the three chart
     * results to the view. onComplete then adjusts the objective card and shows the weekly goal
     * progress.
     */
    override fun loadCoachingStats() {
        Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<List<CoachingStatsResult>> ->
            userObjective = userSessionManager.userCoachingObjective
            coachingObjectives = userSessionManager.availableCoachingObjectives
            multipleCoachingObjectivesAvailable = (coachingObjectives?.size ?: 0) > 1
            computeCoachingStats(emitter) }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Observer<List<CoachingStatsResult>> {
                    override fun onComplete() {
                        // The card is hidden when the user has no objective and none are
                        // available. Otherwise, with one objective or none available, only the
                        // edit control is hidden.
                        if (userObjective == null && (coachingObjectives == null || coachingObjectives?.isEmpty() == true)) {
                            view.hideCoachingObjectiveCard()
                        } else if (!multipleCoachingObjectivesAvailable) {
                            view.hideCoachingObjectiveEdit()
                        }
                        // Runs after computeCoachingStats has finished, so groupedWeekStats and
                        // dayStats are set by then.
                        getCurrentWeekStats(groupedWeekStats)
                        onDayStatsReady(dayStats)
                        releaseSubscription(subscriptionStats)
                    }

                    override fun onSubscribe(d: Disposable) {
                        subscriptionStats = d
                    }

                    override fun onNext(results: List<CoachingStatsResult>) {
                        view?.displayBarCharts(results)
                    }

                    override fun onError(e: Throwable) {
                        // On error no charts or weekly goal are displayed.
                        releaseSubscription(subscriptionStats)
                    }

                })
    }

    /**
     * In school-year mode this is always the main content. Otherwise it is the displayed book,
     * falling back to the main content.
     */
    private fun getLibraryBookIdForCoachingStats(): String? {
        return if (isMainContentSchoolYear) {
            libraryBookManager.getMainContentLibraryBookId()
        } else {
            libraryBookManager.getCurrentLibraryBookDisplayed() ?: libraryBookManager.getMainContentLibraryBookId()
        }
    }

    /**
     * Day stats are first filled for WEEK periodicity, then grouped by day and by week. The month
     * grouping fills that list again for MONTH. The results list is ordered day, week, month.
     */
    private fun computeCoachingStats(emitter: ObservableEmitter<List<CoachingStatsResult>>) {
        // dayStats must be assigned before onGroupedStatsLoaded runs, because that method reads
        // its first entry.
        dayStats = statsManager.getDayStats(getLibraryBookIdForCoachingStats())
        dayStats = CoachingStatsManager.getFilledDayStats(dayStats, EnumStatPeriodicity.WEEK)
        groupedWeekStats = statsManager.groupByWeek(dayStats)
        val groupedDayStats = statsManager.groupByDay(dayStats)
        val groupedMonthStats = statsManager.groupByMonth(CoachingStatsManager.getFilledDayStats(dayStats, EnumStatPeriodicity.MONTH))
        val dayStatsResults = onGroupedStatsLoaded(groupedDayStats, EnumStatPeriodicity.DAY)
        val weekStatsResults = onGroupedStatsLoaded(groupedWeekStats, EnumStatPeriodicity.WEEK)
        val monthStatsResults = onGroupedStatsLoaded(groupedMonthStats, EnumStatPeriodicity.MONTH)
        val results = ArrayList<CoachingStatsResult>()
        results.add(dayStatsResults)
        results.add(weekStatsResults)
        results.add(monthStatsResults)
        emitter.onNext(results)
        emitter.onComplete()
    }

    override fun releaseSubscription() {
        releaseSubscription(subscriptionReady)
        releaseSubscription(subscriptionStats)
    }

    private fun releaseSubscription(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
    }

    private fun onDayStatsReady(stats: List<CoachingDayStats>) {
        view?.let {
            val now = CalendarUtils.getLasTimeOfDay(Date())
            val todayAndBefore = stats.filter { it.day?.before(now) == true }
        }
    }

    /**
     * Builds aligned x, y and goal series. The range starts at the first day stat's day (DAY), its
     * week's Monday (WEEK) or its month's first day (MONTH) and ends at the last time of today.
     * Each date is looked up by DateTime(date), so the map keys must equal those exact instants.
     */
    private fun onGroupedStatsLoaded(groupedStats: Map<DateTime, List<CoachingDayStats>>?, periodicity: EnumStatPeriodicity): CoachingStatsResult {
        val results = CoachingStatsResult()
        val firstDate = when (periodicity) {
            // Requires dayStats to hold at least one entry.
            EnumStatPeriodicity.WEEK -> CalendarUtils.getMondayForWeek(dayStats[0].day)
            EnumStatPeriodicity.MONTH -> CalendarUtils.getFirstDayOfMonth(dayStats[0].day)
            else -> dayStats[0].day
        }
        val lastDate = CalendarUtils.getLasTimeOfDay(Date())
        // Requires the first day stat to have a non-null day and needs a non-null grouped map
        // below.
        val dates = CoachingStatsManager.getRangeDates(periodicity, firstDate!!, lastDate)
        val calendar = Calendar.getInstance()
        for (date in dates) {
            calendar.time = date
            results.xValues.add(date)
            val stats = groupedStats!!.get(DateTime(date))
            // Periods with no stats add a zero to yValues and to goalValues, so all three lists
            // line up by index.
            if (stats == null) {
                results.yValues.add(0)
                results.goalValues.add(0)
                continue
            }
            // y is the rounded summed study time. The goal is computed with the weekly objective
            // minutes, or null when the user has no objective.
            results.yValues.add(Math.round(CoachingStatsManager.sumStudyTime(stats).toFloat()))
            results.goalValues.add(CoachingStatsManager.computeGoalForPeriod(stats, userObjective?.minutesPerWeek))
        }
        if (results.yValues.isNotEmpty()) {
            var sum = 0f
            for (value in results.yValues) {
                sum += value.toFloat()
            }
            // The average includes zero-filled periods: y values of 30, 0 and 60 give 30.
            results.average = sum * 1f / results.yValues.size
        }
        results.periodicity = periodicity
        // Without an objective, the chart carries 0 minutes and an empty label.
        results.currentObjectiveMinutesPerWeek = userObjective?.minutesPerWeek ?: 0
        results.currentObjectiveLabel = userObjective?.label ?: ""
        return results
    }

    /**
     * Only tells the tracker whether the selected position equals 1.
     */
    override fun onChartSelected(position: Int) {
        AnalyticsUtils.trackCoachingStatsViewPeriod(analyticsManager, position == 1)
    }

    override fun onRevisionsClicked() {
        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.HOME_START_STUDY_CLICK)
        view?.jumpToCourseTab()
    }

    override fun onMoreStatsClicked() {
        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.HOME_VIEW_RANKING)
        view?.openRankingPage()
        // Besides the analytics action, a separate page-viewed app event named "ranking" is
        // tracked.
        val appEvent = appEventsManager.createSimplePageViewedEvent("ranking", null)
        appEventsManager.trackAppEvent(appEvent)
    }

    /**
     * The pair holds study time first and goal second, and both must be non-null. The percentage
     * is time times 100 divided by goal, capped at 100, and 0 when the goal is not positive: 90 of
     * 120 gives 75, and 150 of 120 gives 100. The label is read fresh from the session, not from
     * userObjective.
     */
    private fun getCurrentWeekStats(groupedStats: Map<DateTime, List<CoachingDayStats>>?) {

        val weekStats = statsManager.getCurrentWeekStats(dayStats, groupedStats)

        val weekGoal = weekStats.second!!

        val weekStudyTime = weekStats.first!!

        val percentValue = if (weekGoal > 0) (weekStudyTime * 100f) / weekGoal.toFloat() else 0f
        val objectiveLabel = userSessionManager.userCoachingObjective?.label ?: ""
        view?.displayPercentWeekGoal(percentValue.coerceAtMost(100f), weekStudyTime, weekGoal, objectiveLabel)
    }

}
