package com.jaldevan.balthazar.android.ui.core.forms;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contract between the step-by-step form screen and its presenter.
 */
public interface FormStepMvp {
    interface IFormStepPresenter extends Mvp.IPresenter<IFormStepView> {
        /**
         * Goes to next step is it exist
         */
        void goToNextStep();

        /**
         * This method return true if the back button has been handled.
         * It returns false if nothing has been done.
         *
         * @return
         */
        boolean handleBackToPreviousStep();

        /**
         * Handle "back to step" clicked event
         *
         * @param availableStepsFromFirstToLast
         * @param backToStep
         */
        void returnToStepFromSummary(Set<FormStep> availableStepsFromFirstToLast, FormStep backToStep);

        /**
         * Handle fetch error event
         *
         * @param step
         */
        void returnToPreviousStepAfterFetchError(FormField step);

        /**
         * Handle click event on a simple choice step
         *
         * @param selectedField selected field
         * @param value         field value selected
         */
        void onSingleChoiceSelectClicked(FormField selectedField, FormFieldValue value, boolean needValidation);

        /**
         * Handle the event on validation button clicked
         *
         * @param valuesEntered values entered if step with lots of options
         */
        void onValidateStepButtonClicked(Map<String, FormFieldValue> valuesEntered);

        /**
         * When enabled, the phone field value of the current step is passed along when the whole
         * form is submitted.
         */
        void setNeedPhoneValidation(boolean needPhoneValidation);

    }

    /**
     * View side of the form; the presenter calls these methods as the user moves through steps and
     * the summary.
     */
    interface IFormStepView extends Mvp.IView {

        /**
         * Display current step
         *
         * @param formName
         * @param validationButtonText
         * @param currentStep
         * @param currentStepFields
         * @param previousValues
         * @param mediaList
         * @param summary
         */
        void displayFormStep(String formName, String validationButtonText, FormStep currentStep, List<FormField> currentStepFields, Map<String, FormFieldValue> previousValues,
                             List<MediaWithFile> mediaList, Map<FormStep, List<Pair<String, String>>> summary);

        /**
         * Display summary (last step)
         *
         * @param summary
         * @param isSchoolContactAccepted
         */
        void displaySummary(Map<FormStep, List<Pair<String, String>>> summary, boolean isSchoolContactAccepted);

        /**
         * hide or show the view containing the list of selected steps
         */
        void hideSummaryView(boolean hide);

        /**
         * show validate button
         */
        void displayValidateButton();

        /**
         * hide validate button
         */
        void hideValidateButton();

        /**
         * show view as profiling step
         */
        void displayAsFirstStep();

        /**
         * show view as other profiling steps
         */
        void displayAsOtherSteps();

        /**
         * Notify current step of profiling
         */
        void notifyCurrentStep(int currentStepIndex);

        /**
         * Skip profiling step because locked
         *
         * @param lockedStep
         */
        void skipFormStepLocked(FormStep lockedStep);

        /**
         * Submit entire form
         *
         * @param form
         * @param formStepValues
         */
        void submitEntireForm(Form form, List<FormStepValues> formStepValues, String phoneNumber);

        /**
         * Read by the presenter on attach; page tracking assumes it returns a non-null manager.
         */
        IAnalyticsManager getAnalyticsManager();
    }
}
