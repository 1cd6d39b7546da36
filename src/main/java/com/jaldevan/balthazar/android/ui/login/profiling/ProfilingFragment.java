/*
 * Drives a multi-step profiling form shown during login or profile editing, acting as the view for
 * a profiling presenter and for a separate form-step presenter. Launch arguments set edit-mode,
 * first-time and refresh-all flags, which are pushed into the presenter before it loads data. The
 * loaded form then creates the form-step presenter, which calls back into this fragment to show
 * each step, move the progress bar and toggle the validate button. Form view events reach both
 * presenters through a listener that holds them by weak reference. After the last step a summary
 * of user and member answers is shown, and tapping a row either opens user editing or jumps back
 * to the step that produced it.
 */
package com.jaldevan.balthazar.android.ui.login.profiling;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.analytics.AppsFlyerEventsTracker;
import com.jaldevan.balthazar.android.core.counter.CounterManager;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener;
import com.jaldevan.balthazar.android.ui.core.dialogs.schoolInstitut.SchoolInstitutNotFoundDialogFragment;
import com.jaldevan.balthazar.android.ui.core.forms.FormStepMvp;
import com.jaldevan.balthazar.android.ui.core.forms.FormStepPresenter;
import com.jaldevan.balthazar.android.ui.core.forms.FormStepValues;
import com.jaldevan.balthazar.android.ui.core.forms.views.BalthazarFormView;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldPhoneType;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment;
import com.jaldevan.balthazar.android.ui.core.views.LinearProgressBar;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.login.LoginFragment;
import com.jaldevan.balthazar.android.ui.login.LoginFragmentActivityInterface;
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeActivity;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserActivity;
import com.jaldevan.balthazar.android.utils.ErrorUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.MultiAppUtils;
import com.jaldevan.balthazar.android.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Host activities that don't implement LoginFragmentActivityInterface are rejected in onAttach, so
 * every call through activityInterface assumes attach has already run.
 */
