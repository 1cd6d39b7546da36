/*
 * Runs the sign-in screen: it shows email and password form fields plus a forgotten-password link,
 * forwards each user action to a SigninPresenter and carries out the presenter's view commands.
 * Lifecycle order matters: onAttach captures the host as LoginFragmentActivityInterface,
 * onCreateView inflates and binds the views, onViewCreated wires listeners and pushes current
 * field values, onActivityCreated sets the title and validate button, onDestroyView releases the
 * bindings and onDetach drops the host. The validate button and progress indicator belong to the
 * host, so presenter commands about them are relayed through activityInterface.
 */
package com.jaldevan.balthazar.android.ui.login.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.analytics.DeviceDataManager;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldPasswordType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldTextType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.OnValueChangedListener;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.login.LoginFragment;
import com.jaldevan.balthazar.android.ui.login.LoginFragmentActivityInterface;
import com.jaldevan.balthazar.android.ui.login.password.ForgottenPasswordFragment;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.utils.ErrorUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class SigninFragment extends MvpFragment<SigninMvp.IPresenter> implements SigninMvp.IView, LoginFragment {

    /**
     * Set in onAttach and cleared in onDetach; each view command that touches the host goes
     * through it, so those commands work only between these two callbacks.
     */
    private LoginFragmentActivityInterface activityInterface;
    /**
     * Keeps the ButterKnife binding made in onCreateView so that onDestroyView can clear the bound
     * view fields.
     */
    private Unbinder unbinder;

    @BindView(R.id.signin_email_edittext)
    BalthazarFormFieldTextType emailFormFieldView;
    @BindView(R.id.signin_password_edittext)
    BalthazarFormFieldPasswordType passwordFormFieldView;
    @BindView(R.id.btn_forgotten_password) TextView btnForgottenPassword;

    /**
     * Attaches an empty arguments Bundle; the screen takes no parameters.
     */
    public static SigninFragment newInstance() {
        Bundle args = new Bundle();

        SigninFragment fragment = new SigninFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initEditTexts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound fields after the view is destroyed keeps the fragment from holding on
        // to the old view hierarchy; the next onCreateView binds afresh.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected SigninMvp.IPresenter createPresenter() {
        Context context = getContext();

        return new SigninPresenter(
                DatasourceFactory.loginDatasource(context),
                DatasourceFactory.analyticsManager(context),
                DatasourceFactory.contentDatasource(context),
                SharedPreferencesUtils.getInstance(context),
                DatasourceFactory.nomadPlusManager(context),
                new DeviceDataManager(context)
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast with ClassCastException when the host does not implement the interface,
        // because most view commands below depend on it.
        if (context instanceof LoginFragmentActivityInterface) {
            activityInterface = (LoginFragmentActivityInterface) context;
        }
        else {
            throw new ClassCastException(context.toString() + " must implement LoginFragmentActivityInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Configures the host's shared title and validate button once the activity has been
        // created.
        activityInterface.setActivityTitle(getString(R.string.signInScreen_navbar_title));
        activityInterface.displayValidateButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityInterface = null;
    }

    private void onForgottenPasswordButtonClicked() {
        presenter.onForgottenPasswordButtonClicked();
    }

    @Override
    public void prefillEmail(String email) {
        // setValue takes a FormFieldValue, so the plain string is wrapped first.
        emailFormFieldView.setValue(FormFieldValueString.create(email));
    }

    @Override
    public void launchForgottenPasswordScreen(String email) {
        // Swaps the host's container to the forgotten-password screen and passes the current email
        // so it carries over.
        activityInterface.replaceContainerFragment(ForgottenPasswordFragment.newInstance(email), true, true);
    }

    @Override
    public void setValidateButtonEnabled(boolean enabled) {
        activityInterface.setValidateButtonEnabled(enabled);
    }

    @Override
    public void displayLoginProgressBar() {
        activityInterface.showValidateProgress();
    }

    @Override
    public void hideLoginProgressBar(boolean isSuccess) {
        activityInterface.hideValidateProgress(isSuccess);
    }

    @Override
    public void launchMainScreen() {
        Intent mainIntent = MainActivity.getHomeStartingIntentAsNewNavigation(getContext());
        startActivity(mainIntent);
    }

    @Override
    public void launchProfilingScreen() {
        startActivity(LoginActivity.getProfilingStartingIntent(getContext()));
    }

    /**
     * The fully qualified model Error type keeps it apart from java.lang.Error; ErrorUtils turns
     * it into the message shown in the dialog.
     */
    @Override
    public void displayLoginError(com.jaldevan.balthazar.android.core.model.error.Error error) {
        String errorMessage = ErrorUtils.getErrorMessage(getContext(), error);
        displayDialogError(errorMessage);
    }

    @Override
    public void onValidateButtonClicked() {
        // Forwarded straight to the presenter, which uses the email and password it already holds
        // rather than reading the fields.
        presenter.onValidateButtonClicked();
    }

    // region Private methods

    private void initEditTexts() {
        emailFormFieldView.setLabel(getString(R.string.signInScreen_email_label_text));
        emailFormFieldView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Each field gets its own listener tagged with the field it watches, so one listener class
        // can route both fields to the right presenter method.
        emailFormFieldView.setOnValueChangedListener(new FieldsValueChangedListener(presenter, FieldsValueChangedListener.EMAIL_EDITTEXT));
        passwordFormFieldView.setLabel(getString(R.string.signInScreen_password_label_text));
        btnForgottenPassword.setOnClickListener(v -> onForgottenPasswordButtonClicked());
        passwordFormFieldView.setOnValueChangedListener(new FieldsValueChangedListener(presenter, FieldsValueChangedListener.PASSWORD_EDITTEXT));

        // Values the fields hold before the listeners were attached would otherwise never reach
        // the presenter, so they are pushed once here. This keeps the presenter's email, password
        // and validate button state in step with what the fields show; non-string values are
        // skipped.
        Object emailValue = emailFormFieldView.getValue().value();
        if (emailValue instanceof String) {
            presenter.onEmailEditTextChanged((String) emailValue);
        }
        Object passwordValue = passwordFormFieldView.getValue().value();
        if (passwordValue instanceof String) {
            presenter.onPasswordEditTextChanged((String) passwordValue);
        }
    }

    private void displayDialogError(String errorMessage) {
        SimpleDialogFragment
                .newInstance(
                        getString(R.string.common_errorView_title_text),
                        errorMessage
                ).show(getFragmentManager(), "SimpleDialogFragment");
    }


    // endregion Private methods

    // region LoginFragment interface

    @Override
    public boolean handleBackEvent() {
        // Always returns false, so this screen never reports the back event as handled.
        return false;
    }

    // endregion LoginFragment interface

    // region Field value listener

    private static class FieldsValueChangedListener implements OnValueChangedListener{

        // region Internal classes

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                EMAIL_EDITTEXT, PASSWORD_EDITTEXT
        })
        public @interface WatchedEditText {
        }

        // endregion Internal classes


        private static final int EMAIL_EDITTEXT = 0;
        private static final int PASSWORD_EDITTEXT = 1;

        /**
         * Held weakly, so a listener registered on a form field does not keep the presenter alive.
         */
        private final WeakReference<SigninMvp.IPresenter> presenterWeak;
        /**
         * Limited by the source-only WatchedEditText annotation, which lint checks when building;
         * at runtime it is a plain int.
         */
        private final @WatchedEditText
        int watchedEditText;

        private FieldsValueChangedListener(SigninMvp.IPresenter presenter, @WatchedEditText int watchedEditText) {
            presenterWeak = new WeakReference<>(presenter);
            this.watchedEditText = watchedEditText;
        }

        /**
         * Focus changes are not used by this screen.
         */
        @Override
        public void onFocusChanged(View view, boolean hasFocus) {

        }

        @Override
        public void onValueChanged(View view, FormFieldValue formFieldValue) {
            // A null result means the presenter has been garbage-collected, and the change is
            // dropped.
            SigninMvp.IPresenter presenter = presenterWeak.get();
            if(presenter != null) {

                Object value = formFieldValue.value();

                // Only String values are forwarded; the default branch cannot be reached with the
                // two constants the constructor receives here.
                if(value instanceof String) {
                    switch (watchedEditText) {
                        case EMAIL_EDITTEXT:
                            presenter.onEmailEditTextChanged((String) value);
                            break;
                        case PASSWORD_EDITTEXT:
                            presenter.onPasswordEditTextChanged((String) value);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    // endregion Field value listener
}
