/*
 * Contract between the contact-confirmation dialog and its presenter. The presenter pushes the
 * user's name fields and personal info to the view and asks it to open editors or close. The view
 * forwards button clicks, name edits and cancellation.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.engagement;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.Date;

interface ContactConfirmationDialogMvp {

    interface IView extends Mvp.IView {

        /**
         * Receives the logged user's fields as read, any of which may be null.
         */
        void displayName(String name, String lastName, Date birthdate, String email);

        /**
         * Each pair is a label and a value; a null pair is not shown.
         */
        void displayPersonalInfo(Pair<String, String> firstName, Pair<String, String> lastName, Pair<String, String> phoneNumber, Pair<String, String> email);

        /**
         * Requested when confirming with a phone field whose value is empty.
         */
        void openEditPersonalInfoDialog();

        void openEditProfileNamePage();

        void dismissDialog();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void loadData();

        void onPositiveButtonClicked();

        void onNegativeButtonClicked();

        void onEditNameClicked();

        /**
         * Called after the name is edited, so the presenter reloads what it shows.
         */
        void onUserNameChanged();

        void onDialogCancelled();
    }
}
