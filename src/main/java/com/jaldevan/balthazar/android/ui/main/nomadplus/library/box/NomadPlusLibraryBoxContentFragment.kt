/*
 * Shows the contents of one library box as a single-column list and sends the user on from it. The
 * box travels by id through SharedBundle.tempMapData, is recovered in onViewCreated and is handed
 * to the presenter's loadContent. The presenter answers through the IView callbacks, which fill
 * the adapter, show or hide the subscribe button, or navigate. Nested boxes, shelves and book info
 * screens replace the content fragment through activityListener, while the store page and book
 * home start new activities.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.ListPaddingDecoration
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookHome.LibraryBookHomeActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf.LibraryBoxShelfFragment

class NomadPlusLibraryBoxContentFragment : AbstractMainFragment<NomadPlusLibraryBoxContentMvp.IPresenter>(),
        NomadPlusLibraryBoxContentMvp.IView {

    /**
     * Holds the box recovered from the shared map. It stays null if the lookup in onViewCreated
     * fails, and the subscribe click then reports a null title.
     */
    private var libraryBox: LibraryBox? = null
    /**
     * Created once in initRecyclerView and reused whenever the view is rebuilt, so the items it
     * already holds survive a return from the back stack.
     */
    private var adapter: NomadPlusLibraryBoxContentAdapter? = null

    companion object {
        const val EXTRA_LIBRARY_BOX = "EXTRA_LIBRARY_BOX"

        fun newInstance(libraryBox: LibraryBox): NomadPlusLibraryBoxContentFragment {
            // Only the id goes into the arguments, and the object itself is parked in the shared
            // map under that id. If the entry is gone when the view is created, the list, toolbar
            // and load are all skipped.
            SharedBundle.tempMapData[libraryBox.id] = libraryBox
            val args = Bundle()
            args.putString(EXTRA_LIBRARY_BOX, libraryBox.id)
            val fragment = NomadPlusLibraryBoxContentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createPresenter(): NomadPlusLibraryBoxContentMvp.IPresenter =
            NomadPlusLibraryBoxContentPresenter(
                    DatasourceFactory.businessDataSource(context),
                    DatasourceFactory.libraryBookManager(context),
                    DatasourceFactory.nomadPlusManager(context),
                    DatasourceFactory.analyticsManager(context),
                    DatasourceFactory.libraryBookManager(context),
                    DatasourceFactory.appEventsManager(context))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nomadplus_library_box, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing id, a missing map entry or a value that is not a LibraryBox all skip the whole
        // setup block below.
        val boxId = arguments?.getString(EXTRA_LIBRARY_BOX)
        if (SharedBundle.tempMapData.containsKey(boxId)) {
            val libraryBox = SharedBundle.tempMapData[boxId]
            if (libraryBox is LibraryBox) {
                this.libraryBox = libraryBox

                // Must be read before initRecyclerView creates the adapter. On a first view the
                // adapter is null, so this is false and content loads. On a rebuilt view the
                // existing items prevent a second load.
                val hasChildren = (adapter != null && adapter!!.itemCount > 0)

                initRecyclerView()

                // A box without a title gives an empty toolbar title.
                val title: String = this.libraryBox?.title ?: ""
                setupToolbar(title, true)

                // Only load the content when the adapter has nothing to show yet
                if (!hasChildren) {
                    presenter.loadContent(this.libraryBox)
                }
            }
        }

        // The listener is attached even when the box lookup failed, and the click then passes a
        // null title.
        requireView().findViewById<ThemedButtonView?>(R.id.btn_subscribe)?.setOnClickListener {
            presenter?.onSubscribeButtonClicked(AnalyticsPage.NOMAD_PLUS_LIBRARY_BOX, libraryBox?.title)
        }
    }

    private fun initRecyclerView() {
        // Keep the existing adapter so its items are not lost when the view is recreated.
        if (adapter == null) {
            adapter = NomadPlusLibraryBoxContentAdapter(presenter)
        }

        // A span count of 1 makes the grid a single-column list.
        val gridLayoutManager = GridLayoutManager(context, 1)
        val listRecyclerView = requireView().findViewById<RecyclerView?>(R.id.list_recyclerview)
        listRecyclerView?.apply {
            layoutManager = gridLayoutManager
            adapter = this@NomadPlusLibraryBoxContentFragment.adapter
            // The RecyclerView is freshly inflated with each view, so adding the decoration here
            // does not stack it twice.
            addItemDecoration(ListPaddingDecoration(requireContext(),
                    0, 90))
            isNestedScrollingEnabled = true
        }
    }

    override fun displayLibraryBoxChildren(box: LibraryBox, children: List<LibraryItem>, isFreeLibraryBookMode: Boolean) {
        // toMutableList gives the adapter its own copy, separate from the presenter's list.
        adapter?.setItemList(box, children.toMutableList(), isFreeLibraryBookMode)
    }

    override fun displayLibraryBoxContentAsList(libraryBox: LibraryBox) {
        // A nested box opens another instance of this fragment. The box id in the tag keeps each
        // level distinct.
        val fragment = NomadPlusLibraryBoxContentFragment.newInstance(libraryBox)
        activityListener?.replaceContentFragment(fragment, "fragment-box${libraryBox.id}",
                true, true)
    }

    override fun displayLibraryBoxContentAsShelf(item: LibraryBox) {
        // The same box is shown in the shelf layout instead of the list.
        val fragment = LibraryBoxShelfFragment.newInstance(item)
        activityListener?.replaceContentFragment(fragment, "fragment-box-shelf${item.id}",
                true, true)
    }

    override fun toggleSubscribeButton(show: Boolean) {
        requireView().findViewById<View?>(R.id.btn_subscribe)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun displayNomadPlusStorePage(productVendorIdForLibraryBook: String?) {
        val intent = NomadPlusPurchaseActivity.getStartingIntent(requireContext())
        startActivity(intent)
    }

    override fun displayLibraryBookToDownload(libraryBook: LibraryBook) {
        // Builds the same fragment and tag as openLibraryBookInfoPage, so both paths lead to the
        // same info screen.
        val fragment = LibraryBookInfoFragment.newInstance(libraryBook, false)
        activityListener?.replaceContentFragment(fragment, "fragment-book-info${libraryBook.id}",
                true, true)
    }

    override fun openLibraryBookForceSyncHome(libraryBook: LibraryBook) {
        // Requires the fragment to be attached, because context!! throws otherwise.
        val intent = LibraryBookHomeActivity.getStartingIntent(context!!, libraryBook)
        startActivity(intent)
    }

    override fun openLibraryBookInfoPage(libraryBook: LibraryBook) {
        val fragment = LibraryBookInfoFragment.newInstance(libraryBook, false)
        activityListener?.replaceContentFragment(fragment, "fragment-book-info${libraryBook.id}",
                true, true)
    }

    override fun launchDeeplink(deeplink: String) {
        // The deeplink is passed unchanged to the base fragment's URL launcher.
        launchUrlIntent(deeplink)
    }
}
