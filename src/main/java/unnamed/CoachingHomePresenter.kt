/*
 * Backs the coaching home screen: it loads study-readiness and ranking figures, per-day, per-week
 * and per-month study-time charts, weekly goal progress, sponsor and event counts, and two native
 * ads, and pushes each result to the view. Stats work runs in RxJava observables on the io
 * scheduler and is delivered on the Android main thread, while business counts run in coroutines
 * on a background dispatcher. Results are cached in fields across calls: the readiness percent,
 * the ranking pair, the day and week groupings and the loaded ads. In loadCoachingStats,
 * computeCoachingStats must fill dayStats and groupedWeekStats before the completion handler reads
 * them.
 */
package unnamed

import androidx.core.util.Pair
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.core.ads.AdLoaderCallback
import com.jaldevan.balthazar.android.core.ads.AdsManager
import com.jaldevan.balthazar.android.core.ads.AdsType
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.stats.CoachingStatsManager
import com.jaldevan.balthazar.android.core.stats.EnumStatPeriodicity
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.ui.main.coaching.CoachingHomeMvp
import com.jaldevan.balthazar.android.ui.main.coaching.CoachingStatsResult
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.CalendarUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.SponsorUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.LocalDate

class CoachingHomePresenter(
    private val statsManager: IStatsManager,
    private val analyticsManager: IAnalyticsManager,
    private val businessDatasource: IBusinessDatasource,
    private val userSessionManager: UserSessionManager,
    private val libraryBookManager: LibraryBookManager,
    private val appConfigurationDatasource: IContentDatasource,
    private val sharedPreferencesUtils: SharedPreferencesUtils,
    private val adsManager: AdsManager,
    private val appEventsManager: AppEventsManager,
    private val isMainContentSchoolYear: Boolean,
    private val isCoachingStatsEnabled: Boolean
) : BaseCoroutinePresenter<CoachingHomeMvp.IView>(), CoachingHomeMvp.IPresenter {

    /**
     * Read on the io thread before the charts are computed, so that each chart result can carry
     * the objective's weekly minutes and label.
     */
    private var userObjective: CoachingObjective? = null
    private var coachingObjectives: List<CoachingObjective>? = null
    /**
     * Disposables kept so that releaseSubscription can cancel a stats load that is still running;
     * each one is also released when its own load ends or fails.
     */
    private var subscriptionReady: Disposable? = null
    private var subscriptionStats: Disposable? = null
    /**
     * Cached across calls: once it reaches 1f, loadReadyStats skips the recomputation unless it is
     * asked to reload.
     */
    private var percentReady = 0.0f
    /**
     * Keeps its last value when a later load finds no school rank, so the view is shown the
     * previous ranking again.
     */
    private var userRankingInSchool: Pair<Int, String>? = null
    /**
     * Written by computeCoachingStats and read afterwards by getCurrentWeekStats in the completion
     * handler of loadCoachingStats.
     */
    private var groupedWeekStats: Map<DateTime, List<CoachingDayStats>>? = null

    override fun onSponsorsCountButtonClicked() {
        // Filled lazily, and it may already be set by the background sponsor count; if the
        // datasource has no box, null is passed to the view.
        if (myFutureWishedDomainsBox == null) {
            myFutureWishedDomainsBox = businessDatasource.myFutureWishedDomainsBoxes.firstOrNull()
        }

        //track it
        appEventsManager.trackAppEvent(appEventsManager.createMatchSchoolsClickedEvent(matchSponsorsCount))

        view?.openMyFutureWishedDomainsBox(myFutureWishedDomainsBox)
    }

    override fun onEventsCountButtonClicked() {
        //track it
        appEventsManager.trackAppEvent(appEventsManager.createMatchEventsClickedEvent(matchEventsCount))

        view?.openEventsAgendaPage()
    }

    /**
     * Starts as true, so the edit icon stays available until loadCoachingStats has counted the
     * objectives.
     */
    private var multipleCoachingObjectivesAvailable: Boolean = true

    private var matchEventsCount = 0
    private var matchSponsorsCount = 0
    private var bottomBannerAd: NativeCustomFormatAd? = null
    private var autopromoAd: NativeCustomFormatAd? = null
    private var myFutureWishedDomainsBox: MyFutureBox? = null
    /**
     * Guards onBottomAdVisible so that the bottom ad's display events are sent once per presenter
     * instance.
     */
    private var isBottomAdAppEventSent = false

    override fun loadAutopromoAd() {
        // A cached ad skips the request; because failures leave the field null, a later call tries
        // again.
        if (autopromoAd == null) {
            val adType = AdsType.HOME_AUTO_PROMO
            adsManager.loadAd(adType, false, object : AdLoaderCallback {
                override fun onCustomFormatAdLoaded(nativeCustomFormatAd: NativeCustomFormatAd?) {
                    autopromoAd = nativeCustomFormatAd
                    autopromoAd?.let {
                        view?.displayAd(it, adType)
                        //track it
                        appEventsManager.trackAppEvent(appEventsManager.createAdDisplayedAppEvent(it, AdsType.HOME_AUTO_PROMO))
                    }
                }

                override fun onAdFailedToLoad() {

                }
            })
        }
    }

    override fun onAdClicked(nativeCustomFormatAd: NativeCustomFormatAd, adType: AdsType) {
        SponsorUtils.onSponsorRedirect(analyticsManager, businessDatasource, nativeCustomFormatAd, view, adType.analyticsValue())

        //track it
        appEventsManager.trackAppEvent(appEventsManager.createAdClickedAppEvent(nativeCustomFormatAd, adType))
    }


    override fun loadBottomBannerAd() {
        if (bottomBannerAd == null) {
            val adType = AdsType.QUIZ_QUESTION_BANNER
            adsManager.loadQuizBannerAd(object : AdLoaderCallback {
                override fun onCustomFormatAdLoaded(nativeCustomFormatAd: NativeCustomFormatAd?) {
                    bottomBannerAd = nativeCustomFormatAd
                    bottomBannerAd?.let { view?.displayAd(it, adType) }
                }

                override fun onAdFailedToLoad() {
                }
            }, false)
        }
    }

    override fun onBottomAdVisible(nativeCustomFormatAd: NativeCustomFormatAd, adType: AdsType) {
        if (!isBottomAdAppEventSent) {
            //track it
            appEventsManager.trackAppEvent(appEventsManager.createAdDisplayedAppEvent(nativeCustomFormatAd, adType))

            AnalyticsUtils.trackAdDisplayedEvent(analyticsManager, businessDatasource, adType.analyticsValue(), SponsorUtils.getSponsorInfoId(nativeCustomFormatAd))
            isBottomAdAppEventSent = true
        }
    }

    /**
     * When stats are disabled, only the zero readiness and the study time are shown; the ranking
     * and the weekly days query are skipped.
     */
    override fun loadReadyStats(reloadPercentReady: Boolean) {
        if (!isCoachingStatsEnabled) {
            onPercentReadyRetrieved(0f)
        } else {
            val observable: Observable<Pair<Int, Int>> = Observable.create { e ->
                if (percentReady < 1f || reloadPercentReady) {
                    if (isMainContentSchoolYear) {
                        percentReady = statsManager.getGlobalPercentReady(libraryBookManager.getMainContentLibraryBookId(), false)
                    } else {
                        percentReady = statsManager.getGlobalPercentReady(libraryBookManager.getCurrentLibraryBookDisplayed(), false)
                    }
                }

                val schoolRanking = statsManager.userRankingInSchool
                val userRanking = userSessionManager.ranking
                var userLabel = userRanking?.labels?.rank
                // A school rank is stored only when present; a missing rank label becomes an empty
                // string.
                if (schoolRanking?.first != null) {
                    userRankingInSchool = Pair(schoolRanking.first, userLabel ?: "")
                }

                // The value emitted here is not used by onNext, which only displays the stored
                // ranking; the emission still orders the ranking display before onComplete shows
                // the readiness.
                val result = statsManager.getDaysOfWeekStudied(getLibraryBookIdForCoachingStats())
                e.onNext(result)
                e.onComplete()
            }
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Pair<Int, Int>> {

                    override fun onSubscribe(d: Disposable) {
                        subscriptionReady = d
                    }

                    override fun onError(e: Throwable) {
                        releaseSubscription(subscriptionReady)
                    }

                    override fun onComplete() {
                        onPercentReadyRetrieved(percentReady)
                        releaseSubscription(subscriptionReady)
                    }

                    override fun onNext(result: Pair<Int, Int>) {
                        view?.displayUserRankingInSchool(userRankingInSchool)
                    }
                })
        }
    }

    /**
     * Study time uses the main content total in school-year mode, and otherwise the displayed
     * book, falling back to the main content book id.
     */
    private fun onPercentReadyRetrieved(percentReady: Float) {
        val totalTimeSpentInMinutes: Int
        if (isMainContentSchoolYear) {
            totalTimeSpentInMinutes = CoachingStatsManager.toMinutes(statsManager.totalStudyTimeMillisForMainContent).toInt()
        } else {
            totalTimeSpentInMinutes = CoachingStatsManager.toMinutes(statsManager.getTotalStudyTimeMillis(libraryBookManager.getCurrentLibraryBookDisplayed() ?: libraryBookManager.getMainContentLibraryBookId())).toInt()
        }
        if (view != null) {
            // Any value strictly between 0 and 1 is shown as 1 rather than being rounded. For
            // example, 0.4 displays 1, while 0f displays 0 and 37.6 displays 38.
            if (percentReady > 0f && percentReady < 1f) {
                view?.displayStats(1, totalTimeSpentInMinutes, statsManager.readyLabel)
            } else {
                view?.displayStats(percentReady.roundToInt(), totalTimeSpentInMinutes, statsManager.readyLabel)
            }
        }
    }

    override fun loadBusinessData() {
        if (FlavorUtils.hasBusinessData()) {
            // The two counts are computed one after the other on the background dispatcher, then
            // stored and displayed together once both are known.
            uiScope?.launch {
                val sponsorsCount = withContext(dispatcherBackground) {
                    getSchoolsInWishedDomainsCount()
                }

                val eventsCount = withContext(dispatcherBackground) {
                    getFutureEventsCount()
                }

                // These stored counts are what the two click handlers later send with their
                // tracking events.
                matchSponsorsCount = sponsorsCount
                matchEventsCount = eventsCount
                view.displaySponsorsAndEventsCount(matchSponsorsCount, matchEventsCount)
            }
        }
    }

    private fun getSchoolsInWishedDomainsCount(): Int {
        // A negative stored value means no count is cached, so one is computed from the first
        // wished-domains box.
        val sponsorsCount: Int = sharedPreferencesUtils.sponsorsInWishedDomainsCount
        return if (sponsorsCount < 0) {
            val myFuture = businessDatasource.myFutureWishedDomainsBoxes.firstOrNull()
            if (myFuture != null) {
                // Caches the box so that onSponsorsCountButtonClicked can reuse it without
                // querying again.
                myFutureWishedDomainsBox = myFuture
                val sponsors = myFutureWishedDomainsBox!!.sponsorChildrenDescendants
                val seen = HashSet<Any?>()
                // Counts distinct sponsor ids: seen.add returns false for an id already met, so
                // ids A, B, A give 2.
                sponsors.filterTo(mutableListOf()) { seen.add(it.id()) }.size
            } else {
                // Reached only with a negative stored value and no box, so the result is 0.
                max(sponsorsCount, 0)
            }
        } else {
            max(sponsorsCount, 0)
        }
    }

    private fun getFutureEventsCount(): Int {
        // A missing configuration maps to -1 and then falls back to the default, as does any value
        // below 1.
        var upcomingEventsLimitInDays = appConfigurationDatasource.appConfigurations?.upcomingEventDays()
                ?: -1
        //fall back to the default limit
        if (upcomingEventsLimitInDays < 1) {
            upcomingEventsLimitInDays = UPCOMING_EVENTS_LIMIT_IN_DAYS_DEFAULT
        }
        val eventsCount = businessDatasource.futureEventList
        // Adding one day and testing isBefore makes the last day inclusive. With 15 days, an event
        // starting in 15 days counts and one starting in 16 days does not.
        val upcomingEventsLimitDate = LocalDate().plusDays(upcomingEventsLimitInDays + 1)
        return eventsCount.count { LocalDate(it.dateStart).isBefore(upcomingEventsLimitDate) }
    }

    override fun loadCoachingStats() {
        val observable: Observable<List<CoachingStatsResult>> = Observable.create { e ->
            userObjective = userSessionManager.userCoachingObjective

            coachingObjectives = userSessionManager.availableCoachingObjectives
            // The edit icon is kept only when more than one objective exists; a null list counts
            // as zero.
            multipleCoachingObjectivesAvailable = (coachingObjectives?.size ?: 0) > 1
            computeCoachingStats(e)
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<CoachingStatsResult>> {

                override fun onSubscribe(d: Disposable) {
                    subscriptionStats = d
                }

                override fun onNext(result: List<CoachingStatsResult>) {
                    view?.displayBarCharts(result)
                }

                override fun onError(e: Throwable) {
                    releaseSubscription(subscriptionStats)
                }

                override fun onComplete() {
                    //set objective view
                    if (userObjective == null && (coachingObjectives == null || (coachingObjectives != null && coachingObjectives!!.isEmpty()))) {
                        //hide all objective components
                        view.hideCoachingObjectiveCard()
                    } else {
                        if (!multipleCoachingObjectivesAvailable) {
                            //hide edit icon since we do not propose it to the user
                            view.hideCoachingObjectiveEdit()
                        }
                    }
                    //retrieve weekly result to display weekly progress summary with
                    getCurrentWeekStats(groupedWeekStats)
                    // Runs after computeCoachingStats has emitted, so dayStats and
                    // groupedWeekStats are already set for the weekly summary.
                    releaseSubscription(subscriptionStats)
                }
            })
    }

    /**
     * School-year mode always uses the main content book; otherwise the displayed book is used,
     * falling back to the main content book.
     */
    private fun getLibraryBookIdForCoachingStats(): String? {
        return if (isMainContentSchoolYear) {
            libraryBookManager.getMainContentLibraryBookId()
        } else {
            libraryBookManager.getCurrentLibraryBookDisplayed() ?: libraryBookManager.getMainContentLibraryBookId()
        }
    }

    /**
     * Holds the day stats after they have been filled for WEEK. onGroupedStatsLoaded takes the
     * first chart date from its first entry for all three periodicities, including MONTH.
     */
    private var dayStats: List<CoachingDayStats> = mutableListOf()

    private fun computeCoachingStats(e: ObservableEmitter<List<CoachingStatsResult>>) {
        //Day stats
        dayStats = statsManager.getDayStats(getLibraryBookIdForCoachingStats())

        //fill missing day stats to help display the bar chart
        dayStats = CoachingStatsManager.getFilledDayStats(dayStats, EnumStatPeriodicity.WEEK)

        //Week stats
        groupedWeekStats = statsManager.groupByWeek(dayStats)
        // The results are added in the order day, week, month; onChartSelected treats index 1, the
        // week entry, specially.
        val barChartResults = mutableListOf<CoachingStatsResult>()

        //Days
        val groupedDaysStats = statsManager.groupByDay(dayStats)
        barChartResults.add(onGroupedStatsLoaded(groupedDaysStats, EnumStatPeriodicity.DAY))

        //Weeks
        barChartResults.add(onGroupedStatsLoaded(groupedWeekStats, EnumStatPeriodicity.WEEK))

        //Months
        val filledDayStatsForMonth = CoachingStatsManager.getFilledDayStats(dayStats, EnumStatPeriodicity.MONTH)
        // The month grouping uses its own MONTH-filled copy of the stats, while dayStats keeps the
        // week-filled list.
        val groupedMonthStats = statsManager.groupByMonth(filledDayStatsForMonth)
        barChartResults.add(onGroupedStatsLoaded(groupedMonthStats, EnumStatPeriodicity.MONTH))

        e.onNext(barChartResults)
        e.onComplete()
    }

    override fun releaseSubscription() {
        releaseSubscription(subscriptionReady)
        releaseSubscription(subscriptionStats)
    }

    /**
     * Accepts null and disposables that are already disposed, so it can be called repeatedly from
     * both the end handlers and the public release.
     */
    private fun releaseSubscription(disposable: Disposable?) {
        if (disposable != null) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    /**
     * Builds one chart series: an x value for every date from the period start through the end of
     * today, with the summed study time as y. groupedStats must be non-null, and dayStats must
     * have at least one entry, because the first date is read from index 0.
     */
    private fun onGroupedStatsLoaded(groupedStats: Map<DateTime, List<CoachingDayStats>>?, periodicity: EnumStatPeriodicity): CoachingStatsResult {
        val result = CoachingStatsResult()
        //get first date depending on periodicity
        val firstDate: Date = when (periodicity) {
            EnumStatPeriodicity.WEEK -> {
                CalendarUtils.getMondayForWeek(dayStats[0].day)
            }
            EnumStatPeriodicity.MONTH -> {
                CalendarUtils.getFirstDayOfMonth(dayStats[0].day)
            }
            else -> {
                dayStats[0].day!!
            }
        }
        val currentDateOfTheDay = CalendarUtils.getLasTimeOfDay(Date())
        val datesRange = CoachingStatsManager.getRangeDates(periodicity, firstDate, currentDateOfTheDay)
        val calendar = Calendar.getInstance()
        for (date in datesRange) {
            calendar.time = date
            result.xValues.add(date)
            // Lookups use DateTime(date) as the key, so a date matches only when the grouping used
            // the same instant for that period.
            val statsInPeriod = groupedStats!![DateTime(date)]
            if (statsInPeriod == null) {
                // Empty periods add a zero y value but no goal value, so goalValues can be shorter
                // than xValues.
                result.yValues.add(0)
            } else {
                result.yValues.add(Math.round(CoachingStatsManager.sumStudyTime(statsInPeriod).toFloat()))
                result.goalValues.add(CoachingStatsManager.computeGoalForPeriod(statsInPeriod, userObjective?.minutesPerWeek))
            }
        }

        if (result.yValues.isNotEmpty()) {
            var average = 0f
            for (yValue in result.yValues) {
                average += (yValue * 1f)
            }
            // The mean includes the zero periods: y values 30, 0 and 60 give an average of 30.
            average /= result.yValues.size
            result.average = average
        }
        result.periodicity = periodicity
        result.currentObjectiveMinutesPerWeek = userObjective?.minutesPerWeek ?: 0
        result.currentObjectiveLabel = userObjective?.label ?: ""
        return result
    }

    override fun onChartSelected(position: Int) {
        // Passes true only for position 1, which is the weekly series in the list that
        // computeCoachingStats builds.
        AnalyticsUtils.trackCoachingStatsViewPeriod(analyticsManager, position == 1)
    }

    override fun onStudyButtonClicked() {
        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.HOME_START_STUDY_CLICK)

        view?.jumpToCourseTab()
    }

    override fun onRankingButtonClicked() {
        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.HOME_VIEW_RANKING)
        view?.openRankingPage()

        appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("ranking", null))
    }

    private fun getCurrentWeekStats(groupedStats: Map<DateTime, List<CoachingDayStats>>?) {
        //get weekly stats
        val weekStats = statsManager.getCurrentWeekStats(dayStats, groupedStats)
        // The pair's second value is the goal and its first is the time studied; both must be
        // non-null.
        val totalTimeToAchieve = weekStats.second!!
        val timeStudied = weekStats.first!!
        // For example, 90 studied against a goal of 120 gives 75, and 150 against 120 gives 125,
        // which is then capped at 100. A goal of 0 gives 0 and avoids dividing by zero.
        val percentOfWeekGoal = if (totalTimeToAchieve > 0) {
            timeStudied * 100f / totalTimeToAchieve
        } else {
            0f
        }
        // The label is read again from the session at this point, not taken from the cached
        // userObjective.
        view?.displayPercentWeekGoal(min(percentOfWeekGoal, 100f), timeStudied, totalTimeToAchieve, userSessionManager.userCoachingObjective?.label ?: "")
    }

    companion object {
        /**
         * Used when the configured number of upcoming-event days is missing or below 1.
         */
        private const val UPCOMING_EVENTS_LIMIT_IN_DAYS_DEFAULT = 15
    }
}
