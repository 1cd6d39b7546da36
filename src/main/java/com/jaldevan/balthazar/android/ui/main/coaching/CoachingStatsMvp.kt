/*
 * Contract between the coaching stats screen and its presenter. The presenter takes load requests
 * and click events. It answers by calling the view's display, open and hide methods with values it
 * has already computed. IPresenter is typed on IView through Mvp.IPresenter, which ties each
 * presenter to this view contract.
 */
package com.jaldevan.balthazar.android.ui.main.coaching

import androidx.core.util.Pair
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface CoachingStatsMvp {

    /**
     * Implementations must satisfy both the generic MVP view and ISponsorFormRedirectView.
     */
    interface IView : Mvp.IView, ISponsorFormRedirectView {

        fun openMyFutureWishedDomainsBox(box : MyFutureBox?)

        fun openRankingPage()

        fun openEventsAgendaPage()

        /**
         * Receives the week's percentage as a Float, the study time and goal as Int, and a
         * ready-made label.
         */
        fun displayPercentWeekGoal(percentGoalReachedForWeek : Float, thisWeekStudyTime : Int, goalForWeek : Int, objectiveLabel : String)

        fun jumpToCourseTab()

        fun displayBarCharts(result : List<CoachingStatsResult>)

        fun hideCoachingObjectiveEdit()

        fun hideCoachingObjectiveCard()

        /**
         * The argument is nullable; the view gets null when no ranking pair is passed.
         */
        fun displayUserRankingInSchool(userRankingInSchool : Pair<Int, String>?)

        /**
         * The readiness percentage arrives already rounded to an Int.
         */
        fun displayStats(percentReadyRounded : Int, totalInMinutes : Int, readyLabel : String)

        fun displayAutopromoAd(autopromoAd : NativeCustomFormatAd)

        fun onDaysStudiedRetrieved(result : Pair<Int, Int>?)

        /**
         * The view also receives the stats manager and the daily objective in minutes along with
         * the days.
         */
        fun displayRecentStats(days: List<CoachingDayStats>, statsManager: IStatsManager, currentObjectiveMinutesPerDay: Int)

        fun displaySponsorsAndEventsCount(sponsorsCount: Int, eventsCount: Int)
    }

    interface IPresenter : Mvp.IPresenter<IView> {

        fun onChartSelected(position: Int)

        fun onMoreStatsClicked()

        fun onRevisionsClicked()

        fun onSponsorsCountButtonClicked()

        fun onEventsCountButtonClicked()

        fun loadCoachingStats()

        fun loadBusinessData()

        fun loadReadyStats(reloadPercentReady : Boolean)

        fun loadAutopromoAd()

        fun onAutopromoAdClicked()

        fun releaseSubscription()
    }
}
