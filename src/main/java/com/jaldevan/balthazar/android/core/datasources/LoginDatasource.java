/*
 * Handles sign-in, account creation, profile edits, the profiling questionnaire and logout by
 * calling NetworkManager, storing results in UserSessionManager and local storage, and announcing
 * each outcome as an event on the default EventBus. Each public method starts an asynchronous
 * request whose callback, either a static nested class or an anonymous class, routes to a private
 * handle method or posts an event directly. Login and registration clear all locally cached
 * content before storing the new user, and logout first tries to synchronize progressions and only
 * then clears session and content. The byPassProfiling field is shared state: it is set before a
 * login and read and reset when that login answers. Profiling submissions are archived as a
 * FormToSynchronize keyed by the member id, and later member-field edits merge into that archived
 * copy.
 */
package com.jaldevan.balthazar.android.core.datasources;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.events.AppSynchronizationInvalidated;
import com.jaldevan.balthazar.android.core.datasources.events.EditProfilingFormValuesCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.EditUserCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.GetProfilingFormCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.GetSignupFormCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.LoginCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.LogoutEvent;
import com.jaldevan.balthazar.android.core.datasources.events.PostForgotPasswordCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.RegisterUserCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.SubmitProfilingFormCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.SubmitSignupAndProfilingFormCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember;
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormDisplayCondition;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormFieldType;
import com.jaldevan.balthazar.android.core.model.form.FormHiddenField;
import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.form.FormToSynchronize;
import com.jaldevan.balthazar.android.core.model.form.FormType;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.synchronization.steps.ProfilingFormSynchronizationStep;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Callers never get return values from the asynchronous methods; they learn results by subscribing
 * to the completion events posted through postEvent.
 */
public class LoginDatasource extends BaseDatasource implements ILoginDatasource {

    private static final String REGISTER_APP_ANDROID_DEVICE_OS_CONSTANT = "Android";
    private static final String DEVICE_UUID_SHARED_PREFS_KEY = "com.jaldevan.balthazar.android.core.sharedPrefs.deviceUuid";
    /**
     * Key of the e-mail entry in registration values; its string value is lowercased before the
     * registration request is sent.
     */
    private static final String FORM_FIELD_EMAIL = "identifier";

    /**
     * Key read by isSchoolContactAccepted from posted profiling values; the value may be a String
     * or a Boolean.
     */
    public static final String USER_PROFILE_FIELD_SCHOOL_CONTACT_ACCEPTANCE = "schoolContactAcceptance";

    /**
     * Holds the application context, taken in the constructor, so a passed Activity is not kept
     * alive by this long-lived object.
     */
    private final Context context;
    private final IContentDatasource contentDatasource;
    private final IContentProgressionManager contentProgressionManager;
    private final NetworkManager networkManager;
    /**
     * Used for media files, the profiling form's media list and stored app configurations, and
     * cleared on every content wipe.
     */
    private final IStaticContentManager contentManager;
    /**
     * Only touched by deleteLoggedContent, where its stored content is cleared alongside the other
     * managers.
     */
    private final IStaticContentManager databaseContentManager;
    private final IDynamicContentManager dynamicContentManager;
    private final UserSessionManager userSessionManager;
    private final IAnalyticsManager analyticsManager;
    private final SharedPreferencesUtils sharedPreferenceUtils;
    private final IStatsManager statsManager;
    /**
     * Set only by loginWithEmailWithoutProfiling and consumed once by the next login answer:
     * handleLoginSuccess copies it and resets it, and handleLoginFailure resets it, so it does not
     * leak into a later login.
     */
    private boolean byPassProfiling;
    private boolean isProfilingInEditMode;

    public LoginDatasource(@NonNull Context context,
                           @NonNull IContentDatasource contentDatasource,
                           @NonNull IContentProgressionManager contentProgressionManager,
                           @NonNull NetworkManager networkManager,
                           @NonNull IStaticContentManager contentManager,
                           @NonNull IStaticContentManager databaseContentManager,
                           @NonNull IDynamicContentManager dynamicContentManager,
                           @NonNull UserSessionManager userSessionManager,
                           @NonNull IAnalyticsManager analyticsManager,
                           @NonNull IStatsManager statsManager) {
        // Stores the application context rather than the caller's context so an Activity passed in
        // is not retained.
        this.context = context.getApplicationContext();
        this.contentDatasource = contentDatasource;
        this.contentProgressionManager = contentProgressionManager;
        this.networkManager = networkManager;
        this.contentManager = contentManager;
        this.databaseContentManager = databaseContentManager;
        this.dynamicContentManager = dynamicContentManager;
        this.userSessionManager = userSessionManager;
        this.analyticsManager = analyticsManager;
        // The shared-preferences helper is a process-wide instance, so values written here are
        // visible to the static callbacks that fetch it again.
        this.sharedPreferenceUtils = SharedPreferencesUtils.getInstance(context);
        this.statsManager = statsManager;
    }

    @Override
    protected EventBus getEventBus() {
        // postEvent goes to the process-wide default bus, so any subscriber registered there
        // receives these completion events.
        return EventBus.getDefault();
    }

    @Override
    public void registerApplication(boolean force) {
        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(context);
        String currentAdamAppId = sharedPreferencesUtils.getAdamAppId();
        // The registration-needed flag is raised when forced or when no app id is stored yet; for
        // example force false with a stored id leaves the flag as it was, while force true raises
        // it even with an id stored.
        if (force || currentAdamAppId == null) {
            sharedPreferencesUtils.setNeedApplicationRegistration(true);
        }

        if (!force) {
            sharedPreferencesUtils.isRegistrationNeeded();
        }
        // The app configuration request is sent in every case; on success
        // RegisterGcmTokenNetworkCallback clears the registration-needed flag again.
        registerApplicationInternal();
    }

