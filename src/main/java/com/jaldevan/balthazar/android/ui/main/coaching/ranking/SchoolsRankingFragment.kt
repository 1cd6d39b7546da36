/*
 * Shows a ranking screen made of a schools ranking card and a users ranking card, each with an
 * HTML header, a list and sharing buttons. onViewCreated sets up both lists and asks the presenter
 * built in createPresenter to load the schools ranking; the presenter then calls back into the
 * display, loading, hide and navigation methods of the view interface. Headers are rendered in web
 * views through a mustache template tinted with the theme's main color. Each header gets a ranking
 * web view client with this fragment as listener, so its callbacks land in the listener methods
 * near the end. Snapchat sharing fills a sticker view and sends it once it has been laid out.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.ranking

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiSchoolRanking
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiUserRanking
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.ui.core.views.SnapchatStickerRankingView
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.DividerItemDecoration
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarRankingWebViewClient
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.photo.PhotoViewerActivity
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.IntentUtils
import com.jaldevan.balthazar.android.utils.SnapchatUtils

import timber.log.Timber

class SchoolsRankingFragment : AbstractMainFragment<SchoolRankingMvp.IPresenter>(), SchoolRankingMvp.IView, BalthazarRankingWebViewClient.RankingWebViewClientListener  {


    /**
     * Gathers every datasource from the factory using the fragment's context and hands them to a
     * new SchoolRankingPresenter; requireContext throws if the fragment is not attached at that
     * moment.
     */
    override fun createPresenter(): SchoolRankingMvp.IPresenter {
        val analyticsManager = DatasourceFactory.analyticsManager(requireContext())
        val networkManager = DatasourceFactory.getNetworkManager(requireContext())
        val statsManager = DatasourceFactory.statsManager(requireContext())
        val contentDatasource = DatasourceFactory.contentDatasource(requireContext())
        val staticContentManager = DatasourceFactory.getStaticContentManager(requireContext())
        val dynamicContentManager = DatasourceFactory.getDynamicContentManager(requireContext())
        val eventsManager = DatasourceFactory.appEventsManager(requireContext())
        return SchoolRankingPresenter(analyticsManager, networkManager, statsManager, contentDatasource, staticContentManager, dynamicContentManager, eventsManager)
    }

    /**
     * Assigned in onViewCreated, so displaySchoolsRanking must not run before the view has been
     * created or the lateinit access throws.
     */
    private lateinit var schoolsRankingAdapter: RankingSchoolsAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_schools_ranking, container, false)
    }

    /**
     * Both adapters are assigned before loadSchoolsRanking is called, because the presenter may
     * answer through display methods that read the lateinit adapter fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The users list and the schools list share the same setup and receive the presenter so
        // their rows can report back to it.
        initRecyclerView(view.findViewById(R.id.recycler_view_users))
        usersRankingAdapter = RankingUsersAdapter(presenter)
        view.findViewById<RecyclerView>(R.id.recycler_view_users).adapter = usersRankingAdapter

        initRecyclerView(view.findViewById(R.id.recycler_view_schools))
        schoolsRankingAdapter = RankingSchoolsAdapter(presenter)
        view.findViewById<RecyclerView>(R.id.recycler_view_schools).adapter = schoolsRankingAdapter


        presenter?.loadSchoolsRanking()
    }

    /**
     * A GridLayoutManager with a span count of 1 lays the rows out as a single column, separated
     * by grey dividers and given the theme's border color.
     */
    private fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.apply {
            layoutManager = GridLayoutManager(this@SchoolsRankingFragment.context, 1)
            addItemDecoration(DividerItemDecoration(requireContext(), R.drawable.divider_grey_light, false, false))
            AppThemeManager.applyThemedBorderColor(this)
        }
    }

    /**
     * userSchoolPosition is zero-based here and is shifted by one for the Snapchat sticker, so
     * position 0 is shared as rank 1. An empty invite HTML hides the whole sharing card, while an
     * empty ranking-state HTML only leaves that header web view unloaded.
     */
    override fun displaySchoolsRanking(cardInviteHTML : String?,
                                       schools: List<ApiSchoolRanking>,
                                       userSchoolPosition: Int,
                                       cardRankingStateHTML : String?,
                                       schoolsCount: Int,
                                       rankLabel: String?,
                                       rankIndicator: String?
    ) {

        if(!TextUtils.isEmpty(cardInviteHTML)) {
            AppThemeManager.applyThemedBorderColor(view?.findViewById(R.id.card_schools_sharing))
            // The web view client is set after the template is loaded; it passes this fragment as
            // its listener.
            view!!.findViewById<BalthazarWebView>(R.id.webview_school_sharing_header).loadMustacheTemplate(
                BalthazarWebViewTemplate.SINGLE_POST,
                SimpleMustacheData.create(null, cardInviteHTML, AppThemeManager.getMainColorAsHex()))
            view!!.findViewById<BalthazarWebView>(R.id.webview_school_sharing_header)
                .webViewClient = BalthazarRankingWebViewClient(this)
        } else {
            view!!.findViewById<LinearLayout>(R.id.card_schools_sharing).visibility = View.GONE
        }

        if(!TextUtils.isEmpty(cardRankingStateHTML)) {
            view!!.findViewById<BalthazarWebView>(R.id.webview_schools_ranking_header).loadMustacheTemplate(
                BalthazarWebViewTemplate.SINGLE_POST,
                SimpleMustacheData.create(null, cardRankingStateHTML, AppThemeManager.getMainColorAsHex()))
            view!!.findViewById<BalthazarWebView>(R.id.webview_schools_ranking_header)
                .webViewClient = BalthazarRankingWebViewClient(this)
        }
        // The ranking card gets the themed border whether or not its HTML header was loaded.
        AppThemeManager.applyThemedBorderColor(view?.findViewById(R.id.card_schools_ranking))

        // The adapter receives the user's school position together with the list of schools.
        schoolsRankingAdapter.setItemList(schools, userSchoolPosition)
        // The "more" button is made visible on every call, and both click listeners are replaced
        // each time rather than added.
        view!!.findViewById<ThemedButtonView>(R.id.txt_more_schools_ranking).visibility = View.VISIBLE
        view!!.findViewById<ThemedButtonView>(R.id.txt_more_schools_ranking).setOnClickListener {
            presenter?.onMoreSchoolsRankingClicked()
        }
        view!!.findViewById<ThemedButtonView>(R.id.btn_invite).setOnClickListener {
            presenter?.onInviteButtonClicked()
        }

        // The Snapchat button is only shown when the Snapchat feature is available and there is a rank to share
        if (SnapchatUtils.isSnapchatFeatureAvailable(requireContext()) && !TextUtils.isEmpty(rankLabel) && !TextUtils.isEmpty(rankIndicator)) {
            view!!.findViewById<LinearLayout>(R.id.btn_snapchat_school).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.btn_snapchat_school).setOnClickListener {
                // rankLabel can still be null at this point is not possible, because the condition
                // above requires it to be non-empty; the school share uses its own two text lines
                // and false to mark it as a school share.
                onClickButtonSnapchat(userSchoolPosition + 1, rankLabel,schoolsCount, rankIndicator, getString(R.string.ranking_snap_school_part1_text), getString(R.string.ranking_snap_school_part2_text),false)
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.btn_snapchat_school).visibility = View.GONE
        }
    }

    /**
     * The shared text is the engagement text, a blank line, then the app deeplink; a chooser lets
     * the user pick the target app.
     */
    override fun displayShareDialog(engagementText: String) {
        val deeplinkUrl = BaseMvpActivity.getAppsflyerDeeplink(context, SharingType.APPLICATION, getString(R.string.app_name))
        val body = "$engagementText\n\n$deeplinkUrl"

        startActivity(Intent.createChooser(IntentUtils.createShareIntent(body), getString(R.string.sharingScreen_others_button_text)))
    }

    /**
     * Loader and content are swapped with INVISIBLE rather than GONE, so the hidden view keeps its
     * layout space.
     */
    override fun showLoading(show: Boolean) {
        if(show) {
            view!!.findViewById<LoaderView>(R.id.loader_view).visibility = View.VISIBLE
            view!!.findViewById<NestedScrollView>(R.id.scroll_view).visibility = View.INVISIBLE
        } else {
            view!!.findViewById<LoaderView>(R.id.loader_view).visibility = View.INVISIBLE
            view!!.findViewById<NestedScrollView>(R.id.scroll_view).visibility = View.VISIBLE
        }
    }

    /**
     * Assigned in onViewCreated alongside the schools adapter; displayUsersRanking depends on that
     * having happened.
     */
    private lateinit var usersRankingAdapter: RankingUsersAdapter
    /**
     * rankInSchool is zero-based and is shifted by one before sharing. Unlike the school card, the
     * Snapchat listener is set here whenever the feature is available, without checking rankLabel
     * or rankIndicator.
     */
    override fun displayUsersRanking(cardTitleHTML: String?,
                                     schoolInstitutName: String?,
                                     rankInSchool: Int,
                                     totalUsersInSchool: Int,
                                     rankLabel: String?,
                                     topUsersOfSchool: List<ApiUserRanking>,
                                     avatarsMediasMap: Map<String, MediaWithFile?>?,
                                     rankIndicator: String?
    ) {

        if(!TextUtils.isEmpty(cardTitleHTML)) {
            view!!.findViewById<BalthazarWebView>(R.id.webview_users_ranking_header).loadMustacheTemplate(
                BalthazarWebViewTemplate.SINGLE_POST,
                SimpleMustacheData.create(null, cardTitleHTML, AppThemeManager.getMainColorAsHex()))
            view!!.findViewById<BalthazarWebView>(R.id.webview_users_ranking_header)
                .webViewClient = BalthazarRankingWebViewClient(this)
        }

        // The adapter receives the top users, the user's rank in the school and the avatar map,
        // which may be null.
        usersRankingAdapter.setItemList(topUsersOfSchool, rankInSchool, avatarsMediasMap)

        view!!.findViewById<ThemedButtonView>(R.id.txt_more_users_ranking).setOnClickListener {
            presenter?.onMoreUserRankingClicked()
        }

        // Hide the Snapchat button when the Snapchat feature isn't available
        if (SnapchatUtils.isSnapchatFeatureAvailable(requireContext())) {
            view!!.findViewById<LinearLayout>(R.id.btn_snapchat_kit).setOnClickListener {
                onClickButtonSnapchat(rankInSchool + 1, rankLabel, totalUsersInSchool, rankIndicator, getString(R.string.ranking_snap_part1_text), getString(R.string.ranking_snap_part2_text),true)
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.btn_snapchat_kit).visibility = View.GONE
        }
    }

    /**
     * Both full-page openings start the same SimpleFragmentActivity and differ only in the title
     * string they pass.
     */
    override fun openFullSchoolsRankingPage() {
        startActivity(SimpleFragmentActivity.getStartingIntent(requireContext(), getString(R.string.ranking_numberOfStudentsRanking_title_text)))
    }

    override fun openFullUsersRankingPage() {
        startActivity(SimpleFragmentActivity.getStartingIntent(requireContext(), getString(R.string.ranking_studyTimeRanking_title_text)))
    }

    /**
     * The sharing card is hidden together with the ranking card, so no invite is offered without a
     * schools ranking.
     */
    override fun hideSchoolsRanking() {
        view!!.findViewById<ConstraintLayout>(R.id.card_schools_ranking).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.card_schools_sharing).visibility = View.GONE
    }

    /**
     * rankInSchool here is already one-based. usersSharing is true for the users card and false
     * for the schools card.
     */
    private fun onClickButtonSnapchat(
        rankInSchool: Int,
        rankLabel: String?,
        totalUsersInSchool: Int,
        rankIndicator: String?,
        labelLine1: String,
        labelLine2: String,
        usersSharing:Boolean
    ) {
        // The presenter is notified before the sticker is built, so it hears about the click even
        // if sending is skipped later.
        presenter?.onSnapchatSharingButtonClicked(usersSharing)
        val appsFlyerDeeplink = getString(R.string.appsflyer_deeplink_snapchat_app_unique)
        // When rankLabel is null the number itself is used as the label, so a rank of 3 shows as
        // "3".
        view!!.findViewById<SnapchatStickerRankingView>(R.id.snapchat_view).init(
            rankInSchool,
            rankLabel?: rankInSchool.toString(),
            totalUsersInSchool,
            rankIndicator,
            labelLine1,
            labelLine2
        )
        // Wait for the sticker view to be laid out before sending it
        view!!.findViewById<SnapchatStickerRankingView>(R.id.snapchat_view).post {
            // The feature is checked again when the posted runnable runs, because it runs later
            // than the click.
            if (SnapchatUtils.isSnapchatFeatureAvailable(requireContext())) {
                SnapchatUtils.sendStickerToSnapchat(requireContext(), view!!.findViewById(
                    R.id.snapchat_view), SNAPCHAT_STICKER_FILENAME, appsFlyerDeeplink)
            }
        }
    }

    /**
     * Scrolls so the top of the schools card reaches the top of the scroll view, falling back to 0
     * when the card is missing. Any exception, such as a null view after the view is destroyed, is
     * logged instead of rethrown.
     */
    override fun onOpenSchoolsRankingClicked() {
        try {
            view!!.findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0, view?.findViewById<ConstraintLayout>(R.id.card_schools_ranking)?.top?:0 )
        } catch (ex: Exception) {
            Timber.e("Could not scroll to number studens ranking")
        }
    }


    /**
     * Nothing needs to happen when a header page finishes loading.
     */
    override fun onPageFinishedLoading() {
    }

    /**
     * The image viewer is started from the fragment's host activity.
     */
    override fun openImageUrl(url: String?) {
        // A null url is passed through as it is.
        PhotoViewerActivity.start(getLifecycleActivity(), url)
    }

    companion object {

        /**
         * Name given to the sticker when it is sent to Snapchat.
         */
        private const val SNAPCHAT_STICKER_FILENAME = "snap_ranking_sticker"

        /**
         * Takes no arguments, since the fragment fetches everything it shows through its
         * presenter.
         */
        fun newInstance(): SchoolsRankingFragment {
            return SchoolsRankingFragment()
        }
    }

}
