/*
 * Shows a grid of "my future" items, either for the root level or for one box. Without a box id in
 * its arguments, it loads the root box, takes the toolbar title from EXTRA_TITLE, wires the agenda
 * and contacted buttons and rechecks their availability on each resume. With a box id, it loads
 * that box, read from SharedBundle.tempMapData. The presenter answers through the IView methods:
 * it fills the adapter, toggles the loader and the two buttons, and opens other screens. The
 * adapter sends item clicks back to the same presenter, and scrolling reports which positions are
 * fully visible.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.ListPaddingDecoration
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedCenteredIconButton
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoActivity
import com.jaldevan.balthazar.android.ui.main.partners.details.SponsorInfoDetailsPagerActivity
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.list.MyFutureAdapter
import com.jaldevan.balthazar.android.utils.FlavorUtils

class MyFutureFragment : AbstractMainFragment<MyFutureMvp.IPresenter>(), MyFutureMvp.IView {

    private var adapter: MyFutureAdapter? = null

    private var myFutureBoxId: String? = null

    /**
     * Builds the presenter from the factory's data sources; requireContext throws if the fragment
     * is not attached yet.
     */
    override fun createPresenter(): MyFutureMvp.IPresenter {
        val applicationContext = requireContext()
        val analyticsManager = DatasourceFactory.analyticsManager(applicationContext)
        val dataSource = DatasourceFactory.businessDataSource(applicationContext)
        val libraryBookManager = DatasourceFactory.libraryBookManager(applicationContext)
        val appEventDataSource = DatasourceFactory.appEventsManager(applicationContext)
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(applicationContext)

        return MyFuturePresenter(
            analyticsManager,
            dataSource,
            libraryBookManager,
            appEventDataSource,
            nomadPlusManager
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_myfuture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before any load call so the adapter exists when displayList arrives.
        initRecyclerView()

        myFutureBoxId = arguments?.getString("EXTRA_ID")
        // A box id means box mode: the toolbar title and the agenda/contacted buttons are left
        // alone.
        if (myFutureBoxId != null) {
            val myFutureBox = SharedBundle.tempMapData[myFutureBoxId]
            if (myFutureBox is MyFutureBox) {
                presenter?.loadDataForBox(myFutureBox)
            }
        } else {
            // Root mode; the title may be null when the category had none.
            setupToolbar(arguments?.getString(EXTRA_TITLE, null), false, null)

            presenter.loadRootBox()

            view.findViewById<ThemedCenteredIconButton>(R.id.btn_agenda).setOnClickListener {
                presenter?.onAgendaClicked()
            }
            view.findViewById<ThemedCenteredIconButton>(R.id.btn_contacted).setOnClickListener {
                presenter?.onSponsorContactedClicked()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Only root mode has the agenda and requests buttons, so only it rechecks them when the
        // user returns to the screen.
        if (myFutureBoxId == null) {
            presenter?.checkAgendaAndRequestsAvailability()
        }
    }

    private fun initRecyclerView() {
        // The cast holds because MyFutureMvp.IPresenter extends MyFutureItemPresenter.
        val itemPresenter = presenter as MyFutureItemPresenter
        adapter = MyFutureAdapter(itemPresenter, resources.getBoolean(R.bool.tablet_mode))

        // For example, the PuissanceAlpha or Passerelle flavor on a phone gets 1 column and on a
        // tablet 2; every other flavor gets 2 on a phone and 4 on a tablet.
        val columnsCount = if (FlavorUtils.isAppPuissanceAlpha() || FlavorUtils.isAppPasserelle()) {
            if (resources.getBoolean(R.bool.tablet_mode)) 2 else 1
        } else {
            if (resources.getBoolean(R.bool.tablet_mode)) 4 else 2
        }
        val layoutManager = GridLayoutManager(context, columnsCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The adapter decides how many of the columnsCount spans each item fills; each
                // item takes 1 span while the adapter is null.
                return adapter?.getSpanSize(position, columnsCount) ?: 1
            }
        }
        // Every flavor except ConcoursAvenir gets 8 of padding between list items.
        if (!FlavorUtils.isAppConcoursAvenir()) view!!.findViewById<RecyclerView>(R.id.list_recyclerview).addItemDecoration(
            ListPaddingDecoration(requireContext(), 8))

        view!!.findViewById<RecyclerView>(R.id.list_recyclerview).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.list_recyclerview).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.list_recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Each value is RecyclerView.NO_POSITION (-1) when no item is fully on screen.
                val firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                presenter?.onItemsVisible(firstVisiblePosition, lastVisiblePosition)
            }
        })
    }

    /**
     * The list holds mixed item types, so it is passed through unchecked as List<Any>.
     */
    override fun displayList(items: List<*>) {
        adapter?.setItemList(items as List<Any>)
    }

    override fun launchDeeplink(deeplink: String) {
        launchUrlIntent(deeplink)
    }

    /**
     * The agenda and contacted pages open the same SimpleFragmentActivity; only the title passed
     * to it differs.
     */
    override fun openAgendaPage() {
        val agendaTitle = getString(R.string.partnersScreen_tab_events_title)
        startActivity(SimpleFragmentActivity.getStartingIntent(requireContext(), agendaTitle))
    }

    override fun openSponsorContactedPage() {
        val contactedTitle = getString(R.string.partnersScreen_tab_requests_title)
        startActivity(SimpleFragmentActivity.getStartingIntent(requireContext(), contactedTitle))
    }

    override fun refreshAgendaAndRequestsButtons(displayAgendaButton: Boolean, displayRequestsButton: Boolean) {
        // Taken together, the branches leave each button visible only when its own flag is true.
        if (displayAgendaButton || displayRequestsButton) {
            view!!.findViewById<ThemedCenteredIconButton>(R.id.btn_agenda).visibility =
                    if (displayAgendaButton) View.VISIBLE else View.GONE
            view!!.findViewById<ThemedCenteredIconButton>(R.id.btn_contacted).visibility =
                    if (displayRequestsButton) View.VISIBLE else View.GONE
        } else {
            view!!.findViewById<ThemedCenteredIconButton>(R.id.btn_agenda).visibility = View.GONE
            view!!.findViewById<ThemedCenteredIconButton>(R.id.btn_contacted).visibility = View.GONE
        }
    }

    override fun openMyFutureBoxPage(box: MyFutureBox) {
        // Skips navigation when the fragment is detached, because requireContext would throw.
        if (context != null) {
            startActivity(MyFutureBoxActivity.getStartingIntent(requireContext(), box))
        }
    }

    override fun displayEmptyBoxMessage(emptyMessage: String?) {
        // The dialog is shown on the child fragment manager, so it belongs to this fragment.
        val dialog = SimpleDialogFragment.newInstance(emptyMessage)
        dialog.show(childFragmentManager, "SimpleDialogFragment")
    }

    override fun openLibraryBookHomePage(libraryBook: LibraryBook) {
        startActivity(LibraryBookInfoActivity.getStartingIntent(requireContext(), libraryBook))
    }

    override fun launchSponsorInfoPage(sponsorInfo: SponsorInfoWithMedias, sponsorInfos: List<SponsorInfo>, position: Int) {
        // Opens the detail pager on the whole sponsorInfos list, starting at position.
        SponsorInfoDetailsPagerActivity.start(requireContext(), sponsorInfos, position)
    }

    override fun displayErrorView() {

    }

    /**
     * Requires the fragment's view to exist; view!! throws once the view is destroyed.
     */
    override fun hideProgressBar() {
        view!!.findViewById<LoaderView>(R.id.list_progressbar).visibility = View.GONE
    }

    override fun displayProgressBar() {
        view!!.findViewById<LoaderView>(R.id.list_progressbar).visibility = View.VISIBLE
    }


    companion object {

        private const val EXTRA_TITLE = "EXTRA_TITLE"

        /**
         * Writes no EXTRA_ID, so the fragment starts in root mode.
         */
        fun newInstance(partnersCategory: Category?): MyFutureFragment {
            val args = Bundle()
            args.putString(EXTRA_TITLE, partnersCategory?.title)
            val fragment = MyFutureFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Shares the box the same way the activity does, through tempMapData under its id; the
         * fragment itself never removes the entry.
         */
        fun newInstance(box: MyFutureBox): MyFutureFragment {
            val args = Bundle()
            val fragment = MyFutureFragment()
            SharedBundle.tempMapData[box.id] = box
            args.putString("EXTRA_ID", box.id)
            fragment.arguments = args
            return fragment
        }
    }


}
