/*
 * Defines the contract between the profiling screen and its presenter. IView covers showing the
 * form, progress and errors, the RGPD and logout dialogs, and navigation away. IPresenter receives
 * the form's validity and submission, summary clicks and dialog answers, and mode flags. The view
 * should set those flags before it calls loadData.
 */
package com.jaldevan.balthazar.android.ui.login.profiling;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.ui.core.forms.FormStepValues;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

interface ProfilingMvp {

    interface IView extends Mvp.IView {

        /**
         * Receives the form together with the media list that arrived with it.
         */
        void initializeForm(Form form, List<MediaWithFile> mediaList);

        void setValidateButtonEnabled(boolean enabled);

        void displayContentProgressBar();

        void hideContentProgressBar();

        void displaySubmitProgressBar();

        void finishScreen();

        void hideSubmitProgressBar(boolean isSuccessful);

        void displayContentError(Error error);

        void displaySubmitError(Error error);

        void hideContentError();

        /**
         * isFirst is passed through unchanged from onSchoolContactAcceptanceChanged.
         */
        void showRGPDDialog(boolean isFirst);

        void setSchoolContactAccepted();

        void displayLogoutWarningDialog();

        void launchWelcomeScreen();

        void launchMainScreen();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void setIsInEditMode(boolean isInEditMode);

        void loadData();

        //Returns the logged-in user
        User getUserInfomation();

        void onFormValidityChanged(boolean isValid);

        /**
         * Each FormStepValues pairs one step with its field values.
         */
        void onFormSubmitted(Form form, List<FormStepValues> stepValuesList);

        void onSchoolContactAcceptanceChanged(Boolean isAccepted, boolean isFirst);

        void onSchoolContactAcceptedOnDialog();

        void onSchoolContactRefusedOnDialog();

        void onCancelLogoutWarningDialog();

        void onConfirmLogoutWarningDialog();

        void onSummaryMemberFieldClicked(FormStep section, Pair<String, String> userSpecialField);

        void onSummaryUserFieldClicked(String fieldName);

        void onContentErrorRetryButtonClicked();

        /**
         * When true, the next loadData requests all steps instead of the default set.
         */
        void setIsForceRefreshingAllSteps(boolean isForceRefreshingAllSteps);

        void setIsFirstTime(boolean isFirstTime);

        /**
         * The return value tells the caller whether the back event was consumed.
         */
        boolean handleBack();
    }
}
