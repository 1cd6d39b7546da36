package com.jaldevan.balthazar.android.ui.core.forms;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormDisplayCondition;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldType;
import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Manages forms domain
 */
public class FormStepPresenter extends BasePresenter<FormStepMvp.IFormStepView> implements FormStepMvp.IFormStepPresenter, Parcelable {
    //region VAR

    /**
     * A member variable stated as Parcelable.Creator<T>. It must also have a static field called CREATOR,
     * which is an object implementing the Parcelable.Creator interface.
     */
    public static final Parcelable.Creator<FormStepPresenter> CREATOR = new Parcelable.Creator<FormStepPresenter>() {
        /**
         * read your object's data back in
         *
         * @param parcel
         * @return
         */
        @Override
        public FormStepPresenter createFromParcel(Parcel parcel) {
            return new FormStepPresenter(parcel);
        }

        /**
         * an object array for an array of your objects.
         *
         * @param size
         * @return
         */
        @Override
        public FormStepPresenter[] newArray(int size) {
            return new FormStepPresenter[size];
        }
    };
    private final Form form;
    /**
     * Values from current backstack of steps
     */
    private final List<FormStepValues> formValuesBackStack;
    /**
     * Media list to display in profiling steps
     */
    private List<MediaWithFile> mediaList;

    /**
     * Map to keep track of values steps skipped while comming back to a previous unlocked step when coming from the summary view
     */
    private Map<String, FormStepValues> formStepValuesPopped;

    /**
     * Is summary displayed
     */
    private boolean isSummaryDisplayed;
    /**
     * Summary built
     */
    private Map<FormStep, List<Pair<String, String>>> summary = new LinkedHashMap<>();

    /**
     * Analytics manager
     */
    private IAnalyticsManager analyticsManager;

    private boolean needPhoneNumberValidation;

    private boolean isSchoolContactAccepted;

    private FormStep firstStepNotLocked = null;

    //endregion

    //region CTOR

    public FormStepPresenter(Form form, List<MediaWithFile> mediaList) {
        this.formStepValuesPopped = new HashMap<>();
        this.form = form;
        this.mediaList = mediaList;
        this.formValuesBackStack = new ArrayList<>();
    }

    /**
     * Reconstructs the object from a parcel
     *
     * @param in
     */
    protected FormStepPresenter(Parcel in) {
        // Popped values and summary state are not parcelled, so a restored presenter starts
        // without them.
        this.formStepValuesPopped = new HashMap<>();
        // Fields must be read in the same order writeToParcel writes them: form, back stack, then
        // media list.
        form = (Form) in.readValue(Form.getFormClassLoader());
        formValuesBackStack = in.createTypedArrayList(FormStepValues.CREATOR);
        try {
            // A media list that cannot be read falls back to an empty list so the rest of the
            // state is still restored.
            mediaList = MediaWithFile.Companion.readFromParcel(in);
        } catch (Exception e) {
            mediaList = new ArrayList<>();
        }
    }

    //endregion

    //region IPresenter

    @Override
    public void attachView(FormStepMvp.IFormStepView view) {
        super.attachView(view);

        // Must be set before displaying the step, because doDisplayStep sends a page to it without
        // a null check.
        analyticsManager = this.view.getAnalyticsManager();

        displayCurrentFormStep();
    }

    @Override
    public void detachView() {
        super.detachView();
        this.analyticsManager = null;
    }

    //endregion

    //region IFormStepPresenter

    @Override
    public void onSingleChoiceSelectClicked(FormField selectedField, FormFieldValue value, boolean needValidation) {
        FormStepValues currentFormStepValues = getCurrentFormValues();
        FormStep currentFormStep = currentFormStepValues.getStep();
        List<FormField> currentFields = currentFormStep.fieldList();

        //If only one field -> validate the current step
        if (needValidation || (currentFields != null && currentFields.size() == 1 && selectedField.equals(currentFields.get(0)))) {

            //Create temporary map and add values to current step
            Map<String, FormFieldValue> values = new HashMap<>();
            values.put(selectedField.name(), value);
            currentFormStepValues.addValues(values);

            //Go to next step
            goToNextStep();
        }
    }

