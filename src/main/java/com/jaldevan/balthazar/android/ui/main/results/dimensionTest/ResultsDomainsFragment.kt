/*
 * Shows the results screen for a dimension quiz post. The fragment reads the Post from its
 * arguments and hands it to the presenter, then draws whatever the presenter sends back through
 * the IView callbacks. displayProgress shows the loader. displayResults hides the loader and
 * rebuilds the list of score rows, with one inflated progress row per named score, styled by tier.
 * displayPostContent fills or hides the web view with the post text. Every callback looks views up
 * through requireView(), so the presenter must call them only once the view exists.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import com.jaldevan.balthazar.android.BaseApplication
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.quiz.Dimension
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import kotlin.math.roundToInt

class ResultsDomainsFragment : AbstractMainFragment<ResultsDomainsMvp.IPresenter>(), ResultsDomainsMvp.IView {

    companion object {
        /**
         * Bundle key that newInstance writes the Post under and onViewCreated reads it back from.
         */
        const val EXTRA_POST = "EXTRA_POST"

        fun newInstance(post: Post): ResultsDomainsFragment {
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_POST, post)
            val fragment = ResultsDomainsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Builds the presenter from two data sources that DatasourceFactory creates with this
     * fragment's context.
     */
    override fun createPresenter(): ResultsDomainsMvp.IPresenter {
        return ResultsDomainsPresenter(DatasourceFactory.libraryBookContentDatasource(context), DatasourceFactory.contentProgressionManager(context))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_results_domains, container, false)
    }

    /**
     * Loading starts here because every display callback needs the created view. If the arguments
     * exist but hold no post under EXTRA_POST, null is still passed to the presenter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null) {
            val post = arguments?.getParcelable<Post>(EXTRA_POST)
            presenter.loadResultsForPost(post)
        }
    }

    /**
     * Content that TextUtils.isEmpty reports as empty, including null, hides the web view. Any
     * other content shows it and renders it through the COURSE template.
     */
    override fun displayPostContent(content: String?) {
        if (!TextUtils.isEmpty(content)) {
            requireView().findViewById<BalthazarWebView>(R.id.content_web_view).visibility = View.VISIBLE
            val mustacheData = SimpleMustacheData.create("", content)
            requireView().findViewById<BalthazarWebView>(R.id.content_web_view).loadMustacheTemplate(BalthazarWebViewTemplate.COURSE, mustacheData)
        } else {
            requireView().findViewById<BalthazarWebView>(R.id.content_web_view).visibility = View.GONE
        }
    }

    override fun displayProgress() {
        requireView().findViewById<LoaderView>(R.id.progress).visibility = View.VISIBLE
    }

    /**
     * Hides the loader, then clears the container before adding rows, so a repeated call does not
     * stack duplicate rows. Rows are added in map iteration order: all top, then medium, then
     * worst, all in group_lines_top. NaN scores are skipped and the rest are rounded, so 72.4
     * shows as 72%.
     */
    override fun displayResults(top: Map<String, Float>, medium: Map<String, Float>, worst: Map<String, Float>, mapDimensionSored: List<Map.Entry<Dimension, Int>>?) {
        requireView().findViewById<LoaderView>(R.id.progress).visibility = View.GONE

        requireView().findViewById<LinearLayout>(R.id.group_lines_top).removeAllViews()

        //tiers : 0 = top , 1 = medium, 2 = worst
        top.forEach { (t, u) ->
            if (!u.isNaN()) initLine(requireView().findViewById<ViewGroup>(R.id.group_lines_top), t, u.roundToInt(), 0)
        }

        medium.forEach { (t, u) ->
            if (!u.isNaN()) initLine(requireView().findViewById<ViewGroup>(R.id.group_lines_top), t, u.roundToInt(), 1)
        }

        worst.forEach { (t, u) ->
            if (!u.isNaN()) initLine(requireView().findViewById<ViewGroup>(R.id.group_lines_top), t, u.roundToInt(), 2)
        }

        // The debug listing appears only when isCheatMode returns true and the dimension list is
        // non-null. Each line gives the dimension's name, its score and its min and max.
        if (BaseApplication.isCheatMode(context) && mapDimensionSored != null) {
            requireView().findViewById<TextView>(R.id.txt_debug).text = "DEBUG : Scores dimensions obtenus \n"
            mapDimensionSored.forEach {
                val dimension = it.key
                val score = it.value
                requireView().findViewById<TextView>(R.id.txt_debug).append("${dimension.name} = $score    (${dimension.min} \u00e0 ${dimension.max})\n")
            }
        }
    }

    /**
     * doInitLine inflates the row without attaching it, so this addView is what puts the row on
     * screen.
     */
    private fun initLine(viewGroup: ViewGroup, name: String, score: Int, tiers: Int) {
        viewGroup.addView(doInitLine(name, score, tiers))
    }

    /**
     * Builds one row showing the name and "score%", on a bar out of 100. Tier 0 gets the top
     * drawable and color, tier 1 the neutral ones, and any other value the low ones.
     */
    private fun doInitLine(name: String, score: Int, tier: Int): ViewGroup {
        val progressBar: ProgressBar
        val inflater = LayoutInflater.from(context)
        val viewGroup = inflater.inflate(R.layout.item_course_and_quiz_result_progress, requireView().findViewById<ViewGroup>(R.id.group_lines_top), false) as ViewGroup
        viewGroup.findViewById<TextView>(R.id.txt_title).text = name
        viewGroup.findViewById<TextView>(R.id.txt_value).text = "$score%"

        progressBar = viewGroup.findViewById(R.id.progress_bar)
        val guideline_progress = viewGroup.findViewById<Guideline>(R.id.guideline)
        val txt_value = viewGroup.findViewById<TextView>(R.id.txt_value)

        progressBar.max = 100
        // Text can't start right at the left edge, set a min of 3% (and a max of 93%)
        val progressForLayout = minOf(maxOf(3, score), 93)
        guideline_progress.setGuidelinePercent(progressForLayout / 100.toFloat())

        when {
            tier == 0 -> {
                progressBar.progressDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.progressbar_horizontal_course_and_quiz_progress_over_50)
                txt_value.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorProgressCorrect))
            }
            tier == 1 -> {
                progressBar.progressDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.progressbar_horizontal_neutral)
                txt_value.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorProgressNeutral))
            }
            else -> {
                progressBar.progressDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.progressbar_horizontal_course_and_quiz_progress_under_50)
                txt_value.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorProgressIncorrect))
            }
        }

        // ProgressBar keeps this within 0..max, so the bar fills between 0 and 100 while the label
        // above shows the unclamped score.
        progressBar.progress = score

        return viewGroup
    }
}
