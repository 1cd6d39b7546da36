/*
 * Holds the sign-in form state and drives the login. The fragment pushes each email and password
 * edit in, and after each one the validate button is enabled only when the email passes
 * ValidatorUtils.validateEmail and the password is non-empty. On validate it shows progress and
 * asks the login datasource to log in. The result arrives later as a LoginCompletedEvent in
 * onLoginCompleted, which hides progress and then either runs the post-login steps and opens the
 * main or profiling screen, or shows the error. Datasource registration is tied to attachView and
 * detachView.
 */
package com.jaldevan.balthazar.android.ui.login.signin;

import com.jaldevan.balthazar.android.core.analytics.DeviceDataManager;
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.events.LoginCompletedEvent;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.core.utils.ValidatorUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class SigninPresenter extends BasePresenter<SigninMvp.IView> implements SigninMvp.IPresenter {

    private final ILoginDatasource datasource;
    private final IAnalyticsManager analyticsManager;
    private final IContentDatasource contentDatasource;
    private final SharedPreferencesUtils sharedPreferenceUtils;
    private final INomadPlusManager nomadPlusManager;
    private final DeviceDataManager deviceDataManager;

    /**
     * Last values pushed by the view, or the prefilled email; both stay null until something sets
     * them.
     */
    private String email;
    private String password;

    public SigninPresenter(ILoginDatasource datasource,
                           IAnalyticsManager analyticsManager,
                           IContentDatasource contentDatasource,
                           SharedPreferencesUtils sharedPreferencesUtils,
                           INomadPlusManager nomadPlusManager,
                           DeviceDataManager deviceDataManager) {
        super();

        this.datasource = datasource;
        this.analyticsManager = analyticsManager;
        this.contentDatasource = contentDatasource;
        // The login page is reported once per presenter instance, at construction, not on each
        // attach.
        this.analyticsManager.sendPage(AnalyticsPage.LOGIN);
        this.sharedPreferenceUtils = sharedPreferencesUtils;
        this.nomadPlusManager = nomadPlusManager;
        this.deviceDataManager = deviceDataManager;
    }

    @Override
    public void attachView(SigninMvp.IView view) {
        super.attachView(view);

        // Undone in detachView, so the datasource reaches this presenter only while a view is
        // attached.
        datasource.register(this);

        String usedEmail = sharedPreferenceUtils.getLastUserEmailUsed();
        // A stored last-used email is copied into the presenter as well as into the field, so the
        // form state is right even before the field's listener reports it.
        if (!TextUtils.isEmpty(usedEmail) && view != null) {
            this.email = usedEmail;
            this.view.prefillEmail(usedEmail);
        }
    }

    @Override
    public void detachView() {
        super.detachView();

        datasource.unregister(this);
    }

    @Override
    public void onForgottenPasswordButtonClicked() {
        if (view != null) {
            view.launchForgottenPasswordScreen(email);
        }
    }

    @Override
    public void onValidateButtonClicked() {
        view.displayLoginProgressBar();

        // The Passerelle flavor uses a separate login call with the same credentials.
        if (FlavorUtils.isAppPasserelle()) {
            datasource.loginWithEmailForPasserelle(email, password);
        }
        else {
            datasource.loginWithEmail(email, password);
        }
    }

    @Override
    public void onEmailEditTextChanged(String email) {
        this.email = email;

        refreshValidateButtonState();
    }

    @Override
    public void onPasswordEditTextChanged(String password) {
        this.password = password;

        refreshValidateButtonState();
    }

    // region Private methods

    private boolean validateForm() {
        // Short-circuits, so an invalid email skips the password check. For example, a valid email
        // with an empty password gives false, and the button stays disabled until a character is
        // typed.
        return validateEmail(email) && validatePassword(password);
    }

    private boolean validateEmail(String email) {
        return ValidatorUtils.validateEmail(email);
    }

    private boolean validatePassword(String password) {
        return ValidatorUtils.validateNotEmpty(password);
    }

    private void refreshValidateButtonState() {
        boolean isFormValid = validateForm();

        if (view != null) {
            view.setValidateButtonEnabled(isFormValid);
        }
    }

    // endregion Private methods

    @Subscribe
    public void onLoginCompleted(LoginCompletedEvent event) {

        // Progress is hidden first in both outcomes, with the success flag passed on.
        view.hideLoginProgressBar(event.isSuccessful());

        if (event.isSuccessful()) {

            AppThemeManager.INSTANCE.initUserTheme();
            nomadPlusManager.onUserLoggedIn(true);

            User user = event.user();
            AnalyticsUtils.trackLoginEvent(analyticsManager, event.loginMethod());

            deviceDataManager.sendMissingDeviceData(false);

            Timber.d("onLoginCompleted: SUCCESS - %s", user);

            // The main screen opens only when profiling was submitted, the app is not the Cahier
            // flavor and the event reports the profile ready. For example, a user with submitted
            // profiling in the Cahier flavor still goes to profiling.
            if (user.isProfilingSubmitted() && !FlavorUtils.isAppCahier() && event.isProfileReady()) {
                view.launchMainScreen();
            }
            else {
                view.launchProfilingScreen();
            }
        }
        else {
            Timber.d("onLoginCompleted: FAILURE - %s", event.error());
            view.displayLoginError(event.error());
        }
    }
}
