/*
 * Implements NetworkManager without contacting a server. Most read operations hand a named JSON
 * file, a Gson type and a mapper to ReadJsonAsyncTask, whose callback receives the mapped domain
 * object. Write and submit operations answer synchronously through the callback, usually with
 * onSuccess(null) or an empty list, while cache, configuration and token setters do nothing.
 * Request arguments such as ids, credentials and form values are ignored except in getPost, which
 * builds its file name from the post id, and downloadFile, which forwards PNG URLs to the
 * RetrofitManager. Both fields are set once in the constructor: context goes to every JSON task
 * and retrofitManager is used only by downloadFile.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mocks;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.jaldevan.balthazar.android.core.datasources.MultiProgressionCallback;
import com.jaldevan.balthazar.android.core.datasources.network.DataNetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ApiApplicationDescription;
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiCategory;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiFavorite;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiMedia;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPost;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz;
import com.jaldevan.balthazar.android.core.datasources.network.entities.events.ApiEvent;
import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiForm;
import com.jaldevan.balthazar.android.core.datasources.network.entities.forms.ApiFormField;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBook;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFuture;
import com.jaldevan.balthazar.android.core.datasources.network.entities.others.ApiAppConfigurations;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorInfo;
import com.jaldevan.balthazar.android.core.datasources.network.entities.stats.ApiCoachingStats;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiProfileField;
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
import com.jaldevan.balthazar.android.core.datasources.network.mappers.forms.ApiFormFieldMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.forms.ApiFormMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.library.ApiLibraryBookMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.library.ApiLibraryBoxMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors.ApiSponsorMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.stats.ApiCoachingStatsListMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.user.ApiProfileFieldListMapper;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.DataCallType;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.RetrofitManager;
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Callback;

/**
 * Apart from the two final fields it holds no state, and each call builds a fresh task and mapper,
 * so nothing from one request carries over to the next.
 */
public class MockManager implements NetworkManager {

    /**
     * Passed to every ReadJsonAsyncTask and ReadJsonRawAsyncTask built below and not used in any
     * other way.
     */
    private final Context context;
    /**
     * Read only by downloadFile, which checks it for null and reports success instead of
     * downloading when it is absent.
     */
    private final RetrofitManager retrofitManager;

    /**
     * Stores both collaborators as given. A null RetrofitManager is accepted and only makes every
     * downloadFile call report immediate success.
     */
    public MockManager(Context context, RetrofitManager retrofitManager) {
        this.context = context;
        this.retrofitManager = retrofitManager;
    }

    @Override
    public int getMultiAppEventsLimit() {
        return 500;
    }

    /**
     * This hook and the other cache, configuration and credential hooks down to
     * setApplicationIdAndVersion are no-ops, so calling them in any order does not change what
     * later reads return.
     */
    @Override
    public void invalidate(DataCallType dataCallType) {
        //empty implementation
    }

    @Override
    public void storeContentCache(String cacheKey, DataCallType dataCallType) {
        //empty implementation
    }

    @Override
    public void discardContentCache() {
        //empty implementation
    }

    @Override
    public void onAppConfigurationChanged(AppConfigurations appConfigurations) {
        //empty implementation
    }

    @Override
    public void setAppBasicAuthentToken(String token) {
        //empty implementation
    }

    @Override
    public void setParentAppBasicAuthentToken(String token) {
        //empty implementation
    }

    @Override
    public void setApplicationIdAndVersion(String applicationId, String versionNumber, String
            versionCode, String clientName) {
        //empty implementation
    }

    /**
     * Email and password are ignored: any credentials yield the user parsed from auth_local.json
     * through ApiUserMapper, the same result loginWithGoogle gives. A Class object works as the
     * target type here because ApiUser has no type parameters, and Class implements Type, so it
     * fits the same constructor parameter as the TypeToken types used elsewhere.
     */
    @Override
    public void loginWithEmail(String email, String password, NetworkCallback<User>
            callback) {
        ReadJsonAsyncTask<ApiUser, User> asyncTask = new ReadJsonAsyncTask<>(this.context,
                callback,
                "auth_local.json",
                ApiUser.class, new ApiUserMapper());
        asyncTask.execute(1);
    }

