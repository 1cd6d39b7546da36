/*
 * Validates entered form values, evaluates nested display conditions, converts values into plain
 * objects for web service payloads, builds display labels, and sends locally stored progressions
 * and lead-sponsor forms to the network. Step validation first checks each field's display
 * condition with validateCondition, then calls validateField only on the fields that are shown.
 * convertFormValuesForWs pairs each step with the value map at the same index and merges the
 * per-step results. getNextStep uses the same condition evaluator to skip later steps, and it
 * writes a step index onto every step it inspects. The synchronization methods delete local
 * records only inside network success callbacks.
 */
package com.jaldevan.balthazar.android.core.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jaldevan.balthazar.android.core.datasources.MultiProgressionCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiPostFormSelectWithSubFields;
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.ConditionOperator;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormDisplayCondition;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormFieldTemplate;
import com.jaldevan.balthazar.android.core.model.form.FormFieldType;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidation;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidationState;
import com.jaldevan.balthazar.android.core.model.form.FormHiddenField;
import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.form.FormSubFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormToSynchronize;
import com.jaldevan.balthazar.android.core.model.form.FormType;
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueBoolean;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueBooleanThreeStates;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.core.model.form.values.select.FormFieldValueMultipleSelect;
import com.jaldevan.balthazar.android.core.model.form.values.select.FormFieldValueSingleSelect;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Holds only static helpers and string keys; the private constructor keeps it from being
 * instantiated.
 */
public class FormUtils {

    /**
     * Field-name keys for signup values; the email field is keyed "identifier" here, and a
     * separate "email" key exists for the edit form.
     */
    public static final String  SIGNUP_FORM_FIELD_EMAIL = "identifier";
    public static final String  SIGNUP_FORM_FIELD_EMAIL_FOR_EDIT = "email";
    public static final String  SIGNUP_FORM_FIELD_EMAIL_CONFIRM = "confirmIdentifier";
    public static final String  SIGNUP_FORM_FIELD_PASSWORD = "password";
    public static final String  SIGNUP_FORM_FIELD_FIRSTNAME = "firstname";
    public static final String  SIGNUP_FORM_FIELD_LASTNAME = "lastname";
    public static final String  SIGNUP_FORM_FIELD_BIRHDATE = "birthdate";

    public static final String  MEMBER_FIELD_ADAPTIVE_APPS_IDS = "adaptiveAppIds";
    public static final String  MEMBER_FIELD_ADAPTIVE_ENABLED = "adaptiveEnabled";
    public static final String  MEMBER_FIELD_ADDED_APPS_IDS = "addedAppIds";
    public static final String  MEMBER_FIELD_APPSFLYER_DATA = "appsFlyerData";
    public static final String  MEMBER_FIELD_ASSOCIATED_APP_ID = "associatedAppId";
    public static final String  MEMBER_FIELD_LAST_ASSOCIATED_APP_ID = "lastAssociatedAppId";
    public static final String  MEMBER_FIELD_USER_ACCESS_TYPE = "accessType";
    public static final String  MEMBER_FIELD_USER_ASSOCIATED_APP_ID = "userAssociatedAppId";
    public static final String  MEMBER_FIELD_USER_AVATAR_MEDIA_ID = "avatar";
    public static final String  MEMBER_FIELD_USER_DISPLAY_NAME = "displayName";

    /**
     * Built with Arrays.asList, so the list has a fixed size and add or remove throws
     * UnsupportedOperationException; "phone" holds the same string as PROFLING_FORM_FIELD_PHONE.
     */
    public static final List<String> BLACKLISTED_FIELDS_FOR_SERVICES = Arrays.asList(
        "associatedAppCachedApiKey",
        "phone",
        MEMBER_FIELD_USER_DISPLAY_NAME,
        MEMBER_FIELD_USER_AVATAR_MEDIA_ID
    );
    /**
     * Profiling field names; the level-of-education key is matched case-insensitively against
     * profile items by getLevelOfEducationValue.
     */
    public static final String  PROFLING_FORM_FIELD_WISHED_DOMAINS = "wishedDomain";
    public static final String  PROFLING_FORM_FIELD_ZIP_CODE = "zip";
    public static final String  PROFLING_FORM_FIELD_OPTIONAL_TEACHING = "optionalTeaching";
    public static final String  PROFLING_FORM_FIELD_MAJOR = "major";
    public static final String  PROFLING_FORM_FIELD_MINOR = "minor";
    public static final String  PROFLING_FORM_FIELD_COUNTRY = "country";
    public static final String  PROFLING_FORM_FIELD_LEVEL_OF_EDUCATION = "levelOfEducation";
    public static final String  PROFLING_FORM_FIELD_OBTAINED_DEGREE = "obtainedDegree";
    public static final String  PROFLING_FORM_FIELD_BRANCH = "branch";
    public static final String  PROFLING_FORM_FIELD_GENDER = "gender";
    public static final String  PROFLING_FORM_FIELD_CURRENT_DEGREE = "currentDegree";
    public static final String  PROFLING_FORM_FIELD_SPECIALITY = "specialty";
    public static final String  PROFLING_FORM_FIELD_PHONE = "phone";
    public static final String  PROFLING_FORM_FIELD_LANGUAGE_CHOICE = "languageChoice";

