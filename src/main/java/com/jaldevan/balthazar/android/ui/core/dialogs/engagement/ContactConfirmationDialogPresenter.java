/*
 * Reads the logged user on each load, sends the name fields to the view and looks for the phone
 * profile field. That field's value decides whether confirming closes the dialog or opens the
 * personal-info editor. A name change reruns the whole load.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.engagement;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

/**
 * Shows the logged user's contact details for confirmation; a missing phone number must be filled
 * in before confirming.
 */
class ContactConfirmationDialogPresenter extends BasePresenter<ContactConfirmationDialogMvp.IView> implements ContactConfirmationDialogMvp.IPresenter {

    private final ILoginDatasource loginDatasource;
    /**
     * Label and value of the phone profile field, or null when the profile has none; set by
     * loadData and read when confirming.
     */
    private Pair<String, String> phoneNumber;

    ContactConfirmationDialogPresenter(IAnalyticsManager analyticsManager, ILoginDatasource loginDatasource) {
        this.loginDatasource = loginDatasource;
    }

    @Override
    public void loadData() {
        User user = loginDatasource.getLoggedUser();
        // With no user or no view nothing is shown, and phoneNumber keeps the value from any
        // earlier load.
        if (user == null || view == null) {
            return;
        }
        view.displayName(user.firstname(), user.lastname(), user.birthdate(), user.email());
        // Reset before scanning, so a reload never keeps a phone number from a previous user
        // state.
        phoneNumber = null;
        if (user.userProfile() != null && user.userProfile().profileItemList() != null) {
            for (UserProfileField field : user.userProfile().profileItemList()) {
                // Name match ignores case; if several fields match, the last one wins, and a null
                // value becomes "" so it counts as missing.
                if (FormUtils.PROFLING_FORM_FIELD_PHONE.equalsIgnoreCase(field.name())) {
                    phoneNumber = new Pair<>(field.title(), field.value() != null ? field.value().toString() : "");
                }
            }
        }
        // Only the phone pair is shown; the other slots are null and so hidden.
        view.displayPersonalInfo(null, null, phoneNumber, null);
    }

    @Override
    public void onPositiveButtonClicked() {
        if (view == null) {
            return;
        }
        // Example: a phone field with value "" opens the editor, while a profile without any phone
        // field closes the dialog.
        if (phoneNumber != null && TextUtils.isEmpty(phoneNumber.second)) {
            view.openEditPersonalInfoDialog();
        } else {
            view.dismissDialog();
        }
    }

    @Override
    public void onNegativeButtonClicked() {
        if (view != null) {
            view.dismissDialog();
        }
    }

    @Override
    public void onEditNameClicked() {
        if (view != null) {
            view.openEditProfileNamePage();
        }
    }

    @Override
    public void onUserNameChanged() {
        loadData();
    }

    @Override
    public void onDialogCancelled() {
        // nothing to do, the fragment tells its listener
    }
}
