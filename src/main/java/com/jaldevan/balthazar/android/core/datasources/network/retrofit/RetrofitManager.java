/*
 * Implements NetworkManager on top of Retrofit and OkHttp as one shared instance per base URL.
 * Each public method sends a request through one of three service proxies. Most results go through
 * RetrofitCallbak, which takes a mapper that turns API entities into model objects;
 * RetrofitRawCallbak instead hands the entity to the caller unchanged. Listing calls send a hash
 * stored per DataCallType in RetrofitMd5Storage and pass the same storage and type to their
 * callback. Progression uploads are split into batches that are sent one after another and tracked
 * by a shared counter. File downloads use PRDownloader or an AsyncTask.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import android.content.Context;
import android.os.AsyncTask;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaldevan.balthazar.android.core.datasources.MultiProgressionCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive;
import com.jaldevan.balthazar.android.core.datasources.network.entities.appEvent.ApiAppEventInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.entities.appEvent.ApiAppEventMapper;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiFavorite;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.login.ApiForgotPasswordRequest;
import com.jaldevan.balthazar.android.core.datasources.network.entities.login.ApiLoginRequest;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFuture;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFutureBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.progression.ApiProgression;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.datasources.network.entities.stats.ApiCoachingStats;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiUser;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiAppConfigurationMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiApplicationDescriptionMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiCategoryMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiMediaMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiPostMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuestionMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuizMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiUserMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.events.ApiEventMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.favorite.ApiFavoriteListMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.favorite.ApiFavoriteToSynchronizeInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.forms.ApiFormFieldMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.forms.ApiFormFieldOptionMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.forms.ApiFormMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.library.ApiLibraryBookMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.library.ApiLibraryBoxMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.progression.ApiLastProfilingProgressionAppIdMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.progression.ApiProfilingProgressionMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.progression.ApiProgressionInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.progression.ApiProgressionListMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors.ApiSponsorMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.stats.ApiCoachingObjectiveMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.stats.ApiCoachingStatsInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.stats.ApiCoachingStatsListMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.user.ApiProfileFieldListMapper;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson.ApiLibraryBoxFasterDeserializer;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson.ApiMyFutureBoxDeserializer;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.gson.ApiUserDeserializer;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.logansquare.CustomLoganSquareConverterFactory;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.services.DataService;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.services.LoginService;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.services.UserAgentAndLocaleInterceptor;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.services.UserService;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;
import com.jaldevan.balthazar.android.core.model.content.favorite.FavoriteToSynchronize;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.library.LibraryBook;
import com.jaldevan.balthazar.android.core.model.library.LibraryBox;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.others.ApplicationDescription;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo;
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats;
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.utils.CollectionsUtils;
import com.jaldevan.balthazar.android.utils.MultiAppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class RetrofitManager implements NetworkManager {

    /**
     * Upper bound on a progression batch. The configured limit can lower it but never raise it,
     * because postProgressionList takes Math.min of this value and multiProgressionsLimit.
     */
    private static final int MAX_MULTI_PROGRESSIONS_LIMIT = 500;
    /**
     * Starting value of multiAppEventsLimit until onAppConfigurationChanged supplies a positive
     * one. Unlike the progression limit, the configured value is later returned without being
     * capped at this constant.
     */
    public static final int MAX_MULTI_APP_EVENTS_LIMIT = 500;
    public static final String JSON_MD5_HEADER_NAME = "X-Json-MD5";
    /**
     * Fixed to false, so the logging interceptor built in createRetrofitClient runs at level NONE.
     * Setting it to true logs request and response headers only, not bodies.
     */
    private static final boolean DEBUG = false;
    /**
     * User agent that PRDownloader sends for downloadFile requests. Retrofit calls get their user
     * agent from UserAgentAndLocaleInterceptor instead.
     */
    private static final String USER_AGENT_DOWNLOADER =
            "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.83 Mobile Safari/537.36";

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile RetrofitManager instance;

    /**
     * Left package-private, unlike the other two services, so code in this package can call the
     * login endpoints directly.
     */
    final LoginService loginService;
    private final Retrofit retrofit;
    private final DataService dataService;
    private final UserService userService;
    /**
     * Holds one stored JSON hash per DataCallType. Listing requests read it before they are sent,
     * and it is handed to the callbacks together with the call type.
     */
    private final RetrofitMd5Storage md5Storage;
    private final UserSessionManager userSessionManager;

    /**
     * Base URL string exactly as passed in. downloadZip appends to it directly, while getInstance
     * compares against the URL that Retrofit reports.
     */
    private final String baseUrl;

    /**
     * Assigned by createRetrofitClient during construction and kept so the token setters below can
     * change credentials on the live client without rebuilding it.
     */
    private ApiKeyInterceptor apiKeyInterceptor;
    /**
     * Kept for the same reason as apiKeyInterceptor, so setApplicationIdAndVersion can update
     * headers on later requests.
     */
    private UserAgentAndLocaleInterceptor userAgentInterceptor;
    private Map<String, List<String>> filterMemberValues;
    private Context context;
    /**
     * Progression batch size. It starts at MAX_MULTI_PROGRESSIONS_LIMIT and is replaced only by
     * positive values from the app configuration.
     */
    private int multiProgressionsLimit;
    private int multiAppEventsLimit;

    /**
     * Number of progression batches not yet answered in the current postProgressionList run. It is
     * set to the batch count, decremented once per batch response, and onAllProgressionsProcessed
     * fires when it reaches zero. It is an instance field, so every run on this singleton shares
     * it.
     */
    private int batchToProcessCount = 0;


    /**
     * Keeps only the application context, so the long-lived singleton and RetrofitMd5Storage hold
     * no Activity. Retrofit must be built first because the three service proxies are created from
     * it. createRetrofitClient also assigns both interceptor fields, and the two token arguments
     * are passed on in the order given. The batch limits start at their maximums.
     */
    private RetrofitManager(Context appContext, UserSessionManager userSessionManager, String baseUrl, String originalBasicAuthToken, String overrideBasicAuthToken) {
        this.context = appContext.getApplicationContext();
        this.userSessionManager = userSessionManager;
        this.md5Storage = new RetrofitMd5Storage(appContext.getApplicationContext());
        this.baseUrl = baseUrl;
        this.retrofit = createRetrofitClient(baseUrl, originalBasicAuthToken, overrideBasicAuthToken);
        this.dataService = retrofit.create(DataService.class);
        this.loginService = retrofit.create(LoginService.class);
        this.userService = retrofit.create(UserService.class);
        this.multiProgressionsLimit = MAX_MULTI_PROGRESSIONS_LIMIT;
        this.multiAppEventsLimit = MAX_MULTI_APP_EVENTS_LIMIT;

        // PRDownloader is set up with its database disabled. A failure here is only logged;
        // downloadFile then catches any error raised when it tries to start a download.
        try {
            PRDownloader.initialize(appContext, PRDownloaderConfig.newBuilder()
                    .setDatabaseEnabled(false)
                    .setUserAgent(USER_AGENT_DOWNLOADER)
                    .build()
            );
        } catch (Exception ex) {
            Timber.e("Could not init PRDownloader");
        }
    }

    /**
     * Returns the shared manager. It creates one on first use, or replaces it when baseUrl differs
     * from the base URL of the current Retrofit instance. When the URL matches, the existing
     * instance is returned and the context, session manager and tokens passed here are ignored, so
     * token changes must go through the setters. A replaced instance is simply dropped.
     */
    public static RetrofitManager getInstance(Context context, UserSessionManager userSessionManager, String baseUrl,
                                              String originalBasicAuthToken, String overrideBasicAuthToken) {

        // The first check runs without a lock to keep the common path cheap. It is repeated inside
        // the lock so that two threads asking for a new URL at the same time build only one
        // instance.
        if (instance == null || !baseUrl.equals(instance.retrofit.baseUrl().url().toString())) {
            synchronized (RetrofitManager.class) {
                if (instance == null || !baseUrl.equals(instance.retrofit.baseUrl().url().toString())) {
                    // On crée une nouvelle instance si jamais l'instance actuelle utilise
                    // une url de base différente
                    instance = new RetrofitManager(context, userSessionManager, baseUrl, originalBasicAuthToken, overrideBasicAuthToken);
                }
            }
        }
        return instance;
    }


    /**
     * Changes the per-app token on the interceptor already installed in the OkHttp client, so it
     * takes effect from the next request without rebuilding Retrofit.
     */
    @Override
    public void setAppBasicAuthentToken(String appBasicAuthToken) {
        if (apiKeyInterceptor != null) {
            apiKeyInterceptor.setCurrentAppBasicAuthToken(appBasicAuthToken);
        }
    }


    /**
     * Replaces the original (parent app) token held by the same interceptor.
     * getRealAppBasicAuthenToken reads this value back.
     */
    @Override
    public void setParentAppBasicAuthentToken(String parentAppBasicAuthToken) {
        if (apiKeyInterceptor != null) {
            apiKeyInterceptor.setOriginalBasicAuthToken(parentAppBasicAuthToken);
        }
    }


    /**
     * Returns the interceptor's original token, or null only when no interceptor has been created.
     */
    @Override
    public String getRealAppBasicAuthenToken() {
        if (apiKeyInterceptor != null) {
            return apiKeyInterceptor.getOriginalBasicAuthToken();
        }
        return null;
    }


    /**
     * Builds the OkHttp client and Retrofit instance that all three services share. Application
     * interceptors run in the order they are added, so the user-agent and locale interceptor acts
     * before the API key interceptor. Logging is added as a network interceptor, so it sees the
     * request as it goes out. The authenticator receives this manager while it is still being
     * constructed, along with the session manager; OkHttp consults it when a response asks for
     * authentication.
     */
    private Retrofit createRetrofitClient(String baseUrl, String basicAuthToken, String originalBasicAuthToken) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(DEBUG ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        apiKeyInterceptor = new ApiKeyInterceptor(userSessionManager, basicAuthToken, originalBasicAuthToken);
        userAgentInterceptor = new UserAgentAndLocaleInterceptor();
        clientBuilder.addInterceptor(userAgentInterceptor);
        clientBuilder.addInterceptor(apiKeyInterceptor);
        clientBuilder.authenticator(new RetrofitAuthenticator(this, userSessionManager));
        // Both the read and connect timeouts are 60 seconds, and they apply to every call,
        // including large listings.
        clientBuilder.readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = clientBuilder.build();

        // Custom Gson deserializers for three entity types. They are used only for types that the
        // LoganSquare converter leaves to Gson.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ApiLibraryBox.class, new ApiLibraryBoxFasterDeserializer())
                .registerTypeAdapter(ApiUser.class, new ApiUserDeserializer())
                .registerTypeAdapter(ApiMyFutureBox.class, new ApiMyFutureBoxDeserializer())
                .create();

        // Retrofit asks converter factories in the order they were added.
        // CustomLoganSquareConverterFactory therefore gets first choice for each type, and Gson
        // handles the types it declines.
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(CustomLoganSquareConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
    }


    /**
     * Sends the credentials as an ApiLoginRequest, and ApiUserMapper turns the ApiUser response
     * into a User. The call type is null, so no hash is tied to this call.
     */
    @Override
    public void loginWithEmail(String email, String password, NetworkCallback<User> callback) {
        Call<ApiUser> call = loginService.login(new ApiLoginRequest(email, password));
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiUserMapper()));
    }


    /**
     * Uses the same request body and mapping as loginWithEmail, but calls the loginPasserelle
     * endpoint.
     */
    @Override
    public void loginWithEmailForPasserelle(String email, String password, NetworkCallback<User> callback) {
        Call<ApiUser> call = loginService.loginPasserelle(new ApiLoginRequest(email, password));
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiUserMapper()));
    }


    /**
     * The token goes into a one-entry map whose key "token" becomes the parameter name in the
     * request.
     */
    @Override
    public void loginWithToken(String token, NetworkCallback<User> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);

        Call<ApiUser> call = loginService.loginWithToken(map);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiUserMapper()));
    }

    /**
     * Passes the Google token straight to the service and maps the result like the other login
     * calls.
     */
    @Override
    public void loginWithGoogle(String token, NetworkCallback<User> callback) {
        Call<ApiUser> call = loginService.loginGoogle(token);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiUserMapper()));
    }

    /**
     * Fire-and-forget: both callback methods are empty. Callers get no signal of success or
     * failure, and nothing local is cleared here.
     */
    @Override
    public void logout() {
        Call<Void> call = loginService.logout();
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Do nothing
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Do nothing
            }
        });
    }


    /**
     * Maps the response with ApiAppConfigurationMapper into AppConfigurations, the same type
     * onAppConfigurationChanged reads its batch limits from.
     */
    @Override
    public void appConfigurations(NetworkCallback<AppConfigurations> callback) {
        loginService.appConfigurations()
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiAppConfigurationMapper()));
    }

    /**
     * The response is Void, so no mapper is passed.
     */
    @Override
    public void postForgotPassword(String email, NetworkCallback<Void> callback) {
        Call<Void> call = loginService.postForgotPassword(new ApiForgotPasswordRequest(email));
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, null));
    }

    /**
     * A null access type is sent as a null API value rather than being rejected.
     */
    @Override
    public void getSignupForm(MemberAccessType memberAccessType, NetworkCallback<List<FormField>> callback) {
        loginService.getSignUpForm(memberAccessType != null ? memberAccessType.getApiValue() : null)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ListMapper<>(new ApiFormFieldMapper())));
    }

    /**
     * Passes the form parameters through unchanged and maps the created user to User.
     */
    @Override
    public void registerUser(Map<String, Object> params, NetworkCallback<User> callback) {
        Call<ApiUser> call = loginService.registerLocal(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiUserMapper()));
    }

    /**
     * Sends the parameter map for the given user id as is and maps the returned ApiUser to User.
     */
    @Override
    public void updateUser(String userId, Map<String, Object> params, NetworkCallback<User> callback) {
        Call<ApiUser> call = userService.updateUser(userId, params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiUserMapper()));
    }

    /**
     * ListMapper applies ApiFormFieldMapper to each element of the returned list.
     */
    @Override
    public void getUpdateUserProfilingForm(NetworkCallback<List<FormField>> callback) {
        loginService.getUpdateUserProflingForm()
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ListMapper<>(new ApiFormFieldMapper())));
    }

    @Override
    public void updateUserProfiling(Map<String, Object> params, NetworkCallback<User> callback) {
        Call<ApiUser> call = userService.updateUserProfiling(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiUserMapper()));
    }

    /**
     * Calls the same profiling progression endpoint as getLastProfilingSubmissionProgressionAppId.
     * Only the mapper differs: here the list is reduced to a Boolean, there to an app id string.
     */
    @Override
    public void getProfilingSubmissionProgression(String appId, NetworkCallback<Boolean> callback) {
        loginService.getProfilingProgressionList(appId)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiProfilingProgressionMapper()));
    }

    /**
     * Uses the same request as getProfilingSubmissionProgression, but
     * ApiLastProfilingProgressionAppIdMapper extracts an app id string.
     */
    @Override
    public void getLastProfilingSubmissionProgressionAppId(String appId, NetworkCallback<String> callback) {
        loginService.getProfilingProgressionList(appId)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiLastProfilingProgressionAppIdMapper()));
    }

    /**
     * The callback receives PROFILING_FORM as its call type, even though the request itself
     * carries no stored hash.
     */
    @Override
    public void getProfilingForm(NetworkCallback<List<Form>> callback, String appId) {
        DataCallType dataCallType = DataCallType.PROFILING_FORM;
        loginService.getProfilingForm(appId)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ListMapper<>(new ApiFormMapper())));
    }

    /**
     * Builds an absolute URL from the Retrofit base URL and a relative uri. A trailing slash on
     * the base is dropped so that a uri starting with one gives a single separator: base
     * "host/api/" with uri "/opts" gives "host/api/opts". A base without a trailing slash is used
     * as is.
     */
    @Override
    public void getProfilingFormFieldOptions(String uri, Map<String, Object> params,
                                             NetworkCallback<List<FormFieldOption>> callback) {
        String baseUrlStr = retrofit.baseUrl().url().toString();
        baseUrlStr = baseUrlStr.endsWith("/") ? baseUrlStr.substring(0, baseUrlStr.length() - 1) : baseUrlStr;
        loginService.getProfilingFormFieldOptions(baseUrlStr + uri, params)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ListMapper<>(new ApiFormFieldOptionMapper())));
    }

    /**
     * RetrofitRawCallbak takes no mapper, so the callback receives the ApiMember entity itself.
     */
    @Override
    public void autoSubmitProfilingForm(Map<String, Object> params, NetworkCallback<ApiMember> callback) {
        Call<ApiMember> call = loginService.autoSubmitProfilingForm(params);
        call.enqueue(new RetrofitRawCallbak<>(retrofit, userSessionManager, md5Storage, null, callback));
    }

    /**
     * Handled the same way as autoSubmitProfilingForm: the raw ApiMember goes to the callback.
     */
    @Override
    public void submitProfilingForm(Map<String, Object> params, NetworkCallback<ApiMember> callback) {
        Call<ApiMember> call = loginService.submitProfilingForm(params);
        call.enqueue(new RetrofitRawCallbak<>(retrofit, userSessionManager, md5Storage, null, callback));
    }

    /**
     * Uses RetrofitCallbak with a null mapper, while the callback is typed for ApiMember.
     */
    @Override
    public void updateMemberFields(Map<String, Object> params, NetworkCallback<ApiMember> callback) {
        Call<ApiMember> call = userService.updateMemberProfile(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, null));
    }

    /**
     * Passes null for both the hash storage and the call type, as well as for the mapper.
     */
    @Override
    public void submitSignupAndProfilingForm(Map<String, Object> params, NetworkCallback<Void> callback) {
        Call<Void> call = loginService.submitSignupAndProfilingForm(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, null));
    }

    /**
     * The voucher is sent under the key "code".
     */
    @Override
    public void activateVoucher(String voucher, NetworkCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", voucher);
        Call<Void> call = userService.activateVoucher(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, null));
    }

    /**
     * The ids are sent as a list under the key "adaptiveAppIds".
     */
    @Override
    public void updateMemberAdaptiveLibraryBookIds(List<String> libraryBookIds, NetworkCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("adaptiveAppIds", libraryBookIds);
        Call<Void> call = userService.updateMemberAdaptiveLibraryBooks(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, null));
    }

    /**
     * The ids are sent as a list under the key "addedAppIds".
     */
    @Override
    public void updateMemberLibraryBookIds(List<String> libraryBookIds, NetworkCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("addedAppIds", libraryBookIds);
        Call<Void> call = userService.updateMemberAddedLibraryBooks(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, null));
    }

    /**
     * The address is sent under the key "email".
     */
    @Override
    public void sendFamilyParentInvite(String email, NetworkCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        Call<Void> call = userService.sendFamilyParentInvite(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, null));
    }

    /**
     * The family code is sent under the key "code".
     */
    @Override
    public void joinFamily(String code, NetworkCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        Call<Void> call = userService.joinFamily(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, null));
    }

    /**
     * The name argument is sent under the key "avatar".
     */
    @Override
    public void updateFamily(String name, NetworkCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("avatar", name);
        Call<Void> call = userService.updateFamily(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, null));
    }

    /**
     * The list of maps is posted unchanged to the postEngagments endpoint, with a null mapper
     * since the response is Void.
     */
    @Override
    public void submitLeadSponsors(List<Map<String, Object>> params, NetworkCallback<Void> callback) {
        Call<Void> call = dataService.postEngagments(params);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, null));
    }

    /**
     * Library book ids that MultiAppUtils forbids for content sync are reported at once as
     * onError(null), and no request is made. Otherwise the stored CATEGORIES hash is sent.
     * includeHiddens becomes 1 or 0, and includeDeleteds becomes 1 or null, so a false deleted
     * flag is sent as null rather than 0.
     */
    @Override
    public void getCategoryList(NetworkCallback<List<Category>> callback, String libraryBookId, boolean includeHiddens, boolean includeDeleteds) {
        if (MultiAppUtils.isLibraryBookIdNotAllowedForContentSync(libraryBookId)) {
            Timber.e("Fail - forbidden libraryBookId for /categories = " + libraryBookId);
            callback.onError(null);
            return;
        }
        DataCallType dataCallType = DataCallType.CATEGORIES;
        dataService.listCategories(md5Storage.getJsonMd5(dataCallType),
                libraryBookId,
                includeHiddens ? 1 : 0,
                includeDeleteds ? 1 : null)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ListMapper<>(new ApiCategoryMapper())));
    }

    /**
     * Shares DataCallType.MEDIAS with getMediaListForAllExceptContent, so both read the same
     * stored hash key and pass the same type to their callbacks. The purpose "content" selects the
     * media of one library book.
     */
    @Override
    public void getMediaListForLibraryBook(NetworkCallback<List<Media>> callback, String libraryBookId, boolean includeHiddens, boolean includeDeleteds) {
        DataCallType dataCallType = DataCallType.MEDIAS;
        String purpose = "content";
        dataService.listMediasForLibraryBook(md5Storage.getJsonMd5(dataCallType), libraryBookId, includeHiddens ? 1 : 0, includeDeleteds ? 1 : null, purpose)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ListMapper<>(new ApiMediaMapper())));
    }

    /**
     * Asks for media with purpose "allExceptContent" and no library book id, still under the
     * MEDIAS hash key.
     */
    @Override
    public void getMediaListForAllExceptContent(NetworkCallback<List<Media>> callback) {
        DataCallType dataCallType = DataCallType.MEDIAS;
        String purpose = "allExceptContent";
        dataService.listMediasForPurpose(md5Storage.getJsonMd5(dataCallType), purpose)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ListMapper<>(new ApiMediaMapper())));
    }


    @Override
    public void getMedia(String mediaId, NetworkCallback<Media> callback) {
        // Ceci est pour récupérer un média à la volée.
        // On gère donc pas le mécanisme des MD5 (inutile)
        dataService.getMedia(mediaId)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiMediaMapper()));
    }


    /**
     * Returns without calling the callback when destination or its parent directory is null, so a
     * caller waiting on the callback gets nothing in that case. PRDownloader writes the file into
     * the parent directory under destination's name. Success reports null. Errors also report null
     * to onError, and the server message is only logged.
     */
    @Override
    public void downloadFile(String url, File destination, final NetworkCallback<Void> callback) {
        if (destination == null || destination.getParent() == null || destination.getName() == null) {
            return;
        }

        // Catches failures in building or starting the download, including those caused by a
        // failed PRDownloader initialization in the constructor, and reports them as
        // onError(null).
        try {
            PRDownloader.download(url, destination.getParent(), destination.getName())
                    .build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            callback.onSuccess(null);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            callback.onError(null);
                            Timber.w("Download failed for " + url + ", cause = " + (error != null ? error.getServerErrorMessage() : " ? "));
                        }
                    });
        } catch (Exception ex) {
            callback.onError(null);
            Timber.e("Could not start download request for failed for %s", url);
        }
    }


    /**
     * Runs DownloadFileAsyncTask on AsyncTask's shared thread pool, so several downloads can
     * proceed in parallel instead of queuing on the serial executor. The URL is the raw baseUrl
     * with uri appended, with none of the slash trimming done in getProfilingFormFieldOptions.
     */
    @Override
    public void downloadZip(String uri, File destination, NetworkCallback<Void> callback) {
        new DownloadFileAsyncTask(callback, dataService, baseUrl + uri, destination).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getPost(String postId, NetworkCallback<Post> callback) {
        // Ceci est pour récupérer un post à la volée.
        // On gère donc pas le mécanisme des MD5 (inutile)
        dataService.getPost(postId)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiPostMapper()));
    }

    /**
     * Applies the same forbidden-id guard and flag encoding as getCategoryList, using the POSTS
     * hash.
     */
    @Override
    public void getPostList(NetworkCallback<List<Post>> callback, String libraryBookId, boolean includeHiddens, boolean includeDeleteds) {
        if (MultiAppUtils.isLibraryBookIdNotAllowedForContentSync(libraryBookId)) {
            Timber.e("Fail - forbidden libraryBookId for /posts = " + libraryBookId);
            callback.onError(null);
            return;
        }
        DataCallType dataCallType = DataCallType.POSTS;
        dataService.listPosts(md5Storage.getJsonMd5(dataCallType), libraryBookId, includeHiddens ? 1 : 0, includeDeleteds ? 1 : null)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ListMapper<>(new ApiPostMapper())));
    }

    /**
     * Returns mapped Questions. getQuestionListSynchro sends the identical request but passes the
     * raw ApiQuestion list to its callback.
     */
    @Override
    public void getQuestionList(NetworkCallback<List<Question>> callback) {
        DataCallType dataCallType = DataCallType.QUESTIONS;
        Call<List<ApiQuestion>> call = dataService.listQuestions(md5Storage.getJsonMd5(dataCallType));
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ListMapper<>(new ApiQuestionMapper())));
    }


    @Override
    public void getQuestionListSynchro(NetworkCallback<List<ApiQuestion>> callback) {
        DataCallType dataCallType = DataCallType.QUESTIONS;
        Call<List<ApiQuestion>> call = dataService.listQuestions(md5Storage.getJsonMd5(dataCallType));
        call.enqueue(new RetrofitRawCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback));
    }

    /**
     * Sends a null library book id and 0 for both flags. The result is mapped to Quiz objects.
     */
    @Override
    public void getQuizList(NetworkCallback<List<Quiz>> callback) {
        DataCallType dataCallType = DataCallType.QUIZZES;
        Call<List<ApiQuiz>> call = dataService.listQuizzes(md5Storage.getJsonMd5(dataCallType), null, 0, 0);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ListMapper<>(new ApiQuizMapper())));
    }

    /**
     * Applies the same forbidden-id guard as the other content lists, then returns raw ApiQuiz
     * entities. includeDeleted becomes 1 or 0 and includeHidden becomes 1 or null, in that
     * argument order.
     */
    @Override
    public void getQuizListSynchro(NetworkCallback<List<ApiQuiz>> callback, String libraryBookId, boolean includeDeleted, boolean includeHidden) {
        if (MultiAppUtils.isLibraryBookIdNotAllowedForContentSync(libraryBookId)) {
            Timber.e("Fail - forbidden libraryBookId for /quizzes = " + libraryBookId);
            callback.onError(null);
            return;
        }
        DataCallType dataCallType = DataCallType.QUIZZES;
        Call<List<ApiQuiz>> call = dataService.listQuizzes(md5Storage.getJsonMd5(dataCallType), libraryBookId, includeDeleted ? 1 : 0, includeHidden ? 1 : null);
        call.enqueue(new RetrofitRawCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback));
    }

    /**
     * No storage and no call type are given, so no hash handling is involved in this call.
     */
    @Override
    public void getAdaptiveNextSteps(NetworkCallback<List<ApiChapterAdaptive>> callback) {
        Call<List<ApiChapterAdaptive>> call = dataService.listAdaptiveNextSteps();
        call.enqueue(new RetrofitRawCallbak<>(retrofit, userSessionManager, null, null, callback));
    }

    /**
     * Maps each returned event with ApiAppEventMapper. There is no hash storage for this call.
     */
    @Override
    public void getAppEventsList(NetworkCallback<List<AppEvent>> callback) {
        dataService.listAppEvents()
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, new ListMapper<>(new ApiAppEventMapper())));
    }

    /**
     * Removes duplicate events with getDistinctAppEvents, inverse-maps them to API entities, and
     * posts them all in one request. multiAppEventsLimit is not applied in this method.
     */
    @Override
    public void postAppEventsList(List<AppEvent> appEvents, final NetworkCallback<Void> callback) {
        List<AppEvent> distincAppEvents = AppEvent.Companion.getDistinctAppEvents(appEvents);
        dataService.postAppEvents(new ListMapper<>(new ApiAppEventInverseMapper()).map(distincAppEvents))
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, null));
    }

    /**
     * ApiProgressionListMapper converts the whole list in one pass instead of going through
     * ListMapper.
     */
    @Override
    public void getProgressionList(NetworkCallback<List<Progression>> callback) {
        DataCallType dataCallType = DataCallType.PROGRESSION;
        Call<List<ApiProgression>> call = dataService.listProgression(md5Storage.getJsonMd5(dataCallType));
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ApiProgressionListMapper()));
    }

    /**
     * Flattens each Progression into zero or more ApiProgression entries; null mapping results are
     * skipped. If the flattened list is empty, including when progressions is null, nothing is
     * sent and no callback method is called. Otherwise the entries are batched and sent through
     * doSendChunckProgression.
     */
    @Override
    public void postProgressionList(List<Progression> progressions, final MultiProgressionCallback callback) {
        final List<ApiProgression> apiProgressionList = new ArrayList<>();
        if (progressions != null) {
            ApiProgressionInverseMapper apiProgressionInverseMapper = new ApiProgressionInverseMapper();

            for (int i = 0, size = progressions.size(); i < size; i++) {
                Progression progression = progressions.get(i);
                List<ApiProgression> mapped = apiProgressionInverseMapper.map(progression);
                if (mapped != null) {
                    apiProgressionList.addAll(mapped);
                }
            }
        }

        if (!apiProgressionList.isEmpty()) {

            userSessionManager.getLoggedMemberId();
            // Entries with an empty appId get the session's current app id before batching, so
            // later batches need no further filling in.
            String currentAppId = userSessionManager.getCurrentAppId();
            for (ApiProgression apiProgression : apiProgressionList) {
                if (TextUtils.isEmpty(apiProgression.appId)) {
                    apiProgression.appId = currentAppId;
                }
            }

            try {
                // Splits the list into batches no larger than min(500, configured limit). For
                // example, 1200 entries with a configured limit of 300 give four batches of 300;
                // with 800 configured, the minimum is 500 and the batches are 500, 500 and 200.
                final List<List<ApiProgression>> apiProgressionsBatchList =
                        CollectionsUtils.INSTANCE.partition(apiProgressionList,
                                Math.min(MAX_MULTI_PROGRESSIONS_LIMIT, multiProgressionsLimit));
                // The counter must be set before the first send, because each batch response
                // decrements it and completion is detected when it reaches zero.
                batchToProcessCount = apiProgressionsBatchList.size();
                // Only batch 0 is sent here. Each later batch is sent from the previous batch's
                // response, so batches go out one at a time and in order.
                if (!apiProgressionsBatchList.isEmpty()) {
                    // Appels récursifs entre les batchs
                    doSendChunckProgression(callback, apiProgressionList, apiProgressionsBatchList, 0);
                }

            } catch (Exception ex) {
                Timber.e("Could not proceed progressions");
                // An exception during partitioning or the first send is reported as a batch error
                // with an empty list and a null error.
                callback.onProgressionBatchError(Collections.<Progression>emptyList(), null);
            }
        }
    }

    /**
     * Sends the batch at indexToLookFor as exactly one request. Its response callback reports the
     * outcome, decrements batchToProcessCount, and then either signals completion or calls this
     * method again with the next index.
     */
    private void doSendChunckProgression(final MultiProgressionCallback callback,
                                         final List<ApiProgression> apiProgressionList,
                                         final List<List<ApiProgression>> apiProgressionsBatchList,
                                         final int indexToLookFor) {

        if (indexToLookFor > apiProgressionList.size() - 1) {
            return;
        }

        try {
            final List<ApiProgression> apiProgressions = apiProgressionsBatchList.get(indexToLookFor);
            // The wrapping RetrofitCallbak gets null storage, call type and mapper. Only the
            // anonymous callback below turns the response into progression events.
            Call<Void> call = dataService.postProgressionList(apiProgressions);
            call.enqueue(new RetrofitCallbak<Void>(retrofit, userSessionManager, null, null, new NetworkCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    // The callback gets only the mapped progressions of the batch that was sent.
                    callback.onProgressionBatchSuccess(toProgressionList(apiProgressions));
                    // For example, three batches set the counter to 3. Responses take it to 2, 1
                    // and then 0, and the third response fires onAllProgressionsProcessed instead
                    // of requesting a fourth batch.
                    batchToProcessCount--;
                    if (batchToProcessCount == 0) {
                        callback.onAllProgressionsProcessed();
                    } else {
                        doSendChunckProgression(callback, apiProgressionList, apiProgressionsBatchList, indexToLookFor + 1);
                    }
                }

                @Override
                public void onError(com.jaldevan.balthazar.android.core.model.error.Error error) {
                    // The error report maps the whole flattened list back, not only this batch.
                    // Processing then continues with the next batch, so one failed batch does not
                    // stop the rest.
                    callback.onProgressionBatchError(toProgressionList(apiProgressionList), error);
                    batchToProcessCount--;
                    if (batchToProcessCount == 0) {
                        callback.onAllProgressionsProcessed();
                    } else {
                        doSendChunckProgression(callback, apiProgressionList, apiProgressionsBatchList, indexToLookFor + 1);
                    }
                }
            }, null));

        } catch (Exception ex) {
            Timber.e("Could not proceed progressions");
            // An exception while sending reports an error with an empty list. The counter is not
            // decremented here and no later batch is sent.
            callback.onProgressionBatchError(Collections.<Progression>emptyList(), null);
        }
    }

    /**
     * Creates a new ApiProgressionListMapper on each call and converts entries back to Progression
     * objects for the batch callbacks.
     */
    private List<Progression> toProgressionList(List<ApiProgression> apiProgressionList) {
        return new ApiProgressionListMapper().map(apiProgressionList);
    }

    /**
     * Sends the stored SPONSORS hash and maps each sponsor with ApiSponsorMapper.
     */
    @Override
    public void getSponsorList(NetworkCallback<List<SponsorInfo>> callback) {
        DataCallType dataCallType = DataCallType.SPONSORS;
        dataService.listSponsors(md5Storage.getJsonMd5(dataCallType))
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ListMapper<>(new ApiSponsorMapper())));
    }

    /**
     * SPONSOR is a single key shared by every sponsor id, so the hash stored after fetching one
     * sponsor is the one sent when fetching any other.
     */
    @Override
    public void getSponsor(NetworkCallback<SponsorInfo> callback, String sponsorId) {
        DataCallType dataCallType = DataCallType.SPONSOR;
        dataService.getSponsor(sponsorId, md5Storage.getJsonMd5(dataCallType))
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ApiSponsorMapper()));
    }

    /**
     * Returns the raw ApiMyFuture entity; ApiMyFutureBox parts use the custom Gson deserializer
     * when Gson handles them.
     */
    @Override
    public void getMyFuture(NetworkCallback<ApiMyFuture> callback) {
        Call<ApiMyFuture> call = dataService.getMyFuture();
        call.enqueue(new RetrofitRawCallbak<>(retrofit, userSessionManager, md5Storage, null, callback));
    }

    /**
     * Sends the stored EVENTS hash and maps each event with ApiEventMapper.
     */
    @Override
    public void getEventList(NetworkCallback<List<Event>> callback) {
        DataCallType dataCallType = DataCallType.EVENTS;
        dataService.listEvents(md5Storage.getJsonMd5(dataCallType))
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ListMapper<>(new ApiEventMapper())));
    }

    /**
     * Fetches a single event without a hash; the same ApiEventMapper handles it.
     */
    @Override
    public void getEvent(NetworkCallback<Event> callback, String eventId) {
        dataService.getEvent(eventId)
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiEventMapper()));
    }

    /**
     * Sends the stored APPS_CATALOG hash and maps each entry to an ApplicationDescription.
     */
    @Override
    public void getApplicationList(NetworkCallback<List<ApplicationDescription>> callback) {
        DataCallType dataCallType = DataCallType.APPS_CATALOG;
        dataService.listApplications(md5Storage.getJsonMd5(dataCallType))
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ListMapper<>(new ApiApplicationDescriptionMapper())));
    }

    /**
     * An id that TextUtils.isEmpty rejects is reported at once as onError(null), and no request is
     * made. A valid id returns the raw ApiMember.
     */
    @Override
    public void getMember(String memberId, NetworkCallback<ApiMember> callback) {
        if (TextUtils.isEmpty(memberId)) {
            callback.onError(null);
            return;
        }
        Call<ApiMember> call = userService.getMember(memberId);
        call.enqueue(new RetrofitRawCallbak<>(retrofit, userSessionManager, md5Storage, null, callback));
    }

    /**
     * Uses the same empty-id guard as getMember, but maps the result to User.
     */
    @Override
    public void getUser(String userId, NetworkCallback<User> callback) {
        if (TextUtils.isEmpty(userId)) {
            callback.onError(null);
            return;
        }
        Call<ApiUser> call = userService.getUser(userId);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiUserMapper()));
    }

    /**
     * No hash storage is passed. Each objective is mapped with ApiCoachingObjectiveMapper.
     */
    @Override
    public void getCoachingObjectiveList(NetworkCallback<List<CoachingObjective>> callback) {
        userService.listObjectives()
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, new ListMapper<>(new ApiCoachingObjectiveMapper())));
    }

    /**
     * ApiProfileFieldListMapper builds one UserProfile from the returned profile data.
     */
    @Override
    public void getUserProfile(NetworkCallback<UserProfile> callback) {
        userService.getProfile()
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiProfileFieldListMapper()));
    }

    /**
     * Records a hash for a call type. A null type is ignored, so untyped calls never get a stored
     * hash through this method.
     */
    @Override
    public void storeContentCache(String jsonMd5, DataCallType dataCallType) {
        if (dataCallType != null) {
            md5Storage.storeJsonMd5(dataCallType, jsonMd5);
        }
    }

    /**
     * Deletes the stored hash for every DataCallType value, which affects all listing calls at
     * once; invalidate clears only one.
     */
    @Override
    public void discardContentCache() {
        DataCallType[] values = DataCallType.values();
        for (DataCallType dataCallType : values) {
            md5Storage.deleteJsonMd5(dataCallType);
        }
    }

    /**
     * Stats are converted by ApiCoachingStatsListMapper, with no hash storage involved.
     */
    @Override
    public void getCoachingStats(NetworkCallback<List<CoachingDayStats>> callback) {
        Call<List<ApiCoachingStats>> call = dataService.getCoachingStats();
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, new ApiCoachingStatsListMapper()));
    }


    /**
     * Inverse-maps one day's stats to an API entity and posts it as a single request.
     */
    @Override
    public void postCoachingStats(CoachingDayStats stats, NetworkCallback<Void> callback) {
        ApiCoachingStats apiCoachingStats = new ApiCoachingStatsInverseMapper().map(stats);
        Call<Void> call = dataService.postCoachingStats(apiCoachingStats);
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, null, null, callback, null));
    }

    @Override
    public void getFavorite(NetworkCallback<List<Favorite>> callback) {
        DataCallType dataCallType = DataCallType.FAVORITE;
        Call<List<ApiFavorite>> call = dataService.getFavorites(md5Storage.getJsonMd5(dataCallType));
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, dataCallType, callback, new ApiFavoriteListMapper()));
    }

    /**
     * Uses a plain Retrofit Callback, so the caller receives the raw Response of ApiFavorite and
     * none of RetrofitCallbak's handling applies.
     */
    @Override
    public void addFavorite(FavoriteToSynchronize favoriteToSynchronize, Callback<ApiFavorite> callback) {
        ApiFavorite apiFavoriteInput = new ApiFavoriteToSynchronizeInverseMapper().map(favoriteToSynchronize);
        dataService.postFavorite(apiFavoriteInput).enqueue(callback);
    }

    @Override
    public void removeFavorite(FavoriteToSynchronize favoriteToSynchronize, Callback<Void> callback) {
        // Only the favorite's id is sent. As with addFavorite, the caller's Callback gets the raw
        // response.
        dataService.deleteFavorite(favoriteToSynchronize.getId()).enqueue(callback);
    }

    /**
     * Both library calls map through ApiLibraryBoxMapper. ApiLibraryBox has the faster custom Gson
     * deserializer registered in createRetrofitClient.
     */
    @Override
    public void getLibraryTree(NetworkCallback<LibraryBox> callback) {
        Call<ApiLibraryBox> call = dataService.getLibraryTree();
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiLibraryBoxMapper()));
    }

    @Override
    public void getFreeLibrary(NetworkCallback<LibraryBox> callback) {
        Call<ApiLibraryBox> call = dataService.getFreeLibrary();
        call.enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ApiLibraryBoxMapper()));
    }

    /**
     * Each scored book is mapped with ApiLibraryBookMapper.
     */
    @Override
    public void getLibraryBooksByScore(NetworkCallback<List<LibraryBook>> callback) {
        dataService.getLibraryBooksByScore()
                .enqueue(new RetrofitCallbak<>(retrofit, userSessionManager, md5Storage, null, callback, new ListMapper<>(new ApiLibraryBookMapper())));
    }

    /**
     * The raw ApiRanking entity goes to the callback without mapping.
     */
    @Override
    public void getRanking(NetworkCallback<ApiRanking> callback) {
        Call<ApiRanking> call = dataService.getRanking();
        call.enqueue(new RetrofitRawCallbak<>(retrofit, userSessionManager, md5Storage, null, callback));
    }

    /**
     * Removes the stored hash for one call type only.
     */
    @Override
    public void invalidate(DataCallType dataCallType) {
        md5Storage.deleteJsonMd5(dataCallType);
    }

    @Override
    public void setApplicationIdAndVersion(String applicationId, String applicationName, String applicationVersion, String buildNumber) {
        // Forwards to the user-agent interceptor created during construction, so the new values
        // apply to later requests.
        userAgentInterceptor.setAppNameAndVersion(applicationId, applicationName, applicationVersion, buildNumber);
    }

    /**
     * Only positive values replace the limits; a null configuration, zero or a negative value
     * leaves the current ones in place. For example, a progression limit of 200 gives batches of
     * 200, while 800 is stored but still capped at 500 by Math.min. An app events limit of 800 is
     * kept and returned as is.
     */
    @Override
    public void onAppConfigurationChanged(AppConfigurations appConfigurations) {
        if (appConfigurations != null && appConfigurations.multiProgressionLimit() > 0) {
            this.multiProgressionsLimit = appConfigurations.multiProgressionLimit();
        }
        if (appConfigurations != null && appConfigurations.multiAppEventsLimit() > 0) {
            this.multiAppEventsLimit = appConfigurations.multiAppEventsLimit();
        }
    }

    /**
     * Returns the configured value without capping it at MAX_MULTI_APP_EVENTS_LIMIT. This class
     * does not apply it to any request itself.
     */
    @Override
    public int getMultiAppEventsLimit() {
        return this.multiAppEventsLimit;
    }
}