    /**
     * Does nothing and never calls the callback, so this login path delivers neither a user nor an
     * error.
     */
    @Override
    public void loginWithEmailForPasserelle(String email, String password,
                                            NetworkCallback<User> callback) {
        //empty implementation
    }

    /**
     * Fails synchronously with a null argument, so token login never succeeds here and onError
     * handlers must accept null.
     */
    @Override
    public void loginWithToken(String token, NetworkCallback<User> callback) {
        callback.onError(null);
    }

    /**
     * The token is ignored. The method reads the same auth_local.json as loginWithEmail, so both
     * logins produce an identical user.
     */
    @Override
    public void loginWithGoogle(String token, NetworkCallback<User> callback) {
        ReadJsonAsyncTask<ApiUser, User> asyncTask = new ReadJsonAsyncTask<>(this.context,
                callback,
                "auth_local.json",
                ApiUser.class, new ApiUserMapper());
        asyncTask.execute(1);
    }

    /**
     * Never invokes the callback, so no user is delivered for any id.
     */
    @Override
    public void getUser(String userId, NetworkCallback<User> callback) {
        //empty implementation
    }

    @Override
    public void logout() {
        //empty implementation
    }

    /**
     * A TypeToken is used even though ApiAppConfigurations has no type parameters. It produces the
     * same Type a Class literal would, and the mapper turns the parsed object into
     * AppConfigurations.
     */
    @Override
    public void appConfigurations(NetworkCallback<AppConfigurations> callback) {
        Type type = new TypeToken<ApiAppConfigurations>() {
        }.getType();
        ApiAppConfigurationMapper mapper =
                new ApiAppConfigurationMapper();
        ReadJsonAsyncTask<ApiAppConfigurations, AppConfigurations> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "appConfigurations.json", type, mapper);
        // This task is started with 2, as are the form readers, while most other readers pass 1.
        // What the value controls is decided inside ReadJsonAsyncTask.
        asyncTask.execute(2);
    }

    /**
     * Sends nothing. It reports success at once, and the Void callback receives null.
     */
    @Override
    public void postForgotPassword(String email, NetworkCallback<Void>
            callback) {
        callback.onSuccess(null);
    }

    /**
     * memberAccessType is ignored, so every access type gets the fields from signup_form.json. A
     * TypeToken is needed because List<ApiFormField>.class cannot be written under type erasure.
     * ListMapper wraps ApiFormFieldMapper to turn the parsed list into List<FormField>.
     */
    @Override
    public void getSignupForm(MemberAccessType memberAccessType, NetworkCallback<List<FormField>> callback) {
        Type type = new TypeToken<List<ApiFormField>>() {
        }.getType();
        ListMapper<ApiFormField, FormField> mapper =
                new ListMapper<>(new ApiFormFieldMapper());
        ReadJsonAsyncTask<List<ApiFormField>, List<FormField>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "signup_form.json", type, mapper);
        asyncTask.execute(2);
    }

    /**
     * The submitted form values are discarded, and the registered user always comes from
     * register_local.json.
     */
    @Override
    public void registerUser(Map<String, Object> formFieldsValues, NetworkCallback<User> callback) {
        ReadJsonAsyncTask<ApiUser, User> asyncTask = new ReadJsonAsyncTask<>(this.context,
                callback,
                "register_local.json",
                ApiUser.class, new ApiUserMapper());
        asyncTask.execute(1);
    }

    /**
     * userId and fields are ignored, and the method returns the same register_local.json user as
     * registerUser. The updated values therefore never appear in the result.
     */
    @Override
    public void updateUser(String userId, Map<String, Object> fields,
                           NetworkCallback<User> callback) {
        ReadJsonAsyncTask<ApiUser, User> asyncTask = new ReadJsonAsyncTask<>(this.context,
                callback,
                "register_local.json",
                ApiUser.class, new ApiUserMapper());
        asyncTask.execute(1);
    }

    @Override
    public void getUpdateUserProfilingForm(NetworkCallback<List<FormField>> callback) {
        Type type = new TypeToken<List<ApiFormField>>() {
        }.getType();
        ListMapper<ApiFormField, FormField> mapper =
                new ListMapper<>(new ApiFormFieldMapper());
        // The two string literals join into update_user_profiling_form.json; the split exists only
        // for line wrapping.
        ReadJsonAsyncTask<List<ApiFormField>, List<FormField>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "update_user_profiling_form" +
                        ".json",
                        type,
                        mapper);
        asyncTask.execute(2);
    }

    /**
     * Delivers a null User synchronously, so callers must tolerate a successful update that
     * carries no user.
     */
    @Override
    public void updateUserProfiling(Map<String, Object> fields, NetworkCallback<User> callback) {
        callback.onSuccess(null);
    }

    /**
     * Reports true for any applicationId, without delay.
     */
    @Override
    public void getProfilingSubmissionProgression(String applicationId,
                                                  NetworkCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    /**
     * Delivers null as the last application id for any user.
     */
    @Override
    public void getLastProfilingSubmissionProgressionAppId(String userId,
                                                     NetworkCallback<String> callback) {
        callback.onSuccess(null);
    }

    /**
     * applicationId is ignored. Every call parses List<ApiForm> from profiling_form.json and
     * converts it with ApiFormMapper inside a ListMapper.
     */
    @Override
    public void getProfilingForm(NetworkCallback<List<Form>> callback, String applicationId) {
        Type type = new TypeToken<List<ApiForm>>() {
        }.getType();
        ListMapper<ApiForm, Form> mapper =
                new ListMapper<>(new ApiFormMapper());
        ReadJsonAsyncTask<List<ApiForm>, List<Form>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "profiling_form.json", type, mapper);
        asyncTask.execute(2);
    }

    /**
     * Returns an empty list rather than null, so callers can iterate without a null check.
     * Collections.emptyList is immutable, though, and adding to it throws
     * UnsupportedOperationException. fieldFormId and requestParams are ignored.
     */
    @Override
    public void getProfilingFormFieldOptions(String fieldFormId, Map<String, Object> requestParams,
                                             NetworkCallback<List<FormFieldOption>> callback) {
        callback.onSuccess(Collections.emptyList());
    }

    /**
     * Both profiling submissions and updateMemberFields deliver a null ApiMember synchronously,
     * whatever values are passed.
     */
    @Override
    public void autoSubmitProfilingForm(Map<String, Object> formValues,
                                        NetworkCallback<ApiMember> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void submitProfilingForm(Map<String, Object> formValues,
                                    NetworkCallback<ApiMember> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void updateMemberFields(Map<String, Object> memberFields, NetworkCallback<ApiMember> callback) {
        callback.onSuccess(null);
    }

    /**
     * From here through submitLeadSponsors, each method reports success at once with a null Void.
     * None of them reads or keeps its arguments.
     */
    @Override
    public void submitSignupAndProfilingForm(Map<String, Object> formValues, NetworkCallback<Void>
            callback) {
        callback.onSuccess(null);
    }

    @Override
    public void activateVoucher(String voucherNumber, NetworkCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void updateMemberAdaptiveLibraryBookIds(List<String> libraryBookIds,
                                            NetworkCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void updateMemberLibraryBookIds(List<String> libraryBookIds,
                                                   NetworkCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void sendFamilyParentInvite(String parentEmail, NetworkCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void joinFamily(String parentInvitationCode, NetworkCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void updateFamily(String familyName, NetworkCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void submitLeadSponsors(List<Map<String, Object>> sponsors, NetworkCallback<Void> callback) {
        callback.onSuccess(null);
    }

    /**
     * applicationId, deletedItems and adaptivePath are ignored, so every combination returns the
     * full content of categories.json. getPostList treats the same flags the same way with
     * posts.json.
     */
    @Override
    public void getCategoryList(NetworkCallback<List<Category>> callback, String applicationId, boolean deletedItems, boolean adaptivePath) {
        Type type = new TypeToken<List<ApiCategory>>() {
        }.getType();
        ListMapper<ApiCategory, Category> mapper =
                new ListMapper<>(new ApiCategoryMapper());
        ReadJsonAsyncTask<List<ApiCategory>, List<Category>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "categories.json", type, mapper);
        asyncTask.execute(1);
    }

    /**
     * Both media list queries read medias.json with the same mapper, so library-book requests and
     * non-content requests receive identical lists.
     */
    @Override
    public void getMediaListForLibraryBook(NetworkCallback<List<Media>> callback, String applicationId, boolean deletedItems, boolean adaptivePath) {
        Type type = new TypeToken<List<ApiMedia>>() {
        }.getType();
        ListMapper<ApiMedia, Media> mapper =
                new ListMapper<>(new ApiMediaMapper());
        ReadJsonAsyncTask<List<ApiMedia>, List<Media>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "medias.json", type, mapper);
        asyncTask.execute(1);
    }

    @Override
    public void getMediaListForAllExceptContent(NetworkCallback<List<Media>> callback) {
        Type type = new TypeToken<List<ApiMedia>>() {
        }.getType();
        ListMapper<ApiMedia, Media> mapper =
                new ListMapper<>(new ApiMediaMapper());
        ReadJsonAsyncTask<List<ApiMedia>, List<Media>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "medias.json", type, mapper);
        asyncTask.execute(1);
    }

    /**
     * Delivers a null Media for any id.
     */
    @Override
    public void getMedia(String mediaId, NetworkCallback<Media> callback) {
        callback.onSuccess(null);
    }

    /**
     * Only URLs ending in the exact lowercase text png are really fetched, and only when a
     * RetrofitManager was supplied. For example, a URL ending in logo.png goes to
     * retrofitManager.downloadFile, while one ending in doc.pdf or LOGO.PNG gets onSuccess(null)
     * and localFile is not written. A null fileUrl makes endsWith throw a NullPointerException.
     */
    @Override
    public void downloadFile(String fileUrl, File localFile, NetworkCallback<Void> callback) {
        if(fileUrl.endsWith("png") && retrofitManager != null) {
            retrofitManager.downloadFile(fileUrl, localFile, callback);
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * Reports success without writing localFile, so callers see success while no archive exists on
     * disk.
     */
    @Override
    public void downloadZip(String urlFile, final File localFile, NetworkCallback<Void> callback) {
        callback.onSuccess(null);
    }

    /**
     * The file name is built from the id: postId 42 reads posts/42.json. The raw ReadJsonAsyncTask
     * constructor leaves the pairing of ApiPost.class with ApiPostMapper unchecked by the
     * compiler.
     */
    @Override
    public void getPost(String postId, NetworkCallback<Post> callback) {
        ReadJsonAsyncTask<ApiPost, Post> asyncTask =
                new ReadJsonAsyncTask(this.context, callback, "posts/"+postId+".json", ApiPost.class, new ApiPostMapper());
        asyncTask.execute(1);
    }

    @Override
    public void getPostList(NetworkCallback<List<Post>> callback, String applicationId, boolean deletedItems, boolean adaptivePath) {
        Type type = new TypeToken<List<ApiPost>>() {
        }.getType();
        ListMapper<ApiPost, Post> mapper =
                new ListMapper<>(new ApiPostMapper());
        ReadJsonAsyncTask<List<ApiPost>, List<Post>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "posts.json", type, mapper);
        asyncTask.execute(1);
    }

    /**
     * Parses questions.json and maps each entry to Question through ApiQuestionMapper wrapped in
     * ListMapper.
     */
    @Override
    public void getQuestionList(NetworkCallback<List<Question>> callback) {
        Type type = new TypeToken<List<ApiQuestion>>() {
        }.getType();
        ListMapper<ApiQuestion, Question> mapper =
                new ListMapper<>(new ApiQuestionMapper());
        ReadJsonAsyncTask<List<ApiQuestion>, List<Question>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "questions.json", type, mapper);
        asyncTask.execute(1);
    }

    /**
     * Reads the same questions.json as getQuestionList, but through ReadJsonRawAsyncTask, which
     * takes no mapper. The callback therefore receives the ApiQuestion entities as parsed rather
     * than converted models.
     */
    @Override
    public void getQuestionListSynchro(NetworkCallback<List<ApiQuestion>> callback) {
        Type type = new TypeToken<List<ApiQuestion>>() {
        }.getType();
        ReadJsonRawAsyncTask<List<ApiQuestion>> asyncTask =
                new ReadJsonRawAsyncTask<>(this.context, callback, "questions.json", type);
        asyncTask.execute(1);
    }

    /**
     * The whole tree is one ApiLibraryBox, so ApiLibraryBoxMapper is passed directly without a
     * ListMapper. getFreeLibrary works the same way on freeLibrary.json.
     */
    @Override
    public void getLibraryTree(NetworkCallback<LibraryBox> callback) {
        Type type = new TypeToken<ApiLibraryBox>() {
        }.getType();
        ReadJsonAsyncTask<ApiLibraryBox, LibraryBox> asyncTask =
                new ReadJsonAsyncTask(this.context, callback, "library.json", type, new ApiLibraryBoxMapper());
        asyncTask.execute(1);
    }

    @Override
    public void getFreeLibrary(NetworkCallback<LibraryBox> callback) {
        Type type = new TypeToken<ApiLibraryBox>() {
        }.getType();
        ReadJsonAsyncTask<ApiLibraryBox, LibraryBox> asyncTask =
                new ReadJsonAsyncTask(this.context, callback, "freeLibrary.json", type, new ApiLibraryBoxMapper());
        asyncTask.execute(1);
    }

    @Override
    public void getLibraryBooksByScore(NetworkCallback<List<LibraryBook>> callback) {
        Type type = new TypeToken<List<ApiLibraryBook>>() {}.getType();
        // Raw types are used here: the JSON is read with the type List<ApiLibraryBook>, then mapped
        // through ApiLibraryBookMapper wrapped in a ListMapper, so the compiler checks neither the
        // element type nor the mapper's input.
        ReadJsonAsyncTask<List<ApiLibraryBook>, List<LibraryBook>> asyncTask = new ReadJsonAsyncTask(this.context, callback, "libraryBooksByScore.json", type, new ListMapper(new ApiLibraryBookMapper()));
        asyncTask.execute(1);
    }

    /**
     * Mapped quiz list from quizzes.json. getQuizListSynchro reads the same file but returns
     * unmapped ApiQuiz entities and ignores its application and flag arguments.
     */
    @Override
    public void getQuizList(NetworkCallback<List<Quiz>> callback) {
        Type type = new TypeToken<List<ApiQuiz>>() {
        }.getType();
        ListMapper<ApiQuiz, Quiz> mapper =
                new ListMapper<>(new ApiQuizMapper());
        ReadJsonAsyncTask<List<ApiQuiz>, List<Quiz>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "quizzes.json", type, mapper);
        asyncTask.execute(1);
    }

    @Override
    public void getQuizListSynchro(NetworkCallback<List<ApiQuiz>> callback, String applicationId, boolean deletedItems, boolean adaptivePath) {
        Type type = new TypeToken<List<ApiQuiz>>() {
        }.getType();
        ReadJsonRawAsyncTask<List<ApiQuiz>> asyncTask =
                new ReadJsonRawAsyncTask<>(this.context, callback, "quizzes.json", type);
        asyncTask.execute(1);
    }

    /**
     * The result depends on the callback's runtime type. A DataNetworkCallback is told the content
     * is not modified and never receives a list, while any other callback gets a new, mutable
     * empty ArrayList.
     */
    @Override
    public void getProgressionList(NetworkCallback<List<Progression>> callback) {
        if(callback instanceof DataNetworkCallback){
            DataNetworkCallback dataNetworkCallback = (DataNetworkCallback)callback;
            dataNetworkCallback.onContentNotModified();
        } else {
            callback.onSuccess(new ArrayList<Progression>());
        }
    }

    /**
     * Delivers an immutable empty list, so there are never adaptive next steps.
     */
    @Override
    public void getAdaptiveNextSteps(NetworkCallback<List<ApiChapterAdaptive>> callback) {
        callback.onSuccess(Collections.emptyList());
    }

    /**
     * Drops the progressions and signals one empty batch before the completion signal. Keeping
     * this order means onAllProgressionsProcessed is always the last call the callback sees.
     */
    @Override
    public void postProgressionList(List<Progression> progressions, MultiProgressionCallback callback) {
        callback.onProgressionBatchSuccess(Collections.emptyList());
        callback.onAllProgressionsProcessed();
    }

    /**
     * Parses the sponsor list from sponsorInfos.json and maps it with ApiSponsorMapper inside
     * ListMapper.
     */
    @Override
    public void getSponsorList(NetworkCallback<List<SponsorInfo>> callback) {
        Type type = new TypeToken<List<ApiSponsorInfo>>() {
        }.getType();
        ListMapper<ApiSponsorInfo, SponsorInfo> mapper =
                new ListMapper<>(new ApiSponsorMapper());
        ReadJsonAsyncTask<List<ApiSponsorInfo>, List<SponsorInfo>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "sponsorInfos.json", type, mapper);
        asyncTask.execute(1);
    }

    /**
     * sponsorId is ignored. Every id yields the single sponsor in sponsorInfos_single.json, mapped
     * directly by ApiSponsorMapper.
     */
    @Override
    public void getSponsor(NetworkCallback<SponsorInfo> callback, String sponsorId) {
        Type type = new TypeToken<ApiSponsorInfo>() {
        }.getType();
        ApiSponsorMapper mapper =
                new ApiSponsorMapper();
        ReadJsonAsyncTask<ApiSponsorInfo, SponsorInfo> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "sponsorInfos_single.json", type, mapper);
        asyncTask.execute(1);
    }

    /**
     * Parses events.json into a list of Event through ApiEventMapper wrapped in ListMapper.
     */
    @Override
    public void getEventList(NetworkCallback<List<Event>> callback) {
        Type type = new TypeToken<List<ApiEvent>>() {
        }.getType();
        ListMapper<ApiEvent, Event> mapper =
                new ListMapper<>(new ApiEventMapper());
        ReadJsonAsyncTask<List<ApiEvent>, List<Event>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "events.json", type, mapper);
        asyncTask.execute(1);
    }

    /**
     * Never calls the callback, so no single event is delivered for any id.
     */
    @Override
    public void getEvent(NetworkCallback<Event> callback, String eventId) {
        //empty implementation
    }

    /**
     * Reads the application catalogue from catalogApps.json.
     */
    @Override
    public void getApplicationList(NetworkCallback<List<ApplicationDescription>> callback) {
        Type type = new TypeToken<List<ApiApplicationDescription>>() {
        }.getType();
        ListMapper<ApiApplicationDescription, ApplicationDescription> mapper =
                new ListMapper<>(new ApiApplicationDescriptionMapper());
        ReadJsonAsyncTask<List<ApiApplicationDescription>, List<ApplicationDescription>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "catalogApps.json", type, mapper);
        asyncTask.execute(1);
    }

    /**
     * Neither app-event method calls its callback, and posted events are not kept, so a later
     * getAppEventsList cannot return them.
     */
    @Override
    public void getAppEventsList(NetworkCallback<List<AppEvent>> callback) {
        // empty implementation for network mock
    }

    @Override
    public void postAppEventsList(List<AppEvent> appEvents, NetworkCallback<Void> callback) {
        // empty implementation for network mock
    }

    /**
     * profile.json holds a list of ApiProfileField. ApiProfileFieldListMapper folds that whole
     * list into one UserProfile, which is why the input and output types differ in shape.
     */
    @Override
    public void getUserProfile(NetworkCallback<UserProfile> callback) {
        Type type = new TypeToken<List<ApiProfileField>>() {
        }.getType();
        ApiProfileFieldListMapper mapper =
                new ApiProfileFieldListMapper();
        ReadJsonAsyncTask<List<ApiProfileField> , UserProfile> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "profile.json", type, mapper);
        asyncTask.execute(1);
    }


    /**
     * getMember, getRanking and getMyFuture never invoke their callbacks.
     */
    @Override
    public void getMember(String memberId, NetworkCallback<ApiMember> callback) {
        //empty implementation
    }

    @Override
    public void getRanking(NetworkCallback<ApiRanking> callback) {
        //empty implementation
    }

    @Override
    public void getMyFuture(NetworkCallback<ApiMyFuture> callback) {
        //empty implementation
    }

    /**
     * Returns null, so any code that builds an authorisation header from this value must handle
     * its absence.
     */
    @Override
    public String getRealAppBasicAuthenToken() {
        return null;
    }

    /**
     * Adding and removing favorites use a Retrofit Callback rather than NetworkCallback, and
     * neither method calls it. getFavorite keeps returning the fixed favorites.json content
     * whatever is added or removed.
     */
    @Override
    public void addFavorite(FavoriteToSynchronize favoriteToSynchronize, Callback<ApiFavorite> callback) {
        // Nothing to do here not mock for this case
    }

    @Override
    public void removeFavorite(FavoriteToSynchronize favoriteToDelete, Callback<Void>  callback) {
        // Nothing to do here not mock for this case
    }

    /**
     * Parses favorites.json and converts it with ApiFavoriteListMapper, a list-level mapper used
     * in place of a ListMapper wrapper.
     */
    @Override
    public void getFavorite(NetworkCallback<List<Favorite>> callback) {
        Type type = new TypeToken<List<ApiFavorite>>() {
        }.getType();
        ApiFavoriteListMapper mapper =
                new ApiFavoriteListMapper();
        ReadJsonAsyncTask<List<ApiFavorite> , List<Favorite>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "favorites.json", type, mapper);
        asyncTask.execute(1);
    }

        /**
         * Parses coachingstats.json into List<CoachingDayStats> through
         * ApiCoachingStatsListMapper.
         */
        @Override
    public void getCoachingStats(NetworkCallback<List<CoachingDayStats>> callback) {
        Type type = new TypeToken<List<ApiCoachingStats>>() {
        }.getType();
        ReadJsonAsyncTask<List<ApiCoachingStats> , List<CoachingDayStats>> asyncTask =
                new ReadJsonAsyncTask<>(this.context, callback, "coachingstats.json", type, new ApiCoachingStatsListMapper());
        asyncTask.execute(1);
    }

    /**
     * Never calls the callback, so no coaching objectives are delivered.
     */
    @Override
    public void getCoachingObjectiveList(NetworkCallback<List<CoachingObjective>> callback) {
        //empty implementation
    }

    /**
     * Discards the stats and never calls the callback, so posted stats are not reflected by
     * getCoachingStats.
     */
    @Override
    public void postCoachingStats(CoachingDayStats coachingDayStats, NetworkCallback<Void> callback) {
        //empty implementation
    }
}
