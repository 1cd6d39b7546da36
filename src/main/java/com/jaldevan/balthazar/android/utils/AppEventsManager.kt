/*
 * Builds analytics app events for ads, sponsor pages, boxes, quizzes, questions, posts, podcasts,
 * sharing, family screens, deeplinks and app sessions, and queues them in a local database for
 * upload. Callers build an AppEvent with one of the create methods, most of which return null when
 * a required id or piece of data is missing. They then pass it to trackAppEvent or trackAppEvents,
 * which store it through DBDynamicContentManager. Storage either posts the new events at once when
 * the debug switch is on, or posts all unsent stored events as one batch once their count reaches
 * a threshold taken from the app configuration. Paired enter and exit creators share the in-memory
 * lastEnterEventsMap: the enter side registers its event, and the exit side reads it, or a stored
 * copy, to compute a duration and then removes it, so for a given type and content id the enter
 * call must come first.
 */
package com.jaldevan.balthazar.android.utils

import android.util.Log
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.core.ads.AdsType
import com.jaldevan.balthazar.android.core.ads.AdsUtils
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsConstants.CONTACT_METHOD
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiAdaptiveNextCategory
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBDynamicContentManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.adaptive.AdaptiveUserLevelGroup
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEventAssociatedModel
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.synchronization.steps.AppEventsToSynchronizeStep
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.Date
import kotlin.math.max

/**
 * The constructor is private, so the only way to get an instance is the companion's getInstance.
 * The instance keeps two pieces of mutable state that every caller shares, lastSentEvents and
 * lastEnterEventsMap, and it does no locking of its own. Every AppEvent built here gets the same
 * first two fields, the multi-app id from shared preferences and EVENT_VERSION, and it also gets
 * the logged member id from the session manager.
 */