    public static final String  PROFILING_FORM_ID_KEY = "profilingId";
    /**
     * Holds the same string as PROFLING_FORM_FIELD_CURRENT_DEGREE, so either constant finds the
     * same value.
     */
    public static final String  PROFLING_FORM_CURRENT_DEGREE = "currentDegree";
    public static final String  LEAD_SPONSOR_ID_KEY = "sponsor";
    public static final String  LEAD_SPONSOR_SPONSORINFO_ID_KEY = "id";
    public static final String  LEAD_SPONSOR_ENGAGMENT_TYPE_KEY = "type";
    public static final String  LEAD_SPONSOR_SOURCE_KEY = "source";
    public static final String  LEAD_SPONSOR_APPOINTMENTS_KEY = "appointments";
    public static final String  LEAD_SPONSOR_CAMPUS_ID_KEY = "campusId";
    public static final String  PROFILING_FORM_BAC_TYPE_PRE_2021= "lv1";
    public static final String  PROFILING_FORM_COACHING_PLAN= "coachingPlan";
    public static final String  PROFILING_FORM_COACHING_OBJECTIVE = "objective";

    public static final String  USER_OTHER_ACCOUNTS = "otherAccounts";

    public static final String PROFLING_FORM_STEP_SCHOOL_INSTITUT = "schoolInstitutStep";
    public static final String PROFLING_FORM_STEP_SEEK_SCHOOL = "seekSchoolStep";
    /**
     * Same string as PROFLING_FORM_FIELD_LEVEL_OF_EDUCATION.
     */
    public static final String PROFLING_FORM_LEVEL_OF_EDUCATION = "levelOfEducation";
    public static final String PROFLING_FORM_SCHOOL_CONTACT_ACCEPTANCE = "schoolContactAcceptance";
    public static final String PROFLING_FORM_SCHOOL_INSTITUT = "schoolInstitut";
    public static final String PROFLING_FORM_SEEK_SCHOOL = "seekSchool";

    public static final String  PROFILE_NOMADPLUS_PURCHASABLE_INAPP = "nomadPlusEnabled";

    public static final String  PROFILE_NOMADPLUS_PRODUCT_DETAILS = "productsDetails";
    public static final String  PROFILE_NOMADPLUS_PLANS = "plans";
    public static final String  PROFILE_FENTENO_OFFER_ID = "fentenoOffer";
    public static final String  PROFILE_GOOGLE_ADVERTISING_ID = "gaid";
    
    public static final String PROFILE_REFRESH_PROFILING_NAME = "refreshProfiling";
    public static final String PROFILE_REFRESH_PROFILING_HTML = "htmlMessage";
    public static final String PROFILE_REFRESH_PROFILING_STEP = "step";
    public static final String PROFILE_REFRESH_PROFILING_ALL_STEPS = "all";
    public static final String PROFILE_REFRESH_PROFILING_MANDATORY = "mandatory";

    public static final String PROFILE_FORCE_EMAIL_CHECK = "forceEmailCheck";
    public static final String PROFILE_APPSFLYER_MEDIA_SOURCE = "appsFlyerMediaSource";
    public static final String PROFILE_LOCKED_CONTENT = "lockedContent";
    public static final String PROFILE_USER_CONTENT = "userContent";
    public static final String PROFILE_USER_THEME = "theme";
    public static final String PROFILE_EMAIL_DELIVERABLE = "emailDeliverable";
    public static final String PROFILE_FAMILY = "family";

    /**
     * Stripped from option titles by removeMasterSuffix; the parentheses are regex metacharacters,
     * which is why that method quotes it.
     */
    public static final String MASTER_SUFFIX = "(master)";

    private FormUtils() {}

    /**
     * Returns false for a null or empty field list. Otherwise the step is valid only when every
     * field whose display condition holds also validates; fields with a failing condition are
     * skipped, so a required field that is not shown cannot block the step. The value map must be
     * non-null, because both the condition check and the value lookup read from it.
     */
    public static boolean validateCurrentStep(List<FormField> stepFields, Map<String, FormFieldValue> stepFieldsMemberValues) {
        boolean isCurrentStepValid = false;
        if (stepFields != null && !stepFields.isEmpty()) {
            isCurrentStepValid = true;
            int fieldsSize = stepFields.size();
            // Check if each field is valid
            for (int i = 0; i < fieldsSize; i++) {
                FormField field = stepFields.get(i);
                //check if display condition valid
                FormDisplayCondition displayCondition = field.displayCondition();
                // A null condition means the field is always shown; validateCondition runs only
                // when a condition exists.
                boolean validateCondition = displayCondition == null || validateCondition(stepFieldsMemberValues, displayCondition);
                if (validateCondition) {
                    // Check field
                    FormFieldValidationState validationState = FormUtils.validateField(field, stepFieldsMemberValues.get(field.name()), stepFieldsMemberValues);
                    // A null validation state counts as invalid, and the loop stops at the first
                    // invalid field.
                    boolean isFormFieldValid = validationState != null && validationState.isValid();
                    isCurrentStepValid = isCurrentStepValid && isFormFieldValid;
                    // Loop optimization : don't continue if current field is not valid
                    if (!isCurrentStepValid) {
                        break;
                    }
                }
            }
        }
        return isCurrentStepValid;
    }