    @Override
    public void onValidateStepButtonClicked(Map<String, FormFieldValue> valuesEntered) {
        FormStepValues formStepValues = getCurrentFormValues();
        // Old values of the step are cleared first so fields left out of the new map do not
        // survive.
        formStepValues.removeValues();
        formStepValues.addValues(valuesEntered);

        FormStep formStep = formStepValues.getStep();
        Map<String, FormFieldValue> values = valuesEntered;

        // An invalid step is logged and stays on screen.
        if (FormUtils.validateCurrentStep(formStep.fieldList(), values)) {
            goToNextStep();
        } else {
            Timber.w("Step not valid ??? =" + formStep.name());
        }
    }

    @Override
    public boolean handleBackToPreviousStep() {
        boolean handled = true;

        // Back while the summary is shown only hides it; the back stack is left untouched.
        if (isSummaryDisplayed) {
            view.hideSummaryView(true);
            isSummaryDisplayed = false;
        } else {
            //Remove values
            if (popFormStepValues()) {

                //Display current step
                displayCurrentFormStep();
            } else {
                handled = false;
            }
        }

        return handled;
    }

    /**
     * Track validate step in analytics
     */
    private void trackValidateStep() {
        if (analyticsManager != null) {
            FormStep formStep = getCurrentFormValues().getStep();
            if (formStep != null) {
                AnalyticsUtils.trackValidateProfilingStep(analyticsManager, formStep);
            }
        }
    }

    /**
     * Display form step needed
     */
    private void displayCurrentFormStep() {
        //If there is no value already entered -> add first step values (for back button)
        if (formValuesBackStack.size() == 0) {
            // The first step of the form is pushed once so there is always a current step and a
            // base for back navigation.
            pushFormStepValues(new FormStepValues(form.stepList().get(0)));
        }

        FormStep currentFormStep = getCurrentFormValues().getStep();
        doDisplayStep(currentFormStep);
    }

    private void doDisplayStep(FormStep currentFormStep) {
        // Récolte des données rentrées par l'utilisateur
        Map<String, FormFieldValue> previousValues = new HashMap<>();
        // After returning from the summary, values of popped steps are merged in first so later
        // steps can still show them; back stack values then override on the same field names.
        if (formStepValuesPopped.isEmpty()) {
            previousValues = getEnteredValues();
        } else {
            //Add values to be displayed on current step in placeholders, excepted the last backstack)
            for (FormStepValues stepValue : formStepValuesPopped.values()) {
                previousValues.putAll(stepValue.getValues());
            }

            int count = formValuesBackStack.size();
            for (int i = 0; i < count; i++) {
                FormStepValues values = formValuesBackStack.get(i);
                previousValues.putAll(values.getValues());
            }
        }

        // Ajout des champs de type "HIDDEN"
        for(FormField f : currentFormStep.fieldList()){
            // Hidden fields with a fixed value are injected as entered values, provided their
            // display condition, if any, holds.
            if(f!= null && f.type()== FormFieldType.HIDDEN){
                if (f.memberValue()!=null){
                    FormDisplayCondition displayCondition = f.displayCondition();
                    if(displayCondition==null
                        || FormUtils.validateCondition(getEnteredValues(), displayCondition)){
                        previousValues.put(f.name(),f.memberValue());
                    }
                }
            }
        }


        //Build summary (to rebuild the images if update)
        buildSummary();

        //Display current step
        List<FormField> currentFormStepFields = currentFormStep.fieldList();
        view.displayFormStep(currentFormStep.name(), currentFormStep.title(), currentFormStep, currentFormStepFields, previousValues, mediaList, summary);
        view.notifyCurrentStep(currentFormStep.getStepIndex());

        // Remembers the first step that is not locked, used to decide which step is drawn as the
        // first one.
        if (firstStepNotLocked == null && !currentFormStep.isReallyLocked()) {
            firstStepNotLocked = currentFormStep;
        }

        if (currentFormStep.name() != null && firstStepNotLocked != null && currentFormStep.name().equals(firstStepNotLocked.name())) {
            view.displayAsFirstStep();
        } else {
            view.displayAsOtherSteps();
        }

        // Locked steps are skipped silently, so only unlocked steps send a page view.
        if (!currentFormStep.isReallyLocked()) {
            analyticsManager.sendPage(AnalyticsPage.PROFILE_STEP, currentFormStep.name());
        }
    }

