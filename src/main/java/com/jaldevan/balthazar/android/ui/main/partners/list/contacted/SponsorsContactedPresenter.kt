/*
 * Loads the user's sponsor progressions off the main thread, turns them into list items and pushes
 * them to the view. loadSponsors shows the progress bar and runs the datasource call and the
 * mapping on the io scheduler. The result is delivered on the main thread to onDataLoaded, which
 * picks the empty or content state; an error counts as empty. The subscription's Disposable is
 * kept in a field and released on completion, on error, or by an outside call to
 * releaseSubscription.
 */
package com.jaldevan.balthazar.android.ui.main.partners.list.contacted

import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.progression.Progression
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorAppointmentLeadProgression
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgression
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SponsorsContactedPresenter(private val businessDatasource: IBusinessDatasource, iAnalyticsManager: IAnalyticsManager) : BasePresenter<SponsorsContactedMvp.IView>(), SponsorsContactedMvp.IPresenter
{

    // Set in onSubscribe and cleared by releaseSubscription. It holds only the latest
    // subscription.
    private var disposable : Disposable? = null

    override fun loadSponsors() {

        view.displayProgressBar()
        Observable.create<List<SponsorContactedItem>> {
            // The datasource call and the mapping both run inside create, so both happen on the io
            // thread, and any exception thrown here reaches onError.
            it.onNext(toSponsorContactedItems(businessDatasource.getSponsorMediasWithProgressions(true)))
            it.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<SponsorContactedItem>> {

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(sponsorWithMedias: List<SponsorContactedItem>) {
                        this@SponsorsContactedPresenter.onDataLoaded(sponsorWithMedias)
                    }

                    override fun onError(e: Throwable) {
                        releaseSubscription()
                        // A failed load is shown as the empty state, since onDataLoaded treats
                        // null like an empty list.
                        onDataLoaded(null)
                    }

                    override fun onComplete() {
                        releaseSubscription()
                    }

                })
    }

    // Builds one item per pair of sponsor and content id. For example, sponsor A with progressions
    // on contents c1, c1 and c2 gives two items: c1 carries the engagement types of both c1
    // progressions, and c2 carries its own. Progressions with no content id share the "" group. A
    // sponsor with no progressions yields no item.
    private fun toSponsorContactedItems(map: Map<SponsorInfoWithMedias, List<Progression>>) : List<SponsorContactedItem> {

        val sponsorsMutableList : MutableList<SponsorContactedItem> = mutableListOf()
        map.forEach{
            entry ->
            val groupBy = entry.value.groupBy { it.content()?.id?:"" }
            groupBy.forEach { c ->
                run{

                    // The campus is resolved from the group's first progression; every progression
                    // in the group shares its content id.
                    val campus = getCampusDetailsFromProgression(entry.key, c.value.firstOrNull())
                    sponsorsMutableList.add(SponsorContactedItem(entry.key, campus, progressionstoEngagmentTypes(c.value)))
                }
            }
        }
        return sponsorsMutableList
    }

    // Maps each progression to at most one engagement type and keeps each type once, in first-seen
    // order. For example, [WhatsApp lead, appointment, WhatsApp lead] becomes [WHATSAPP,
    // SPONSOR_APPOINTMENTS]. Lead types that match no branch, and other progression classes, are
    // dropped.
    private fun progressionstoEngagmentTypes(listProgressions: List<Progression>): List<SponsorLeadEngagmentType> {
        var listEngagments : MutableList<SponsorLeadEngagmentType> = mutableListOf()
        listProgressions.forEach {
            var formType : SponsorLeadEngagmentType? = null
            if (it is SponsorLeadProgression) {
                // Branches are tried in order, so if two engagement types shared a
                // contentChildType, the earlier one would win.
                when (it.context()?.type) {
                    SponsorLeadEngagmentType.WHATSAPP.contentChildType() -> formType = SponsorLeadEngagmentType.WHATSAPP
                    SponsorLeadEngagmentType.MESSENGER.contentChildType() -> formType = SponsorLeadEngagmentType.MESSENGER
                    SponsorLeadEngagmentType.EVENT.contentChildType() -> formType = SponsorLeadEngagmentType.EVENT
                    SponsorLeadEngagmentType.SPONSOR.contentChildType() -> formType = SponsorLeadEngagmentType.SPONSOR
                    SponsorLeadEngagmentType.SPONSOR_BROCHURE.contentChildType() -> formType = SponsorLeadEngagmentType.SPONSOR_BROCHURE
                    SponsorLeadEngagmentType.SCHOOL_BASKET.contentChildType() -> formType = SponsorLeadEngagmentType.SCHOOL_BASKET
                    else -> {}
                }
            }
            else if (it is SponsorAppointmentLeadProgression) {
                formType = SponsorLeadEngagmentType.SPONSOR_APPOINTMENTS
            }
            // The list never exceeds seven entries, since only seven distinct types can be
            // assigned here.
            if (formType != null && !listEngagments.contains(formType)) {
                listEngagments.add(formType)
            }
        }
        return listEngagments
    }

    private fun getCampusDetailsFromProgression(sponsorinfo : SponsorInfoWithMedias, progression: Progression?): SponsorCampus? {
        // A campus is returned only when the content is a campus and the sponsor lists more than
        // one. It is the first campus whose id matches the content id; with zero or one campus, or
        // no match, the result is null.
        if (ContentChildType.CAMPUS == progression?.content()?.type && (sponsorinfo.sponsorInfo?.campusList?.size?:0) > 1) {
            sponsorinfo.sponsorInfo?.campusList?.forEach {
                if (it.id == progression.content()?.id){
                    return it
                }
            }
        }
        return null
    }
    private fun onDataLoaded(sponsorsItems: List<SponsorContactedItem>?) {
        // Results arrive asynchronously and are dropped if the view is gone by then.
        if (view == null) return
        if (sponsorsItems == null || sponsorsItems.isEmpty()) {
            view.displayEmptyList()
        } else {
            // The list is made visible before the adapter is filled, which also hides the progress
            // bar and the error view.
            view.displayContentList()
            view.displayContent(sponsorsItems)
        }
    }

    override fun releaseSubscription() {
        disposable?.let {
            // Only an active subscription is disposed, and disposing stops any later result from
            // reaching onDataLoaded.
            if (!it.isDisposed) {
                it.dispose()
                disposable = null
            }
        }
    }

    override fun onPartnerClicked(currentItem: SponsorInfoWithMedias, position: Int) {
        // The view decides how to show the tapped sponsor.
        view.launchPartnerDetailsScreen(currentItem, position)
    }
}
