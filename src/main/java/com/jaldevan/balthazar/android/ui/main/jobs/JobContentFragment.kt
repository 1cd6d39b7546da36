/*
 * Shows one job's content page and drives its quiz button through a JobContentMvp presenter.
 * newInstance stores the content in the arguments, and each onResume passes it to
 * presenter.loadData. The presenter then calls back the display methods to fill the title,
 * subtitle and web view, set the button's label and click target, and show or hide three result
 * containers. Result posts are placed as child fragments in those containers, and button clicks go
 * back to the presenter.
 */
package com.jaldevan.balthazar.android.ui.main.jobs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorContent
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.results.dimensionTest.ResultsAnalysisFragment
import com.jaldevan.balthazar.android.ui.main.results.dimensionTest.ResultsDomainsFragment
import com.jaldevan.balthazar.android.ui.main.results.dimensionTest.ResultsSkillsFragment

/**
 * Content page for a job.
 */
class JobContentFragment : AbstractMainFragment<JobContentMvp.IPresenter>(), JobContentMvp.IView {

    /**
     * EXTRA_CONTENT is both this fragment's argument key and JobContentActivity's intent extra
     * key, so both must keep reading the same constant.
     */
    companion object {
        const val EXTRA_CONTENT = "EXTRA_CONTENT"
        fun newInstance(jobContent: ApiSponsorContent) : JobContentFragment {
            val args = Bundle()
            val nFragment = JobContentFragment()
            args.putParcelable(EXTRA_CONTENT, jobContent)
            nFragment.arguments = args
            return nFragment
        }
    }

    override fun createPresenter(): JobContentMvp.IPresenter? {
        return JobContentPresenter(
                DatasourceFactory.libraryBookContentDatasource(context),
                DatasourceFactory.contentProgressionManager(context))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_job_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This first listener starts the test. displayRestartTestQuizButton and
        // displayStartOrContinueQuizButton later swap it, so the last call decides what a click
        // does.
        this.view?.findViewById<ThemedButtonView>(R.id.btn_quiz)?.setOnClickListener { presenter?.onStartJobTestClicked() }
    }

    override fun onResume() {
        super.onResume()
        // Data is reloaded on every resume, not only once, so after returning from QuizActivity
        // the presenter can refresh the button and the results. Missing arguments or a null parcel
        // leave the page empty.
        if (arguments != null) {
            val jobContent = arguments?.getParcelable<ApiSponsorContent>(EXTRA_CONTENT)
            if (jobContent != null) {
                presenter?.loadData(jobContent)
            }
        }
    }

    override fun displayContent(content: ApiSponsorContent) {
        requireView().findViewById<TextView>(R.id.txt_title).text = content.title
        requireView().findViewById<TextView>(R.id.txt_subtitle).text = content.subtitle

        // The body is rendered through the SINGLE_POST Mustache template, with content.content as
        // the second value and null as the first.
        requireView().findViewById<BalthazarWebView>(R.id.webview_content)
                .loadMustacheTemplate(BalthazarWebViewTemplate.SINGLE_POST, SimpleMustacheData.create(null, content.content))
    }

    override fun openJobQuizPage(quiz: String, sponsorinfoId: String?) {
        // A null sponsorinfoId is passed on to QuizActivity unchanged.
        QuizActivity.startSponsorInfoQuiz(requireContext(), quiz, sponsorinfoId)
    }

    override fun displayJobQuizResultPosts(resultPosts: List<Post>) {
        // Each post is matched against all three types, and posts of any other type are ignored.
        // Because replace is used, a second post of the same type replaces the first in its
        // container. commitAllowingStateLoss lets the transaction run even after state was saved,
        // but then it may be lost on restore.
        for (nPost: Post in resultPosts) {
            // Skills Post.
            if (ContentType.RESULTS_SKILLS == nPost.contentType) {
                requireView().findViewById<FrameLayout>(R.id.container_results_skills).visibility = View.VISIBLE
                val skillsResultFragment = ResultsSkillsFragment.newInstance(nPost)
                childFragmentManager.beginTransaction().replace(R.id.container_results_skills, skillsResultFragment)
                        .commitAllowingStateLoss()
            }
            // Analysis Post.
            if (ContentType.RESULTS_ANALYSIS == nPost.contentType) {
                requireView().findViewById<FrameLayout>(R.id.container_result_analysis).visibility = View.VISIBLE
                val analysisResultFragment = ResultsAnalysisFragment.newInstanceForJobContent(nPost)
                childFragmentManager.beginTransaction().replace(R.id.container_result_analysis, analysisResultFragment)
                        .commitAllowingStateLoss()
            }
            // Domains Post.
            if (ContentType.RESULTS_DOMAINS == nPost.contentType) {
                requireView().findViewById<FrameLayout>(R.id.container_results_domains).visibility = View.VISIBLE
                val domainsResultFragment = ResultsDomainsFragment.newInstance(nPost)
                childFragmentManager.beginTransaction().replace(R.id.container_results_domains, domainsResultFragment)
                        .commitAllowingStateLoss()
            }
        }
    }

    override fun displayRestartTestQuizButton() {
        // The label changes to restart, and clicks now go to onRestartedJobTestClicked instead of
        // onStartJobTestClicked.
        requireView().findViewById<ThemedButtonView>(R.id.btn_quiz).text = getString(R.string.jobQuizResults_restart_button_title)
        requireView().findViewById<ThemedButtonView>(R.id.btn_quiz)?.setOnClickListener { presenter?.onRestartedJobTestClicked() }
    }

    override fun displayStartOrContinueQuizButton(started: Boolean) {
        if (started) {
            // started true shows the continue label, false shows the start label; either way a
            // click starts the test.
            requireView().findViewById<ThemedButtonView>(R.id.btn_quiz).text = getString(R.string.jobDetailScreen_quiz_continue_button_title)
        } else {
            requireView().findViewById<ThemedButtonView>(R.id.btn_quiz).text = getString(R.string.jobDetailScreen_quiz_start_button_title)
        }
        requireView().findViewById<ThemedButtonView>(R.id.btn_quiz)?.setOnClickListener { presenter?.onStartJobTestClicked() }
        // Hides all three result containers, undoing any earlier displayJobQuizResultPosts so old
        // results don't show beside a start or continue button.
        requireView().findViewById<FrameLayout>(R.id.container_result_analysis).visibility = View.GONE
        // Skills post.
        requireView().findViewById<FrameLayout>(R.id.container_results_skills).visibility = View.GONE
        // Domains post.
        requireView().findViewById<FrameLayout>(R.id.container_results_domains).visibility = View.GONE
    }

    override fun displayQuizTitle(title: String) {
        // The title reaches the toolbar only when the host is JobContentActivity; under any other
        // host it is silently dropped.
        val view = lifecycleActivity
        if (view is JobContentActivity) { view.setupToolbarTitle(title) }
    }

}
