/*
 * Shows one discipline's chapters as expandable sections in a single-column sectioned
 * RecyclerView, acting as the view half of an MVP pair whose presenter does the loading and calls
 * back into the display methods here. The fragment arguments hold one of three lookup keys: a
 * Category, an id or a title. On resume the presenter is asked to load by whichever key is
 * present, and it answers through displayList, displayDailyQuiz, displayCustomerBanner and the
 * open methods. Section expansion choices are kept in a map shared with every section, so they
 * survive list rebuilds while the fragment lives. Between onStart and onStop the fragment listens
 * on EventBus, reloading on subscription changes and offering a retry dialog after a failed
 * purchase.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.adaptive.AdaptiveHelper
import com.jaldevan.balthazar.android.core.analytics.AppsFlyerEventsTracker
import com.jaldevan.balthazar.android.core.datasources.ContentLockedManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryHighlighTag
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusAfterPurchaseEvent
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubcriptionStatusChangedEvent
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.ListPaddingDecoration
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.AnnalOrEssentialActivity
import com.jaldevan.balthazar.android.ui.main.annals.locked.AnnalOrEssentialLockedActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.ChapterContentActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.ContentWithSubjectItem
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoActivity
import com.jaldevan.balthazar.android.utils.ConnectivityUtils
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import kotlinx.android.synthetic.main.fragment_course_chapter_list_sectioned.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class DisciplineChaptersListFragment : AbstractMainFragment<DisciplineChaptersListMvp.IPresenter>(),
    DisciplineChaptersListMvp.IView {

    companion object {
        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        private const val EXTRA_ID = "EXTRA_ID"
        /**
         * Unlike the two keys above, this one is public, so code outside this class can refer to
         * it.
         */
        const val EXTRA_CATEGORY_TITLE = "EXTRA_CATEGORY_TITLE"

        /**
         * Each factory stores exactly one key. doRefreshData tries category, then id, then title,
         * so a null argument here leaves no key that loads anything.
         */
        fun newInstance(disciplineCategory: Category?): DisciplineChaptersListFragment {
            val fragment = DisciplineChaptersListFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_CATEGORY, disciplineCategory)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstanceByDisciplineId(disciplineId: String?): DisciplineChaptersListFragment {
            val fragment = DisciplineChaptersListFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_ID, disciplineId)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstanceByDisciplineTitle(disciplineTitle: String?): DisciplineChaptersListFragment {
            val fragment = DisciplineChaptersListFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_CATEGORY_TITLE, disciplineTitle)
            fragment.arguments = bundle
            return fragment
        }

    }

   private var adapter: SectionedRecyclerViewAdapter? = null
    /**
     * Keyed by category id(). Every ExpandableChapterListSection built in displayList receives
     * this same map, and it is not cleared when the list is rebuilt.
     */
    private val expandedSectionStates: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Set just before opening an annals, essentials or library page. onResume reads it once and
     * clears it, so only the resume right after that page skips the full reload.
     */
    private var doNotReloadChaptersListOnResume = false

    /**
     * Builds every dependency from the attached context, so this needs the fragment to be
     * attached. The quiz-of-the-day switch comes from a boolean resource rather than from the
     * presenter's own data.
     */
    override fun createPresenter(): DisciplineChaptersListMvp.IPresenter {
        val libraryBookContentDatasource = DatasourceFactory.libraryBookContentDatasource(requireContext())
        val contentProgressionManager = DatasourceFactory.contentProgressionManager(requireContext())
        val businessDatasource = DatasourceFactory.businessDataSource(requireContext())
        val libraryBookManager = DatasourceFactory.libraryBookManager(requireContext())
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(requireContext())
        val userSessionManager = DatasourceFactory.getUserSessionManager(requireContext())
        val contentLockedManager = ContentLockedManager(requireContext())
        val appEventsManager = DatasourceFactory.appEventsManager(requireContext())
        val isQuizOfTheDayEnabled = resources.getBoolean(R.bool.isQuizOfTheDayEnabled)
        return DisciplineChaptersListPresenter(
            libraryBookContentDatasource,
            contentProgressionManager,
            businessDatasource,
            libraryBookManager,
            nomadPlusManager,
            userSessionManager,
            contentLockedManager,
            appEventsManager,
            isQuizOfTheDayEnabled
            )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_chapter_list_sectioned, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created here. Display methods called before this point use adapter?. and
        // therefore change nothing.
        initRecyclerView()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so the @Subscribe methods below only fire while the
        // fragment is started.
        EventBus.getDefault().register(this)

        // clear saved quizzes path
        AdaptiveHelper.clearQuizzesPath()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // After a page opened with the flag set, only the media file state is refreshed and the
        // sections keep their current content. Every other resume, including the first, reloads
        // the whole list.
        if (doNotReloadChaptersListOnResume) {
            doNotReloadChaptersListOnResume = false
            presenter?.reloadEssentialsAnnalsMediaFilesState()
        } else {
            doRefreshData()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the discipline that displayList stored in SharedBundle.
        SharedBundle.tempDisciplineOpened = null
    }

    private fun doRefreshData() {
        // Elvis chain: when a Category argument exists, the id and title are ignored, and the
        // title is only used when neither a category nor an id is present.
        arguments?.getParcelable<Category>(EXTRA_CATEGORY)?.let { disciplineCategory ->
            presenter?.loadDisciplineChapters(disciplineCategory)
        }?: arguments?.getString(EXTRA_ID)?.let { disciplineId ->
            presenter?.loadDisciplineChaptersById(disciplineId)
        } ?:arguments?.getString(EXTRA_CATEGORY_TITLE)?.let { disciplineTitle ->
            presenter?.loadDisciplineChaptersByTitle(disciplineTitle)
        }
    }

    private fun initRecyclerView() {
        adapter = SectionedRecyclerViewAdapter()
        // A span count of 1 gives a single column.
        val layoutManager = GridLayoutManager(context, 1)
        course_chapter_list_recyclerview.addItemDecoration(ListPaddingDecoration(
            requireContext(),
            0,
            resources.getDimensionPixelSize(R.dimen.spacing_small)
        ))
        course_chapter_list_recyclerview.layoutManager = layoutManager
        course_chapter_list_recyclerview.adapter = adapter
    }

    override fun toggleLoading(show: Boolean) {
        list_progressbar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun displayDailyQuiz(disciplineTitle: String?) {

        // Card text is the quiz-of-the-day label, a line break, then the discipline title, or
        // nothing after the break when the title is null.
        btn_quiz.text = getString(R.string.challengeScreen_quizOfDay_card_title_text) + '\n' + (disciplineTitle?:"")
        btn_quiz.visibility = View.VISIBLE
        btn_quiz.setOnClickListener {
            presenter?.onQuizOfTheDayButtonClicked()
        }
    }

    override fun openDailyQuiz(disciplineCategory: Category?) {
        requireContext().let { context ->
            startActivity(
                QuizActivity.getQuizPersoStartingIntent(
                    context,
                    disciplineCategory
                )
            )
        }
    }

    override fun openEssentialOrAnnalsPage(category: Category) {
        // Returning from this page triggers reloadEssentialsAnnalsMediaFilesState instead of a
        // full reload.
        doNotReloadChaptersListOnResume = true
        startActivity(AnnalOrEssentialActivity.getStartingIntent(context, category, false))
    }

    override fun openEssentialOrAnnalsPageAsLocked(category: Category) {
        doNotReloadChaptersListOnResume = true
        startActivity(AnnalOrEssentialLockedActivity.getStartingIntent(context, category))
    }

    override fun displayDisciplineNotFoundError() {
        startActivity(MainActivity.getHomeStartingIntent(requireContext()))
        // Sends the user home and closes the host activity, so this screen is not left behind on
        // the back stack.
        lifecycleActivity?.finish()
    }

    override fun displayDisciplineTitle(title: String?) {
        (lifecycleActivity as? DisciplineChaptersListActivity)?.setupToolbar(title ?: "")
    }

    override fun displayList(itemsMap: Map<Category, List<ChapterListItem>>, disciplineCategory: Category, displayNomadPlusLinksForAnnalsAndEssentialsLB: Boolean, inForceSyncedBook: Boolean, subDisciplineSectionWithEssentialsMap: Map<Category, List<ContentWithSubjectItem>>?) {
        // Each call rebuilds every section from scratch. Expansion state is carried over only
        // through expandedSectionStates.
        adapter?.removeAllSections()
        itemsMap.forEach {
            // An annexe is a section whose category has the EXTRA content type or EXTRA highlight
            // tag, excluding the discipline's own section.
            val isNomadPlusAnnexe = (it.key.contentType == ContentType.EXTRA || it.key.highlightTag == CategoryHighlighTag.EXTRA) && !(it.key.id == disciplineCategory.id)
            // Annals or essentials sub-discipline sections count as Nomad Plus content only when
            // inForceSyncedBook is true.
            val isNomadPlusAnnalOrEssential = (it.key.isSubDisciplineAnnals || it.key.isSubDisciplineEssentials) && inForceSyncedBook
            val isNomadPlusContent = isNomadPlusAnnexe || isNomadPlusAnnalOrEssential
            val expanded: Boolean? = expandedSectionStates[it.key.id()]
            val isDisciplineSection = disciplineCategory.id() == it.key.id()
            // Stored true gives expanded and stored false gives collapsed. With nothing stored,
            // ordinary sections start expanded and Nomad Plus content starts collapsed, so an
            // EXTRA annexe the user never toggled stays closed.
            val isExpanded: Boolean = expanded == true || (!isNomadPlusContent && expanded == null)
            // Each section receives the shared state map, the presenter, the adapter and its
            // optional essentials items, which are looked up by the same category key.
            val section = ExpandableChapterListSection(
                it.key,
                it.value,
                isDisciplineSection,
                expandedSectionStates,
                isExpanded,
                (presenter as DisciplineChaptersListMvp.IPresenter),
                adapter,
                displayNomadPlusLinksForAnnalsAndEssentialsLB,
                subDisciplineSectionWithEssentialsMap?.get(it.key)
            )
            adapter?.addSection(section)
        }
        adapter?.notifyDataSetChanged()

        // Records the shown discipline in SharedBundle. onDestroy resets it to null.
        SharedBundle.tempDisciplineOpened = disciplineCategory
    }

    override fun refreshList() {
        adapter?.notifyDataSetChanged()
    }

    override fun openSingleCoursePage(parentCategory: Category) {
        startActivity(CourseActivity.getCourseStartingIntent(requireContext(), parentCategory))
    }

    override fun openSingleQuizPage(parentCategory: Category) {
        startActivity(QuizActivity.getQuizStartingIntent(requireContext(), parentCategory))
    }

    override fun displayMinScoreDialogToUnlockNextChapter(
        minScoreToUnlockSecondaryQuiz: Float,
        chapterTotalQuestionsCount: Int
    ) {
        // Converts the percentage into a question count, truncating. For example, 60 over 20
        // questions gives 12.0, so 12; 75 over 10 gives 7.5, so 7.
        val message = getString(
            R.string.concoursAvenir_courseAndQuiz_courseChapterListScreen_popupNextQuizNotUnlocked_text,
            (minScoreToUnlockSecondaryQuiz / 100f * chapterTotalQuestionsCount).toInt()
        )
        SimpleDialogFragment.newInstance(getString(R.string.common_errorView_title_text), message)
            .show(requireFragmentManager(), "SimpleDialogFragment")
    }

    override fun openChapterPage(chapterCategory: Category) {
        startActivity(
            ChapterContentActivity.getStartingIntent(
                requireContext(),
                chapterCategory
            )
        )
    }

    override fun displayCustomerBanner(disciplineCategoryWithIcon: CategoryWithIcon?) {
        // The banner view may be absent from the inflated layout, and then nothing is shown. The
        // click hands the same category back to the presenter.
        customer_banner_view?.let { customerBannerView ->
            customer_banner_view?.visibility = View.VISIBLE
            customerBannerView.initForDiscipline(disciplineCategoryWithIcon)

            customerBannerView.setOnClickListener {
                presenter?.onCustomerBannerClicked(disciplineCategoryWithIcon)
            }
        }
    }

    override fun displaySpecialQuizButton(title: String?) {
        btn_quiz_weekly.visibility = View.VISIBLE
        btn_quiz_weekly.text = title
        btn_quiz_weekly.setOnClickListener {
            presenter?.onSpecialQuizButtonClicked()
        }
    }

    override fun openQuizPage(disciplineCategory: Category) {
        startActivity(
            QuizActivity.getQuizStartingIntent(
                requireContext(),
                disciplineCategory
            )
        )
    }

    override fun displayPDFDownloadError() {
        // Redraws the list first so rows reflect the failed download before the dialog appears.
        adapter?.notifyDataSetChanged()

        try  {
            // Offline gives a connectivity message, otherwise a generic download error. Any
            // exception while showing the dialog is logged, not thrown.
            if (!ConnectivityUtils.isOnline(context)) {
                SimpleDialogFragment.newInstance(getString(R.string.courseAndQuiz_quizChapterListScreen_mediaDownload_internetNotReachable_message_text))
                    .show(requireFragmentManager(), "SimpleDialogFragment")
            } else {
                SimpleDialogFragment.newInstance(getString(R.string.training_annals_annalsContentScreen_subject_download_error_android_text))
                    .show(requireFragmentManager(), "SimpleDialogFragment")
            }
        } catch (e : java.lang.Exception) {
            Timber.e("Could not display Media Download error popin")
        }

    }

    override fun onPDFDownloaded(position: Int, item: ChapterListItem) {
        // Redraws the entire list; the position and item are not used to target a single row.
        adapter?.notifyDataSetChanged()
    }

    override fun openLibraryBookPage(book: LibraryItem, userSubscribed: Boolean) {
        // The flag is set before the type check. Only LibraryBook items start an activity; other
        // LibraryItem types do nothing here.
        doNotReloadChaptersListOnResume = true
        when (book) {
            is LibraryBook -> {
               startActivity(LibraryBookInfoActivity.getStartingIntent(requireContext(), book))
            }
            else -> { }
        }
    }

    override fun launchSubscriptionPage(productPageId: String?) {
        // The live purchase observer is only attached when purchases are configured, and a failure
        // to attach is just logged. The purchase page opens in every case.
        if (DatasourceFactory.nomadPlusManager(requireContext()).isPurchaseConfiguredForApp()) {
            try {
                DatasourceFactory.nomadPlusManager(requireContext()).addLiveObserverForPurchase(this) { onPurchased(it) }
            } catch (e: Exception) {
                Timber.e("Could not init Fenteno.livePurchase")
            }
        }
        startActivity(NomadPlusPurchaseActivity.getStartingIntent(requireContext(), productPageId))
    }

    private fun onPurchased(productVendorId: String?) {
        // A null vendor id is ignored. Otherwise the purchase is passed to the manager and a
        // subscription-finished event is tracked.
        productVendorId?.also {
            Timber.i("User live purchased from Chapters fragment : $it")
            DatasourceFactory.nomadPlusManager(requireContext()).onPurchaseReady(it)
            AppsFlyerEventsTracker(requireContext()).trackSubscriptionFinished()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNomadPlusSubscriptionStatusChanged(event: NomadPlusSubcriptionStatusChangedEvent?) {
        // A subscription change can alter which content is locked, so the whole list is reloaded
        // on the main thread.
        doRefreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNomadPlusAfterPurchaseError(event: NomadPlusAfterPurchaseEvent) {
        Timber.e("onNomadPlusAfterPurchaseError")
        displayNomadPlusAfterPurchaseError(event)
    }

    private fun displayNomadPlusAfterPurchaseError(event: NomadPlusAfterPurchaseEvent) {
        val errorDialog = BigDialogFragment.newInstance(
            getString(R.string.common_errorView_title_text),
            getString(R.string.nomadplus_store_error_message_text),
            getString(R.string.common_alert_retryButton_text),
            getString(R.string.common_alert_cancelButton_text),
            R.layout.dialog_with_support_button
        )
        // Retry first calls onReturnFromPurchasePage, then resubmits the event's vendor id through
        // onPurchaseReady. Cancel only dismisses the dialog.
        errorDialog.setListener(object: BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                DatasourceFactory.nomadPlusManager(requireContext()).onReturnFromPurchasePage()
                DatasourceFactory.nomadPlusManager(requireContext()).onPurchaseReady(event.productVendorId!!)
            }
            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) { }
        })
        try {
            // Shown with the host activity's fragment manager. A failure to show is logged instead
            // of propagating.
            errorDialog.show(lifecycleActivity!!.supportFragmentManager, "dialog_nomad_plus_after_purchase_error")
        } catch (e: Exception) {
            Timber.e("Could not display error dialog")
        }

    }

}
