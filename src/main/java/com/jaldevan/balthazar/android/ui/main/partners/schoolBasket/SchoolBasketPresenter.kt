/*
 * Presenter for the school basket screen. It reads a root box from the business datasource and
 * processes each child box in its own job, collecting sponsor entries into mapItems. Once every
 * job finishes, it fetches any missing sponsor medias and builds one flat list of box headers and
 * sponsors for the view. Validating a selection posts leads right away only if school contact is
 * already accepted; otherwise the selection is cached until the consent dialog is accepted or
 * canceled. Visible sponsors are reported as app events at most once per sponsor info id.
 */
package com.jaldevan.balthazar.android.ui.main.partners.schoolBasket

import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import com.jaldevan.balthazar.android.core.counter.SchoolBasketCounterManager
import com.jaldevan.balthazar.android.core.datasources.ContentCallback
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsConstants
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.model.content.ContentWithMedia
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgressionStatus
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureItem
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.ui.core.mvp.asyncIO
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureSponsor
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.jaldevan.balthazar.android.utils.SponsorsUtils
import io.reactivex.disposables.Disposable
import java.util.Collections
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SchoolBasketPresenter(private val analyticsManager : IAnalyticsManager,
                            private val businessDatasource: IBusinessDatasource,
                            val appEventsManager : AppEventsManager,
                            val loginDatasource : ILoginDatasource,
                            private val schoolBasketCounterManager: SchoolBasketCounterManager
) : BaseCoroutinePresenter<SchoolBasketMvp.IView>(), SchoolBasketMvp.IPresenter {


    /**
     * Selection cached while the consent dialog is open; onSchoolContactAccepted posts it, and
     * both accept and cancel reset it to null.
     */
    private var pendingCampus: Map<String, SponsorCampus>? = null
    private var pendingSponsorInfoInfos: SparseArray<SponsorInfoWithMedias>? = null

    private var subscription : Disposable? = null

    /**
     * The list last handed to the view; onItemsVisible maps adapter positions onto it, so it must
     * match what is displayed.
     */
    private var listItems: MutableList<Any>? = null

    /**
     * Kept for the presenter's lifetime, so a sponsor info id seen in several scrolls is reported
     * only once.
     */
    private var sponsorInfosAlreadySentForAppEvents : MutableSet<String> = hashSetOf()

    init {
        // The page view is sent as soon as the presenter is built, before any data is loaded.
        analyticsManager.sendPage(AnalyticsPage.SCHOOL_BASKET)
    }

    override fun loadData() {
        listItems = ArrayList()
        // The return value is ignored: loading finishes in coroutines, so at this point the
        // returned list is still empty.
        doLoadSchoolBasketBoxes()
    }

    /**
     * Copied from the root box after all children are processed, then read by onDataReady to
     * choose how boxes are ordered.
     */
    var doNotShuffleBoxes: Boolean = false

    /**
     * Synchronized because the per-child processBoxChild jobs may write to it concurrently; the
     * LinkedHashMap keeps insertion order for the keys.
     */
    lateinit var mapItems : MutableMap<MyFutureBox, ArrayList<Parcelable>>

    private fun doLoadSchoolBasketBoxes() : List<Any>? {
        listItems = ArrayList()
        val schoolBasketRootBox = businessDatasource.getSchoolBasketRootBox()
        // With no root box nothing is loaded, listItems stays empty and the view is never updated.
        schoolBasketRootBox?.let { loadDataForBox(it) }

        return listItems
    }



    private fun loadDataForBox(myFutureBox : MyFutureBox) {
        // Reassigned on every load, so results from an earlier load are dropped.
        mapItems = Collections.synchronizedMap(LinkedHashMap())

        // Only a non-null, empty children list closes the screen; null children lead to an empty
        // list being displayed.
        if (myFutureBox.safeChildren?.isEmpty() == true){
            view?.closeScreen()
            return
        }

        uiScope?.launch {
            val deferredList = mutableListOf<Deferred<Unit>>()

            myFutureBox.safeChildren?.forEach { myFutureItem ->
                uiScope?.let{
                    // If asyncIO returns null, that child's job is not awaited before mapItems is
                    // read.
                    it.asyncIO {  processBoxChild(myFutureItem)}?.let { deferred -> deferredList.add(deferred) }
                }

            }
            // mapItems is read only after every collected job has completed.
            deferredList.awaitAll()


            doNotShuffleBoxes = myFutureBox.doNotShuffleChildren?: false

            //Flatten All SponsorInfos
            val allSponsorInfos = mapItems.values.flatten()
            // associate keeps one entry per sponsor info id, the last one seen: if sponsor "a" is
            // in two boxes, only the second entry remains. Entries with a null id all share the ""
            // key.
            val distinctSchoolSponsorsWithMediaForPromoCodes = allSponsorInfos.mapNotNull {
                (it as? SponsorInfoWithMedias)
            }.associate { (it.sponsorInfo?.id() ?: "") to it }.values.toMutableList()

            completeMissingMedias(distinctSchoolSponsorsWithMediaForPromoCodes, myFutureBox)
        }
    }

    /**
     * Entries whose medias are being fetched, assigned on each call to completeMissingMedias.
     */
    private lateinit var missingSponsorInfos : MutableList<SponsorInfoWithMedias>

    internal fun completeMissingMedias(sponsorInfos: MutableList<SponsorInfoWithMedias>, myFutureBox: MyFutureBox){
        // The list kept for fetching is the entries whose isMissingMediaDetails is true, one per
        // sponsor info id; they are taken out of sponsorInfos here and added back after their
        // medias are fetched.
        missingSponsorInfos = sponsorInfos.filter { it.isMissingMediaDetails }.distinctBy { it.sponsorInfo?.id() }.toMutableList()
        //Removing missing medias instances
        sponsorInfos.removeAll(missingSponsorInfos)
        uiScope?.launch {
            val deferredList = mutableListOf<Deferred<SponsorInfoWithMedias>>()
            missingSponsorInfos.forEach { missingMedia ->
                val deferred = async(dispatcherBackground) {
                    try {
                        // The list passed to doFetchSponsorMedias' callback becomes the medias of
                        // a fresh SponsorInfoWithMedias.
                        val medias= awaitCallback { callback -> doFetchSponsorMedias(missingMedia, callback) }
                        return@async SponsorInfoWithMedias(missingMedia.sponsorInfo, medias) }
                    catch (e:Exception){
                        // On any failure, the entry keeps its previous medias so the sponsor is
                        // still displayed.
                        return@async SponsorInfoWithMedias(missingMedia.sponsorInfo, missingMedia.medias)
                    }
                }
                deferredList.add(deferred)
            }

            //Add all completed sponsorInfoswithmedias to schoolsponsors to Display list
            sponsorInfos.addAll(deferredList.awaitAll())

            // Fetched entries are appended at the end; their order does not matter because
            // onDataReady looks sponsors up by id.
            onDataReady(sponsorInfos, myFutureBox)

        }

    }

    internal fun doFetchSponsorMedias(sponsorInfo: SponsorInfoWithMedias, callback: ContentCallback<List<MediaWithFile>>){
        // The datasource's result is forwarded unchanged to the callback.
        businessDatasource.fetchMedias(sponsorInfo.sponsorInfo as ContentWithMedia){
            callback.onContentRetrieved(it)
        }
    }



    /**
     * Only MyFutureBox children are used. A "default" box is stored only if it yields sponsors, so
     * an empty one never appears. Any other box type is stored with an empty list, so it shows up
     * as a header alone.
     */
    internal fun processBoxChild(child : MyFutureItem){
        if (child is MyFutureBox){
            if (!TextUtils.isEmpty(child.icon)){
                child.iconMediaFile = businessDatasource.getMediaWithFile(child.icon)
            }
            if ("default" == (child as MyFutureBox).type){
                val sponsorInfoList: List<SponsorInfo>? = child.children?.filterIsInstance<SponsorInfo>()?.toMutableList()
                val itemsSponsors = businessDatasource.toSponsorInfoWithMedias(sponsorInfoList)
                if (!itemsSponsors.isEmpty()) {
                    mapItems[child] = ArrayList(itemsSponsors)
                }
            }else {
                mapItems[child] = ArrayList()
            }

        }

    }

    /**
     * Builds the display list: each box header (if it has an id) followed, for "default" boxes
     * only, by its ordered sponsors.
     */
    private fun onDataReady(sponsorInfoWithMedia : MutableList<SponsorInfoWithMedias>, myFutureBox : MyFutureBox){

        // Maps each id to its completed entry, so sponsors taken from mapItems are shown with
        // their fetched medias.
        val dataMap = sponsorInfoWithMedia.associateBy { it.sponsorInfo?.id() }

        val listItems = ArrayList<Any>()

        val sortedList = arrayListOf<MyFutureBox>()

        // When shuffling is allowed, all stored boxes are shuffled; otherwise the root's child
        // order is kept, skipping boxes absent from mapItems.
        if (!doNotShuffleBoxes){
            sortedList.addAll(mapItems.keys)
            sortedList.shuffle()
        }else{
            myFutureBox.safeChildren?.filterIsInstance<MyFutureBox>()?.forEach {
                if (mapItems[it] != null) {
                    sortedList.add(it)
                }
            }
        }
        sortedList.forEach {
            val myFutureItems = mapItems[it]

            if (myFutureItems != null) {
                // A box without an id gets no header row, but its sponsors are still added.
                if (!TextUtils.isEmpty(it.id)) {
                    listItems.add(it)
                }

                val sponsorChildrenCount = it.sponsorChildrenCount
                if ("default" == it.type) {
                    val orderedChildren = SponsorsUtils.orderSponsorListDisplayFirstAndShuffle(myFutureItems, !(it.doNotShuffleChildren ?: false))
                    orderedChildren.mapIndexed { index, myFutureItem ->
                        if (myFutureItem is SponsorInfoWithMedias){
                            // The index counts every ordered child, including non-sponsors. With
                            // sponsorChildrenCount 3, positions 0, 1 and 2 are built and only 2 is
                            // flagged last. A sponsor missing from dataMap is skipped.
                            dataMap[myFutureItem.sponsorInfo?.id()]?.let { sponsor -> MyFutureSponsor(sponsor, index,
                                    index == sponsorChildrenCount - 1, sponsorChildrenCount) }?.let {  sponsor ->
                                    listItems.add(sponsor)
                            }
                        }
                        else {
                            listItems.add(myFutureItem)
                        }
                    }
                }
            }
        }

        // Stored so that later visibility callbacks index into this same list.
        this.listItems = listItems

        view?.displayList(listItems)
    }
    override fun onMyFutureBoxClicked(box: MyFutureBox) {}

    /**
     * A sponsor with several campuses asks the view to pick one. Otherwise it selects directly
     * with the single campus, or null when there is none; a null item ends up here with a null
     * campus.
     */
    override fun onSponsorClicked(item: SponsorInfoWithMedias?, position: Int, viewClicked: View?) {
        val campusList = item?.sponsorInfo?.campusList ?: listOf()
        if (campusList.size > 1){
            view?.showSponsorCampusOptions(item!!, position, viewClicked)
        }else{
            view?.setSponsorInfoSelected(position, item, campusList.firstOrNull())
        }
    }

    override fun onCampusSelectedForSponsorInfo(sponsorinfo: SponsorInfoWithMedias, position: Int, sponsorCampus: SponsorCampus) {
        val sponsorId = sponsorinfo.sponsorInfo?.sponsor
        //make sure that campus waas not already sent
        var alreadysent = if (sponsorId != null)  businessDatasource.getProgressionForSponsorLead(sponsorId.id, sponsorCampus.id, SponsorLeadEngagmentType.SCHOOL_BASKET, sponsorinfo.sponsorInfo?.id) != null else false
        // An existing progression for this sponsor, campus, engagement type and sponsor info
        // counts as already sent; a null sponsor never does.
        if (alreadysent){
            view?.showLeadAlreadySent()
        }else{
            view?.setSponsorInfoSelected(position, sponsorinfo, sponsorCampus)
        }
    }

    /**
     * A null selection does nothing at all, not even analytics.
     */
    override fun onSelectionValidated(selectedCampus: Map<String, SponsorCampus>?, selectedSponsors: SparseArray<SponsorInfoWithMedias>?) {
        if (selectedSponsors != null) {
            AnalyticsUtils.trackSchoolBasketClickValidate(analyticsManager, selectedSponsors.size())
            if (SponsorUtils.isSchoolContactAccepted(loginDatasource)) {
                postMultiLeads(selectedCampus, selectedSponsors)
                view?.onSponsorSelectionSent()
            }
            else {
                //Caching Sponsors data to send leads if user validates the terms & conditions in the dialog
                this.pendingCampus = selectedCampus
                this.pendingSponsorInfoInfos = selectedSponsors
                view?.showConfirmContactDialog()
            }
        }
    }

    /**
     * Each sponsor with a sponsor id gets a COMPLETED progression and an entry in selectedIds.
     * Analytics fire even without a sponsor id. The counter is consumed whenever the selection is
     * non-empty, even if no lead is submitted.
     */
    private fun postMultiLeads(selectedCampus: Map<String, SponsorCampus>?, sponsorInfoWithMedias: SparseArray<SponsorInfoWithMedias>) {
        if (sponsorInfoWithMedias.size() > 0) {
            AnalyticsUtils.trackSchoolBasketLeadValidate(analyticsManager, sponsorInfoWithMedias.size())
            val selectedIds = hashMapOf<String, String>()
            for (c in 0 until sponsorInfoWithMedias.size()){
                // A SparseArray is walked by index, reading each key with keyAt.
                val sponsorInfo = sponsorInfoWithMedias[sponsorInfoWithMedias.keyAt(c)]
                sponsorInfo?.let {
                    // The campus map is keyed by the sponsor info's id property.
                    val campus = selectedCampus?.get(it.sponsorInfo?.id)
                    val campusId = campus?.id
                    val sponsorId = it.sponsorInfo?.sponsor?.id
                    sponsorId?.let {
                        businessDatasource.setNewSponsorFormProgression(sponsorId, campusId, SponsorLeadEngagmentType.SCHOOL_BASKET, sponsorInfo.sponsorInfo?.id(), SponsorLeadProgressionStatus.COMPLETED)
                        // A missing id() is stored under "", so such sponsors overwrite one
                        // another.
                        selectedIds[sponsorInfo.sponsorInfo?.id() ?: ""] = sponsorId
                    }
                    AnalyticsUtils.trackSchoolContactLeadEvent(analyticsManager, sponsorInfo.sponsorInfo?.title, AnalyticsConstants.CONTACT_METHOD.CALL)
                    AnalyticsUtils.trackSchoolBasketClickSchoolEvent(analyticsManager, sponsorInfo.sponsorInfo?.title)
                }
            }
            if (!selectedIds.isEmpty()) {
                businessDatasource.submitMultiSponsorLead(selectedIds, selectedCampus?: mapOf(), SponsorLeadEngagmentType.SCHOOL_BASKET)
            }
            schoolBasketCounterManager.consumeCounterAsBasketValidated()
        }
    }

    override fun onConfirmSchoolContactButtonClicked() {
        AnalyticsUtils.trackRGPDPopinSchoolContactAccept(analyticsManager)
        view?.showProgressSchoolContactAcceptance()
        // Only starts the acceptance; the cached selection is posted later by
        // onSchoolContactAccepted.
        SponsorUtils.acceptSchoolContact(loginDatasource)
    }

    override fun onSchoolContactAccepted() {
        // The pending selection is posted once and then cleared, and the view is told the
        // selection was sent even when nothing was pending.
        pendingSponsorInfoInfos?.let {
           postMultiLeads(pendingCampus, it)
        }
        pendingCampus = null
        pendingSponsorInfoInfos = null
        view?.onSponsorSelectionSent()
    }

    override fun onConfirmSchoolContactCanceled() {
        this.pendingCampus = null
        this.pendingSponsorInfoInfos = null
        AnalyticsUtils.trackRGPDPopinSchoolContactRefuse(analyticsManager)
    }

    override fun onItemsVisible(firstVisiblePosition: Int, lastVisiblePosition: Int) {
        if (listItems != null && firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
            try {
                // subList's end index is exclusive, hence the +1: positions 2 to 4 give items 2, 3
                // and 4. An out-of-range position throws and is caught below.
                val visibleItems = listItems!!.subList(firstVisiblePosition, lastVisiblePosition + 1)
                val sponsorInfosToSend = mutableListOf<String>()
                visibleItems.forEach{
                    if (it is MyFutureSponsor){
                        it.sponsorInfo?.sponsorInfo?.id()?.let {
                            if (!sponsorInfosAlreadySentForAppEvents.contains(it)) {
                                sponsorInfosToSend.add(it)
                                // The id is marked as sent before tracking runs, so a failed send
                                // is not retried.
                                sponsorInfosAlreadySentForAppEvents.add(it)
                            }
                        }
                    }
                }
                if (sponsorInfosToSend.isNotEmpty()) {
                    uiScope?.launch  {
                        // Building and sending the events runs on the background dispatcher, off
                        // the UI thread.
                        withContext(dispatcherBackground){
                            appEventsManager.trackAppEvents(appEventsManager.createSponsorInfoSchoolBasketDisplayedAppEvents(sponsorInfosToSend))
                        }
                    }
                }

            }
            catch (ex : Exception) {
                Timber.e("Could not sent School Basket viewed events")
            }
        }
    }

    override fun onCloseClicked() {
        AnalyticsUtils.trackSchoolBasketClosed(analyticsManager)
        view?.closeScreen()
    }

}
