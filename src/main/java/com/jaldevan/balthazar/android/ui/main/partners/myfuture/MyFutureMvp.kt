/*
 * Contract between MyFutureFragment and its presenter. The fragment drives the presenter: it
 * starts a load with loadRootBox or loadDataForBox, asks for the button check, and forwards button
 * clicks, visible ranges and item clicks. The presenter answers through IView: it shows the list,
 * progress or an error, toggles the agenda and requests buttons, and opens box, library book,
 * sponsor or deeplink destinations.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture

import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface MyFutureMvp {

    interface IPresenter : Mvp.IPresenter<IView>, MyFutureItemPresenter {

        fun loadDataForBox(myFutureBox: MyFutureBox)

        fun loadRootBox()

        fun checkAgendaAndRequestsAvailability()

        fun onAgendaClicked()

        fun onSponsorContactedClicked()

        /**
         * Called from the fragment's scroll listener with fully visible positions; either may be
         * -1 when no item is fully visible.
         */
        fun onItemsVisible(firstVisiblePosition: Int, lastVisiblePosition: Int)

    }

    interface IView : Mvp.IView {

        fun displayList(items: List<*>)

        fun displayProgressBar()

        fun displayErrorView ()

        fun hideProgressBar()

        /**
         * Each button is shown only when its own flag is true.
         */
        fun refreshAgendaAndRequestsButtons(displayAgendaButton: Boolean, displayRequestsButton: Boolean)

        fun openAgendaPage()

        fun openSponsorContactedPage()

        fun openMyFutureBoxPage(box: MyFutureBox)

        fun displayEmptyBoxMessage(emptyMessage: String?)

        fun openLibraryBookHomePage(libraryBook: LibraryBook)

        fun launchSponsorInfoPage(item: SponsorInfoWithMedias, sponsorInfos: List<SponsorInfo>, position: Int)

        fun launchDeeplink(deeplink: String)

    }

}
