/*
 * Drives the event details screen: it fetches an event asynchronously, renders its content and
 * address, and chooses which action buttons to show. The choice depends on whether the app flavor
 * can generate leads, whether registration is enabled, whether a completed lead already exists and
 * whether the event has ended. Registering flows from the register click through campus selection
 * to a school-contact consent gate, then posts the lead. If consent is missing, the sponsor and
 * campus are parked in pending fields until onSchoolContactAccepted. Most handlers read the event
 * field, so loadEvent must have completed successfully first.
 */
package com.jaldevan.balthazar.android.ui.main.events.details;

import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgressionStatus;
import com.jaldevan.balthazar.android.core.model.events.Address;
import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorId;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.FormatUtils;
import com.jaldevan.balthazar.android.utils.SponsorUtils;

import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

class EventsDetailsPresenter extends BasePresenter<EventsDetailsMvp.IView> implements EventsDetailsMvp.IPresenter {

    private final IBusinessDatasource contentDatasource;
    private final IAnalyticsManager analyticsManager;
    private final ILoginDatasource loginDataSource;

    /**
     * Assigned only when a fetch returns a non-null event; the click handlers dereference it.
     */
    private Event event;
    /**
     * Cached during loading for the analytics calls in register and lead posting; the calendar and
     * share handlers fetch their own copy instead.
     */
    private SponsorInfo sponsorInfo;

    /**
     * Captured by onCampusSelectedForRegister when school contact is not yet accepted;
     * onSchoolContactAccepted reads them to post the lead.
     */
    private SponsorId pendingSponsorId;
    private String pendingCampusId;

    /**
     * Set when a lead is posted, so the toast appears only after the confirmation dialog is
     * dismissed.
     */
    private boolean hasPendingToastToDisplay;

    EventsDetailsPresenter(IBusinessDatasource contentDatasource,
                           IAnalyticsManager analyticsManager,
                           ILoginDatasource loginDataSource) {
        this.contentDatasource = contentDatasource;
        this.analyticsManager = analyticsManager;
        this.loginDataSource = loginDataSource;
    }

    @Override
    public void loadEvent(final String eventId) {
        // The progress bar stays visible until onGetEventCompleted hides it.
        this.view.toggleProgresBar(true);
        this.contentDatasource.fetchEventWithLogo(eventId, EventsDetailsPresenter.this::onGetEventCompleted);
    }

    private void onGetEventCompleted(Event event) {
        // The fetch may finish after the view detaches, so all rendering is skipped when the view
        // is null.
        if (this.view != null) {
            this.view.toggleProgresBar(false);
            if (event != null) {
                this.event = event;
                this.view.displayEventContent(event, event.getContent());
                Address address = event.getAddress();
                if (address == null) {
                    this.view.hideAddress();
                } else {
                    // A null street becomes an empty first line and the zip is followed by a
                    // space; for street "S", zip "Z" and city "C" the text is "S\nZ C", and with
                    // only a city it is "\nC".
                    StringBuilder fullAddress = new StringBuilder(address.getStreetAddress() != null ? address.getStreetAddress() : "");
                    fullAddress.append("\n");
                    if (!TextUtils.isEmpty(address.getZipCode())) {
                        fullAddress.append(address.getZipCode());
                        fullAddress.append(" ");
                    }
                    if (!TextUtils.isEmpty(address.getCityName())) {
                        fullAddress.append(address.getCityName());
                    }
                    this.view.setAddressText(fullAddress.toString());
                }

                // Lead-capable flavors with registration enabled get the lead-aware button logic;
                // every other case shows the calendar button and, if the event has a URL, a
                // details button.
                if (FlavorUtils.canGenerateLeads() && event.getRegistrationEnabled()) {
                    if (FlavorUtils.canGenerateLeads()) {
                        sponsorInfo = contentDatasource.getSponsorInfoForEvent(event);
                        if (sponsorInfo != null) {
                            analyticsManager.sendPage(AnalyticsPage.EVENT_DETAIL, event.getTitle(), sponsorInfo.getTitle());
                        }
                        refreshButtonsStatus();
                    }
                } else {
                    this.view.showAddToCalendarButton();
                    if (!TextUtils.isEmpty(event.getUrl())) {
                        this.view.setRegisterButtonAsDetails();
                    } else {
                        this.view.hideRegisterButton();
                    }
                }
            } else {
                this.view.displayEmptyContent();
            }
        }
    }

