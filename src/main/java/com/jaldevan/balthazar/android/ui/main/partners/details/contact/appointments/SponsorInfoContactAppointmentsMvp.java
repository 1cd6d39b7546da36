/*
 * Contract between the appointments screen and its presenter. IView lists what the presenter may
 * ask the screen to show. IPresenter lists the user actions and results the screen forwards:
 * loading, dialog answers, the acceptance outcome from the event, and the chosen dates.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact.appointments;

import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

/**
 * Contract of the screen where the user picks appointment dates with a partner.
 */
interface SponsorInfoContactAppointmentsMvp {

    interface IView extends Mvp.IView {
        /**
         * Receives saved dates, which the activity caps at three rows.
         */
        void showWithAppointments(List<SponsorAppointmentDate> appointmentDates);
        void showWithNoAppointments();
        void showMustAcceptSchoolContactDialog(SponsorLeadEngagmentType engagementType);
        void showProgressSchoolContactAcceptance();
        /**
         * The flags report whether school contact was accepted and whether the form was sent.
         */
        void finishScreen(boolean isSchoolContactAccepted, boolean isFormSent);
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        void loadData(SponsorInfoWithMedias sponsor, String campusId);
        void onConfirmContactButtonClicked();
        void onConfirmContactCanceled();
        void onSchoolContactAccepted();
        void onSchoolContactAcceptanceFailedWithNetworkError();
        void onSendFormCompleted();
        void onShowLeadSentConfirmationDialogDismissed();
        /**
         * Gets the dates in row order, and only after every row has passed its check.
         */
        boolean onButtonValidateAppointmentClicked(List<SponsorAppointmentDate> sponsorAppointmentDates);
    }
}
