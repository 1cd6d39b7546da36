/*
 * Shows the member's profiling form in one of two modes chosen by the fragment arguments: all
 * fields, or a single named step with an optional close button. The presenter drives it through
 * the IView callbacks to load the form, report validity, submit values, ask for school-contact
 * consent and show errors. In step mode a form can be passed through the shared temp-form slot,
 * which is cleared when the view is destroyed or the next step opens. Success ends the hosting
 * activity with RESULT_OK after a one-second delay, and moving to another step restarts the
 * activity.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.SharedBundle;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.schoolInstitut.SchoolInstitutNotFoundDialogFragment;
import com.jaldevan.balthazar.android.ui.core.forms.views.BalthazarFormView;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment;
import com.jaldevan.balthazar.android.ui.core.views.CustomCircularProgressButton;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.login.LoginFragment;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.utils.ErrorUtils;
import com.jaldevan.fonctionpublique.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Form to edit the member's profiling fields, either all of them or a single profiling step
 */

public class EditMemberFieldsFragment extends MvpFragment<EditMemberFieldsMvp.IPresenter> implements EditMemberFieldsMvp.IView, LoginFragment, ErrorView.ErrorButtonListener {

    /**
     * Argument key for the profiling step name; its presence selects single-step mode in
     * onActivityCreated.
     */
    public static final String EXTRA_STEP = "EXTRA_STEP";
    /**
     * Argument key for whether a single step may be closed without filling it; read with a default
     * of false.
     */
    public static final String EXTRA_DISMISSABLE = "EXTRA_DISMISSABLE";

    @BindView(R.id.formview)        BalthazarFormView formView;
    @BindView(R.id.progress_bar)    View progressBar;
    @BindView(R.id.signup_errorview) ErrorView errorView;
    @BindView(R.id.btn_close) View btnClose;

    @BindView(R.id.btn_validate)    CustomCircularProgressButton btnValidate;
    @BindView(R.id.txt_title) TextView txtTitle;
    @BindView(R.id.btn_underline_bottom) TextView btnSchoolInstitutNotFound;

    /**
     * Kept so error callbacks can stop its progress indicator after a failed acceptance.
     */
    private BigDialogFragment schoolContactAcceptanceDialog;


    /**
     * Set only when the hosting activity implements the listener interface, so it can be null.
     */
    private EditMemberFieldsFragmentListener mListener;
    /**
     * Null in full-form mode; compared with "schoolInstitutStep" to decide whether the
     * school-not-found button appears.
     */
    private String profilingStepName;

    /**
     * Unbinder.
     */
    private Unbinder unbinder;

    /**
     * The bundle is empty, so getArguments() is non-null but has no step, and onActivityCreated
     * takes the full-form path.
     */
    public static EditMemberFieldsFragment newInstance() {
        Bundle args = new Bundle();

        EditMemberFieldsFragment fragment = new EditMemberFieldsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static EditMemberFieldsFragment newInstanceForStep(String stepName, final boolean isStepDismissable) {
        Bundle args = new Bundle();

        args.putString(EXTRA_STEP, stepName);
        args.putBoolean(EXTRA_DISMISSABLE, isStepDismissable);

        EditMemberFieldsFragment fragment = new EditMemberFieldsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_member_fields, container, false);
        // Binds the annotated view fields; they stay null until this runs and are nulled again by
        // unbind.
        this.unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getLifecycleActivity() instanceof EditMemberFieldsFragmentListener) {
            this.mListener = (EditMemberFieldsFragmentListener) getLifecycleActivity();
        }

        if (getArguments() != null && getArguments().getString(EXTRA_STEP) != null) {
            // special case : fill a single step
            // a form may be given
            Form bundledForm = SharedBundle.INSTANCE.getTempForm();
            profilingStepName = getArguments().getString(EXTRA_STEP);
            // The bundled form may be null; the presenter receives it either way.
            this.presenter.loadDataForStep(profilingStepName, bundledForm);

            if (getArguments().getBoolean(EXTRA_DISMISSABLE, false)) {
                // set dismiss button
                btnClose.setVisibility(View.VISIBLE);
                btnClose.setOnClickListener(view -> {
                    if (getLifecycleActivity() != null) {
                        getLifecycleActivity().finish();
                    }
                });
            }


        } else {
            // no step given, normal case
            this.presenter.loadData();
        }

        // Installed after loading starts; the listener holds the presenter weakly, so it does not
        // keep it alive.
        formView.setBalthazarFormListener(new ProfilingBalthazarFormListener(presenter));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (btnValidate != null) {
            btnValidate.release();
        }
        // Clears the shared temp form so a later screen does not pick up this step's form.
        SharedBundle.INSTANCE.setTempForm(null);
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected EditMemberFieldsMvp.IPresenter createPresenter() {
        Context applicationContext = getContext();

        return new EditMemberFieldsPresenter(
                DatasourceFactory.loginDatasource(applicationContext),
                DatasourceFactory.contentDatasource(applicationContext),
                DatasourceFactory.analyticsManager(applicationContext),
                DatasourceFactory.getUserSessionManager(applicationContext));
    }

