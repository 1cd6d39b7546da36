/*
 * Presenter for a library box screen: it resolves media files for the box's children, hands them
 * to the view, and reports the page to analytics. It also routes item taps either to other screens
 * or to the box-click handlers inherited from the base presenter. Children are changed in place,
 * so the view receives the same objects with iconMediaFile and mediaFile already set.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library.box

import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.BaseNomadPlusNotSusbcribedPresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager

class NomadPlusLibraryBoxContentPresenter(private val mediaDataSource: IBusinessDatasource,
                                          private val libraryBookManager: LibraryBookManager,
                                          nomadPlusManager: INomadPlusManager,
                                          analyticsManager: IAnalyticsManager,
                                          bookManager: LibraryBookManager,
                                          val appEventsManager: AppEventsManager) :
        BaseNomadPlusNotSusbcribedPresenter<NomadPlusLibraryBoxContentMvp.IView>(nomadPlusManager, analyticsManager, bookManager),
        NomadPlusLibraryBoxContentMvp.IPresenter {

    /**
     * A null box shows nothing and sends no page. A box with no safeChildren but with a title
     * still sends the analytics page.
     */
    override fun loadContent(libraryBox: LibraryBox?) {
        libraryBox?.safeChildren?.let { children: List<LibraryItem> ->
            for (item: LibraryItem in children) {
                // Each lookup is a direct datasource call that returns its result on the calling
                // thread: one call per non-empty icon, plus one per nested box with non-empty
                // media.
                if (!TextUtils.isEmpty(item.icon)) {
                    item.iconMediaFile = mediaDataSource.getMediaWithFile(item.icon)
                }
                // Only nested boxes have their media resolved; books get their icon resolved and
                // nothing more.
                if (item is LibraryBox) {
                    if (!TextUtils.isEmpty(item.media)) {
                        item.mediaFile = mediaDataSource.getMediaWithFile(item.media)
                    }
                }
            }
            // This runs after every child has been resolved. The needFreeLibraryBook result is
            // forwarded so the view can choose how to render the list.
            view?.displayLibraryBoxChildren(libraryBox, children, bookManager.needFreeLibraryBook())
        }
        libraryBox?.title?.let { title: String ->
            analyticsManager.sendPage(AnalyticsPage.NOMAD_PLUS_LIBRARY_BOX, title)
        }
    }

    override fun onItemClicked(item: LibraryItem) {
        if (item is LibraryBox) {
            // Type strings must match exactly. Any other value, including null, goes to the
            // default box handler.
            if ("shelf" == item.type) {
                view?.displayLibraryBoxContentAsShelf(item)
            } else if ("mediabox" == item.type) {
                onLibraryMediaBoxClicked(view, item, libraryBookManager, nomadPlusManager)
            } else {
                onLibraryBoxDefaultClicked(view, item, libraryBookManager, nomadPlusManager)
            }
            // The click event is tracked for every box tap, whichever branch handled it.
            appEventsManager.trackAppEvent(appEventsManager.createLibraryBoxClicked(item))

        } else if (item is LibraryBook) {
            // A subscribed user with a book that is not force-synced gets the download screen. An
            // unsubscribed user, or a force-synced book, opens the info page instead.
            if (nomadPlusManager.isUserSubscribed() && !item.forceSynced) {
                if (nomadPlusManager.isUserSubscribed() && !item.forceSynced) {
                    view?.displayLibraryBookToDownload(item)
                }
            } else {
                view?.openLibraryBookInfoPage(item)
            }
        }
    }

}
