/*
 * Loads the top-level library boxes off the UI thread and shows them, then shows a score-ordered
 * list of books (the "affinitaire") limited to books found in that loaded tree. Both loads run in
 * uiScope with background work switched to dispatcherBackground, and the view is called back on
 * return. The first load stores libraryBoxesList and rootBox, and later affinitaire clicks rely on
 * them to find items. Clicks are routed by item kind: boxes by their type string, and books
 * through a lookup in a map built from the cached tree.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.library

import com.jaldevan.balthazar.android.BuildConfig
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.utils.AppEventsManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The same LibraryBookManager type arrives twice: libraryBookManager is kept here for box clicks,
 * and bookManager is handed to the base presenter.
 */
class NomadPlusLibraryPresenter(private val userSessionManager: UserSessionManager, private val contentDatasource: IContentDatasource, private val mediaDataSource: IBusinessDatasource, private val libraryBookManager: LibraryBookManager, nomadPlusManager: INomadPlusManager, analyticsManager: IAnalyticsManager, sharedPreferencesManager: SharedPreferencesUtils, bookManager: LibraryBookManager, val appEventsManager: AppEventsManager) : BaseNomadPlusNotSusbcribedPresenter<NomadPlusLibraryMvp.IView>(nomadPlusManager, analyticsManager, bookManager), NomadPlusLibraryMvp.IPresenter {

    /**
     * Root boxes from the last completed load; stays null until the first load coroutine finishes,
     * so affinitaire clicks before then resolve nothing.
     */
    private var libraryBoxesList: List<LibraryBox>? = null
    /**
     * Parent of the first root box, passed to the view with the affinitaire; it keeps its previous
     * value when the loaded list is empty.
     */
    private var rootBox: LibraryBox? = null

    init {
        analyticsManager.sendPage(AnalyticsPage.NOMAD_PLUS_HOME)
        // The visit counter grows once per presenter creation, and only while the user is not
        // subscribed.
        if (!nomadPlusManager.isUserSubscribed()) {
            sharedPreferencesManager.increaseTabNomadPlusVisitedAsNotSubcribedCount()
        }
    }

    override fun loadRootLibraryBoxes(deeplinkProductId: String?, displayPurchasePageIfNeeded: Boolean) {
        //Force display the store page if needed
        if (displayPurchasePageIfNeeded && userSessionManager.isStudentAccessType && nomadPlusManager.isBillingAvailableForDevice() && (nomadPlusManager.isSingleProductConfigured() || !TextUtils.isEmpty(deeplinkProductId)) && !nomadPlusManager.isUserSubscribed() && BuildConfig.BUILD_TYPE == "release") {
            view?.displayNomadPlusStorePage(deeplinkProductId)
        }

        // If uiScope is null, nothing is loaded or displayed.
        uiScope?.launch {
            val libraryBoxes = withContext(dispatcherBackground){
                doLoadRootChildren()
            }
            //Display
            view?.displayLibraryBoxes(libraryBoxes, nomadPlusManager.isUserSubscribed(), nomadPlusManager.isSingleProductConfigured())
            //Cache result (used later to find the items clicked in the affinitaire)
            libraryBoxesList = libraryBoxes
            //Then load affinitaire
            if (libraryBoxes.isNotEmpty()) {
                // Takes the root from the first box only, on the basis that every root child
                // shares the same parent.
                rootBox = libraryBoxes.get(0).parentBox
            }
            // Runs even for an empty list; the map is then empty and every scored book is filtered
            // out.
            loadAffinitaire(libraryBoxes)
        }
    }

    private fun loadAffinitaire(rootBoxes: List<LibraryBox>?) {
        uiScope?.launch {
            val affinitaire = withContext(dispatcherBackground){
                // Maps library id to box or book so the score list can be checked against the
                // loaded tree.
                val libraryItemIdMap = HashMap<String, LibraryItem>()
                // Transform once to a map of boxes and books with library ID as map key
                // This will allow to retrieve quickly the boxes from the books in the affinitaire
                transformLibraryToMap(libraryItemIdMap, rootBoxes)
                //Get books from library by score
                val libraryBooks = contentDatasource.getLibraryBooksByScore()?.filter {
                    // Keeps only scored books whose id is present in the tree; for example, a
                    // scored book with no loaded ancestor box is dropped.
                    libraryItemIdMap.containsKey(it.id)
                }?.onEach {
                    //Get media for each library book
                    if (!TextUtils.isEmpty(it.icon)) {
                        it.iconMediaFile = contentDatasource.getMedia(it.icon)
                    }
                }
                // A null result from the datasource becomes an empty list, so the view always
                // receives a list.
                libraryBooks ?: emptyList()
            }
            view?.refreshAffinitaireAndLibraryTitle(affinitaire, rootBox)
        }
    }


