/*
 * Drives the coaching statistics screen as the view half of an MVP pair whose presenter is built
 * from DatasourceFactory managers. Once the view exists it wires the day/week/month chart buttons
 * and asks the presenter for business data, an autopromo ad, ready stats and coaching stats. The
 * presenter answers through the display and open callbacks, which fill the stats card, ranking
 * value, weekly-goal ring, bar-chart pager, ad and sponsor/event buttons, or navigate elsewhere.
 * EventBus registration runs from onStart to onDestroyView, and a successful user edit reloads the
 * coaching stats. A flag set when the ranking page opens makes onResume reload the ready stats
 * once on return.
 */
package com.jaldevan.balthazar.android.ui.main.coaching

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.lb.auto_fit_textview.AutoResizeTextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.ads.AdsUtils
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryCropType
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryFormat
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.events.EditUserCompletedEvent
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView
import com.jaldevan.balthazar.android.ui.core.views.ColoredCenteredIconButton
import com.jaldevan.balthazar.android.ui.core.views.stats.ThreeValuesStatsLayout
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedBorderCheckedTextView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.core.views.viewpager.DirectionAllowedViewPager
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.ui.main.coaching.goal.CoachingGoalSheetFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher.LibraryBookSwitcherFragment
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureBoxActivity
import com.jaldevan.balthazar.android.utils.AnimateUtils
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.max
import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class CoachingStatsFragment: AbstractMainFragment<CoachingStatsMvp.IPresenter>(), CoachingStatsMvp.IView{

    companion object{

        /**
         * Pattern for abbreviated weekday names; onViewCreated turns it into sdfDay using the
         * device's default locale.
         */
        private val SDF_DAY_FORMAT = "EEE"

        /**
         * Arguments bundle is empty; the fragment takes no parameters.
         */
        fun newInstance(): CoachingStatsFragment {
            val args = Bundle()
            val fragment = CoachingStatsFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Set by openRankingPage and cleared in onResume, so the ready stats reload once after coming
     * back from the ranking screen.
     */
    private var hasOpenedRankingPage = false
    /**
     * Null until onViewCreated builds it from SDF_DAY_FORMAT.
     */
    private var sdfDay: SimpleDateFormat? = null

    /**
     * Returning false hides the search icon; onAttach passes this to the activity listener.
     */
    override fun displaySearchIcon(): Boolean {
        return false
    }

    /**
     * Every dependency comes from DatasourceFactory or SharedPreferencesUtils for the current
     * context. The last argument is the isMainContentIsSchoolYear resource flag, the same flag
     * onViewCreated checks before adding the library book switcher.
     */
    override fun createPresenter(): CoachingStatsMvp.IPresenter {
        val appContext = context
        val statsManager = DatasourceFactory.statsManager(appContext)
        val analyticsManager = DatasourceFactory.analyticsManager(appContext)
        val businessDatasource = DatasourceFactory.businessDataSource(appContext)
        val userSessionManager = DatasourceFactory.getUserSessionManager(appContext)
        val libraryBookManager = DatasourceFactory.libraryBookManager(appContext)
        val networkManager = DatasourceFactory.getNetworkManager(appContext)
        val staticContentManager = DatasourceFactory.getStaticContentManager(appContext)
        val preferencesUtils = SharedPreferencesUtils.getInstance(requireContext())
        val adsManager = DatasourceFactory.adsManager(appContext)
        val appEventsManager = DatasourceFactory.appEventsManager(appContext)
        return CoachingStatsPresenter(statsManager, analyticsManager, businessDatasource, userSessionManager, libraryBookManager,
                networkManager ,staticContentManager, preferencesUtils, adsManager, appEventsManager, requireContext().resources.getBoolean(R.bool.isMainContentIsSchoolYear))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coaching_stats, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Nothing is configured if activityListener is null.
        activityListener?.setupSearchIcon(displaySearchIcon())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Below Lollipop the foreground of the stats card is cleared.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view?.findViewById<ConstraintLayout>(R.id.card_stats)?.foreground = null
        }
        sdfDay = SimpleDateFormat(SDF_DAY_FORMAT, Locale.getDefault())

        // Runs before the presenter loads, so the tab buttons and the page listener already exist
        // when the chart results arrive.
        initCharts()

        // The first ready-stats load passes true; the reload after the ranking page in onResume
        // passes false.
        presenter?.loadBusinessData()
        presenter?.loadAutopromoAd()
        presenter?.loadReadyStats(true)
        presenter?.loadCoachingStats()


        view?.findViewById<ThemedButtonView>(R.id.btn_open_course_quiz)?.setOnClickListener { onRevisionsClicked() }

        view?.findViewById<AutoResizeTextView>(R.id.txt_title_objective)?.setOnClickListener { onGoalClicked() }

        // Adds a theme-tinted edit icon at the end of the goal title; hideCoachingObjectiveEdit
        // removes both this icon and the click listener set above.
        view?.findViewById<View>(R.id.txt_title_objective)?.let { objective ->
            if(objective is TextView) {
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(objective, null, null,
                        AppThemeManager.getThemeTintedDrawable(requireContext(), R.drawable.ic_edit), null)
            }
        }

        // School-year builds get no library book switcher.
        if (!resources.getBoolean(R.bool.isMainContentIsSchoolYear)) {
            setupLibraryBookSwitcher()
        }
    }

    /**
     * Puts a fresh LibraryBookSwitcherFragment into the container through the child fragment
     * manager; commitAllowingStateLoss lets the commit go through even after state has been saved.
     */
    private fun setupLibraryBookSwitcher() {
        childFragmentManager.beginTransaction()
                .replace(com.jaldevan.fonctionpublique.R.id.container_fragment_switcher_librarybooks, LibraryBookSwitcherFragment.newInstance())
                .commitAllowingStateLoss()
    }

    override fun openRankingPage() {
        // The flag is set before the activity starts so that onResume on return sees it.
        hasOpenedRankingPage = true
        startActivity(SimpleFragmentActivity.getStartingIntent(requireContext(), getString(R.string.ranking_title_text)))
    }

    private fun onRevisionsClicked() {
        presenter?.onRevisionsClicked()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so each visit to the ranking page triggers exactly
        // one reload.
        if(hasOpenedRankingPage){
            // Reset when returning from ranking page
            hasOpenedRankingPage = false
            presenter.loadReadyStats(false)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart can run again after onStop while registration lasts until onDestroyView, and
        // EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Reloads coaching stats only when the user edit succeeded; failed edits leave the screen
     * unchanged.
     */
    @Subscribe
    fun onUpdateMemberCoachingObjective(event: EditUserCompletedEvent) {
        if (event.isSuccessful) {
            presenter.loadCoachingStats()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unregisters together with the view's teardown, and the presenter drops its subscription
        // here; onStart registers again when the fragment comes back.
        EventBus.getDefault().unregister(this)
        presenter.releaseSubscription()
    }

    /**
     * Week starts checked to match page 1, which displayBarCharts selects. Day, week and month map
     * to pages 0, 1 and 2, and each click moves the pager and checks only its own button. Swiping
     * is disabled, so pages change only through these buttons or code. onPageSelected forwards the
     * new index to the presenter.
     */
    private fun initCharts(){
        view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_week)?.isChecked = true
        view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_day)?.isChecked = false
        view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_month)?.isChecked = false

        view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_day)?.setOnClickListener {
            view?.findViewById<DirectionAllowedViewPager>(R.id.viewpager_bar_charts)?.currentItem = 0
            view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_week)?.isChecked = false
            view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_month)?.isChecked = false
            view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_day)?.isChecked = true
        }
        view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_week)?.setOnClickListener {
            view?.findViewById<DirectionAllowedViewPager>(R.id.viewpager_bar_charts)?.currentItem = 1
            view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_week)?.isChecked = true
            view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_month)?.isChecked = false
            view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_day)?.isChecked = false
        }
        view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_month)?.setOnClickListener {
            view?.findViewById<DirectionAllowedViewPager>(R.id.viewpager_bar_charts)?.currentItem = 2
            view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_week)?.isChecked = false
            view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_month)?.isChecked = true
            view?.findViewById<ThemedBorderCheckedTextView>(R.id.btn_day)?.isChecked = false
        }
        view?.findViewById<DirectionAllowedViewPager>(R.id.viewpager_bar_charts)?.setAllowedSwipeDirection(DirectionAllowedViewPager.SwipeDirection.NONE)
        view?.findViewById<DirectionAllowedViewPager>(R.id.viewpager_bar_charts)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                presenter.onChartSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })

    }

    override fun displayBarCharts(result: List<CoachingStatsResult>) {
        // Skips the update when the fragment is detached or there is nothing to show, so an
        // earlier adapter stays in place.
        if(context == null || result.isEmpty()){
            return
        }
        // A new adapter is built on every call, and page 1 (week) is selected to match the
        // initially checked button.
        view?.findViewById<DirectionAllowedViewPager>(R.id.viewpager_bar_charts)?.adapter = ChartsPagerAdapter(requireContext(), childFragmentManager, result)
        view?.findViewById<DirectionAllowedViewPager>(R.id.viewpager_bar_charts)?.currentItem = 1
        view?.findViewById<DirectionAllowedViewPager>(R.id.viewpager_bar_charts)?.adapter?.notifyDataSetChanged()
    }

    override fun jumpToCourseTab() {
        // Does nothing unless the host is MainActivity; otherwise an interstitial loads first and
        // then the second content tab is selected.
        if(lifecycleActivity is MainActivity) {
            (lifecycleActivity as MainActivity).loadInterstitial()
            (lifecycleActivity as MainActivity).selectSecondContentBottomTab()
        }
    }

    /**
     * Page position maps directly to the index in results, and each page is a
     * CoachingChartPagerFragment for that result.
     */
    class ChartsPagerAdapter(context: Context, fm: FragmentManager, private val results: List<CoachingStatsResult>) : FragmentStatePagerAdapter(fm)
    {

        private val context = context.applicationContext

        override fun getItem(position: Int): Fragment {
            return CoachingChartPagerFragment.newInstance(results[position])
        }

        override fun getCount(): Int {
            return results.size
        }

    }

    /**
     * Each setter receives the value the card currently shows plus the new one: value 1 is minutes
     * of app use as a duration, value 3 is the ready percentage with its label.
     */
    override fun displayStats(percentReady: Int, totalAppUsedInMin: Int, readyLabel: String) {
        view?.findViewById<ThreeValuesStatsLayout>(R.id.card_stats_values)?.setValue1DurationFormatted(view?.findViewById<ThreeValuesStatsLayout>(R.id.card_stats_values)!!.currentValue1, totalAppUsedInMin)
        view?.findViewById<ThreeValuesStatsLayout>(R.id.card_stats_values)?.setValue3Percent(view?.findViewById<ThreeValuesStatsLayout>(R.id.card_stats_values)!!.currentValue3, percentReady)
        view?.findViewById<ThreeValuesStatsLayout>(R.id.card_stats_values)?.setTextLabel3(readyLabel)
    }

    override fun displayUserRankingInSchool(userRankingInSchool: Pair<Int, String>?) {
        // A present rank fills value 2 and makes the card open more stats. The suffix is second
        // with the rank's digits removed from its start, so first 3 and second "3rd" give the
        // suffix "rd". A null pair or null first hides value 2 instead.
        if (userRankingInSchool?.first != null) {
            view?.findViewById<ThreeValuesStatsLayout>(R.id.card_stats_values)?.setValue2Int(view?.findViewById<ThreeValuesStatsLayout>(R.id.card_stats_values)!!.currentValue2,
                    userRankingInSchool.first!!, userRankingInSchool.second?.removePrefix(userRankingInSchool.first!!.toString())!!)

            view?.findViewById<ConstraintLayout>(R.id.card_stats)?.setOnClickListener { presenter?.onMoreStatsClicked() }
        } else {
            view?.findViewById<ThreeValuesStatsLayout>(R.id.card_stats_values)?.hideValue2()
        }
    }

    override fun onDaysStudiedRetrieved(result: Pair<Int, Int>?) {

    }

    override fun displayRecentStats(days: List<CoachingDayStats>, statsManager: IStatsManager, currentObjectiveMinutesPerDay: Int) {
    }

    /**
     * The title gets ": label" appended only when objectiveLabel isn't empty. Remaining minutes
     * are clamped at zero: a goal of 300 with 360 studied shows 0.
     */
    override fun displayPercentWeekGoal(percentGoalReachedForWeek: Float, thisWeekStudyTime: Int, goalForWeek: Int, objectiveLabel: String) {

        val textGoalTitle = view?.findViewById<AutoResizeTextView>(R.id.txt_title_objective)
        if(textGoalTitle is TextView) {
            if(!TextUtils.isEmpty(objectiveLabel)) {
                textGoalTitle.text = getString(R.string.coachingScreen_goalSheet_title_text) + " : " + objectiveLabel
            }
            else {
                textGoalTitle.text = getString(R.string.coachingScreen_goalSheet_title_text)
            }
        }
        view?.findViewById<TextView>(R.id.txt_objective_reached)?.text = "$thisWeekStudyTime ${getString(R.string.common_unit_time_min_short)}"
        view?.findViewById<TextView>(R.id.txt_objective_remaining)?.text = "${max(0, goalForWeek - thisWeekStudyTime)} ${getString(R.string.common_unit_time_min_short)}"

        val dictPie = view?.findViewById<PieChart>(R.id.progress_week)
        val color1 = ContextCompat.getColor(requireContext(), R.color.colorProgressCorrect)
        val color2 = ContextCompat.getColor(requireContext(), R.color.pale_grey)

        // Two slices make a ring: the reached percent and the rest up to 100, so 40 gives slices
        // 40 and 60 in the progress and pale grey colors.
        val dataEntriesPie = ArrayList<PieEntry>()
        dataEntriesPie.add(PieEntry(percentGoalReachedForWeek))
        dataEntriesPie.add(PieEntry(100 - percentGoalReachedForWeek))
        val dataSetDictPie = PieDataSet(dataEntriesPie, "")
        dataSetDictPie.setDrawIcons(false)
        dataSetDictPie.sliceSpace = 0f
        dataSetDictPie.selectionShift = 0f

        val colors = ArrayList<Int>()
        colors.add(ColorTemplate.colorWithAlpha(color1, 255))
        colors.add(ColorTemplate.colorWithAlpha(color2, 255))

        dataSetDictPie.colors = colors

        val dataDictPie = PieData(dataSetDictPie)
        // A text size of zero keeps slice values from showing.
        dataDictPie.setValueTextSize(0f)
        // The animation lasts at least 800 ms, or longer if AnimateUtils returns more for the
        // rounded percent.
        val animateDuration = max(800, AnimateUtils.getTextValueAnimationDurationMillis(0, percentGoalReachedForWeek.roundToInt()))
        dictPie?.animateX(animateDuration)
        dictPie?.animateY(animateDuration)
        dictPie?.setDrawEntryLabels(false)
        dictPie?.legend?.isEnabled = false
        dictPie?.description?.isEnabled = false
        dictPie?.setData(dataDictPie)
        // A 70 percent hole turns the pie into a ring, and highlighting index 0 marks the reached
        // slice.
        dictPie?.holeRadius = 70f
        dictPie?.highlightValue(0f, 0)
        dictPie?.invalidate()
    }

    /**
     * The goal sheet lives in the child fragment manager under the tag "goal".
     */
    private fun onGoalClicked() {
        CoachingGoalSheetFragment().show(childFragmentManager, "goal")
    }

    /**
     * Shows the ad group and builds a rounded PNG Cloudinary URL whose width matches the stats
     * card, with 20 as the last argument. The impression is recorded only once Picasso has loaded
     * the image; load errors are ignored and a thrown exception is only logged.
     */
    override fun displayAutopromoAd(autopromoAd: NativeCustomFormatAd) {
        view?.findViewById<View>(R.id.group_ad)?.visibility = View.VISIBLE
        val adImageView = view?.findViewById<View>(R.id.group_ad)?.findViewById<ImageView>(R.id.ad_imageview)!!
        val adProgressView = view?.findViewById<View>(R.id.group_ad)?.findViewById<View>(R.id.ad_progress)!!

        val formattedCloudinaryId = AdsUtils.getCloudinaryId(autopromoAd)
        val remoteURL = CloudinaryManager.getInstance(context).getRoundedListUrl(formattedCloudinaryId.toString(), CloudinaryFormat.PNG, view?.findViewById<ThreeValuesStatsLayout>(R.id.card_stats_values)!!.width, CloudinaryCropType.SCALE, 20)
        try {
            Picasso.get().load(remoteURL).into(adImageView, object: Callback {
                override fun onSuccess() {
                    autopromoAd.recordImpression()
                }

                override fun onError(e: Exception) { }
            })
        } catch (e : Exception) {
            Timber.e("Could not load image")
        }

        // A click shows the progress view, opens the ad URL, and then tells the presenter about
        // the click.
        adImageView.setOnClickListener { _ ->
            adProgressView.visibility = View.VISIBLE
            launchAdClick(autopromoAd)

            presenter.onAutopromoAdClicked()
        }
    }

    /**
     * Removes the goal title's click listener and edit icon, then applies the
     * font_medium_intermediate dimension as its minimum text size.
     */
    override fun hideCoachingObjectiveEdit() {
        view?.findViewById<AutoResizeTextView>(R.id.txt_title_objective)?.setOnClickListener(null)
        view?.findViewById<View>(R.id.txt_title_objective)?.let { objective ->
            if(objective is TextView) {
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(objective, null, null, null, null)

                view?.findViewById<AutoResizeTextView>(R.id.txt_title_objective)?.minTextSize = resources.getDimensionPixelSize(R.dimen.font_medium_intermediate).toFloat()
            }
        }
    }

    /**
     * Hides the whole objective card.
     */
    override fun hideCoachingObjectiveCard() {
        view?.findViewById<ConstraintLayout>(R.id.card_objective)?.visibility = View.GONE
    }

    /**
     * The fragment itself is passed as the ISponsorFormRedirectView, so its type must implement
     * that interface for the cast to succeed.
     */
    fun launchAdClick(nativeCustomFormatAd: NativeCustomFormatAd?){
        SponsorUtils.openAdUrl(DatasourceFactory.analyticsManager(context), nativeCustomFormatAd, this as ISponsorFormRedirectView)
    }

    override fun displaySponsorsAndEventsCount(sponsorsCount: Int, eventsCount: Int) {
        // Both buttons are hidden only when both counts are below 1. Otherwise both are shown,
        // each with singular text for counts below 2 (including 0) and enabled only for a positive
        // count. For example, 0 sponsors and 3 events show a disabled singular sponsors button and
        // an enabled plural events button.
        if(sponsorsCount < 1 && eventsCount < 1){
            view?.findViewById<ColoredCenteredIconButton>(R.id.txt_sponsors_count)?.visibility = View.GONE
            view?.findViewById<ColoredCenteredIconButton>(R.id.txt_events_count)?.visibility = View.GONE
        } else {

            view?.findViewById<ColoredCenteredIconButton>(R.id.txt_sponsors_count)?.text = if (sponsorsCount < 2) getString(R.string.coachingScreen_matchingSchoolButton_text_singular, sponsorsCount) else getString(R.string.coachingScreen_matchingSchoolButton_text_plural, sponsorsCount)
            view?.findViewById<ColoredCenteredIconButton>(R.id.txt_sponsors_count)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sponsors_count, 0, 0, 0)

            view?.findViewById<ColoredCenteredIconButton>(R.id.txt_events_count)?.text = if (eventsCount < 2) getString(R.string.coachingScreen_comingEventsButton_text_singular, eventsCount) else getString(R.string.coachingScreen_comingEventsButton_text_plural, eventsCount)
            view?.findViewById<ColoredCenteredIconButton>(R.id.txt_events_count)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_events_count, 0, 0, 0)

            // A zero count only disables the button; a listener set by an earlier call is not
            // removed.
            if(sponsorsCount > 0) {
                view?.findViewById<ColoredCenteredIconButton>(R.id.txt_sponsors_count)?.isEnabled = true
                view?.findViewById<ColoredCenteredIconButton>(R.id.txt_sponsors_count)?.setOnClickListener { presenter.onSponsorsCountButtonClicked() }
            }
            else {
                view?.findViewById<ColoredCenteredIconButton>(R.id.txt_sponsors_count)?.isEnabled = false
            }
            if(eventsCount > 0) {
                view?.findViewById<ColoredCenteredIconButton>(R.id.txt_events_count)?.isEnabled = true
                view?.findViewById<ColoredCenteredIconButton>(R.id.txt_events_count)?.setOnClickListener { presenter.onEventsCountButtonClicked() }
            }
            else {
                view?.findViewById<ColoredCenteredIconButton>(R.id.txt_events_count)?.isEnabled = false
            }
            view?.findViewById<ColoredCenteredIconButton>(R.id.txt_sponsors_count)?.visibility = View.VISIBLE
            view?.findViewById<ColoredCenteredIconButton>(R.id.txt_events_count)?.visibility = View.VISIBLE
        }
    }

    /**
     * Switches to the partners tab when the host is MainActivity, then opens the box activity only
     * when box is non-null.
     */
    override fun openMyFutureWishedDomainsBox(box: MyFutureBox?) {
        (lifecycleActivity as? MainActivity)?.selectMainBottomTab(ContentType.PARTNERS)
        box?.let {
            startActivity(MyFutureBoxActivity.getStartingIntent(requireContext(), box))
        }
    }

    /**
     * Under any host other than MainActivity, neither the tab switch nor the agenda page happens.
     */
    override fun openEventsAgendaPage() {
        if (lifecycleActivity is MainActivity) {
            (lifecycleActivity as? MainActivity)?.selectMainBottomTab(ContentType.PARTNERS)
            startActivity(SimpleFragmentActivity.getStartingIntent(requireContext(), getString(R.string.partnersScreen_tab_events_title)))
        }
    }

}