    /**
     * Dispatches on the runtime type of the wrapped value: String, Date, List, Boolean or
     * BooleanThreeState. A missing value, an empty string or an empty list is valid only when the
     * field is optional, and the field's required message is attached in every case. For example,
     * an optional zip field holding "" returns valid, while a required one returns invalid. Any
     * other value type returns invalid with an empty message.
     */
    public static FormFieldValidationState validateField(FormField field, FormFieldValue value, Map<String, FormFieldValue> formFieldValues) {

        boolean isFieldValid = false;
        boolean required = field.required();

        if (value == null) {
            // "false == required" is true for optional fields, so an optional missing value
            // passes.
            return FormFieldValidationState.create(field, false == required, field.requiredErrorMessage());
        }

        Object fieldValue = value.value();
        if (fieldValue instanceof String) {
            String stringValue = (String) fieldValue;
            if (TextUtils.isEmpty(stringValue)) {
                return FormFieldValidationState.create(field, false == required, field.requiredErrorMessage());
            }

            // A DATE string is parsed as ISO 8601 and checked against the date limits. When
            // parsing fails, it falls through to the ordinary string checks. The cast assumes the
            // wrapper is a FormFieldValueString.
            if(FormFieldType.DATE.equals(field.type())){
                Date date = ISO8601DateFormatter.parseISOString(((FormFieldValueString) value).value());
                if(date != null){
                    return getFormFieldValidationStateForDate(field, date);
                }
            }

            // When a validation list exists, the entries are checked in order, and the first
            // failing entry's message is returned. The default per-type checks in the else branch
            // are then skipped entirely, although the phone check below still runs.
            if (field.validationList() != null && field.validationList().size() > 0) {

                // check validation regex
                List<FormFieldValidation> validations = field.validationList();
                for (int i = 0, size = validations.size(); i < size; i++) {
                    FormFieldValidation validation = validations.get(i);

                    Pattern controlPattern = validation.control();
                    if (controlPattern != null) {
                        // matches() requires the whole string to fit the pattern, not just a part
                        // of it; for example, a five-digit pattern rejects "750011".
                        Matcher matcher = controlPattern.matcher(stringValue);
                        if (!matcher.matches()) {
                            return FormFieldValidationState.create(field, false, validation.errorMessage());
                        }
                    }

                    // check if confirmation of other field is required
                    String matchesField = validation.matchesField();
                    if (!TextUtils.isEmpty(matchesField) && formFieldValues != null) {
                        FormFieldValue confirmationFieldValue = formFieldValues.get(matchesField);
                        if (confirmationFieldValue instanceof FormFieldValueString) {
                            String confirmationValue = ((FormFieldValueString) confirmationFieldValue).value();
                            if (!stringValue.equals(confirmationValue)) {
                                return FormFieldValidationState.create(field, false, validation.errorMessage());
                            }
                        }
                    }
                }
            } else {

                // check validation according to default field behaviour and configured field type
                switch (field.type()) {
                    // Reached only when the field has no validation list; TEXT, SECURE_TEXT and
                    // EMAIL return here with an empty message, so they never reach the phone
                    // check.
                    case TEXT:
                    case SECURE_TEXT:
                        isFieldValid = ValidatorUtils.validateNotEmpty(stringValue);
                        return FormFieldValidationState.create(field, isFieldValid, "");
                    case EMAIL:
                        isFieldValid = ValidatorUtils.validateEmail(stringValue);
                        return FormFieldValidationState.create(field, isFieldValid, "");
                    default:
                        break;
                }
            }

            /* Check typed field */
            if(FormFieldType.PHONE.equals(field.type())){
                // Runs after any regex checks have passed, whether or not a validation list
                // exists.
                isFieldValid = validatePhoneNumber(stringValue);
                return FormFieldValidationState.create(field, isFieldValid, "");
            }

            // Any other non-empty string that survived the checks above is accepted.
            return FormFieldValidationState.create(field, true, "");

        } else if (fieldValue instanceof Date) {
            // Date values skip the required check, because a value is present, and go straight to
            // the date limits.
            return getFormFieldValidationStateForDate(field, (Date) fieldValue);
        } else if (fieldValue instanceof List) {
            // Unchecked cast: the list is assumed to hold option value strings.
            List<String> values = (List<String>) fieldValue;
            if (values.isEmpty()) {
                return FormFieldValidationState.create(field, false == required, field.requiredErrorMessage());
            }
            // check max
            List<FormFieldValidation> validations = field.validationList();
            int maxChoice = 0;
            String maxChoiceErrorMessage = "";
            // The maximum applies only to multiple-choice fields, and the first validation with a
            // positive max wins. For example, with max 3, four selections return invalid with that
            // validation's message.
            if(validations != null && validations.size() > 0 && field.multiple()) {
                for (FormFieldValidation formfieldValidation : validations) {
                    if (formfieldValidation.max() > 0) {
                        maxChoice = formfieldValidation.max();
                        maxChoiceErrorMessage = formfieldValidation.errorMessage();
                        break;
                    }
                }
                if (maxChoice > 0 && values.size() > maxChoice) {
                    return FormFieldValidationState.create(field, false, maxChoiceErrorMessage);
                }
            }
            return FormFieldValidationState.create(field, true, "");
        } else if (fieldValue instanceof Boolean) {
            // Invalid only when the field is required and the box is false, as with an unticked
            // mandatory consent. The required message is passed even when the result is valid.
            isFieldValid = ! (required && ! ((Boolean) fieldValue).booleanValue());
            return FormFieldValidationState.create(field, isFieldValid, field.requiredErrorMessage());
        } else if (fieldValue instanceof BooleanThreeState) {
            // A required three-state field rejects only UNKNOWN; an explicit FALSE is accepted.
            isFieldValid = ! (required && BooleanThreeState.UNKNOWN == fieldValue);
            return FormFieldValidationState.create(field, isFieldValid, field.requiredErrorMessage());
        }

        return FormFieldValidationState.create(field, false, "");
    }