    override fun onItemClicked(item: LibraryItem) {
        if (item is LibraryBox) {
            val libraryBoxCliked = item
            // With the constant on the left, a null type falls through to the default handler.
            if ("shelf" == libraryBoxCliked.type) {
                //View a shelf
                view?.displayLibraryBoxContentAsShelf(item)
            } else if ("mediabox" == libraryBoxCliked.type) {
                //Custom ui for media boxes
                onLibraryMediaBoxClicked(view, item , libraryBookManager, nomadPlusManager)
            }else {
                //Default
                onLibraryBoxDefaultClicked(view, item, libraryBookManager, nomadPlusManager)
            }

            //Send app event
            appEventsManager.trackAppEvent(appEventsManager.createLibraryBoxClicked(libraryBoxCliked))
        }else if (item is LibraryBook){
            // Books reach this presenter only from the affinitaire list.
            onLibraryBoxFromAffinitaireClicked(item)
        }
    }

    private fun onLibraryBoxFromAffinitaireClicked(libraryBookAffinitaireClicked: LibraryBook) {
        val libraryItemIdMap = HashMap<String, LibraryItem>()
        //Retrieve the box or book from all loaded
        transformLibraryToMap(libraryItemIdMap, this.libraryBoxesList)
        // The map is rebuilt from the cached tree on every click; an unmatched id opens nothing
        // and sends no tracking.
        val selectedItem = libraryItemIdMap[libraryBookAffinitaireClicked.id!!]
        if (selectedItem != null) {
            // The book counts as shelved when its great-grandparent is a shelf, e.g. shelf > box >
            // box > book.
            val isDisplayedOnShelf = "shelf" == selectedItem.parentBox?.parentBox?.parentBox?.type
            if (isDisplayedOnShelf) {
                //Open book if displayed on a shelf
                view?.openLibraryBookFromShelf(selectedItem as LibraryBook)
            }else {
                //Open info page otherwise
                view?.openLibraryBookInfoPage(libraryBookAffinitaireClicked)
            }
            //Track
            AnalyticsUtils.trackLibraryBookClickAffinitaire(analyticsManager, libraryBookAffinitaireClicked)
        }
    }


    /**
     * Makes blocking datasource calls, so it is run inside withContext(dispatcherBackground).
     */
    fun doLoadRootChildren(): List<LibraryBox>{
        //Load all root children Boxes
        val libraryBoxes = contentDatasource.getLibraryRootChildren(true).orEmpty()
        //Get media for each library box
        for (libraryBox in libraryBoxes) {
            if (!TextUtils.isEmpty(libraryBox.icon)) {
                libraryBox.iconMediaFile = mediaDataSource.getMediaWithFile(libraryBox.icon)
            }
            if (!TextUtils.isEmpty(libraryBox.media)) {
                libraryBox.mediaFile = mediaDataSource.getMediaWithFile(libraryBox.media)
            }
        }
        // Returns a new list rather than the datasource's own.
        return libraryBoxes.toMutableList()
    }

    /**
     * Walks the tree depth-first, recursing into box children; a repeated id overwrites the
     * earlier entry, and items that are neither boxes nor books are skipped.
     */
    fun transformLibraryToMap(mapResult: MutableMap<String, LibraryItem>, rootBoxes: List<LibraryItem>?){
        if (rootBoxes != null) {
            for (libraryItem in rootBoxes) {
                if (libraryItem is LibraryBox){
                    mapResult[libraryItem.id!!] = libraryItem
                    transformLibraryToMap(mapResult, libraryItem.children)
                }else if (libraryItem is LibraryBook){
                    mapResult[libraryItem.id!!] = libraryItem
                }
            }
        }
    }

    override fun isPurchaseEnabled(): Boolean {
        return nomadPlusManager.isPurchaseConfiguredForApp()
    }

}
