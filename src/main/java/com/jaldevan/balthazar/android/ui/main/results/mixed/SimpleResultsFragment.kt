/*
 * Shows one category's results as a list: the Category passed in the arguments gives the toolbar
 * title and the content type to load. On each resume the presenter loads results for that type and
 * calls back into this view to switch the progress bar, header logo, list and error view. The list
 * is a grid with two columns on tablets and one otherwise, and its adapter holds the presenter so
 * that rows can report clicks. Destroying the view disposes the pending load, and the empty view's
 * button switches the main bottom tab.
 */
package com.jaldevan.balthazar.android.ui.main.results.mixed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.utils.TabletUtils
import kotlinx.android.synthetic.main.fragment_simple_list_match_parent_with_header_logo.*

class SimpleResultsFragment : AbstractMainFragment<SimpleResultsMvp.IPresenter>(), SimpleResultsMvp.IView {

    companion object {
        /**
         * Arguments key for the Category parcelable, read again in onViewCreated and onResume.
         */
        const val EXTRA_CATEGORY = "EXTRA_CATEGORY"

        /**
         * The category goes into the arguments Bundle rather than a field, so the system restores
         * it when it recreates the fragment.
         */
        fun newInstance(category : Category): SimpleResultsFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_CATEGORY, category)

            val fragment = SimpleResultsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var adapter: SimpleResultsAdapter

    // Each of the three data sources is built from this fragment's context; the presenter is given
    // no Android types.
    override fun createPresenter(): SimpleResultsMvp.IPresenter {
        val libraryBookManager = DatasourceFactory.libraryBookManager(context)
        val libraryBookContentDatasource = DatasourceFactory.libraryBookContentDatasource(context)
        val contentProgressionManager = DatasourceFactory.contentProgressionManager(context)
        return SimpleResultsPresenter(libraryBookManager, libraryBookContentDatasource, contentProgressionManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.fragment_simple_list_match_parent_with_header_logo, container, false)
    }

    // initRecyclerView runs first because displayResults writes to the lateinit adapter. A
    // category without a title gets an empty toolbar title, and with no category the toolbar is
    // not set up.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()

        arguments?.getParcelable<Category>(EXTRA_CATEGORY)?.let {
            setupToolbar(it.title ?: "", false)
        }
    }

    // Loading happens on every resume, so results refresh when the user comes back to this screen.
    // With no category or no content type, nothing loads and the progress bar never shows.
    override fun onResume() {
        super.onResume()
        arguments?.getParcelable<Category>(EXTRA_CATEGORY)?.contentType?.let {
            presenter.loadData(it)
        }
    }

    // Disposing here stops the load's callbacks from reaching a view that no longer exists.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.releaseSubscription()
    }

    private fun initRecyclerView() {
        adapter = SimpleResultsAdapter(presenter)

        // On a tablet, spanCount is 2, so six results fill three rows; on a phone, they fill six
        // rows.
        val spanCount = if (TabletUtils.isTablet(lifecycleActivity)) 2 else 1
        val gridLayoutManager = GridLayoutManager(context, spanCount)

        list_recyclerview.layoutManager = gridLayoutManager
        list_recyclerview.adapter = adapter
    }

    override fun displayProgressBar() {
        list_progressbar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        list_progressbar.visibility = View.GONE
    }

    // The error view is left as it is here; displayContentList is the one that hides it.
    override fun hideContentList() {
        header_logo.visibility = View.GONE
        list_recyclerview.visibility = View.GONE
    }

    override fun displayContentList() {
        list_errorview.visibility = View.GONE
        header_logo.visibility = View.VISIBLE
        list_recyclerview.visibility = View.VISIBLE
    }

    // The shared error view is filled with the "no results" texts, and its button's target depends
    // on the content type.
    override fun displayEmptyView(contentType: ContentType) {
        list_errorview.setErrorIcon(R.drawable.sad)
        list_errorview.setErrorTitle(getString(R.string.resultsScreen_quiz_noResults_title_text))
        list_errorview.setErrorText(getString(R.string.resultsScreen_quiz_noResults_description_text))
        list_errorview.visibility = View.VISIBLE
        list_errorview.setErrorButtonListener(getString(R.string.resultsScreen_quiz_noResults_button_text)) {
            onEmptyButtonClicked(contentType)
        }
    }

    private fun onEmptyButtonClicked(contentType: ContentType) {
        val activity = lifecycleActivity
        if (activity is MainActivity) {
            // EXAM and TESTING send the user to the TRAINING tab, and every other type goes to
            // COURSE_AND_QUIZ. Nothing happens unless the host is MainActivity.
            when (contentType) {
                ContentType.EXAM, ContentType.TESTING -> {
                    activity.selectMainBottomTab(ContentType.TRAINING)
                }
                else -> {
                    activity.selectMainBottomTab(ContentType.COURSE_AND_QUIZ)
                }
            }
        }
    }

    // The content type goes to the adapter with the items because rows use it to choose between a
    // score and progression lines.
    override fun displayResults(items: ArrayList<CategoryWithIconContentProgression>, resultContentType: ContentType) {
        adapter.setItemList(items, resultContentType)
    }
}
