/*
 * Acts as a single entry point over three collaborators: static content storage for sponsors,
 * events and media, a network manager, and a dynamic store that holds lead progressions and forms
 * waiting to be sent. Read methods answer from storage only. Fetch methods try storage first, fall
 * back to the network, and report through a ContentCallback, passing null when nothing could be
 * found. Lead submissions build nested form maps, queue them as FormToSynchronize and then try to
 * synchronize at once. Progression reads and writes are keyed on the campus ID when one is given,
 * otherwise on the sponsor ID, with the sponsor info ID and engagement type as the source.
 */
package com.jaldevan.balthazar.android.core.datasources

import androidx.collection.ArrayMap
import com.bluelinelabs.logansquare.LoganSquare
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiSponsorFormAppointment
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.ContentChildType.CAMPUS
import com.jaldevan.balthazar.android.core.model.content.ContentChildType.SPONSORID
import com.jaldevan.balthazar.android.core.model.content.ContentWithMedia
import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.model.content.media.MediaType
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.content.progression.Progression
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorAppointmentLeadProgression
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgression
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgressionStatus
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.core.model.form.FormToSynchronize
import com.jaldevan.balthazar.android.core.model.form.FormType
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.core.utils.FormUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.core.utils.comparators.EventDateComparator
import java.io.IOException
import java.util.Collections
import org.joda.time.LocalDate

/**
 * Concrete implementation of the business datasource.
 * It makes use of the standard DataSource (storage / device or remote) and the dynamic content manager (progression).
 */
