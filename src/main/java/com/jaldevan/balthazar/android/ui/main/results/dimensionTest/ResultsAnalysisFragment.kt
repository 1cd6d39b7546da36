/*
 * Shows the analysis screen for a test result post: the post's own text in a web view above a list
 * of analysis messages, each paired with an optional icon. The arguments bundle carries the post
 * and a job-content flag. onViewCreated hands the post to the presenter, which calls back into
 * displayPostContent, displayProgress and displayResults. The flag is read before the list is
 * built because both the card styling and the adapter depend on it.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestAnalysisMessage
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.results.dimensionTest.analysis.ResultsAnalysisAdapter
import kotlin.Pair

class ResultsAnalysisFragment : AbstractMainFragment<ResultsAnalysisMvp.IPresenter>(), ResultsAnalysisMvp.IView {

    companion object {

        const val EXTRA_POST = "EXTRA_POST"
        const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        const val EXTRA_FOR_JOB = "EXTRA_FOR_JOB"

        fun newInstance(post: Post) =
            ResultsAnalysisFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_POST, post)
                }
            }

        /**
         * Same as newInstance, but also sets the flag that switches the screen to its job-content
         * styling and is passed on to the adapter.
         */
        fun newInstanceForJobContent(post: Post): ResultsAnalysisFragment {
            return ResultsAnalysisFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_POST, post)
                    putBoolean(EXTRA_FOR_JOB, true)
                }
            }
        }
    }

    private lateinit var adapter: ResultsAnalysisAdapter
    /**
     * Stays false unless the fragment was built with newInstanceForJobContent.
     */
    private var insideJobContent = false

    override fun createPresenter(): ResultsAnalysisMvp.IPresenter {
        return ResultsAnalysisPresenter(
            DatasourceFactory.libraryBookContentDatasource(context),
            DatasourceFactory.contentProgressionManager(context),
            DatasourceFactory.analyticsManager(context)
        )
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_results_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments nothing is loaded and the list stays empty, since the presenter is
        // never asked for results.
        arguments?.let { args ->
            insideJobContent = args.getBoolean(EXTRA_FOR_JOB, false)
            val post = args.getParcelable<Post>(EXTRA_POST)
            presenter.loadResultsForPost(post)

            // In job content the title strip loses its background and the whole container takes
            // the card background instead.
            if (insideJobContent){
                requireView().findViewById<FrameLayout>(R.id.container_title)
                        ?.background = null
                requireView().findViewById<ConstraintLayout>(R.id.container)
                        .setBackgroundResource(R.drawable.backgroundCardLayout)
            }
        }

        // Runs after insideJobContent is set so that the adapter receives the right flag.
        initRecyclerView()
    }

    override fun displayPostContent(content: String?) {
        // Null and empty content are treated alike: the web view is left unloaded and the title
        // container is hidden.
        val isEmptyContent = TextUtils.isEmpty(content)

        if (!isEmptyContent) {
            // The content is wrapped in mustache data and rendered through the COURSE template.
            val data = SimpleMustacheData.create("", content)
            requireView().findViewById<BalthazarWebView>(R.id.content_web_view)
                    .loadMustacheTemplate(BalthazarWebViewTemplate.COURSE, data)
        } else {
            requireView().findViewById<FrameLayout>(R.id.container_title).visibility = View.GONE
        }
    }

    override fun displayProgress() {
        requireView().findViewById<LoaderView>(R.id.progress).visibility = View.VISIBLE
    }

    private fun initRecyclerView() {
        adapter = ResultsAnalysisAdapter(presenter, insideJobContent)

        // A grid with a single span lays the messages out as one column.
        val layoutManager = GridLayoutManager(context, 1)

        requireView().findViewById<RecyclerView>(R.id.list_recyclerview).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.list_recyclerview).adapter = adapter
    }

    override fun displayResults(messagesList: List<Pair<ApiTestAnalysisMessage, MediaWithFile?>>) {
        // Hides the loader that displayProgress showed, then hands the pairs to the adapter in the
        // order the presenter chose.
        requireView().findViewById<LoaderView>(R.id.progress).visibility = View.GONE
        adapter.setItemList(messagesList)
    }
}
