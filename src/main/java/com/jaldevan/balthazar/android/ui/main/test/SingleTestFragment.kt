/*
 * Shows the state of one test category as not started, in progress or finished, and sends the
 * user's actions to a SingleTestPresenter. The category arrives through the arguments bundle built
 * by newInstance and is read in onViewCreated; onResume then asks the presenter to load data for
 * it. The presenter answers by calling back one of the displayAs methods or a navigation method.
 * Each display method reconfigures the same empty_view panel and the reset and share buttons.
 * Every callback reaches the presenter through the nullable presenter reference, so events
 * arriving without one are dropped.
 */
package com.jaldevan.balthazar.android.ui.main.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.instructions.PagerPostsFragment

class SingleTestFragment : AbstractMainFragment<SingleTestMvp.IPresenter>(), SingleTestMvp.IView {

    /**
     * Stays null if the arguments hold no category; then neither the toolbar title nor the data
     * load happens.
     */
    private var category: Category? = null

    // ******************************* LIFECYCLE ************************************
    override fun createPresenter(): SingleTestMvp.IPresenter {
        val analyticsManager = DatasourceFactory.analyticsManager(context)
        val contentDatasource = DatasourceFactory.libraryBookContentDatasource(context)
        val contentProgressionManager = DatasourceFactory.contentProgressionManager(context)
        // Throws if the fragment is not attached to a context when the presenter is created.
        val sharedPreferencesHelper = SharedPreferencesUtils.getInstance(context!!)
        return SingleTestPresenter(analyticsManager, contentDatasource, contentProgressionManager, sharedPreferencesHelper)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_single_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key matches the one written by newInstance.
        category = arguments?.getParcelable(EXTRA_CATEGORY)

        category?.let {
            // The false flag is passed straight through to the base class's setupToolbar.
            setupToolbar(it.title, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just once, so the displayed state is recomputed each time the
        // fragment comes back to the foreground, for example after the quiz activity closes.
        category?.let { presenter?.loadData(it) }
    }

    // ****************************** MVP VIEW OVERRIDE ******************************************
    override fun displayAsNotStarted() {
        // The ErrorView is reused as the state panel; each state clears its title and sets its own
        // icon, text and button. getView()!! throws if the callback arrives after the view is
        // destroyed.
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorTitle(null)
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorIcon(R.drawable.ic_empty_test)
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorText(getString(R.string.bilanCompetences_test_todo_text))
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorButtonListener(getString(R.string.common_progression_start_label)) { presenter?.onStartOrContinueTestClicked() }

        // Reset and share are shown only in the finished state, so the other two states hide them
        // explicitly.
        getView()!!.findViewById<ThemedButtonView>(R.id.btn_reset).visibility = View.GONE
        getView()!!.findViewById<ThemedButtonView>(R.id.btn_share).visibility = View.GONE
    }

    override fun displayAsInProgress() {
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorTitle(null)
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorIcon(R.drawable.ic_locked)
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorText(getString(R.string.bilanCompetences_test_inprogress_text))
        // Shares its action with the not-started state; the presenter decides whether to start or
        // continue.
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorButtonListener(getString(R.string.common_progression_continue_label)) { presenter?.onStartOrContinueTestClicked() }

        getView()!!.findViewById<ThemedButtonView>(R.id.btn_reset).visibility = View.GONE
        getView()!!.findViewById<ThemedButtonView>(R.id.btn_share).visibility = View.GONE
    }

    override fun displayAsFinished() {
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorTitle(null)
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorIcon(R.drawable.ic_test_results)
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorText(getString(R.string.bilanCompetences_test_done_text))
        // In the finished state the panel button leads to results instead of the quiz.
        getView()!!.findViewById<ErrorView>(R.id.empty_view).setErrorButtonListener(getString(R.string.progressionScreen_tab_resultats_title)) { presenter?.onResultsButtonClicked() }

        getView()!!.findViewById<ThemedButtonView>(R.id.btn_reset).visibility = View.VISIBLE
        // Reset goes through a confirmation dialog rather than calling the presenter directly.
        getView()!!.findViewById<ThemedButtonView>(R.id.btn_reset).setOnClickListener { displayResetConfirmationDialog() }

        getView()!!.findViewById<ThemedButtonView>(R.id.btn_share).visibility = View.VISIBLE
        getView()!!.findViewById<ThemedButtonView>(R.id.btn_share).setOnClickListener { presenter?.onShareAppClicked() }
    }

    /**
     * Does nothing when the host activity is not a MainActivity.
     */
    override fun displayShareAppDialog() {
        (lifecycleActivity as? MainActivity)?.displayShareApplicationDialog()
    }

    private fun displayResetConfirmationDialog() {
        // The arguments are, in order, the title, the message, the positive (restart) label, the
        // negative (cancel) label and the dialog layout.
        val dialog = BigDialogFragment.newInstance(getString(R.string.bilanCompetences_test_done_retryConfirmationPopin_title),
                getString(R.string.bilanCompetences_test_done_retryConfirmationPopin_message),
                getString(R.string.courseAndQuiz_quizResult_restart_button_text),
                getString(R.string.common_alert_cancelButton_text), R.layout.dialog_simple)
        // Only the positive button triggers the reset; the don't-ask-again flag is ignored by both
        // handlers.
        dialog.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                presenter?.onResetButtonClicked()
            }

            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) { /* no-op */
            }
        })
        // Throws if the fragment is detached when the reset button is tapped.
        dialog.show(fragmentManager!!, "reset-dialog")
    }

    override fun displayTutorial(category: Category) {
        // The tutorial is silently skipped when there is no fragment manager.
        fragmentManager?.let {
            val pager = PagerPostsFragment.ModalPagerPostsFragment.newInstance(category)
            pager.show(fragmentManager!!, "instructions")
        }
    }

    override fun openDimensionTestQuizPage(category: Category) {
        // Throws if the fragment has no context at this point.
        startActivity(QuizActivity.getDimensionTestQuizStartingIntent(context!!, category))
    }

    /**
     * Switches the host's bottom tab to RESULTS when the host is a MainActivity and does nothing
     * otherwise.
     */
    override fun openResultsPage(category: Category) {
        (lifecycleActivity as? MainActivity)?.selectMainBottomTab(ContentType.RESULTS)
    }

    override fun toggleProgress(show: Boolean) {
        // Delegates to the progress dialog of the base fragment.
        toggleProgressDialog(show)
    }

    // ********************************** STATIC **********************************************

    companion object {
        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"

        /**
         * The category is stored in the arguments bundle, which the framework keeps across
         * fragment recreation, and is read back in onViewCreated.
         */
        fun newInstance(category: Category): SingleTestFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_CATEGORY, category)
            val fragment = SingleTestFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
