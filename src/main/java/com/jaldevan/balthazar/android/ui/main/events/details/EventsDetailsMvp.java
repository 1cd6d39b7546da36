/*
 * Declares the event page's contract. The view shows content, address, register and calendar
 * buttons, the campus menu, the contact acceptance dialog and confirmations, and launches map and
 * calendar intents. The presenter loads the event and receives each user action, including the
 * outcome of the contact acceptance step.
 */
package com.jaldevan.balthazar.android.ui.main.events.details;

import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus;
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView;
import com.jaldevan.balthazar.android.ui.core.mvp.ISharingView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.Date;
import java.util.List;

/**
 * Contract of an event's page: its content, address, registration and calendar actions.
 */
interface EventsDetailsMvp {

    /**
     * Also extends ISponsorFormRedirectView, so an implementation must cover that redirection
     * contract as well.
     */
    interface IView extends Mvp.IView, ISharingView, ISponsorFormRedirectView {
        void toggleProgresBar(boolean visible);
        void displayEventContent(Event event, String content);
        void displayEmptyContent();
        void setAddressText(String address);
        void hideAddress();
        void showRegisterButton();
        void hideRegisterButton();
        void setRegisterButtonAsDetails();
        void showAddToCalendarButton();
        void showCampusListMenu(List<SponsorCampus> campusList);
        void showMustAcceptSchoolContactDialog(SponsorLeadEngagmentType engagementType);
        void showProgressSchoolContactAcceptance();
        void showLeadSentConfirmationDialog();
        void showToastMessageConfirmation();
        void showSharingCard();
        void launchViewLocationIntent(String address);
        void launchAddToCalendarIntent(String title, Date dateStart, Date dateEnd, String address, boolean entireDays);
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        /**
         * EventActivity passes the raw extra, which may be an id or an alias.
         */
        void loadEvent(String eventId);
        void onRegisterButtonClicked();
        void onCampusSelectedForRegister(SponsorCampus campus);
        void onConfirmContactButtonClicked();
        void onConfirmContactCanceled();
        /**
         * The contact step ends through exactly one of these two calls from the view; cancellation
         * goes through onConfirmContactCanceled instead.
         */
        void onSchoolContactAccepted();
        void onSchoolContactAcceptanceFailedWithNetworkError();
        void onShowLeadSentConfirmationDialogDismissed();
        void onAddToCalendarDialogDismissed();
        void onAddressClicked();
        void onAddToCalendarButtonClicked();
        void onShareButtonClicked();
        void onDetailsButtonClicked();
    }
}
