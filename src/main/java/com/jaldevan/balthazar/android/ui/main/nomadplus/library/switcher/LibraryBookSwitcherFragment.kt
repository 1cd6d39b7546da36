/*
 * Shows the user's library books as a horizontal strip of checkable items, preceded by a "+" item
 * that opens the switcher dialog. The presenter is built from DatasourceFactory managers and a
 * resource flag. It reloads on every resume and answers through displayLibraryBooksList or
 * hideLibraryBooksList. Between onCreate and onDestroy the fragment also listens on the default
 * EventBus and reloads after a successful switch or deletion, so the strip follows changes made on
 * other screens.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.events.LibraryBookDeletedEvent
import com.jaldevan.balthazar.android.core.datasources.events.LibraryBookSwitchedEvent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher.dialog.LibraryBookSwitcherDialogFragment

import kotlinx.android.synthetic.main.fragment_switcher_librarybook.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LibraryBookSwitcherFragment : AbstractMainFragment<LibraryBookSwitcherMvp.IPresenter>(), LibraryBookSwitcherMvp.IView {

    override fun createPresenter(): LibraryBookSwitcherMvp.IPresenter {
        // Needs an attached context; the !! throws if the fragment is not attached.
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(context!!)
        val libraryBookManager = DatasourceFactory.libraryBookManager(context!!)
        val analyticsManager = DatasourceFactory.analyticsManager(context!!)
        val isDemoModeAllowed = requireContext().resources.getBoolean(R.bool.isNomadPlusLibraryBookDemoEnabled)
        return LibraryBookSwitcherPresenter(nomadPlusManager, libraryBookManager, analyticsManager, isDemoModeAllowed)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_switcher_librarybook, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check prevents a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Paired with onCreate, so events arrive during the whole created lifetime, including
        // while the fragment is paused.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up changes made while the fragment was hidden.
        presenter?.loadData()
    }

    override fun displayLibraryBooksList(libraryBooks: List<UserSynchroContent>, currentLibraryBookSelectedId: String?) {
        // Clearing first means each load rebuilds the strip, so repeated loads never duplicate
        // items.
        scroll_view_horizontal.removeAllViews()
        scroll_view_horizontal.visibility = View.VISIBLE
        // An empty list leaves the strip visible but empty, without the "+" item.
        if (libraryBooks.isNotEmpty()) {
            val inflater = LayoutInflater.from(context!!)
            // The "+" item is always checked and opens the dialog instead of switching books.
            val addButton:CheckedTextView = inflater.inflate(R.layout.item_switch_librarybook, scroll_view_horizontal, false) as CheckedTextView
            addButton.text = " + "
            addButton.isChecked = true
            addButton.setOnClickListener { onMoreLibraryBooksClicked() }
            scroll_view_horizontal.addView(addButton)
            // Together with the loop, this adds every book in order. For example, with [A, B, C]
            // and current id B, only B is checked.
            addBookItem(libraryBooks.first(), libraryBooks.firstOrNull()?.libraryBookId == currentLibraryBookSelectedId)
            for (i in 1 until libraryBooks.size) {
                addBookItem(libraryBooks[i], libraryBooks[i].libraryBookId == currentLibraryBookSelectedId)
            }
        }



    }

    /**
     * Tapping an item asks the presenter to switch by id. A long press opens the same dialog as
     * "+".
     */
    private fun addBookItem(userContent: UserSynchroContent, isSelected:Boolean) {
        val inflater = LayoutInflater.from(context!!)
        val button:CheckedTextView = inflater.inflate(R.layout.item_switch_librarybook, scroll_view_horizontal, false) as CheckedTextView
        button.text = userContent.libraryBookName
        button.isChecked = isSelected
        button.setOnClickListener { presenter.onLibraryBookClicked(userContent.libraryBookId)  }
        button.setOnLongClickListener {
            onMoreLibraryBooksClicked()
            // Returning true consumes the long press, so no click follows it.
            true
        }
        scroll_view_horizontal.addView(button)
    }

    private fun onMoreLibraryBooksClicked() {
        val analyticsManager = DatasourceFactory.analyticsManager(context)
        AnalyticsUtils.trackLibraryBookAction(analyticsManager, AnalyticsAction.NOMAD_PLUS_SWITCH_MORE_CLICKED, null)
        LibraryBookSwitcherDialogFragment.newInstance().show(childFragmentManager, "dialog-switcher")
    }

    override fun hideLibraryBooksList() {
        scroll_view_horizontal.removeAllViews()
        // GONE removes the strip from layout so it takes no space.
        scroll_view_horizontal.visibility = View.GONE
    }

    companion object {

        fun newInstance(): LibraryBookSwitcherFragment {
            return LibraryBookSwitcherFragment()
        }
    }

    /**
     * MAIN delivery runs the handler on the UI thread, so the reload can update views. Failed
     * switches are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLibraryBookContentSwitched(event: LibraryBookSwitchedEvent) {
        if (event.isSuccessful) {
            presenter?.loadData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLibraryBookDeleted(event: LibraryBookDeletedEvent) {
        if (event.isSuccessful) {
            presenter?.loadData()
        }
    }

}
