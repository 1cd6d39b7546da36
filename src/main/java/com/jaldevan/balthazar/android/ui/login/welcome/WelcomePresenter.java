/*
 * Decides what the welcome view shows and where its buttons lead, using the build's available
 * member access types and the app configuration's sign-up URL. The constructor records the welcome
 * page in analytics at once, so each presenter instance counts one page view. loadData and the
 * click handlers all call view directly, so they rely on a view being attached; the fragments call
 * loadData from onViewCreated.
 */
package com.jaldevan.balthazar.android.ui.login.welcome;

import androidx.annotation.NonNull;

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import java.util.List;

public class WelcomePresenter extends BasePresenter<WelcomeMvp.IView> implements WelcomeMvp.IPresenter {

    private final IContentDatasource contentDatasource;
    private IAnalyticsManager analyticsManager;
    /**
     * PARENT in this list enables a second sign-up button; STUDENT routes the main sign-up button
     * to an in-app student sign-up.
     */
    private final List<MemberAccessType> availableAccessTypes;

    WelcomePresenter(@NonNull IAnalyticsManager analyticsManager,
                            @NonNull IContentDatasource contentDatasource,
                            @NonNull List<MemberAccessType> availableAccessTypes
                            ){
        this.analyticsManager = analyticsManager;
        this.analyticsManager.sendPage(AnalyticsPage.WELCOME);
        this.contentDatasource = contentDatasource;
        this.availableAccessTypes = availableAccessTypes;
    }

    @Override
    public void loadData() {
        // Only the presence of PARENT reveals the parent button; an empty list or one without
        // PARENT leaves the view unchanged.
        if(!availableAccessTypes.isEmpty() && availableAccessTypes.contains(MemberAccessType.PARENT)){
            view.displayParentSignupButton();
        }
    }

    @Override
    public void onSignupButtonClicked() {
        AnalyticsUtils.trackWelcomeSignupEvent(analyticsManager);

        // signupUrl stays null when there is no configuration or its URL is empty, and the view
        // then receives null.
        String signupUrl = null;
        AppConfigurations appConfigurations = contentDatasource.getAppConfigurations();
        if(appConfigurations != null && !TextUtils.isEmpty(appConfigurations.signupUrl())){
            signupUrl = appConfigurations.signupUrl();
        }
        // STUDENT takes precedence over any URL. For [STUDENT, PARENT], the view gets
        // launchSignupScreen(STUDENT) and the fetched URL goes unused; for [PARENT] alone, it gets
        // the URL overload.
        if(availableAccessTypes != null && !availableAccessTypes.isEmpty() && availableAccessTypes.contains(MemberAccessType.STUDENT)){
            view.launchSignupScreen(MemberAccessType.STUDENT);
        }else{
            view.launchSignupScreen(signupUrl);
        }
    }

    @Override
    public void onSignupButtonParentClicked() {
        view.launchSignupScreen(MemberAccessType.PARENT);
    }

    @Override
    public void onSigninButtonClicked() {
        view.launchSigninScreen();
    }

    @Override
    public void onPageSelected(int position) {
        // Only forwards the swiped tutorial page index to analytics; the view is not touched.
        AnalyticsUtils.trackTutorialSwiped(analyticsManager, position);
    }
}
