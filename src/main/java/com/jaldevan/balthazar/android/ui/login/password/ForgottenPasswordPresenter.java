/*
 * Enables the validate button while the typed email is valid; a valid click shows progress and
 * asks the login datasource to send the reset message. The answer comes back as a
 * PostForgotPasswordCompletedEvent delivered to the subscribed method. That delivery works only
 * while the presenter is registered, from attachView to detachView.
 */
package com.jaldevan.balthazar.android.ui.login.password;

import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.events.PostForgotPasswordCompletedEvent;
import com.jaldevan.balthazar.android.core.utils.ValidatorUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import org.greenrobot.eventbus.Subscribe;

/**
 * Asks the server to send a password reset message to a valid email.
 */
public class ForgottenPasswordPresenter extends BasePresenter<ForgottenPasswordMvp.IView> implements ForgottenPasswordMvp.IPresenter {

    private final ILoginDatasource datasource;
    private final IAnalyticsManager analyticsManager;

    ForgottenPasswordPresenter(ILoginDatasource datasource, IAnalyticsManager analyticsManager) {
        this.datasource = datasource;
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void attachView(ForgottenPasswordMvp.IView view) {
        super.attachView(view);
        // Pairs with unregister in detachView; a result that arrives after that is not delivered
        // here.
        datasource.register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        datasource.unregister(this);
    }

    @Override
    public void onEmailEditTextChanged(String email) {
        if (view != null) {
            view.setValidateButtonEnabled(ValidatorUtils.validateEmail(email));
        }
    }

    @Override
    public void onValidateButtonClicked(String email) {
        // An invalid email sends nothing and shows nothing, whatever the button state.
        if (!ValidatorUtils.validateEmail(email)) {
            return;
        }
        if (view != null) {
            view.displayProgressbarDialog();
        }
        // The request goes out even with no view attached; its result then finds no view and is
        // dropped.
        datasource.postForgotPassword(email);
    }

    @Subscribe
    public void onPostForgotPasswordCompleted(PostForgotPasswordCompletedEvent event) {
        if (view == null) {
            return;
        }
        // The dialog learns whether the request succeeded before the message or error is shown,
        // and only success is tracked in analytics.
        view.hideProgressbarDialog(event.isSuccessful());
        if (event.isSuccessful()) {
            AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.SUCCESSFULLY_SUBMIT_PASSWORD_FORGOTTEN);
            view.displayForgottenPasswordMessage();
        } else {
            view.displayError(event.error());
        }
    }
}
