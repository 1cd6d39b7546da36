/*
 * Drives the signup screen. It requests the signup form from the login datasource, hands the first
 * step's fields to the view, validates and submits entered values for registration, and on success
 * records analytics and moves on to profiling. Results come back as events to the @Subscribe
 * methods while the presenter is registered with the datasource, between attachView and
 * detachView. The last form received is kept in signupForm and read, through getFormFieldList, by
 * both view creation and submission.
 */
package com.jaldevan.balthazar.android.ui.login.signup;

import com.jaldevan.balthazar.android.core.analytics.AppsFlyerEventsTracker;
import com.jaldevan.balthazar.android.core.analytics.DeviceDataManager;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.LoginMethod;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.events.GetSignupFormCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.RegisterUserCompletedEvent;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class SignupPresenter extends BasePresenter<SignupMvp.IView> implements SignupMvp.IPresenter {

    private final ILoginDatasource datasource;
    private final IAnalyticsManager analyticsManager;
    /**
     * Computed once at construction and true only when the home-displayed count is below one. It
     * decides which analytics event a successful registration sends.
     */
    private final boolean firstTimeSignup;
    private Form signupForm;
    private final AppsFlyerEventsTracker appsFlyerEventTracker;
    private final DeviceDataManager deviceDataManager;
    /**
     * Remembered so that a retry requests the same form; it may be null.
     */
    private MemberAccessType forAccessType;

    public SignupPresenter(ILoginDatasource datasource, IAnalyticsManager analyticsManager,
                           SharedPreferencesUtils sharedPreferencesUtils, AppsFlyerEventsTracker appsFlyerEventTracker,
                           DeviceDataManager deviceDataManager) {
        this.datasource = datasource;
        this.analyticsManager = analyticsManager;
        this.analyticsManager.sendPage(AnalyticsPage.SIGN_UP);
        this.firstTimeSignup = sharedPreferencesUtils.getHomeDisplayedCount() < 1;
        this.appsFlyerEventTracker = appsFlyerEventTracker;
        this.deviceDataManager = deviceDataManager;
    }

    @Override
    public void attachView(SignupMvp.IView mvpView) {
        super.attachView(mvpView);
        // Registering subscribes this presenter to datasource events, and neither completion
        // handler runs without it. detachView unregisters, so no later event reaches a detached
        // view.
        datasource.register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        datasource.unregister(this);
    }

    @Override
    public void loadData(MemberAccessType forAccessType) {
        this.forAccessType = forAccessType;
        // Resets the screen to loading: content progress shown, any earlier error hidden, and the
        // validate button hidden and disabled until the form arrives and reports itself valid.
        view.displayContentProgressBar();
        view.hideValidateButton();
        view.hideContentError();
        view.setValidateButtonEnabled(false);
        datasource.getSignupForm(forAccessType);
    }

    @Override
    public void onFormValidityChanged(boolean isFormValid) {
        view.setValidateButtonEnabled(isFormValid);
    }

    @Override
    public void onValidateButtonClicked(Map<String, FormFieldValue> formFieldValueMap) {
        // When the step does not validate, nothing is sent and no view state changes here.
        // Otherwise register progress shows until onRegisterUserCompleted hides it.
        boolean formStepValid = FormUtils.validateCurrentStep(getFormFieldList(), formFieldValueMap);
        if (formStepValid) {
            view.displayRegisterProgressbar();
            datasource.registerNewUser(FormUtils.convertFormStepValuesForWs(getFormFieldList(), formFieldValueMap));
        }
    }

    @Override
    public void onContentErrorRetryButtonClicked() {
        loadData(forAccessType);
    }

    @Subscribe
    public void onGetSignupFormCompleted(GetSignupFormCompletedEvent event) {
        // Progress is hidden and the validate button shown on both outcomes; a failure only adds
        // the error view.
        view.hideContentProgressBar();
        view.displayValidateButton();
        if (event.isSuccessful()) {
            Form form = event.form();
            this.signupForm = form;
            Timber.d("onGetSignupFormCompleted() called with: form = [" + form + "]");
            view.createForm(getFormFieldList());
            appsFlyerEventTracker.trackRegistrationStartIfFirstTime();
        } else {
            view.displayContentError(event.error());
        }
    }

    /**
     * Returns the fields of the first form step, or a new empty list when no form has loaded or it
     * has no steps. When the flavor defines allowed signup fields, each field whose name is not in
     * that set is removed through the step's field-list iterator before that list is returned. For
     * example, allowed {email, password} with fields [email, phone, password] leaves [email,
     * password]. An empty allowed set keeps every field.
     */
    private List<FormField> getFormFieldList() {
        if (signupForm != null) {
            List<FormStep> formStepList = signupForm.stepList();
            if (formStepList != null && formStepList.size() > 0) {
                if (!FlavorUtils.allowedSignupFields().isEmpty()) {

                    Iterator<FormField> iterator = formStepList.get(0).fieldList().iterator();
                    while (iterator.hasNext()) {
                        FormField field = iterator.next();
                        if (!FlavorUtils.allowedSignupFields().contains(field.name())) {
                            iterator.remove();
                        }
                    }
                }

                return formStepList.get(0).fieldList();
            } else {
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    @Subscribe
    public void onRegisterUserCompleted(RegisterUserCompletedEvent event) {
        // The register progress is hidden, given the outcome, before either branch runs.
        view.hideRegisterProgressbar(event.isSuccessful());
        if (event.isSuccessful()) {
            Timber.d("onRegisterUserCompleted with user = [" + event.user() + "]");
            // First-time users send the first-signup-finish event and others the plain signup
            // event, both with the email login method.
            if (firstTimeSignup) {
                AnalyticsUtils.trackFirstSignupFinishEvent(analyticsManager, LoginMethod.EMAIL);
            } else {
                AnalyticsUtils.trackSignupEvent(analyticsManager, LoginMethod.EMAIL);
            }
            appsFlyerEventTracker.trackRegistrationFinishedIfFirstTime();
            // Device data is sent before the view moves on to profiling.
            deviceDataManager.sendMissingDeviceData(true);
            view.launchProfilingScreen();
        } else {
            view.displayRegisterError(event.error());
        }
    }
}