class AppEventsManager private constructor(val userSessionManager: UserSessionManager,
                                           val sharedPreferencesUtils: SharedPreferencesUtils,
                                           val contentDatasource: IContentDatasource,
                                           val dynamicDatabaseContentManager: DBDynamicContentManager,
                                           val networkManager: NetworkManager,
                                           val dynamicContentManager: IDynamicContentManager,
                                           val debugModeManager: DebugModeManager) {

    /**
     * This holds the database ids of events that a batch post has sent and the server has not yet
     * confirmed. Ids are added just before the post and removed only in that post's onSuccess. A
     * later call to addAppEventsList filters these ids out, so a batch that is still in flight is
     * not posted a second time.
     */
    var lastSentEvents: MutableSet<Long> = hashSetOf()
    /**
     * Enter events are kept here in memory under the key "eventType_contentId", built by
     * getKeyForEnterEventsMap. The key holds one entry per type and content id, so a second enter
     * event for the same question, post or podcast replaces the first one, even when the session
     * differs. Exit creators read the entry to measure a duration and then remove it.
     */
    var lastEnterEventsMap: MutableMap<String, AppEvent> = mutableMapOf()

    /**
     * When this returns true, each tracked event is posted right after it is stored and skips the
     * batching threshold. The switch comes from the debug mode manager.
     */
    private fun shouldSyncImmediately(): Boolean {
        return debugModeManager.isDebugSendAppsEventEnabled()
    }

    /**
     * Events whose member or appId is empty are filtered out here without any notice. When the
     * flavor disables app events, nothing is stored at all. An empty list, including one that is
     * empty only after filtering, is dropped by addAppEventsList.
     */
    fun trackAppEvents(appEventsList: List<AppEvent>) {
        if (!FlavorUtils.sendAppsEvents()) {
            return
        }
        // Ne traiter que les événements utilisateur valides et en ignorer les autres.
        addAppEventsList(appEventsList.filter { !TextUtils.isEmpty(it.member) && !TextUtils.isEmpty(it.appId) }, shouldSyncImmediately())
    }

    /**
     * This is the single-event form of trackAppEvents and applies the same checks. Nothing is
     * stored for a null event, for a flavor with app events turned off, or for an event without a
     * member or an appId.
     */
    fun trackAppEvent(appEvent: AppEvent?) {
        if (appEvent == null || !FlavorUtils.sendAppsEvents()) {
            return
        }
        if (TextUtils.isEmpty(appEvent.member) || TextUtils.isEmpty(appEvent.appId)) {
            return
        }
        Log.i("TEST", "app event = $appEvent")

        addAppEventsList(listOf(appEvent), shouldSyncImmediately())
    }

    /**
     * The order of the steps matters: the pending events are read, the new ones are written, and
     * then the pending events are read again. Both paths treat the database as the source of truth
     * for what is still unsent, so events that an earlier call failed to post are retried with the
     * next ones. A null or empty list returns before anything touches the database.
     */
    private fun addAppEventsList(appEventList: List<AppEvent>?, syncNow: Boolean) {
        if (appEventList.isNullOrEmpty()) {
            return
        }
        // This snapshot is taken only in immediate mode. It lets the code tell the events this
        // call adds apart from those that were already waiting in the database.
        val eventsToSynchronizeBeforeAdd = if (syncNow) {
            dynamicDatabaseContentManager.getAppEventsToSynchronize()
        } else {
            emptyMap()
        }
        // The list is passed through AppEvent.getDistinctAppEvents before it is stored, so the
        // database never receives the duplicates that this filter removes.
        val distinctList = AppEvent.getDistinctAppEvents(appEventList)
        dynamicDatabaseContentManager.addAppEvents(distinctList)

        if (syncNow) {
            // Re-fetch the pending events after the add and only send those
            // that were not already pending before it.
            val eventsToSynchronize = dynamicDatabaseContentManager.getAppEventsToSynchronize()
            // This is the set difference between the map after the add and the map before it. For
            // example, if ids 1 and 2 were pending before and 1, 2 and 7 are pending after, only
            // event 7 is posted here.
            val uniqueEventsToSynchronize = eventsToSynchronize.filterKeys { !eventsToSynchronizeBeforeAdd.containsKey(it) }
            networkManager.postAppEventsList(ArrayList(uniqueEventsToSynchronize.values), object : NetworkCallback<Void?> {
                override fun onSuccess(response: Void?) {
                    dynamicDatabaseContentManager.onAppEventsSynchronized(ArrayList(eventsToSynchronize.keys))
                }

                override fun onError(error: Error?) {
                }
            })
        } else {
            // Get all events from DB
            try {
                // In batch mode every stored, unsynchronized event can be sent, not only the ones
                // passed in this call. Any exception thrown while reading or posting is caught
                // below, and the events stay in the database for a later call.
                val eventsToSynchronize = dynamicDatabaseContentManager.getAppEventsToSynchronize()
                // Remove events already sent within the latest events sent list (ids)
                val appEventToSent = eventsToSynchronize.filter { !lastSentEvents.contains(it.key) }

                // The threshold is the configured multiAppEventsLimit divided by SPLIT_DIVIDER,
                // using integer division. A limit of 500 gives 50, a limit of 5 gives 0, and a
                // missing configuration or missing limit also gives 0.
                val appConfigMax = contentDatasource.getAppConfigurations()?.multiAppEventsLimit()?.div(SPLIT_DIVIDER) ?: 0
                // Any result below 1 falls back to APP_EVENT_SENT_EVERY_DEFAULT. With a limit of
                // 5, for example, the batch is sent once 100 events are unsent rather than after
                // every single event.
                val sendEventsEvery = if (appConfigMax < 1) APP_EVENT_SENT_EVERY_DEFAULT else appConfigMax

                // send once enough pending events are waiting
                if (appEventToSent.size >= sendEventsEvery) {
                    // The ids are recorded before the network call starts. A call to
                    // addAppEventsList made while this request is still running will therefore
                    // leave these events out of its own count and its own batch.
                    lastSentEvents.addAll(appEventToSent.keys)
                    networkManager.postAppEventsList(ArrayList(appEventToSent.values), object : NetworkCallback<Void?> {
                        override fun onSuccess(response: Void?) {
                            // Only after the server confirms are the events marked synchronized in
                            // the database. After that their ids are taken off the in-flight set.
                            dynamicDatabaseContentManager.onAppEventsSynchronized(ArrayList(appEventToSent.keys))
                            lastSentEvents.removeAll(appEventToSent.keys)
                        }

                        override fun onError(error: Error?) {
                        }
                    })
                }
            } catch (e: Exception) {
                // A failure only logs a message. The events stay in the database, and they are
                // counted again on the next tracked event.
                Timber.e("Could not sent app events after limit")
            }
        }
    }

    /**
     * This runs the full pending-events synchronization step on the io scheduler and does not
     * block the caller. The observer ignores every signal, including errors, so the caller
     * receives no result.
     */
    fun syncPendingAppEventsAsync() {
        // The emitter sends a single true once startStep returns. It exists only so the work can
        // be scheduled through the Observable.
        val observable = Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<Boolean> ->
            AppEventsToSynchronizeStep(null, networkManager, dynamicContentManager).startStep()
            emitter.onNext(true)
            emitter.onComplete()
        })
        // The step runs on Schedulers.io(). Any result would be delivered on the Android main
        // thread, but the observer below does nothing with it.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Boolean) {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * The event is tied to no content: its content id is ID_NONE and its appId is null. The
     * elapsed time is stored exactly as the caller passes it.
     */
    fun createViewIntroVideo(elapsedTimeInSeconds : Int) : AppEvent {
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf()
        eventDataMap[EventDataParam.ELAPSED_TIME] = elapsedTimeInSeconds

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.ACTION,
                userSessionManager.getLoggedMemberId(),
                getSafeContentId(null),
                EventType.VIEW_VIDEO_INTRO,
                eventDataMap,
                Date()
        )
    }

    /**
     * The sponsor-info id decides what the click is attached to. A non-empty id makes it a
     * SPONSORINFO event on that id. Otherwise it becomes a GAD event, but only if the ad carried
     * at least one field beyond its type. A null ad returns null.
     */
    fun createAdClickedAppEvent(nativeCustomFormatAd: NativeCustomFormatAd?, adType: AdsType): AppEvent? {
        if (nativeCustomFormatAd == null) {
            return null
        }
        val sponsorInfoId = AdsUtils.getSponsorInfoId(nativeCustomFormatAd)

        // The map is built before the branch because it is needed in both cases: as the payload,
        // and as the test for the GAD fallback.
        val eventDataMap = buildEventDataForAd( adType, nativeCustomFormatAd)

        // Contenu association
        return if (sponsorInfoId != null && sponsorInfoId.isNotEmpty()) {
            AppEvent(sharedPreferencesUtils.getMultiAppId(),
                    EVENT_VERSION,
                    null,
                    AppEventAssociatedModel.SPONSORINFO,
                    userSessionManager.getLoggedMemberId(),
                    sponsorInfoId.toString(),
                    EventType.AD_CLICKED,
                    eventDataMap,
                    Date()
            )
        } else if (eventDataMap.size > 1) {
            // AD_TYPE is always the first entry of the map, so a size above 1 means that at least
            // one of url, cloudinary id, deeplink or sponsor id was present. In the GAD case the
            // content id is the GAD association's own apiValue, not an ad id.
            AppEvent(sharedPreferencesUtils.getMultiAppId(),
                    EVENT_VERSION,
                    null,
                    AppEventAssociatedModel.GAD,
                    userSessionManager.getLoggedMemberId(),
                    AppEventAssociatedModel.GAD.apiValue,
                    EventType.AD_CLICKED,
                    eventDataMap,
                    Date()
            )
        } else {
            // An ad with no sponsor-info id and no field other than its type produces no event.
            null
        }
    }

    /**
     * The map always starts with the ad type's analytics value. Each of the four ad fields is
     * copied only when AdsUtils returns a non-empty value for it. The getters are called twice,
     * once for the test and once for the value.
     */
    private fun buildEventDataForAd(adsType: AdsType, nativeCustomFormatAd: NativeCustomFormatAd): MutableMap<String, Any?> {
       val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.AD_TYPE to adsType.analyticsValue())
        if (!TextUtils.isEmpty(AdsUtils.getUrl(nativeCustomFormatAd))) {
            // DEEPLINK_URL and URL share the key "Url", so this entry and any URL entry would
            // write to the same slot.
            eventDataMap[EventDataParam.DEEPLINK_URL] = AdsUtils.getUrl(nativeCustomFormatAd)
        }
        if (!TextUtils.isEmpty(AdsUtils.getCloudinaryId(nativeCustomFormatAd))) {
            eventDataMap[EventDataParam.AD_CLOUDINARY_ID] = AdsUtils.getCloudinaryId(nativeCustomFormatAd)
        }
        if (!TextUtils.isEmpty(AdsUtils.getDeeplink(nativeCustomFormatAd))) {
            eventDataMap[EventDataParam.DEEPLINK] = AdsUtils.getDeeplink(nativeCustomFormatAd)
        }
        if (!TextUtils.isEmpty(AdsUtils.getSponsorId(nativeCustomFormatAd))) {
            eventDataMap[EventDataParam.SPONSORID] = AdsUtils.getSponsorId(nativeCustomFormatAd)
        }
        return eventDataMap
    }

    /**
     * This follows the same rules as createAdClickedAppEvent, with the same sponsor-info or GAD
     * choice and the same null cases. Only the event type differs: it is AD_DISPLAYED.
     */
    fun createAdDisplayedAppEvent(nativeCustomFormatAd: NativeCustomFormatAd?, adType: AdsType): AppEvent? {
        if (nativeCustomFormatAd == null) {
            return null
        }
        val sponsorInfoId = AdsUtils.getSponsorInfoId(nativeCustomFormatAd)

        val eventDataMap = buildEventDataForAd( adType, nativeCustomFormatAd)

        // Contenu association
        return if (sponsorInfoId != null && sponsorInfoId.isNotEmpty()) {
            AppEvent(sharedPreferencesUtils.getMultiAppId(),
                    EVENT_VERSION,
                    null,
                    AppEventAssociatedModel.SPONSORINFO,
                    userSessionManager.getLoggedMemberId(),
                    sponsorInfoId.toString(),
                    EventType.AD_DISPLAYED,
                    eventDataMap,
                    Date()
            )
        } else if (eventDataMap.size > 1) {
            AppEvent(sharedPreferencesUtils.getMultiAppId(),
                    EVENT_VERSION,
                    null,
                    AppEventAssociatedModel.GAD,
                    userSessionManager.getLoggedMemberId(),
                    AppEventAssociatedModel.GAD.apiValue,
                    EventType.AD_DISPLAYED,
                    eventDataMap,
                    Date()
            )
        } else {
            null
        }
    }

    /**
     * A null category returns null. When the category has no id, CATEGORY_ID is set to an empty
     * string rather than being left out. Sponsor id and web link are added only when they are not
     * empty.
     */
    fun createCustomerBannerClicked(customerCategory: Category?): AppEvent? {
        if (customerCategory == null) {
            return null
        }
        val categoryId = customerCategory.id ?: ""
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf(EventDataParam.CATEGORY_ID to categoryId)

        if (!TextUtils.isEmpty(customerCategory.customerSponsorId)) {
            eventDataMap[EventDataParam.SPONSORID] = customerCategory.customerSponsorId
        }
        if (!TextUtils.isEmpty(customerCategory.customerWebLink)) {
            eventDataMap[EventDataParam.DEEPLINK_URL] = customerCategory.customerWebLink
        }

        // Contenu association
        return if (!TextUtils.isEmpty(customerCategory.customerSponsorInfoId)) {
            AppEvent(sharedPreferencesUtils.getMultiAppId(),
                    EVENT_VERSION,
                    null,
                    AppEventAssociatedModel.SPONSORINFO,
                    userSessionManager.getLoggedMemberId(),
                    customerCategory.customerSponsorInfoId,
                    EventType.CUSTOMER_BANNER_CLICKED,
                    eventDataMap,
                    Date())
        } else if (eventDataMap.isNotEmpty()) {
            AppEvent(sharedPreferencesUtils.getMultiAppId(),
                    EVENT_VERSION,
                    null,
                    AppEventAssociatedModel.GAD,
                    userSessionManager.getLoggedMemberId(),
                    AppEventAssociatedModel.GAD.apiValue,
                    EventType.CUSTOMER_BANNER_CLICKED,
                    eventDataMap,
                    Date()
            )
        } else {
            null
        }
    }

    /**
     * A box without an appEventSectionId produces no event. The section id is sent as the data,
     * and the box's own id is the content id.
     */
    fun createMyFutureBoxClickedEvent(myFutureBox: MyFutureBox?): AppEvent? {
        if (myFutureBox == null || TextUtils.isEmpty(myFutureBox.appEventSectionId)) {
            return null
        }

        val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.SPONSORINFO_DISPLAYED_FROM_SECTION to myFutureBox.appEventSectionId)

        return AppEvent(
            sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.MY_FUTURE_BOX,
            userSessionManager.getLoggedMemberId(),
            myFutureBox.id,
            EventType.BOX_CLICKED,
            eventDataMap,
            Date()
        )
    }

    /**
     * This is not registered in lastEnterEventsMap, and the matching exit creator computes no
     * duration. Both events carry the visit session id, which is how the two can be paired later.
     */
    fun createSponsorInfoViewStartAppEvent(sponsorInfo: SponsorInfoWithMedias?,
                                           sessionId: String?) : AppEvent? {
        // A missing sponsorInfo, inner sponsorInfo or id all become an empty string here, and the
        // check on the next line then rejects them.
        val sponsorinfoId = sponsorInfo?.sponsorInfo?.id() ?: ""
        if (TextUtils.isEmpty(sponsorinfoId) || TextUtils.isEmpty(sessionId)) {
            return null
        }
        val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.VISIT_SESSION_ID to sessionId)
        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.SPONSORINFO,
                userSessionManager.getLoggedMemberId(),
                sponsorinfoId,
                EventType.SPONSORINFO_VIEW_ENTER,
                eventDataMap,
                Date()
        )
    }

    /**
     * This has the same checks and the same data as the view-start event, with the
     * SPONSORINFO_VIEW_EXIT type. No elapsed time is computed.
     */
    fun createSponsorInfoExitAppEvent(sponsorInfo: SponsorInfoWithMedias?,
                                          sessionId: String?) : AppEvent? {
        val sponsorinfoId = sponsorInfo?.sponsorInfo?.id() ?: ""
        if (TextUtils.isEmpty(sponsorinfoId) || TextUtils.isEmpty(sessionId)) {
            return null
        }
        val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.VISIT_SESSION_ID to sessionId)
        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.SPONSORINFO,
                userSessionManager.getLoggedMemberId(),
                sponsorinfoId,
                EventType.SPONSORINFO_VIEW_EXIT,
                eventDataMap,
                Date()
        )
    }

    /**
     * Duplicate ids are collapsed first. For example, ["a","a","b"] gives two events, one for "a"
     * and one for "b". Each event gets its own map with the same section id. An empty list gives
     * an empty list.
     */
    fun createSponsorInfoDisplayedAppEvents(sponsorinfoIds: List<String>, appEventSectionId: String): List<AppEvent> {
        return sponsorinfoIds.toSet().map { sponsorinfoId ->
            val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.SPONSORINFO_DISPLAYED_FROM_SECTION to appEventSectionId)
            AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.SPONSORINFO,
                userSessionManager.getLoggedMemberId(),
                sponsorinfoId,
                EventType.SPONSORINFO_DISPLAYED_IN_LIST,
                eventDataMap,
                Date())
        }.toList()
    }

    /**
     * Both the sponsor-info id and the section id are required. The section id is sent under
     * SPONSORINFO_SECTION_ID, not under the SectionMonAvenir key used by the list-display events.
     */
    fun createSponsorInfoViewContentClickedAppEvent(sponsorinfoId : String?, appEventSectionId : String?) : AppEvent? {
        if (TextUtils.isEmpty(sponsorinfoId) || TextUtils.isEmpty(appEventSectionId)) {
            return null
        }
        val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.SPONSORINFO_SECTION_ID to appEventSectionId)
        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.SPONSORINFO,
                userSessionManager.getLoggedMemberId(),
                sponsorinfoId,
                EventType.SPONSORINFO_CONTACT_VIEW_SECTION_CLICKED,
                eventDataMap,
                Date()
        )
    }

    /**
     * The video url is required and is stored under SPONSORINFO_VIDEO_URL. A missing url or a
     * missing sponsor-info id gives null.
     */
    fun createSponsorInfoVideoStarted(sponsorinfoId : String?, videoUrl : String?) : AppEvent? {
        if (TextUtils.isEmpty(sponsorinfoId) || TextUtils.isEmpty(videoUrl)) {
            return null
        }
        val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.SPONSORINFO_VIDEO_URL to videoUrl)
        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.SPONSORINFO,
                userSessionManager.getLoggedMemberId(),
                sponsorinfoId,
                EventType.SPONSORINFO_VIDEO_VIEWED,
                eventDataMap,
                Date()
        )
    }

    /**
     * Each contact method maps to its own event type, and the event carries no data map.
     */
    fun createSponsorInfoContactClickedAppEvent(sponsorinfoId : String?, contactMethod : CONTACT_METHOD?) : AppEvent? {
        if (TextUtils.isEmpty(sponsorinfoId)) {
            return null
        }
        // A null contact method, or any CONTACT_METHOD value without a branch here, yields a null
        // type, and the method then returns null through the elvis operator.
        val eventType = when (contactMethod) {
            CONTACT_METHOD.CALL -> EventType.SPONSORINFO_CONTACT_CALL_CLICKED
            CONTACT_METHOD.BROCHURE -> EventType.SPONSORINFO_CONTACT_BROCHURE_CLICKED
            CONTACT_METHOD.MESSENGER -> EventType.SPONSORINFO_CONTACT_MESSENGER_CLICKED
            CONTACT_METHOD.WHATSAPP -> EventType.SPONSORINFO_CONTACT_WHATSAPP_CLICKED
            else -> null
        } ?: return null

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.SPONSORINFO,
                userSessionManager.getLoggedMemberId(),
                sponsorinfoId,
                eventType,
                null,
                Date()
        )
    }

    /**
     * The event has no data and is keyed only by the sponsor-info id. An empty id gives null.
     */
    fun createSponsorInfoEventsClickedAppEvent(sponsorinfoId : String?) : AppEvent? {
        if (TextUtils.isEmpty(sponsorinfoId)) {
            return null
        }
        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.SPONSORINFO,
                userSessionManager.getLoggedMemberId(),
                sponsorinfoId,
                EventType.SPONSORINFO_EVENTS_CLICKED,
                null,
                Date()
        )
    }

    /**
     * This has the same shape as the events-clicked creator, with a different event type.
     */
    fun createSponsorInfoWebsiteClickedAppEvent(sponsorinfoId : String?) : AppEvent? {
        if (TextUtils.isEmpty(sponsorinfoId)) {
            return null
        }

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.SPONSORINFO,
                userSessionManager.getLoggedMemberId(),
                sponsorinfoId,
                EventType.SPONSORINFO_WEBSITE_CLICKED,
                null,
                Date()
        )
    }

    /**
     * Duplicate ids are collapsed in the same way as in createSponsorInfoDisplayedAppEvents, but
     * no section data is attached to these events.
     */
    fun createSponsorInfoSchoolBasketDisplayedAppEvents(sponsorinfoIds: List<String>): List<AppEvent> {
        return sponsorinfoIds.toSet().map { sponsorinfoId ->
            AppEvent(sharedPreferencesUtils.getMultiAppId(),
                    EVENT_VERSION,
                    null,
                    AppEventAssociatedModel.SPONSORINFO,
                    userSessionManager.getLoggedMemberId(),
                    sponsorinfoId,
                    EventType.SCHOOL_BASKET_SPONSORINFO_DISPLAYED,
                    null,
                    Date()
            )
        }.toList()
    }

    /**
     * Only the sponsor-info id is required. An empty or null postId still sends a POST_ID key, set
     * to an empty string, so the key is always present.
     */
    fun createSponsorInfoOxfordClickedFromPostAppEvent(
        oxfordSponsorInfoId: String?,
        postId: String?
    ): AppEvent? {
        if (TextUtils.isEmpty(oxfordSponsorInfoId)) {
            return null
        }

        val eventDataMap = if (!TextUtils.isEmpty(postId)) {
            mutableMapOf<String, Any?>(EventDataParam.POST_ID to postId)
        } else {
            mutableMapOf<String, Any?>(EventDataParam.POST_ID to "")
        }

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.SPONSORINFO,
            userSessionManager.getLoggedMemberId(),
            oxfordSponsorInfoId,
            EventType.OXFORD_CLICKED_FROM_POST,
            eventDataMap,
            Date()
        )
    }

    /**
     * A box without an appEventSectionId gives null. The section is stored under
     * LIBRARY_BOX_SECTION, while MyFutureBox events use a different key, and both use BOX_CLICKED.
     */
    fun createLibraryBoxClicked(libraryBox: LibraryBox?): AppEvent? {
        if (libraryBox == null || TextUtils.isEmpty(libraryBox.appEventSectionId)) {
            return null
        }

        val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.LIBRARY_BOX_SECTION to libraryBox.appEventSectionId)

        return AppEvent(
            sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.LIBRARY_BOX,
            userSessionManager.getLoggedMemberId(),
            libraryBox.id,
            EventType.BOX_CLICKED,
            eventDataMap,
            Date()
        )
    }

    /**
     * This returns null when the quiz or session id is empty, or when the most recent stored event
     * for this quiz is a QUIZ_LEFT. That second check blocks a fresh start after leaving, unless
     * the quiz is ID_RANDOM_QUIZ or isNoSaveProgressionsQuiz is true. The parent, discipline and
     * concatenated ids are filled in only when they are present. A non-empty sponsorinfoId then
     * replaces the parent data.
     */
    fun createQuizStartEvent(quizId : String?,
                             parentCategory : Category?,
                             parentDiscipline: Category?,
                             quizSessionId : String?,
                             questionsCount : Int,
                             quizConcatenatedIds : List<String?>?,
                             sponsorinfoId: String? = null,
                             quizRetryMode: QuizRetryMode?,
                             totalQuestions : Int,
                             isNoSaveProgressionsQuiz : Boolean) : AppEvent? {
        if (TextUtils.isEmpty(quizId) || TextUtils.isEmpty(quizSessionId)) {
            return null
        }
        // Pas de nouvel événement de démarrage si le dernier événement du quiz est un quizLeft
        // (sauf pour le quiz du jour et les quiz sans sauvegarde de progression).
        val lastQuizLeftEvent = dynamicDatabaseContentManager.getLastAppEventForContentId(quizId)
        // The check uses only the event type of the last stored event for this content id. A
        // QUIZ_LEFT followed by a QUIZ_ENDED, for example, no longer blocks a new start.
        if (EventType.QUIZ_LEFT == lastQuizLeftEvent?.eventType
                && AppEventsManager.ID_RANDOM_QUIZ != quizId
                && !isNoSaveProgressionsQuiz) {
            Timber.d( "Quiz already (re)started." )
            return null
        }

        // QUIZ_TOTAL_QUESTIONS is first set to questionsCount, but it is replaced further down by
        // totalQuestions. The value that is sent is totalQuestions.
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf(EventDataParam.QUIZ_SESSION_ID to quizSessionId,
                EventDataParam.QUIZ_TOTAL_QUESTIONS to questionsCount)
        if (parentCategory != null) {
            // The parent id falls back to an empty string, and the parent type comes from
            // getParentTypeForContent, so both keys are always written when a parent is given.
            eventDataMap[EventDataParam.PARENT_ID] = parentCategory.id() ?:""
            eventDataMap[EventDataParam.PARENT_TYPE] = getParentTypeForContent(parentCategory)
        }
        // The non-empty check already ensures that parentDiscipline is not null, so the !! that
        // follows cannot throw.
        if (!TextUtils.isEmpty(parentDiscipline?.id())) {
            eventDataMap[EventDataParam.DISCIPLINE] = parentDiscipline!!.id() ?: ""
        }
        // Nulls are removed first, and the list is sent only if more than one id remains. For
        // example, [a, null, b] sends [a, b], while [a, null] sends nothing.
        if ( (quizConcatenatedIds?.filterNotNull()?.size ?: 0) > 1) {
            eventDataMap[EventDataParam.QUIZ_CONCATENATED_IDS] = quizConcatenatedIds!!.filterNotNull()
        }
        addLevelOfEducationData(eventDataMap)
        // The appId comes from the parent category. With no parent, it falls back to the library
        // book currently shown, or else to the current app id.
        var appId: String? = getLibraryBookIdForCurrentContent(parentCategory)
        // A sponsored quiz overrides what the parent category set: the parent becomes the
        // sponsor-info with type "sponsors", and appId is cleared so the event is tied to no
        // library book.
        if (!TextUtils.isEmpty(sponsorinfoId)) {
            eventDataMap[EventDataParam.PARENT_ID] = sponsorinfoId
            eventDataMap[EventDataParam.PARENT_TYPE] = EventDataParam.PARENT_TYPE_VALUE_SPONSORINFO
            appId = null
        }
        // This is always written. A null retry mode is reported as "firstQuiz".
        eventDataMap[EventDataParam.QUIZ_RETRY_MODE] = toQuizRetryModeForAppEvent(quizRetryMode)

        eventDataMap[EventDataParam.QUIZ_TOTAL_QUESTIONS] = totalQuestions

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                appId,
                AppEventAssociatedModel.QUIZ,
                userSessionManager.getLoggedMemberId(),
                quizId,
                EventType.QUIZ_STARTED,
                eventDataMap,
                Date()
        )
    }

    /**
     * NORMAL maps to "normal", SHUFFLED to "random" and INCORRECT_ANSWERS_ONLY to "error". A null
     * mode, or any other value, maps to "firstQuiz".
     */
    private fun toQuizRetryModeForAppEvent(quizRetryMode: QuizRetryMode?): String {
        return when (quizRetryMode) {
            QuizRetryMode.NORMAL -> "normal"
            QuizRetryMode.SHUFFLED -> "random"
            QuizRetryMode.INCORRECT_ANSWERS_ONLY -> "error"
            else -> "firstQuiz"
        }
    }

    /**
     * The session id is read from the first stored QUIZ_LEFT event for the quiz, in whatever order
     * the database returns them. The result is null when there is no such event, when it has no
     * data, or when the value is not a String.
     */
    fun getLastQuizLeftEventSessionId(quizId : String?) : String? {
        return dynamicDatabaseContentManager.getAppEventsByTypeAndContentId(EventType.QUIZ_LEFT, quizId)
                .takeIf { it.isNotEmpty() }
                ?.first()
                ?.eventData
                ?.get(EventDataParam.QUIZ_SESSION_ID) as? String
    }

    /**
     * This looks for a stored QUIZ_LEFT event of this quiz whose session id equals
     * appEventSessionId, and returns the value stored under paramName. It returns null if no event
     * matches or the key is absent.
     */
    fun getLastQuizLeftEventData(quizId : String?, appEventSessionId : String, paramName : String) : Any? {
        return dynamicDatabaseContentManager.getAppEventsByTypeAndContentId(EventType.QUIZ_LEFT, quizId)
                .takeIf { it.isNotEmpty() }
                ?.firstOrNull { appEventSessionId == it.eventData?.get(EventDataParam.QUIZ_SESSION_ID) }
                ?.eventData
                ?.get(paramName)
    }

    /**
     * The question id, the session id and a displayed question are all required. The reported time
     * adds this visit to the time already stored for the same quiz session, so leaving the same
     * session several times accumulates the time.
     */
    fun createQuizLeftEvent(quizId : String?,
                            parentCategory : Category?,
                            sponsorinfoId : String?,
                            quizSessionId : String?,
                            lastQuestionDisplayed : Question?,
                            lastQuestionCount : Int,
                            totalQuestions : Int,
                            correctAnswersCount : Int,
                            timeSpentInMs : Float) : AppEvent? {
        if (TextUtils.isEmpty(quizId) || TextUtils.isEmpty(quizSessionId) || lastQuestionDisplayed == null) {
            return null
        }
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf(EventDataParam.QUIZ_SESSION_ID to quizSessionId)
        if (parentCategory != null) {
            eventDataMap[EventDataParam.PARENT_ID] = parentCategory.id() ?: ""
            eventDataMap[EventDataParam.PARENT_TYPE] = getParentTypeForContent(parentCategory)
        }
        if (!TextUtils.isEmpty(lastQuestionDisplayed.id())) {
            eventDataMap[EventDataParam.QUESTION_ID] = lastQuestionDisplayed.id()
        }
        eventDataMap[EventDataParam.QUIZ_TOTAL_QUESTIONS] = totalQuestions
        eventDataMap[EventDataParam.QUIZ_LEFT_AT_QUESTION_NUMBER] = lastQuestionCount
        eventDataMap[EventDataParam.QUIZ_ANSWERS_CORRECT_COUNT] = correctAnswersCount
        // The stored value is in seconds, while the new value arrives in milliseconds. For
        // example, a prior QUIZ_LEFT with TIME_SPENT 30.0 and timeSpentInMs of 12500 gives 30 +
        // 12.5 = 42.5.
        val totalTimeSpent = getLastQuizTimeSpent(quizId, quizSessionId).toFloat() + (timeSpentInMs / 1000.0f)
        eventDataMap[EventDataParam.TIME_SPENT] = totalTimeSpent

        // The appId and sponsor rules are the same as in createQuizStartEvent: a non-empty
        // sponsorinfoId replaces the parent data and clears appId.
        var appId : String? = getLibraryBookIdForCurrentContent(parentCategory)
        if (!TextUtils.isEmpty(sponsorinfoId)) {
            eventDataMap[EventDataParam.PARENT_ID] = sponsorinfoId
            eventDataMap[EventDataParam.PARENT_TYPE] = EventDataParam.PARENT_TYPE_VALUE_SPONSORINFO
            appId = null
        }

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                appId,
                AppEventAssociatedModel.QUIZ,
                userSessionManager.getLoggedMemberId(),
                quizId,
                EventType.QUIZ_LEFT,
                eventDataMap,
                Date())
    }

    /**
     * The time comes from the first stored QUIZ_LEFT event for this quiz whose session id matches;
     * a null sessionId matches any event. When there is no such event, or TIME_SPENT is missing or
     * not a Number, the result is 0.
     */
    private fun getLastQuizTimeSpent(contentId : String?, sessionId: String?) = getMatchingAppEventForSession(EventType.QUIZ_LEFT, contentId,
        EventDataParam.QUIZ_SESSION_ID,
        sessionId)?.eventData?.get(EventDataParam.TIME_SPENT) as? Number ?: 0

    /**
     * Besides the counts, this records the retry mode and the accumulated time spent. In the
     * incorrect-answers-only mode it also records the updated totals that
     * getLastQuizFinishedEventWithScore prefers when it computes a score.
     */
    fun createQuizFinishedEvent(quizId : String?,
                                parentCategory : Category?,
                                sponsorinfoId : String?,
                                quizSessionId : String?,
                                questionsCount : Int,
                                correctAnswersCount : Int,
                                quizRetryMode: QuizRetryMode?,
                                retryErrorTotalCorrectAnswerCount: Int,
                                retryErrorTotalQuestionCount: Int,
                                timeSpentInMs : Float) : AppEvent? {
        if (TextUtils.isEmpty(quizId) || TextUtils.isEmpty(quizSessionId)) {
            return null
        }

        val eventDataMap : MutableMap<String, Any?> = mutableMapOf(
            EventDataParam.QUIZ_SESSION_ID to quizSessionId,
            EventDataParam.QUIZ_TOTAL_QUESTIONS to questionsCount,
            EventDataParam.QUIZ_ANSWERS_CORRECT_COUNT to correctAnswersCount
        )
        eventDataMap[EventDataParam.QUIZ_RETRY_MODE] = toQuizRetryModeForAppEvent(quizRetryMode)
        // Only a retry limited to the previously wrong answers adds the updated totals. Other
        // modes send only the raw counts for this run.
        if (quizRetryMode == QuizRetryMode.INCORRECT_ANSWERS_ONLY) {

            eventDataMap[EventDataParam.UPDATED_GOOD_RESPONSES] = retryErrorTotalCorrectAnswerCount
            eventDataMap[EventDataParam.UPDATED_TOTAL_QUESTIONS] = retryErrorTotalQuestionCount
        }

        if (parentCategory != null) {

            eventDataMap[EventDataParam.PARENT_ID] = parentCategory.id() ?: ""
            eventDataMap[EventDataParam.PARENT_TYPE] = getParentTypeForContent(parentCategory)
        }
        var appId : String? = getLibraryBookIdForCurrentContent(parentCategory)
        if (!TextUtils.isEmpty(sponsorinfoId)) {
            eventDataMap[EventDataParam.PARENT_ID] = sponsorinfoId
            eventDataMap[EventDataParam.PARENT_TYPE] = EventDataParam.PARENT_TYPE_VALUE_SPONSORINFO
            appId = null
        }

        // The time accumulates on top of the last QUIZ_LEFT time of the same session, so a quiz
        // that was left and then resumed reports the full duration.
        val totalTimeSpent = getLastQuizTimeSpent(quizId, quizSessionId).toFloat() + (timeSpentInMs / 1000.0f)
        eventDataMap[EventDataParam.TIME_SPENT] = totalTimeSpent

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                appId,
                AppEventAssociatedModel.QUIZ,
                userSessionManager.getLoggedMemberId(),
                quizId,
                EventType.QUIZ_ENDED,
                eventDataMap,
                Date())
    }

    /**
     * The score is correct answers divided by total questions, using the updated totals when both
     * keys exist and the raw totals otherwise. For example, updated values of 8 and 10 give 0.8. A
     * missing or zero total gives null instead of dividing by zero.
     */
    fun getLastQuizFinishedEventWithScore(quizId : String?) : Pair<AppEvent, Float>? {
        val appEvent = dynamicDatabaseContentManager.getAppEventsByTypeAndContentId(EventType.QUIZ_ENDED, quizId)
                .takeIf { it.isNotEmpty() }
                ?.firstOrNull() ?: return null

        val eventData = appEvent.eventData
        var totalQuestions = 0
        var correctAnswers = 0
        // Both updated keys must be present. If only one of them exists, the raw counts are used
        // for both values.
        if (eventData != null
            && eventData.containsKey(EventDataParam.UPDATED_TOTAL_QUESTIONS)
            && eventData.containsKey(EventDataParam.UPDATED_GOOD_RESPONSES)) {
            totalQuestions = ((eventData[EventDataParam.UPDATED_TOTAL_QUESTIONS] as? Number)?.toInt() ?: 0)
            correctAnswers = ((eventData[EventDataParam.UPDATED_GOOD_RESPONSES] as? Number)?.toInt() ?: 0)
        } else {
            totalQuestions = ((eventData?.get(EventDataParam.QUIZ_TOTAL_QUESTIONS) as? Number)?.toInt() ?: 0)
            correctAnswers = ((eventData?.get(EventDataParam.QUIZ_ANSWERS_CORRECT_COUNT) as? Number)?.toInt() ?: 0)
        }

        if (totalQuestions > 0) {
            val quizScore = (correctAnswers * 1.0f) / totalQuestions
            return Pair(appEvent, quizScore)
        }

        return null
    }

    /**
     * This needs a matching QUESTION_VIEWED enter event, either in memory or stored for the same
     * quiz session; without one it returns null. Answer ids are sent as given. On success the
     * enter entry is removed from the in-memory map.
     */
    fun createQuestionAnsweredAppEvent(questionId : String?,
                                       parentCategory : Category?,
                                       sponsorinfoId : String?,
                                       quizId : String?,
                                       quizSessionId : String?,
                                       answers : List<Int>,
                                       isCorrect : Boolean) : AppEvent? {
        if (TextUtils.isEmpty(questionId) || TextUtils.isEmpty(quizSessionId)) {
            return null
        }

        val eventDataMap : MutableMap<String, Any?> = mutableMapOf(EventDataParam.QUIZ_SESSION_ID to quizSessionId,
                EventDataParam.QUESTION_ANSWER_CORRECT to isCorrect,
                EventDataParam.QUESTION_ANSWER_ID to answers)
        if (!TextUtils.isEmpty(quizId)) {
            eventDataMap[EventDataParam.QUIZ_ID] = quizId
        }

        // A single timestamp serves both as the end of the measured duration and as the event
        // date, so the two agree.
        val endDate = Date()

        val answeringDuration = getElapsedTimeBetweenEnterAndExitEvents(endDate, EventType.QUESTION_VIEWED, questionId, quizSessionId, EventDataParam.QUIZ_SESSION_ID) ?: return null
        eventDataMap[EventDataParam.TIME_SPENT_ANSWERING] = answeringDuration.coerceAtLeast(0f)

        // A sponsored question gets no appId. Otherwise the library-book rule applies.
        val appId: String? = if (TextUtils.isEmpty(sponsorinfoId)) getLibraryBookIdForCurrentContent(parentCategory) else null
        // Removing the entry means that a second answer to the same question without a new view
        // falls back to the stored QUESTION_VIEWED events for the duration.
        removeEnterEventFromMap(EventType.QUESTION_VIEWED, questionId)
        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                appId,
                AppEventAssociatedModel.QUESTION,
                userSessionManager.getLoggedMemberId(),
                questionId,
                EventType.QUESTION_ANSWERED,
                eventDataMap,
                endDate)
    }

    /**
     * The returned event is also registered as the enter event that createQuestionAnsweredAppEvent
     * measures from. This should be called before the answer event for the same question.
     */
    fun createQuestionViewAppEvent(questionId : String?,
                                   parentCategory : Category?,
                                   sponsorinfoId : String?,
                                   quizId : String?,
                                   quizSessionId : String?) : AppEvent? {
        if (TextUtils.isEmpty(questionId) || TextUtils.isEmpty(quizSessionId)) {
            return null
        }
        val eventDataMap : MutableMap<String, Any?> = mutableMapOf(EventDataParam.QUIZ_SESSION_ID to quizSessionId)
        if (!TextUtils.isEmpty(quizId)) {
            eventDataMap[EventDataParam.QUIZ_ID] = quizId
        }
        val appId: String? = if (TextUtils.isEmpty(sponsorinfoId)) getLibraryBookIdForCurrentContent(parentCategory) else null
        val appEvent = AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            appId,
            AppEventAssociatedModel.QUESTION,
            userSessionManager.getLoggedMemberId(),
            questionId,
            EventType.QUESTION_VIEWED,
            eventDataMap,
            Date())
        addEnterAppEventToMap(appEvent)
        return appEvent
    }

    /**
     * This is the enter side of the correction-view pair and is registered in lastEnterEventsMap.
     * createQuestionCorrectionViewExitAppEvent reads it to compute the reading time.
     */
    fun createQuestionCorrectionViewStartAppEvent(questionId : String?,
                                                  parentCategory : Category?,
                                                  sponsorinfoId : String?,
                                                  quizId : String?,
                                                  quizSessionId : String?) : AppEvent? {
        if (TextUtils.isEmpty(questionId) || TextUtils.isEmpty(quizSessionId)) {
            return null
        }
        val eventDataMap : MutableMap<String, Any?> = mutableMapOf(EventDataParam.QUIZ_SESSION_ID to quizSessionId)
        if (!TextUtils.isEmpty(quizId)) {
            eventDataMap[EventDataParam.QUIZ_ID] = quizId
        }
        val appId: String? = if (TextUtils.isEmpty(sponsorinfoId)) getLibraryBookIdForCurrentContent(parentCategory) else null

        val appEvent = AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                appId,
                AppEventAssociatedModel.QUESTION,
                userSessionManager.getLoggedMemberId(),
                questionId,
                EventType.QUESTION_CORRECTION_VIEW,
                eventDataMap,
                Date())
        addEnterAppEventToMap(appEvent)
        return appEvent
    }

    /**
     * This returns null when no correction-view enter event for this question and session can be
     * found. The reading time in seconds is stored, and the enter entry is then cleared.
     */
    fun createQuestionCorrectionViewExitAppEvent(questionId : String?,
                                                  parentCategory : Category?,
                                                  sponsorinfoId : String?,
                                                  quizId : String?,
                                                  quizSessionId : String?) : AppEvent? {
        if (TextUtils.isEmpty(questionId) || TextUtils.isEmpty(quizSessionId)) {
            return null
        }
        val eventDataMap : MutableMap<String, Any?> = mutableMapOf(EventDataParam.QUIZ_SESSION_ID to quizSessionId)
        if (!TextUtils.isEmpty(quizId)) {
            eventDataMap[EventDataParam.QUIZ_ID] = quizId
        }

        val endDate = Date()

        // Unlike the answer event, the value here is stored as returned without coerceAtLeast.
        // getElapsedTimeBetweenEnterAndExitEvents already keeps it at zero or above.
        val timeSpentReading = getElapsedTimeBetweenEnterAndExitEvents(endDate, EventType.QUESTION_CORRECTION_VIEW, questionId, quizSessionId, EventDataParam.QUIZ_SESSION_ID) ?: return null
        eventDataMap[EventDataParam.TIME_SPENT_READING_CORRECTION] = timeSpentReading

        removeEnterEventFromMap(EventType.QUESTION_CORRECTION_VIEW, questionId)
        val appId: String? = if (TextUtils.isEmpty(sponsorinfoId)) getLibraryBookIdForCurrentContent(parentCategory) else null

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                appId,
                AppEventAssociatedModel.QUESTION,
                userSessionManager.getLoggedMemberId(),
                questionId,
                EventType.QUESTION_CORRECTION_VIEW_END,
                eventDataMap,
                Date())
    }

    /**
     * This decides which library book an event belongs to. Callers with a sponsorinfoId skip it or
     * override the result with null.
     */
    private fun getLibraryBookIdForCurrentContent(category: Category?): String? {
        return if (category != null) {
            // on prend l'appId de la catégorie associée, même si vide.
            category.appId
        } else {
            // sinon, on retombe sur le livre affiché ou à défaut, l'appId courant
            val libraryBookIdForAppEvent = sharedPreferencesUtils.getCurrentLibraryBookDisplayed() ?: sharedPreferencesUtils.getAdamAppId()
            libraryBookIdForAppEvent
        }
    }

    /**
     * A post id, a parent category and a discipline are all required. The event records the visit
     * session, and, when present, the question and quiz session the post was opened from. It is
     * registered as the enter event for createPostViewExitAppEvent.
     */
    fun createPostViewStartAppEvent(postId: String?,
                                    parentCategory: Category?,
                                    parentDiscipline: Category?,
                                    sessionId: String,
                                    quizSessionId: String?,
                                    questionId: String?): AppEvent? {
        if (TextUtils.isEmpty(postId) || parentDiscipline == null || parentCategory == null) {
            return null
        }
        val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.VISIT_SESSION_ID to sessionId)

        if (!TextUtils.isEmpty(questionId)) {
            eventDataMap[EventDataParam.QUESTION_ID] = questionId
        }
        if (!TextUtils.isEmpty(quizSessionId)) {
            eventDataMap[EventDataParam.QUIZ_SESSION_ID] = quizSessionId
        }

        // The parent is known to be non-null here, so PARENT_ID and PARENT_TYPE are always sent.
        eventDataMap[EventDataParam.PARENT_ID] = parentCategory.id() ?: ""
        eventDataMap[EventDataParam.PARENT_TYPE] = getParentTypeForContent(parentCategory)

        if (!TextUtils.isEmpty( parentDiscipline.id() )) {
            eventDataMap[EventDataParam.DISCIPLINE] = parentDiscipline.id() ?: ""
        }
        addLevelOfEducationData(eventDataMap)
        val appEvent = AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                parentCategory.appId,
                AppEventAssociatedModel.COURSE,
                userSessionManager.getLoggedMemberId(),
                postId,
                EventType.POST_VIEW_ENTER,
                eventDataMap,
                Date())
        // The map key uses only the post id, not the visit session, so opening the same post twice
        // before exiting keeps only the newer enter event.
        addEnterAppEventToMap(appEvent)
        return appEvent
    }

    /**
     * The reading time is measured from the matching POST_VIEW_ENTER, which is looked up in memory
     * first and then in storage by visit session. When none is found the method returns null.
     */
    fun createPostViewExitAppEvent(postId : String?, parentCategory: Category?, sessionId: String) : AppEvent? {
        if (TextUtils.isEmpty(postId) || parentCategory == null) {
            return null
        }
        val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.VISIT_SESSION_ID to sessionId)
        val endDate = Date()
        // For example, an enter at 10:00:00 and an exit at 10:02:30 give 150.0 seconds.
        val timeSpent = getElapsedTimeBetweenEnterAndExitEvents(endDate, EventType.POST_VIEW_ENTER, postId, sessionId, EventDataParam.VISIT_SESSION_ID) ?: return null
        eventDataMap[EventDataParam.POST_TIME_SPENT_READING] = timeSpent

        removeEnterEventFromMap(EventType.POST_VIEW_ENTER, postId)
        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                parentCategory.appId,
                AppEventAssociatedModel.COURSE,
                userSessionManager.getLoggedMemberId(),
                postId,
                EventType.POST_VIEW_EXIT,
                eventDataMap,
                Date())
    }

    /**
     * Unlike the post enter event, the parent and the discipline are both optional here. Without a
     * parent, the parent keys are left out and appId is null.
     */
    fun createPodcastStartAppEvent(postId: String?,
                                    parentCategory: Category?,
                                    parentDiscipline: Category?,
                                    sessionId: String): AppEvent? {
        if (TextUtils.isEmpty(postId)) {
            return null
        }
        val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.VISIT_SESSION_ID to sessionId)
        if (parentCategory != null) {
            eventDataMap[EventDataParam.PARENT_ID] = parentCategory.id() ?: ""
            eventDataMap[EventDataParam.PARENT_TYPE] = getParentTypeForContent(parentCategory)
        }
        if (!TextUtils.isEmpty( parentDiscipline?.id() )) {
            eventDataMap[EventDataParam.DISCIPLINE] = parentDiscipline!!.id() ?: ""
        }
        addLevelOfEducationData(eventDataMap)
        val appEvent = AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                parentCategory?.appId,
                AppEventAssociatedModel.COURSE,
                userSessionManager.getLoggedMemberId(),
                postId,
                EventType.PODCAST_STARTED,
                eventDataMap,
                Date())
        addEnterAppEventToMap(appEvent)
        return appEvent
    }

    /**
     * This mirrors the post exit. The listening time comes from the matching PODCAST_STARTED, and
     * the method returns null when no start event is found.
     */
    fun createPodcastStoppedAppEvent(postId : String?, parentCategory: Category?, sessionId: String) : AppEvent? {
        if (TextUtils.isEmpty(postId)) {
            return null
        }
        val eventDataMap = mutableMapOf<String, Any?>(EventDataParam.VISIT_SESSION_ID to sessionId)
        val timeSpent = getElapsedTimeBetweenEnterAndExitEvents(Date(), EventType.PODCAST_STARTED, postId, sessionId, EventDataParam.VISIT_SESSION_ID) ?: return null
        eventDataMap[EventDataParam.PODCAST_TIME_SPENT] = timeSpent
        removeEnterEventFromMap(EventType.PODCAST_STARTED, postId)
        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                parentCategory?.appId,
                AppEventAssociatedModel.COURSE,
                userSessionManager.getLoggedMemberId(),
                postId,
                EventType.PODCAST_STOPPED,
                eventDataMap,
                Date())
    }

    /**
     * The caller supplies both the event type and the library book id. The level of education is
     * attached when the user profile has one.
     */
    fun createSimplePageViewedEvent(eventType: String?, libraryBookId: String?) : AppEvent? {
        if (TextUtils.isEmpty(eventType)) {
            return null
        }
        val eventDataMap : MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                libraryBookId,
                AppEventAssociatedModel.VIEW,
                userSessionManager.getLoggedMemberId(),
                getSafeContentId(null),
                eventType,
                eventDataMap,
                Date())
    }

    /**
     * The count is stored as given under the "Number" key, which is shared with
     * createMatchEventsClickedEvent.
     */
    fun createMatchSchoolsClickedEvent(count: Int): AppEvent {
        val eventDataMap : MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)
        eventDataMap[EventDataParam.MATCH_SCHOOLS_OR_EVENTS_COUNT] = count

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.VIEW,
            userSessionManager.getLoggedMemberId(),
            getSafeContentId(null),
            EventType.MATCH_SCHOOLS_CLICKED,
            eventDataMap,
            Date())
    }

    /**
     * This is the same as createMatchSchoolsClickedEvent, with a different event type.
     */
    fun createMatchEventsClickedEvent(count: Int): AppEvent {
        val eventDataMap : MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)
        eventDataMap[EventDataParam.MATCH_SCHOOLS_OR_EVENTS_COUNT] = count

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.VIEW,
            userSessionManager.getLoggedMemberId(),
            getSafeContentId(null),
            EventType.MATCH_EVENTS_CLICKED,
            eventDataMap,
            Date())
    }

    /**
     * The category needs a non-empty id and the DISCIPLINE content type. Any other content type
     * returns null.
     */
    fun createDisciplineClickedAppEvent(disciplineCategory: Category?): AppEvent? {
        if (TextUtils.isEmpty(disciplineCategory?.id())) {
            return null
        }
        if (ContentType.DISCIPLINE != disciplineCategory?.contentType) {
            return null
        }
        val eventDataMap : MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)

        // The category is not null here, so the appId is exactly the category's appId, even when
        // that appId is empty.
        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            getLibraryBookIdForCurrentContent(disciplineCategory),
            AppEventAssociatedModel.VIEW,
            userSessionManager.getLoggedMemberId(),
            disciplineCategory!!.id(),
            EventType.DISCIPLINE_CLICKED,
            eventDataMap,
            Date())
    }

    /**
     * The family events all share one pattern: a VIEW event tied to no content, with the level of
     * education and the member access type's apiValue attached.
     */
    fun createFamilyInviteParentClickedEvent(memberAccessType: MemberAccessType): AppEvent {
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)

        eventDataMap[EventDataParam.MEMBER_ACCESS_TYPE] = memberAccessType.apiValue

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.VIEW,
            userSessionManager.getLoggedMemberId(),
            getSafeContentId(null),
            EventType.FAMILY_INVITE_PARENT_CLICKED,
            eventDataMap,
            Date()
        )
    }

    /**
     * This follows the same family pattern, with the join-clicked event type.
     */
    fun createFamilyJoinClickedEvent(memberAccessType: MemberAccessType): AppEvent {
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)

        eventDataMap[EventDataParam.MEMBER_ACCESS_TYPE] = memberAccessType.apiValue

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.VIEW,
            userSessionManager.getLoggedMemberId(),
            getSafeContentId(null),
            EventType.FAMILY_JOIN_CLICKED,
            eventDataMap,
            Date()
        )
    }

    /**
     * This follows the same family pattern, with the add-clicked event type.
     */
    fun createFamilyAddClickedEvent(memberAccessType: MemberAccessType): AppEvent {
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)

        eventDataMap[EventDataParam.MEMBER_ACCESS_TYPE] = memberAccessType.apiValue

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.VIEW,
            userSessionManager.getLoggedMemberId(),
            getSafeContentId(null),
            EventType.FAMILY_ADD_CLICKED,
            eventDataMap,
            Date()
        )
    }

    /**
     * This follows the same family pattern, with the subscribe-clicked event type.
     */
    fun createFamilySubscribeClickedEvent(memberAccessType: MemberAccessType): AppEvent {
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)

        eventDataMap[EventDataParam.MEMBER_ACCESS_TYPE] = memberAccessType.apiValue

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.VIEW,
            userSessionManager.getLoggedMemberId(),
            getSafeContentId(null),
            EventType.FAMILY_SUBSCRIBE_CLICKED,
            eventDataMap,
            Date()
        )
    }

    /**
     * This follows the same family pattern, with the share-code-clicked event type.
     */
    fun createFamilyShareCodeClickedEvent(memberAccessType: MemberAccessType): AppEvent {
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)

        eventDataMap[EventDataParam.MEMBER_ACCESS_TYPE] = memberAccessType.apiValue

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.VIEW,
            userSessionManager.getLoggedMemberId(),
            getSafeContentId(null),
            EventType.FAMILY_SHARE_CODE_CLICKED,
            eventDataMap,
            Date()
        )
    }

    /**
     * In addition to the access type, this records whether the member already has a family.
     */
    fun createFamilyPageViewEvent(memberAccessType: MemberAccessType, hasFamily: Boolean): AppEvent {
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)

        eventDataMap[EventDataParam.MEMBER_ACCESS_TYPE] = memberAccessType.apiValue
        eventDataMap[EventDataParam.HAS_FAMILY] = hasFamily

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.VIEW,
            userSessionManager.getLoggedMemberId(),
            getSafeContentId(null),
            EventType.FAMILY_PAGE_VIEW,
            eventDataMap,
            Date()
        )
    }

    /**
     * The FAQ question title is stored exactly as given, with no check for an empty value.
     */
    fun createFamilyFaqOpened(memberAccessType: MemberAccessType, questionTitle: String): AppEvent {
        val eventDataMap: MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)

        eventDataMap[EventDataParam.MEMBER_ACCESS_TYPE] = memberAccessType.apiValue
        eventDataMap[EventDataParam.FAMILY_QUESTION_TITLE] = questionTitle

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.VIEW,
            userSessionManager.getLoggedMemberId(),
            getSafeContentId(null),
            EventType.FAMILY_FAQ_OPENED,
            eventDataMap,
            Date()
        )
    }

    /**
     * @param contentId : if null, ID_NONE will be set.
     */
    fun createShareAppEvent(contentId : String?,
                            shareType : SharingType?,
                            parentCategory : Category?,
                            parentDiscipline: Category?): AppEvent? {

        // The sharing type decides both the event type and the optional "Toward" target. A null
        // sharing type, or one that no branch below handles, gives null.
        if (shareType == null) {
            return null
        }
        val eventDataMap : MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        // Target
        var target = "unknown"
        // Type
        var type = ""
        // Sharing the app sets an empty target, so no SHARE_TARGET key is written.
        if (SharingType.APPLICATION == shareType || SharingType.APPLICATION_AS_PARENT == shareType) {
            target = ""
            type = EventType.SHARE_TYPE_APP
        } else {
            if (SharingType.MEMBER_RANKING == shareType) {
                target = "classmates"
                type = EventType.SHARE_TYPE_MEMBER_RANKING
            } else if (SharingType.SNAP_RANKING == shareType) {
                target = "snap"
                type = EventType.SHARE_TYPE_MEMBER_RANKING
            } else if (SharingType.COURSE == shareType) {
                target = ""
                type = EventType.SHARE_TYPE_POST
            } else if (SharingType.QUIZ == shareType || SharingType.ANNALS_QUIZ == shareType || SharingType.EXAM == shareType || SharingType.TESTING == shareType) {
                // In the plain quiz cases, the data Type key repeats the "quiz" event type, and
                // the target stays "unknown".
                eventDataMap[EventDataParam.SHARE_TYPE] = EventType.SHARE_TYPE_QUIZ
                target = "unknown"
                type = EventType.SHARE_TYPE_QUIZ
            } else if (SharingType.QUIZ_PARENTS_GOOD_SCORE == shareType || SharingType.QUIZ_WEB_LINK == shareType) {
                // Parents
                target = "parents"
                // Result-style shares keep the "quiz" event type but mark the data Type as
                // "resultQuiz". The target tells apart shares to parents, to snap and to friends.
                eventDataMap[EventDataParam.SHARE_TYPE] = "resultQuiz"
                type = EventType.SHARE_TYPE_QUIZ
            } else if (SharingType.SNAP_QUIZ_RESULTS == shareType) {
                target = "snap"
                eventDataMap[EventDataParam.SHARE_TYPE] = "resultQuiz"
                type = EventType.SHARE_TYPE_QUIZ
            } else if (SharingType.RESULT_QUIZ == shareType || SharingType.RESULT_ANNALS_QUIZ == shareType || SharingType.RESULT_TESTING == shareType || SharingType.RESULT_QUIZ_OF_DAY == shareType || SharingType.RESULT_QUIZ_CUSTOM == shareType || SharingType.RESULT_EXAM == shareType) {
                target = "friends"
                eventDataMap[EventDataParam.SHARE_TYPE] = "resultQuiz"
                type = EventType.SHARE_TYPE_QUIZ
            }
        }

        // Any SharingType that none of the branches lists leaves type as an empty string and ends
        // here.
        if (TextUtils.isEmpty(type)) {
            return null
        }

        if (!TextUtils.isEmpty(target)) {
            eventDataMap[EventDataParam.SHARE_TARGET] = target
        }

        // Only a parent category supplies the library book id. Without a parent, no parent keys
        // are written and the appId is null.
        val libraryBookId : String? = if (parentCategory == null) {
            null
        } else {
            eventDataMap[EventDataParam.PARENT_ID] = parentCategory.id() ?: ""
            eventDataMap[EventDataParam.PARENT_TYPE] = getParentTypeForContent(parentCategory)
            parentCategory.appId
        }
        if (!TextUtils.isEmpty(parentDiscipline?.id())) {
            eventDataMap[EventDataParam.DISCIPLINE] = parentDiscipline?.id() ?: ""
        }

        addLevelOfEducationData(eventDataMap)

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                libraryBookId,
                AppEventAssociatedModel.SHARE,
                userSessionManager.getLoggedMemberId(),
                getSafeContentId(contentId),
                type,
                eventDataMap,
                Date())
    }

    /**
     * This returns null unless the logged user has a level of education, which is the only data
     * that can be in the map at that point. The start event is registered under content id ID_NONE
     * for createAppStopSessionEvent.
     */
    fun createAppStartSessionEvent(sessionId : String?) : AppEvent? {
        if (sessionId == null) {
            return null
        }

        val eventDataMap : MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)
        if (eventDataMap.isEmpty()) {
            return null
        }
        eventDataMap[EventDataParam.SESSION_ID] = sessionId
        val appEvent = AppEvent(sharedPreferencesUtils.getMultiAppId(),
            EVENT_VERSION,
            null,
            AppEventAssociatedModel.APP_SESSION,
            userSessionManager.getLoggedMemberId(),
            getSafeContentId(null),
            EventType.APP_SESSION_STARTED,
            eventDataMap,
            Date())
        addEnterAppEventToMap(appEvent)
        return appEvent
    }

    fun createAppStopSessionEvent(sessionId : String?) : AppEvent? {
        if (sessionId == null) {
            return null
        }
        val endDate = Date()
        // The enter lookup uses ID_NONE as the content id and matches the stored start events on
        // SESSION_ID. When no start is found, no stop event is produced.
        val timeSpent = getElapsedTimeBetweenEnterAndExitEvents(endDate, EventType.APP_SESSION_STARTED, getSafeContentId(null), sessionId, EventDataParam.SESSION_ID) ?: return null

        val eventDataMap : MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)
        // The stop event has the same requirement as the start event: without a level of education
        // it returns null, and the in-memory start entry is left in place.
        if (eventDataMap.isEmpty()) {
            return null
        }
        eventDataMap[EventDataParam.SESSION_ID] = sessionId

        eventDataMap[EventDataParam.SESSION_DURATION] = timeSpent.coerceAtLeast(0f)

        // The in-memory start entry is removed only once a stop event is actually built.
        removeEnterEventFromMap(EventType.APP_SESSION_STARTED, getSafeContentId(null))

        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.APP_SESSION,
                userSessionManager.getLoggedMemberId(),
                getSafeContentId(null),
                EventType.APP_SESSION_STOPPED,
                eventDataMap,
                endDate)
    }

    /**
     * This also needs a level of education, so an anonymous or incomplete profile produces no
     * deeplink event.
     */
    fun createDeeplinkOpenedEvent(deeplinkUrl : String?) : AppEvent? {
        if (deeplinkUrl == null) {
            return null
        }

        val eventDataMap : MutableMap<String, Any?> = mutableMapOf<String, Any?>()
        addLevelOfEducationData(eventDataMap)
        if (eventDataMap.isEmpty()) {
            return null
        }
        eventDataMap[EventDataParam.DEEPLINK_URL] = deeplinkUrl
        return AppEvent(sharedPreferencesUtils.getMultiAppId(),
                EVENT_VERSION,
                null,
                AppEventAssociatedModel.VIEW,
                userSessionManager.getLoggedMemberId(),
                getSafeContentId(null),
                EventType.DEEPLINK,
                eventDataMap,
                Date())
    }


    fun createAnnalOrEssentialViewStartEvent(annalsOrEssentialsCategory: Category?, disciplineCategory: Category?): AppEvent? {
        return null
    }

    fun createAnnalOrEssentialViewExitEvent(annalsOrEssentialsCategory: Category?, disciplineCategory: Category?): AppEvent? {
        return null
    }

    fun createAdaptiveSuggestionClicked(
        sessionAdaptiveId: String?,
        chapterCategory: Category?,
        contentChildType: ContentChildType?,
        adaptiveNextCategory: ApiAdaptiveNextCategory,
        type: ApiChapterAdaptive.AdaptiveNextStepType?,
        positionInList: Int,
        listSize: Int,
        irtLevel: AdaptiveUserLevelGroup?): AppEvent? {
        return null
    }

    fun createAdaptiveRecommandationsViewed(
        sessionAdaptiveId: String?,
        chapterCategory: Category?,
        bestNextSteps: List<ApiAdaptiveNextCategory>?,
        previousQuizId: String?,
        irtLevel: AdaptiveUserLevelGroup?): AppEvent? {
        return null
    }

    fun createAdaptiveLeftWithoutClickEvent(
        sessionAdaptiveId: String?,
        chapterCategory: Category?,
        irtLevel: AdaptiveUserLevelGroup?): AppEvent? {
        return null
    }

    /**
     * An empty or null id becomes ID_NONE. For example, null gives "noContentId", while "42" stays
     * "42".
     */
    private fun getSafeContentId(contentId : String?) : String {
        return if (TextUtils.isEmpty(contentId)) ID_NONE else contentId!!
    }

    /**
     * The value is looked up under the profile field "levelOfEducation" of the logged user. It is
     * added only when it is a non-empty String; any other type is ignored.
     */
    private fun addLevelOfEducationData(eventData: MutableMap<String, Any?>) {
        val levelOfEducationIdObj: Any? = UserProfileUtils.getValueIdForField(userSessionManager.getLoggedUser(), "levelOfEducation")
        if (levelOfEducationIdObj is String && !TextUtils.isEmpty(levelOfEducationIdObj)) {
            eventData[EventDataParam.LEVEL_OF_EDUCATION] = levelOfEducationIdObj
        }
    }

    /**
     * The parent type is the content type's apiValue. A null category, a null content type or an
     * empty apiValue falls back to the CATEGORY child type's apiValue.
     */
    private fun getParentTypeForContent(parentCategory : Category?) : String {
        if (!TextUtils.isEmpty(parentCategory?.contentType?.apiValue())) {
            return parentCategory?.contentType?.apiValue() ?: ContentChildType.CATEGORY.apiValue()
        }
        return ContentChildType.CATEGORY.apiValue()
    }

    /**
     * The enter event comes from memory first, matched on type and content id only. The database
     * is the fallback, and there the first stored event of that type whose session value matches
     * is taken, with a null sessionId matching any event. The result is in seconds and never
     * negative. It is null when no enter event or no date is found, or when the lookup throws.
     */
    private fun getElapsedTimeBetweenEnterAndExitEvents(
        exitEventDate: Date,
        enterEventType: String,
        contentId: String?,
        sessionId: String?,
        sessionIdParamName: String
    ): Float? {
        try {
            val key = getKeyForEnterEventsMap(enterEventType, contentId)
            // Enter event kept in memory first, otherwise the matching one stored in DB
            val enterEvent = lastEnterEventsMap[key]
                ?: dynamicDatabaseContentManager.getAppEventsByTypeAndContentId(enterEventType, contentId)
                    .takeIf { it.isNotEmpty() }
                    ?.firstOrNull { sessionId == null || sessionId == it.eventData?.get(sessionIdParamName) }

            val enterEventDate = enterEvent?.eventDate
            if (enterEventDate != null) {
                // An enter date later than the exit date, for example from a clock change, gives 0
                // rather than a negative value.
                return max(0f, (exitEventDate.time - enterEventDate.time) / 1000f)
            }
        } catch (e: Exception) {
            Timber.e("Failed retrieve elapsed time between events")
        }

        return null
    }

    /**
     * The first stored event of the given type and content id whose session value matches is
     * returned. A null sessionId accepts the first event of any session.
     */
    private fun getMatchingAppEventForSession(eventType: String, contentId : String?, sessionIdParamName : String, sessionId: String?) : AppEvent? {
        return dynamicDatabaseContentManager.getAppEventsByTypeAndContentId(eventType, contentId)
                .firstOrNull { sessionId == null || sessionId == it.eventData?.get(sessionIdParamName) }
    }

    /**
     * A null part is written as the text "null". For example, a QUESTION_VIEWED event with a null
     * content id gives "questionViewed_null".
     */
    private fun getKeyForEnterEventsMap(appEventType : String?, appEventContentId : String?) : String{
        return appEventType + "_" + appEventContentId
    }

    /**
     * An existing entry with the same type and content id is replaced.
     */
    private fun addEnterAppEventToMap(appEvent : AppEvent) {
        lastEnterEventsMap[getKeyForEnterEventsMap(appEvent.eventType, appEvent.contentId)] = appEvent
    }

    /**
     * Removing a key that is not there is harmless, so exit creators can call this without
     * checking first.
     */
    private fun removeEnterEventFromMap(startEventType : String, appEventContentId : String?) {
        lastEnterEventsMap.remove(getKeyForEnterEventsMap(startEventType, appEventContentId))
    }

    /**
     * These strings are the event type values sent with each AppEvent. The ADAPTIVE entries and
     * some of the tab and page names are not used by any creator here; they can be passed in
     * through createSimplePageViewedEvent.
     */
    class EventType {
        companion object {
            const val ADAPTIVE_RECOMMANDATIONS_VIEWED = "recommendationViewed"
            const val ADAPTIVE_RECOMMANDATIONS_CLICKED = "chooseRecommendation"
            const val ADAPTIVE_RECOMMANDATIONS_LEFT = "recommendationLeft"
            const val AD_CLICKED = "adClicked"
            const val AD_DISPLAYED = "adDisplayed"
            const val CUSTOMER_BANNER_CLICKED = "categoryCustomerClicked"
            const val BOX_CLICKED = "boxClicked"
            const val FAVORITES_VIEWED = "favorite"
            const val RANKING_VIEWED = "ranking"
            const val TAB_COACHING_VIEWED = "coaching"
            const val TAB_COURSEANDQUIZ_VIEWED = "subjects"
            const val TAB_MY_FUTURE_VIEWED = "avenir"
            const val TAB_NOMAD_PLUS = "nomadPlus"
            const val RESULT_VIEWED = "result"
            const val OXFORD_CLICKED_FROM_POST = "oxfordLinkFromPost"
            const val MATCH_SCHOOLS_CLICKED = "schoolMatch"
            const val MATCH_EVENTS_CLICKED = "eventMatch"
            const val DISCIPLINE_CLICKED = "discipline"
            const val SPONSORINFO_VIEW_ENTER = "mainPageViewed"
            const val SPONSORINFO_VIEW_EXIT = "endVisit"
            const val SPONSORINFO_DISPLAYED_IN_LIST = "monAvenirSponsorInfoViewed"
            const val SPONSORINFO_CONTACT_VIEW_SECTION_CLICKED = "categoryViewed"
            const val SPONSORINFO_CONTACT_CALL_CLICKED = "requestCalledClicked"
            const val SPONSORINFO_CONTACT_WHATSAPP_CLICKED = "requestWhatsAppClicked"
            const val SPONSORINFO_CONTACT_MESSENGER_CLICKED = "requestMessengerClicked"
            const val SPONSORINFO_CONTACT_BROCHURE_CLICKED = "requestBrochureClicked"
            const val SPONSORINFO_EVENTS_CLICKED = "eventsViewed"
            const val SPONSORINFO_VIDEO_VIEWED = "videoViewed"
            const val SPONSORINFO_WEBSITE_CLICKED = "websiteViewed"
            const val SCHOOL_BASKET_SPONSORINFO_DISPLAYED = "schoolBasketSponsorInfoViewed"
            const val POST_VIEW_ENTER = "postVisited"
            const val POST_VIEW_EXIT = "postEnded"
            const val PODCAST_STARTED = "podcastStarted"
            const val PODCAST_STOPPED = "podcastStopped"
            const val VIEW_VIDEO_INTRO = "welcomeVideo"

            const val QUIZ_STARTED = "quizStarted"
            const val QUIZ_LEFT = "quizLeft"
            const val QUIZ_ENDED = "quizEnded"
            const val QUESTION_VIEWED = "questionViewed"
            const val QUESTION_ANSWERED = "answerSubmitted"
            const val QUESTION_CORRECTION_VIEW = "correctionViewed"
            const val QUESTION_CORRECTION_VIEW_END = "correctionEnd"

            const val DEEPLINK = "deeplink"
            const val SHARE_TYPE_APP = "app"
            const val SHARE_TYPE_QUIZ = "quiz"
            const val SHARE_TYPE_POST = "post"
            const val SHARE_TYPE_MEMBER_RANKING = "ranking"

            const val APP_SESSION_STARTED = "SessionStart"
            const val APP_SESSION_STOPPED = "SessionStop"

            const val FAMILY_INVITE_PARENT_CLICKED = "familyInviteParentClicked"
            const val FAMILY_JOIN_CLICKED = "familyJoinClicked"
            const val FAMILY_ADD_CLICKED = "familyAddClicked"
            const val FAMILY_SUBSCRIBE_CLICKED = "familySubscribeClicked"
            const val FAMILY_PAGE_VIEW = "familyPageView"
            const val FAMILY_SHARE_CODE_CLICKED = "familyShareCodeClicked"
            const val FAMILY_FAQ_OPENED = "familyFAQOpened"
        }
    }

    /**
     * These are the keys used in an event's data map. DEEPLINK_URL and URL share the value "Url",
     * so the two names write to the same key.
     */
    class EventDataParam {
        companion object {
            const val ADAPTIVE_BEST_ARRAY = "bestRecommendationsArray"
            const val ADAPTIVE_CONTENT_TYPE = "ContentType"
            const val ADAPTIVE_SESSION = "SessionRecommendationId"
            const val ADAPTIVE_NEXT_STEPS_SIZE = "RecommendationSize"
            const val ADAPTIVE_MODEL_PARAMETERS = "ModelParameters"
            const val ADAPTIVE_MODEL_TYPE = "ModelType"
            const val ADAPTIVE_PREVIOUS_QUIZ_ID = "PreviousQuizId"
            const val ADAPTIVE_NEXT_TYPE = "RecommendationType"
            const val ADAPTIVE_SCORE = "ScoreRecommendability"
            const val ADAPTIVE_POSITION_IN_LIST = "PositionInList"
            const val LEVEL_OF_EDUCATION = "LevelOfEducation"
            const val AD_TYPE = "AdType"
            const val AD_CLOUDINARY_ID = "CloudinaryId"
            const val DEEPLINK = "Deeplink"
            const val SPONSORID = "SponsorId"
            const val CATEGORY_ID = "CategoryId"
            const val QUIZ_ID = "QuizId"
            const val QUIZ_SESSION_ID = "QuizSessionId"
            const val QUIZ_TOTAL_QUESTIONS = "TotalQuestions"
            const val QUIZ_LEFT_AT_QUESTION_NUMBER = "QuestionNumber"
            const val QUIZ_ANSWERS_CORRECT_COUNT = "GoodResponses"
            const val QUIZ_RETRY_MODE = "QuizRetryMode"
            const val POST_ID = "PostId"
            const val PARENT_ID = "ParentId"
            const val PARENT_TYPE = "ParentType"
            const val PARENT_TYPE_VALUE_SPONSORINFO = "sponsors"
            const val DISCIPLINE = "Discipline"
            const val SHARE_TYPE = "Type"
            const val SHARE_TARGET = "Toward"
            const val URL = "Url"
            const val POST_TIME_SPENT_READING = "TimeSpentReadingPost"
            const val VISIT_SESSION_ID = "VisitSessionId"
            const val SESSION_DURATION = "TimeSession"
            const val SESSION_ID = "SessionId"
            const val DEEPLINK_URL = "Url"
            const val LIBRARY_BOX_SECTION = "SectionLibrary"
            const val SPONSORINFO_DISPLAYED_FROM_SECTION = "SectionMonAvenir"
            const val SPONSORINFO_SECTION_ID = "SectionId"
            const val VIEWING_TIME = "ViewingTime"
            const val MEMBER_ACCESS_TYPE = "AccessType"
            const val HAS_FAMILY = "HasFamily"
            const val QUIZ_CONCATENATED_IDS = "QuizConcatenated"
            const val QUESTION_ID = "QuestionId"
            const val QUESTION_ANSWER_CORRECT = "Correctness"
            const val QUESTION_ANSWER_ID = "AnswerId"
            const val MATCH_SCHOOLS_OR_EVENTS_COUNT = "Number"
            const val SPONSORINFO_VIDEO_URL = "VideoLink"
            const val ELAPSED_TIME = "ElapsedTime"
            const val TIME_SPENT_ANSWERING = "TimeSpentAnswering"
            const val TIME_SPENT_READING_CORRECTION = "TimeSpentReadingCorrection"
            const val TIME_SPENT = "TimeSpent"
            const val PODCAST_TIME_SPENT = "TimeSpentListening"
            const val UPDATED_TOTAL_QUESTIONS = "UpdatedTotalQuestions"
            const val UPDATED_GOOD_RESPONSES = "UpdatedGoodResponses"

            const val FAMILY_QUESTION_TITLE = "QuestionTitle"
        }
    }

    companion object {

        /**
         * This is created on the first call to getInstance and is never reset.
         */
        private var sInstance: AppEventsManager? = null

        /**
         * This content id is used for events tied to no content, including the app-session pair,
         * whose in-memory key depends on it.
         */
        const val ID_NONE = "noContentId"
        /**
         * A quiz with this id can be started again even after a QUIZ_LEFT.
         */
        const val ID_RANDOM_QUIZ = "quizDuJour"

        private const val DEBUG = false

        private const val EVENT_VERSION = "5.6.5"
        /**
         * The configured multi-app limit is divided by this value to get the batch size. For
         * example, 300 gives 30.
         */
        private const val SPLIT_DIVIDER : Int = 10
        /**
         * This is the batch size used when the configured limit is missing or under SPLIT_DIVIDER.
         */
        private const val APP_EVENT_SENT_EVERY_DEFAULT = 100

        /**
         * The arguments are used only on the first call. Later calls return the existing instance
         * and ignore what they pass.
         */
        fun getInstance(userSessionManager: UserSessionManager,
                        sharedPreferencesUtils: SharedPreferencesUtils,
                        contentDatasource: IContentDatasource,
                        dynamicDatabaseContentManager: DBDynamicContentManager,
                        networkManager: NetworkManager,
                        dynamicContentManager: IDynamicContentManager,
                        debugModeManager: DebugModeManager): AppEventsManager {
            if (sInstance == null) {
                sInstance = AppEventsManager(userSessionManager,
                    sharedPreferencesUtils,
                    contentDatasource,
                    dynamicDatabaseContentManager,
                    networkManager,
                    dynamicContentManager,
                    debugModeManager)
            }
            return sInstance!!
        }
    }

}