public class ProfilingFragment extends MvpFragment<ProfilingMvp.IPresenter> implements ProfilingMvp.IView,
        FormStepMvp.IFormStepView,  LoginFragment, ErrorView.ErrorButtonListener,
        SimpleDialogFragmentListener {

    /**
     * Passed to the logout confirmation dialog and compared again in the dialog button callbacks
     * to tell that dialog apart from others.
     */
    private static final int REQUEST_CODE_LOGOUT_WARNING_DIALOG = 105;
    private static final int REQUEST_CODE_USER_PHONE_NUMBER = 102;

    /**
     * Argument key set only by newInstanceForRefreshAll; read in onCreate and forwarded to the
     * presenter on the first view creation.
     */
    private static final String IS_FORCE_REFRESH_ALL_STEPS_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.login.profiling.ProfilingFragment.isForceRefreshAllSteps";

    /**
     * Argument key set only by newInstanceFirstTime; reaches the presenter through setIsFirstTime.
     */
    private static final String IS_FIRST_TIME = "com.jaldevan.balthazar.android.ui.login.profiling.ProfilingFragment.isFirstTime";

    @BindView(R.id.profiling_formview)
    BalthazarFormView formView;
    @BindView(R.id.login_appbar_title_textview)
    TextView appBarTitleTextView;
    @BindView(R.id.profiling_progress_bar)
    LinearProgressBar mProfilingProgressBar;
    @BindView(R.id.profiling_progressbar)
    View progressBar;
    @BindView(R.id.profiling_errorview)
    ErrorView errorView;
    @BindView(R.id.btn_underline_bottom)
    TextView btnSchoolInstitutNotFound;
    @BindView(R.id.group_summary)
    ViewGroup groupSummary;

    @BindView(com.jaldevan.fonctionpublique.R.id.scroll_view)
    ScrollView scrollView;

    /**
     * Set in onAttach and cleared in onDetach; the validate button, its progress state and the
     * activity title all belong to the host activity and are reached through this reference.
     */
    private LoginFragmentActivityInterface activityInterface;
    /**
     * Created in initializeForm once the form has loaded, or restored from saved state in
     * onCreate; null before then, which is why several callers check it.
     */
    private FormStepMvp.IFormStepPresenter formStepPresenter;

    private static final String IS_IN_EDIT_MODE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.login.profiling.ProfilingFragment.isInEditMode";
    private static final String FORM_STEP_PRESENTER_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.login.profiling.ProfilingFragment.formStepPresenter";

    private boolean isInEditMode = false;
    private boolean isFirstTime = false;
    /**
     * Mirrors the last state pushed to the host's validate button, so displayFormStep can decide
     * whether a locked step can be submitted automatically.
     */
    private boolean validateButtonEnabled;
    /**
     * Title and name of the last displayed step, kept so hideSummaryView can restore the app bar
     * title and the institute button when leaving the summary.
     */
    private String lastStepName, lastStepTitle;
    /**
     * Long date style for the default locale, used for the birth date row of the summary.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG);
    private boolean isForceRefreshAllSteps = false;
    /**
     * Last summary data and acceptance flag, stored by displaySummary so the summary can be
     * rebuilt after returning from the user edit screen.
     */
    private boolean isSchoolContactAccepted;
    private Map<FormStep, List<Pair<String, String>>> summaryInfo;
    private Unbinder unbinder;
    /**
     * Phone value handed over with the full form submission; null when the submission carries no
     * updated phone.
     */
    @Nullable private String phoneFieldNumber;
    /**
     * Last phone field that gained focus, reported by the focus listener installed in
     * initializeForm.
     */
    private BalthazarFormFieldPhoneType phoneNumberFieldView;

    public ProfilingFragment() {
        // Required empty public constructor
    }

    /**
     * Same as newInstance(false): not in edit mode, with neither the first-time nor the
     * refresh-all flag.
     */
    public static ProfilingFragment newInstance() {
        return newInstance(false);
    }


    public static ProfilingFragment newInstanceFirstTime() {
        Bundle args = new Bundle();
        args.putBoolean(IS_IN_EDIT_MODE_BUNDLE_KEY, false);
        args.putBoolean(IS_FIRST_TIME, true);
        ProfilingFragment fragment = new ProfilingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ProfilingFragment newInstance(boolean isInEditMode) {
        Bundle args = new Bundle();
        args.putBoolean(IS_IN_EDIT_MODE_BUNDLE_KEY, isInEditMode);
        ProfilingFragment fragment = new ProfilingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens in edit mode with every step forced to refresh; the only factory that sets the
     * refresh-all flag.
     */
    public static ProfilingFragment newInstanceForRefreshAll() {
        Bundle args = new Bundle();
        args.putBoolean(IS_IN_EDIT_MODE_BUNDLE_KEY, true);
        args.putBoolean(IS_FORCE_REFRESH_ALL_STEPS_BUNDLE_KEY, true);
        ProfilingFragment fragment = new ProfilingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores a parcelled form-step presenter when the system recreates the fragment;
        // onActivityCreated then reattaches it to this view.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(FORM_STEP_PRESENTER_BUNDLE_KEY)) {
                formStepPresenter = savedInstanceState.getParcelable(FORM_STEP_PRESENTER_BUNDLE_KEY);
            }
        }

        // Missing keys fall back to false, so an instance created without arguments behaves like
        // newInstance(false).
        Bundle args = getArguments();
        if (args != null) {
            isInEditMode = args.getBoolean(IS_IN_EDIT_MODE_BUNDLE_KEY, false);
            isFirstTime = args.getBoolean(IS_FIRST_TIME, false);
            isForceRefreshAllSteps = args.getBoolean(IS_FORCE_REFRESH_ALL_STEPS_BUNDLE_KEY, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Presenter configuration and loading run only on a fresh creation, not on recreation. The
        // three flags are set before loadData so the load already sees them.
        if (savedInstanceState == null) {
            presenter.setIsForceRefreshingAllSteps(isForceRefreshAllSteps);
            presenter.setIsInEditMode(isInEditMode);
            presenter.setIsFirstTime(isFirstTime);
            presenter.loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views, and detaches the form-step presenter so it stops calling into
        // a view that no longer exists.
        unbinder.unbind();
        unbinder=null;
        if (formStepPresenter != null)
            formStepPresenter.detachView();
    }

    @Override
    @NonNull
    protected ProfilingMvp.IPresenter createPresenter(){
        // Wires the profiling presenter with login and analytics data sources, local
        // notifications, a counter and shared preferences from the current context. School
        // acceptance is enabled when the resource flag is true or the flavor check returns true,
        // and removeImDiscoveringButton follows MultiAppUtils.isAppUnique.
        Context context = getContext();
        ILoginDatasource loginDatasource = DatasourceFactory.loginDatasource(context);
        IAnalyticsManager analyticsManager = DatasourceFactory.analyticsManager(context);
        LocalNotificationsService notificationsService = new LocalNotificationsService(context);
        CounterManager counterManager = CounterManager.getInstance(context);
        boolean removeImDiscoveringButton = MultiAppUtils.isAppUnique(context);
        SharedPreferencesUtils sharedPrefsInstance = SharedPreferencesUtils.getInstance(context);
        boolean isSchoolAcceptanceEnabled = getResources().getBoolean(R.bool.isSchoolAcceptanceEnabled) || FlavorUtils.isAppTestsConcours();
        return new ProfilingPresenter(loginDatasource, analyticsManager, notificationsService, counterManager, removeImDiscoveringButton, sharedPrefsInstance, isSchoolAcceptanceEnabled, new AppsFlyerEventsTracker(context));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means later calls through activityInterface need no type checks.
        if (context instanceof LoginFragmentActivityInterface) {
            this.activityInterface = (LoginFragmentActivityInterface) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement LoginFragmentActivityInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are bound right after inflation; onDestroyView releases them through the stored
        // Unbinder.
        View view = inflater.inflate(R.layout.fragment_profiling, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null clears any title the host activity showed; step titles appear in this fragment's
        // own app bar text view instead.
        activityInterface.setActivityTitle(null);

        // At this point only a restored presenter is non-null; a fresh fragment gets its form-step
        // presenter later in initializeForm, which installs the listener again with it.
        if (formStepPresenter != null)
            formStepPresenter.attachView(this);

        // The listener may be given a null form-step presenter here, in which case its step
        // callbacks do nothing until initializeForm replaces the listener.
        formView.setBalthazarFormListener(new ProfilingBalthazarFormListener(presenter, formStepPresenter));


    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer references the host activity once detached.
        activityInterface = null;
    }

    // region IProfilingView implementation

    @Override
    public void initializeForm(Form form, List<MediaWithFile> mediaList) {
        // The progress maximum is the step count plus one extra slot, which displaySummary fills
        // by moving to max - 1; e.g. 4 steps give a max of 5, and the summary shows progress 4.
        if (form != null && form.stepList() != null) {
            setProfilingProgressMax(form.stepList().size() +1);
        }
        // Each call builds a new form-step presenter, attaches this view to it and reinstalls the
        // form listener so both reference the new instance.
        formStepPresenter = new FormStepPresenter(form, mediaList);
        formStepPresenter.attachView(this);
        formView.setBalthazarFormListener(new ProfilingBalthazarFormListener(presenter, formStepPresenter));
        // Remembers whichever phone field last took focus, for later phone number filling.
        formView.setPhoneFieldFocusListener(new BalthazarFormView.PhoneFieldFocusListener() {
            @Override
            public void onPhoneFieldFocused(BalthazarFormFieldPhoneType formFieldView) {
                phoneNumberFieldView = formFieldView;
            }
        });
    }

    // region IFormStepView implementation

    private void setStepTitle(String title) {
        // A null title hides the app bar text rather than showing an empty label; the old text
        // stays in the view.
        if (title == null) {
            appBarTitleTextView.setVisibility(View.GONE);
        } else {

            appBarTitleTextView.setText(UIUtils.removeSmileyFromString(title));
            appBarTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setProfilingProgress(int value) {
        mProfilingProgressBar.setProgressAnimated(value);
    }

    private void setProfilingProgressMax(int max) {
        mProfilingProgressBar.setMax(max);
    }

    @Override
    public void setValidateButtonEnabled(boolean enabled) {
        // Updates the host's button and keeps a local copy, because displayFormStep reads it to
        // auto-submit locked steps.
        activityInterface.setValidateButtonEnabled(enabled);
        validateButtonEnabled = enabled;
    }


    @Override
    public void displayContentProgressBar() {
        // Hides the content instantly and shows the spinner, while hideContentProgressBar reverses
        // this with animations. Everything is toggled by alpha, so hidden views keep their place
        // in the layout.
        formView.setAlpha(0);
        mProfilingProgressBar.animate().alpha(0);
        progressBar.setAlpha(1);
    }

    @Override
    public void hideContentProgressBar() {
        formView.animate().alpha(1);
        mProfilingProgressBar.animate().alpha(1);
        progressBar.animate().alpha(0);
    }

    @Override
    public void displayContentError(final Error error) {
        // The retry button routes back through onErrorButtonClicked to the presenter;
        // hideContentError removes the listener so the hidden error view ignores taps.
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
    public void displaySubmitProgressBar() {
        activityInterface.showValidateProgress();
    }

    @Override
    public void hideSubmitProgressBar(boolean hideValidateButton) {
        activityInterface.hideValidateProgress(hideValidateButton);
    }

    @Override
    public void displaySubmitError(Error error) {
        // Submit errors are shown in a dialog, unlike content errors, which use the inline error
        // view.
        SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(ErrorUtils.getErrorMessage(getContext(), error));
        dialogFragment.show(getFragmentManager(), "SimpleDialogFragment");
    }


    @Override
    public void launchMainScreen() {
        Intent mainIntent = MainActivity.getHomeStartingIntentAsNewNavigation(getContext());
        startActivity(mainIntent);
    }

    @Override
    public void launchWelcomeScreen() {
        WelcomeActivity.start(getLifecycleActivity(), true);
    }

    @Override
    public void finishScreen() {
        // The activity is null when the fragment is no longer attached, in which case nothing
        // happens.
        final FragmentActivity activity = getLifecycleActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void showRGPDDialog(boolean profilingInCollege) {
        // Title and message each pick one of three string variants: college profiling first, then
        // the flavor check, otherwise the default text. The dialog buttons report acceptance or
        // refusal to the presenter, and any exception while building or showing it is logged and
        // the dialog skipped.
        try {
            BigDialogFragment bigDialogFragment = BigDialogFragment.newInstance(profilingInCollege ? getString(R.string.rgpdProfilingDialog_title_text_college) : FlavorUtils.isAppTestsConcours() ? getString(R.string.rgpdProfilingDialog_title_text_notschool) : getString(R.string.rgpdProfilingDialog_title_text),
                    profilingInCollege ? getString(R.string.rgpdProfilingDialog_message_text_college) : FlavorUtils.isAppTestsConcours() ? getString(R.string.rgpdProfilingDialog_message_text_notschool) : getString(R.string.rgpdProfilingDialog_message_text),
                    getString(R.string.rgpdProfilingDialog_ok_button_text),
                    getString(R.string.rgpdProfilingDialog_cancel_button_text));
            bigDialogFragment.setListener(new BigDialogFragment.BigDialogFragmentListener() {
                @Override
                public void onPositiveButtonClicked(boolean b) {
                    presenter.onSchoolContactAcceptedOnDialog();
                }

                @Override
                public void onNegativeButtonClicked(boolean b) {
                    presenter.onSchoolContactRefusedOnDialog();
                }
            });
            bigDialogFragment.show(getChildFragmentManager(), "dialog_rgpd");
        } catch (Exception e) {
            Timber.e("Could not show RGPD Dialog");
        }
    }

    @Override
    public void setSchoolContactAccepted() {
        // formView is null after the views have been unbound, so the call is guarded.
        if (formView != null)
            formView.setSchoolContactAccepted();
    }

    @Override
    public void skipFormStepLocked(FormStep step) {
        // Hands the locked step's fields to the form view instead of displaying them as a normal
        // step.
        formView.setLockedStepFormFieldList(step.fieldList());
    }

    @Override
    public void submitEntireForm(Form form, List<FormStepValues> formStepValuesList, @Nullable String updatedUserPhone) {
        // Stores the updated phone before forwarding; the form-step presenter supplies the
        // collected values of every step.
        phoneFieldNumber = updatedUserPhone;
        presenter.onFormSubmitted(form, formStepValuesList);
    }

    @Override
    public void displayFormStep(String formStepName, String formStepTitle, FormStep formStep, List<FormField> fieldList, Map<String, FormFieldValue> fieldValueMap, List<MediaWithFile> mediaWithFiles, Map<FormStep, List<Pair<String, String>>> summaryInfo) {

        // Each new step starts scrolled to the top.
        scrollView.scrollTo(0,0);

        setStepTitle(formStepTitle);
        // Only the step named schoolInstitutStep shows the institute-not-found button; its click
        // opens a dialog built from the summary data passed with this step.
        if ("schoolInstitutStep".equalsIgnoreCase(formStepName)) {
            this.btnSchoolInstitutNotFound.setVisibility(View.VISIBLE);
            this.btnSchoolInstitutNotFound.setOnClickListener(view -> displaySchoolInstitutStepNotFoundDialog(summaryInfo));
        } else {
            this.btnSchoolInstitutNotFound.setVisibility(View.GONE);
        }
        formView.setFormFieldList(fieldList, fieldValueMap, mediaWithFiles);
        // Once the fields are laid out, the form-step presenter is told whether this step contains
        // a phone field that needs validation.
        formStepPresenter.setNeedPhoneValidation(formView.containsAccountKitPhoneField());

        // Read back from the text view after setStepTitle, so a null title leaves the previously
        // shown title recorded.
        if (appBarTitleTextView.getText() != null) {
            this.lastStepTitle = appBarTitleTextView.getText().toString();
        }
        this.lastStepName = formStepName;

        // A locked step is skipped automatically when possible: with a single unique select field
        // its current value is sent as a choice that moves to the next page, otherwise an enabled
        // validate button is pressed programmatically. When neither applies, the lock is cleared
        // so the user sees the step.
        boolean isUniqueSelectField = formView.isSingleSelectUniqueFieldDisplayed();
        if (formStep.isReallyLocked()) {
            if (isUniqueSelectField) {
                // The unique select field is taken to be the first in the list, and its value
                // comes from the form view's current values by field name.
                FormField formField = fieldList.get(0);
                FormFieldValue fieldValue = formView.getValues().get(formField.name());
                if (fieldValue != null) {
                    formStepPresenter.onSingleChoiceSelectClicked(formField, fieldValue, true);
                    Timber.i("Skipping locked step with single select %s", formStepName);
                } else {
                    formStep.setReallyLocked(Boolean.FALSE);
                    Timber.w("No valid member value to skip locked step %s with single select. Display step instead", formStepName);
                }
            } else if (validateButtonEnabled) {
                Timber.i("Skipping locked step with validate button %s", formStepName);
                onValidateButtonClicked();
            } else {
                formStep.setReallyLocked(Boolean.FALSE);
                Timber.w("No valid member value to skip locked step %s with validate button. Display step instead", formStepName);
            }
        }
        // Checked again after the lock handling; single-select steps advance on selection, so they
        // hide the validate button.
        if (formView.isSingleSelectUniqueFieldDisplayed()) {
            hideValidateButton();
        } else {
            displayValidateButton();
        }
    }

    private void displaySchoolInstitutStepNotFoundDialog(final Map<FormStep, List<Pair<String, String>>> summaryInfo) {

        // The dialog can send the user back to any step listed in the summary data; its dismissal
        // needs no handling.
        final SchoolInstitutNotFoundDialogFragment schoolInstitutNotFoundDialogFragment = SchoolInstitutNotFoundDialogFragment.Companion.newInstanceFromProfiling(getContext(), summaryInfo);
        schoolInstitutNotFoundDialogFragment.setListener(new SchoolInstitutNotFoundDialogFragment.SchoolInstitutNotFoundDialogFragmentListener() {
            @Override
            public void returnToStepFromSummary(final Set<? extends FormStep> formSteps, FormStep formStep) {
                // The raw Set cast bridges the wildcard type from the dialog listener to the
                // presenter's parameter type.
                formStepPresenter.returnToStepFromSummary((Set) formSteps, formStep);
            }

            @Override
            public void onDialogDismissed() {

            }
        });

        schoolInstitutNotFoundDialogFragment.show(getFragmentManager(), "school-institut");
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
    public void notifyCurrentStep(int currentFormStepIndex) {
        // Progress follows the step index given by the form-step presenter; displaySummary later
        // moves it to max - 1.
        setProfilingProgress(currentFormStepIndex);
    }

    @Override
    public IAnalyticsManager getAnalyticsManager() {
        // Obtained from DatasourceFactory with the current context on each call.
        return DatasourceFactory.analyticsManager(getContext());
    }

    // endregion

    // region LoginFragment implementation

    @Override
    public void onValidateButtonClicked() {
        // The keyboard is closed before validation; without a form-step presenter, before the form
        // has loaded, the tap does nothing else.
        UIUtils.closeKeyboard(formView);
        if (formStepPresenter != null) {
            formStepPresenter.onValidateStepButtonClicked(formView.getValues());
        }
    }

    @Override
    public boolean handleBackEvent() {

        // Back first tries moving to the previous form step, and only when that is not possible
        // does the profiling presenter decide. When a previous step was shown, validity is
        // recomputed for its fields.
        boolean handled = false;

        if (formStepPresenter != null) {
            handled = formStepPresenter.handleBackToPreviousStep();
        }

        if (!handled) {
            handled = presenter.handleBack();
        } else {
            formView.refreshValidity();
        }

        return handled;
    }

    // endregion

    // region ErrorButtonListener implementation

    @Override
    public void onErrorButtonClicked() {
        presenter.onContentErrorRetryButtonClicked();
    }

    // endregion

    private void onUserPhoneNumberRetrieved(Intent data) {
        // Reads a credential from the result intent, parses its id as a phone number with the
        // device's default country as region, and fills the remembered phone field with only the
        // national number. Parse errors are logged and leave the field unchanged.
        if (data != null) {
            Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            if (credential != null) {
                String phoneNumber = credential.getId();
                if (phoneNumberFieldView != null) {
                    try {
                        Phonenumber.PhoneNumber parsedNumber = PhoneNumberUtil.getInstance().parse(phoneNumber, Locale.getDefault().getCountry());
                        phoneNumberFieldView.setPhoneNumber(String.valueOf(parsedNumber.getNationalNumber()));
                    } catch (NumberParseException e) {
                        Timber.e(e, "Error reading user phone number from Google account.");
                    }
                }
            }
        }
    }

    /**
     * Scans only the direct children of the form view and caches the first phone field found;
     * returns null when no direct child is one.
     */
    private BalthazarFormFieldPhoneType findPhoneNumberFieldView() {
        for (int i = 0; i < formView.getChildCount(); i++) {
            View child = formView.getChildAt(i);
            if (child instanceof BalthazarFormFieldPhoneType) {
                phoneNumberFieldView = (BalthazarFormFieldPhoneType) child;
                return phoneNumberFieldView;
            }
        }
        return null;
    }


    /**
     * Forwards form view events to the two presenters while holding them only weakly, so the
     * listener kept by the form view does not by itself keep them reachable. Each callback does
     * nothing when its presenter was null or has been collected.
     */
    private static class ProfilingBalthazarFormListener implements BalthazarFormView.BalthazarFormListener {

        private final WeakReference<ProfilingMvp.IPresenter> presenterWeak;
        private final WeakReference<FormStepMvp.IFormStepPresenter> formStepPresenterWeak;

        private ProfilingBalthazarFormListener(final ProfilingMvp.IPresenter presenter, final FormStepMvp.IFormStepPresenter formStepPresenter) {
            this.presenterWeak = new WeakReference<>(presenter);
            this.formStepPresenterWeak = new WeakReference<>(formStepPresenter);
        }

        @Override
        public void onFormValidityChanged(boolean isFormValid) {
            // Validity and school-contact changes go to the profiling presenter, while step
            // navigation events go to the form-step presenter.
            ProfilingMvp.IPresenter presenter = presenterWeak.get();
            if (presenter != null) {
                presenter.onFormValidityChanged(isFormValid);
            }
        }

        @Override
        public void onSingleChoiceSelectClicked(FormField formField, FormFieldValue fieldValue, boolean goingToNextPage) {
            final FormStepMvp.IFormStepPresenter presenter = formStepPresenterWeak.get();
            if (presenter != null) {
                presenter.onSingleChoiceSelectClicked(formField, fieldValue, goingToNextPage);
            }
        }

        @Override
        public void onSchoolContactAcceptanceChanged(@Nullable Boolean isAccepted, boolean isUserLocked) {
            ProfilingMvp.IPresenter presenter = presenterWeak.get();
            if (presenter != null) {
                presenter.onSchoolContactAcceptanceChanged(isAccepted, isUserLocked);
            }
        }

        @Override
        public void returnToPreviousStepAfterFetchError(FormField formField) {
            FormStepMvp.IFormStepPresenter formStepPresenter = formStepPresenterWeak.get();
            if (formStepPresenter != null) {
                formStepPresenter.returnToPreviousStepAfterFetchError(formField);
            }
        }
    }

    @Override
    public void displaySummary(Map<FormStep, List<Pair<String, String>>> summaryInfo, boolean isSchoolContactAccepted){

        // Switches from the form to the summary: the form and institute button are hidden, the
        // summary group is cleared and refilled with user rows first and member answers second,
        // and the data is stored so onActivityResult can redraw it.
        scrollView.scrollTo(0,0);

        // Accepted school contact selects a distinct summary title.
        if (isSchoolContactAccepted) {
            setStepTitle(getString(R.string.profilingScreen_summary_schoolacceptance_title_text));
        } else {
            setStepTitle(getString(R.string.profilingScreen_summary_title_text));
        }


        mProfilingProgressBar.setProgressAnimated(mProfilingProgressBar.getMax() - 1);
        formView.setVisibility(View.GONE);
        btnSchoolInstitutNotFound.setVisibility(View.GONE);
        groupSummary.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated calls, such as after returning from user editing, from
        // duplicating rows.
        groupSummary.removeAllViews();
        doFillSummaryForUserInfo();
        doFillSummaryForMemberInfo(summaryInfo);
        this.summaryInfo = summaryInfo;
        this.isSchoolContactAccepted = isSchoolContactAccepted;
        displayValidateButton();
    }

    private void doFillSummaryForUserInfo(){

        // Four fixed rows are built from the user: first name, last name, birth date in the long
        // date style (empty when missing) and email. Nothing is added when the presenter has no
        // user.
        User ui = presenter.getUserInfomation();

        if (ui != null){

            List<Pair<String, Pair<String, String>>> summaryInfo = new ArrayList<>();
            summaryInfo.add(new Pair<>("firstname", new Pair<>(getString(R.string.form_firstname), ui.firstname())));
            summaryInfo.add(new Pair<>("lastname", new Pair<>(getString(R.string.form_lastname), ui.lastname())));
            summaryInfo.add(new Pair<>("birthdate", new Pair<>(getString(R.string.form_birthdate), ui.birthdate() != null ? dateFormat.format(ui.birthdate()) : "")));
            summaryInfo.add(new Pair<>("email", new Pair<>(getString(R.string.form_email), ui.email())));

            for (Pair<String, Pair<String, String>> summaryItem : summaryInfo ){
                ViewGroup view = addSumaryFieldView(summaryItem.second);
                view.setOnClickListener(view1 -> {
                    try {
                        // The result comes back in onActivityResult under REQUEST_CODE_EDIT_USER.
                        // A launch error is only logged, and the click is reported to the
                        // presenter either way, with the row's field key.
                        startActivityForResult(EditUserActivity.getStartingIntentFromProfiling(getContext()), REQUEST_CODE_EDIT_USER);
                    } catch (Exception e) {
                        Timber.e("Could not open Edit User Information page");
                    }
                    presenter.onSummaryUserFieldClicked(summaryItem.first);
                });
            }
        }
    }

    private void doFillSummaryForMemberInfo(final  Map<FormStep, List<Pair<String, String>>> summaryInfo) {

        // Rows follow the map's iteration order. Each row jumps back to its own step, passing
        // every summarized step to the form-step presenter, then reports the click and hides the
        // summary with false, leaving title and institute button to the displayed step.
        if (summaryInfo != null) {
            for ( final Map.Entry<FormStep, List<Pair<String,String>>> summaryEntry : summaryInfo.entrySet() ) {
                for  (final Pair<String, String> memberInfo :  summaryEntry.getValue() ) {
                    ViewGroup view = addSumaryFieldView(memberInfo);
                    view.setOnClickListener(view1 -> {
                        formStepPresenter.returnToStepFromSummary(summaryInfo.keySet(), summaryEntry.getKey());
                        presenter.onSummaryMemberFieldClicked(summaryEntry.getKey(), memberInfo);
                        hideSummaryView(false);
                    });
                }
            }
        }
    }

    /**
     * Request code for the user edit screen launched from summary user rows.
     */
    public static final int REQUEST_CODE_EDIT_USER = 104;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_EDIT_USER:
                // Only a successful edit redraws the summary, from the data stored by the last
                // displaySummary call; a cancelled edit leaves the current summary as it is.
                if (Activity.RESULT_OK == resultCode)
                    displaySummary(this.summaryInfo, this.isSchoolContactAccepted);
                break;
            default:
                break;
        }
    }

    @Override
    public void hideSummaryView(boolean needToDisplayValidateButton) {
        // With true, the last step's title and institute button visibility are restored as
        // displayFormStep left them; with false they are left for the next displayed step to set.
        formView.setVisibility(View.VISIBLE);
        groupSummary.setVisibility(View.GONE);
        if (needToDisplayValidateButton){
            if(lastStepTitle!=null) setStepTitle(lastStepTitle);
            this.btnSchoolInstitutNotFound.setVisibility( "schoolInstitutStep"
                    .equalsIgnoreCase(this.lastStepName)? View.VISIBLE : View.GONE);

        }
    }

    @Override
    public void displayAsFirstStep() {
        // The first-step navigation icon is applied only outside edit mode and only under
        // LoginActivity, while other steps apply theirs in any mode.
        if (getLifecycleActivity() instanceof LoginActivity && !isInEditMode) {
            ((LoginActivity) getLifecycleActivity()).refreshNavigationIcon(true);
        }
    }

    @Override
    public void displayAsOtherSteps() {
        if (getLifecycleActivity() instanceof LoginActivity) {
            ((LoginActivity) getLifecycleActivity()).refreshNavigationIcon(false);
        }
    }

    private ViewGroup addSumaryFieldView(Pair<String, String> summaryItem){
        // The row layout's first two children are taken as the title and value text views. Values
        // equal to true or false, ignoring case, show the localized yes and no texts; e.g. "TRUE"
        // becomes the yes label. The row is appended and returned so callers can attach its click
        // action.
        ViewGroup groupItem = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_profiling_recap_field, groupSummary, false);
        TextView titleTextView = (TextView) groupItem.getChildAt(0);
        TextView valueTextView = (TextView) groupItem.getChildAt(1);

        titleTextView.setText(summaryItem.first);

        String value = summaryItem.second;
        if (Boolean.TRUE.toString().equalsIgnoreCase(value)) {
            value = getString(R.string.common_alert_yesButton_text);
        } else if (Boolean.FALSE.toString().equalsIgnoreCase(value)) {
            value = getString(R.string.common_alert_noButton_text);
        }

        valueTextView.setText(value);

        groupSummary.addView(groupItem);

        return groupItem;
    }

    @Override
    public void displayLogoutWarningDialog() {
        SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(null,
                getString(R.string.profileUserScreen_logout_warning_popup_message),
                getString(R.string.common_alert_yesButton_text),
                getString(R.string.common_alert_cancelButton_text),
                REQUEST_CODE_LOGOUT_WARNING_DIALOG);

        // The dialog reports back to this fragment as target; the request code given to it is the
        // one the button callbacks compare.
        dialogFragment.setTargetFragment(this, REQUEST_CODE_LOGOUT_WARNING_DIALOG);
        dialogFragment.show(getFragmentManager(), "SimpleDialogFragment");
    }

    @Override
    public void onPositiveButtonClicked(DialogInterface dialog, Integer requestCode) {
        // Dismissed for any request code; only the logout warning triggers a presenter call.
        dialog.dismiss();

        if (REQUEST_CODE_LOGOUT_WARNING_DIALOG == requestCode) {
            presenter.onConfirmLogoutWarningDialog();
        }
    }

    @Override
    public void onNegativeButtonClicked(DialogInterface dialog, Integer code) {
        // Cancelling the logout warning is reported so the presenter can keep the user in the
        // form.
        dialog.dismiss();
        if (REQUEST_CODE_LOGOUT_WARNING_DIALOG == code) {
            presenter.onCancelLogoutWarningDialog();
        }
    }
}
