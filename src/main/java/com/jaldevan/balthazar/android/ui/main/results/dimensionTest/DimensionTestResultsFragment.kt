/*
 * Shows the results of a dimension test as swipeable pages, one per Post, or a locked empty state
 * with a start or continue button. Arguments are read in onCreate, the pager is built in
 * onViewCreated, and every onResume asks the presenter to load, which answers through setupPosts,
 * displayAsEmpty, displayMoreFromLibraryBookButton and hideResetButton. Page changes, button taps
 * and the reset confirmation are forwarded to the presenter, which decides navigation through the
 * open and close methods. Tabs are attached either to the MainActivity tab layout or to the
 * TabLayout of a DimensionTestResultsActivity host.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.CustomIconCenteredTextView
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedBorderButtonView
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoActivity
import com.jaldevan.balthazar.android.ui.oral.video.review.VideoAutoReviewActivity

class DimensionTestResultsFragment : AbstractMainFragment<DimensionTestResultsMvp.IPresenter>(),
        DimensionTestResultsMvp.IView,
        ViewPager.OnPageChangeListener,
        ErrorView.ErrorButtonListener{

    companion object {

        /**
         * Stores no reset flag, so onCreate reads false and the reset button is never wired; a
         * null categoryResults is stored and passed on as is.
         */
        fun newInstance(category: Category, categoryResults: Category?): DimensionTestResultsFragment {
            val bundle = Bundle().apply {
                putParcelable(EXTRA_CATEGORY, category)
                putParcelable(CATEGORY_RESULTS_BUNDLE_KEY, categoryResults)
            }
            return DimensionTestResultsFragment().apply {
                arguments = bundle
            }
        }

        /**
         * Same as the two-argument factory, but also stores showResetButton, which onCreate reads
         * and onViewCreated applies.
         */
        fun newInstance(category: Category, categoryResults: Category?, showResetButton : Boolean): DimensionTestResultsFragment {
            val bundle = Bundle().apply {
                putParcelable(EXTRA_CATEGORY, category)
                putParcelable(CATEGORY_RESULTS_BUNDLE_KEY, categoryResults)
                putBoolean(RESET_BUTTON, showResetButton)
            }
            return DimensionTestResultsFragment().apply {
                arguments = bundle
            }
        }

        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        private const val CATEGORY_RESULTS_BUNDLE_KEY = "CATEGORY_RESULTS_BUNDLE_KEY"

        private const val RESET_BUTTON = "SHOW_RESET_BUTTON"
    }

    /**
     * Null until onViewCreated, so the adapter?. calls in setupPosts and displayAsEmpty do nothing
     * if they run earlier.
     */
    private var adapter: DimensionTestResultsPagerAdapter? = null
    private var categoryDimensionTest: Category? = null
    private var categoryDimensionResults: Category? = null
    private var displayResetButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All three values are read only when the category key is present; otherwise the fields
        // stay null and false, and loadCategory receives two nulls.
        if (arguments?.containsKey(EXTRA_CATEGORY) == true) {
            categoryDimensionTest = arguments?.getParcelable((EXTRA_CATEGORY))
            categoryDimensionResults = arguments?.getParcelable(CATEGORY_RESULTS_BUNDLE_KEY)
            displayResetButton = arguments?.getBoolean(RESET_BUTTON,false) ?: false
        }
    }

    /**
     * Each collaborator comes from DatasourceFactory with the fragment's current context and goes
     * straight into the presenter.
     */
    override fun createPresenter(): DimensionTestResultsMvp.IPresenter {
        val context = getContext()
        val libraryBookContentDatasource = DatasourceFactory.libraryBookContentDatasource(context)
        val contentProgressionManager = DatasourceFactory.contentProgressionManager(context)
        val analystManager = DatasourceFactory.analyticsManager(context)
        val libraryBookManager = DatasourceFactory.libraryBookManager(context)
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(context)

        return DimensionTestResultsPresenter(
                libraryBookContentDatasource,
                contentProgressionManager,
                analystManager,
                libraryBookManager,
                nomadPlusManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_results_dimensions_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = DimensionTestResultsPagerAdapter(childFragmentManager)
        // Keeps up to three pages on each side of the current one alive, so moving among the
        // skills, domains and analysis pages does not recreate their fragments.
        requireView().findViewById<ViewPager>(R.id.results_viewpager).offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.results_viewpager).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.results_viewpager).addOnPageChangeListener(this)
        // The reset button is made visible and wired only when the flag is set; otherwise it keeps
        // the layout's own visibility.
        if (displayResetButton){
            requireView().findViewById<ThemedBorderButtonView>(R.id.btn_reset).isVisible = true
            requireView().findViewById<ThemedBorderButtonView>(R.id.btn_reset).setOnClickListener {
                onResetQuizClicked()
            }
        }
    }

    /**
     * Loading on every resume refreshes the results after returning from a screen this fragment
     * opened.
     */
    override fun onResume() {
        super.onResume()
        presenter.loadCategory(categoryDimensionTest, categoryDimensionResults)
    }

    override fun getTabLayoutViewPager(): ViewPager? {
        return view?.findViewById(R.id.results_viewpager)
    }

    /**
     * Replaces all pages; the tabs are attached according to which activity hosts the fragment.
     */
    override fun setupPosts(posts: MutableList<Post>) {
        adapter?.setItemList(posts)
        val displayedInMainActivity = (getLifecycleActivity() is MainActivity)
        if (displayedInMainActivity) {
            setupViewPagerForMainTabLayout(view?.findViewById(R.id.results_viewpager))
        }
        else if (getLifecycleActivity() is DimensionTestResultsActivity) {
            val tabLayout: TabLayout? = requireActivity().findViewById(R.id.tablayout)
            tabLayout?.apply {
                // Tabs appear only with two or more pages; with zero or one page the tab layout
                // keeps its default visibility.
                if (posts.size > 1) {
                    tabLayout.isVisible = true
                    tabLayout.setupWithViewPager(view?.findViewById(R.id.results_viewpager))
                }
            }
        }
        // ViewPager does not report the initial page to its listener, so page 0 is reported by
        // hand; with no posts nothing is reported.
        if (posts.isNotEmpty()) {
            presenter.onPageSelected(0)
        }
        // Clears any empty state shown by an earlier displayAsEmpty.
        hideEmptyState()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Nothing to do
    }

    override fun onPageSelected(position: Int) {
        presenter.onPageSelected(position)
    }

    /**
     * The host is finished before the quiz starts, so going back from the quiz does not return to
     * these results; Unit satisfies the Any return type.
     */
    override fun openTestQuizPage(dimensionTestCategory: Category): Any {
        getLifecycleActivity()?.finish()
        startActivity(QuizActivity.getDimensionTestQuizStartingIntent(requireContext(), dimensionTestCategory))
        return Unit
    }

    override fun openLibraryBookPage(libraryBookAssociated: LibraryBook) {
        startActivity(LibraryBookInfoActivity.getStartingIntent(requireContext(), libraryBookAssociated))
    }

    /**
     * The host is finished first, as in openTestQuizPage.
     */
    override fun openVideoReviewPage() {
        getLifecycleActivity()?.finish()
        startActivity(VideoAutoReviewActivity.getStartingIntentForLastSavedVideo(requireContext()))
    }

    override fun closePage() {
        getLifecycleActivity()?.finish()
    }

    /**
     * Blanks the error view and removes its button listener, so taps no longer reach
     * onErrorButtonClicked.
     */
    private fun hideEmptyState() {
        requireView().findViewById<ErrorView>(R.id.content_error_view).setErrorIcon(0)
        requireView().findViewById<ErrorView>(R.id.content_error_view).setErrorTitle(null)
        requireView().findViewById<ErrorView>(R.id.content_error_view).setErrorText(null)
        requireView().findViewById<ErrorView>(R.id.content_error_view).setErrorButtonListener(null)
        requireView().findViewById<ErrorView>(R.id.content_error_view).isVisible = false
    }

    override fun onErrorButtonClicked() {
        presenter.onEmptyViewActionButtonClicked()
    }

    /**
     * The button label depends on quizStarted: true gives the continue label and false the start
     * label. The pages are then cleared and the pager is registered with the main tab layout
     * whatever the host.
     */
    override fun displayAsEmpty(quizStarted: Boolean) {
        requireView().findViewById<ErrorView>(R.id.content_error_view).setErrorIcon(R.drawable.ic_locked)
        requireView().findViewById<ErrorView>(R.id.content_error_view).setErrorTitle(null)
        requireView().findViewById<ErrorView>(R.id.content_error_view).setErrorText(R.string.bilanCompetences_result_testtodo_text)
        requireView().findViewById<ErrorView>(R.id.content_error_view).isVisible = true
        requireView().findViewById<ErrorView>(R.id.content_error_view).setErrorButtonListener(
                if (quizStarted) {
                    getString(R.string.common_progression_continue_label)
                }
                else {
                    getString(R.string.common_progression_start_label)
                },
                this)
        adapter?.setItemList(emptyList())
        setupViewPagerForMainTabLayout(view?.findViewById(R.id.results_viewpager))
    }

    /**
     * Orientation and oral types get their own label; any other type keeps the layout's text. The
     * button is shown in every case, and a tap passes this book to the presenter.
     */
    override fun displayMoreFromLibraryBookButton(libraryBookAssociated: LibraryBook, libraryType: CategoryLibraryType) {
        if (CategoryLibraryType.ORIENTATION == libraryType) {
            requireView().findViewById<CustomIconCenteredTextView>(R.id.btn_open_book_linked).setText(R.string.courseAndQuiz_quizResult_libraryType_orientation_button_text)
        }
        else if (CategoryLibraryType.ORAL == libraryType) {
            requireView().findViewById<CustomIconCenteredTextView>(R.id.btn_open_book_linked).setText(R.string.courseAndQuiz_quizResult_libraryType_oral_button_text)
        }
        requireView().findViewById<CustomIconCenteredTextView>(R.id.btn_open_book_linked).isVisible = true
        requireView().findViewById<CustomIconCenteredTextView>(R.id.btn_open_book_linked).setOnClickListener {
            presenter?.onOpenLibraryBookButtonClicked(libraryBookAssociated)
        }
    }

    override fun hideResetButton() {
        requireView().findViewById<ThemedBorderButtonView>(R.id.btn_reset).isVisible = false
    }

    /**
     * Resets only when the positive button is pressed; cancelling does nothing, and the checkbox
     * value is ignored.
     */
    private fun onResetQuizClicked() {
        val dialogFragment = BigDialogFragment.newInstance(
            getString(R.string.bilanCompetences_test_done_retryConfirmationPopin_title),
            getString(R.string.bilanCompetences_test_done_retryConfirmationPopin_message),
            getString(R.string.courseAndQuiz_quizResult_restart_button_text),
            getString(R.string.common_alert_cancelButton_text),
            R.layout.dialog_simple)
        dialogFragment.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                presenter?.onResetButtonClicked()
            }

            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {

            }
        })
        dialogFragment.show(requireFragmentManager(), "reset-dialog")
    }

}
