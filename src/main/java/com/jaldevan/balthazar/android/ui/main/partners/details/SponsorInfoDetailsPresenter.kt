/*
 * Drives a sponsor detail screen through the SponsorInfoDetailsMvp view contract. It takes a
 * sponsor either passed in or fetched through the business datasource, and hands the content list
 * and a parallel media list to the view. It then sets up the contact, brochure, website, quiz and
 * events buttons, loading events and lead state on an IO thread. Lead requests go through a
 * school-contact consent gate: a refused request is parked in the pending fields and replayed once
 * consent arrives. Almost every method reads the sponsorInfo field, so a sponsor must be loaded
 * before any click handler that dereferences it with `!!`.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details

import androidx.core.util.Pair

import com.jaldevan.balthazar.android.core.counter.CounterManager
import com.jaldevan.balthazar.android.core.datasources.ContentCallback
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsConstants
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorContent
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService
import com.jaldevan.balthazar.android.core.model.content.ContentWithMedia
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgressionStatus
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorId
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.core.model.user.UserProfile
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.LastAppEventSessionType
import com.jaldevan.balthazar.android.utils.SponsorUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.UUID

/**
 * Implements ContentCallback so that fetchSponsorInfoWithMedias can deliver its result straight to
 * onContentRetrieved; the view is reached only through the nullable `view`, so every UI call is
 * skipped while no view is attached.
 */