    /**
     * Assumes both the event and the view are non-null.
     */
    private void refreshButtonsStatus() {
        // Once a completed lead exists, registering is replaced by the same calendar/details
        // layout used for non-lead events.
        if (isLeadExistForEvent() || !FlavorUtils.canGenerateLeads()) { //USER IS ALREADY REGISTERED TO THIS EVENT FOR THIS SPONSOR
            this.view.showAddToCalendarButton();
            if (!TextUtils.isEmpty(this.event.getUrl())) {
                this.view.setRegisterButtonAsDetails();
            } else {
                this.view.hideRegisterButton();
            }
        } else {
            Date end = event.getDateEnd();
            // An event with no end date is treated as ending at its start.
            Date effectiveEnd = end == null ? event.getDateStart() : end;
            LocalDate localDate = new LocalDate();
            localDate.toDateTimeAtStartOfDay();
            // Today's local midnight, so the register button is shown while the effective end is
            // later than that instant and the event lists at least one sponsor; an event ending
            // yesterday hides it.
            Date now = localDate.toDate();
            if (now.before(effectiveEnd) && !event.sponsorsIdsList().isEmpty()) {
                this.view.showRegisterButton();
            } else {
                this.view.hideRegisterButton();
            }
        }
    }

    @Override
    public void onRegisterButtonClicked() {
        // Tracked before the null check, so the click is recorded even without a loaded event.
        AnalyticsUtils.trackClickSubscribeEventEvent(analyticsManager, this.sponsorInfo, this.event);
        if (this.event != null) {
            List<SponsorCampus> campusList = this.event.getCampusList();
            // Several campuses let the user pick one; with a single campus it is used directly,
            // and with none the lead is posted with a null campus.
            if (campusList.size() > 1) {
                view.showCampusListMenu(campusList);
            } else if (campusList.size() == 1) {
                this.onCampusSelectedForRegister(campusList.get(0));
            } else {
                this.onCampusSelectedForRegister(null);
            }
        }
    }

    /**
     * Checks local progression records for a COMPLETED status. With campuses, each campus is
     * checked and the sponsor id may be null; without campuses a sponsor is required, otherwise
     * the result is false.
     */
    private boolean isLeadExistForEvent() {
        if (this.event == null) {
            return false;
        }

        String sponsorId = null;
        if (this.event.getSponsor() != null) {
            sponsorId = this.event.getSponsor().getId();
        }

        List<SponsorCampus> campusList = this.event.getCampusList();
        if (!campusList.isEmpty()) {
            for (SponsorCampus campus : campusList) {
                SponsorLeadProgression progression = contentDatasource.getProgressionForSponsorLead(sponsorId, campus.getId(), SponsorLeadEngagmentType.EVENT, this.event.id());
                if (progression != null && progression.status() == SponsorLeadProgressionStatus.COMPLETED) {
                    return true;
                }
            }
        } else if (sponsorId != null) {
            SponsorLeadProgression progression = contentDatasource.getProgressionForSponsorLead(sponsorId, null, SponsorLeadEngagmentType.EVENT, this.event.id());
            return progression != null && progression.status() == SponsorLeadProgressionStatus.COMPLETED;
        }
        return false;
    }

    @Override
    public void onCampusSelectedForRegister(SponsorCampus campus) {
        Event event = this.event;
        SponsorId sponsorId = event.getSponsor();
        String campusId = campus != null ? campus.getId() : null;
        // The lead is posted immediately only if the user has already accepted school contact;
        // otherwise the consent dialog is shown and the lead waits.
        if (SponsorUtils.isSchoolContactAccepted(loginDataSource)) {
            doPostSponsorLeadForSponsorId(event, sponsorId, campusId);
        } else {
            this.pendingSponsorId = sponsorId;
            this.pendingCampusId = campusId;
            view.showMustAcceptSchoolContactDialog(SponsorLeadEngagmentType.EVENT);
        }
    }

