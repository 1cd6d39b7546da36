/*
 * Shows either the full users ranking or the full schools ranking, chosen by a boolean argument
 * set in newInstance that also picks the layout. On every resume the fragment asks the presenter
 * to load data with that same flag. The presenter answers through displayUsersRanking or
 * displaySchoolsRanking. Each display call fills an optional HTML header web view, installs a
 * fresh adapter on the list and, after a delay, scrolls the list near the user's own row.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.ranking

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiSchoolRanking
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiUserRanking
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.DividerItemDecoration
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarRankingWebViewClient
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.photo.PhotoViewerActivity
import com.jaldevan.balthazar.android.utils.AppThemeManager

import kotlinx.android.synthetic.main.fragment_schools_ranking_full.*

import timber.log.Timber

class SchoolsFullRankingFragment : AbstractMainFragment<SchoolsFullRankingMvp.IPresenter>(), SchoolsFullRankingMvp.IView, BalthazarRankingWebViewClient.RankingWebViewClientListener {

    companion object {
        /**
         * Argument key; a missing value is read as true, so a fragment created without arguments
         * shows the users ranking.
         */
        private const val EXTRA_USERS_RANKING = "EXTRA_USERS_RANKING"

        fun newInstance(forUsersRanking: Boolean): SchoolsFullRankingFragment {
            val args = Bundle()
            args.putBoolean(EXTRA_USERS_RANKING, forUsersRanking)
            val fragment = SchoolsFullRankingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The presenter is built from context-bound datasources, so the fragment must be attached;
     * requireContext throws otherwise.
     */
    override fun createPresenter(): SchoolsFullRankingMvp.IPresenter {

        val analyticsManager = DatasourceFactory.analyticsManager(requireContext())
        val statsManager = DatasourceFactory.statsManager(requireContext())
        val contentDatasource = DatasourceFactory.contentDatasource(requireContext())

        return SchoolsFullRankingPresenter(analyticsManager,statsManager, contentDatasource)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The users layout can also receive displaySchoolsRanking, because the presenter falls
        // back to the schools ranking when there are no top users.
        return if (arguments?.getBoolean(EXTRA_USERS_RANKING, true) == true) {
            inflater.inflate(R.layout.fragment_schools_ranking_full_users, container, false)
        } else {
            inflater.inflate(R.layout.fragment_schools_ranking_full, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView(list_recyclerview)
    }

    override fun onResume() {
        super.onResume()

        // Runs on each resume, so returning to the screen refetches the ranking and rebuilds the
        // list.
        presenter?.loadData(arguments?.getBoolean(EXTRA_USERS_RANKING, true) == true)
    }

    private fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Vertical list with a light grey divider between rows, not clamped to the list's start or
        // end bound.
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), R.drawable.divider_grey_light, clampToStartBound = false, clampToEndBound = false))

    }

    override fun displaySchoolsRanking(schools: List<ApiSchoolRanking>, userSchoolPosition: Int, cardRankingStateHTML: String?) {

        // WebView for title
        if (!TextUtils.isEmpty(cardRankingStateHTML)) {
            webview_header.loadMustacheTemplate(BalthazarWebViewTemplate.SINGLE_POST, SimpleMustacheData.create(null, cardRankingStateHTML, AppThemeManager.getMainColorAsHex()))
            webview_header.webViewClient = BalthazarRankingWebViewClient(this)
        }

        // RecyclerView schools ranking
        val adapter = RankingSchoolsAdapter(null)
        // A new adapter is installed on every call, replacing whatever the list showed before.
        list_recyclerview.adapter = adapter
        adapter.setItemList(topUsersOfSchool = schools, userSchoolRank = userSchoolPosition)

        // userSchoolPosition is the index of the user's school, or -1 when it is absent; -1 falls
        // outside the range and skips scrolling, 0 and 1 both scroll to row 0, and 4 scrolls to
        // row 3.
        if (userSchoolPosition in 0..schools.size) {
            val scrollIndex = if (userSchoolPosition-1 < 0) 0 else userSchoolPosition-1
            scrollToPosition(scrollIndex)
        }

        // Read with a safe call, so the themed border is applied only when the inflated layout
        // provides scroll_view.
        scroll_view?.let {
            AppThemeManager.applyThemedBorderColor(it)
        }
    }

    override fun displayUsersRanking(
            cardTitleHTML: String?,
            rankInSchool: Int,
            topUsersOfSchool: List<ApiUserRanking>,
            avatarsMediasMap: Map<String, MediaWithFile?>?
    ) {
        // WebView for title
        if (!TextUtils.isEmpty(cardTitleHTML)) {
            webview_header.loadMustacheTemplate(BalthazarWebViewTemplate.SINGLE_POST, SimpleMustacheData.create(null, cardTitleHTML, AppThemeManager.getMainColorAsHex()))
            webview_header.webViewClient = BalthazarRankingWebViewClient(this)
        }

        // RecyclerView users ranking
        AppThemeManager.applyThemedBorderColor(list_recyclerview)
        // A fresh adapter receives the list, the user's 0-based rank and the avatar map, which may
        // be null.
        val adapter = RankingUsersAdapter(null)
        list_recyclerview.adapter = adapter
        adapter.setItemList(topUsersOfSchool = topUsersOfSchool, rankInSchool = rankInSchool, avatarsMediasMap = avatarsMediasMap)

        // rankInSchool arrives as rank minus one, or -2 when the rank is unknown. Negative values
        // pass this check and clamp to row 0. Rank 5 arrives as 4 and scrolls to row 3. An index
        // past the list size skips scrolling.
        if (rankInSchool <= topUsersOfSchool.size) {
            val scrollIndex = if (rankInSchool-1 < 0) 0 else rankInSchool-1
            scrollToPosition(scrollIndex)
        }
    }

    override fun onOpenSchoolsRankingClicked() {
        // Do nothing here, we're already in the full rankings fragment.
    }

    override fun onPageFinishedLoading() {

    }

    private fun scrollToPosition(scrollPosition: Int) {
        // Waits 800 ms after the adapter is set before scrolling; the fragment's view may be gone
        // by then, hence the null checks.
        list_recyclerview.postDelayed({
            if (list_recyclerview != null) {
                try {
                    // Offset 0 puts the target row at the top of the list; any failure is only
                    // logged and leaves the list where it is.
                    val layoutManager = list_recyclerview?.layoutManager as LinearLayoutManager?
                    layoutManager?.scrollToPositionWithOffset(scrollPosition, 0)
                } catch (e: Exception) {
                    Timber.e("Could not auto scroll to user position")
                }
            }
        }, 800L)
    }

    /**
     * Called through the listener handed to the header's web view client; opens the photo viewer
     * with the given URL, which may be null.
     */
    override fun openImageUrl(url: String?) {
        PhotoViewerActivity.start(getLifecycleActivity(), url)
    }
}
