/*
 * Presents the "my future" screen: it loads a tree of MyFutureBox nodes, drops library-book boxes
 * whose integration is not configured or whose book cannot be resolved, and lets the user open a
 * box. Opening a box resets a synchronized map from display boxes to their items and fills it by
 * processing every child concurrently. It then fetches media for sponsors whose media details are
 * missing, and onDataReady flattens the map into one mixed list of box headers and MyFutureSponsor
 * rows. That list is kept in itemList, which visibility tracking and sponsor clicks read, so both
 * only act after a box has been displayed.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture

import android.os.Parcelable
import android.view.View

import com.jaldevan.balthazar.android.core.datasources.ContentCallback
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.model.content.ContentWithMedia
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureItem
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.ui.core.mvp.asyncIO
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.SponsorsUtils

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

import java.util.Collections

class MyFuturePresenter(private val analyticsManager: IAnalyticsManager,
                        private val businessDataSource: IBusinessDatasource,
                        val libraryBookManager: LibraryBookManager,
                        val appEventsManager: AppEventsManager,
                        val nomadPlusManager: INomadPlusManager)
    : BaseCoroutinePresenter<MyFutureMvp.IView>(), MyFutureMvp.IPresenter {

    /**
     * Section id of the last box passed to loadDataForBox; visibility events are sent only when it
     * is non-empty.
     */
    private var appEventSectionId: String? = null

    //BUSINESS
    private var itemList: MutableList<Any>? = null
    /**
     * Assigned only in loadDataForBox, so processBoxChild, the placeholder helper and onDataReady
     * must not run before it. The synchronized wrapper lets concurrent child jobs put entries
     * without extra locking for single puts.
     */
    private lateinit var mapItems : MutableMap<MyFutureBox, ArrayList<Parcelable>>
    /**
     * When true, onDataReady keeps the root's child order and lists only boxes that are direct
     * children of the root.
     */
    private var doNotShuffleBoxes = false

    //Only sponsors are displayed in this box
    // A placeholder parent box is created for them
    private var placeholderParentBoxForOnlySponsors: MyFutureBox? = null

    //The sponsorInfo does not contain all media details
    //We have to fetch medias and SponsorInfoWithMedias will be re-created
    private lateinit var missingSponsorInfos: MutableList<SponsorInfoWithMedias>

    /**
     * Never cleared, so each sponsor id produces at most one "displayed" event for the lifetime of
     * this presenter, even across reloaded boxes.
     */
    private val sponsorInfosAlreadySentForAppEvents = mutableSetOf<String>()

    /**
     * The two background checks run one after the other, not in parallel; the view is refreshed
     * only after both have finished.
     */
    override fun checkAgendaAndRequestsAvailability() {
        uiScope?.launch {
            val eventsExists = withContext(dispatcherBackground) {
                businessDataSource.hasEvents()
            }
            val sponsorLeadsExists = withContext(dispatcherBackground) {
                // Only whether the result is empty matters here; the sponsor media list itself is
                // discarded.
                val sponsorInfosWithMedias = businessDataSource.getSponsorMediasWithProgressions(false)
                !sponsorInfosWithMedias.isEmpty()
            }

            view?.refreshAgendaAndRequestsButtons(eventsExists, sponsorLeadsExists)
        }
    }

    override fun loadRootBox() {
        uiScope?.launch {
            view?.displayProgressBar()
            //Data initialization
            val myFutureBoxes = withContext(dispatcherBackground) {
                // Icon media files are resolved in the background and attached to each box before
                // the view ever sees the list.
                val tree = businessDataSource.myFutureTree.toMutableList()
                tree.forEach { box ->
                    if (!TextUtils.isEmpty(box.icon)) {
                        val mediaFile = businessDataSource.getMediaWithFile(box.icon)
                        box.iconMediaFile = mediaFile
                    }
                }
                return@withContext tree
            }
            // Without the integration, every libraryBook box is removed; with it, only those with
            // a non-empty id that fails to resolve are removed, so a libraryBook box with an empty
            // id is kept.
            if(!nomadPlusManager.isNomadPlusConfigured()) {
                myFutureBoxes.removeAll{ it.type == "libraryBook" }
            } else {
                myFutureBoxes.removeAll{
                    it.type == "libraryBook"
                            && !TextUtils.isEmpty(it.libraryBookId)
                            && libraryBookManager.getLibraryBookById(it.libraryBookId!!) == null
                }
            }

            //View initialization
            if (myFutureBoxes.size == 1 && FlavorUtils.isAppConcoursAvenir()) {
                myFutureBoxes.firstOrNull()?.let {
                    loadDataForBox(it)
                    view?.hideProgressBar()
                }
            } else {
                view!!.displayList(myFutureBoxes)
                view?.hideProgressBar()
            }
        }
    }

    /**
     * A box that is neither a library book nor a banner and has no children and no empty message
     * does nothing on click, but the click event is still tracked below.
     */
    override fun onMyFutureBoxClicked(box: MyFutureBox) {
        when (box.type) {
            "libraryBook" ->
                box.libraryBookId?.also { libraryBookId ->
                    libraryBookManager.getLibraryBookById(libraryBookId)?.let { libraryBook ->
                        view?.openLibraryBookHomePage(libraryBook as LibraryBook)
                    }
                }
            "banner" ->
                box.deeplink?.also {deeplink ->
                    view?.launchDeeplink(deeplink)
                }
            else -> when {
                //Classic boxes
                !box.safeChildren.isNullOrEmpty() ->
                    view?.openMyFutureBoxPage(box)
                !TextUtils.isEmpty(box.emptyMessage) ->
                    view?.displayEmptyBoxMessage(box.emptyMessage)
            }
        }

        appEventsManager.trackAppEvent(appEventsManager.createMyFutureBoxClickedEvent(box))
    }

    override fun loadDataForBox(myFutureBox: MyFutureBox) {
        // A fresh map on each call discards items from any previously opened box.
        mapItems = Collections.synchronizedMap(mutableMapOf())
        val isParentBoxShelf = myFutureBox.type == "shelf"
        this.appEventSectionId = myFutureBox.appEventSectionId
        this.doNotShuffleBoxes = myFutureBox.doNotShuffleChildren ?: false

        uiScope?.launch {

            view?.displayProgressBar()
            // Must run before the children are processed so the placeholder key already exists
            // when sponsors are appended to it.
            createPlaceholderParentBoxIfOnlySponsors(myFutureBox)

            val completableFutures = mutableListOf<Deferred<Unit>>()
            // Each child is processed in its own async job; the jobs share mapItems and are all
            // awaited before sponsors are collected.
            myFutureBox.safeChildren?.forEach { child ->
                uiScope?.asyncIO {
                    processBoxChild(child, isParentBoxShelf, myFutureBox)
                }?.let { it ->
                    completableFutures.add(it)
                }
            }
            completableFutures.awaitAll()
            //Complete missing sponsor infos
            val sponsorInfos = mapItems.values.flatten().filterIsInstance<SponsorInfoWithMedias>()
                    .associateBy { it.sponsorInfo?.id() ?: "" }.values.toMutableList()
            completeMissingMedias(sponsorInfos, myFutureBox)
        }
    }

    private fun createPlaceholderParentBoxIfOnlySponsors(myFutureBox: MyFutureBox) {
        // The placeholder is created only when the box has at least one child and every child is a
        // SponsorInfo.
        val sponsorsCount = myFutureBox.safeChildren?.count { it is SponsorInfo } ?: 0
        myFutureBox.safeChildren?.also { children ->
            if (children.isNotEmpty() && sponsorsCount == children.size) {
                // Empty id means onDataReady adds no header row for this box, and type "default"
                // makes its sponsors expand into MyFutureSponsor rows.
                MyFutureBox("", "", "", "", "default", "",
                        myFutureBox.doNotShuffleChildren, "", null,
                        myFutureBox.matchMyWishedDomains, myFutureBox.matchOtherWishedDomains,
                        myFutureBox.deeplink, myFutureBox.matchMyWishedDomainsRootBox, myFutureBox.children,
                        myFutureBox.hidden
                ).apply {
                    forceDisplayAsBoxWithBoxes = false
                }.also { placeholderBox ->
                    placeholderParentBoxForOnlySponsors = placeholderBox
                    this.mapItems[placeholderBox] = arrayListOf<Parcelable>()
                }
            }
        }
    }

    private fun completeMissingMedias(sponsorInfos: MutableList<SponsorInfoWithMedias>, myFutureBox: MyFutureBox) {
        // Entries missing media details are split off and deduplicated by sponsor id; the rest
        // stay in sponsorInfos unchanged.
        missingSponsorInfos = sponsorInfos.filter {
            it.isMissingMediaDetails
        }.toMutableList()
        missingSponsorInfos = missingSponsorInfos.distinctBy { it.sponsorInfo?.id() }.toMutableList()
        sponsorInfos.removeAll(missingSponsorInfos)

        uiScope?.launch {
            // All fetches run in parallel in the background; awaitCallback turns the callback API
            // into a suspending call, and each result replaces its incomplete entry with a new
            // SponsorInfoWithMedias.
            val results = missingSponsorInfos.map { sponsorInfoWithMedias ->
                async(dispatcherBackground) {
                    val mediaList = awaitCallback { callback ->
                        doFetchSponsorMedias(sponsorInfoWithMedias, callback)
                    }
                    return@async SponsorInfoWithMedias(sponsorInfoWithMedias.sponsorInfo, mediaList)
                }
            }.awaitAll()
            sponsorInfos.addAll(results)
            // onDataReady receives the complete set: entries that already had media plus the newly
            // fetched ones.
            onDataReady(sponsorInfos, myFutureBox)
        }
    }

    /**
     * Forwards the fetched media list unchanged to the callback that awaitCallback waits on.
     */
    private fun doFetchSponsorMedias(sponsorInfo: SponsorInfoWithMedias,
                                     callback: ContentCallback<List<MediaWithFile>>) {
        businessDataSource.fetchMedias(sponsorInfo.sponsorInfo as ContentWithMedia) { medias ->
            callback.onContentRetrieved(medias)
        }
    }

    /**
     * Runs concurrently for each child of the opened box and records which boxes to show by
     * putting them into mapItems; a child box that gets no entry is not displayed.
     */
    private fun processBoxChild(child: MyFutureItem, isParentBoxShelf: Boolean,
                                rootBox: MyFutureBox) {
        when (child) {
            is MyFutureBox -> {
                if (!TextUtils.isEmpty(child.icon)) {
                    child.iconMediaFile = businessDataSource.getMediaWithFile(child.icon)
                }

                when {
                    // A library-book box is shown only if its book resolves; a banner is always
                    // shown, with an empty item list.
                    child.type == "libraryBook" -> {
                        if(!TextUtils.isEmpty(child.libraryBookId)
                                && libraryBookManager.getLibraryBookById(child.libraryBookId!!) != null) {
                            mapItems[child] = arrayListOf<Parcelable>()
                        }
                    }
                    child.type == "banner" -> {
                        mapItems[child] = arrayListOf<Parcelable>()
                    }
                    //Box contains sponsorInfos: will transform sponsorInfos and displays directly on screen
                    !child.containsOtherBoxes() && isParentBoxShelf -> {
                        child.forceDisplayAsBoxWithBoxes = false

                        val sponsorInfos =
                                child.children?.filterIsInstance<SponsorInfo>()
                        val sponsorInfoWithMedias = businessDataSource.toSponsorInfoWithMedias(sponsorInfos).toMutableList()
                        if (sponsorInfoWithMedias.isNotEmpty()) {
                            mapItems[child] = ArrayList(sponsorInfoWithMedias)
                        }
                    }
                    child.type == "libraryBook" -> {
                        if(!TextUtils.isEmpty(child.libraryBookId)
                                && libraryBookManager.getLibraryBookById(child.libraryBookId!!) != null) {
                            mapItems[child] = arrayListOf<Parcelable>()
                        }
                    }
                    child.type == "banner" -> {
                        mapItems[child] = arrayListOf<Parcelable>()
                    }
                    else -> {
                        // A box with its own children is shown as a box of boxes; a box without
                        // children gets no entry and is hidden.
                        if (!child.safeChildren.isNullOrEmpty()) {
                            child.forceDisplayAsBoxWithBoxes = true
                            mapItems[child] = arrayListOf<Parcelable>()
                        }
                    }
                }
            }
            is SponsorInfo -> {
                //Sponsors placed directly in the box are displayed in the same parent box
                val box = MyFutureBox("", "", "", "", "default", "",
                        rootBox.doNotShuffleChildren, "", null,
                        rootBox.matchMyWishedDomains, rootBox.matchOtherWishedDomains,
                        rootBox.deeplink, rootBox.matchMyWishedDomainsRootBox, rootBox.children,
                        rootBox.hidden
                )
                box.forceDisplayAsBoxWithBoxes = false
                val sponsorWithMedias = businessDataSource.toSponsorInfoWithMedias(listOf(child))
                // Locking on the synchronized map makes the lookup-then-insert-then-append atomic,
                // so concurrent sponsor children that resolve to an equal key append to one list
                // instead of replacing it.
                synchronized(mapItems) {
                    if (mapItems[box] == null) {
                        mapItems[box] = arrayListOf<Parcelable>()
                    }
                    mapItems[box]?.addAll(sponsorWithMedias)
                }
            }
        }
    }

    private fun onDataReady(sponsorInfoWithMedia: List<SponsorInfoWithMedias>, myFutureBox: MyFutureBox) {
        // Lookup by sponsor id; entries dropped during earlier deduplication have no match here,
        // so their rows are skipped below.
        val sponsorInfoWithMediasPerId = sponsorInfoWithMedia.associate { it.sponsorInfo?.id() to it }

        val boxesToDisplay = mutableListOf<Any>()
        val boxes = mutableListOf<MyFutureBox>()
        when {
            //Boxes will be displayed in the order of the box children
            doNotShuffleBoxes -> {
                myFutureBox.safeChildren?.filterIsInstance<MyFutureBox>()?.forEach { childBox ->
                    if (mapItems[childBox] != null) {
                        boxes.add(childBox)
                    }
                }
            }
            //Boxes will be displayed randomly (default shuffle by app)
            else -> {
                // Every key is included, generated sponsor boxes too, and the order changes on
                // each load.
                boxes.addAll(mapItems.keys)
                boxes.shuffle()
            }
        }

        boxes.forEach { box ->
            mapItems[box]?.also { list ->
                if (!TextUtils.isEmpty(box.id)) {
                    boxesToDisplay.add(box)
                }
                // The row count comes from the box's sponsor children count, not the list length;
                // with a count of 3 the row at index 2 is flagged as last.
                val size = box.sponsorChildrenCount
                //Sponsors
                if (box.type == "default") {
                    //Sponsors are ordered
                    val listOrdered = SponsorsUtils.orderSponsorListDisplayFirstAndShuffle(list, !(box.doNotShuffleChildren ?: false))
                    //Sponsors without known medias are skipped
                    boxesToDisplay.addAll(listOrdered.mapIndexedNotNull { i, element ->
                        if(element is SponsorInfoWithMedias) {
                            return@mapIndexedNotNull element.sponsorInfo?.id()?.let { sponsorInfoWithMediasPerId[it] }
                                    ?.let { sponsorWithMedia ->
                                        MyFutureSponsor(sponsorWithMedia, i, i == size-1, size)
                                    }
                        } else {
                            // Elements that are not sponsors pass through unchanged; boxes whose
                            // type is not "default" contribute only their header row.
                            return@mapIndexedNotNull element
                        }
                    })
                }
            }
        }

        view?.hideProgressBar()
        // Stored before display so visibility and click callbacks index the same list the view
        // shows.
        itemList = boxesToDisplay
        view?.displayList(boxesToDisplay)
        //track an event
        analyticsManager.let { AnalyticsUtils.trackSchoolMySchoolsDisplayedEvent(it, boxesToDisplay) }
    }

    override fun onAgendaClicked() {
        analyticsManager.sendPage(AnalyticsPage.EVENT_LIST)
        view?.openAgendaPage()
    }

    override fun onSponsorContactedClicked() {
        analyticsManager.sendPage(AnalyticsPage.PARTNERS_CONTACTED)
        view?.openSponsorContactedPage()
    }

    override fun onItemsVisible(firstVisiblePosition: Int, lastVisiblePosition: Int) {
        // The last position is inclusive: positions 2 and 5 take items 2 through 5, and an
        // out-of-range pair throws and is caught below.
        if ((itemList != null) && firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
            try {
                val itemsVisible =
                        itemList!!.subList(firstVisiblePosition, lastVisiblePosition + 1)
                val infosToSend =
                        itemsVisible.filterIsInstance<MyFutureSponsor>()
                                .mapNotNull{
                                    it.sponsorInfo?.sponsorInfo?.id()
                                }.filter{
                                    !sponsorInfosAlreadySentForAppEvents.contains(it)
                                }.distinct()
                // Ids are marked as sent before the event is queued, so a repeated scroll does not
                // resend them, even if tracking later fails.
                infosToSend.forEach{
                    sponsorInfosAlreadySentForAppEvents.add(it)
                }
                if (!infosToSend.isEmpty() && !TextUtils.isEmpty(appEventSectionId)) {
                    uiScope?.launch {
                        withContext(dispatcherBackground) {
                            appEventsManager.trackAppEvents(appEventsManager.createSponsorInfoDisplayedAppEvents(infosToSend, appEventSectionId!!))
                        }
                    }
                }
            } catch (ex: Exception) {
                Timber.e("Could not sent SponsorInfos viewed events")
            }

        }
    }

    override fun onSponsorClicked(item: SponsorInfoWithMedias?, position: Int, viewClicked: View?) {
        item?.also {
            // Gathers every sponsor row from the displayed list, skipping those without an id, so
            // the opened page can page through them.
            val sponsorInfos = ArrayList<SponsorInfo>()
            itemList?.forEach {
                if (it is MyFutureSponsor && it.sponsorInfo?.sponsorInfo != null && it.sponsorInfo.sponsorInfo!!.id() != null) {
                    sponsorInfos.add(it.sponsorInfo.sponsorInfo!!)
                }
            }

            // distinctBy keeps the first occurrence, matching the row order the user sees.
            val distinctSponsorInfos = sponsorInfos.distinctBy { it.id() }

            // If the clicked sponsor is not found, indexOfFirst returns -1 and the index is
            // clamped to 0, so the page opens on the first sponsor.
            val index = Math.max(distinctSponsorInfos.indexOfFirst {
                it.id() != null && it.id() == item.sponsorInfo?.id()
            }, 0)

            view!!.launchSponsorInfoPage(item, distinctSponsorInfos, index)

            //track event
            analyticsManager.let {analytics ->
                AnalyticsUtils.trackSchoolMySchoolsClickedEvent(analytics, item.sponsorInfo?.title)
            }
        }
    }

}
