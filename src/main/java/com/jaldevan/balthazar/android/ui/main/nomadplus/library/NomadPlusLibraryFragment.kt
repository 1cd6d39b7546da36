/*
 * Shows the root NomadPlus library screen: a list of library boxes plus a subscribe button, driven
 * by a presenter built from factory-provided managers. On first display, onViewCreated reads the
 * host activity's intent data to pick up a product id and to decide whether to force a sync, then
 * asks the presenter to load the root boxes. The presenter answers through the IView methods: it
 * fills the adapter, toggles the subscribe button, or opens box, shelf, book or store screens. The
 * fragment registers with the default EventBus in onCreateView and unregisters in onDestroy, and
 * it reloads the boxes without a forced sync when a subscription status event arrives.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubcriptionStatusChangedEvent
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.ListPaddingDecoration
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.NomadPlusLibraryBoxContentFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookHome.LibraryBookHomeActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf.LibraryBoxShelfFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf.details.LibraryShelfBoxDetailsFragment
import com.jaldevan.balthazar.android.utils.ConnectivityUtils
import com.jaldevan.balthazar.android.utils.IntentUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NomadPlusLibraryFragment : AbstractMainFragment<NomadPlusLibraryMvp.IPresenter>(), NomadPlusLibraryMvp.IView {

    /**
     * Kept on the fragment instance so it survives view recreation; an adapter that already holds
     * items tells onViewCreated to skip the initial load.
     */
    private var rootLibraryBoxesAdapter: NomadPlusLibraryRootListAdapter? = null
    /**
     * Set only from a NomadPlus deeplink and reset to null right after the load call, so the
     * subscription event handler passes null once the first load has used it.
     */
    private var deeplinkProductId: String? = null

    /**
     * The presenter is built with the attached context; context!! throws if the fragment is not
     * attached, and the same factory call supplies both libraryBookManager and bookManager.
     */
    override fun createPresenter(): NomadPlusLibraryMvp.IPresenter = NomadPlusLibraryPresenter(
        userSessionManager = DatasourceFactory.getUserSessionManager(context),
        contentDatasource = DatasourceFactory.contentDatasource(context),
        mediaDataSource = DatasourceFactory.businessDataSource(context),
        libraryBookManager = DatasourceFactory.libraryBookManager(context),
        nomadPlusManager = DatasourceFactory.nomadPlusManager(context),
        analyticsManager = DatasourceFactory.analyticsManager(context),
        sharedPreferencesManager = SharedPreferencesUtils.getInstance(context!!),
        bookManager = DatasourceFactory.libraryBookManager(context),
        appEventsManager = DatasourceFactory.appEventsManager(context)
    )

    override fun displaySearchIcon(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // onCreateView runs again each time the view is recreated from the back stack, but
        // onDestroy runs only once, and EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return inflater.inflate(R.layout.fragment_nomadplus_library, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(getString(R.string.nomad_plus), false)

        // Bind Subscribe button
        view.findViewById<ThemedButtonView>(R.id.btn_subscribe).setOnClickListener {
            presenter?.onSubscribeButtonClicked(AnalyticsPage.NOMAD_PLUS_HOME)
        }

        // The list is already filled when coming back to this fragment
        val alreadyInitialised = rootLibraryBoxesAdapter != null && rootLibraryBoxesAdapter!!.itemCount > 0

        // Runs on every view creation because the RecyclerView is new each time, and it must run
        // before the load so that displayLibraryBoxes finds the adapter attached.
        initRecyclerView()

        if (!alreadyInitialised) {
            // Read the product id from a NomadPlus deeplink
            val hasNomadPlusDeeplink = lifecycleActivity?.intent?.data?.toString()?.contains(getString(R.string.app_deeplink_nomad_plus_path))
                ?: false
            if (hasNomadPlusDeeplink) {
                val productId = IntentUtils.getNomadPlusProductIdFromDeeplinkUri(
                    context,
                    lifecycleActivity?.intent?.data
                )
                // Only a non-empty id is kept, so a malformed NomadPlus deeplink loads the boxes
                // with a null product id.
                if (!TextUtils.isEmpty(productId)) {
                    deeplinkProductId = productId
                }
            }

            // A LibraryBook or LibraryBox deeplink in the intent disables the forced sync
            val hasLibraryBookDeeplink =
                lifecycleActivity?.intent?.data?.toString()?.contains(requireContext().getString(R.string.app_deeplink_librarybook_path_segment))
                    ?: false
            // The sync is forced only when the device is online and the link is neither a book nor
            // a box link. For example, when online with a librarybox link, the second argument
            // below is false.
            val hasLibraryBoxOrBookDeeplink = hasLibraryBookDeeplink ||
                    (lifecycleActivity?.intent?.data?.toString()?.contains(requireContext().getString(R.string.app_deeplink_librarybox_path_segment))
                        ?: false)

            //load libraryboxes and force sync if online
            presenter.loadRootLibraryBoxes(
                deeplinkProductId,
                ConnectivityUtils.isOnline(requireContext()) && !hasLibraryBoxOrBookDeeplink
            )

            // Consume the deeplink by clearing the intent data
            if (deeplinkProductId != null) {
                // The intent data is cleared only when a product id was found, so book and box
                // deeplinks stay on the intent.
                deeplinkProductId = null
                lifecycleActivity?.intent?.data = null
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tells the host activity to hide its search icon, since displaySearchIcon returns false
        // for this screen.
        activityListener?.setupSearchIcon(displaySearchIcon())
    }

    override fun onDestroy() {
        // Matches the registration guarded in onCreateView, so events stop only when the fragment
        // itself is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initRecyclerView() {
        // The adapter is created once and reused, which keeps its items when the fragment returns
        // from the back stack.
        if (rootLibraryBoxesAdapter == null) {
            rootLibraryBoxesAdapter =
                NomadPlusLibraryRootListAdapter(presenter as NomadPlusLibraryMvp.IPresenter)
        }
        // A new LayoutManager is created each time because one can be attached to only a single
        // RecyclerView, and the recreated view has a new list.
        val mLayoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.list_recyclerview).layoutManager = mLayoutManager
        view!!.findViewById<RecyclerView>(R.id.list_recyclerview).adapter = rootLibraryBoxesAdapter
    }

    override fun displayLibraryBoxes(
        libraryBoxList: List<LibraryBox>,
        isAlreadySubscribed: Boolean,
        singleProductConfigured: Boolean
    ) {
        // The padding decoration is added only for an unsubscribed user when a single product is
        // configured; each such call adds another decoration to the list.
        if (!isAlreadySubscribed && singleProductConfigured) {
            view!!.findViewById<RecyclerView>(R.id.list_recyclerview).addItemDecoration(
                ListPaddingDecoration(context!!, 0, 90)
            )
        }
        rootLibraryBoxesAdapter?.setItemList(libraryBoxList, isAlreadySubscribed, singleProductConfigured)
    }

    override fun displayLibraryBoxContentAsList(libraryBox: LibraryBox) {
        activityListener?.replaceContentFragment(
            NomadPlusLibraryBoxContentFragment.newInstance(libraryBox),
            true, true
        )
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Passes the score-ordered books and the optional root box straight to the adapter to refresh
     * its header content.
     */
    override fun refreshAffinitaireAndLibraryTitle(libraryBoxesByScore: List<LibraryBook>, rootBox: LibraryBox?) {
        rootLibraryBoxesAdapter?.refreshAffinitaireAndLibraryTitle(libraryBoxesByScore, rootBox)
    }

    override fun openLibraryBookInfoPage(item: LibraryBook) {
        // The tag includes the book id, so each book info page gets its own back-stack entry.
        activityListener?.replaceContentFragment(
            LibraryBookInfoFragment.newInstance(item, false),
            "fragment-book-info${item.id}",
            true, true
        )
    }

    override fun openLibraryBookForceSyncHome(libraryBook: LibraryBook) {
        startActivity(LibraryBookHomeActivity.getStartingIntent(context!!, libraryBook))
    }

    override fun openLibraryBookFromShelf(libraryBook: LibraryBook) {
        // Nothing opens when the book has no parent box.
        libraryBook.parentBox?.let {
            activityListener?.replaceContentFragment(
                LibraryShelfBoxDetailsFragment.newInstance(it),
                "fragment-box-shelf-details${it.id}",
                true, true
            )
        }
    }

    override fun launchDeeplink(deeplink: String) {
        launchUrlIntent(deeplink)
    }

    override fun displayLibraryBoxContentAsShelf(item: LibraryBox) {
        activityListener?.replaceContentFragment(
            LibraryBoxShelfFragment.newInstance(item),
            "fragment-box-shelf${item.id}",
            true, true
        )
    }

    override fun toggleSubscribeButton(show: Boolean) {
        // GONE frees the button's space in the layout, not just its drawing.
        view!!.findViewById<ThemedButtonView>(R.id.btn_subscribe).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    override fun displayNomadPlusStorePage(productVendorIdForLibraryBook: String?) {
        // The vendor id may be null; it is passed through to the purchase screen unchanged.
        startActivity(NomadPlusPurchaseActivity.getStartingIntent(requireContext(), productVendorIdForLibraryBook))
    }


    /**
     * Delivered on the main thread so the presenter can update views. The reload uses no forced
     * sync, because only the subscription state changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionStatusChanged(event: NomadPlusSubcriptionStatusChangedEvent) {
        presenter?.loadRootLibraryBoxes(deeplinkProductId, false)
    }

    companion object {

        fun newInstance(): NomadPlusLibraryFragment {
            // The arguments bundle is empty; the screen takes its input from the host intent
            // instead.
            val args = Bundle()
            val fragment = NomadPlusLibraryFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