class BusinessDatasource private constructor(private val contentManager: IStaticContentManager,
                                             private val networkManager: NetworkManager,
                                             private val sponsorProgressionsManager: IDynamicContentManager) : IBusinessDatasource {
    /**
     * Lazily created shared instance. The first getInstance call creates it; every later call
     * returns that same object and ignores the managers passed in.
     */
    companion object {
        private var sInstance: BusinessDatasource? = null
        fun getInstance(contentManager: IStaticContentManager, networkManager: NetworkManager, sponsorProgressionsManager: IDynamicContentManager): IBusinessDatasource {
            if (sInstance == null) {
                sInstance = BusinessDatasource(contentManager, networkManager, sponsorProgressionsManager)
            }
            return sInstance!!
        }
    }

    override fun getSchoolBasketRootBox(): MyFutureBox? = contentManager.readSchoolBasketRootBox()

    override val myFutureTree: List<MyFutureBox>
        get() {
            // Returns the root's children that are MyFutureBox. The order is reshuffled on every
            // read unless the root sets doNotShuffleChildren, so two reads can differ. Returns an
            // empty list when there is no root.
            val myFutureRootBox = contentManager.readMyFuture()
            val rootBoxChildren: List<MyFutureBox> = myFutureRootBox?.safeChildren?.filterIsInstance<MyFutureBox>() ?: emptyList()
            return if (myFutureRootBox?.doNotShuffleChildren == true) rootBoxChildren
            else rootBoxChildren.shuffled()
        }

    /**
     * Searches all descendant boxes of the MyFuture root, not only its direct children, and keeps
     * those flagged matchMyWishedDomainsRootBox.
     */
    override val myFutureWishedDomainsBoxes: List<MyFutureBox>
        get() = contentManager.readMyFuture()?.boxesChildrenDescendants?.filter { it.matchMyWishedDomainsRootBox } ?: emptyList()

    override fun hasSponsorInfos(): Boolean {
        // Returns false both when the sponsors map is missing and when it is empty.
        val sponsorsMap = contentManager.getSponsorsMap()
        return sponsorsMap != null && sponsorsMap.isNotEmpty()
    }

    override fun getSponsorInfo(sponsorInfoId: String?): SponsorInfo? {
        return contentManager.getSponsor(sponsorInfoId)
    }

    override fun getSponsorInfoWithMedias(sponsorInfoId: String?): SponsorInfoWithMedias? {
        // Returns null when the sponsor is not in storage. The media list has one entry per media
        // reference, and an entry is null when that media is not stored.
        val sponsorInfo: SponsorInfo? = getSponsorInfo(sponsorInfoId)
        return if(sponsorInfo != null) SponsorInfoWithMedias(sponsorInfo, getMediasWithFiles(sponsorInfo)) else null
    }

    override fun getSponsorInfoForEvent(event: Event?): SponsorInfo? {
        // Returns null when the event is null, when its ID list is null, or when that list is
        // empty.
        val eventSponsorsIdsList: List<String> = event?.sponsorsIdsList() ?: return null
        if (eventSponsorsIdsList.isEmpty()) return null
        val sponsorsMap: Map<String, SponsorInfo?> = contentManager.sponsorsMap
        // Picks the first stored sponsor that shares at least one ID with the event. If several
        // sponsors match, the map's iteration order decides which one wins.
        return sponsorsMap.values.find { info -> event.sponsorsIdsList()?.intersect(info?.sponsorsIdsList() ?: emptyList())?.isNotEmpty() == true }
    }

    override fun fetchSponsorInfoWithMedias(sponsorInfoId: String?, callback: ContentCallback<SponsorInfoWithMedias>) {
        // First, retrieve the sponsor from device storage.
        val infoWithMedias = getSponsorInfoWithMedias(sponsorInfoId)
        // Storage hit: the callback runs synchronously with the stored sponsor, and its media come
        // from storage only. Otherwise the callback runs from the network callback once the
        // sponsor and its media have been resolved.
        if (infoWithMedias != null) {
            // If we have it, return it.
            callback.onContentRetrieved(infoWithMedias)
        } else {
            // Otherwise the application will check for the elements on the internet.
            networkManager.getSponsor(object : NetworkCallback<SponsorInfo?> {
                override fun onSuccess(result: SponsorInfo?) {
                    if (result != null) {
                        // Wraps the network sponsor together with whatever fetchMedias resolved.
                        // Media that came over the network carry no file.
                        fetchMedias(result, ContentCallback { medias -> callback.onContentRetrieved(SponsorInfoWithMedias(result, medias ?: emptyList())) })
                    } else {
                        callback.onContentRetrieved(null)
                    }
                }

                // Network errors are not passed on. The caller receives null, exactly as it does
                // when the sponsor does not exist.
                override fun onError(error: Error?) {
                    callback.onContentRetrieved(null)
                }
            }, sponsorInfoId)
        }
    }

    override fun getAllSponsorInfoListWithMedias(): List<SponsorInfoWithMedias> {
            val sponsorsMap = contentManager.getSponsorsMap()
            // Builds one entry per stored sponsor, loading each sponsor's media one by one.
            // Returns an empty list when there is no sponsors map.
            return sponsorsMap?.values?.map { info -> SponsorInfoWithMedias(info, getMediasWithFiles(info)) } ?: emptyList()
        }

    override fun toSponsorInfoWithMedias(sponsorInfos: List<SponsorInfo?>?): List<SponsorInfoWithMedias> {
        try {
            val notNullSponsorInfos = sponsorInfos?.filterNotNull() ?: emptyList()

            // Collects the media IDs of all sponsors so they can be loaded in one batch.
            // Duplicates are kept. For example, sponsors with media [a,b] and [b,c] give
            // [a,b,b,c].
            val allMediasIdsForSponsors = notNullSponsorInfos.flatMap { sponsorInfo ->
                sponsorInfo.mediaList().map { media->
                    media.id
                }.filterNotNull()
            }
            // Keyed by media ID. If IDs repeat, the later medium overwrites the earlier one, so
            // each ID maps to a single Media.
            val mediasForSponsors = contentManager.getMediums(allMediasIdsForSponsors, null)
                    .filterNotNull()
                    .associateBy({ it.id }, { it })
            // Uses the preloaded map, so any media not returned by the batch is left out. This
            // means an entry's list can be shorter than the sponsor's media references.
            return notNullSponsorInfos.map { sponsor -> SponsorInfoWithMedias(sponsor, getMediasWithFiles(sponsor, mediasForSponsors)) }
        } catch (e: Exception) {
            // Any exception during the batch turns the whole result into an empty list, not a
            // partial one.
            e.printStackTrace()
        }
        return emptyList()

    }

    override fun getEvent(eventId: String?): Event? {
        return contentManager.getEvent(eventId)
    }

    override fun getAllEventsWithLogo(): List<Event> {
        val allEvents = contentManager.eventsMap?.values?.filterNotNull()
        // Only the first media reference of each event is treated as its logo. Events with no
        // media add no ID.
        val allMediasIdsForEvents = allEvents?.map { event -> event.mediaList()?.firstOrNull()?.id }?.filterNotNull() ?: emptyList()
        // Null media IDs are keyed as an empty string, so they cannot match a logoId, which is
        // always non-null.
        val mediasForEvents = contentManager.getMediums(allMediasIdsForEvents, null)?.associateBy({ it.id.orEmpty() }, { it }) ?: emptyMap()
        // Changes the stored event objects in place by setting or clearing their logo.
        allEvents?.forEach { event ->
            val logoId = event.mediaList()?.firstOrNull()?.id
            if (logoId != null) {
                // If the batch held the media, the file is resolved through getMediumWithFile.
                // When that yields null, or the media was not in the batch, the logo wraps
                // whatever the map held (null if the ID was not loaded) with no file.
                event.logo = mediasForEvents[logoId] ?.let { media ->  contentManager.getMediumWithFile(media) } ?: MediaWithFile(mediasForEvents[logoId], null)
            } else {
                event.logo = null
            }
        }
        return allEvents ?: emptyList()
    }

    override fun hasEvents(): Boolean {
        val eventsMap = contentManager.eventsMap
        // Returns false both when the events map is missing and when it is empty.
        return eventsMap != null && eventsMap.isNotEmpty()
    }

    override val futureEventList: List<Event>
        get() {
            val events = contentManager.eventsMap.values.filterNotNull()
            // The start of today in the device's default time zone serves as the cutoff.
            val now = LocalDate().toDateTimeAtStartOfDay()
            // Keeps events whose end date, or start date if there is no end, falls strictly after
            // midnight today. An event ending today at 10:00 is kept, one that ended yesterday is
            // dropped, and one with neither date is dropped.
            return events.filter { event -> (event.dateEnd ?: event.dateStart)?.let { now.toDate().before(it) } == true }
        }

    override fun getEventsListForSponsorInfo(sponsorInfoInfo: SponsorInfo?, onlyInFuture: Boolean): List<Event> {
        // A null sponsor or a null ID list leaves this null. The intersect check below is then
        // false for every event, so the result is empty.
        val sponsorIdsList = sponsorInfoInfo?.sponsorsIdsList()
        // An empty ID list cannot match any event, so the result is empty without scanning.
        if (sponsorIdsList != null && sponsorIdsList.isEmpty()) return emptyList()
        val sponsorEventList = mutableListOf<Event>()

        val now = LocalDate().toDateTimeAtStartOfDay()

        val eventsMap = contentManager.eventsMap
        for (event in eventsMap.values) {
            if (event == null) continue

            // Check the scheduling of the event.
            val eventEndDate = event.dateEnd ?: event.dateStart

            // Check the sponsor.
            if (sponsorIdsList?.intersect(event.sponsorsIdsList() ?: emptyList())?.isNotEmpty() == true) {
                // With onlyInFuture set, an event is kept only when its end or start date exists
                // and falls after midnight today. Otherwise every matching event is kept, whatever
                // its date.
                if (onlyInFuture) {
                    if (eventEndDate != null && now.toDate().before(eventEndDate)) {
                        (event as? ContentWithMedia)?.let {
                            // The logo is taken from the first media reference and comes from
                            // storage only. It is null when that media is not stored.
                            event.logo = getLogoMedia(event)
                        }
                        sponsorEventList.add(event)
                    }
                } else {
                    (event as? ContentWithMedia)?.let {
                        event.logo = getLogoMedia(event)
                    }
                    sponsorEventList.add(event)
                }
            }
        }

        // Sorts in place with EventDateComparator before returning.
        Collections.sort(sponsorEventList, EventDateComparator())
        return sponsorEventList
    }

    override fun fetchEventWithLogo(eventId: String?, callback: ContentCallback<Event?>) {
        // Empty IDs are answered with null synchronously, without touching storage or the network.
        if (TextUtils.isEmpty(eventId)) {
            callback.onContentRetrieved(null)
            return
        }
        // First, get the event from storage.
        val event = contentManager.getEvent(eventId)
        if (event != null) {
            // If we have it, retrieve its media
            event.logo = getLogoMedia(event)
            callback.onContentRetrieved(event)
        } else {
            // Otherwise the application will check for the elements on the internet.
            networkManager.getEvent(object: NetworkCallback<Event?> {
                override fun onSuccess(result: Event?) {
                    if (result != null) {
                        // Retrieve its media
                        fetchMedias(result, ContentCallback { medias: List<MediaWithFile>? ->
                            result.logo = medias?.firstOrNull()
                            callback.onContentRetrieved(result)
                        })
                    } else {
                        callback.onContentRetrieved(null)
                    }
                }

                override fun onError(error: Error?) {
                    callback.onContentRetrieved(null)
                }
            }, eventId)
        }
    }

    /**
     * Return all medias for a given [ContentWithMedia] object.
     * @param contentWithMedia ContentWithMedia object.
     * @return [MediaWithFile] list.
     */

    override fun getMediasWithFiles(contentWithMedia: ContentWithMedia?): List<MediaWithFile?> {
        // The list has the same length as the media references. Each entry is resolved separately
        // through getMediaWithFile and is null when the media is not stored.
        return contentWithMedia?.mediaList()?.map { getMediaWithFile(it.id) } ?: emptyList()
    }

    /**
     * Same as the public overload but reads Media from a preloaded map instead of storage.
     * References missing from the map are dropped, not returned as null.
     */
    private fun getMediasWithFiles(contentWithMedia: ContentWithMedia?, mediasAlreadyLoaded: Map<String?, Media?>): List<MediaWithFile?> {
        return contentWithMedia?.mediaList()?.mapNotNull { mediaElement ->
            mediasAlreadyLoaded[mediaElement.id]?.let{ media ->  MediaWithFile(media, contentManager.getMediumFile(media)) }
        } ?: emptyList()
    }

    /**
     * Return the logo media for a given [ContentWithMedia] object.
     * @param contentWithMedia ContentWithMedia object.
     * @return [MediaWithFile].
     */
    private fun getLogoMedia(contentWithMedia: ContentWithMedia?): MediaWithFile? {
        // Only the first media reference is treated as the logo. The result is null when there are
        // no references or that media is not stored.
        return contentWithMedia?.mediaList()?.firstOrNull()
                ?.let { mediaElement -> getMediaWithFile(mediaElement.id) }
    }

    /**
     * Return a [MediaWithFile] element for a given media ID.
     * @param mediaId Media ID.
     * @return [MediaWithFile] element.
     */
    override fun getMediaWithFile(mediaId: String?): MediaWithFile? {
        val media = contentManager.getMedium(mediaId)
        // A file is looked up only when the media record itself was found.
        return media?.let { med ->  MediaWithFile(med, contentManager.getMediumFile(med)) }
    }

    /**
     * Retrieve a media.
     * First, the application will try to retrieve it from storage and return it.
     * Otherwise it will try on the backend.
     *
     * @param contentWithMedia ContentWithMedia object.
     * @param callback [MediaWithFile] ContentCallback.
     */
    override fun fetchMedias(contentWithMedia: ContentWithMedia?, callback: ContentCallback<List<MediaWithFile>>) {
        val contentMedias: List<ContentChild>? = contentWithMedia?.mediaList()
        // With no content or no media references, the callback runs at once with an empty list.
        if (contentWithMedia == null || contentMedias == null || contentMedias.isEmpty()) {
            callback.onContentRetrieved(emptyList())
            return
        }
        // Counts outstanding items. It is decremented once for every storage hit, network success
        // or network error, and the callback fires when it reaches zero. For example, with three
        // references where the first is stored: 3→2 synchronously, then 1 and 0 as the two network
        // replies arrive. If every item is stored, the callback fires synchronously on the last
        // iteration.
        var networkInProgressCount = contentMedias.size
        // One slot per reference, written by index, so the result keeps reference order no matter
        // which network reply arrives first.
        val mediasInProgress: MutableList<MediaWithFile?> = MutableList(contentMedias.size) { null }

        for (i in contentMedias.indices) {
            val mediaElement = contentMedias[i]

            // Check if it exists in device storage.
            val media = contentManager.getMedium(mediaElement.id)
            if (media != null) {
                // Media found in storage is paired with its stored file.
                mediasInProgress[i] = MediaWithFile(media, contentManager.getMediumFile(media))
                networkInProgressCount--
                // Callback if we have all the elements.
                if (networkInProgressCount == 0) {
                    callback.onContentRetrieved(mediasInProgress.filterNotNull())
                }
            } else {
                networkManager.getMedia(mediaElement.id, object : NetworkCallback<Media?> {
                    override fun onSuccess(result: Media?) {
                        // Network media is wrapped with no file. Even a null result produces a
                        // non-null wrapper, so the slot still counts and survives filterNotNull.
                        mediasInProgress[i] = MediaWithFile(result, null)
                        networkInProgressCount--
                        // Callback if we have all the elements.
                        if (networkInProgressCount == 0) {
                            callback.onContentRetrieved(mediasInProgress.filterNotNull())
                        }
                    }

                    override fun onError(error: Error?) {
                        // On error the slot gets an IMAGE placeholder carrying the requested ID.
                        // The result therefore still has one entry per reference.
                        mediasInProgress[i] = MediaWithFile(Media(mediaElement.id, MediaType.IMAGE), null)
                        networkInProgressCount--
                        // Callback if we have all the elements.
                        if (networkInProgressCount == 0) {
                            callback.onContentRetrieved(mediasInProgress.filterNotNull())
                        }
                    }
                })
            }
        }
    }

    override fun isSponsorInfoWithLeadProgressions(sponsorInfo: SponsorInfo?): Boolean {
        if (sponsorInfo == null) return false
        // Step 1: look for an existing/stored progression for the campus.
        if (sponsorInfo.campusList.isNotEmpty()) {
            val sponsorCampusIds = sponsorInfo.campusList.mapNotNull{ campus-> campus.id }
            // Gathers every stored campus-level progression. The method returns true as soon as
            // any of them points at one of this sponsor's campuses.
            val allCampusProgressions = sponsorProgressionsManager.getAllProgressionsForContentModel(CAMPUS.apiValue()).values
                    .filterNotNull().flatten()
            for (progression in allCampusProgressions) {
                val campusId = progression.content()?.id
                if (campusId != null && sponsorCampusIds.contains(campusId)) {
                    return true
                }
            }
        }
        // Step 2: if no progression was found at the campus level, checking with the Sponsor ID as a last resort.
        val allSponsorProgressions = sponsorProgressionsManager.getAllProgressionsForContentModel(SPONSORID.apiValue()).values
                .filterNotNull().flatten()
        for (progression in allSponsorProgressions) {
            val sponsorId = progression.content()?.id
            if (sponsorId != null && sponsorId == sponsorInfo.sponsor?.id) {
                return true
            }
        }
        return false
    }

    /**
     * Look for an existing/stored progression for a sponsor/campus if any.
     */
    override fun getProgressionForSponsorLead(sponsorId: String?, campusId: String?, sourceType: SponsorLeadEngagmentType?, sponsorInfoId: String?): SponsorLeadProgression? {
        // An empty sponsor ID returns null even when a campus ID is present.
        if (TextUtils.isEmpty(sponsorId)) { return null }
        // If there is a campus id, use it instead of the sponsor ID.
        val contentChild: ContentChild = if (!campusId.isNullOrEmpty()) ContentChild(campusId.toString(), CAMPUS)
        else ContentChild(sponsorId.toString(), SPONSORID)

        // The source pairs the sponsor info ID with the engagement type's content child type,
        // which is null when sourceType is null. Reads must build the same pair that the write
        // used.
        val source: ContentChild = ContentChild(sponsorInfoId, sourceType?.contentChildType())
        val progression = sponsorProgressionsManager.getProgressionForContent(contentChild, source)
        // Returns null when the stored progression has a different type, for example an
        // appointment progression.
        return progression as? SponsorLeadProgression
    }

    /**
     * Write the new [SponsorLeadProgressionStatus] for a sponsor/campus presented to the student.
     */
    override fun setNewSponsorFormProgression(sponsorId: String?, campusId: String?, sourceType: SponsorLeadEngagmentType?, sponsorInfoId: String?, newStatus: SponsorLeadProgressionStatus?) {
        // If there is a campus id, use it instead of the sponsor ID.
        val contentChild: ContentChild = if (!campusId.isNullOrEmpty()) ContentChild(campusId, CAMPUS)
        else ContentChild(sponsorId, SPONSORID)

        // Builds the same content/source pair that getProgressionForSponsorLead reads, so a status
        // written here is found by that lookup.
        val source = ContentChild(sponsorInfoId, sourceType?.contentChildType())
        sponsorProgressionsManager.setNewSponsorLeadProgression(contentChild, source, newStatus)
    }

    /**
     * Submit a Lead form.
     * The form will be put on the local storage.
     * It will be sent when the application will be connected to the internet.
     *
     * @see FormToSynchronize.create
     *
     * @param sponsorId       Sponsor ID.
     * @param engagmentType   Type of interaction provided by the Sponsor.
     * @param sponsorInfoId   SponsorInfo object ID.
     * @param campusId        Campus ID (optional).
     */
    override fun submitSponsorLead(sponsorId: String?, engagmentType: SponsorLeadEngagmentType?, sponsorInfoId: String?, campusId: String?) {
        // Returns without queueing anything when either ID is empty or the engagement type is
        // missing.
        if(TextUtils.isEmpty(sponsorId) || TextUtils.isEmpty(sponsorInfoId) || engagmentType == null) return
        val formData = toLeadSponsorFormValues(engagmentType, sponsorInfoId!!, sponsorId!!, campusId)
        // The form ID is built from sponsor ID, info ID and type value. For example, sponsor s1,
        // info i9 and type value v give "s1_i9_v", so the same submission always produces the same
        // ID.
        val formId = "${sponsorId}_${sponsorInfoId}_${engagmentType.apiValue()}"
        sponsorProgressionsManager.addFormToSynchronize(FormToSynchronize.create(formId, FormType.LEAD_SPONSOR, formData))
        // Trying to immediately synchronize the form if we can.
        FormUtils.tryToSynchronizeForms(sponsorProgressionsManager, networkManager, null)
    }

    override fun submitMultiSponsorLead(sponsorIdBySponsorInfo: Map<String, String>, selectedCampusBySponsorInfo: Map<String, SponsorCampus>, engagmentType: SponsorLeadEngagmentType?) {
        // Does nothing when the type is null. Otherwise it queues one form per sponsor info,
        // taking the campus from the selection keyed by that info ID, and makes a single
        // synchronization attempt after all forms are queued.
        engagmentType?.let { type ->
            sponsorIdBySponsorInfo.forEach { (sponsorInfoId, sponsorId) ->
                val campusId = selectedCampusBySponsorInfo[sponsorInfoId]?.id
                val formData = toLeadSponsorFormValues(type, sponsorInfoId, sponsorId, campusId)
                val formId = "${sponsorId}_${sponsorInfoId}_${type.apiValue()}"
                sponsorProgressionsManager.addFormToSynchronize(FormToSynchronize.create(formId, FormType.LEAD_SPONSOR, formData))
            }
            FormUtils.tryToSynchronizeForms(sponsorProgressionsManager, networkManager, null)

        }
    }

    /**
     * Submit an appointments Lead form.
     * The form will be put on the local storage.
     * It will be sent when the application will be connected to the internet.
     *
     * @see FormToSynchronize.create
     *
     * @param sponsorId             Sponsor ID.
     * @param campusId              Campus ID (optional).
     * @param engagementType        Type of interaction provided by the Sponsor.
     * @param sponsorInfoId         SponsorInfo object ID.
     * @param appointmentDateList   List of appointment Dates.
     */
    override fun submitSponsorLeadAppointment(sponsorId: String?, campusId: String?, engagementType: SponsorLeadEngagmentType?, sponsorInfoId: String?, appointmentDateList: List<SponsorAppointmentDate>?) {
        // Returns silently when either ID is empty, the type is missing or there is no date list.
        if (TextUtils.isEmpty(sponsorId) || TextUtils.isEmpty(sponsorInfoId) || engagementType == null || appointmentDateList == null) return

        val formData = HashMap<String, Any>().also {
            it["sponsor"] = sponsorId!!
            if(!campusId.isNullOrEmpty()) {
                it["campusId"] = campusId
            }
            // Starts with capacity 2. ArrayMap grows when the third entry, appointments, is added
            // below.
            val source: MutableMap<String, Any> = ArrayMap(2)
            source["type"] = engagementType.apiValue()
            source["id"] = sponsorInfoId!!
            try {
                // Turns the appointment dates into API entities by serializing them to JSON and
                // parsing that JSON back with LoganSquare into ApiSponsorFormAppointment objects.
                val rawJsonString = SponsorAppointmentDate.getAppointmentsAsJSONString(appointmentDateList)
                val apappointmentsList = LoganSquare.parseList<ApiSponsorFormAppointment>(rawJsonString, ApiSponsorFormAppointment::class.java)

                source["appointments"] = apappointmentsList
                // The source map is attached only after the appointments parse successfully. A
                // parse failure therefore leaves no queued form.
                it["source"] = source

                // Uses the same ID pattern as submitSponsorLead, but with a different FormType.
                val formId = "${sponsorId}_${sponsorInfoId}_${engagementType.apiValue()}"
                sponsorProgressionsManager.addFormToSynchronize(FormToSynchronize.create(formId, FormType.LEAD_SPONSOR_APPOINTMENTS, it))
                FormUtils.tryToSynchronizeForms(sponsorProgressionsManager, networkManager, null)
            } catch (e: IOException) {
            }

        }
    }


    /**
     * Write the new [SponsorLeadProgressionStatus] for a sponsor/campus presented to the student.
     */
    override fun setNewSponsorFormAppointmentProgression(sponsorId: String?, campusId: String?, engagementType: SponsorLeadEngagmentType?, sponsorInfoId: String?, newStatus: SponsorLeadProgressionStatus?, appointmentDateList: List<SponsorAppointmentDate>) {
        // Unlike setNewSponsorFormProgression, this returns early when either ID is empty or the
        // type is missing.
        if (TextUtils.isEmpty(sponsorId) || TextUtils.isEmpty(sponsorInfoId) || engagementType == null) {
            return
        }
        // If there is a campus id, use it instead of the sponsor ID.
        val contentChild: ContentChild = if (!campusId.isNullOrEmpty()) ContentChild(campusId, CAMPUS)
        else ContentChild(sponsorId, SPONSORID)

        val source: ContentChild = ContentChild(sponsorInfoId, engagementType.contentChildType())
        sponsorProgressionsManager.setNewSponsorLeadAppointmentProgression(null, contentChild, source, newStatus, appointmentDateList)
    }

    override fun getProgressionForSponsorAppointments(sponsorId: String?, campusId: String?, engagmentType: SponsorLeadEngagmentType?, sponsorInfoId: String?): SponsorAppointmentLeadProgression? {
        // Returns null for empty IDs or a missing type. The key is built the same way as in
        // setNewSponsorFormAppointmentProgression.
        if (TextUtils.isEmpty(sponsorId) || TextUtils.isEmpty(sponsorInfoId) || engagmentType == null) return null
        // If there is a campus id, use it instead of the sponsor ID.
        val contentChild: ContentChild = if (!campusId.isNullOrEmpty()) ContentChild(campusId, CAMPUS)
        else ContentChild(sponsorId, SPONSORID)

        val source: ContentChild = ContentChild(sponsorInfoId, engagmentType.contentChildType())

        val progression = sponsorProgressionsManager.getProgressionForContent(contentChild, source)
        // Returns null when the stored progression is not an appointment progression.
        return progression as? SponsorAppointmentLeadProgression
    }

    /**
     * Produces {"sponsor": sponsorId, "campusId": campusId when not empty, "source": {"type": type
     * value, "id": sponsorInfoId}}. The same shape, plus appointments, is built in
     * submitSponsorLeadAppointment.
     */
    private fun toLeadSponsorFormValues(sourceType: SponsorLeadEngagmentType, sponsorInfoId: String, sponsorId: String, campusId: String?): Map<String, Any> {
        val formData: MutableMap<String, Any> = HashMap()
        formData["sponsor"] = sponsorId
        if(!campusId.isNullOrEmpty()) {
            formData["campusId"] = campusId
        }
        val source: MutableMap<String, Any> = ArrayMap(2)
        source["type"] = sourceType.apiValue()
        source["id"] = sponsorInfoId
        formData["source"] = source
        return formData
    }

    /**
     * Return a list of all Sponsor Medias with the Progressions pending on them.
     * If preloadMedias is set to true, it will include the Media and its File in the result.
     */
    override fun getSponsorMediasWithProgressions(preloadMedias: Boolean): Map<SponsorInfoWithMedias, List<Progression>> {
        // Groups every stored sponsor-level and campus-level progression under the SponsorInfo it
        // points to. Returns an empty map when there are no sponsors or no progressions.
        val sponsorInfoWithProgressionsHashMap: MutableMap<SponsorInfoWithMedias, MutableList<Progression>> = HashMap()
        val sponsorsMap = contentManager.getSponsorsMap()
        if (sponsorsMap != null && sponsorsMap.isNotEmpty()) {
            // First step: get all the sponsor progressions.
            val allProgressions: MutableList<Progression> = ArrayList()
            allProgressions.addAll(sponsorProgressionsManager.getAllProgressionsForContentModel(SPONSORID.apiValue())!!.values.flatten())
            allProgressions.addAll(sponsorProgressionsManager.getAllProgressionsForContentModel(CAMPUS.apiValue())?.values?.flatten()
                    ?: emptyList())
            if (allProgressions.isEmpty()) {
                return sponsorInfoWithProgressionsHashMap
            }
            // Second step: transform the Sponsor progressions into Medias progressions.
            // Retrieve info on the campus and sponsor from the Sponsors Map.
            // Provide lookup tables from sponsorId/campusId to SponsorInfo.
            val allSponsorInfos: ArrayList<SponsorInfo?> = ArrayList(sponsorsMap.values)
            val sponsorsWithIdsLookup: MutableMap<String, SponsorInfo?> = HashMap()
            val campusesWithIdsLookup: MutableMap<String, SponsorInfo?> = HashMap()

            // These hashmaps map each Sponsor ID and Campus ID to a SponsorInfo object.
            for (sponsor in allSponsorInfos) {
                sponsor?.let { sponsorElement ->
                    (sponsorElement.sponsorsIdsList() ?: emptyList<String>()).forEach { sponsorId ->
                        sponsorsWithIdsLookup[sponsorId] = sponsorElement
                    }

                    sponsorElement.campusList.filter{ campus -> campus.id != null}
                            .forEach { campus ->
                                campusesWithIdsLookup[campus.id!!] = sponsorElement
                            }
                }
            }

            // Third step: map the progressions per SponsorInfo / SponsorInfoWithMedias.
            allProgressions.forEach { progression ->
                val campusId = progression?.content()?.id
                // Each progression's content ID is tried both as a campus ID and as a sponsor ID.
                // A progression whose ID appears in both tables is added under both infos, or
                // twice under one.
                var matchingInfoForCampus: SponsorInfo? = null
                campusId?.let { campusIdElement ->
                    matchingInfoForCampus = campusesWithIdsLookup[campusIdElement]
                    matchingInfoForCampus?.let { sponsorInfo ->
                        val sponsorInfoWithMedias = SponsorInfoWithMedias(sponsorInfo, if(preloadMedias) getMediasWithFiles(sponsorInfo) else emptyList())
                        if (!sponsorInfoWithProgressionsHashMap.containsKey(sponsorInfoWithMedias)) {
                            sponsorInfoWithProgressionsHashMap[sponsorInfoWithMedias] = ArrayList()
                        }
                        sponsorInfoWithProgressionsHashMap[sponsorInfoWithMedias]?.add(progression)
                    }
                }
                // Also look for a match based on the Sponsor ID.
                val matchingInfoForSponsor = sponsorsWithIdsLookup[campusId]
                matchingInfoForSponsor?.let {
                    val sponsorInfoWithMedias = SponsorInfoWithMedias(matchingInfoForSponsor, if(preloadMedias) getMediasWithFiles(matchingInfoForSponsor) else emptyList())
                    if (!sponsorInfoWithProgressionsHashMap.containsKey(sponsorInfoWithMedias)) {
                        sponsorInfoWithProgressionsHashMap[sponsorInfoWithMedias] = ArrayList()
                    }
                    sponsorInfoWithProgressionsHashMap[sponsorInfoWithMedias]?.add(progression)
                }
            }
        }
        return sponsorInfoWithProgressionsHashMap
    }
}
