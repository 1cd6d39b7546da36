/*
 * Presenter for the shelf screen: it turns a box's children into shelves and decides what a tapped
 * box does. loadContent keeps only the children that are LibraryBox, sends them to the view and
 * logs a page view with the title. onItemClicked gives a deeplink priority. Otherwise, for a box
 * with a single book child, it lets the base-class subscription and download helpers try to handle
 * the book, falling back to the details screen, and every tapped LibraryBox is tracked as an app
 * event.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.BaseNomadPlusNotSusbcribedPresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager

class LibraryBoxShelfPresenter
constructor(private val contentDatasource: IContentDatasource,
            nomadPlusManager: INomadPlusManager,
            analyticsManager: IAnalyticsManager,
            bookManager: LibraryBookManager,
            val appEventsManager: AppEventsManager):
    BaseNomadPlusNotSusbcribedPresenter<LibraryShelfMvp.IView>(nomadPlusManager, analyticsManager, bookManager),
    LibraryShelfMvp.IPresenter {

    override fun loadContent(libraryBox: LibraryBox?) {
        // filterIsInstance drops children of other LibraryItem types; a null box or null children
        // gives null, and then the view is not updated, while an empty list is still sent.
        val childrenBooks : List<LibraryBox>? = libraryBox?.children?.filterIsInstance<LibraryBox>()
        if (childrenBooks != null) {
            view?.displayChildrenAsShelf(childrenBooks)
        }

        // The page event is sent only when the box has a non-null title.
        libraryBox?.title?.let {
            analyticsManager.sendPage(AnalyticsPage.NOMAD_PLUS_LIBRARY_BOX, it)
        }
    }

    override fun onItemClicked(item: LibraryItem) {
        if (item is LibraryBox) {
            // A deeplink wins over both the single-book handling and the details screen.
            if (!TextUtils.isEmpty(item.deeplink)) {
                view?.launchDeeplink(item.deeplink!!)
            } else {
                val onlyBookChild = item.getOnlyBookChild()
                if (onlyBookChild != null) {

                    val isAlreadySubscribed = isSubscribedToLibraryBook(
                        onlyBookChild, bookManager, nomadPlusManager
                    )

                    // The details screen opens only when this helper returns false for the single
                    // book child.
                    if (!handleSingleLibraryBookIfAlreadyDownloadedAndSubscribed(
                            bookManager,
                            onlyBookChild,
                            isAlreadySubscribed,
                            null
                        )) {
                        view?.openLibraryBoxDetails(item)
                    }
                } else {
                    view?.openLibraryBoxDetails(item)
                }
            }

            // Tracked after whichever branch ran, so deeplink taps are counted too; items that are
            // not LibraryBox are ignored entirely.
            appEventsManager.trackAppEvent(appEventsManager.createLibraryBoxClicked(item))
        }
    }
}