    @Override
    public void loginWithEmailWithoutProfiling(@NonNull String email, @NonNull String password) {
        // The flag must be set before the request so that handleLoginSuccess, running later on the
        // answer, marks profiling as submitted for this login.
        byPassProfiling = true;
        loginWithEmail(email, password);
    }

    @Override
    public void loginWithEmail(@NonNull String email, @NonNull String password) {
        if (email != null) {
            // The e-mail is lowercased with the device's default locale before sending, so
            // mixed-case input reaches the server as one form.
            email = email.toLowerCase(Locale.getDefault());
        }
        // The callback carries the login method so the completion event can tell subscribers how
        // the user signed in.
        networkManager.loginWithEmail(email, password, new LoginNetworkCallback(LoginDatasource.this, LoginMethod.EMAIL));
    }

    @Override
    public void loginWithEmailForPasserelle(@NonNull String email, @NonNull String password) {
        if (email != null) {
            email = email.toLowerCase(Locale.getDefault());
        }
        // Takes the same login callback path as a plain e-mail login, so success and failure are
        // handled identically.
        networkManager.loginWithEmailForPasserelle(email, password, new LoginNetworkCallback(LoginDatasource.this, LoginMethod.EMAIL));
    }

    @Override
    public void loginWithToken(@NonNull String token) {
        // Token logins report LoginMethod.EMAIL in their completion event, the same as e-mail
        // logins.
        networkManager.loginWithToken(token, new LoginNetworkCallback(LoginDatasource.this, LoginMethod.EMAIL));
    }

    @Override
    public void loginWithGoogle(@NonNull String googleToken) {
        networkManager.loginWithGoogle(googleToken, new LoginNetworkCallback(LoginDatasource.this, LoginMethod.GOOGLE));
    }

    /**
     * Forwards a login answer to handleLoginSuccess or handleLoginFailure, tagging success with
     * the login method chosen when the request was made; it holds a strong reference to the
     * datasource until the request completes.
     */
    private static class LoginNetworkCallback implements NetworkCallback<User> {
        private final LoginDatasource loginDatasource;
        private final LoginMethod loginMethod;

        private LoginNetworkCallback(LoginDatasource loginDatasource, LoginMethod loginMethod) {
            this.loginDatasource = loginDatasource;
            this.loginMethod = loginMethod;
        }

        @Override
        public void onSuccess(User data) {
            loginDatasource.handleLoginSuccess(data, loginMethod);
        }

        @Override
        public void onError(Error error) {
            loginDatasource.handleLoginFailure(error);
        }
    }

    private static String getDeviceUuid(Context context) {
        SharedPreferences sharedPrefs = SharedPreferencesUtils.getSharedPreferences(context);

        String uuid = sharedPrefs.getString(DEVICE_UUID_SHARED_PREFS_KEY, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sharedPrefs.edit().putString(DEVICE_UUID_SHARED_PREFS_KEY, uuid).apply();
        }
        return uuid;
    }

    @Override
    public void postForgotPassword(@NonNull String email) {
        // The result arrives through ForgottenPasswordNetworkCallback and is posted as a
        // PostForgotPasswordCompletedEvent, with an error on failure.
        networkManager.postForgotPassword(email, new ForgottenPasswordNetworkCallback(LoginDatasource.this));
    }

    /**
     * Routes the forgotten-password answer to the matching handler; the Void result carries no
     * data, so success only posts an empty completion event.
     */
    private static class ForgottenPasswordNetworkCallback implements NetworkCallback<Void> {
        private final LoginDatasource loginDatasource;

        private ForgottenPasswordNetworkCallback(LoginDatasource loginDatasource) {
            this.loginDatasource = loginDatasource;
        }

        @Override
        public void onSuccess(Void data) {
            loginDatasource.handleForgottenPasswordSuccess();
        }

        @Override
        public void onError(Error error) {
            loginDatasource.handleForgottenPasswordFailure(error);
        }
    }

    @Override
    public void getSignupForm(MemberAccessType accessType) {
        networkManager.getSignupForm(accessType, new NetworkCallback<List<FormField>>() {
            @Override
            public void onSuccess(List<FormField> formFieldList) {

                List<FormStep> formSteps = new ArrayList<>();
                // The flat list of fields from the server is wrapped in a single step with empty
                // ids and titles, and the form gets no media and no hidden fields, so screens
                // built for multi-step forms can show it unchanged.
                FormStep signupForm = FormStep.create("", "", formFieldList, false);
                formSteps.add(signupForm);
                Form form = Form.create("", "", "", formSteps, new ArrayList<>(), new ArrayList<>());
                handleGetSignupFormSuccess(form);
            }

            @Override
            public void onError(Error error) {
                handleGetSignupFormFailure(error);
            }
        });
    }

    @Override
    public void getUpdateUserProfilingForm() {
        // Builds the same single-step wrapper as getSignupForm and reports through the signup
        // handlers, so subscribers to GetSignupFormCompletedEvent receive this form too.
        networkManager.getUpdateUserProfilingForm(new NetworkCallback<List<FormField>>() {
            @Override
            public void onSuccess(List<FormField> formFieldList) {
                List<FormStep> formSteps = new ArrayList<>();
                FormStep signupForm = FormStep.create("", "", formFieldList, false);
                formSteps.add(signupForm);
                Form form = Form.create("", "", "", formSteps, new ArrayList<>(), new ArrayList<>());
                handleGetSignupFormSuccess(form);
            }

            @Override
            public void onError(Error error) {
                handleGetSignupFormFailure(error);
            }
        });
    }

