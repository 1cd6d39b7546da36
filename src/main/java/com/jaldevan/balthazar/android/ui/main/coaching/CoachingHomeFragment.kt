/*
 * Builds the coaching dashboard: study-time and readiness stats, a weekly goal bar, day/week/month
 * bar charts, school ranking, sponsor and event counts, and two ad slots. onViewCreated asks the
 * presenter for each data set, and the presenter answers through the IView methods below, which
 * fill the views. Child fragments for quiz results, the library-book switcher and the goal sheet
 * go through childFragmentManager. The fragment is registered on EventBus from onStart until
 * onDestroyView, so user-edit events can trigger a reload. hasOpenedRankingPage links
 * openRankingPage to the next onResume, which then reloads ready stats instead of the results
 * fragment.
 */
package com.jaldevan.balthazar.android.ui.main.coaching

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.util.Pair
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.ads.AdsType
import com.jaldevan.balthazar.android.core.ads.AdsUtils
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryCropType
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryFormat
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.events.EditUserCompletedEvent
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.core.views.viewpager.DirectionAllowedViewPager
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.ui.main.coaching.goal.CoachingGoalSheetFragment
import com.jaldevan.balthazar.android.ui.main.coaching.results.CoachingResultsFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher.LibraryBookSwitcherFragment
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureBoxActivity
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import kotlinx.android.synthetic.main.fragment_coaching_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

import unnamed.CoachingHomePresenter

