/*
 * Drives the profiling form screen. loadData asks the login datasource for the form. The result
 * arrives as an event in onGetProfilingFormCompleted, which either shows the form or submits it at
 * once when it has no steps. onFormSubmitted records analytics and sends the values.
 * onSubmitProfilingFormCompleted then either reports an error or finishes with reminder cleanup
 * and a jump to the main screen. Completion events arrive only between attachView and detachView,
 * because the presenter registers with the datasource only in that window. The flags isInEditMode,
 * isForceRefreshingAllSteps and isFirstTime are set from outside and are read during loading,
 * submission and back handling.
 */
package com.jaldevan.balthazar.android.ui.login.profiling;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.analytics.AppsFlyerEventsTracker;
import com.jaldevan.balthazar.android.core.analytics.FirebaseCrashlyticsTracker;
import com.jaldevan.balthazar.android.core.counter.CounterManager;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.events.GetProfilingFormCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.SubmitProfilingFormCompletedEvent;
import com.jaldevan.balthazar.android.core.gcm.BalthazarBatchService;
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.core.model.form.values.select.FormFieldValueSingleSelect;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.forms.FormStepValues;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class ProfilingPresenter extends BasePresenter<ProfilingMvp.IView> implements ProfilingMvp.IPresenter {

    private final ILoginDatasource datasource;
    private final IAnalyticsManager analyticsManager;
    private final LocalNotificationsService localNotificationService;
    private final CounterManager counterManager;
    private final boolean isAppUnique;
    private final SharedPreferencesUtils sharedPreferencesManager;
    private final AppsFlyerEventsTracker appsFlyerEventTracker;
    /**
     * Gates the RGPD dialog in onSchoolContactAcceptanceChanged.
     */
    private final boolean isSchoolContactAcceptanceEnabled;

    /**
     * In edit mode, back finishes the screen instead of warning about logout, and loadData
     * schedules no profiling reminder.
     */
    private boolean isInEditMode = false;
    private boolean isForceRefreshingAllSteps;
    private boolean isFirstTime;

    public ProfilingPresenter(ILoginDatasource datasource, IAnalyticsManager analyticsManager, LocalNotificationsService localNotificationService, CounterManager counterManager, boolean isAppUnique, SharedPreferencesUtils sharedPreferencesManager, boolean isSchoolContactAcceptanceEnabled, AppsFlyerEventsTracker appsFlyerEventTracker) {
        this.datasource = datasource;
        this.analyticsManager = analyticsManager;
        this.localNotificationService = localNotificationService;
        this.counterManager = counterManager;
        this.isAppUnique = isAppUnique;
        this.sharedPreferencesManager = sharedPreferencesManager;
        this.appsFlyerEventTracker = appsFlyerEventTracker;
        this.isSchoolContactAcceptanceEnabled = isSchoolContactAcceptanceEnabled;
    }

    @Override
    public void attachView(ProfilingMvp.IView view) {
        super.attachView(view);
        // Registering makes the @Subscribe methods below receive the datasource's completion
        // events; unregistering in detachView stops events from reaching a missing view.
        datasource.register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        datasource.unregister(this);
    }

    @Override
    public void setIsInEditMode(boolean isInEditMode) {
        this.isInEditMode = isInEditMode;
    }

    @Override
    public void loadData() {
        // The validate button starts disabled and becomes enabled only through
        // onFormValidityChanged once the form reports that it is valid.
        view.displayContentProgressBar();
        view.hideContentError();
        view.setValidateButtonEnabled(false);
        // The second argument is "all" when a full refresh is requested and null otherwise.
        datasource.getProfilingForm(isInEditMode, isForceRefreshingAllSteps ? "all" : null);
        if (!isInEditMode) {
            // The reminder scheduled here is deleted again in onProfilingSubmittedSuccess.
            localNotificationService.scheduleLocalNotificationForProfilingNotFinished();
        }
    }

    @Override
    public User getUserInfomation() {
        return datasource.getLoggedUser();
    }

    @Override
    public void onFormValidityChanged(boolean isValid) {
        view.setValidateButtonEnabled(isValid);
    }

    @Override
    public void onFormSubmitted(Form form, List<FormStepValues> stepValuesList) {

        // build lists
        int count = stepValuesList.size();
        // Builds two lists at the same index, one of value maps and one of steps. For three steps,
        // both lists have three entries in step order; an empty input gives two empty lists.
        List<Map<String, FormFieldValue>> profilingFieldsValueMapList = new ArrayList<>(count);
        List<FormStep> profilingStepList = new ArrayList<>(count);
        FormStepValues formStepValues;
        for (int i = 0; i < count; ++i) {
            formStepValues = stepValuesList.get(i);
            profilingFieldsValueMapList.add(formStepValues.getValues());
            profilingStepList.add(formStepValues.getStep());
        }

        if (form != null) {
            List<FormStep> formSteps = form.stepList();
            if (formSteps != null) {
                int totalStepList = formSteps.size();
            }
        }

        //Send form result to analytics
        if (sharedPreferencesManager.getHomeDisplayedCount() < 1) {
            // A home displayed count below 1 means the home screen has not been shown yet, so this
            // submit is also tracked as the first one.
            AnalyticsUtils.trackSubmitFirstTimeProfiling(analyticsManager);
        }

        AnalyticsUtils.trackSubmitProfiling(analyticsManager);

        //Send specific events for the unique app
        if (isFirstTime && isAppUnique) {

            // Sends option titles rather than raw values; each lookup gives an empty string when
            // the field has no matching option.
            String levelOfEducationLabel = getValueAsLabelForField("levelOfEducation", stepValuesList);
            String currentDegreeLabel = getValueAsLabelForField("currentDegree", stepValuesList);
            AnalyticsUtils.trackSubmitProfilingWithValues(analyticsManager, levelOfEducationLabel, currentDegreeLabel);
        }


        String gender = getValueForField("gender", stepValuesList);
        String phone = getValueForField("phone", stepValuesList);
        // Only whether phone and gender were filled is sent, as booleans, not their values.
        AnalyticsUtils.trackSubmitProfilingWithPhoneAndGender(analyticsManager, !TextUtils.isEmpty(phone), !TextUtils.isEmpty(gender));

        String objectif = getValueAsLabelForField("objective", stepValuesList);

        if (objectif != null) {
            AnalyticsUtils.trackCoachingObjective(analyticsManager, objectif, true);
        }

        view.displaySubmitProgressBar();
        // Completion arrives in onSubmitProfilingFormCompleted, which hides this progress bar.
        datasource.submitProfilingForm(form, profilingStepList, profilingFieldsValueMapList, null);

    }

    @Override
    public void onContentErrorRetryButtonClicked() {
        loadData();
    }

    @Override
    public boolean handleBack() {

        // Both branches return true, so this presenter always consumes back.
        if (!this.isInEditMode) {
            view.displayLogoutWarningDialog();
        } else {
            view.finishScreen();
        }
        return true;
    }

    @Override
    public void onSchoolContactAcceptanceChanged(Boolean isAccepted, boolean isFirst) {
        // Only a refusal shows the dialog, and only while the feature is enabled; an acceptance
        // triggers nothing here.
        if (!isAccepted && isSchoolContactAcceptanceEnabled) {
            view.showRGPDDialog(isFirst);
        }
    }

    @Override
    public void onSchoolContactAcceptedOnDialog() {

        // Confirming in the dialog sets acceptance on the view again, while refusing in
        // onSchoolContactRefusedOnDialog only tracks the choice.
        view.setSchoolContactAccepted();
        AnalyticsUtils.trackProfilingRGPDConfirmDialog(analyticsManager, true);
    }

    @Override
    public void onSchoolContactRefusedOnDialog() {
        AnalyticsUtils.trackProfilingRGPDConfirmDialog(analyticsManager, false);
    }

    @Override
    public void onCancelLogoutWarningDialog() {
    }

    @Override
    public void onConfirmLogoutWarningDialog() {
        //disconnect
        datasource.logout();
        view.launchWelcomeScreen();
    }

    @Override
    public void onSummaryMemberFieldClicked(FormStep section, Pair<String, String> userSpecialField) {

        if (section != null) {
            for (FormField field : section.fieldList()) {
                // The summary label is matched case-insensitively against field labels, and the
                // field name of the first match is tracked. When nothing matches, nothing is
                // tracked.
                if (userSpecialField.first != null && userSpecialField.first.equalsIgnoreCase(field.label())) {
                    AnalyticsUtils.trackProfilingSummaryEditField(analyticsManager, field.name());
                    return;
                }
            }
        }
    }

    @Override
    public void onSummaryUserFieldClicked(String fieldName) {
        AnalyticsUtils.trackProfilingSummaryEditField(analyticsManager, fieldName);
    }

    @Override
    public void setIsForceRefreshingAllSteps(boolean isForceRefreshingAllSteps) {
        this.isForceRefreshingAllSteps = isForceRefreshingAllSteps;
    }

    @Override
    public void setIsFirstTime(boolean isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetProfilingFormCompleted(GetProfilingFormCompletedEvent event) {
        view.hideContentProgressBar();
        if (event.isSuccessful()) {

            AnalyticsUtils.trackStartProfiling(analyticsManager);
            appsFlyerEventTracker.trackProfilingStartIfFirstTime();

            //Check if there is profiling steps
            if (event.form().stepList() == null || event.form().stepList().isEmpty()) {
                // With no steps, there is nothing for the user to fill, so an empty submission
                // goes out directly and success leads straight to the main screen.
                onFormSubmitted(event.form(), new ArrayList<>());
            } else {
                view.initializeForm(event.form(), event.mediaList());
            }
        } else {
            view.displayContentError(event.error());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSubmitProfilingFormCompleted(SubmitProfilingFormCompletedEvent event) {

        // Progress is hidden before branching, so both the success and the error paths start with
        // no spinner.
        view.hideSubmitProgressBar(event.isSuccessful());

        if (event.isSuccessful()) {
            onProfilingSubmittedSuccess();
        } else {
            view.displaySubmitError(event.error());
        }
    }

    private void onProfilingSubmittedSuccess() {

        localNotificationService.deleteLocalNotificationForProfilingNotFinished();

        //Prepare displayed books after successful profiling submit
        sharedPreferencesManager.setCurrentLibraryBookDisplayed(sharedPreferencesManager.getUserFreeAdamAppId());

        datasource.invalidateFirstSynchronization();

        // The registration-finished event is sent only for first-time profiling, as set by
        // setIsFirstTime.
        if (isFirstTime) {
            BalthazarBatchService.trackProfilingAfterRegistrationFinishedEvent();
        }

        appsFlyerEventTracker.trackProfilingFinishedIfFirstTime();

        FirebaseCrashlyticsTracker.log("Profiling submitted, launching main screen...");
        view.launchMainScreen();
    }

    /**
     * Steps are scanned in order. At the first single-select value for fieldName, the field with
     * that name is found ignoring case, then the option whose value matches ignoring case, and its
     * title is returned. For example, a stored value "bac" and an option with value "BAC" give
     * that option's title. When nothing matches, or an exception occurs and is logged, the result
     * is an empty string.
     */
    private String getValueAsLabelForField(String fieldName, List<FormStepValues> stepValuesList) {

        String value = "";

        try {
            for (FormStepValues formStepValues : stepValuesList) {
                Object stepValue = formStepValues.getValue(fieldName);
                if (stepValue instanceof FormFieldValueSingleSelect) {
                    //Find label
                    List<FormField> list = formStepValues.getStep().fieldList();
                    for (FormField field : list) {
                        if (fieldName.equalsIgnoreCase(field.name())) {
                            if (field.options() != null) {
                                for (FormFieldOption option : field.options()) {
                                    if (option.value().equalsIgnoreCase(((FormFieldValueSingleSelect) stepValue).value())) {
                                        return option.title();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.e("Cannot extract display value for field " + fieldName);
        }

        return value;
    }

    /**
     * Returns the first string value found for fieldName across steps, skipping non-string values.
     * The result is an empty string when none is found or when an exception occurs and is logged.
     */
    private String getValueForField(String fieldName, List<FormStepValues> stepValuesList) {

        String value = "";

        try {
            for (FormStepValues formStepValues : stepValuesList) {
                Object stepValue = formStepValues.getValue(fieldName);
                if (stepValue instanceof FormFieldValueString) {
                    return ((FormFieldValueString) stepValue).value();
                }
            }
        } catch (Exception e) {
            Timber.e("Cannot extract  value for field " + fieldName);
        }

        return value;
    }
}