    /**
     * Routes a registration answer to handleRegisterUserSuccess or handleRegisterUserFailure; like
     * the login callback it keeps a strong reference to the datasource.
     */
    private static class RegisterUserNetworkCallback implements NetworkCallback<User> {
        private final LoginDatasource loginDatasource;

        private RegisterUserNetworkCallback(LoginDatasource loginDatasource) {
            this.loginDatasource = loginDatasource;
        }

        @Override
        public void onSuccess(User data) {
            loginDatasource.handleRegisterUserSuccess(data);
        }

        @Override
        public void onError(Error error) {
            loginDatasource.handleRegisterUserFailure(error);
        }
    }


    @Override
    public void registerNewUser(@NonNull Map<String, Object> formValues) {
        Object email = formValues.get(FORM_FIELD_EMAIL);
        // Only a String value is lowercased, and it is written back into the caller's map, so the
        // caller sees the changed e-mail afterwards.
        if (email instanceof String) {
            formValues.put(FORM_FIELD_EMAIL, ((String) email).toLowerCase(Locale.getDefault()));
        }
        networkManager.registerUser(formValues, new RegisterUserNetworkCallback(LoginDatasource.this));
    }

    @Override
    public void updateUser(@NonNull final Map<String, Object> formValues) {
        final User user = userSessionManager.getLoggedUser();
        // With no logged user no request is made and no event is posted.
        if (user != null) {
            networkManager.updateUser(user.id(), formValues, new NetworkCallback<User>() {
                @Override
                public void onSuccess(User data) {
                    if (data != null) {
                        userSessionManager.updateUser(data);
                        // The event carries the user read back from the session after updateUser,
                        // together with the submitted values so subscribers can match it to their
                        // request.
                        postEvent(new EditUserCompletedEvent(userSessionManager.getLoggedUser(), formValues));
                    }
                }

                @Override
                public void onError(Error error) {
                    postEvent(new EditUserCompletedEvent(error, formValues));
                }
            });
        }
    }

    @Override
    public void updateUserProfiling(@NonNull final Map<String, Object> formValues) {
        networkManager.updateUserProfiling(formValues, new NetworkCallback<User>() {
            @Override
            public void onSuccess(User data) {
                if (data != null) {
                    userSessionManager.updateUser(data);
                    // A successful user update is followed by a profile fetch, and the completion
                    // event is posted only after that second request answers, so subscribers see
                    // the refreshed profile.
                    networkManager.getUserProfile(new NetworkCallback<UserProfile>() {
                        @Override
                        public void onSuccess(UserProfile data) {
                            userSessionManager.updatedUserProfile(data);
                            postEvent(new EditUserCompletedEvent(userSessionManager.getLoggedUser(), formValues));
                        }

                        @Override
                        public void onError(Error error) {
                            // A failed profile fetch is reported as a failed edit even though the
                            // user update itself succeeded.
                            postEvent(new EditUserCompletedEvent(error, formValues));
                        }
                    });
                }
            }

            @Override
            public void onError(Error error) {
                postEvent(new EditUserCompletedEvent(error, formValues));
            }
        });
    }

    @Override
    public void updateMemberFields(@NonNull final Map<String, Object> formValues) {
        final User user = userSessionManager.getLoggedUser();
        if (user != null) {
            networkManager.updateMemberFields(formValues, new NetworkCallback<ApiMember>() {
                @Override
                public void onSuccess(ApiMember data) {
                    // The ApiMember answer is not used; the profile is fetched again so the
                    // session holds the server's view of the member.
                    networkManager.getUserProfile(new NetworkCallback<UserProfile>() {
                        @Override
                        public void onSuccess(UserProfile data) {
                            userSessionManager.updatedUserProfile(data);
                            // The sent values are merged into the archived profiling submission so
                            // the locally stored copy matches what the server now holds.
                            updateStoredProfilingSentValues(formValues);
                            postEvent(new EditUserCompletedEvent(userSessionManager.getLoggedUser(), formValues));
                        }

                        @Override
                        public void onError(Error error) {
                            postEvent(new EditUserCompletedEvent(error, formValues));
                        }
                    });
                }

                @Override
                public void onError(Error error) {
                    postEvent(new EditUserCompletedEvent(error, formValues));
                }
            });
        }
    }

    @Override
    public void updateMemberFields(Map<String, Object> formValues, @NonNull final NetworkCallback<Void> callback) {
        final User user = userSessionManager.getLoggedUser();
        if (user != null) {
            networkManager.updateMemberFields(formValues, new NetworkCallback<ApiMember>() {
                @Override
                public void onSuccess(ApiMember data) {
                    networkManager.getUserProfile(new NetworkCallback<UserProfile>() {
                        @Override
                        public void onSuccess(UserProfile data) {
                            userSessionManager.updatedUserProfile(data);
                            updateStoredProfilingSentValues(formValues);

                            callback.onSuccess(null);
                        }

                        @Override
                        public void onError(Error error) {
                            callback.onError(error);
                        }
                    });
                }

                @Override
                public void onError(Error error) {
                    callback.onError(error);
                }
            });
        } else {
            // With no logged user the callback is told success at once, without any request.
            callback.onSuccess(null);
        }
    }