    @Override
    public void createForm(List<FormField> formFields, Map<String, FormFieldValue> formValues, List<FormField> linkedFormFields, List<MediaWithFile> medias) {

        // The return value tells whether any field applied to the user's profiling; when none did,
        // the screen closes as a success.
        boolean isRefreshedStepUsedOnce = this.formView.setFormFieldList(formFields, formValues, medias, linkedFormFields);
        if ("schoolInstitutStep".equals(profilingStepName)) {
            // in this case, display "School not found" button
            this.btnSchoolInstitutNotFound.setVisibility(View.VISIBLE);
            btnSchoolInstitutNotFound.setOnClickListener(view -> displaySchoolInstitutStepNotFoundDialog(formValues, linkedFormFields));
        } else {
            this.btnSchoolInstitutNotFound.setVisibility(View.GONE);
        }

        if (!isRefreshedStepUsedOnce) {
            Timber.w("No fields matching current user's profiling to display in the form ?!");
            closeScreenAfterSuccess();
        }
    }

    /**
     * Copies the raw-typed value map entry by entry into the generically typed map the dialog
     * accepts; the entry values themselves are reused.
     */
    private void displaySchoolInstitutStepNotFoundDialog(Map<String, FormFieldValue> currentFilledValues, List<FormField> allDatabaseFormFields) {

        Map<String, FormFieldValue<Object>> formValues = new HashMap<>();
        for (Map.Entry<String, FormFieldValue> entry : currentFilledValues.entrySet()) {
            formValues.put(entry.getKey(), entry.getValue());
        }

        SchoolInstitutNotFoundDialogFragment.Companion.newInstanceStandAlone(getContext(), formValues, allDatabaseFormFields)
                .show(getFragmentManager(), "dialog");
    }


    /****************************************************************************
     * User events on views
     ****************************************************************************/


    @Override
    public void setValidateButtonEnabled(boolean isEnabled) {
        // The click listener is set again on each call; whether the click does anything depends
        // only on the enabled state.
        this.btnValidate.setEnabled(isEnabled);
        this.btnValidate.setOnClickListener(view -> {onValidateButtonClicked();});
    }

    /**
     * Hands the form's current values to the presenter, which decides whether to submit.
     */
    @Override
    public void onValidateButtonClicked() {
        ((EditMemberFieldsMvp.IPresenter)this.presenter).onValidateButtonClicked(getFormValues());
    }

    @Override
    public Map<String, FormFieldValue> getFormValues() {
        return formView.getValues();
    }




    /*****************************************************************************
     * Components display - errors display
     *****************************************************************************/