class CoachingHomeFragment : AbstractMainFragment<CoachingHomeMvp.IPresenter>(), CoachingHomeMvp.IView,
        CoachingResultsFragment.CoachingResultsFragmentListener {

    /**
     * Set just before the ranking page starts. The next onResume clears it and only reloads ready
     * stats, so the results child fragment already in place is kept.
     */
    private var hasOpenedRankingPage = false
    /**
     * Null until onViewCreated builds it with the device's current default locale.
     */
    private var sdfDay: SimpleDateFormat? = null

    companion object {

        /**
         * SimpleDateFormat pattern for the short day-of-week name, for example "Mon" in an English
         * locale.
         */
        private const val SDF_DAY_FORMAT = "EEE"

        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment CoachingHomeFragment.
         */
        fun newInstance(): CoachingHomeFragment {
            val fragment = CoachingHomeFragment()
            // An empty argument bundle is attached so that arguments is non-null from the start.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createPresenter(): CoachingHomeMvp.IPresenter {
        // Each data source comes from DatasourceFactory with this fragment's context. The two
        // resource flags select school-year content and coaching stats. requireContext throws when
        // the fragment is not attached, so this must run after attach.
        return CoachingHomePresenter(
                DatasourceFactory.statsManager(context),
                DatasourceFactory.analyticsManager(context),
                DatasourceFactory.businessDataSource(context),
                DatasourceFactory.getUserSessionManager(context),
                DatasourceFactory.libraryBookManager(context),
                DatasourceFactory.contentDatasource(context),
                SharedPreferencesUtils.getInstance(requireContext()),
                DatasourceFactory.adsManager(context),
                DatasourceFactory.appEventsManager(context),
                requireContext().resources.getBoolean(R.bool.isMainContentIsSchoolYear),
                requireContext().resources.getBoolean(R.bool.isCoachingStatsEnabled)
        )

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_coaching_home, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tells the host listener to hide the search icon, since displaySearchIcon returns false
        // here. Nothing happens when no listener is set.
        if (activityListener != null) {
            activityListener?.setupSearchIcon(displaySearchIcon())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getString(R.string.tab_coaching_title), false, null)

        // Below API 21 the stats card's foreground is cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            card_stats.foreground = null
        }

        sdfDay = SimpleDateFormat(SDF_DAY_FORMAT, Locale.getDefault())

        // Runs before the loads, so the chart buttons and the page listener are already wired when
        // displayBarCharts installs an adapter.
        initCharts()

        // The five loads start in this order, and each result comes back through an IView
        // callback. The true given to loadReadyStats here differs from the false passed in
        // onResume after the ranking page.
        presenter?.loadBusinessData()
        presenter?.loadAutopromoAd()
        presenter?.loadReadyStats(true)
        presenter?.loadCoachingStats()
        presenter?.loadBottomBannerAd()

        btn_open_course_quiz.setOnClickListener { onRevisionsClicked() }
        txt_title_objective.setOnClickListener { onGoalClicked() }

        // Uses the same school-year flag that the presenter receives, so the book switcher is only
        // added when school-year content is off.
        if (!resources.getBoolean(R.bool.isMainContentIsSchoolYear)) {
            setupLibraryBookSwitcher()
        }
    }

    private fun setupLibraryBookSwitcher() {
        // replace swaps out any switcher already in the container instead of stacking a second
        // one. commitAllowingStateLoss does not throw when state is already saved.
        childFragmentManager
                .beginTransaction()
                .replace(com.jaldevan.fonctionpublique.R.id.container_fragment_switcher_librarybooks, LibraryBookSwitcherFragment.newInstance())
                .commitAllowingStateLoss()
    }

    override fun openRankingPage() {
        hasOpenedRankingPage = true

        startActivity(SimpleFragmentActivity.getStartingIntent(requireContext(), getString(R.string.ranking_title_text)))
    }

    private fun onRevisionsClicked() {
        presenter?.onStudyButtonClicked()
    }

    /**
     * onResume also runs on first display, which makes this the place where the results fragment
     * is first created. Each later resume, except the one that follows the ranking page, replaces
     * it with a fresh instance.
     */
    override fun onResume() {
        super.onResume()
        if (hasOpenedRankingPage) {
            hasOpenedRankingPage = false
            presenter.loadReadyStats(false)
        }
        else {
            loadQuizResults()
        }
    }

    private fun loadQuizResults() {
        childFragmentManager
                .beginTransaction()
                .replace(R.id.container_fragment_results, CoachingResultsFragment.newInstance())
                .commitAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        // The fragment is unregistered only in onDestroyView, so it is still registered when
        // onStart runs again after a stop. This check prevents the second registration, which
        // EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Any successful user edit reloads the coaching stats, so a changed weekly goal shows up.
     * Failed edits are ignored.
     */
    @Subscribe
    fun onUpdateMemberCoachingObjective(event: EditUserCompletedEvent) {
        if (event.isSuccessful) {
            presenter.loadCoachingStats()
        }
    }

    /**
     * The subscriber and the presenter subscription are released together with the view, because
     * every callback here touches views of this layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
        presenter.releaseSubscription()
    }

    /**
     * Pager index 0 is day, 1 is week and 2 is month. Week starts checked, which matches page 1
     * chosen in displayBarCharts. Each button moves the pager and leaves exactly one button
     * checked.
     */
    private fun initCharts() {
        btn_week.isChecked = true
        btn_day.isChecked = false
        btn_month.isChecked = false

        btn_day.setOnClickListener {
            viewpager_bar_charts.currentItem = 0
            btn_week.isChecked = false
            btn_month.isChecked = false
            btn_day.isChecked = true
        }

        btn_week.setOnClickListener {
            viewpager_bar_charts.currentItem = 1
            btn_week.isChecked = true
            btn_month.isChecked = false
            btn_day.isChecked = false
        }

        btn_month.setOnClickListener {
            viewpager_bar_charts.currentItem = 2
            btn_week.isChecked = false
            btn_month.isChecked = true
            btn_day.isChecked = false
        }

        // Swiping is turned off, so pages only change through the buttons or in code. Each
        // selected page index is passed to the presenter.
        viewpager_bar_charts.setAllowedSwipeDirection(DirectionAllowedViewPager.SwipeDirection.NONE)
        viewpager_bar_charts.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                //Don't care
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                //Don't care
            }

            override fun onPageSelected(position: Int) {
                presenter.onChartSelected(position)
            }

        })
    }

    override fun displayBarCharts(result: List<CoachingStatsResult>) {
        // The presenter can answer after the fragment is detached, so nothing happens without a
        // context. An empty list leaves any earlier adapter in place.
        if (context != null) {
            if (result.isNotEmpty()) {
                // A new adapter is built on every call, and the pager then moves to page 1, the
                // week chart.
                viewpager_bar_charts.adapter = ChartsPagerAdapter(requireContext(), childFragmentManager, result)
                viewpager_bar_charts.currentItem = 1
                viewpager_bar_charts.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun jumpToCourseTab() {
        // Has no effect unless the host is MainActivity. The interstitial is loaded before the
        // switch to the second content tab.
        if (lifecycleActivity is MainActivity) {
            (lifecycleActivity as MainActivity).loadInterstitial()
            (lifecycleActivity as MainActivity).selectSecondContentBottomTab()
        }
    }

    override fun displayStats(percentReady: Int,
                              totalAppUsedInMin: Int,
                              readyLabel: String) {
        view_minutes.setValueDurationFormatted(totalAppUsedInMin)
        view_minutes.setDescription(getString(R.string.statsScreen_studyTime))

        // The same percentage drives both the progress ring and the number shown with a "%"
        // suffix.
        view_ready.setProgress(percentReady)
        view_ready.setValueInt(percentReady, "%")
        view_ready.setDescription(readyLabel)
    }

    override fun onGlobalScoreReady(globalScore: Float) {
        // A negative score means none is available and shows "-/-". Zero and higher go through
        // FlavorUtils for display.
        if (globalScore >= 0) {
            view_global_score.setValue(FlavorUtils.getDisplayScore(globalScore))
        } else {
            view_global_score.setValue("-/-")
        }
    }

    override fun displayUserRankingInSchool(userRankingInSchool: Pair<Int, String>?) {
        // A null pair, or a null first, hides the ranking view. Otherwise second is expected to be
        // non-null.
        if (userRankingInSchool != null && userRankingInSchool.first != null) {
            // The rank number is stripped from the front of the label so it is not shown twice.
            // For example, first 12 and second "12/340" show 12 followed by "/340". A label that
            // does not start with the number is shown whole.
            view_ranking.setValueInt(userRankingInSchool.first!!, userRankingInSchool.second!!.removePrefix(userRankingInSchool.first!!.toString()))
            view_ranking.setDescription(getString(R.string.statsScreen_ranking))
            view_ranking.setOnClickListener {
                presenter?.onRankingButtonClicked()
            }
        } else {
            view_ranking.visibility = View.GONE
        }
    }

    override fun displayPercentWeekGoal(percentGoalReachedForWeek: Float, thisWeekStudyTime: Int, goalForWeek: Int, objectiveLabel: String) {
        // The float is truncated, not rounded, so 49.9 becomes 49.
        progress_bar_objective.setProgressAnimated(percentGoalReachedForWeek.toInt())
        txt_objective_reached.text = "$thisWeekStudyTime ${getString(R.string.common_unit_time_min_short)}"
        txt_objective_value.text = "$goalForWeek ${getString(R.string.common_unit_time_min_short)}"

        val percentGoalReachedForWeekPx = percentGoalReachedForWeek.toInt()
        // Clamps the label guideline to 8–68 percent of the width. For example 3 gives 0.08, 50
        // gives 0.50 and 95 gives 0.68.
        val guidelinePercentage = min(max(8, percentGoalReachedForWeekPx), 68)
        guideline_objective_reached.setGuidelinePercent(guidelinePercentage / 100.0f)
    }

    private fun onGoalClicked() {
        // The sheet is shown with the tag "goal". hideCoachingObjectiveEdit removes the click
        // listener that leads here.
        CoachingGoalSheetFragment().show(childFragmentManager, "goal")
    }

    override fun displaySearchIcon() = false

    override fun displayAd(nativeCustomFormatAd: NativeCustomFormatAd, adType: AdsType) {
        // Only two ad types are handled: the home auto-promo goes to the top slot and the quiz
        // question banner to the bottom slot. Any other type is ignored. Errors are logged and
        // never rethrown.
        try {
            if (AdsType.HOME_AUTO_PROMO == adType) {
                val groupAd: ViewGroup = group_ad as ViewGroup

                doDisplayAd(nativeCustomFormatAd, groupAd, adType)

            } else if (AdsType.QUIZ_QUESTION_BANNER == adType) {
                val groupAd: ViewGroup = group_ad_bottom as ViewGroup

                doDisplayAd(nativeCustomFormatAd, groupAd, adType)

                // The listener runs on every scroll change. getLocalVisibleRect returns true while
                // any part of the bottom ad is on screen, so the presenter can be notified many
                // times during a single scroll.
                scroll_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                    try {
                        val scrollBounds = Rect()
                        scroll_view.getHitRect(Rect())
                        if (group_ad_bottom.getLocalVisibleRect(scrollBounds)) {
                            presenter?.onBottomAdVisible(nativeCustomFormatAd, adType)
                        }
                    }
                    catch (e: Exception) {
                        Timber.e("Could not check Bottom Ad visiblity")
                    }
                })
            }
        } catch (e: Exception) {
            Timber.e("Error displaying Bottom Ad")
        }
    }

    /**
     * The image URL is built from the ad's Cloudinary id as a PNG scaled to the current width of
     * the stats card, with 20 passed as the last argument.
     */
    private fun doDisplayAd(nativeCustomFormatAd: NativeCustomFormatAd, groupAd: ViewGroup, adType: AdsType) {
        val imageView = groupAd.findViewById<ImageView>(R.id.ad_imageview)
        val imageAdId = AdsUtils.getCloudinaryId(nativeCustomFormatAd)
        val imagePathFormat = CloudinaryManager.getInstance(context).getRoundedListUrl(imageAdId.toString(), CloudinaryFormat.PNG, card_stats.width, CloudinaryCropType.SCALE, 20)
        try {
            Picasso
                    .get()
                    .load(imagePathFormat)
                    .into(imageView, object : Callback {
                        // The slot becomes visible and the impression is recorded only after the
                        // image loads. After an error the slot keeps its previous visibility.
                        override fun onSuccess() {
                            groupAd.visibility = View.VISIBLE
                            nativeCustomFormatAd.recordImpression()
                        }

                        override fun onError(e: Exception) {

                        }
                    })
        }
        catch (e: Exception) {
            Timber.e("Could not load image")
        }
        // The click handler is attached whether or not the image loads, and it reports both the ad
        // and its type.
        imageView.setOnClickListener { presenter.onAdClicked(nativeCustomFormatAd, adType) }
    }

    override fun hideCoachingObjectiveEdit() {
        // Removes the listener that opens the goal sheet, clears the title's compound drawables,
        // and sets its minimum text size from a dimension resource.
        txt_title_objective.setOnClickListener(null)
        if(txt_title_objective is TextView) {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(txt_title_objective as TextView, null, null, null, null)
            txt_title_objective?.setMinTextSize(resources.getDimensionPixelSize(R.dimen.font_medium_intermediate).toFloat())
        }
    }

    override fun hideCoachingObjectiveCard() {
        // Hides the whole weekly goal card, not just the edit control.
        card_objective.visibility = View.GONE
    }

    override fun displaySponsorsAndEventsCount(sponsorsCount: Int, eventsCount: Int) {
        // Both counts are hidden only when both are below 1. Otherwise both are shown, even when
        // one of them is zero.
        if (sponsorsCount < 1 && eventsCount < 1) {
            txt_sponsors_count.visibility = View.GONE
            txt_events_count.visibility = View.GONE
        }
        else {
            // Counts below 2 (that is, 0 or 1) use the singular string. For example, 0 sponsors
            // and 3 events give a disabled singular sponsors label and a clickable plural events
            // label.
            txt_sponsors_count.text = if (sponsorsCount < 2) getString(R.string.coachingScreen_matchingSchoolButton_text_singular, sponsorsCount) else getString(R.string.coachingScreen_matchingSchoolButton_text_plural, sponsorsCount)
            txt_sponsors_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sponsors_count,0,0, 0)
            txt_events_count.text = if (eventsCount < 2) getString(R.string.coachingScreen_comingEventsButton_text_singular, eventsCount) else getString(R.string.coachingScreen_comingEventsButton_text_plural, eventsCount)
            txt_events_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_events_count,0,0, 0)
            if (sponsorsCount > 0) {
                txt_sponsors_count.isEnabled = true
                txt_sponsors_count.setOnClickListener {
                    presenter.onSponsorsCountButtonClicked()
                }
            }
            else {
                txt_sponsors_count.isEnabled = false
            }
            if (eventsCount > 0) {
                txt_events_count.setOnClickListener {
                    presenter.onEventsCountButtonClicked()
                }
            }
            else {
                txt_events_count.isEnabled = false
            }
            txt_sponsors_count.visibility = View.VISIBLE
            txt_events_count.visibility = View.VISIBLE
        }
    }

    override fun openEventsAgendaPage() {
        // Has no effect unless the host is MainActivity. The partners tab is selected before the
        // events page opens over it.
        if (lifecycleActivity is MainActivity) {
            (lifecycleActivity as MainActivity?)?.selectMainBottomTab(ContentType.PARTNERS)
            startActivity(SimpleFragmentActivity.getStartingIntent(requireContext(), getString(R.string.partnersScreen_tab_events_title)))
        }
    }

    override fun openMyFutureWishedDomainsBox(box: MyFutureBox?) {
        if (lifecycleActivity is MainActivity) {
            (lifecycleActivity as MainActivity?)?.selectMainBottomTab(ContentType.PARTNERS)
        }
        // The partners tab is selected only when the host is MainActivity, while the box page
        // opens for any host, as long as box is non-null.
        if (box != null) {
            startActivity(MyFutureBoxActivity.getStartingIntent(requireContext(), box))
        }
    }

    /**
     * Creates one CoachingChartPagerFragment per result, in list order. The day, week and month
     * buttons select indexes 0, 1 and 2, and the state adapter can drop and restore pages that are
     * off screen.
     */
    class ChartsPagerAdapter(context: Context, fm: FragmentManager, private val results: List<CoachingStatsResult>) :
            FragmentStatePagerAdapter(fm) {

        /**
         * Keeps the application context rather than the one passed in, so the adapter does not
         * hold onto the activity.
         */
        private val context: Context = context.applicationContext

        override fun getItem(index: Int): Fragment {
            return CoachingChartPagerFragment.newInstance(results[index])
        }

        override fun getCount(): Int = results.size

    }

}
