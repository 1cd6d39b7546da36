/*
 * Shows the sponsors the user has contacted as a grid and lets a tap on one open its details. Each
 * time the fragment resumes, the presenter reloads the data. It first calls displayProgressBar,
 * then either displayEmptyList, or displayContentList followed by displayContent. Each display
 * method shows one of three areas (progress bar, recycler view or error view) and hides the other
 * two. Taps travel from the adapter to the presenter and back to launchPartnerDetailsScreen.
 */
package com.jaldevan.balthazar.android.ui.main.partners.list.contacted

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.partners.details.SponsorInfoDetailsSingleActivity
import com.jaldevan.balthazar.android.ui.main.partners.list.SponsorGridMvp
import com.jaldevan.balthazar.android.utils.TabletUtils
import kotlinx.android.synthetic.main.fragment_simple_list_match_parent.*

class SponsorsContactedFragment : AbstractMainFragment<SponsorsContactedMvp.IPresenter>(), SponsorsContactedMvp.IView,
        ErrorView.ErrorButtonListener {

    // Assigned in setupRecyclerView from onViewCreated, so displayContent must not run before the
    // view exists or this lateinit access throws.
    private lateinit var adapter: SponsorsContactedAdapter

    companion object {
        fun newInstance(): SponsorsContactedFragment {
            return SponsorsContactedFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }

    }

    override fun createPresenter(): SponsorsContactedMvp.IPresenter {
        // Both the data source and the analytics manager come from the factory, built from this
        // fragment's context.
        return SponsorsContactedPresenter(DatasourceFactory.businessDataSource(context),
                DatasourceFactory.analyticsManager(context))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_simple_list_match_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The span count is two on tablets and one otherwise, so tablets lay out two items side by
        // side.
        val rowsCount = if (TabletUtils.isTablet(lifecycleActivity)) 2 else 1
        list_recyclerview.layoutManager = GridLayoutManager(context, rowsCount)
        // The cast always holds because SponsorsContactedMvp.IPresenter extends
        // SponsorGridMvp.IPresenter. The adapter also gets the tablet flag.
        adapter = SponsorsContactedAdapter(presenter as SponsorGridMvp.IPresenter, TabletUtils.isTablet(lifecycleActivity))
        list_recyclerview.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Loading on every resume refreshes the list each time the screen comes back to the
        // foreground, not just the first time.
        presenter.loadSponsors()
    }

    override fun displayProgressBar() {
        list_progressbar.visibility = View.VISIBLE
        hideContentList()
        hideErrorView()
    }

    override fun displayContentList() {
        list_recyclerview.visibility = View.VISIBLE
        hideProgressBar()
        hideErrorView()
    }

    private fun hideContentList() {
        // INVISIBLE keeps the list's layout space, while the error view below is set to GONE and
        // takes none.
        list_recyclerview.visibility = View.INVISIBLE
    }

    private fun hideProgressBar() {
        list_progressbar.visibility = View.INVISIBLE
    }

    private fun hideErrorView() {
        list_errorview.visibility = View.GONE
    }

    override fun displayEmptyList() {

        // The empty state reuses the error view with a sad icon, title and description. A failed
        // load also ends here, because the presenter maps errors to an empty result.
        list_errorview.setErrorIcon(R.drawable.sad)
        list_errorview.setErrorTitle(R.string.sponsorsListScreen_noResult_title_text)
        list_errorview.setErrorText(getString(R.string.sponsorsRequestsScreen_noResult_description_text))
        list_errorview.setErrorButtonListener(null, null)
        list_errorview.visibility = View.VISIBLE
        hideContentList()
        hideProgressBar()
    }

    override fun displayContent(items: List<SponsorContactedItem>) {
        // This only fills the adapter; the presenter calls displayContentList first to make the
        // list visible.
        adapter.setItemList(items)
    }

    override fun onErrorButtonClicked() {
    }

    override fun launchPartnerDetailsScreen(sponsorInfo: SponsorInfoWithMedias?, position: Int) {
        // Opens the single-sponsor details activity for the tapped item.
        SponsorInfoDetailsSingleActivity.start(context!!, sponsorInfo!!)
    }

}