    @Override
    public void goToNextStep() {
        trackValidateStep();
        // A null next step means the form is finished: the first time shows the summary, the
        // second submits.
        FormStep nextStep = getNextStep();
        if (nextStep != null) {
            pushFormStepValues(new FormStepValues(nextStep));

            //Display current step
            displayCurrentFormStep();
        } else {
            // Add phone number on form submit
            String phoneNumber = null;
            if (needPhoneNumberValidation) {
                phoneNumber = getPhoneFieldNumber();
            }

            if (!isSummaryDisplayed) {
                //Display summary
                buildSummary();
                isSummaryDisplayed = true;
                view.displaySummary(summary, isSchoolContactAccepted);
            } else {
                //Submit entire form
                view.submitEntireForm(form, formValuesBackStack, phoneNumber);
            }
        }
    }

    @Override
    public void returnToStepFromSummary(Set<FormStep> availableStepsFromFirstToLast, FormStep backToStep) {
        //Loop on back stack to clear values (starting at last form step values)
        formStepValuesPopped.clear();

        // Steps are walked from last to first, popping one back stack entry per step until the
        // target step is reached.
        ArrayList<FormStep> availableStepsReversed = new ArrayList<>(availableStepsFromFirstToLast);
        Collections.reverse(availableStepsReversed);

        //Iterate on steps
        for (FormStep formStep : availableStepsReversed) {
            if (formStep.name() == null) continue;
            //Stop to last formStep
            if (formStep.name().equalsIgnoreCase(backToStep.name())) {
                break;
            }
            // The base entry is never recorded as popped, matching popFormStepValues which keeps
            // at least one unlocked step.
            if (formValuesBackStack.size() > 1) {
                FormStepValues formStepValuesPopped1 = formValuesBackStack.get(formValuesBackStack.size() - 1);
                formStepValuesPopped.put(formStep.name(), formStepValuesPopped1);
            }
            popFormStepValues();
        }

        // Previous summary is invalid, need to reset it
        isSummaryDisplayed = false;
        doDisplayStep(backToStep);

        if (backToStep != null) {
            if (backToStep.getStepIndex() == 0 && view != null) {
                view.displayAsFirstStep();
            }
        }
    }

    @Override
    public void returnToPreviousStepAfterFetchError(FormField field) {
        handleBackToPreviousStep();
    }

    @Override
    public void setNeedPhoneValidation(boolean needPhoneValidation) {
        this.needPhoneNumberValidation = needPhoneValidation;
    }

    private String getPhoneFieldNumber() {

        FormFieldValue value = getCurrentFormValues().getValue(FormFieldType.PHONE.apiValue());
        if (value instanceof FormFieldValueString) {
            return ((FormFieldValueString) value).value();
        }
        return "";
    }

    //endregion

    private FormStepValues getCurrentFormValues() {
        FormStepValues formStepValues;
        // Both branches return the last entry; the stack must not be empty or get(0) throws.
        if (formValuesBackStack.size() > 1) {
            formStepValues = formValuesBackStack.get(formValuesBackStack.size() - 1);
        } else {
            formStepValues = formValuesBackStack.get(0);
        }

        return formStepValues;
    }

    private void pushFormStepValues(FormStepValues formStepValues) {
        formValuesBackStack.add(formStepValues);
    }

    private boolean popFormStepValues() {
        boolean coming_back_at_the_start_instruction = true;

        // If true, means you could go back one more time
        if (countFormStepUnlockedRemainingInBackStack() > 1) {
            //We can pop current step values
            formValuesBackStack.remove(formValuesBackStack.size() - 1);

            try {

                // instant remove of values until first step remaining unlocked found
                int lastIndex = formValuesBackStack.size() - 1;
                // Locked steps just under the removed one are dropped too, so back lands directly
                // on an unlocked step.
                popUntilFirstStepUnlocked(lastIndex);
            } catch (Exception e) {
                Timber.e("Could not find previous step not locked when poping values");
            }
            // Reports not handled only if the stack ended up empty, letting the caller leave the
            // screen.
            coming_back_at_the_start_instruction = formValuesBackStack.isEmpty();
        } else if (formValuesBackStack.size() == 1) {
            view.displayAsFirstStep();
        }

        return !coming_back_at_the_start_instruction;
    }

