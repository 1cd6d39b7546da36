/*
 * Drives the appointment-booking screen for one sponsor, turning the dates the user picks into a
 * submitted lead and a saved progression. loadData must run first: it stores the sponsor and
 * campus, resolves sponsorId, sends page analytics and shows any dates already saved. A validation
 * click posts at once when school contact is already accepted. Otherwise it parks the dates in the
 * pending fields, asks the view for consent, and replays the post from onSchoolContactAccepted.
 * Every successful post ends by asking the view to finish the screen.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact.appointments;

import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorAppointmentLeadProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgressionStatus;
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorId;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.utils.SponsorUtils;

import java.util.List;

class SponsorInfoContactAppointmentsPresenter extends BasePresenter<SponsorInfoContactAppointmentsMvp.IView> implements SponsorInfoContactAppointmentsMvp.IPresenter {

    private final IAnalyticsManager analyticsManager;
    private final ILoginDatasource loginDatasource;
    private final IBusinessDatasource contentDatasource;

    /**
     * Stays null when the sponsor has no info or no nested sponsor, in which case
     * refreshAppointments shows the empty state instead of querying.
     */
    private String sponsorId;
    private String campusId;

    private SponsorInfoWithMedias sponsor;
    /**
     * Non-null only while a consent dialog raised by a validation click awaits an answer;
     * onConfirmContactButtonClicked and onSchoolContactAccepted both test it.
     */
    private SponsorLeadEngagmentType pendingConsentContactSourceType;
    /**
     * Dates kept from the click that opened the consent dialog, so they can be posted once consent
     * arrives.
     */
    private List<SponsorAppointmentDate> pendingAppointmentsDate;
    /**
     * Refreshed from the login datasource on each validation click and forced to true on
     * acceptance; passed on to finishScreen.
     */
    private boolean isSchoolContactAccepted;

    SponsorInfoContactAppointmentsPresenter(IBusinessDatasource contentDatasource,
                                            ILoginDatasource loginDatasource,
                                            IAnalyticsManager analyticsManager) {
        super();

        this.contentDatasource = contentDatasource;
        this.analyticsManager = analyticsManager;
        this.loginDatasource = loginDatasource;

    }

    @Override
    public void loadData(SponsorInfoWithMedias sponsor, String campusId) {
        this.sponsor = sponsor;
        this.campusId = campusId;

        // sponsorInfo may be null; a sponsor without info then shows the empty state.
        SponsorInfo sponsorInfo = sponsor.getSponsorInfo();
        if (sponsorInfo != null) {
            if (sponsorInfo.getSponsor() != null) {
                this.sponsorId = sponsorInfo.getSponsor().getId();

            }
            // Both analytics calls run only when sponsor info exists, since they need its title.
            analyticsManager.sendPage(AnalyticsPage.PARTNER_CONTACT_APPOINTMENT, sponsorInfo.getTitle());
            AnalyticsUtils.trackOpenApppointment(analyticsManager, sponsorInfo.getTitle());

        }

        // When info is missing, the null resolved sponsor sends refreshAppointments straight to
        // the empty state.
        this.refreshAppointments(this.sponsor, sponsorInfo != null ? sponsorInfo.getSponsor() : null, this.campusId);

    }

    @Override
    public void onConfirmContactButtonClicked() {
        // The accept event is tracked even when nothing is pending; the acceptance request itself
        // is only started for a pending validation.
        AnalyticsUtils.trackRGPDPopinSchoolContactAccept(this.analyticsManager);
        if (pendingConsentContactSourceType != null) {
            view.showProgressSchoolContactAcceptance();
            SponsorUtils.acceptSchoolContact(loginDatasource);
        }
    }

    @Override
    public void onSchoolContactAccepted() {
        this.isSchoolContactAccepted = true;

        // Only a pending appointment validation is replayed; both pending fields are cleared after
        // the post so a second acceptance callback cannot post twice.
        if (SponsorLeadEngagmentType.SPONSOR_APPOINTMENTS == pendingConsentContactSourceType) {
            doPostSponsorFormAppointment(this.sponsor.getSponsorInfo(), sponsorId, this.pendingAppointmentsDate);
            this.pendingConsentContactSourceType = null;
            this.pendingAppointmentsDate =null;
        }

    }

    @Override
    public void onConfirmContactCanceled() {
        // Only the type is cleared; the stored dates stay until the next validation click
        // overwrites them.
        this.pendingConsentContactSourceType = null;
        AnalyticsUtils.trackRGPDPopinSchoolContactRefuse(this.analyticsManager);
    }

    @Override
    public void onSchoolContactAcceptanceFailedWithNetworkError() {
        AnalyticsUtils.trackRGPDPopinSchoolContactAcceptFailedWithNetworkError(this.analyticsManager);
    }

    @Override
    public void onSendFormCompleted() {
        // Reached from doPostSponsorFormAppointment, the flag is true on both paths: the click
        // path only posts when consent was read as accepted, and the acceptance path sets it
        // first.
        view.finishScreen(isSchoolContactAccepted, false);
    }

    @Override
    public void onShowLeadSentConfirmationDialogDismissed() {
        // nothing

    }

    @Override
    public boolean onButtonValidateAppointmentClicked(List<SponsorAppointmentDate> sponsorAppointmentDates) {
        // Returns true when posted immediately and false when posting waits on the consent dialog.
        isSchoolContactAccepted = SponsorUtils.isSchoolContactAccepted(loginDatasource);
        if (isSchoolContactAccepted) {
            return doPostSponsorFormAppointment(sponsor.getSponsorInfo(), sponsorId, sponsorAppointmentDates);
        } else {
            this.pendingConsentContactSourceType = SponsorLeadEngagmentType.SPONSOR_APPOINTMENTS;
            this.pendingAppointmentsDate = sponsorAppointmentDates;
            view.showMustAcceptSchoolContactDialog(SponsorLeadEngagmentType.SPONSOR_APPOINTMENTS);
            return false;
        }
    }

    /**
     * Submits the lead, then records a COMPLETED progression with the same dates, so
     * refreshAppointments will show them next time. Analytics gets the number of dates, e.g. 3 for
     * three chosen slots. The screen is then finished, and the method always returns true.
     */
    private boolean doPostSponsorFormAppointment(SponsorInfo sponsor, String sponsorAccountId,
                                                 List<SponsorAppointmentDate> sponsorAppointmentDates) {


        contentDatasource.submitSponsorLeadAppointment(sponsorAccountId, campusId,
                SponsorLeadEngagmentType.SPONSOR_APPOINTMENTS, sponsor.id(), sponsorAppointmentDates);
        contentDatasource.setNewSponsorFormAppointmentProgression(sponsorAccountId, campusId,
                SponsorLeadEngagmentType.SPONSOR_APPOINTMENTS, sponsor.id(), SponsorLeadProgressionStatus.COMPLETED, sponsorAppointmentDates);

        AnalyticsUtils.trackConfirmCall(this.analyticsManager, sponsor.getTitle(), sponsorAppointmentDates.size());

        onSendFormCompleted();

        return true;

    }

    /**
     * resolvedSponsor only gates the lookup; the query uses the sponsorId field, which loadData
     * took from the same nested sponsor. A missing progression and one with an empty date list
     * both show the empty state.
     */
    private void refreshAppointments(SponsorInfoWithMedias sponsor, SponsorId resolvedSponsor, String campusId) {

        if (resolvedSponsor != null) {
            SponsorAppointmentLeadProgression progression = contentDatasource.getProgressionForSponsorAppointments(sponsorId, campusId, SponsorLeadEngagmentType.SPONSOR_APPOINTMENTS, sponsor.getSponsorInfo().id());
            if (progression == null || progression.appointmentDates().isEmpty()) {
                view.showWithNoAppointments();
            } else {
                view.showWithAppointments(progression.appointmentDates());
            }
        } else {
            view.showWithNoAppointments();
        }
    }

}
