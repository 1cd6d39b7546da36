/*
 * Declares the contract between the coaching home screen and its presenter. IView lists display
 * and navigation methods for ranking, ads, sponsor and event counts, goal progress and charts.
 * IPresenter lists the click, ad visibility and data loading entry points plus
 * releaseSubscription. Both extend the shared Mvp base interfaces, and IView also takes on
 * ISponsorFormRedirectView.
 */
package com.jaldevan.balthazar.android.ui.main.coaching

import androidx.core.util.Pair
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.core.ads.AdsType
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface CoachingHomeMvp {

    interface IView : Mvp.IView, ISponsorFormRedirectView {
        fun displayUserRankingInSchool(userRankingInSchool: Pair<Int, String>?)
        fun openRankingPage()
        fun jumpToCourseTab()
        fun hideCoachingObjectiveEdit()
        fun hideCoachingObjectiveCard()
        fun openMyFutureWishedDomainsBox(box: MyFutureBox?)
        fun displayAd(nativeCustomFormatAd: NativeCustomFormatAd, adType: AdsType)
        fun displaySponsorsAndEventsCount(sponsorsCount: Int, eventsCount: Int)
        fun openEventsAgendaPage()
        fun displayStats(percentReadyRounded: Int, totalInMinutes: Int, readyLabel: String)
        fun displayPercentWeekGoal(percentGoalReachedForWeek: Float, thisWeekStudyTime: Int, goalForWeek: Int, objectiveLabel: String)
        /**
         * Takes a whole list of results, whereas CoachingChartPagerFragment draws one
         * CoachingStatsResult per instance.
         */
        fun displayBarCharts(result: List<CoachingStatsResult>)

    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun onStudyButtonClicked()
        fun onChartSelected(position: Int)
        fun onAdClicked(nativeCustomFormatAd: NativeCustomFormatAd, adType: AdsType)
        fun onBottomAdVisible(nativeCustomFormatAd: NativeCustomFormatAd, adType: AdsType)
        fun onRankingButtonClicked()
        fun onSponsorsCountButtonClicked()
        fun onEventsCountButtonClicked()
        fun loadAutopromoAd()
        fun loadBusinessData()
        fun loadCoachingStats()
        fun loadReadyStats(reloadPercentReady: Boolean)
        fun loadBottomBannerAd()
        fun releaseSubscription()
    }

}
