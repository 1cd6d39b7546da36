/*
 * Declares the contract between the sponsor details screen and its presenter. IView lists the
 * display and navigation actions the presenter can ask for, and IPresenter lists the loading steps
 * and user events the view forwards to it. Both extend the matching BasePartnerContactMvp types,
 * so contact behaviour shared with other partner screens is declared there rather than here. Many
 * parameters are nullable, so implementations on either side must cope with a missing sponsor,
 * campus, URL or source type.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details

import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorContent
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorId
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView
import com.jaldevan.balthazar.android.ui.main.partners.details.contact.BasePartnerContactMvp

interface SponsorInfoDetailsMvp {

    interface IView : BasePartnerContactMvp.IView, ISponsorFormRedirectView {

        /**
         * All three arguments are nullable, and the media list also holds nullable entries, so a
         * single media item can be absent while the list exists.
         */
        fun setContent(sponsorInfo: SponsorInfoWithMedias?, sponsorContentList: List<ApiSponsorContent>?, sponsorContentMediaList: List<MediaWithFile?>?)

        fun displayEmptyView()

        /**
         * Besides the section itself, the sponsor's events are passed along, so the opened screen
         * does not need to load them again.
         */
        fun openPartnerContentScreen(sponsorInfo: SponsorInfoWithMedias?, sponsorContent: ApiSponsorContent?, sponsorEvents: List<Event>?)

        fun openJobContent(sponsorInfo: SponsorInfoWithMedias?, content: ApiSponsorContent?)

        fun showBeCalledOptions(sponsorId: SponsorId?, campusId : String?)

        fun openPartnerEventsScreen(sponsorInfo: SponsorInfoWithMedias?, sponsorEvents: List<Event>?)

        fun hideButtonCall()

        fun hideButtonBrochure()

        fun showButtonBrochure()

        fun showButtonEvents()

        fun hideButtonEvents()

        /**
         * The two flags are passed separately, so the view decides between an external browser and
         * a full web view.
         */
        fun openWebsiteUrl(sponsorUrl: String?, openURLinExternalBrowser: Boolean, openFullWebview: Boolean)

        fun openEditEmail(sponsorUrl: String?)

        /**
         * The label is passed apart from the URL, so the button text can differ from the address
         * it opens.
         */
        fun showButtonWebsite(sponsorUrl: String?, oxfordSponsorInfo: Boolean, displayUrlLabel: String?)

        fun setContactChatUrls(whatsappUrl: String?)

        fun openWhatsAppApp()

        fun showLeadAlreadySentMessage(sourceType: SponsorLeadEngagmentType?)

        fun openProfilingScreen()

        /**
         * The sponsor and the source type may be null. The source type is passed through so
         * the campus the user picks can go back through onLeadButtonClickedForCampus.
         */
        fun showCampusListMenu(sponsorInfo: SponsorInfo?, sponsorCampusList: List<SponsorCampus>, sponsorFormSourceType: SponsorLeadEngagmentType?)

        fun openAppointmentsPage(sponsorInfo: SponsorInfoWithMedias?, campusId: String?)

        fun openQuiz(quizId: String?, sponsorInfoId: String?)

        fun showButtonQuiz(quizId: String?, quizTitle: String?)

        fun showToastMessage(sponsorInOtherWishedDomain: Boolean)
    }

    interface IPresenter : BasePartnerContactMvp.IPresenter<IView> {

        /**
         * Every argument is nullable, so the presenter must work from an id alone, from a sponsor
         * already loaded, or from both.
         */
        fun loadSponsor(sponsorId: String?, sourceType: SponsorLeadEngagmentType?, sponsorInfo: SponsorInfoWithMedias?)

        fun loadSingleSponsor()

        /**
         * The section's position is passed along with the content.
         */
        fun onSectionClicked(content: ApiSponsorContent?, contentIndex: Int)

        fun onButtonCallClicked(sponsorId: SponsorId?, campusId: String?)

        fun onButtonContactBrochureClicked(sponsorId: SponsorId?, campusId: String?)

        fun onButtonEventsClicked()

        fun onWebsiteButtonClicked(sponsorUrl: String?)

        fun onChatButtonClicked(sourceType: SponsorLeadEngagmentType?, sponsorId: SponsorId?, campusId : String?)

        /**
         * The four lifecycle callbacks below must be forwarded by the view, because the presenter
         * has no other way to learn about visibility, resume or destruction.
         */
        fun onFragmentBecameVisible()

        fun onFragmentBecameNotVisible()

        fun onViewDestroyed()

        fun onFragmentResumed()

        fun onButtonEditProfilingClicked()

        /**
         * Overloaded: this form carries the sponsor and campus, while the next one carries only
         * the lead type.
         */
        fun onLeadButtonClicked(leadType: SponsorLeadEngagmentType?, sponsorId: SponsorId?, campusId : String?)

        fun onLeadButtonClicked(leadType: SponsorLeadEngagmentType?)

        fun onLeadAppointmentSent(isSponsorInUserWishedDomain: Boolean)

        /**
         * Unlike most parameters here, the campus is non-null, because it always comes from an
         * actual menu choice.
         */
        fun onLeadButtonClickedForCampus(sponsorFormSourceType: SponsorLeadEngagmentType?, sponsorCampus: SponsorCampus)

        fun onBeCalledOptionClicked(sponsorId: SponsorId?, campusId: String?)
        fun onRequestAppointmentOptionClicked(campusId: String?)

        fun onButtonQuizClicked(quizId: String?)

        fun releaseSubscription()
    }
}