    @Override
    public void displayAcceptSchoolAcceptanceAlso() {
        // Asks for school-contact consent. Confirming shows progress in the dialog and asks the
        // presenter to accept; refusing closes the screen with an OK result. It is shown on the
        // child fragment manager, so its lifetime follows this fragment.
        schoolContactAcceptanceDialog = BigDialogFragment.newInstance(null,
                getString(R.string.sponsorContactScreen_contactConfirmPopup_text),
                getString(R.string.common_validate),
                getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button),
                R.layout.dialog_with_progress);
        schoolContactAcceptanceDialog.setListener(new BigDialogFragment.BigDialogFragmentListener() {
            @Override
            public void onPositiveButtonClicked(boolean isConfirmed) {
                if (schoolContactAcceptanceDialog != null) {
                    schoolContactAcceptanceDialog.showProgress();
                }
                if (presenter != null) {
                    ((EditMemberFieldsMvp.IPresenter)presenter).acceptSchoolContact();
                }
            }

            @Override
            public void onNegativeButtonClicked(boolean isConfirmed) {
                closeScreenAfterSuccess();
            }
        });
        schoolContactAcceptanceDialog.show(getChildFragmentManager(), "dialog_contact");
    }



    @Override
    public void displayRegisterProgressbar() {
        this.btnValidate.startProgress();
    }

    @Override
    public void hideRegisterProgressbar(boolean success) {
        this.btnValidate.stopProgressAsChecked(success);
    }

    @Override
    public void displayRegisterError(final Error error) {
        // Stops the consent dialog's spinner so the user can try again after the failure.
        if (this.schoolContactAcceptanceDialog != null) {
            this.schoolContactAcceptanceDialog.hideProgress();
        }

        String errorMessage = ErrorUtils.getErrorMessage(getContext(), error);
        SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance(errorMessage);
        simpleDialogFragment.show(getFragmentManager(), "SimpleDialogFragment");
    }

    @Override
    public void displayRegisterErrorWithRetryAndCloseOptions(final Error error) {

        if (this.schoolContactAcceptanceDialog != null) {
            this.schoolContactAcceptanceDialog.hideProgress();
        }

        final String title = getContext().getString(R.string.common_errorView_title_text);
        String errorMessage = ErrorUtils.getErrorMessage(getContext(), error);
        final String positiveButtonTitle = getContext().getString(R.string.common_alert_retryButton_text);
        final String negativeButtonTitle = getContext().getString(R.string.common_alert_closeButton_text);

        final BigDialogFragment errorDialog = BigDialogFragment.newInstance(title, errorMessage, positiveButtonTitle, negativeButtonTitle, R.layout.dialog_simple);
        // Retry has no action of its own here; close reports a server error to the host listener.
        errorDialog.setListener(new BigDialogFragment.BigDialogFragmentListener() {
            @Override
            public void onPositiveButtonClicked(boolean isConfirmed) {
            }

            @Override
            public void onNegativeButtonClicked(boolean isConfirmed) {
                EditMemberFieldsFragment.this.mListener.onServerError();
            }
        });

        // Any exception from casting the context or showing the dialog is logged instead of
        // propagating.
        try {
            errorDialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "dialog_error");
        } catch (Exception e) {
            Timber.e("Could not display error dialog");
        }
    }


        @Override
    public void displayContentProgressBar() {
        // Alpha 0 hides the form while it keeps its layout space; hideContentProgressBar fades it
        // back in.
        this.formView.setAlpha(0f);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContentProgressBar() {
        this.formView.animate().alpha(1f);
        this.progressBar.setVisibility(View.INVISIBLE);
    }



    @Override
    public void displayContentError(Error error) {
        errorView.animate().alpha(1f);
        errorView.setErrorText(ErrorUtils.getErrorMessage(getContext(), error));
        this.errorView.setErrorButtonListener(this);

        // Only non-network errors, matched case-insensitively on the code, are escalated to the
        // host; network errors stay on screen with the retry button.
        if (mListener != null && !"NETWORK_ERROR".equalsIgnoreCase(error.error())) {
            this.mListener.onServerError();
        }
    }


    @Override
    public void hideContentError() {
        // The listener is removed so the hidden error view's button cannot trigger a retry.
        errorView.setAlpha(0);
        this.errorView.setErrorButtonListener(null);
    }


    @Override
    public void setStepTitle(String title) {
        this.txtTitle.setVisibility(View.VISIBLE);
        this.txtTitle.setText(title);
    }


    /**
     * Closes the screen with an OK result after a short delay
     */
    @Override
    public void closeScreenAfterSuccess() {

        // A Handler built with no arguments posts to the current thread's looper; after the 1000
        // ms delay the activity may be gone, hence the null check before setting the result and
        // finishing.
        new Handler().postDelayed(() -> {
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().setResult(Activity.RESULT_OK, null);
                getLifecycleActivity().supportFinishAfterTransition();
            }
        }, 1000);

    }


    @Override
    public void onErrorButtonClicked() {
        this.presenter.onContentErrorRetryButtonClicked();
    }

    @Override
    public boolean handleBackEvent() {
        // Returning false leaves the back event unconsumed.
        return false;
    }



    /*****************************************************************************
     * Other
     *****************************************************************************/

    @Override
    public void launchMainScreenForSynchronization() {
        // Starts the home screen as a new navigation so synchronization runs from there.
        startActivity(MainActivity.getHomeStartingIntentAsNewNavigation(getContext()));
    }

    @Override
    public void displayNextRefreshProfilingStep(String profilingStepName, boolean isDismissable) {
        // current form becomes useless
        SharedBundle.INSTANCE.setTempForm(null);

        // current fragment will become an empty one (the same, recreated with next step)
        // closing current activity is the easiest way to change it (Activity is used as a container)
        // correct its stack
        getLifecycleActivity().finish();

        // display next step
        startActivity(EditProfilingStepActivity.Companion.getStartingIntent(getContext(),
                profilingStepName, isDismissable));

    }


    /**
     * Static and weakly referencing the presenter so the form view's listener does not pin the
     * presenter; only validity changes are forwarded.
     */
    private static class ProfilingBalthazarFormListener implements BalthazarFormView.BalthazarFormListener {

        private final WeakReference<EditMemberFieldsMvp.IPresenter> presenterWeak;

        private ProfilingBalthazarFormListener(EditMemberFieldsMvp.IPresenter presenter) {
            this.presenterWeak = new WeakReference<>(presenter);
        }

        @Override
        public void onFormValidityChanged(boolean isValid) {
            EditMemberFieldsMvp.IPresenter presenter = presenterWeak.get();
            if (presenter != null) {
                presenter.onFormValidityChanged(isValid);
            }
        }

        @Override
        public void onSchoolContactAcceptanceChanged(Boolean isAccepted, boolean isVisibleOnScreen) {
            // do nothing
        }

        @Override
        public void onSingleChoiceSelectClicked(FormField field, FormFieldValue value, boolean isClicked) {
            // do nothing
        }


        @Override
        public void returnToPreviousStepAfterFetchError(FormField currentFormField) {
            // do nothing here
        }
    }


    /**
     * Implemented by the hosting activity to receive server errors from the content and
     * retry/close error paths.
     */
    public interface EditMemberFieldsFragmentListener {
        void onServerError();
        void onSuccess();
    }

}