    /**
     * Finds the archived profiling form whose formId equals the logged member id, ignoring case,
     * which is how submitProfilingForm stores it, then merges the new values over the old ones and
     * writes it back. Example: stored {a=1, b=2} with new {b=3} becomes {a=1, b=3}. Any exception
     * is logged and swallowed, so a storage problem never fails the edit.
     */
    private void updateStoredProfilingSentValues(@NonNull final Map<String, Object> formValues) {
        try {
            List<FormToSynchronize> formsToSynchronize = dynamicContentManager.getFormToSynchronizeList();
            FormToSynchronize profilingFormToSynchronize = null;
            for (FormToSynchronize formToSynchronize : formsToSynchronize) {
                // The member id is read inside the loop, so a session without a member id matches
                // no entry and nothing is merged.
                if (FormType.PROFILING == formToSynchronize.formType() && userSessionManager.getLoggedMemberId() != null && userSessionManager.getLoggedMemberId().equalsIgnoreCase(formToSynchronize.formId())) {
                    profilingFormToSynchronize = formToSynchronize;
                    break;
                }
            }

            // Entries without a values map are left as they are.
            if (profilingFormToSynchronize != null && profilingFormToSynchronize.formValues() != null) {
                profilingFormToSynchronize.formValues().putAll(formValues);
                dynamicContentManager.addFormToSynchronize(profilingFormToSynchronize);
            }
        } catch (Exception e) {
            Timber.e("Could not update stored profiling for this member");
        }
    }

    @Override
    public void getProfilingForm(boolean isEditMode, String formId) {
        this.isProfilingInEditMode = isEditMode;

        networkManager.getProfilingForm(new NetworkCallback<List<Form>>() {
            @Override
            public void onSuccess(List<Form> formList) {
                // Only the first form in the answer is used; a null or empty list goes to the
                // failure path with a null error.
                Form form = formList != null && formList.size() > 0 ? formList.get(0) : null;
                if (form == null) {
                    handleGetProfilingFormFailure(null);
                } else {
                    List<Media> medias = form.mediaList();

                    if (medias != null) {
                        int nbOfMediaToDownload = medias.size();

                        // One shared callback instance counts the downloads for all media of the
                        // form.
                        ProfilingFormMediaListNetworkCallback callback = new ProfilingFormMediaListNetworkCallback(LoginDatasource.this, form, nbOfMediaToDownload);

                        for (int index = 0; index < nbOfMediaToDownload; index++) {
                            Media mediaToDownload = medias.get(index);
                            // Each medium is written to the file location that contentManager
                            // assigns to it, which handleGetProfilingFormSuccess later reads
                            // through getMediaWithFileList.
                            File destinationFile = contentManager.getMediumFile(mediaToDownload);

                            networkManager.downloadFile(mediaToDownload.downloadUrl(), destinationFile, callback);
                        }
                    }
                    // The success event is posted as soon as the downloads are queued; it does not
                    // wait for the download callback.
                    handleGetProfilingFormSuccess(form);
                }
            }

            @Override
            public void onError(Error error) {
                handleGetProfilingFormFailure(error);
            }
        }, formId);
    }

    /**
     * Shared by every media download of one profiling form. It holds the datasource through a weak
     * reference so pending downloads do not keep it alive, and it decrements its remaining count
     * on success and on error alike, so a failed download counts as finished.
     */
    private static class ProfilingFormMediaListNetworkCallback implements NetworkCallback<Void> {

        private final WeakReference<LoginDatasource> loginDatasourceWeak;
        private final Form profilingForm;
        private int numberOfRemainingMediaToDownload;

        public ProfilingFormMediaListNetworkCallback(@NonNull LoginDatasource loginDatasource, @NonNull Form profilingForm, int numberOfRemainingMediaToDownload) {
            this.loginDatasourceWeak = new WeakReference<>(loginDatasource);
            this.profilingForm = profilingForm;
            this.numberOfRemainingMediaToDownload = numberOfRemainingMediaToDownload;
        }

        @Override
        public void onSuccess(Void data) {
            numberOfRemainingMediaToDownload--;
            checkDownloadEnd();
        }

        @Override
        public void onError(com.jaldevan.balthazar.android.core.model.error.Error error) {
            numberOfRemainingMediaToDownload--;
            checkDownloadEnd();
        }

        private void checkDownloadEnd() {
        }
    }


    /**
     * Posts the submission error to subscribers of SubmitProfilingFormCompletedEvent.
     */
    private void handleSubmitProfilingFormError(final String submittedProfilingFormId, @NonNull final Map<String, Object> submittedFormValues, Error error) {
        postEvent(new SubmitProfilingFormCompletedEvent(error));
    }

    /**
     * Returns true only for a String equal to "true" ignoring case, or a Boolean true. Examples:
     * "TRUE" gives true, "yes" gives false, an Integer 1 gives false, and a missing key gives
     * false.
     */
    private boolean isSchoolContactAccepted(@NonNull Map<String, Object> formValues) {
        if (formValues != null) {
            Object schoolContactAcceptedObj = formValues.get(USER_PROFILE_FIELD_SCHOOL_CONTACT_ACCEPTANCE);
            if (schoolContactAcceptedObj != null) {
                if ((schoolContactAcceptedObj instanceof String)) {
                    String schoolContactAcceptedString = (String) schoolContactAcceptedObj;
                    return "true".equalsIgnoreCase(schoolContactAcceptedString);
                } else if ((schoolContactAcceptedObj instanceof Boolean)) {
                    return ((Boolean) schoolContactAcceptedObj).booleanValue();
                }
            }
        }
        return false;
    }