    /**
     * Submits the lead, then records a COMPLETED progression locally so isLeadExistForEvent turns
     * true and the refreshed buttons no longer offer registration. The sponsor id must be
     * non-null.
     */
    private void doPostSponsorLeadForSponsorId(Event event, SponsorId sponsorId, @Nullable String campusId) {
        AnalyticsUtils.trackLeadSubscribeEventEvent(analyticsManager, sponsorInfo, event);
        contentDatasource.submitSponsorLead(sponsorId.getId(), SponsorLeadEngagmentType.EVENT, event.id(), campusId);
        this.contentDatasource.setNewSponsorFormProgression(sponsorId.getId(), campusId, SponsorLeadEngagmentType.EVENT, event.id(), SponsorLeadProgressionStatus.COMPLETED);

        // Set before the dialog is shown so that dismissing it triggers the confirmation toast.
        this.hasPendingToastToDisplay = true;
        if (this.view != null) {
            this.view.showLeadSentConfirmationDialog();
            this.view.showSharingCard();
        }

        // Skipped when the view has detached, since refreshButtonsStatus uses the view without a
        // check.
        if (this.view != null) {
            refreshButtonsStatus();
        }
    }

    @Override
    public void onConfirmContactButtonClicked() {
        AnalyticsUtils.trackRGPDPopinSchoolContactAccept(analyticsManager);
        this.view.showProgressSchoolContactAcceptance();
        // The lead is not posted here; onSchoolContactAccepted posts it from the pending fields.
        SponsorUtils.acceptSchoolContact(loginDataSource);
    }

    @Override
    public void onSchoolContactAccepted() {
        // Acts only if an earlier campus selection was parked while waiting for consent.
        if (this.pendingSponsorId != null) {
            doPostSponsorLeadForSponsorId(event, this.pendingSponsorId, this.pendingCampusId);
        }
    }

    @Override
    public void onShowLeadSentConfirmationDialogDismissed() {
        if (this.hasPendingToastToDisplay) {
            this.view.showToastMessageConfirmation();
        }
        // Cleared on every dismissal, so the toast appears at most once per posted lead.
        this.hasPendingToastToDisplay = false;
    }

    @Override
    public void onConfirmContactCanceled() {
        AnalyticsUtils.trackRGPDPopinSchoolContactRefuse(analyticsManager);
    }

    @Override
    public void onSchoolContactAcceptanceFailedWithNetworkError() {
        AnalyticsUtils.trackRGPDPopinSchoolContactAcceptFailedWithNetworkError(analyticsManager);
    }

    @Override
    public void onAddToCalendarDialogDismissed() {
        this.view.showSharingCard();
    }

    @Override
    public void onAddressClicked() {
        if (this.event.getAddress() != null) {
            this.view.launchViewLocationIntent(this.event.getAddressAsString());
        }
    }

    @Override
    public void onAddToCalendarButtonClicked() {
        Event event = this.event;
        // Sponsor info is looked up again here; the calendar intent is launched even when none is
        // found.
        SponsorInfo sponsorInfo = this.contentDatasource.getSponsorInfoForEvent(event);
        if (sponsorInfo != null) {
            AnalyticsUtils.trackAddEventCalendarEvent(this.analyticsManager, sponsorInfo.getTitle(), this.event.getTitle());
        }
        this.view.launchAddToCalendarIntent(event.getTitle(), event.getDateStart(), event.getDateEnd(), event.getAddressAsString(), event.getEntireDays());
    }

    @Override
    public void onShareButtonClicked() {
        SponsorInfo sponsorInfo = this.contentDatasource.getSponsorInfoForEvent(this.event);
        // With sponsor info the share dialog includes the sponsor title; otherwise the variant
        // without sponsor info is used.
        if (sponsorInfo != null && this.event != null && this.event != null) {
            this.view.displayShareDialog(SharingType.EVENT, this.event.id(), this.event.getTitle(), sponsorInfo.getTitle(), FormatUtils.formatDate(this.event.getDateStart()));
        } else if (this.event != null && this.event != null && sponsorInfo == null) {
            this.view.displayShareDialog(SharingType.EVENT_NO_SPONSOR_INFO, this.event.id(), this.event.getTitle(), FormatUtils.formatDate(this.event.getDateStart()));
        }
        // Tracked whether or not a dialog was shown.
        AnalyticsUtils.trackShareActionFrom(this.analyticsManager, "event_subscription");
    }

    @Override
    public void onDetailsButtonClicked() {
        if (this.event != null && this.event != null) {
            this.view.launchUrlIntent(this.event.getUrl());
        }
    }
}
