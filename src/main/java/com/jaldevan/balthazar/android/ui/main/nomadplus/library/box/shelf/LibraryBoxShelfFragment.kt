/*
 * Shows the child boxes of one library box as a vertical list of shelves and passes user actions
 * to the presenter. newInstance stores the box in SharedBundle.tempMapData under its id and puts
 * only that id in the arguments, and onViewCreated reads the box back from that map. With the box
 * found, it sets the toolbar, builds the list and asks the presenter to load content, and the
 * presenter answers through displayChildrenAsShelf. The same presenter is cast to
 * NomadPlusLibraryListMvpPresenter and handed to the row adapter, so taps inside rows reach it
 * too.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.ListPaddingDecoration
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryListMvpPresenter
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf.details.LibraryShelfBoxDetailsFragment

import kotlinx.android.synthetic.main.fragment_nomadplus_library_box_shelf.*

class LibraryBoxShelfFragment: AbstractMainFragment<LibraryShelfMvp.IPresenter>(), LibraryShelfMvp.IView {

    companion object {

        fun newInstance(libraryBox: LibraryBox) : LibraryBoxShelfFragment {
            // The Bundle carries only the id string, so onViewCreated finds the box only while
            // this shared map still holds the entry.
            SharedBundle.tempMapData[libraryBox.id] = libraryBox
            val bundle = Bundle().apply {
                putString("EXTRA_LIBRARY_BOX", libraryBox.id)
            }
            val fragment = LibraryBoxShelfFragment().apply {
                arguments = bundle
            }
            return fragment
        }
    }

    // Set only when onViewCreated finds a LibraryBox for the id; reading it before that throws,
    // which is why the subscribe listener checks isInitialized.
    private lateinit var libraryBox: LibraryBox
    // Set in initRecyclerView; displayChildrenAsShelf uses it, so a presenter callback arriving
    // before initRecyclerView would throw UninitializedPropertyAccessException.
    private lateinit var adapter: ListBoxAdapter

    override fun createPresenter(): LibraryShelfMvp.IPresenter {
        return LibraryBoxShelfPresenter(
            DatasourceFactory.contentDatasource(context),
            DatasourceFactory.nomadPlusManager(context),
            DatasourceFactory.analyticsManager(context),
            DatasourceFactory.libraryBookManager(context),
            DatasourceFactory.appEventsManager(context)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nomadplus_library_box_shelf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing id, a missing map entry or a value of another type fails the is-check, and
        // then the toolbar, list and loading are all skipped while the subscribe button still
        // works.
        val layoutBook = SharedBundle.tempMapData[arguments?.getString("EXTRA_LIBRARY_BOX")]
        if (layoutBook is LibraryBox) {
            this.libraryBox = layoutBook
            setupToolbar(libraryBox.title, true)
            initRecyclerView()
            // Runs after initRecyclerView because loadContent may call displayChildrenAsShelf
            // right away, and that needs the adapter.
            presenter.loadContent(libraryBox)
        }

        btn_subscribe.setOnClickListener {
            // Sends a null title when the box was never found.
            presenter?.onSubscribeButtonClicked(AnalyticsPage.NOMAD_PLUS_LIBRARY_BOX, if (::libraryBox.isInitialized) libraryBox.title else null)
        }
    }



    /*****
     * METHODS
     */
    private fun initRecyclerView() {
        // Throws ClassCastException if the presenter does not implement
        // NomadPlusLibraryListMvpPresenter; rows use this reference to report taps.
        this.adapter = ListBoxAdapter(presenter as NomadPlusLibraryListMvpPresenter)

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        list_recyclerview.layoutManager = layoutManager
        list_recyclerview.adapter = adapter
        // context!! throws if the fragment is not attached to a context when the list is built.
        list_recyclerview.addItemDecoration(ListPaddingDecoration(context!!, 0, 35))
    }


    /*****
     * INTERFACE
     */
    override fun openLibraryBoxDetails(libraryBox: LibraryBox) {
        // The box id is part of the tag, so each box's details fragment gets its own tag.
        activityListener?.replaceContentFragment(
            LibraryShelfBoxDetailsFragment.newInstance(libraryBox), "fragment-box-shelf-details" + libraryBox.id, true, true
        )
    }

    override fun displayChildrenAsShelf(childrenBoxes: List<LibraryBox>) {
        adapter.setItemList(childrenBoxes)
    }

    override fun displayNomadPlusStorePage(productVendorIdForLibraryBook: String?) {
        val purchaseIntent = NomadPlusPurchaseActivity.getStartingIntent(requireContext())
        startActivity(purchaseIntent)
    }

    override fun toggleSubscribeButton(show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        btn_subscribe.visibility = when (show) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    override fun launchDeeplink(deeplink: String) {
        launchUrlIntent(deeplink)
    }


    /*****
    * Recyclerview Adapter
    */
    private class ListBoxAdapter(private val presenter: NomadPlusLibraryListMvpPresenter) : BaseListAdapter<LibraryShelfBoxViewHolder, LibraryBox>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LibraryShelfBoxViewHolder {
            // itemCount is read when the holder is created: with 0 or 1 child boxes (for example
            // one box, itemCount 1) the row uses the single-shelf grid layout. The holder keeps
            // this flag across later rebinds.
            return LibraryShelfBoxViewHolder.newInstance(parent.context, parent, presenter, itemCount < 2)
        }
    }
}