    /**
     * Each validation either carries a string minimumValue, parsed as an ISO date, or a control
     * whose text is a number of years. A date strictly later than the resulting limit is rejected
     * with that validation's message, and a date equal to the limit passes. If no entry rejects
     * the date, it is valid.
     */
    private static FormFieldValidationState getFormFieldValidationStateForDate(FormField field, Date date) {
        List<FormFieldValidation> validationList = field.validationList();
        if(validationList != null){
            for (int i = 0, size = validationList.size(); i < size; i++) {
                FormFieldValidation validation = validationList.get(i);

                Object minDate = validation.minimumValue();
                // The else-if means a string minimumValue stops the control from being consulted
                // for that same entry, even when the string fails to parse.
                if(minDate instanceof String){
                    Date minimumDate = ISO8601DateFormatter.parseISOString((String) minDate);
                    if (minimumDate != null && date.after(minimumDate)) {
                        return FormFieldValidationState.create(field, false, validation.errorMessage());
                    }
                }
                else if (validation.control() != null) {
                    try {
                        // Compute minimal date using years given in field control
                        int requiredAgeYears = Integer.parseInt(String.valueOf(validation.control()));
                        if (requiredAgeYears > 0) {
                            Date now = new Date();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(now);
                            // Calendar uses the default time zone and locale, so the limit is
                            // computed relative to the device clock.
                            calendar.add(Calendar.YEAR, -requiredAgeYears);
                            Date minimumDate = calendar.getTime();
                            if (date.after(minimumDate)) {
                                return FormFieldValidationState.create(field, false, validation.errorMessage());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return FormFieldValidationState.create(field, true, "");
    }

    /**
     * Validate a phone number
     *
     * @param number to be validated
     * @return true if phone number is valid
     */

    private static boolean validatePhoneNumber(String number) {
        boolean valid;
        try {
            // The device's default country is used as the region, so a number written without an
            // international prefix is judged by the device region's numbering rules.
            Phonenumber.PhoneNumber myNumber = PhoneNumberUtil.getInstance().parse(number, Locale.getDefault().getCountry());
            valid = PhoneNumberUtil.getInstance().isValidNumber(myNumber);
        } catch (NumberParseException e)
        {
            // Only parse failures are logged; a number that parses but is not valid returns false
            // silently.
            Timber.e(e, "Impossible to parse phone number : %s", number);
            valid = false;
        }
        return valid;
    }

    /**
     * Maps each field name to its FormField or FormHiddenField, and returns an empty map for a
     * null form. Step fields with empty names are skipped, but hidden fields are not filtered.
     * Hidden fields are added last, so a hidden field replaces a step field with the same name,
     * and among duplicate step fields the last one wins. The step, field and hidden lists must be
     * non-null.
     */
    public static Map<String, Object> getAllFormFields(Form form) {
        Map<String, Object> allFields = new HashMap<>();
        if(form != null) {
            for (FormStep step : form.stepList()) {
                for (FormField field : step.fieldList()) {
                    if (field != null && !TextUtils.isEmpty(field.name())) {
                        allFields.put(field.name(), field);
                    }
                }
            }
            for (FormHiddenField field : form.hiddenFieldList()) {
                allFields.put(field.name(), field);
            }
        }
        return allFields;
    }

    /**
     * Returns a copy of the entered values, extended with a reset value for every known field that
     * was not entered. For example, entered {firstname:"A"} with known fields firstname, zip (a
     * text field) and sponsor (a hidden field) yields {firstname:"A", zip:"", sponsor:""}.
     */
    public static Map<String, Object> resetFormFieldValuesNotEntered(Map<String, Object> formFieldValues, Map<String, Object> allFields) {
        Map<String, Object> formFieldValuesUpdated = new HashMap<>(formFieldValues);

        final Set<String> enteredFieldsKeys = formFieldValues.keySet();

        final Set<String> notEnteredFieldsKeys = allFields.keySet();
        notEnteredFieldsKeys.removeAll(enteredFieldsKeys);
        for (String key : notEnteredFieldsKeys) {
            Object field = allFields.get(key);
            // Step fields get a reset value that matches their type; hidden fields always get an
            // empty string.
            if (field instanceof FormField) {
                formFieldValuesUpdated.put(key, getResetValueForWS((FormField)field));
            } else if (field instanceof FormHiddenField) {
                formFieldValuesUpdated.put(key, "");
            }
        }

        return formFieldValuesUpdated;
    }

    /**
     * Multi-valued fields reset to an empty list: multi-select values, subfield or grid templates,
     * and SELECT fields that are multiple or have a positive nbDisplayMax. Checkboxes reset to
     * false, and everything else resets to "". The list test runs first, so it wins over the
     * checkbox test.
     */
    private static Object getResetValueForWS(FormField formField) {
        if( formField.memberValue() instanceof FormFieldValueMultipleSelect || FormFieldTemplate.WITH_SUBFIELDS.equals(formField.template())
                || FormFieldTemplate.GRID.equals(formField.template())
                || (FormFieldType.SELECT == formField.type() && (formField.multiple() || formField.nbDisplayMax()>0))){
           return new ArrayList<>();
        } else {
            if (FormFieldType.CHECKBOX == formField.type()) {
                return false;
            }
            else {
                return "";
            }
        }
    }

    /**
     * Step i is paired with value map i, so formValuesList needs at least as many entries as there
     * are steps, or get throws IndexOutOfBoundsException. putAll lets a later step overwrite an
     * earlier one that uses the same field name.
     */
    public static Map<String, Object> convertFormValuesForWs(List<FormStep> formStepList, List<Map<String, FormFieldValue>> formValuesList) {
        Map<String, Object> completeValuesMap = new HashMap<>();
        int size = formStepList.size();
        for (int i = 0; i < size; i++) {
            FormStep formStep = formStepList.get(i);
            List<FormField> fieldList = formStep.fieldList();
            Map<String, FormFieldValue> formFieldValues = formValuesList.get(i);
            Map<String, Object> valuesMap = convertFormStepValuesForWs(fieldList, formFieldValues);
            completeValuesMap.putAll(valuesMap);

        }
        return completeValuesMap;
    }


    /**
     * Entered values take priority. A HIDDEN field with no entered value falls back to its
     * memberValue, but only when its display condition holds against the entered values. Any other
     * field without an entered value is left out of the result.
     */
    public static Map<String, Object> convertFormStepValuesForWs(List<FormField> fieldList, Map<String, FormFieldValue> formFieldValues) {

        int size = fieldList.size();

        Map<String, Object> valuesMap = new HashMap<>(size);

        for (int i = 0; i < size; i++) {

            FormField formField = fieldList.get(i);

            // don't save value having empty name
            String name = formField.name();
            // Fields without a name cannot be keyed in the payload, so they are skipped.
            if(TextUtils.isEmpty(name)) {
                continue;
            }

            // extract field value from user entered field values
            FormFieldValue formFieldValue = formFieldValues.get(name);

            // hidden field values are not entered by user and are not available in user entered field values
            // if this is a hidden field, keep value stored in memberValue
            if(formFieldValue != null) {
                Object fieldValue = FormUtils.convertFormFieldValueForWs(formField, formFieldValue);
                valuesMap.put(name, fieldValue);
            }
            else if(FormFieldType.HIDDEN == formField.type() && formField.memberValue() != null){

                // just check that hidden field has to be sent, depending on related field value
                FormDisplayCondition displayCondition = formField.displayCondition();
                // The condition is evaluated against the user-entered values of this step only.
                boolean validateCondition = displayCondition == null || validateCondition(formFieldValues, displayCondition);
                if(validateCondition) {
                    Object fieldValue = FormUtils.convertFormFieldValueForWs(formField, formField.memberValue());
                    valuesMap.put(name, fieldValue);
                }
            }
        }
        return valuesMap;
    }



    /**
     * SELECT fields with a subfields or grid template become a list of
     * ApiPostFormSelectWithSubFields. A multi-select contributes all of its selections, and a
     * single-select is wrapped as one entry. For other fields, a three-state value becomes true
     * only for TRUE, a Date becomes an ISO 8601 string, and anything else passes through
     * unchanged. Because the SELECT branch is tested first, a SELECT value is never converted as a
     * date or three-state value.
     */
    public static Object convertFormFieldValueForWs(FormField formField, FormFieldValue formFieldValue) {

        Object value = formFieldValue.value();
        if (FormFieldType.SELECT.equals(formField.type())) {
            // need to prepare value for web services call for select fields with sub fields
            if(FormFieldTemplate.WITH_SUBFIELDS.equals(formField.template()) || FormFieldTemplate.GRID.equals(formField.template())){
                List<String> selectedValues = new ArrayList<>();
                Map<String, List<String>> subFieldValues  = null;
                // If neither value/wrapper pairing matches, the selection stays empty and
                // createSubFieldValue returns an empty list without reading the null map.
                if (value instanceof List && formFieldValue instanceof FormFieldValueMultipleSelect){
                    selectedValues = (List<String>) value;
                    subFieldValues = ((FormFieldValueMultipleSelect) formFieldValue).subFieldValues();
                } else if (value instanceof String && formFieldValue instanceof FormFieldValueSingleSelect){
                    String selectedValue = (String) value;
                    selectedValues.add(selectedValue);
                    subFieldValues = new HashMap<>();
                    // A single-select stores one subfield list, so it is re-keyed under the
                    // selected value to match the multi-select map shape.
                    subFieldValues.put(selectedValue, ((FormFieldValueSingleSelect) formFieldValue).subFieldValues());
                }
                value = createSubFieldValue(selectedValues, subFieldValues);
            }
        } else if (value instanceof BooleanThreeState) {
            value = BooleanThreeState.TRUE == value;
        } else if (value instanceof Date) {
            value = ISO8601DateFormatter.formatDate((Date) value);
        }
        return value;
    }

    /**
     * Evaluates a condition tree recursively, and a node with neither nested conditions nor
     * condition values is true. A node with nested conditions combines the results of its children
     * and ignores its own condition values; an operator other than AND or OR yields false. A leaf
     * compares the criteria field's value with each condition value, using string equality or list
     * membership. For example, OR over ["bac","master"] is true for "master", while AND over the
     * same list can only hold for a list containing both values.
     */
    public static boolean validateCondition(Map<String, FormFieldValue> formFieldValues, FormDisplayCondition displayCondition) {
        ConditionOperator operator = displayCondition.operator();
        List<FormDisplayCondition> conditions = displayCondition.conditions();
        List<String> conditionValues = displayCondition.conditionValues();
        boolean noConditions = (conditions == null || conditions.isEmpty());
        boolean noConditionValues = (conditionValues == null || conditionValues.isEmpty());
        if (noConditions && noConditionValues) {
            return true;
        }

        if (!noConditions) {
            int size = conditions.size();
            List<Boolean> conditionChecks = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                FormDisplayCondition condition = conditions.get(i);
                boolean conditionCheck = validateCondition(formFieldValues, condition);
                conditionChecks.add(conditionCheck);

                // loop optimization
                if (!conditionCheck && ConditionOperator.AND.equals(operator)) {
                    break;
                }
            }

            if (ConditionOperator.AND.equals(operator)) {
                boolean conditionChecked = true;
                for (int i = 0, s = conditionChecks.size(); i < s; i++) {
                    Boolean conditionCheck = conditionChecks.get(i);
                    conditionChecked = conditionChecked && conditionCheck;
                    if (!conditionChecked) {
                        break;
                    }
                }
                return conditionChecked;
            } else if (ConditionOperator.OR.equals(operator)) {
                boolean conditionChecked = false;
                for (int i = 0, s = conditionChecks.size(); i < s; i++) {
                    Boolean conditionCheck = conditionChecks.get(i);
                    conditionChecked = conditionChecked || conditionCheck;
                    if (conditionChecked) {
                        break;
                    }
                }
                return conditionChecked;
            }
            return false;
        } else if (!noConditionValues) {
            // A missing criteria value makes the leaf false. The value map must be non-null.
            FormFieldValue criteriaValue = formFieldValues.get(displayCondition.criteriaName());
            if(criteriaValue != null) {
                Object value = criteriaValue.value();
                // AND starts at true and can only drop to false; any other operator starts at
                // false, and for an operator that is neither AND nor OR it stays false.
                boolean conditionChecked = ConditionOperator.AND.equals(operator);
                for (int i = 0, s = conditionValues.size(); i < s; i++) {
                    String conditionValue = conditionValues.get(i);
                    boolean conditionValueChecked = false;
                    // Values that are neither a String nor a List, such as Booleans, never match a
                    // condition value.
                    if (value instanceof String) {
                        conditionValueChecked = ((String) value).equals(conditionValue);
                    } else if (value instanceof List) {
                        conditionValueChecked = ((List<String>) value).contains(conditionValue);
                    }

                    if (ConditionOperator.AND.equals(operator)) {
                        conditionChecked = conditionChecked && conditionValueChecked;
                    } else if (ConditionOperator.OR.equals(operator)) {
                        conditionChecked = conditionChecked || conditionValueChecked;
                    }
                }
                return conditionChecked;
            }
        }

        return false;
    }

    // Get next available form step according to display conditions (select fields with sub fields)
    public static FormStep getNextStep(List<FormStep> formSteps, FormStep formStep, Map<String, FormFieldValue> formFieldValues) {
        // Scans the steps after the current one and returns the first step with something to show.
        // A non-select field qualifies when its condition holds. A SELECT field qualifies when its
        // condition holds and either its options are still to be fetched from the API or at least
        // one option's condition holds. The method returns null when the current step is not in
        // the list or no later step qualifies.
        FormStep nextFormStep = null;
        int indexOfCurrentStep = formSteps.indexOf(formStep);
        if(indexOfCurrentStep >= 0){
            boolean foundNewStep= false;
            int i = indexOfCurrentStep + 1;
            while(! foundNewStep && i < formSteps.size()){
                nextFormStep = formSteps.get(i);
                // The index is written before the step is judged, so skipped steps also receive
                // their position.
                nextFormStep.setStepIndex(i);
                List<FormField> fieldList = nextFormStep.fieldList();
                int fieldListSize = fieldList.size();
                for(int j = 0; ! foundNewStep && j < fieldListSize; j++){
                    FormField formField = fieldList.get(j);
                    if(formField.type() == FormFieldType.SELECT){
                        FormDisplayCondition displayCondition = formField.displayCondition();
                        boolean validateFieldDisplayCondition = displayCondition == null || validateCondition(formFieldValues, displayCondition);
                        if(!validateFieldDisplayCondition) {
                            continue;
                        }
                        List<FormFieldOption> possibleOptions = formField.options();
                        // Options that are loaded by an API call are not known yet, so the step is
                        // kept rather than judged by its empty option list.
                        if(formField.isFetchApiCall() && (possibleOptions == null || possibleOptions.isEmpty())) {
                            foundNewStep = true;
                            break;
                        }
                        // Check options display conditions
                        for (int k = 0, s = possibleOptions.size(); !foundNewStep && k < s; k++) {
                            FormFieldOption option = possibleOptions.get(k);
                            FormDisplayCondition optionDisplayCondition = option.displayCondition();
                            boolean validateOptionDisplayCondition = optionDisplayCondition == null || validateCondition(formFieldValues, optionDisplayCondition);
                            if (validateOptionDisplayCondition) {
                                foundNewStep = true;
                            }
                        }
                    } else {
                        // Check field display conditions
                        FormDisplayCondition displayCondition = formField.displayCondition();
                        boolean validateCondition = displayCondition == null || validateCondition(formFieldValues, displayCondition);
                        if(validateCondition) {
                            foundNewStep = true;
                        }
                    }
                }
                i++;
            }
            // nextFormStep still holds the last step inspected, so it is cleared when none
            // qualified.
            if(! foundNewStep){
                nextFormStep = null;
            }
        }
        return nextFormStep;
    }

    /**
     * Builds one entry per selected value, with id set to the value and subfieldIds taken from the
     * map, or null when the map has no entry for it. For example, ["a","b"] with {a:[x]} gives
     * [{a,[x]}, {b,null}].
     */
    private static List<ApiPostFormSelectWithSubFields> createSubFieldValue(List<String> selectedValues, Map<String, List<String>> subFieldValues) {
        int valuesSize = selectedValues.size();
        List<ApiPostFormSelectWithSubFields> subFields = new ArrayList<>(valuesSize);
        for (int iValues = 0; iValues < valuesSize; iValues++) {
            String value = selectedValues.get(iValues);
            ApiPostFormSelectWithSubFields subField = new ApiPostFormSelectWithSubFields();
            subField.id = value;
            subField.subfieldIds = subFieldValues.get(value);
            subFields.add(subField);
        }
        return subFields;
    }

    /**
     * Returns null for a null field or value. Single-select values, and string values of SELECT
     * fields, map to the title of the first option whose value matches case-insensitively.
     * Multi-select values become one label per line. Boolean values render as "true" or "false",
     * and other strings are returned raw. Any exception is logged and returns whatever label had
     * been set so far.
     */
    public static String getValueAsLabelForField(FormField field, FormFieldValue formFieldValue) {

        if(field == null || formFieldValue == null){
            return null;
        }

        String displayValue = null;
        try {

            if (formFieldValue instanceof FormFieldValueSingleSelect) {

                // An empty option list leaves nothing to match against, so null is returned rather
                // than the raw value.
                if (field.getPossibleOptions() == null || field.getPossibleOptions().isEmpty()) {
                    return null;
                }

                for (FormFieldOption possibleOption : field.getPossibleOptions()) {
                    if (possibleOption.value() != null && possibleOption.value().equalsIgnoreCase(((FormFieldValueSingleSelect) formFieldValue).value())) {
                        displayValue = possibleOption.title();
                        break;
                    }
                }

            } else if (field.type() == FormFieldType.SELECT && formFieldValue instanceof FormFieldValueString) {
                if (field.getPossibleOptions() == null || field.getPossibleOptions().isEmpty()) {
                    return null;
                }

                for (FormFieldOption possibleOption : field.getPossibleOptions()) {
                    if (possibleOption.value() != null && possibleOption.value().equalsIgnoreCase(((FormFieldValueString) formFieldValue).value())) {
                        displayValue = possibleOption.title();
                        break;
                    }
                }
            } else if (field.type() == FormFieldType.SELECT && formFieldValue instanceof FormFieldValueMultipleSelect) {

                List<String> values = ((FormFieldValueMultipleSelect) formFieldValue).value();
                Map<String, List<String>> subFields = ((FormFieldValueMultipleSelect) formFieldValue).subFieldValues();

                int valuesSize = values.size();
                List<String> selectedValuesLabels = new ArrayList<>(valuesSize);
                String selectedValueLabel = null;

                //List of values
                for (String value : values) {

                    // get the label of the selected option (removing master suffix) and of its selected subfields
                    for (FormFieldOption possibleOption : field.getPossibleOptions()) {
                        // The null check together with the break keeps only the first matching
                        // option for each selected value; the label is cleared after each value.
                        if (selectedValueLabel == null && possibleOption.value().equalsIgnoreCase(value)) {
                            selectedValueLabel = removeMasterSuffix(possibleOption.title());
                            List<String> subFieldChoices = subFields.get(value);
                            // Selected subfield titles are appended in parentheses. For example,
                            // option title "Math(master)" with subfields Algebra and Geometry
                            // gives "Math (Algebra, Geometry)".
                            if (subFieldChoices != null && !subFieldChoices.isEmpty() && possibleOption.subField() != null) {
                                List<String> subFieldsChoicesLabels = new ArrayList<>();

                                for (String subFieldChoice : subFieldChoices) {
                                    for (FormSubFieldOption possibleSubFieldOption : possibleOption.subField().options()) {
                                        if (possibleSubFieldOption.value().equalsIgnoreCase(subFieldChoice)) {
                                            subFieldsChoicesLabels.add(possibleSubFieldOption.title());
                                        }
                                    }
                                }
                                // Here, we add the subFields names in the value to display
                                if (!subFieldsChoicesLabels.isEmpty()) {
                                    // Fully qualified because the unqualified TextUtils in this
                                    // file refers to the same-package class, which is used for
                                    // isEmpty.
                                    selectedValueLabel = selectedValueLabel + " (" + android.text.TextUtils.join(", ", subFieldsChoicesLabels) + ")";
                                }
                            }
                            selectedValuesLabels.add(selectedValueLabel);
                            break;
                        }
                    }
                    selectedValueLabel = null;
                }
                // Selected values that match no option are dropped from the joined label.
                displayValue = android.text.TextUtils.join("\n", selectedValuesLabels);
            } else if (formFieldValue instanceof FormFieldValueBooleanThreeStates) {
                // UNKNOWN is shown as "false", the same as FALSE.
                displayValue = (BooleanThreeState.TRUE == formFieldValue.value()) ? String.valueOf(true) : String.valueOf(false);
            } else if (formFieldValue instanceof FormFieldValueBoolean) {
                displayValue = (Boolean.TRUE == formFieldValue.value()) ? String.valueOf(true) : String.valueOf(false);
            } else if (formFieldValue instanceof FormFieldValueString) {
                displayValue = ((FormFieldValueString) formFieldValue).value();
            }
        }
        catch (Exception e){
            // Only the field name is logged; the exception itself is not passed to Timber.
            Timber.e("Cannot extract display value for field "+field.name());
        }
        return displayValue;
    }

    /**
     * Reports the outcome of form synchronization; tryToSynchronizeForms passes null to onError
     * rather than a particular form.
     */
    public interface FormSynchronizationCallback {
        void onSuccess();
        void onError(FormToSynchronize formToSynchronize);
    }

    /**
     * Reads the pending progressions; when there are none, it reports completion at once.
     * Otherwise it posts them, and the network layer reports each batch. Successful batches are
     * deleted locally before being forwarded, while failed batches stay stored for a later
     * attempt. Unlike the form variant, the callback must be non-null.
     */
    public static void tryToSynchronizeProgressions(final IDynamicContentManager dynamicContentManager, NetworkManager networkManager, final MultiProgressionCallback callback){
        final List<Progression> progressionToSynchronizeList = dynamicContentManager.getProgressionToSynchronizeList();
        if(progressionToSynchronizeList != null && progressionToSynchronizeList.size() > 0){
            networkManager.postProgressionList(progressionToSynchronizeList, new MultiProgressionCallback() {
                @Override
                public void onProgressionBatchSuccess(List<Progression> progressions) {
                    // Delete progression from local database
                    dynamicContentManager.deleteProgressionToSynchronize(progressions);
                    // Deletion happens before the caller is told, so the caller sees the store
                    // already updated.
                    callback.onProgressionBatchSuccess(progressions);
                }

                @Override
                public void onProgressionBatchError(List<Progression> progressions, Error error) {
                    callback.onProgressionBatchError(progressions, error);
                }

                @Override
                public void onAllProgressionsProcessed() {
                    callback.onAllProgressionsProcessed();
                }
            });
        } else {
            callback.onAllProgressionsProcessed();
        }
    }

    /**
     * Only LEAD_SPONSOR and LEAD_SPONSOR_APPOINTMENTS forms are sent; other pending forms stay
     * stored untouched. The selected forms go out in one request. On success, the caller is
     * notified and then each sent form is deleted; on error, nothing is deleted. When there is
     * nothing to send, onSuccess is reported directly, and the callback may be null.
     */
    public static void tryToSynchronizeForms(final IDynamicContentManager dynamicContentManager, NetworkManager networkManager, final FormSynchronizationCallback callback) {
        final List<FormToSynchronize> formToSynchronizeList = dynamicContentManager.getFormToSynchronizeList();
        if (formToSynchronizeList != null && formToSynchronizeList.size() > 0) {

            final List<FormToSynchronize> formsOfInterest = new ArrayList<>();
            final List<Map<String, Object>> leadSponsorList = new ArrayList<>();

            for (FormToSynchronize formToSynchronize : formToSynchronizeList) {

                // Call web service to send leads
                boolean shouldTreatFormToSynchronize = false;
                if(FormType.LEAD_SPONSOR == formToSynchronize.formType() || FormType.LEAD_SPONSOR_APPOINTMENTS == formToSynchronize.formType()){
                    shouldTreatFormToSynchronize = true;
                }

                if(shouldTreatFormToSynchronize) {
                    formsOfInterest.add(formToSynchronize);
                    // formsOfInterest and leadSponsorList grow together, so the forms deleted on
                    // success are exactly the ones whose values were sent.
                    leadSponsorList.add(formToSynchronize.formValues());
                }
            }

            if(! leadSponsorList.isEmpty()) {
                networkManager.submitLeadSponsors(leadSponsorList, new NetworkCallback<Void>() {
                    @Override
                    public void onSuccess(Void resource) {
                        if(callback != null) {
                            // The caller is notified before the local deletions run.
                            callback.onSuccess();
                        }
                        for(FormToSynchronize formToSynchronize : formsOfInterest) {
                            // Delete form from local database
                            dynamicContentManager.deleteFormToSynchronize(formToSynchronize);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        if(callback != null) {
                            callback.onError(null);
                        }
                    }
                });
            }
            else if(callback != null){
                callback.onSuccess();
            }

        } else if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Returns the first profile item named levelOfEducation (case-insensitive) whose valueId is a
     * String. Items with a non-string valueId are skipped, and the search continues. Returns null
     * for a missing user, profile or item list, or when there is no match.
     */
    public static String getLevelOfEducationValue(User user) {
        // Try to find level of education in user profile items
        String levelOfEducationValue = null;
        if(user != null && user.userProfile() != null && user.userProfile().profileItemList() != null) {
            for (UserProfileField userProfileField : user.userProfile().profileItemList()) {
                if (FormUtils.PROFLING_FORM_FIELD_LEVEL_OF_EDUCATION.equalsIgnoreCase(userProfileField.name())
                        && userProfileField.valueId() instanceof String) {
                    levelOfEducationValue = (String) userProfileField.valueId();
                    break;
                }
            }
        }
        return levelOfEducationValue;
    }

    /**
     * Same lookup as getLevelOfEducationValue, but for any field name; the name must be non-null,
     * because equalsIgnoreCase is called on it.
     */
    public static String getFieldStringValue(User user, String field) {
        // Try to find field value in user profile items
        String fieldValue = null;
        if(user != null && user.userProfile() != null && user.userProfile().profileItemList() != null) {
            for (UserProfileField userProfileField : user.userProfile().profileItemList()) {
                if (field.equalsIgnoreCase(userProfileField.name())
                        && userProfileField.valueId() instanceof String) {
                    fieldValue = (String) userProfileField.valueId();
                    break;
                }
            }
        }
        return fieldValue;
    }

    /**
     * Removes every literal "(master)", quoted so the parentheses are not treated as a regex
     * group. Surrounding spaces are kept, so "Art (master)" becomes "Art ". A null input returns
     * "".
     */
    public static String removeMasterSuffix(String inputString){

        if(inputString != null) {
            return inputString.replaceAll(Pattern.quote(MASTER_SUFFIX), "");
        }

        return "";
    }
}