class SponsorInfoDetailsPresenter(
        private val businessDataSource: IBusinessDatasource,
        private val contentDatasource: IContentDatasource,
        private val loginDatasource: ILoginDatasource,
        private val analyticsManager: IAnalyticsManager,
        private val appEventsManager: AppEventsManager,
        private val counterManager: CounterManager,
        private val localNotificationsService: LocalNotificationsService,
        private val userSessionManager: UserSessionManager,
        private val networkManager: NetworkManager) : BasePresenter<SponsorInfoDetailsMvp.IView>(), SponsorInfoDetailsMvp.IPresenter, ContentCallback<SponsorInfoWithMedias> {

    /**
     * The four pending fields hold a lead request that postSponsorLead could not send because
     * school contact was not yet accepted; onSchoolContactAccepted replays the request from them.
     */
    private var pendingConsentContactSourceType: SponsorLeadEngagmentType? = null
    private var pendingSponsorId: SponsorId? = null
    private var pendingCampusId: String? = null
    /**
     * Set by doPostSponsorLead for WhatsApp and Messenger leads, and read and cleared when the
     * confirmation dialog is dismissed.
     */
    private var pendingChatOpeningType: SponsorLeadEngagmentType? = null
    /**
     * The currently shown sponsor; replaced by onContentRetrieved and again by the media fetch
     * callback once missing medias arrive.
     */
    private var sponsorInfo: SponsorInfoWithMedias? = null
    /**
     * Makes the dismissal of the lead confirmation dialog show the toast exactly once per sent
     * lead.
     */
    private var hasPendingToastToDisplay: Boolean = false
    private var isSchoolContactAccepted: Boolean = false
    /**
     * Handle of the background events load; cleared by releaseSubscription on completion, on
     * error, or when called from outside.
     */
    private var subscription: Disposable? = null
    /**
     * Assigned only when a non-empty events list arrives, so it stays null for sponsors without
     * events.
     */
    private var sponsorEvents: List<Event>? = null
    /**
     * Written on the IO thread by loadSponsorEventsAndLeads and set to true after a lead is
     * posted; either way it makes onSponsorEventsRetrieved show the website button.
     */
    private var hasLeads: Boolean = false
    /**
     * Cached result of isOxfordSponsorInfo(), passed to every showButtonWebsite call.
     */
    private var isOxfordSponsorInfo: Boolean = false

    /**
     * Created once, on the first sponsor that has info, and shared by the enter and exit app
     * events so they pair up in one session.
     */
    private var appEventSessionId: String? = null
    /**
     * Alternates between ENTER and EXIT so that an enter is never sent twice in a row and an exit
     * is sent only after an enter.
     */
    private var lastAppEventSent: LastAppEventSessionType? = null
    private var isPageVisible: Boolean = false
    /**
     * Snapshots of the session's email flags, refreshed whenever a user profile fetch succeeds.
     */
    private var isForceEmailCheck: Boolean = userSessionManager.isForceEmailCheck()
    private var isEmailDeliverable: Boolean = userSessionManager.isEmailDeliverable()

    /**
     * Skips the network when the caller already holds the sponsor; otherwise the datasource calls
     * back into onContentRetrieved on this presenter.
     */
    override fun loadSponsor(sponsorId: String?, sourceType: SponsorLeadEngagmentType?, sponsorInfo: SponsorInfoWithMedias?) {
        if (sponsorInfo == null) {
            businessDataSource.fetchSponsorInfoWithMedias(sponsorId, this)
        } else {
            onContentRetrieved(sponsorInfo)
        }
    }

    /**
     * Shows the first stored sponsor; with an empty store nothing happens and the empty view is
     * not shown either.
     */
    override fun loadSingleSponsor() {
        val sponsors = businessDataSource.getAllSponsorInfoListWithMedias()
        if (sponsors.isNotEmpty()) {
            val sponsor = sponsors[0]
            onContentRetrieved(sponsor)
        }
    }

    /**
     * The `!!` throws if content is null. The type test ignores case, so "JOBTEST" also opens job
     * content; every other type opens the generic partner content screen.
     */
    override fun onSectionClicked(content: ApiSponsorContent?, contentIndex: Int) {
        if (sponsorInfo?.sponsorInfo != null) {
            appEventsManager.trackAppEvent(appEventsManager.createSponsorInfoViewContentClickedAppEvent(sponsorInfo?.sponsorInfo?.id(), content!!.appEventSectionId))
        }
        if ("jobTest".equals(content!!.type, true)) {
            view?.openJobContent(sponsorInfo, content)
        } else {
            view?.openPartnerContentScreen(sponsorInfo, content, sponsorEvents)
        }
    }

    /**
     * Without loaded sponsor info the click is ignored.
     */
    override fun onButtonQuizClicked(quizId: String?) {
        if (sponsorInfo?.sponsorInfo != null) {
            view?.openQuiz(quizId, sponsorInfo!!.sponsorInfo?.id())
        }
    }

    /**
     * Refreshes the email flags on resume, so that coming back from editing an email changes what
     * onWebsiteButtonClicked decides; on a failed fetch the previous flags stay.
     */
    override fun onFragmentResumed() {
        if (sponsorInfo != null && sponsorInfo!!.sponsorInfo != null && sponsorInfo!!.sponsorInfo!!.emailDeliverableCheckEnabled) {
            networkManager.getUserProfile(object : NetworkCallback<UserProfile> {
                override fun onSuccess(userProfile: UserProfile?) {
                    if (userProfile != null) {
                        userSessionManager.updatedUserProfile(userProfile)
                        isForceEmailCheck = userSessionManager.isForceEmailCheck()
                        isEmailDeliverable = userSessionManager.isEmailDeliverable()
                    }
                }

                override fun onError(error: Error?) {
                    // No need to do anything
                }
            })
        }
    }

    /**
     * The events screen opens even when no sponsor is loaded; sponsorEvents may still be null
     * here.
     */
    override fun onButtonEventsClicked() {
        if (sponsorInfo?.sponsorInfo != null) {
            appEventsManager.trackAppEvent(appEventsManager.createSponsorInfoEventsClickedAppEvent(sponsorInfo!!.sponsorInfo!!.id()))
        }
        view?.openPartnerEventsScreen(sponsorInfo, sponsorEvents)
    }

    /**
     * Returns the sponsor's contents paired with their medias, where a media position is null when
     * that content has no media reference. The media is looked up in the datasource first; if that
     * gives nothing, it falls back to the sponsor's own medias, matched by id ignoring case, and
     * the last match wins. Missing or empty contents give two empty lists.
     */
    private fun getSponsorContents(sponsorInfoWithMedias: SponsorInfoWithMedias?): Pair<List<ApiSponsorContent>, List<MediaWithFile?>> {
        var sponsorContents: List<ApiSponsorContent> = mutableListOf()
        var sponsorContentsMedia: MutableList<MediaWithFile?> = mutableListOf()
        if (sponsorInfoWithMedias != null && sponsorInfo!!.sponsorInfo != null) {
            var hasContents = (sponsorInfoWithMedias.sponsorInfo?.contents != null && sponsorInfoWithMedias.sponsorInfo!!.contents!!.isNotEmpty())
            if (hasContents) {
                sponsorContents = sponsorInfoWithMedias.sponsorInfo?.contents!!
                for (sponsorContent in sponsorInfoWithMedias.sponsorInfo?.contents!!) {
                    if (sponsorContent != null) {
                        // Writes the parent sponsor id into each content object, which changes the
                        // shared content instances in place.
                        sponsorContent.parentSponsorInfo = sponsorInfoWithMedias.sponsorInfo?.id()
                        if (!TextUtils.isEmpty(sponsorContent.media)) {
                            var sponsorContentMedia = businessDataSource.getMediaWithFile(sponsorContent.media)
                            if (sponsorContentMedia == null && sponsorInfoWithMedias.medias.isNotEmpty()) {
                                for (mediaFile in sponsorInfoWithMedias.medias) {
                                    if (mediaFile?.media?.id.equals(sponsorContent.media, true)) {
                                        sponsorContentMedia = mediaFile
                                    }
                                }
                            }
                            // A null is added when neither the datasource nor the sponsor's medias
                            // know the id.
                            sponsorContentsMedia.add(sponsorContentMedia)
                        } else {
                            sponsorContentsMedia.add(null)
                        }
                    }
                }
            }
        }
        return Pair(sponsorContents, sponsorContentsMedia)
    }

    /**
     * Stores the sponsor before anything else, because every helper called below reads the field
     * rather than the parameter.
     */
    override fun onContentRetrieved(sponsorInfo: SponsorInfoWithMedias?) {
        this.sponsorInfo = sponsorInfo
        if (sponsorInfo?.sponsorInfo != null) {
            // The session id doubles as a "first load" marker, so the enter event is attempted
            // only once here; trackEnterAppEvent still sends nothing while the page is not
            // visible.
            if (appEventSessionId == null) {
                appEventSessionId = UUID.randomUUID().toString()
                // Track enter event only when we know the sponsor information
                trackEnterAppEvent()
            }
            // When medias are missing, the content is pushed later from the async callback, and
            // the rest of this method runs at once without waiting for it; the view check drops
            // the result if the view went away meanwhile.
            if (sponsorInfo.isMissingMediaDetails) {
                businessDataSource.fetchMedias(sponsorInfo.sponsorInfo as ContentWithMedia) { medias ->
                    if (view != null) {
                        this.sponsorInfo = SponsorInfoWithMedias(sponsorInfo.sponsorInfo, medias ?: emptyList())
                        val sponsorContents = getSponsorContents(this.sponsorInfo)
                        view?.setContent(this.sponsorInfo, sponsorContents.first, sponsorContents.second)
                    }
                }
            } else {
                val sponsorContents = getSponsorContents(sponsorInfo)
                view?.setContent(sponsorInfo, sponsorContents.first, sponsorContents.second)
            }
            isButtonContactAvailable()
            // A forced URL shows the website button immediately, and `also` caches the Oxford flag
            // that later showButtonWebsite calls reuse.
            if (sponsorInfo.sponsorInfo?.forceUrlDisplay == true) {
                view?.showButtonWebsite(sponsorInfo.sponsorInfo!!.url, isOxfordSponsorInfo().also { isOxfordSponsorInfo = it }, sponsorInfo.sponsorInfo?.displayUrlLabel)
            }
            loadSponsorEventsAndLeads()
            analyticsManager.sendPage(AnalyticsPage.PARTNER_DETAILS, sponsorInfo.sponsorInfo!!.title)
            // Consent is re-read from the login datasource; every load without consent increments
            // the counter and schedules the reminder notification again.
            isSchoolContactAccepted = SponsorUtils.isSchoolContactAccepted(loginDatasource)
            if (!isSchoolContactAccepted) {
                //Counters
                counterManager.profilingRGPDCounterManager().addSponsorViewWithoutSchoolContactAcceptance()
                localNotificationsService.scheduleLocalNotificationSponsorViewedWithoutContactAcceptance()
            }
            // The quiz button needs both an id and a title.
            if (sponsorInfo.sponsorInfo?.quizId != null && sponsorInfo.sponsorInfo?.quizTitle != null) {
                view?.showButtonQuiz(sponsorInfo.sponsorInfo!!.quizId, sponsorInfo.sponsorInfo!!.quizTitle)
            }
        } else {
            // A null sponsor, or one without inner info, ends in the empty view with no tracking.
            view?.displayEmptyView()
        }
    }

    /**
     * Loads the lead progression state, the Oxford flag and the events on an IO thread and
     * delivers the events on the main thread. Without sponsor ids it answers synchronously with an
     * empty list, which hides the events button.
     */
    private fun loadSponsorEventsAndLeads() {
        var hasSponsorsIds: Boolean = sponsorInfo?.sponsorInfo?.sponsorsIdsList() != null && sponsorInfo?.sponsorInfo?.sponsorsIdsList()!!.isNotEmpty()
        if (hasSponsorsIds) {
            Observable.create<List<Event>> {
                        observableEmitter -> hasLeads = businessDataSource.isSponsorInfoWithLeadProgressions(sponsorInfo?.sponsorInfo)

                        isOxfordSponsorInfo = isOxfordSponsorInfo()

                        val sponsorEvents = businessDataSource.getEventsListForSponsorInfo(sponsorInfo?.sponsorInfo, true)
                        observableEmitter.onNext(sponsorEvents)
                        observableEmitter.onComplete()
                    }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Observer<List<Event>> {
                                override fun onComplete() {
                                    releaseSubscription()
                                }

                                override fun onSubscribe(d: Disposable) {
                                    subscription = d
                                }

                                override fun onNext(events: List<Event>) {
                                    onSponsorEventsRetrieved(events)
                                }

                                // A failure only releases the subscription, so the button states
                                // set earlier stay as they are.
                                override fun onError(e: Throwable) {
                                    releaseSubscription()
                                }
                            })
        } else {
            onSponsorEventsRetrieved(emptyList())
        }
    }

    private fun onSponsorEventsRetrieved(events: List<Event>) {
        // The website button appears when the URL is forced, when a lead already exists, or when
        // the flavor cannot generate leads; in that last case it always shows.
        if (sponsorInfo?.sponsorInfo?.forceUrlDisplay == true || hasLeads || !FlavorUtils.canGenerateLeads()) {
            view?.showButtonWebsite(sponsorInfo?.sponsorInfo?.url, isOxfordSponsorInfo, sponsorInfo?.sponsorInfo?.displayUrlLabel)
        }
        // An empty list hides the button and leaves any earlier sponsorEvents untouched.
        if (events.isEmpty()) {
            view?.hideButtonEvents()
        } else {
            sponsorEvents = events
            view?.showButtonEvents()
        }
    }

    /**
     * Compares the configured Oxford id with the sponsor id, ignoring case; a missing
     * configuration or a sponsor without info gives false.
     */
    private fun isOxfordSponsorInfo(): Boolean {
        val appConfigurations = contentDatasource.appConfigurations
        if (appConfigurations?.oxfordSponsorinfoId() != null) {
            if (sponsorInfo?.sponsorInfo != null) {
                return appConfigurations.oxfordSponsorinfoId().equals(sponsorInfo?.sponsorInfo?.id(), ignoreCase = true)
            }
        }
        return false
    }

    /**
     * Only ever hides the call button, and only when info is loaded and calls are disabled; the
     * WhatsApp URL is forwarded even when null, and the brochure button is shown only for an
     * explicit true.
     */
    private fun isButtonContactAvailable() {
        if (sponsorInfo?.sponsorInfo != null && !sponsorInfo?.sponsorInfo!!.isCallEnabled) {
            view?.hideButtonCall()
        }
        view?.setContactChatUrls(sponsorInfo?.sponsorInfo?.whatsappUrl)
        if (sponsorInfo?.sponsorInfo?.isBrochureEnabled == true) {
            view?.showButtonBrochure()
        } else {
            view?.hideButtonBrochure()
        }
    }

    /**
     * Nulls the field only when it disposes the subscription; an already disposed handle stays
     * referenced.
     */
    override fun releaseSubscription() {
        if (subscription != null && !subscription!!.isDisposed) {
            subscription!!.dispose()
            subscription = null
        }
    }

    override fun onButtonContactBrochureClicked(sponsorId: SponsorId?, campusId: String?) {
        postSponsorLead(SponsorLeadEngagmentType.SPONSOR_BROCHURE, sponsorId, campusId)
    }

    override fun onSchoolContactAcceptanceFailedWithNetworkError() {
        AnalyticsUtils.trackRGPDPopinSchoolContactAcceptFailedWithNetworkError(analyticsManager)
    }

    /**
     * Analytics is recorded on every confirmation, but acceptance starts only when a lead is
     * actually waiting.
     */
    override fun onConfirmContactButtonClicked() {
        AnalyticsUtils.trackRGPDPopinSchoolContactAccept(analyticsManager)
        if (pendingConsentContactSourceType != null) {
            //Lets accept the school contact
            view?.showProgressSchoolContactAcceptance()
            SponsorUtils.acceptSchoolContact(loginDatasource)
        }
    }

    /**
     * Replays the parked lead with its stored type, sponsor and campus, then clears the type and
     * the sponsor; if sponsor info is missing, the pending values are kept.
     */
    override fun onSchoolContactAccepted() {
        isSchoolContactAccepted = true
        if (pendingConsentContactSourceType != null && pendingSponsorId != null) {
            if (sponsorInfo != null && sponsorInfo!!.sponsorInfo != null) {
                doPostSponsorLead(pendingConsentContactSourceType!!, sponsorInfo!!.sponsorInfo, pendingSponsorId, pendingCampusId)
                pendingConsentContactSourceType = null
                pendingSponsorId = null
            }
        }
    }

    /**
     * Clearing the type and sponsor makes a later acceptance skip the replay.
     */
    override fun onConfirmContactCanceled() {
        pendingConsentContactSourceType = null
        pendingSponsorId = null
        AnalyticsUtils.trackRGPDPopinSchoolContactRefuse(analyticsManager)
    }

    override fun onButtonEditProfilingClicked() {
        AnalyticsUtils.trackEditProfileAfterRGPDConsent(analyticsManager)
        view?.openProfilingScreen()
    }

    /**
     * Calling does not post a lead yet; it offers options, and onBeCalledOptionClicked posts the
     * SPONSOR lead.
     */
    override fun onButtonCallClicked(sponsorId: SponsorId?, campusId: String?) {
        view?.showBeCalledOptions(sponsorId, campusId)
    }

    override fun onBeCalledOptionClicked(sponsorId: SponsorId?, campusId: String?) {
        postSponsorLead(SponsorLeadEngagmentType.SPONSOR, sponsorId, campusId)
    }

    /**
     * An appointment request is tracked with the CALL contact method; the `!!` throws when no
     * sponsor is loaded.
     */
    override fun onRequestAppointmentOptionClicked(campusId: String?) {
        view?.openAppointmentsPage(sponsorInfo, campusId)
        appEventsManager.trackAppEvent(
                appEventsManager.createSponsorInfoContactClickedAppEvent(
                        sponsorInfo!!.sponsorInfo?.id(),
                        AnalyticsConstants.CONTACT_METHOD.CALL))
    }

    /**
     * An existing progression for the same sponsor, campus, type and sponsor info means the form
     * was already sent; WhatsApp then opens directly, while Messenger does nothing. Otherwise the
     * request goes through postSponsorLead.
     */
    override fun onChatButtonClicked(sourceType: SponsorLeadEngagmentType?, sponsorId: SponsorId?, campusId: String?) {
        val info = sponsorInfo!!.sponsorInfo
        var isFormAlreadyCompleted = false
        if (sponsorId != null) {
            val id = sponsorId.id
            isFormAlreadyCompleted = businessDataSource.getProgressionForSponsorLead(id, campusId, sourceType, info?.id()) != null
        }
        if (isFormAlreadyCompleted) {
            if (SponsorLeadEngagmentType.WHATSAPP == sourceType) {
                view?.openWhatsAppApp()
            }
        } else {
            postSponsorLead(sourceType, sponsorId, campusId)
        }
    }

    /**
     * With two or more campuses the user picks one from a menu; with one campus or none, the first
     * campus id or null is used directly.
     */
    override fun onLeadButtonClicked(leadType: SponsorLeadEngagmentType?) {
        val sponsorCampusList: List<SponsorCampus> = sponsorInfo?.sponsorInfo?.campusList ?: emptyList()
        if (sponsorCampusList.size > 1) {
            view?.showCampusListMenu(sponsorInfo?.sponsorInfo, sponsorCampusList, leadType)
        } else {
            val sponsorId = sponsorInfo?.sponsorInfo?.sponsor
            val campus = sponsorCampusList.firstOrNull()
            onLeadButtonClicked(leadType, sponsorId, campus?.id)
        }
    }

    override fun onLeadButtonClickedForCampus(sponsorFormSourceType: SponsorLeadEngagmentType?, sponsorCampus: SponsorCampus) {
        val sponsorId = sponsorInfo?.sponsorInfo?.sponsor
        onLeadButtonClicked(sponsorFormSourceType, sponsorId, sponsorCampus.id)
    }

    /**
     * Routes by lead type; Messenger and WhatsApp share the chat path, and a null or any other
     * type is ignored.
     */
    override fun onLeadButtonClicked(leadType: SponsorLeadEngagmentType?, sponsorId: SponsorId?, campusId: String?) {
        if (SponsorLeadEngagmentType.MESSENGER == leadType) {
            onChatButtonClicked(leadType, sponsorId, campusId)
        } else if (SponsorLeadEngagmentType.WHATSAPP == leadType) {
            onChatButtonClicked(leadType, sponsorId, campusId)
        } else if (SponsorLeadEngagmentType.SPONSOR_BROCHURE == leadType) {
            onButtonContactBrochureClicked(sponsorId, campusId)
        } else if (SponsorLeadEngagmentType.SPONSOR == leadType) {
            onButtonCallClicked(sponsorId, campusId)
        }
    }

    /**
     *
     * @param formSourceType
     * @param sponsorId
     * @param campusId
     * @return true if the lead has been sent, otherwise it was not allowed to be sent
     */
    private fun postSponsorLead(formSourceType: SponsorLeadEngagmentType?, sponsorId: SponsorId?, campusId: String?): Boolean {
        // The click analytics is sent before any check, so it is counted even when the lead was
        // already sent or consent is missing.
        if (SponsorLeadEngagmentType.MESSENGER == formSourceType) {
            sendAnalyticsClickEvent(AnalyticsConstants.CONTACT_METHOD.MESSENGER)
        } else if (SponsorLeadEngagmentType.WHATSAPP == formSourceType) {
            sendAnalyticsClickEvent(AnalyticsConstants.CONTACT_METHOD.WHATSAPP)
        } else if (SponsorLeadEngagmentType.SPONSOR_BROCHURE == formSourceType) {
            sendAnalyticsClickEvent(AnalyticsConstants.CONTACT_METHOD.BROCHURE)
        } else if (SponsorLeadEngagmentType.SPONSOR == formSourceType) {
            sendAnalyticsClickEvent(AnalyticsConstants.CONTACT_METHOD.CALL)
        }

        val info = sponsorInfo!!.sponsorInfo
        // A null sponsorId counts as "not yet completed" without looking anything up.
        val isFormAlreadyCompleted = (sponsorId != null
                && businessDataSource.getProgressionForSponsorLead(sponsorId.id, campusId, formSourceType, info?.id()) != null)
        if (!isFormAlreadyCompleted) {
            // Consent is read afresh because it may have changed since the screen loaded.
            isSchoolContactAccepted = SponsorUtils.isSchoolContactAccepted(loginDatasource)
            if (isSchoolContactAccepted) {
                doPostSponsorLead(formSourceType, info, sponsorId, campusId)
                return true
            } else {
                // Parks the request for onSchoolContactAccepted and asks the view for consent.
                pendingConsentContactSourceType = formSourceType
                pendingSponsorId = sponsorId
                pendingCampusId = campusId
                view?.showMustAcceptSchoolContactDialog(formSourceType)
            }
        } else {
            view?.showLeadAlreadySentMessage(formSourceType)
        }
        // The result is true only for an immediate send; a parked or duplicate request returns
        // false.
        return false
    }

    /**
     * Submits the lead and records a COMPLETED progression, so later clicks for the same sponsor,
     * campus and type show the "already sent" message instead; does nothing when item or sponsorId
     * is null.
     */
    private fun doPostSponsorLead(engagmentType: SponsorLeadEngagmentType?, item: SponsorInfo?,
                                  sponsorId: SponsorId?, campusId: String?) {
        if (item != null && sponsorId != null) {
            businessDataSource.submitSponsorLead(sponsorId.id, engagmentType,
                    item.id(), campusId)
            businessDataSource.setNewSponsorFormProgression(sponsorId.id, campusId, engagmentType,
                    item.id(), SponsorLeadProgressionStatus.COMPLETED)
            // In case of chat form, the chat is opened once the confirmation dialog is dismissed
            if (SponsorLeadEngagmentType.WHATSAPP == engagmentType ||
                    SponsorLeadEngagmentType.MESSENGER == engagmentType) {
                pendingChatOpeningType = engagmentType
            }

            // Raises the confirmation dialog; its dismissal handler later shows the toast and may
            // open WhatsApp.
            onSendFormCompleted()
            // Marking leads as present keeps the website button shown by onSponsorEventsRetrieved
            // on any later reload.
            hasLeads = true
            // adds web button
            view?.showButtonWebsite(sponsorInfo?.sponsorInfo?.url, isOxfordSponsorInfo, sponsorInfo?.sponsorInfo?.displayUrlLabel)
            // The lead analytics uses the same type-to-method mapping as the click analytics in
            // postSponsorLead.
            if (SponsorLeadEngagmentType.SPONSOR_BROCHURE == engagmentType) {
                AnalyticsUtils.trackSchoolContactLeadEvent(analyticsManager, sponsorInfo?.sponsorInfo?.title, AnalyticsConstants.CONTACT_METHOD.BROCHURE)
            } else if (SponsorLeadEngagmentType.MESSENGER == engagmentType) {
                AnalyticsUtils.trackSchoolContactLeadEvent(analyticsManager, sponsorInfo?.sponsorInfo?.title, AnalyticsConstants.CONTACT_METHOD.MESSENGER)
            } else if (SponsorLeadEngagmentType.WHATSAPP == engagmentType) {
                AnalyticsUtils.trackSchoolContactLeadEvent(analyticsManager, sponsorInfo?.sponsorInfo?.title, AnalyticsConstants.CONTACT_METHOD.WHATSAPP)
            } else if (SponsorLeadEngagmentType.SPONSOR == engagmentType) {
                AnalyticsUtils.trackSchoolContactLeadEvent(analyticsManager, sponsorInfo?.sponsorInfo?.title, AnalyticsConstants.CONTACT_METHOD.CALL)
            }
        }
    }

    private fun onSendFormCompleted() {
        hasPendingToastToDisplay = true
        view?.showLeadSentConfirmationDialog()
    }

    /**
     * Goes through the same confirmation and toast path as a direct lead.
     */
    override fun onLeadAppointmentSent(isSponsorInUserWishedDomain: Boolean) {
        hasPendingToastToDisplay = true
        view?.showLeadSentConfirmationDialog()
    }

    /**
     * With the email check enabled, the profile is fetched before anything opens. The URL opens
     * only when no forced check is pending and the email is deliverable; otherwise the edit-email
     * screen opens. A null profile keeps the earlier flags, and a network error opens nothing.
     */
    override fun onWebsiteButtonClicked(sponsorUrl: String?) {
        // If the email deliverable check is enabled, the user must check his email
        if (sponsorInfo?.sponsorInfo != null && sponsorInfo!!.sponsorInfo!!.emailDeliverableCheckEnabled) {
            networkManager.getUserProfile(object : NetworkCallback<UserProfile> {
                override fun onSuccess(userProfile: UserProfile?) {
                    if (userProfile != null) {
                        userSessionManager.updatedUserProfile(userProfile)
                        isForceEmailCheck = userSessionManager.isForceEmailCheck()
                        isEmailDeliverable = userSessionManager.isEmailDeliverable()
                    }
                    if (!isForceEmailCheck && isEmailDeliverable) {
                        view?.openWebsiteUrl(sponsorUrl,
                                sponsorInfo != null && sponsorInfo!!.sponsorInfo != null
                                        && sponsorInfo!!.sponsorInfo!!.openURLinExternalBrowser, true)
                    } else {
                        view?.openEditEmail(sponsorUrl)
                    }
                }

                override fun onError(error: Error?) {

                }
            })
        } else {
            // The last argument tells the view whether the email check ran: true in the fetched
            // branch, false here.
            view?.openWebsiteUrl(sponsorUrl,
                    sponsorInfo != null && sponsorInfo!!.sponsorInfo != null
                            && sponsorInfo!!.sponsorInfo!!.openURLinExternalBrowser, false)
        }

        // Page and app events are sent at once, whether or not the URL ends up opening.
        if (sponsorInfo?.sponsorInfo != null) {
            analyticsManager.sendPage(AnalyticsPage.PARTNER_WEBSITE_URL, sponsorInfo!!.sponsorInfo!!.title)
            appEventsManager.trackAppEvent(appEventsManager.createSponsorInfoWebsiteClickedAppEvent(sponsorInfo!!.sponsorInfo!!.id()))
        }
    }

    /**
     * Resets the toast flag after use, so a second dismissal shows nothing; a pending Messenger
     * type is cleared without opening an app.
     */
    override fun onShowLeadSentConfirmationDialogDismissed() {
        if (hasPendingToastToDisplay) {
            view?.showToastMessage(false)
        }
        hasPendingToastToDisplay = false
        // Open WhatsApp if a WhatsApp lead has just been sent
        if (pendingChatOpeningType != null) {
            if (SponsorLeadEngagmentType.WHATSAPP == pendingChatOpeningType) {
                view?.openWhatsAppApp()
            }
            pendingChatOpeningType = null
        }
    }

    /**
     * Sends both the analytics click and the app event, and nothing at all without loaded sponsor
     * info.
     */
    private fun sendAnalyticsClickEvent(contactMethod: AnalyticsConstants.CONTACT_METHOD) {
        if (sponsorInfo?.sponsorInfo != null) {
            AnalyticsUtils.trackSchoolContactClickEvent(analyticsManager, sponsorInfo?.sponsorInfo?.title, contactMethod)
            appEventsManager.trackAppEvent(appEventsManager.createSponsorInfoContactClickedAppEvent(sponsorInfo!!.sponsorInfo!!.id(), contactMethod))
        }
    }

    /**
     * Sends an exit only if an enter was the last event and the page is no longer visible.
     */
    override fun onViewDestroyed() {
        trackExitAppEvent()
    }

    /**
     * Visibility is set before tracking, because trackEnterAppEvent requires it.
     */
    override fun onFragmentBecameVisible() {
        isPageVisible = true
        trackEnterAppEvent()
    }

    override fun onFragmentBecameNotVisible() {
        isPageVisible = false
        trackExitAppEvent()
    }

    /**
     * Sends the view-start event when the page is visible and the last event was not ENTER. A null
     * event leaves the state unchanged so that a later call retries, and exceptions are swallowed.
     */
    private fun trackEnterAppEvent() {
        try {
            if (LastAppEventSessionType.ENTER != lastAppEventSent && isPageVisible) {
                val appEvent = appEventsManager.createSponsorInfoViewStartAppEvent(sponsorInfo, appEventSessionId)
                if (appEvent != null) {
                    appEventsManager.trackAppEvent(appEvent)
                    lastAppEventSent = LastAppEventSessionType.ENTER
                }
            }
        } catch (exception: Exception) {
            // Tracking failures are ignored
        }
    }

    /**
     * Needs a preceding ENTER and a hidden page: for example, visible then hidden sends EXIT, and
     * a following onViewDestroyed sends nothing because the last event is already EXIT.
     */
    private fun trackExitAppEvent() {
        try {
            if (LastAppEventSessionType.ENTER == lastAppEventSent && !isPageVisible) {
                val appEvent = appEventsManager.createSponsorInfoExitAppEvent(sponsorInfo, appEventSessionId)
                if (appEvent != null) {
                    appEventsManager.trackAppEvent(appEvent)
                    lastAppEventSent = LastAppEventSessionType.EXIT
                }
            }
        } catch (exception: Exception) {
            // Tracking failures are ignored
        }
    }

}
