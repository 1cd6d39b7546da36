/*
 * Shows a grid of disciplines or categories for one of four modes that the factory methods record
 * in the arguments: a main home tab, the children of a category, a library book's home, or a
 * training type. Each onResume reads those arguments again and asks the presenter for data. The
 * presenter then calls back the display and open methods to fill the RecyclerViews, show errors,
 * ads and top buttons, or start other screens. The two lists and the span lookups share
 * maxColumnCount, and on tablets a parent fragment listener can take discipline selections instead
 * of a new activity.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.ads.AdsType
import com.jaldevan.balthazar.android.core.ads.AdsUtils
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryCropType
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryFormat
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryDisplayType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedTextView
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list.DisciplineChaptersListActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.QuizSingleResultsActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher.LibraryBookSwitcherFragment
import com.jaldevan.balthazar.android.ui.main.results.dimensionTest.DimensionTestResultsActivity
import com.jaldevan.balthazar.android.ui.main.training.TrainingFragment
import com.jaldevan.balthazar.android.ui.main.training.TrainingType
import com.jaldevan.balthazar.android.ui.main.training.examWording.TrainingExamWordingFragment
import com.jaldevan.balthazar.android.ui.oral.video.record.VideoRecordingActivity
import com.jaldevan.balthazar.android.ui.oral.video.record.VideoRecordingTutoActivity
import com.jaldevan.balthazar.android.ui.oral.video.review.VideoAutoReviewActivity
import com.jaldevan.balthazar.android.utils.AnimateUtils
import com.jaldevan.balthazar.android.utils.ContentUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.IntentUtils
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.jaldevan.balthazar.android.utils.TabletUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import timber.log.Timber

class DisciplineListFragment : AbstractMainFragment<DisciplineListMvp.IPresenter>(), DisciplineListMvp.IView {

    /**
     * Read from the arguments in onViewCreated, so it is still false during onAttach; it decides
     * whether the library book switcher is shown and ads are reloaded.
     */
    private var isMainTab = false
    /**
     * Limits the main tab's category load to the first onResume of this fragment instance; it is a
     * plain field, so a newly created fragment loads again.
     */
    private var mainTabLoadedOnce = false
    /**
     * Shared by initRecyclerView and every span lookup; the lookups read it when the grid lays
     * out, so the most recent initRecyclerView call sets the value that both lists use.
     */
    private var maxColumnCount = 2
    /**
     * Set only when the parent fragment implements the listener; when it is null, discipline opens
     * start a new activity instead.
     */
    private var mListener: DisciplineListFragmentListener? = null

    companion object {

        private const val EXTRA_AS_MAIN_TAB = "EXTRA_AS_MAIN_TAB"
        private const val EXTRA_TRAINING_TYPE = "EXTRA_TRAINING_TYPE"
        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        private const val EXTRA_LIBRARY_BOOK = "EXTRA_LIBRARY_BOOK"

        /**
         * Main-tab mode with a category; onResume uses the category for the toolbar and loads the
         * current library book home once rather than the category's children.
         */
        fun newInstanceAsMainTab(category: Category?): DisciplineListFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_CATEGORY, category)
            args.putBoolean(EXTRA_AS_MAIN_TAB, true)
            val fragment = DisciplineListFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Without EXTRA_AS_MAIN_TAB, onResume loads this category's disciplines on every resume
         * and shows a back-enabled toolbar.
         */
        fun newInstanceForCategoryChildren(parentCategory: Category?): DisciplineListFragment {
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_CATEGORY, parentCategory)
            val fragment = DisciplineListFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Library book mode; onResume loads the book's disciplines by id and titles the toolbar
         * with the book.
         */
        fun newInstanceForLibraryBookHome(libraryBook: LibraryBook?): DisciplineListFragment {
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_LIBRARY_BOOK, libraryBook)
            val fragment = DisciplineListFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Training mode counts as a main tab, so it also gets the book switcher and ad reloads,
         * and it sets no category.
         */
        fun newInstanceForTrainingType(trainingType: TrainingType): DisciplineListFragment {
            val args = Bundle()
            args.putBoolean(EXTRA_AS_MAIN_TAB, true)
            args.putSerializable(EXTRA_TRAINING_TYPE, trainingType)
            val fragment = DisciplineListFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Builds the presenter from the context's data sources and preferences, so it needs the
     * fragment to be attached.
     */
    override fun createPresenter(): DisciplineListMvp.IPresenter {
        val mContext = requireContext()
        return DisciplineListPresenter(
                DatasourceFactory.libraryBookContentDatasource(mContext),
                DatasourceFactory.contentProgressionManager(mContext),
                DatasourceFactory.businessDataSource(mContext),
                DatasourceFactory.libraryBookManager(mContext),
                DatasourceFactory.nomadPlusManager(mContext),
                DatasourceFactory.getUserSessionManager(mContext),
                DatasourceFactory.analyticsManager(mContext),
                DatasourceFactory.appEventsManager(mContext),
                DatasourceFactory.adsManager(mContext),
                SharedPreferencesUtils.getInstance(mContext)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discipline_list, container, false)
    }

    /**
     * The parent fragment, not the activity, is checked for the listener, so a fragment hosted
     * directly by an activity never forwards selections.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityListener?.setupSearchIcon(displaySearchIcon())
        parentFragment?.let {
            if (it is DisciplineListFragmentListener) {
                mListener = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isMainTab = arguments?.getBoolean(EXTRA_AS_MAIN_TAB, false) == true
        if (isMainTab) {
            setupLibraryBookSwitcher()
        } else {
            // Outside main-tab mode the switcher container is removed from the layout so it takes
            // no space.
            view?.findViewById<FrameLayout>(R.id.container_fragment_switcher_librarybooks)!!.visibility = View.GONE
        }
    }

    /**
     * Each argument kind is checked on its own, so a bundle that holds more than one of them
     * triggers several loads in this order: category, library book, training type.
     */
    override fun onResume() {
        super.onResume()
        arguments?.getParcelable<Category>(EXTRA_CATEGORY)?.also {
            setupToolbar(it.title, !isMainTab, null)
            // A child category list reloads on every resume, so progress changes made on screens
            // opened from here show on return.
            if (!isMainTab) {
                presenter?.loadDisciplines(it)
            } else if (!mainTabLoadedOnce) {
                presenter?.loadDataForCurrentLibraryBookHome()
                mainTabLoadedOnce = true
            }
        }

        arguments?.getParcelable<LibraryBook>(EXTRA_LIBRARY_BOOK)?.let {
            setupToolbar(it.title, true, null)
            presenter?.loadDisciplines(it.id, false)
        }

        // Read with a safe cast, so a missing or foreign value skips the training load.
        val trainingType = arguments?.getSerializable(EXTRA_TRAINING_TYPE) as? TrainingType
        trainingType?.let { presenter?.loadTrainingDisciplines(it, isMainTab) }

        if (isMainTab) {
            presenter?.reloadAds()
        }
    }

    /**
     * The tag check stops a second switcher from being added when the child fragment manager has
     * already restored one after recreation.
     */
    private fun setupLibraryBookSwitcher() {
        if (childFragmentManager.findFragmentByTag(LibraryBookSwitcherFragment::class.java.simpleName) == null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_fragment_switcher_librarybooks, LibraryBookSwitcherFragment.newInstance(), LibraryBookSwitcherFragment::class.java.simpleName)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Any call after the view is destroyed throws here because of the non-null assertion.
     */
    override fun toggleProgress(isLoading: Boolean) {
        view?.findViewById<LoaderView>(R.id.progress)!!.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Builds a new adapter for every call instead of updating the old one, so a selection made
     * earlier is dropped.
     */
    override fun displayDisciplinesList(itemsList: List<DisciplineListItem>, displayType: CategoryDisplayType?) {
        view?.findViewById<ErrorView>(R.id.list_error_view)!!.visibility = View.GONE

        val listRecyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)!!
        initRecyclerView(listRecyclerView, displayType)

        val listAdapter = DisciplineListAdapter(presenter!!, displayType, isMainTab)
        listAdapter.setItemList(itemsList)
        listRecyclerView.adapter = listAdapter
        AnimateUtils.showFadeIn(view?.findViewById(R.id.recycler_view))

        if (TabletUtils.isTablet(requireContext())) {
            // On tablets, preselect the first discipline that has no sub-disciplines, sections or interdisciplines
            val selectedListItem = itemsList.firstOrNull {
                if (ContentType.DISCIPLINE == it.category.category?.contentType) {
                    !ContentUtils.containsDisciplineOrSuperDisciplinesOrSectionsOrInterdisciplines(
                            DatasourceFactory.libraryBookContentDatasource(requireContext()), it.category.category!!)
                } else {
                    false
                }
            }
            // Preselection happens only when a parent listener exists, which makes the first leaf
            // discipline open in that listener at once.
            if (selectedListItem != null && mListener != null && selectedListItem.category.category != null) {
                mListener?.onDisciplineOpen(selectedListItem.category.category!!)
                (view?.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter as? DisciplineListAdapter)?.setCurrentSelection(selectedListItem)
            }
        }

        // The lookup is set after the layout manager is replaced, because initRecyclerView creates
        // a new GridLayoutManager without one.
        addSpanSpizeLookup(listRecyclerView, listAdapter)
    }

    private fun addSpanSpizeLookup(listRecyclerView: RecyclerView, listAdapter: DisciplineListAdapter) {
        (listRecyclerView.layoutManager as? GridLayoutManager)?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A null answer from the adapter means the item fills the full row; with
            // maxColumnCount 2, a null gives 2 spans and a regular item would usually give 1.
            override fun getSpanSize(position: Int): Int {
                return listAdapter.getSpanSize(position, maxColumnCount) ?: maxColumnCount
            }
        }
    }

    /**
     * A null or empty section description falls back to the default title string.
     */
    override fun displayHomeNomadPlusList(sectionDescription: String?, itemsList: List<DisciplineListItem>, displayType: CategoryDisplayType?) {
        view?.findViewById<TextView>(R.id.txt_title_nomadplus)!!.text = if (TextUtils.isEmpty(sectionDescription)) getString(R.string.home_nomadPlus_title_default) else sectionDescription

        val listRecyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view_nomadplus)!!
        initRecyclerView(listRecyclerView, displayType)

        val listAdapter = DisciplineListAdapter(presenter!!, displayType, isMainTab)
        listAdapter.setItemList(itemsList)
        listRecyclerView.adapter = listAdapter
        AnimateUtils.showFadeIn(view?.findViewById(R.id.recycler_view_nomadplus))
        AnimateUtils.showFadeIn(view?.findViewById(R.id.txt_title_nomadplus))

        addSpanSpizeLookup(listRecyclerView, listAdapter)
    }

    /**
     * Clears decorations and rebuilds the grid so that repeated display calls do not pile up
     * decorations or keep an old span count.
     */
    private fun initRecyclerView(listRecyclerView: RecyclerView, displayType: CategoryDisplayType?) {
        try {
            if (listRecyclerView.itemDecorationCount > 0) {
                // The range is fixed before the loop starts, and index 0 is removed each pass, so
                // with 3 decorations the first one is removed three times and all three go.
                for (i in 0 until listRecyclerView.itemDecorationCount) {
                    listRecyclerView.removeItemDecorationAt(0)
                }
            }
        } catch (e: Exception) {
            Timber.e("Error resetting list padding")
        }

        // Reset to 2 first so that a one-column choice from an earlier call does not carry over.
        maxColumnCount = 2
        // One column for the circle display type, for a main tab in tablet mode, or for either app
        // flavor; for example, a grid display type on a phone main tab keeps 2.
        if (CategoryDisplayType.CENTER_CIRCLE == displayType || (resources.getBoolean(R.bool.tablet_mode) && isMainTab) || FlavorUtils.isAppBonsPlans() || FlavorUtils.isAppNomadSchool()) {
            maxColumnCount = 1
        }
        listRecyclerView.layoutManager = GridLayoutManager(context, maxColumnCount)
    }

    /**
     * Buttons are only ever made visible here; a false flag leaves them in whatever state the
     * layout or an earlier call set.
     */
    override fun displayTopButtons(actuQuizExists: Boolean, randomQuizAvailable: Boolean) {
        if (actuQuizExists) {
            view?.findViewById<ThemedTextView>(R.id.btn_quiz_actu)!!.visibility = View.VISIBLE
            view?.findViewById<ThemedTextView>(R.id.btn_quiz_actu)!!.setOnClickListener {
                // Scrolls the outer scroll view to the top edge of the second list, where that
                // list begins.
                view?.findViewById<NestedScrollView>(R.id.scroll_view)!!.scrollTo(0, view?.findViewById<RecyclerView>(R.id.recycler_view_nomadplus)!!.top)
            }
        }
        // The quiz of the day button also needs the resource flag, so a build that disables it
        // never shows it.
        if (resources.getBoolean(R.bool.isQuizOfTheDayEnabled) && randomQuizAvailable) {
            view?.findViewById<ThemedTextView>(R.id.btn_quiz)!!.visibility = View.VISIBLE
            view?.findViewById<ThemedTextView>(R.id.btn_quiz)!!.setOnClickListener {
                presenter?.onQuizOfTheDayButtonClicked()
            }
        }
    }

    override fun displayNoContentError() {
        view?.findViewById<ErrorView>(R.id.list_error_view)!!.setErrorIcon(R.drawable.sad)
        view?.findViewById<ErrorView>(R.id.list_error_view)!!.setErrorTitle(getString(R.string.courseAndQuizDisciplineListScreen_no_content_error_title))
        view?.findViewById<ErrorView>(R.id.list_error_view)!!.setErrorText(getString(R.string.courseAndQuizDisciplineListScreen_no_content_error_details))
        view?.findViewById<ErrorView>(R.id.list_error_view)!!.setErrorButtonListener(getString(R.string.courseAndQuizDisciplineListScreen_no_content_error_contactButton_text)) {
            // Starting the email intent can fail when no app handles it; the failure is only
            // logged.
            try {
                startActivity(IntentUtils.createEmailEmptyContentSupportIntent(context, DatasourceFactory.getUserSessionManager(context)))
            } catch (e: Exception) {
                Timber.e("Could not open email app")
            }
        }
        view?.findViewById<ErrorView>(R.id.list_error_view)!!.visibility = View.VISIBLE
    }

    override fun openQuizOfTheDayPage(trainingType: TrainingType?) {
        startActivity(QuizActivity.getQuizOfDayStartingIntent(requireContext(), trainingType))
    }

    override fun openSingleQuizPage(singleChapterWithQuiz: Category) {
        startActivity(QuizActivity.getQuizStartingIntent(requireContext(), singleChapterWithQuiz))
    }

    override fun openDimensionTestPage(category: Category) {
        startActivity(QuizActivity.getDimensionTestQuizStartingIntent(requireContext(), category))
    }

    override fun openDisciplineListPage(category: Category?) {
        startActivity(DisciplineListActivity.getStartingIntent(requireContext(), category))
    }

    /**
     * With a listener the discipline opens in the parent and the row is marked selected; without
     * one a chapters list activity is started.
     */
    override fun openDisciplinePage(category: Category, item: DisciplineListItem) {
        val listener = mListener
        if (listener != null) {
            listener.onDisciplineOpen(category)
            (view?.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter as? DisciplineListAdapter)?.setCurrentSelection(item)
        } else {
            startActivity(DisciplineChaptersListActivity.getStartingIntent(requireContext(), category))
        }
    }

    override fun openDimensionTestResults(dimensionTestCategory: Category, dimensionTestResultCategory: Category?) {
        startActivity(DimensionTestResultsActivity.getStartingIntent(requireContext(), dimensionTestCategory, dimensionTestResultCategory))
    }

    override fun openVideoRecorderPage(category: Category, introPost: Post?) {
        if (introPost != null) {
            startActivity(VideoRecordingTutoActivity.getStartingIntent(requireContext(), category, introPost))
        } else {
            startActivity(VideoRecordingActivity.getStartingIntent(requireContext(), category))
        }
    }

    /**
     * Only the video recorder category is passed on; the review screen opens the last saved video
     * for it.
     */
    override fun openVideoRecorderResultPage(category: Category, videoRecorderCategory: Category) {
        startActivity(VideoAutoReviewActivity.getStartingIntentForLastSavedVideo(requireContext(), videoRecorderCategory))
    }

    override fun launchTrainingQuizPage(category: Category, trainingType: TrainingType) {
        startActivity(QuizActivity.getQuizStartingIntent(requireContext(), category, trainingType))
    }

    override fun launchTrainingQuizResultsPage(category: Category, trainingType: TrainingType) {
        startActivity(QuizSingleResultsActivity.getStartingIntentForExamOrTestingQuiz(requireContext(), category, trainingType))
    }

    /**
     * Does nothing unless the parent is a TrainingFragment, since only that parent can swap its
     * content for the wording screen.
     */
    override fun launchExamWordingPage(category: Category, trainingType: TrainingType) {
        val fragment = TrainingExamWordingFragment.newInstance(category, trainingType)
        val parentFragment = parentFragment
        if (parentFragment is TrainingFragment) {
            parentFragment.replaceContentFragment(fragment)
        }
    }

    override fun openSingleCoursePage(singleChapterWithPost: Category) {
        startActivity(CourseActivity.getCourseStartingIntent(requireContext(), singleChapterWithPost))
    }

    /**
     * The presenter is told about visibility with the given ad type, while clicks on this ad are
     * reported with the fixed type passed to doDisplayAd.
     */
    override fun displayAdTop(adType: AdsType, nativeCustomFormatAd: NativeCustomFormatAd) {
        try {
            // A missing view is turned into an exception so that the catch block below logs it and
            // nothing is shown.
            val viewGroupAd = view?.findViewById<ViewGroup>(R.id.group_ad_top) ?: throw NullPointerException()
            doDisplayAd(viewGroupAd, nativeCustomFormatAd, AdsType.AUTO_PROMO_SALON_VIRTUEL) {
                presenter?.onAdTopVisible(adType, nativeCustomFormatAd)
            }
        } catch (e: Exception) {
            Timber.e("Error displaying top ad")
        }
    }

    /**
     * The visibility tracking is attached only after the ad image has loaded, so scrolling before
     * that reports nothing.
     */
    override fun displayAdCenter(nativeCustomFormatAd: NativeCustomFormatAd) {
        try {
            val viewGroupAd = view?.findViewById<ViewGroup>(R.id.group_ad_center)
                    ?: throw NullPointerException()

            doDisplayAd(viewGroupAd, nativeCustomFormatAd, AdsType.AUTO_PROMO_NOMAD_PLUS) {
                // Replaces any scroll listener set earlier on the scroll view; it runs on every
                // scroll change.
                view?.findViewById<NestedScrollView>(R.id.scroll_view)?.setOnScrollChangeListener { _, _, _, _, _ ->
                    try {
                        val scrollviewBounds = Rect()
                        view?.findViewById<NestedScrollView>(R.id.scroll_view)!!.getHitRect(Rect())
                        // True whenever any part of the center ad lies inside the visible area, so
                        // the presenter can be notified many times during one scroll.
                        val localVisibleRect = view?.findViewById<View>(R.id.group_ad_center)!!.getLocalVisibleRect(scrollviewBounds)
                        if (localVisibleRect) {
                            presenter?.onAdAutoPromoVisible(nativeCustomFormatAd)
                        }
                    } catch (e: Exception) {
                        Timber.e("Could not check Ad AutoPromo visiblity")
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e("Error displaying center ad")
        }
    }

    /**
     * Loads the ad image and shows the ad group only after it is ready, records the impression at
     * that point, and sends clicks to the presenter together with adType.
     */
    private fun doDisplayAd(viewGroupAd: ViewGroup, nativeCustomFormatAd: NativeCustomFormatAd, adType: AdsType, onAdImageReady: (() -> Unit)? = null) {
        val imageViewAd = viewGroupAd.findViewById<ImageView>(R.id.ad_imageview)!!
        val progressViewAd = viewGroupAd.findViewById<View>(R.id.ad_progress)!!
        // The image is requested as a rounded PNG scaled to the width of the main discipline list,
        // with 20 as the rounding value; this asserts that the list view exists.
        val url = CloudinaryManager.getInstance(requireContext()).getRoundedListUrl(AdsUtils.getCloudinaryId(nativeCustomFormatAd).toString(), CloudinaryFormat.PNG, view?.findViewById<RecyclerView>(R.id.recycler_view)!!.width, CloudinaryCropType.SCALE, 20)
        try {
            Picasso.get().load(url).into(imageViewAd, object : Callback {
                // The group is made visible and the impression recorded only after a successful
                // load, so a failed image never counts as seen.
                override fun onSuccess() {
                    viewGroupAd.visibility = View.VISIBLE
                    nativeCustomFormatAd.recordImpression()
                    onAdImageReady?.invoke()
                }

                // Errors are ignored, so the group keeps its earlier visibility and the ready
                // callback never runs.
                override fun onError(e: Exception) {
                }
            })
        } catch (e: Exception) {
            Timber.e("Could not display ad image")
        }
        // The click listener is set even when the image fails; the progress view is shown and
        // stays until something else hides it.
        imageViewAd.setOnClickListener {
            progressViewAd.visibility = View.VISIBLE
            presenter?.onAdClicked(adType, nativeCustomFormatAd)
        }
    }

    /**
     * Passes this fragment to the helper, which uses it to open the ad's target.
     */
    override fun launchAdLink(nativeCustomFormatAd: NativeCustomFormatAd) {
        SponsorUtils.openAdUrl(DatasourceFactory.analyticsManager(context), nativeCustomFormatAd, this)
    }

    override fun launchCategoryDeeplink(category: Category) {
        launchUrlIntent(category.deeplink)
    }

    /**
     * Always true; onAttach passes this value to the activity's search icon setup.
     */
    override fun displaySearchIcon(): Boolean {
        return true
    }

}