    /**
     * @return number of step remaining unlocked in the form step stack
     */
    private int countFormStepUnlockedRemainingInBackStack() {
        int countFormStepUnlocked = 0;
        for (FormStepValues values : formValuesBackStack) {
            if (!values.getStep().isReallyLocked()) {
                countFormStepUnlocked++;
            }
        }
        return countFormStepUnlocked;
    }

    /**
     * Remove until reaching the first step unlocked.
     *
     * @param fromEndIndex
     */
    private void popUntilFirstStepUnlocked(int fromEndIndex) {
        // Walks down from the given index removing locked entries and stops at the first unlocked
        // one; the index stays valid because only the tail is removed.
        int i = fromEndIndex;
        while (i >= 0) {
            if (formValuesBackStack.get(i).getStep().isReallyLocked()) {
                formValuesBackStack.remove(i);
                i--;
            } else {
                return;
            }
        }
    }

    /**
     * Retrieve the next step to be displayed in stand form
     *
     * @return Step
     */
    private FormStep getNextStep() {
        FormStep currentStep = getCurrentFormValues().getStep();

        // The next step is chosen from all values on the back stack, so display conditions can
        // depend on any earlier step.
        Map<String, FormFieldValue> previousValues = getEnteredValues();
        return FormUtils.getNextStep(form.stepList(), currentStep, previousValues);
    }

    /**
     * Return previous entered values to allow condition check
     *
     * @return Map of all previous values
     */
    private Map<String, FormFieldValue> getEnteredValues() {
        // Later steps overwrite earlier ones when field names repeat, since entries are merged in
        // stack order.
        Map<String, FormFieldValue> previousValues = new HashMap<>();

        //Add values to be displayed on current step in placeholders
        int count = formValuesBackStack.size();
        for (int i = 0; i < count; i++) {
            FormStepValues values = formValuesBackStack.get(i);
            previousValues.putAll(values.getValues());
        }

        return previousValues;
    }

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(form);
        dest.writeTypedList(formValuesBackStack);
        // Written last so a failure reading the media list cannot shift the other fields when
        // restoring.
        dest.writeTypedList(mediaList);
    }
    //endregion

    //region BUILD_SUMMARY

    private void buildSummary() {
        // Rebuilt from scratch each time so steps popped off the stack disappear from the summary.
        summary.clear();

        for (FormStepValues stepValues : formValuesBackStack) {
            addStepValuesToSummary(stepValues.getStep(), stepValues);
        }
    }

    /**
     * Do add step values to the summary that should eventually be dislayed to user
     *
     * @param formStep    the step of the values
     * @param stepValues  displayed on the step
     */
    private void addStepValuesToSummary(FormStep formStep, FormStepValues stepValues) {

        // Locked steps are left out of the summary entirely.
        if (formStep.isReallyLocked()) {
            return; /* do nothing */
        }

        List<Pair<String, String>> labelToValues = new ArrayList<>();
        for (Map.Entry<String, FormFieldValue> value : stepValues.getValues().entrySet()) {
            Pair<String, String> labelsForField = getLabelsForField(formStep, value.getKey(), value.getValue());
            if (labelsForField != null) {
                labelToValues.add(labelsForField);

                // The acceptance flag follows the displayed value text, counting as accepted only
                // when it reads "true" in any case.
                if ("schoolContactAcceptance".equalsIgnoreCase(value.getKey())) {
                    isSchoolContactAccepted = Boolean.TRUE.toString().equalsIgnoreCase(labelsForField.second);
                }
            }
        }

        summary.put(formStep, labelToValues);
    }

    private Pair<String, String> getLabelsForField(FormStep formStep, String fieldName, FormFieldValue value) {
        if (TextUtils.isEmpty(fieldName)) {
            return null; // do nothing
        }

        for (FormField formField : formStep.fieldList()) {
            // Field names match ignoring case; a matching field with an empty label or value is
            // skipped and the search goes on.
            if (formField.name().equalsIgnoreCase(fieldName)) {

                String labelToShow = formField.label();
                String valueToShow = FormUtils.getValueAsLabelForField(formField, value);
                // If label or value is empty, skip

                if (TextUtils.isEmpty(labelToShow) || TextUtils.isEmpty(valueToShow)) {
                    continue; // do nothing
                }

                return new Pair<>(labelToShow, valueToShow);
            }
        }
        return null;
    }
    //endregion
}