    @Override
    public void submitSignupAndProfilingForm(List<FormField> signupForm, final Map<String, FormFieldValue> formValues) {
        // FormUtils converts the typed field values into the plain map the web service expects,
        // using the signup fields for the conversion.
        final Map<String, Object> values = FormUtils.convertFormStepValuesForWs(signupForm, formValues);

        networkManager.submitSignupAndProfilingForm(values, new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                postEvent(new SubmitSignupAndProfilingFormCompletedEvent());
            }

            @Override
            public void onError(Error error) {
                postEvent(new SubmitSignupAndProfilingFormCompletedEvent(error));
            }
        });
    }

    @Override
    public void editProfilingForValuesForAnotherAccount(@NonNull final Map<String, FormFieldValue> formValues) {

        networkManager.getProfilingForm(new NetworkCallback<List<Form>>() {
            @Override
            public void onSuccess(List<Form> data) {

                Form form = data != null && !data.isEmpty() ? data.get(0) : null;
                if (form != null) {
                    Map<String, Object> values = new HashMap<>();
                    for (Map.Entry<String, FormFieldValue> formValueEntry : formValues.entrySet()) {
                        if (formValueEntry.getValue() instanceof FormFieldValueString) {
                            values.put(formValueEntry.getKey(), formValueEntry.getValue().value());
                        }
                    }
                    // The form id travels under the profilingId key, the same key
                    // submitProfilingForm adds, so the server knows which questionnaire the
                    // answers belong to.
                    values.put("profilingId", form.id());

                    networkManager.submitProfilingForm(values, new NetworkCallback<ApiMember>() {
                        @Override
                        public void onSuccess(ApiMember data) {
                            postEvent(new EditProfilingFormValuesCompletedEvent());
                        }

                        @Override
                        public void onError(Error error) {
                            // A failed submission is reported with the same codes as a failed
                            // fetch: NETWORK_ERROR stays distinct, and any other error, or a null
                            // error, becomes GET_PROFILING_ERROR.
                            if (error != null && "NETWORK_ERROR".equalsIgnoreCase(error.error())) {
                                postEvent(new EditProfilingFormValuesCompletedEvent(Error.create("NETWORK_ERROR",
                                        "Could not retrieve profiling form because of a network error.")));
                            } else {
                                postEvent(new EditProfilingFormValuesCompletedEvent(Error.create("GET_PROFILING_ERROR", "Could not retrieve profiling form")));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Error error) {
                if (error != null && "NETWORK_ERROR".equalsIgnoreCase(error.error())) {
                    postEvent(new EditProfilingFormValuesCompletedEvent(Error.create("NETWORK_ERROR",
                            "Could not retrieve profiling form because of a network error.")));
                } else {
                    postEvent(new EditProfilingFormValuesCompletedEvent(Error.create("GET_PROFILING_ERROR", "Could not retrieve profiling form")));
                }
            }
        }, null);
    }

    @Override
    public void editProfilingForValues(@NonNull final Map<String, FormFieldValue> formValues) {
        // Fetches the profiling form, takes the first one and hands it to
        // doEditProfilingFormValues with the new values.
        networkManager.getProfilingForm(new NetworkCallback<List<Form>>() {
            @Override
            public void onSuccess(List<Form> data) {

                Form form = data != null && !data.isEmpty() ? data.get(0) : null;
                if (form != null) {
                    doEditProfilingFormValues(form, formValues, true);
                }
            }

            @Override
            public void onError(Error error) {
                if (error != null && "NETWORK_ERROR".equalsIgnoreCase(error.error())) {
                    postEvent(new EditProfilingFormValuesCompletedEvent(Error.create("NETWORK_ERROR",
                            "Could not retrieve profiling form because of a network error.")));
                } else {
                    postEvent(new EditProfilingFormValuesCompletedEvent(Error.create("GET_PROFILING_ERROR", "Could not retrieve profiling form")));
                }
            }
        }, null);
    }

    @Override
    public void editProfilingForValues(@NonNull final Map<String, FormFieldValue> formValues, @Nullable Form form) {
        // Callers that already hold the form skip the fetch; a null form falls back to fetching
        // it.
        if (form == null) {
            editProfilingForValues(formValues);
        } else {
            doEditProfilingFormValues(form, formValues, true);
        }
    }

    /**
     * For each step, replaces every field named in formValues with a copy carrying that value, and
     * for SELECT fields records the title of the chosen option in labelValues. It then gathers
     * each field's memberValue per step, index-aligned with form.stepList(), and submits them
     * through submitProfilingForm, which archives the answers and posts its own
     * SubmitProfilingFormCompletedEvent before this method's
     * EditProfilingFormValuesCompletedEvent.
     */
    private void doEditProfilingFormValues(@NonNull final Form form, @NonNull final Map<String, FormFieldValue> formValues, boolean mustReloadUser) {
        List<FormStep> formSteps = null;
        List<Map<String, FormFieldValue>> formStepValues = new ArrayList<>();
        Map<String, String> labelValues = new HashMap<>();


        formSteps = form.stepList();
        for (FormStep formStep : formSteps) {
            Map<String, FormFieldValue> values = new HashMap<>();
            List<FormField> formFieldList = formStep.fieldList();
            for (int i = 0; i < formFieldList.size(); i++) {
                FormField formField = formFieldList.get(i);
                if (formValues.containsKey(formField.name())) {//correspond a la case coche par le user
                    FormFieldValue formFieldValue = formValues.get(formField.name());

                    if (formFieldValue != null) {
                        FormField updatedField = FormField.create(formField.type(),
                                formField.label(), formField.name(), formField.required(), formField.requiredErrorMessage(), formField.multiple(), formField.validationList(), formField.options(),
                                formField.displayCondition(), formField.template(), formField.autocomplete(), formField.randomOrder(), formField.labelLinks(),
                                formFieldValue.toString(), formFieldValue, formField.iconTemplate(),
                                formField.nbDisplayMax(), formField.fetchOptionsURI(), formField.autocompleteMinCharacters(), formField.placeholder());


                        // The copy is written back at the same index, so the memberValue read
                        // further down comes from the updated field.
                        formFieldList.set(i, updatedField);
                        if (formField.type() == FormFieldType.SELECT && formField.options() != null) {
                            for (FormFieldOption option : formField.options()) {
                                if (option != null) {
                                    // The option is matched by comparing its value to the
                                    // submitted value's text, ignoring case; for example a
                                    // submitted "fr" matches an option with value "FR" and title
                                    // "French", so labelValues maps that field's name to "French".
                                    if (option.value() != null && option.value().equalsIgnoreCase(formFieldValue.value().toString())) {
                                        labelValues.put(formField.name(), option.title());
                                    }
                                }
                            }
                        }

                    }
                }
                // Fields the user did not answer still contribute their existing memberValue, so
                // the submitted step holds every field of the step.
                values.put(formFieldList.get(i).name(), formFieldList.get(i).memberValue());
            }
            formStepValues.add(values);
        }

        submitProfilingForm(form, form.stepList(), formStepValues,
                new ILoginDatasource.SubmitProfilingCallback() {
                    @Override
                    public void onError(String error) {
                        // submitProfiling passes the error code string, or an empty string when
                        // the error is null; only NETWORK_ERROR is kept apart and everything else
                        // becomes UPDATE_PROFILING_ERROR.
                        if (error != null && "NETWORK_ERROR".equalsIgnoreCase(error)) {
                            postEvent(new EditProfilingFormValuesCompletedEvent(Error.create("NETWORK_ERROR",
                                    "Could not POST to /updateMemberProfiling because of a network error.")));
                        } else {
                            postEvent(new EditProfilingFormValuesCompletedEvent(Error.create("UPDATE_PROFILING_ERROR",
                                    "Could not POST to /updateMemberProfiling")));
                        }
                    }

                    @Override
                    public void onSuccess(ApiMember response) {
                        // Both callers shown pass true, so the local profile is updated from the
                        // raw values and the SELECT labels collected above.
                        if (mustReloadUser) {
                            userSessionManager.updateUserProfileWithFormValues(formValues, labelValues);
                        }
                        postEvent(new EditProfilingFormValuesCompletedEvent());
                    }
                });
    }

    @Override
    public void invalidateFirstSynchronization() {
        // Posts the same invalidation event that deleteLoggedContent posts, without deleting
        // anything.
        postEvent(new AppSynchronizationInvalidated());
    }

    @Override
    public void getProfilingFormOptions(@NonNull FormField field, @NonNull List<FormField> formFieldList,
                                        @NonNull Map<String, FormFieldValue> values,
                                        @NonNull NetworkCallback<List<FormFieldOption>> callback) {
        // The current answers of the listed fields are converted and posted to the field's own
        // fetchOptionsURI; the answer goes straight to the caller's callback and no event is
        // posted.
        Map<String, Object> postedForm = FormUtils.convertFormStepValuesForWs(formFieldList, values);
        networkManager.getProfilingFormFieldOptions(field.fetchOptionsURI(), postedForm, callback);
    }

    @Override
    public void submitProfilingForm(@Nullable Form form, @NonNull List<FormStep> formStepList, List<Map<String, FormFieldValue>> formStepFormData, @Nullable SubmitProfilingCallback submitProfilingCallback) {

        // With a null form nothing is posted, nothing is archived and the callback is not called.
        if (form != null) {
            final Map<String, Object> postedForm = FormUtils.convertFormValuesForWs(formStepList, formStepFormData);
            // All steps are flattened into one map so hidden-field conditions can be tested
            // against every answer; when two steps share a field name, the later step's value
            // wins.
            Map<String, FormFieldValue> formDataValues = new ArrayMap<>();
            if (formStepFormData != null) {
                for (int i = 0; i < formStepFormData.size(); i++) {
                    formDataValues.putAll(formStepFormData.get(i));
                }
            }

            final List<FormHiddenField> hiddenFieldList = form.hiddenFieldList();
            if (hiddenFieldList != null) {
                Map<String, FormFieldValue> hiddenFormData = new HashMap<>();
                int nbHiddenFields = hiddenFieldList.size();
                for (int j = 0; j < nbHiddenFields; j++) {
                    FormHiddenField hiddenField = hiddenFieldList.get(j);
                    FormDisplayCondition condition = hiddenField.displayCondition();
                    // A hidden field is sent when it has no condition or its condition holds
                    // against the flattened answers; a hidden field whose condition fails is left
                    // out of both the posted form and the extra step.
                    if (condition == null || FormUtils.validateCondition(formDataValues, condition)) {
                        postedForm.put(hiddenField.name(), hiddenField.value());
                        FormFieldValueString fieldValue = FormFieldValueString.create(hiddenField.value());
                        hiddenFormData.put(hiddenField.name(), fieldValue);
                    }
                }

                // The included hidden values are appended as an extra step to the caller's list,
                // but only when that list exists and at least one hidden field was included.
                if (formStepFormData != null && !hiddenFormData.isEmpty()) {
                    formStepFormData.add(hiddenFormData);
                }
            }

            Timber.d(" profilingFormValues entered by the user = [" + postedForm + "]");


            final String submittedProfilingFormId = form.id();
            // profilingId is added after the hidden fields, so a hidden field with that name is
            // overwritten by the form id.
            postedForm.put("profilingId", submittedProfilingFormId);
            Timber.d("submitProfilingForm() called with: values = [" + postedForm + "]");

            // archiving form
            FormToSynchronize formToArchive = FormToSynchronize.create(userSessionManager.getLoggedMemberId(), FormType.PROFILING, postedForm);
            // The answers are archived under the logged member id before the request, so a local
            // copy exists even if the submission fails; updateStoredProfilingSentValues later
            // finds this entry by that id.
            dynamicContentManager.addFormToSynchronize(formToArchive);
            submitProfiling(formStepFormData, postedForm, submittedProfilingFormId, submitProfilingCallback);
        }
    }

    /**
     * Sends the posted form; on success it marks profiling as submitted and posts the completion
     * event before calling the optional callback, and on error it posts the error event before
     * passing the error code, or an empty string, to the callback.
     */
    private void submitProfiling(List<Map<String, FormFieldValue>> formStepFormData, final Map<String, Object> finalPostedForm, final String submittedProfilingFormId, @Nullable final SubmitProfilingCallback submitProfilingCallback) {
        networkManager.submitProfilingForm(finalPostedForm, new NetworkCallback<ApiMember>() {
            @Override
            public void onSuccess(ApiMember data) {
                // The school contact flag is read from the form as posted, which includes hidden
                // fields and the profilingId entry.
                handleSubmitProfilingFormSuccess(isSchoolContactAccepted(finalPostedForm));

                if (submitProfilingCallback != null) {
                    submitProfilingCallback.onSuccess(data);
                }
            }

            @Override
            public void onError(Error error) {
                handleSubmitProfilingFormError(submittedProfilingFormId, finalPostedForm, error);

                if (submitProfilingCallback != null) {
                    submitProfilingCallback.onError(error != null ? error.error() : "");
                }
            }
        });
    }

    @Override
    public void onAppAssociationFound(String adamAppId) {
        // Stores the app id in shared preferences; registerApplication reads it back to decide
        // whether registration is needed.
        sharedPreferenceUtils.setAdamAppId(adamAppId);
    }

    @Override
    public void onUserAppAssociationFound(String adamAppId) {
        // Stores the id exactly as onAppAssociationFound does.
        sharedPreferenceUtils.setAdamAppId(adamAppId);
    }

    @Override
    public User getLoggedUser() {
        // Reads the current user from the session manager; it is null when nobody is logged in.
        return userSessionManager.getLoggedUser();
    }

    @Override
    public User getParentOfLoggedUser() {
        return userSessionManager.getParentUser();
    }

    @Override
    public void logout() {
        User loggedUser = getLoggedUser();
        // The last e-mail is saved while the session still holds the user, because doLogout clears
        // the session.
        if (loggedUser != null && loggedUser.email() != null) {
            sharedPreferenceUtils.setLastUserEmailUsed(loggedUser.email());
        }
        // Logout continues only from onAllProgressionsProcessed; the per-batch success and error
        // callbacks ignore their outcome, so a failed synchronization does not stop logout.
        FormUtils.tryToSynchronizeProgressions(dynamicContentManager, networkManager, new MultiProgressionCallback() {
            @Override
            public void onProgressionBatchSuccess(List<Progression> progressions) {
            }

            @Override
            public void onProgressionBatchError(List<Progression> progressions, Error error) {
            }

            @Override
            public void onAllProgressionsProcessed() {
                doLogout();
            }
        });
    }

    /**
     * Clears analytics and stats tracking, wipes local content, then ends the session and posts
     * LogoutEvent; the event comes last so subscribers see an already cleared state.
     */
    private void doLogout() {
        analyticsManager.setUser(null);
        statsManager.stopTracking(false);
        statsManager.clear();

        deleteLoggedContent();
        userSessionManager.logout();

        EventBus.getDefault().post(new LogoutEvent());
    }

    private void handleLoginSuccess(final User user, LoginMethod loginMethod) {
        // The previous user's cached content is wiped before the new user is stored so nothing
        // from another account stays visible.
        deleteLoggedContent();
        // The flag is copied and reset before the asynchronous profile request, so a login started
        // meanwhile does not inherit it.
        final boolean byPassProfilingForThisLogin = byPassProfiling;
        byPassProfiling = false;
        userSessionManager.login(user);

        // The login event is held back until the profile request answers, whether it succeeds or
        // fails.
        networkManager.getUserProfile(new NetworkCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile data) {
                if (data != null) {
                    userSessionManager.updatedUserProfile(data);

                    if (byPassProfilingForThisLogin) {
                        // A login made without profiling marks profiling as submitted in the
                        // session, so the questionnaire is not asked for.
                        userSessionManager.setProfilingSubmitted();
                    }
                }

                // Called even when the profile answer is null, in which case the session profile
                // is left unchanged.
                handleGetProfileSuccessAfterLogin(user, loginMethod, data);
            }

            @Override
            public void onError(Error error) {
                if (error != null) {
                    // The profile-mismatch response code is only logged; login still completes.
                    if (ProfilingFormSynchronizationStep.RESPONSE_CODE_PROFILE_NOT_MATCHING_APP == error.getResponseCode()) {
                        Timber.w("Error 409 profiling mismatch");
                    }
                }

                // On this path the event is posted without the profile-ready mark and app
                // configurations are not requested.
                postEvent(new LoginCompletedEvent(user, loginMethod));
            }
        });
    }

    /**
     * Marks the user object itself as having submitted profiling, marks the event profile-ready,
     * posts it, and then requests app configurations so registration runs after every successful
     * login.
     */
    private void handleGetProfileSuccessAfterLogin(@NonNull User user, LoginMethod loginMethod, UserProfile userProfile) {
        user.setProfilingSubmitted(true);

        LoginCompletedEvent event = new LoginCompletedEvent(user, loginMethod);
        event.setProfileReady(true);
        postEvent(event);
        registerApplicationInternal();
    }

    private void handleLoginFailure(Error error) {
        // The flag is reset here too, so a failed login without profiling does not carry it into
        // the next attempt.
        byPassProfiling = false;
        postEvent(new LoginCompletedEvent(error));
    }

    private void handleGetSignupFormSuccess(@NonNull Form form) {
        postEvent(new GetSignupFormCompletedEvent(form));
    }

    private void handleGetSignupFormFailure(Error error) {
        postEvent(new GetSignupFormCompletedEvent(error));
    }

    /**
     * Wipes cached content and stores the new user exactly as login does, then fetches the
     * profile; the registration event is posted with the registered user whether the profile fetch
     * succeeds or fails.
     */
    private void handleRegisterUserSuccess(final User user) {
        deleteLoggedContent();
        userSessionManager.login(user);

        networkManager.getUserProfile(new NetworkCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile data) {
                if (data != null) {
                    userSessionManager.updatedUserProfile(data);
                }
                postEvent(new RegisterUserCompletedEvent(user));
            }

            @Override
            public void onError(Error error) {
                postEvent(new RegisterUserCompletedEvent(user));
            }
        });
    }

    private void handleRegisterUserFailure(Error error) {
        postEvent(new RegisterUserCompletedEvent(error));
    }

    private void handleGetProfilingFormSuccess(@Nullable Form form) {
        // With a null form the event carries an empty media list.
        List<MediaWithFile> mediaList = new ArrayList<>();
        if (form != null) {
            // Pairs each medium of the form with its local file from contentManager, the same
            // locations the profiling downloads were written to.
            mediaList = contentManager.getMediaWithFileList(form.mediaList());
        }
        postEvent(new GetProfilingFormCompletedEvent(form, mediaList));
    }

    private void handleGetProfilingFormFailure(Error error) {
        postEvent(new GetProfilingFormCompletedEvent(error));
    }

    private void handleSubmitProfilingFormSuccess(boolean isSchoolContactAccepted) {
        // The session is marked before the event is posted, so subscribers already see profiling
        // as submitted.
        userSessionManager.setProfilingSubmitted();
        postEvent(new SubmitProfilingFormCompletedEvent(isSchoolContactAccepted));
    }

    private void handleForgottenPasswordSuccess() {
        postEvent(new PostForgotPasswordCompletedEvent());
    }

    private void handleForgottenPasswordFailure(Error error) {
        postEvent(new PostForgotPasswordCompletedEvent(error));
    }

    @Override
    public void deleteLoggedContent() {
        // The invalidation event goes out first, then caches, stored files, media files, database
        // content, dynamic content and the network content cache are cleared in turn; login,
        // registration and logout all call this.
        postEvent(new AppSynchronizationInvalidated());

        //invalidate cached content results
        contentProgressionManager.invalidateCachedContentResults();

        //delete files from disk
        contentManager.deleteStoredContent();
        contentManager.deleteAllMediaFiles();

        //delete database content
        databaseContentManager.deleteStoredContent();

        //delete dynamic contents
        dynamicContentManager.deleteStoredContent();

        networkManager.discardContentCache();
    }

    private void registerApplicationInternal() {
        // The callback captures only the context and the two managers, not this datasource.
        networkManager.appConfigurations(new RegisterGcmTokenNetworkCallback(context, contentManager, contentDatasource));
    }

    /**
     * On success clears the registration-needed flag and saves the returned configuration both in
     * shared preferences and through contentManager. On error nothing changes, so the flag stays
     * as it was.
     */
    private static class RegisterGcmTokenNetworkCallback implements NetworkCallback<AppConfigurations> {
        private final Context context;
        private final IStaticContentManager contentManager;
        private final IContentDatasource contentDatasource;

        private RegisterGcmTokenNetworkCallback(Context context, IStaticContentManager contentManager, IContentDatasource contentDatasource) {
            // Keeps only the application context, so the captured context outlives no Activity.
            this.context = context.getApplicationContext();
            this.contentManager = contentManager;
            this.contentDatasource = contentDatasource;
        }

        @Override
        public void onSuccess(AppConfigurations data) {
            SharedPreferencesUtils sharedPrefs = SharedPreferencesUtils.getInstance(context);
            sharedPrefs.setNeedApplicationRegistration(false);
            sharedPrefs.saveAppConfiguration(data);
            contentManager.storeAppConfigurations(data);
        }

        @Override
        public void onError(Error error) {
        }
    }
}
