/*
 * Plain welcome screen with sign-in and sign-up buttons, tinted with the theme's main color.
 * ButterKnife binds the sign-up button and both button clicks, which are forwarded to a
 * WelcomePresenter. The presenter answers through the launch methods, which start LoginActivity
 * screens or, for the passerelle flavor, an external URL. onViewCreated triggers loadData, which
 * may reveal a parent sign-up button, and onDestroyView releases the bindings.
 */
package com.jaldevan.balthazar.android.ui.login.welcome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.IntentUtils;

import timber.log.Timber;

public class WelcomeSimpleFragment extends BaseMvpFragment<WelcomeMvp.IPresenter> implements WelcomeMvp.IView {

    /**
     * Set by the binding in onCreateView and nulled on unbind; displayParentSignupButton relabels
     * it.
     */
    @BindView(R.id.welcome_sign_up_button)
    TextView btnSignup;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_welcome_simple, container, false);

        View containerView = view.findViewById(com.batch.android.R.id.container);
        containerView.setBackgroundColor(AppThemeManager.INSTANCE.getMainColor());

        // When the isSignUpEnabled resource is false, the sign-up button is hidden, though its
        // binding and click handler are still set up.
        if(!getResources().getBoolean(R.bool.isSignUpEnabled)){
            view.findViewById(R.id.welcome_sign_up_button).setVisibility(View.GONE);
        }

        // The passerelle flavor replaces the description with its own welcome text.
        if(FlavorUtils.isAppPasserelle()){
            ((TextView)view.findViewById(com.jaldevan.fonctionpublique.R.id.txt_description)).setText(R.string.concoursPasserelle_welcome_text);
        }

        // Binding runs after the manual view edits. The Unbinder is kept so that onDestroyView can
        // release the bound view and listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected WelcomeMvp.IPresenter createPresenter() {

        // Each fragment instance builds its own presenter, so every new instance records a fresh
        // welcome page view in analytics.
        return new WelcomePresenter(
                DatasourceFactory.analyticsManager(getContext()),
                DatasourceFactory.contentDatasource(getContext()),
                FlavorUtils.getAvailableAccessTypes(getContext())
        );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Coloring the status bar needs API 21. Any failure, such as the activity being
        // unavailable, is only logged so that the screen still loads.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getLifecycleActivity().getWindow().setStatusBarColor(AppThemeManager.INSTANCE.getMainColor());
            }
        } catch (Exception ex) {
            Timber.e("Could not change status bar color");
        }

        // Called once the view exists, so displayParentSignupButton can find the parent button in
        // it.
        presenter.loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding throws if it is unbound twice; it is released exactly once per view and the
        // reference is then dropped.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void launchSignupScreen(MemberAccessType accessType) {

        Intent signupIntent = LoginActivity.getSignupStartingIntentForAccessType(getContext(), accessType);
        startActivity(signupIntent);
    }

    @Override
    public void displayParentSignupButton() {
        // Skipped when the view is already gone. Otherwise the main button is relabelled as the
        // student sign-up, and the parent button, if the layout has one, is shown and wired to the
        // presenter.
        if(getView() != null){

            btnSignup.setText(R.string.student_welcomeScreen_signup_button_text);

            View btnSignupParent = getView().findViewById(R.id.welcome_sign_up_button_parent);
            if(btnSignupParent != null){
                btnSignupParent.setVisibility(View.VISIBLE);
                btnSignupParent.setOnClickListener(view -> presenter.onSignupButtonParentClicked());
            }
        }
    }

    @OnClick(R.id.welcome_sign_up_button)
    public void onSignUpButtonClicked() {
        presenter.onSignupButtonClicked();
    }

    @OnClick(R.id.welcome_sign_in_button)
    public void onSignInButtonClicked() {
        presenter.onSigninButtonClicked();
    }

    /**
     * Only the passerelle flavor opens the URL, falling back to default_website_url when it is
     * null. A failure to build or start that intent is logged instead of crashing. Other flavors
     * ignore the URL and open the in-app sign-up.
     */
    @Override
    public void launchSignupScreen(String websiteUrl) {

        if(FlavorUtils.isAppPasserelle()){
            if(websiteUrl == null){
                websiteUrl = getString(R.string.default_website_url);
            }
            try {
                Intent websiteIntent = IntentUtils.createUrlIntent(websiteUrl);
                startActivity(websiteIntent);
            } catch (Exception ex) {
                Timber.e("Could not open sign-up url");
            }
        }else{
            Intent intent = LoginActivity.getSignupStartingIntent(getContext());
            startActivity(intent);
        }
    }

    @Override
    public void launchSigninScreen() {
        Intent intent = LoginActivity.getSigninStartingIntent(getContext());
        startActivity(intent);
    }
}
