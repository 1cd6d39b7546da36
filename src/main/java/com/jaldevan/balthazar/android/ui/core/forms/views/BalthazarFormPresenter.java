/*
 * Runs one step of a dynamic form. It decides which fields and select options appear by evaluating
 * display conditions against a shared map of current values. It validates each field and tells the
 * view which rows to add, insert or remove, and whether the step is valid. setFormFieldList must
 * run first, since it sets the step list, the value map and the validity map that every other
 * handler reads. Each value change then passes through validation, optional error display,
 * re-evaluation of every conditional field, and a validity refresh.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views;

import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.form.FormDisplayCondition;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormFieldTemplate;
import com.jaldevan.balthazar.android.core.model.form.FormFieldType;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidationState;
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueBooleanThreeStates;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.core.model.form.values.select.FormFieldValueSingleSelect;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

class BalthazarFormPresenter extends BasePresenter<BalthazarFormMvp.IBalthazarFormView> implements BalthazarFormMvp.IBalthazarFormPresenter {


    /**
     * Key of the field whose value decides the college flag sent with schoolContactAcceptance
     * changes.
     */
    private static final String FIELD_CURRENT_DEGREE = "currentDegree";
    /**
     * Compared case-insensitively with the string form of the currentDegree single-select value.
     */
    private static final String VALUE_CURRENT_DEGREE_COLLEGE = "5832cd2e655165f324c1c0f7";
    /**
     * Fields currently shown, kept index-aligned with the view's rows so that a position found
     * here is valid for view.addSelectItem, view.addItem and view.removeItem.
     */
    private List<FormField> displayedFormFieldList;
    /**
     * Displayed and locked fields, sent with every option-fetch request; fields revealed later are
     * appended and hidden ones removed.
     */
    private List<FormField> allFormFieldList = new ArrayList<>();
    private List<FormField> stepFieldList;
    /**
     * The caller's map is stored by reference and written to on every change, so the caller sees
     * the updated values.
     */
    private Map<String, FormFieldValue> currentFormFieldValues;
    private List<MediaWithFile> stepMedialList;
    /**
     * Holds the last validation result per field name; a displayed field with no entry counts as
     * invalid in refreshFormValidity.
     */
    private Map<String, FormFieldValidationState> fieldValidity = new HashMap<>();//key: fieldName
    /**
     * Set to true once a field loses focus; errors on value change are shown only after that.
     */
    private Map<String, Boolean> fieldFirstFocus  = new HashMap<>();
    //is used to optimise by remember previous value
    private boolean isFormValid = false;

    private final ILoginDatasource loginDataSource;


    public BalthazarFormPresenter(ILoginDatasource loginDataSource) {
        this.loginDataSource = loginDataSource;
    }

    @Override
    public void setFormFieldList(List<FormField> stepFieldList,
                                 Map<String, FormFieldValue> currentFormFieldValues,
                                 List<MediaWithFile> stepMedialList) {

        // Clears the view's old rows before rebuilding, so a second call does not stack rows on
        // top of the previous step.
        if(displayedFormFieldList!=null && displayedFormFieldList.size()>0) {
            view.removeAllItems();
        }

        this.stepFieldList = stepFieldList;
        this.stepMedialList = stepMedialList;
        this.currentFormFieldValues = currentFormFieldValues;
        displayedFormFieldList = new ArrayList<>();
        fieldValidity.clear();

        if(stepFieldList!=null) {
            int count = stepFieldList.size();
            FormField field;

            // first loop on fields : display the fields whose condition holds and validate each field
            for(int i=0; i<count; i++) {
                field = stepFieldList.get(i);

                String fieldName = field.name();
                FormFieldValue fieldValue = currentFormFieldValues.get(fieldName);
                if(fieldValue==null) {
                    // Falls back to the field's own value when the caller has none.
                    fieldValue = field.memberValue();
                }

                //Special case for schoolContactAcceptance: validate FALSE as UNKNOWN so the checkbox is unchecked initially
                if("schoolContactAcceptance".equalsIgnoreCase(fieldName)
                        && fieldValue instanceof FormFieldValueBooleanThreeStates
                        && fieldValue.value()==BooleanThreeState.FALSE) {
                    fieldValue = FormFieldValueBooleanThreeStates.create(BooleanThreeState.UNKNOWN);
                }

                FormDisplayCondition condition = field.displayCondition();
                //only fields without condition or with a valid condition are displayed
                if (condition == null || FormUtils.validateCondition(currentFormFieldValues, condition)) {
                    // Passing -1 appends, so fields appear in step order.
                    addFieldForDisplay(currentFormFieldValues, stepMedialList, field, fieldValue, -1);
                }

                String fieldname = field.name();

                // Every step field is validated, including hidden ones, using the possibly
                // substituted value.
                FormFieldValidationState validity = FormUtils.validateField(field, fieldValue, this.currentFormFieldValues);
                fieldValidity.put(fieldname, validity);
            }

            //second loop on fields : values are stored and display conditions are refreshed
            for(int i=0, cnt=stepFieldList.size(); i<cnt; i++) {
                field = stepFieldList.get(i);

                String fieldname = field.name();

                // Re-reads the map, so the schoolContactAcceptance substitution above does not
                // reach the stored value.
                FormFieldValue fieldValue = currentFormFieldValues.get(fieldname);
                if(fieldValue==null) {
                    fieldValue = field.memberValue();
                }

                // Stores the value in the map and shows or hides dependent fields. It needs the
                // first loop to have filled displayedFormFieldList so that positions can be looked
                // up.
                this.refreshFieldsAfterValueChanged(field, fieldValue);

                if (field.isFetchApiCall()) {
                    // Fetch-backed fields are validated with a null value, replacing the result
                    // from the first loop.
                    FormFieldValidationState validity = FormUtils.validateField(field, null, currentFormFieldValues);
                    fieldValidity.put(fieldname, validity);
                }
            }

            // Forced so the view always gets the initial validity, even if it equals the previous
            // one.
            this.refreshFormValidity(true);
        }
        allFormFieldList.addAll(displayedFormFieldList);
    }

    public boolean isSingleSelectUniqueFieldDisplayed() {
        boolean result = false;
        // Exactly one field with a non-empty name must be displayed; unnamed fields are ignored in
        // the count.
        if(displayedFormFieldList!=null && getDisplayedFormFieldListWithNameCount()==1) {
            FormField field = displayedFormFieldList.get(0);
            EnumSet<FormFieldTemplate> templateSet = EnumSet.of(FormFieldTemplate.DEFAULT, FormFieldTemplate.WITH_SUBFIELDS);
            // True for a single-choice SELECT with the DEFAULT, WITH_SUBFIELDS or GRID template.
            if(FormFieldType.SELECT.equals(field.type()) && templateSet.contains(field.template()) && !field.multiple()) {
                result =  true;
            }
            else if(FormFieldType.SELECT.equals(field.type())
                    && FormFieldTemplate.GRID==field.template()
                    && !field.multiple()) {
                result =  true;
            }
        }
        return result;
    }

    private int getDisplayedFormFieldListWithNameCount() {
        int count = 0;
        if(displayedFormFieldList!=null) {
            for(FormField field : displayedFormFieldList) {
                if(!TextUtils.isEmpty(field.name())) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void setFormFieldList(List<FormField> stepFieldList, Map<String, FormFieldValue> currentFormFieldValues, List<MediaWithFile> stepMediaList, List<FormField> lockedFieldList) {
        // Locked fields are added before the step is built, so they are present for any fetch
        // triggered while setting up.
        allFormFieldList.addAll(lockedFieldList);
        setFormFieldList(stepFieldList, currentFormFieldValues, stepMediaList);
    }

    @Override
    public void setLockedStepFormFieldList(List<FormField> lockedFieldList) {
        allFormFieldList.addAll(lockedFieldList);
    }

    private void addFieldForDisplay(Map<String, FormFieldValue> mapFieldValues,
                                    List<MediaWithFile> mediaList,
                                    FormField fieldToAdd,
                                    FormFieldValue fieldValue,
                                    int position) {

        // A SELECT field whose options list is null is never shown, even when its options are
        // fetched.
        if(FormFieldType.SELECT.equals(fieldToAdd.type())) {

            List<FormFieldOption> optionList = new ArrayList<>();
            List<FormFieldOption> fieldOptionList = fieldToAdd.options();

            if (fieldOptionList != null) {

                for (int j = 0 ; j < fieldOptionList.size() ; j++){
                    FormFieldOption option = fieldOptionList.get(j);

                    FormDisplayCondition condition = option.displayCondition();
                    if(condition!=null) {
                        // Options are filtered against the passed-in map, so they reflect values
                        // at the moment the field is added.
                        if (FormUtils.validateCondition(mapFieldValues, condition)) {
                            optionList.add(option);
                        }
                    } else {
                        optionList.add(option);
                    }

                }

                //option randomisation
                if(fieldToAdd.randomOrder()){
                    Collections.shuffle(optionList);
                }

                //When there are no options to display, we don't display the field,
                // unless if the options are fetched by an apicall
                if (!optionList.isEmpty() || fieldToAdd.isFetchApiCall()) {
                    // The view row and the list entry are inserted at the same index to keep both
                    // aligned.
                    if (position >= 0) {
                        view.addSelectItem(fieldToAdd, fieldValue, optionList, mediaList, position);
                        displayedFormFieldList.add(position, fieldToAdd);
                    } else {
                        view.addSelectItem(fieldToAdd, fieldValue, optionList, mediaList);
                        displayedFormFieldList.add(fieldToAdd);
                    }
                }
            }
        }
        else {

            if (position >= 0) {
                view.addItem(fieldToAdd, fieldValue, mediaList, position);
                displayedFormFieldList.add(position, fieldToAdd);
            } else {
                view.addItem(fieldToAdd, fieldValue, mediaList);
                displayedFormFieldList.add(fieldToAdd);
            }
        }

    }


    @Override
    public void onFieldValueChanged(FormField field, FormFieldValue newValue) {
        FormFieldValidationState validity = FormUtils.validateField(field, newValue, this.currentFormFieldValues);
        fieldValidity.put(field.name(), validity);

        //Special case for schoolContactAcceptance
        if("schoolContactAcceptance".equalsIgnoreCase(field.name())
                && newValue!=null && newValue.value() instanceof BooleanThreeState) {
            // Passes true only for BooleanThreeState.TRUE; FALSE and UNKNOWN both count as not
            // accepted.
            view.onSchoolContactAcceptanceChanged(newValue.value()==BooleanThreeState.TRUE, this.isCurrentDegreeCollege());
        }

        Boolean firstFocusBool = fieldFirstFocus.get(field.name());
        //Field has been focused at least once: we display an error message
        if(firstFocusBool!=null && firstFocusBool) {
            dispatchErrorStateToView(field, validity);
        }

        // Runs after validation, so a field hidden by this change has its validity entry dropped
        // before the refresh below.
        this.refreshFieldsAfterValueChanged(field, newValue);

        //Update the form validity
        //Especially for fields 'displayName' and 'seekSchool', we need to force valididity to be notified
        if("displayName".equalsIgnoreCase(field.name())
                ||  "seekSchool".equalsIgnoreCase(field.name()) ) {
            this.refreshFormValidity(true);
        }
        else {
            this.refreshFormValidity(false);
        }

    }

    /**
     * Needs setFormFieldList to have run, because it writes to currentFormFieldValues and walks
     * stepFieldList. Only fields that have a display condition are re-checked, and each is either
     * inserted or removed.
     */
    private void refreshFieldsAfterValueChanged(FormField updatedField, FormFieldValue updatedFieldValue) {

        //Update the currentFormFieldValues map
        currentFormFieldValues.put(updatedField.name(), updatedFieldValue);

        FormField testedField;
        int count = stepFieldList.size();
        for(int i=0; i<count; i++) {
            testedField = stepFieldList.get(i);

            //field has a condition which can be impacted by the value change
            if(testedField.displayCondition()!=null) {
                boolean displayCondition = FormUtils.validateCondition(this.currentFormFieldValues, testedField.displayCondition());
                // Matching uses the name, ignoring case, and the identical condition object, so
                // two step fields with the same name but different conditions are tracked apart.
                int displayedFieldPos = getDisplayedFieldPosition(testedField.name(), testedField.displayCondition());

                //condition is valid but the field is not currently displayed
                if (displayCondition) {
                    if (displayedFieldPos == -1) {
                        FormFieldValue fieldValue = currentFormFieldValues.get(testedField.name());
                        if(fieldValue==null) {
                            fieldValue = testedField.memberValue();
                        }
                        // The insertion point follows the nearest earlier step field that is
                        // shown, which preserves step order.
                        this.addFieldForDisplay(currentFormFieldValues, stepMedialList, testedField, fieldValue, findPositionForInsertion(i));
                        allFormFieldList.add(testedField);
                    }
                }
                //condition is not valid but the field is currently displayed : we remove it
                else {
                    if (displayedFieldPos >= 0) {
                        // The list and the view are updated at the same index, keeping them
                        // aligned.
                        displayedFormFieldList.remove(displayedFieldPos);
                        allFormFieldList.remove(testedField);
                        view.removeItem(displayedFieldPos);
                        if(currentFormFieldValues!=null) {
                            // Dropping the value and validity of a hidden field keeps it from
                            // blocking the form and from feeding other conditions.
                            currentFormFieldValues.remove(testedField.name());
                        }
                        fieldValidity.remove(testedField.name());
                    }
                }
            }
        }
    }


    /**
     * Example: if the field at step index 3 becomes visible and step index 2 is displayed at
     * display position 1, 2 is returned (the display position after it). If no earlier
     * field is displayed, the result is 0.
     */
    private int findPositionForInsertion(int stepFieldPosition) {

        int result = 0;

        //Find the last element in the stepFieldList which is before the insertion position and currently displayed
        while(stepFieldPosition>0) {
            FormField field = this.stepFieldList.get(stepFieldPosition-1);

            // Scans backward from the step field just before the one being inserted.
            int displayedPosition = this.getDisplayedFieldPosition(field.name(), field.displayCondition());
            if(displayedPosition>=0) {
                return displayedPosition + 1;
            }
            stepFieldPosition--;
        }

        return result;
    }

    private int getDisplayedFieldPosition(final String fieldName, FormDisplayCondition condition) {

        for(int i=0; i<this.displayedFormFieldList.size(); i++) {
            FormField field = this.displayedFormFieldList.get(i);
            if(fieldName.equalsIgnoreCase(field.name()) && field.displayCondition()==condition) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onFieldFocusChange(FormField field, boolean isFocused) {
        // Only losing focus counts. After that the stored validity is shown, and a missing entry
        // clears the error.
        if(!isFocused) {
            fieldFirstFocus.put(field.name(), true);
            dispatchErrorStateToView(field, fieldValidity.get(field.name()));
        }
    }

    @Override
    public void onFieldOptionSelected(FormField formField, FormFieldValue value, String selectedOptionValue) {
        if(FormFieldType.SELECT.equals(formField.type())) {
            FormFieldOption selectedOption = null;
            List<FormFieldOption> options = formField.options();
            if(options!=null) {
                for(int i=0; i<options.size(); i++) {
                    FormFieldOption option = options.get(i);
                    // Option values are compared exactly. Below, a sub-field takes priority; a
                    // multiple select with no sub-field triggers nothing.
                    if(selectedOptionValue.equals(option.value())) {
                        selectedOption = option;
                        break;
                    }
                }
            }
            if(selectedOption!=null && selectedOption.subField() !=null) {
                view.displaySubfieldSelection(formField, value, selectedOption);
            }
            else if (!formField.multiple()) {
                //case single choice selected : the bottom button should be displayed
                view.onSelectSingleChoiceSelected(formField, value);
            }
        }
    }


    @Override
    public void refreshFormValidity(boolean forceRefreshView) {
        // Does nothing before setFormFieldList has run.
        if(displayedFormFieldList==null) {
            return;
        }
        FormField field;
        boolean formValid = true;
        int count = displayedFormFieldList.size();
        for(int i=0; i<count; i++) {
            field = displayedFormFieldList.get(i);
            FormFieldValidationState fieldValidity = this.fieldValidity.get(field.name());
            //Validate by option
            boolean validity = fieldValidity == null ? false : fieldValidity.isValid();
            try {
                // For a required single-string SELECT, the stored value must match one of the
                // field's full option list, not just the shown options; for example, a value of
                // "b" against options a and c makes the field invalid.
                if (validity && field.required() && FormFieldType.SELECT.equals(field.type())) {
                    List<FormFieldOption> optionList = field.options();
                    if (optionList != null && !optionList.isEmpty() && currentFormFieldValues != null) {
                        FormFieldValue fieldValue = currentFormFieldValues.get(field.name());
                        if (fieldValue instanceof FormFieldValueString && fieldValue.value() != null) {
                            String selectedValue = (String)fieldValue.value();
                            boolean foundOption = false;
                            for (FormFieldOption option : field.options()) {
                                if (selectedValue.equals(option.value())) {
                                    foundOption = true;
                                    break;
                                }
                            }
                            validity = foundOption;
                        }
                    }
                }
            }
            catch (Exception e) {
                // A failure here is only logged, and validity keeps the value computed before it.
                Timber.e("Error checking option validity for SELECT field");
            }
            try{
                // Fields with a match rule are re-validated against current values, because
                // another field's change can alter the result. Their error state is sent at once.
                if(field.getMatchesFieldValidation()!=null){
                    FormFieldValidationState matchFieldValidity =
                            FormUtils.validateField(field, currentFormFieldValues.get(field.name()),currentFormFieldValues);
                    if(matchFieldValidity!=null){
                        validity = matchFieldValidity.isValid();
                        dispatchErrorStateToView(field, matchFieldValidity);
                    }
                }
            } catch (Exception e){
                Timber.e("Error checking validty SELECT field");
            }
            formValid = formValid && validity;
            if(!formValid) {
                // The loop stops at the first invalid field, so later fields' match errors are not
                // sent on this pass.
                break;
            }
        }

        // For example, if the last result was false and this one is true, the view is told; if
        // both are false, it is told only when forced.
        if(forceRefreshView || isFormValid!=formValid) {
            this.isFormValid = formValid;
            if(view != null) {
                view.notifyFormValidityChanged(formValid);
            }
        }
    }

    @Override
    public void onFetchApiCallNeeded(FormField fetchField, NetworkCallback<List<FormFieldOption>> callback) {
        // Sends all known fields and current values so the data source can build the request; the
        // result arrives through the callback.
        loginDataSource.getProfilingFormOptions(fetchField, allFormFieldList, currentFormFieldValues, callback);
    }

    @Override
    public void onFetchOptionsRetryFailed(FormField fetchField) {
        view.returnToPreviousStepAfterFetchError(fetchField);
    }

    private void dispatchErrorStateToView(FormField field, FormFieldValidationState validity) {
        boolean isError = true;
        String errorMessage = null;

        // A missing validity entry counts as no error, with a null message.
        if(validity==null) {
            isError = false;
        }
        else {
            isError = !validity.isValid();
            errorMessage = validity.errorMessage();
        }

        if(view!=null) {
            view.setFieldErrorState(field, isError, errorMessage);
        }
    }

    private boolean isCurrentDegreeCollege() {
        if(currentFormFieldValues!=null) {
            FormFieldValue currentDegreeValue = currentFormFieldValues.get(FIELD_CURRENT_DEGREE);
            // Returns false when there is no map, no currentDegree value, a value of another type
            // or a null value.
            if(currentDegreeValue instanceof FormFieldValueSingleSelect) {
                if(currentDegreeValue.value()!=null) {
                    return VALUE_CURRENT_DEGREE_COLLEGE.equalsIgnoreCase(currentDegreeValue.value().toString());
                }
            }
        }
        return false;
    }

}
