/*
 * Shows the forgotten-password screen of the login flow, where the user enters an email to request
 * a password reset. The email field is pre-filled from the fragment arguments. Every text change
 * goes to the presenter through a watcher that holds only a weak reference to it. A validate click
 * sends the current text to the presenter. The presenter answers through the view methods, which
 * forward button state and progress to the host activity or show dialogs. Confirming the success
 * dialog leaves the screen by a back press on the activity. In the passerelle flavor, a button
 * also opens a signup website.
 */
package com.jaldevan.balthazar.android.ui.login.password;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment;
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager;
import com.jaldevan.balthazar.android.ui.login.LoginFragment;
import com.jaldevan.balthazar.android.ui.login.LoginFragmentActivityInterface;
import com.jaldevan.balthazar.android.utils.ErrorUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.IntentUtils;

import java.lang.ref.WeakReference;

public class ForgottenPasswordFragment extends MvpFragment<ForgottenPasswordMvp.IPresenter> implements ForgottenPasswordMvp.IView, LoginFragment, SimpleDialogFragmentListener {

    /**
     * Argument key under which newInstance stores the sign-in email and onCreate reads it back.
     */
    private static final String EMAIL_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.login.password.ForgottenPasswordFragment.email";

    /**
     * Stays null when the inflated layout has no txt_edit view; onViewCreated and
     * onValidateButtonClicked both check for that case.
     */
    EditText emailEditText;

    private LoginFragmentActivityInterface activityInterface;
    private String askedEmail = null;

    /**
     * The email goes into the argument bundle rather than a field, so it is still present when the
     * framework re-creates the fragment; it may be null.
     */
    public static ForgottenPasswordFragment newInstance(String signinEmail) {

        Bundle args = new Bundle();
        args.putString(EMAIL_BUNDLE_KEY, signinEmail);

        ForgottenPasswordFragment fragment = new ForgottenPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time instead of later, because the button-state and progress callbacks
        // use activityInterface without a null check.
        if (context instanceof LoginFragmentActivityInterface) {
            this.activityInterface = (LoginFragmentActivityInterface) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement LoginFragmentActivityInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_forgotten_password, container, false);
        this.emailEditText = view.findViewById(R.id.txt_edit);

        DebugModeManager.Companion.getInstance(getContext()).initUnlockableForView(view.findViewById(coil.base.R.id.icon), true);

        if (FlavorUtils.isAppPasserelle()) {
            // The URL is the configured signupUrl when configurations exist and it is non-empty,
            // and otherwise the default_website_url string resource. Any exception from building
            // or starting the intent is swallowed, so the click then does nothing.
            view.findViewById(com.jaldevan.fonctionpublique.R.id.btn_open_website).setOnClickListener(view12 -> {
                AppConfigurations configs = DatasourceFactory.contentDatasource(getContext()).getAppConfigurations();
                String signupUrl = null;
                if ((configs != null) && !TextUtils.isEmpty(configs.signupUrl())) {
                    signupUrl = configs.signupUrl();
                }
                if (signupUrl == null) {
                    signupUrl = getString(R.string.default_website_url);
                }
                try {
                    Intent intent = IntentUtils.createUrlIntent(signupUrl);
                    startActivity(intent);
                } catch (Exception ignore) {
                }
            });
        }

        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to a detached activity; view callbacks that
        // reach it after this point would hit a null activityInterface.
        this.activityInterface = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            askedEmail = getArguments().getString(EMAIL_BUNDLE_KEY);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is added before setText so that the pre-filled email also reaches the
        // presenter as a text change, exactly as typed input would.
        if (emailEditText != null) {
            emailEditText.addTextChangedListener(new ForgottenPasswordFragment.EditTextTextWatcher(presenter));
            emailEditText.setText(askedEmail);
        } else {
            // With no email field there is nothing to submit, so the host's validate button is
            // hidden.
            activityInterface.hideValidateButton();
        }
    }

    @Override
    protected ForgottenPasswordMvp.IPresenter createPresenter() {
        Context context = getContext();
        return new ForgottenPasswordPresenter(DatasourceFactory.loginDatasource(context), DatasourceFactory.analyticsManager(context));
    }

    @Override
    public void setValidateButtonEnabled(boolean isEnabled) {
        activityInterface.setValidateButtonEnabled(isEnabled);
    }

    @Override
    public void displayProgressbarDialog() {
        activityInterface.showValidateProgress();
    }

    @Override
    public void hideProgressbarDialog(boolean isSuccessful) {
        activityInterface.hideValidateProgress(isSuccessful);
    }

    @Override
    public void displayForgottenPasswordMessage() {
        SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(getString(R.string.signInForgotPasswordScreen_popupSuccess_text));
        // The target fragment lets the dialog report its button clicks back to this fragment's
        // SimpleDialogFragmentListener methods, which leads to onPositiveButtonClicked.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), "SimpleDialogFragment");
    }

    @Override
    public void displayError(Error error) {
        // No target fragment is set here, so dismissing the error does not reach
        // onForgottenPasswordMessageConfirmed and the user stays on this screen to retry.
        SimpleDialogFragment errorFragment = SimpleDialogFragment.newInstance(getString(R.string.common_errorView_title_text), ErrorUtils.getErrorMessage(getContext(), error));
        errorFragment.show(getFragmentManager(), "SimpleDialogFragment");
    }

    @Override
    public void onValidateButtonClicked() {
        if (emailEditText != null) {
            // The raw text is passed unchanged; the click is ignored when the layout has no email
            // field.
            presenter.onValidateButtonClicked(emailEditText.getText().toString());
        }
    }

    @Override
    public void onPositiveButtonClicked(@NonNull DialogInterface dialog, @Nullable Integer requestCode) {
        dialog.dismiss();
        // Only reached from the success dialog, so a confirmed reset request closes the screen.
        onForgottenPasswordMessageConfirmed();
    }

    @Override
    public void onNegativeButtonClicked(@NonNull DialogInterface dialog, @Nullable Integer requestCode) {
    }

    private void onForgottenPasswordMessageConfirmed() {
        if (getLifecycleActivity() != null) {
            getLifecycleActivity().onBackPressed();
        }
    }

    @Override
    public boolean handleBackEvent() {
        // Returning false leaves the back event for the host to handle.
        return false;
    }

    /**
     * The class is static and keeps only a weak reference, so the EditText that owns this watcher
     * does not keep the presenter alive. Once the presenter has been collected, text changes are
     * dropped.
     */
    private static class EditTextTextWatcher implements TextWatcher {

        private final WeakReference<ForgottenPasswordMvp.IPresenter> presenterWeak;

        private EditTextTextWatcher(ForgottenPasswordMvp.IPresenter presenter) {

            this.presenterWeak = new WeakReference<>(presenter);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            ForgottenPasswordMvp.IPresenter presenter = presenterWeak.get();
            if (presenter != null) {
                presenter.onEmailEditTextChanged(s.toString());
            }
        }
    }
}
