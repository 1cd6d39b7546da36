/*
 * Hosts the signup form screen. It reads an optional member access type from its arguments, asks
 * the presenter to load the matching form, and renders what the presenter pushes back through the
 * view interface: form fields, loading and error states, and register progress. The validate
 * button belongs to the host activity, so its state and progress go through the host interface
 * captured in onAttach. Form validity changes reach the presenter through a listener that holds
 * the presenter weakly. On validate, the current field values go to the presenter, after a CGU
 * dialog in the cahier flavor.
 */
package com.jaldevan.balthazar.android.ui.login.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.core.analytics.AppsFlyerEventsTracker;
import com.jaldevan.balthazar.android.core.analytics.DeviceDataManager;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.forms.views.BalthazarFormView;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.dialogs.CGUDialogFragment;
import com.jaldevan.balthazar.android.ui.login.LoginFragment;
import com.jaldevan.balthazar.android.ui.login.LoginFragmentActivityInterface;
import com.jaldevan.balthazar.android.ui.login.profiling.ProfilingFragment;
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserActivity;
import com.jaldevan.balthazar.android.utils.ErrorUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.fonctionpublique.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SignupFragment extends MvpFragment<SignupMvp.IPresenter> implements
        SignupMvp.IView, LoginFragment, ErrorView.ErrorButtonListener {

    /**
     * These view fields are bound in onCreateView and cleared in onDestroyView, so they are usable
     * only between those two callbacks.
     */
    @BindView(com.jaldevan.balthazar.android.R.id.signup_formview)
    BalthazarFormView formView;
    @BindView(R.id.signup_progressbar)
    View progressBar;
    @BindView(R.id.signup_errorview)
    ErrorView errorView;

    /**
     * Holds the handle returned by ButterKnife.bind; onDestroyView releases it and sets it to
     * null.
     */
    private Unbinder unbinder;
    /**
     * Set in onAttach and nulled in onDetach; every validate-button and title call from this
     * fragment goes through it.
     */
    private LoginFragmentActivityInterface activityInterface;

    public SignupFragment() {
    }

    /**
     * The "accessType" key must match the one read in onActivityCreated; a stored value of any
     * type other than MemberAccessType is later treated as no access type at all.
     */
    public static SignupFragment newInstance(Serializable accessTypeSerializable) {
        Bundle args = new Bundle();
        args.putSerializable("accessType", accessTypeSerializable);
        SignupFragment signupFragment = new SignupFragment();
        signupFragment.setArguments(args);
        return signupFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface, so attaching fails at once with a
        // ClassCastException instead of failing later on first use.
        if (context instanceof LoginFragmentActivityInterface) {
            activityInterface = (LoginFragmentActivityInterface) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement LoginFragmentActivityInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(com.jaldevan.balthazar.android.R.layout.fragment_signup, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityInterface.setActivityTitle(null);
        // A missing arguments bundle and an argument that is not a MemberAccessType both fall back
        // to loading the form with a null access type.
        if (getArguments() != null) {
            Serializable accessTypeSerializable = getArguments().getSerializable("accessType");
            if (accessTypeSerializable instanceof MemberAccessType) {
                presenter.loadData((MemberAccessType) accessTypeSerializable);
            } else {
                presenter.loadData(null);
            }
        } else {
            presenter.loadData(null);
        }
        // The listener keeps only a weak reference to the presenter, so the form view does not
        // keep the presenter reachable.
        formView.setBalthazarFormListener(new SignupBalthazarFormListener(presenter));
        activityInterface.hideValidateButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityInterface = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected SignupMvp.IPresenter createPresenter() {
        Context context = getContext();
        return new SignupPresenter(DatasourceFactory.loginDatasource(context),
                DatasourceFactory.analyticsManager(context), SharedPreferencesUtils.getInstance(context),
                new AppsFlyerEventsTracker(context), new DeviceDataManager(context));
    }

    @Override
    public void createForm(List<FormField> fieldList) {
        formView.setFormFieldList(fieldList, new ArrayList<>());
    }

    @Override
    public void launchProfilingScreen() {
        // In the cahier flavor, signup ends by opening the user edit screen and finishing the host
        // activity, so signup is not left underneath it. Other flavors swap the first-time
        // profiling fragment into the host container instead.
        if (FlavorUtils.isAppCahier()) {
            startActivity(EditUserActivity.getStartingIntent(getContext(), false));
            getLifecycleActivity().finish();
        } else {
            activityInterface.replaceContainerFragment(ProfilingFragment.newInstanceFirstTime(),
                    true, true);
        }
    }

    @Override
    public void setValidateButtonEnabled(boolean enabled) {
        activityInterface.setValidateButtonEnabled(enabled);
    }

    @Override
    public void displayRegisterProgressbar() {
        activityInterface.showValidateProgress();
    }

    @Override
    public void hideRegisterProgressbar(boolean successfull) {
        activityInterface.hideValidateProgress(successfull);
    }

    @Override
    public void displayRegisterError(com.jaldevan.balthazar.android.core.model.error.Error error) {
        String msg = ErrorUtils.getErrorMessage(getContext(), error);
        SimpleDialogFragment.newInstance(msg).show(getFragmentManager(), "SimpleDialogFragment");
    }

    @Override
    public void displayContentProgressBar() {
        // The loading state applies instantly through alpha alone, while hideContentProgressBar
        // fades back with animations; neither method changes view visibility.
        formView.setAlpha(0);
        progressBar.setAlpha(1);
    }

    @Override
    public void hideContentProgressBar() {
        formView.animate().alpha(1);
        progressBar.animate().alpha(0);
    }

    @Override
    public void displayContentError(com.jaldevan.balthazar.android.core.model.error.Error error) {
        // Fades the error in and registers this fragment, so the retry button reaches
        // onErrorButtonClicked; hideContentError removes that listener again.
        errorView.animate().alpha(1);
        errorView.setErrorText(ErrorUtils.getErrorMessage(getContext(), error));
        errorView.setErrorButtonListener(this);
    }

    @Override
    public void hideContentError() {
        errorView.setAlpha(0);
        errorView.setErrorButtonListener(null);
    }

    @Override
    public void displayValidateButton() {
        activityInterface.displayValidateButton();
    }

    @Override
    public void hideValidateButton() {
        activityInterface.hideValidateButton();
    }

    @Override
    public void onValidateButtonClicked() {
        // In the cahier flavor, submission waits for the CGU dialog's listener. The lambda reads
        // formView.getValues() only when it runs, so values are taken at acceptance time, not at
        // click time, and nothing is submitted if the listener is never called.
        if (FlavorUtils.isAppCahier()) {
            showCGUDialog(() -> SignupFragment.this.presenter.onValidateButtonClicked(formView.getValues()));
        } else {
            presenter.onValidateButtonClicked(formView.getValues());
        }
    }

    /**
     * Show the CGU dialog fragment
     *
     * @param listener called when CGU is validated
     */
    private void showCGUDialog(CGUDialogFragment.CGUDialogFragmentListener listener) {
        CGUDialogFragment dialog = CGUDialogFragment.newInstance();
        dialog.setListener(listener);

        dialog.show(getFragmentManager(), CGUDialogFragment.class.getSimpleName());
    }

    @Override
    public void onErrorButtonClicked() {
        // Retry reloads the form with the access type the presenter remembered from its last
        // loadData call.
        presenter.onContentErrorRetryButtonClicked();
    }

    @Override
    public boolean handleBackEvent() {
        // let activity handle back event during signup
        return false;
    }

    /**
     * Being a static nested class, it holds no implicit reference to the fragment, and it reaches
     * the presenter only through a weak reference. A validity change that arrives after the
     * presenter is collected is dropped. Only validity changes are forwarded; the other callbacks
     * do nothing.
     */
    private static class SignupBalthazarFormListener implements BalthazarFormView.BalthazarFormListener {

        private final WeakReference<SignupMvp.IPresenter> presenterWeak;

        private SignupBalthazarFormListener(SignupMvp.IPresenter presenter) {
            presenterWeak = new WeakReference<>(presenter);
        }

        @Override
        public void onFormValidityChanged(boolean isFormValid) {
            SignupMvp.IPresenter presenter = presenterWeak.get();
            if (presenter != null) {
                presenter.onFormValidityChanged(isFormValid);
            }
        }

        @Override
        public void onSingleChoiceSelectClicked(FormField formField, FormFieldValue formFieldValueChoice, boolean autoChange) {

        }

        @Override
        public void onSchoolContactAcceptanceChanged(Boolean acceptance, boolean autoChange) {

        }

        @Override
        public void returnToPreviousStepAfterFetchError(FormField formField) {

        }
    }
}
