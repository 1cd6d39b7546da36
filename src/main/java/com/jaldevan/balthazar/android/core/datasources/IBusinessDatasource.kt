package com.jaldevan.balthazar.android.core.datasources

import com.jaldevan.balthazar.android.core.model.content.ContentWithMedia
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.content.progression.Progression
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorAppointmentLeadProgression
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgression
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgressionStatus
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias

/**
 * Data source for business data.
 */
interface IBusinessDatasource {

    fun getAllEventsWithLogo(): List<Event>

    /**
     * Tells whether this sponsor info has lead progressions attached, as a yes/no check without
     * loading them.
     */
    fun isSponsorInfoWithLeadProgressions(sponsorInfo: SponsorInfo?): Boolean

    val futureEventList: List<Event>

    /**
     * The onlyInFuture flag narrows the result to upcoming events, while false keeps past ones
     * too; the parameter name sponsorInfoInfo stands as declared.
     */
    fun getEventsListForSponsorInfo(sponsorInfoInfo: SponsorInfo?, onlyInFuture: Boolean): List<Event>

    fun hasEvents(): Boolean

    /**
     * A null eventId is accepted, and the result goes to the callback with a nullable Event, so
     * callers must handle an absent event there rather than through a return value.
     */
    fun fetchEventWithLogo(eventId: String?, callback: ContentCallback<Event?>)

    /**
     * Returns null when no event matches the id, unlike the fetch variant, which reports through a
     * callback.
     */
    fun getEvent(eventId: String?): Event?

    fun fetchMedias(contentWithMedia: ContentWithMedia?, callback: ContentCallback<List<MediaWithFile>>)

    /**
     * Returns every sponsor info paired with its medias.
     */
    fun getAllSponsorInfoListWithMedias(): List<SponsorInfoWithMedias>

    fun hasSponsorInfos(): Boolean

    /**
     * Returns null when no sponsor info matches the id.
     */
    fun getSponsorInfoWithMedias(sponsorInfoId: String?): SponsorInfoWithMedias?

    fun fetchSponsorInfoWithMedias(sponsorInfoId: String?, callback: ContentCallback<SponsorInfoWithMedias>)

    fun getSponsorInfo(sponsorInfoId: String?): SponsorInfo?

    fun getSponsorInfoForEvent(event: Event?): SponsorInfo?

    fun getProgressionForSponsorLead(sponsorId: String?, campusId: String?, sourceType: SponsorLeadEngagmentType?, sponsorInfoId: String?): SponsorLeadProgression?

    /**
     * Submit rdv appointment information for a Sponsor (lead or match) progression
     * @param sponsorId id of the progression to get
     * @param campusId id of the progression to get
     * @param engagementType  type of the progression to get, as SPONSOR_LEAD_FORM, or SPONSOR_MATCH_FORM
     * @param sponsorInfoId id of SponsorInfo with Id = sponsorId, used as target id
     * @param appointmentDateList date list for the appointment request
     */
    fun submitSponsorLeadAppointment(sponsorId: String?, campusId: String?, engagementType: SponsorLeadEngagmentType?, sponsorInfoId: String?, appointmentDateList: List<SponsorAppointmentDate>?)

    /**
     * The result is nullable, so callers must handle a sponsor with no appointment progression.
     */
    fun getProgressionForSponsorAppointments(sponsorId: String?, campusId: String?, engagmentType: SponsorLeadEngagmentType?, sponsorInfoId: String?): SponsorAppointmentLeadProgression?

    fun getSchoolBasketRootBox(): MyFutureBox?

    val myFutureTree: List<MyFutureBox>

    /**
     * Accepts a null mediaId, so callers may pass an unset media reference directly and receive
     * null back.
     */
    fun getMediaWithFile(mediaId: String?): MediaWithFile?

    fun getMediasWithFiles(contentWithMedia: ContentWithMedia?): List<MediaWithFile?>

    /**
     * The preloadMedias flag decides whether medias are loaded up front; each sponsor key maps to
     * a list of progressions, which may be empty.
     */
    fun getSponsorMediasWithProgressions(preloadMedias: Boolean): Map<SponsorInfoWithMedias, List<Progression>>

    /**
     * Get my future wished domains
     *
     * @return the box roots if present, null else
     */
    val myFutureWishedDomainsBoxes: List<MyFutureBox>

    /**
     * Update the progression for the sponsor lead form
     * @param sponsorId id of the progression to get
     * @param campusId id of the progression to get
     * @param sourceType type of the progression to get, as SPONSOR_LEAD_FORM, or SPONSOR_MATCH_FORM
     * @param sponsorInfoId id of SponsorInfo with Id = sponsorId, used as target id
     * @param newStatus new status to set
     */
    fun setNewSponsorFormProgression(sponsorId: String?, campusId: String?, sourceType: SponsorLeadEngagmentType?, sponsorInfoId: String?, newStatus: SponsorLeadProgressionStatus?)

    /**
     * Set SponsorLeadForm Appointment on Progression
     * @param sponsorId id of the progression to get
     * @param campusId id of the progression to get
     * @param engagementType type of the progression to get, as SPONSOR_LEAD_FORM, or SPONSOR_MATCH_FORM
     * @param sponsorInfoId id of SponsorInfo with Id = sponsorId, used as target id
     * @param newStatus new status to set
     * @param appointmentDateList date list for the appointment request
     */
    fun setNewSponsorFormAppointmentProgression(sponsorId: String?, campusId: String?, engagementType: SponsorLeadEngagmentType?, sponsorInfoId: String?, newStatus: SponsorLeadProgressionStatus?, appointmentDateList: List<SponsorAppointmentDate>)

    /**
     * Sponsor lead submit for a sponsor
     * @param sponsorId target Id of SponsorInfoWithMedias to send Lead to
     * @param engagmentType source type from which the lead is sent
     * @param sponsorInfoId used for status update
     * @param campusId campus id used for Lead creation
     */
    fun submitSponsorLead(sponsorId: String?, engagmentType: SponsorLeadEngagmentType?, sponsorInfoId: String?, campusId: String?)

    /**
     * Batch Sponsor lead submit for multiple sponsors
     * @param sponsorIdBySponsorInfo Map; target Id of SponsorInfoWithMedias to send Lead to
     * @param selectedCampusBySponsorInfo Map; campus for each Sponsor
     * @param engagmentType source type from which the lead is sent
     */
    fun submitMultiSponsorLead(
        sponsorIdBySponsorInfo: Map<String, String>,
        selectedCampusBySponsorInfo: Map<String, SponsorCampus>,
        engagmentType: SponsorLeadEngagmentType?
    )

    /**
     * Converts plain SponsorInfo entries into their media-bearing form; an empty input list yields
     * an empty list.
     */
    fun toSponsorInfoWithMedias(sponsorInfos: List<SponsorInfo?>?): List<SponsorInfoWithMedias>

}
