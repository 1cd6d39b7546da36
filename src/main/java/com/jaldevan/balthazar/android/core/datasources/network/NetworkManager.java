/*
 * Declares the asynchronous operations the data layer uses to reach the backend. They cover app
 * identity and auth tokens, signup, login and profiling forms, member and user updates, and
 * content lists such as posts, quizzes, questions, categories, media and library trees. They also
 * cover favorites, progression and app-event syncing, coaching stats, file and zip downloads, and
 * family links. Most calls return nothing and deliver their typed result or an Error through a
 * NetworkCallback. Favorites use Retrofit's Callback instead, and progression posting uses
 * MultiProgressionCallback. LibraryBooksZipManager casts this type to RetrofitManager, so it only
 * works with that implementation.
 */
package com.jaldevan.balthazar.android.core.datasources.network;

import com.jaldevan.balthazar.android.core.datasources.MultiProgressionCallback;
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiFavorite;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFuture;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.DataCallType;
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
import java.util.List;
import java.util.Map;

import retrofit2.Callback;

public interface NetworkManager {

    /**
     * All four arguments are plain Strings in the order applicationId, versionName, versionCode,
     * requestHeader, so a swapped pair still compiles.
     */
    void setApplicationIdAndVersion(String applicationId, String versionName, String versionCode, String requestHeader);

    void setAppBasicAuthentToken(String app_basic_authent_token);

    /**
     * Same single-String signature as setAppBasicAuthentToken, so passing a token to the wrong
     * setter is not caught at compile time.
     */
    void setParentAppBasicAuthentToken(String app_basic_authent_token);

    /**
     * Takes the same DataCallType that storeContentCache receives, identifying which kind of call
     * is affected.
     */
    void invalidate(DataCallType dataType);

    String getRealAppBasicAuthenToken();

    void appConfigurations(NetworkCallback<AppConfigurations> callback);

    /**
     * Same parameters and ApiMember result as submitProfilingForm below; callers choose between
     * the two by method, not by argument.
     */
    void autoSubmitProfilingForm(Map<String, Object> formValues, NetworkCallback<ApiMember> callback);

    void activateVoucher(String voucherCode, NetworkCallback<Void> callback);

    void getAdaptiveNextSteps(NetworkCallback<List<ApiChapterAdaptive>> callback);

    void submitProfilingForm(Map<String, Object> formValues, NetworkCallback<ApiMember> callback);

    /**
     * The params map is passed alongside the field id, and the options come back as
     * FormFieldOption objects rather than a whole form.
     */
    void getProfilingFormFieldOptions(String fieldId, Map<String, Object> params, final NetworkCallback<List<FormFieldOption>> callback);

    /**
     * Unlike most methods here, the callback comes before the appId.
     */
    void getProfilingForm(NetworkCallback<List<Form>> callback, String appId);

    void getLastProfilingSubmissionProgressionAppId(String appId, NetworkCallback<String> callback);

    /**
     * Reports progression for a submission id as a Boolean, while
     * getLastProfilingSubmissionProgressionAppId reports a String keyed by app id.
     */
    void getProfilingSubmissionProgression(String submissionId, NetworkCallback<Boolean> callback);

    void getUpdateUserProfilingForm(NetworkCallback<List<FormField>> callback);

    /**
     * Returns a User, whereas submitProfilingForm returns an ApiMember for a similar map of form
     * values.
     */
    void updateUserProfiling(Map<String, Object> formValues, NetworkCallback<User> callback);

    void getSignupForm(MemberAccessType memberAccessType, NetworkCallback<List<FormField>> callback);

    void registerUser(Map<String, Object> formValues, NetworkCallback<User> callback);

    /**
     * Reports Void, so unlike registerUser it yields no User to the caller.
     */
    void submitSignupAndProfilingForm(Map<String, Object> formValues, NetworkCallback<Void> callback);

    void postForgotPassword(String email, NetworkCallback<Void> callback);

    void loginWithEmail(String email, String password, NetworkCallback<User> callback);

    void loginWithEmailForPasserelle(String email, String password, NetworkCallback<User> callback);

    void loginWithToken(String token, NetworkCallback<User> callback);

    void loginWithGoogle(String token, NetworkCallback<User> callback);

    void getUser(String userId, NetworkCallback<User> callback);

    void getUserProfile(NetworkCallback<UserProfile> callback);

    /**
     * Takes only a params map and reports an ApiMember, while updateUser also needs a userId and
     * reports a User.
     */
    void updateMemberFields(Map<String, Object> params, NetworkCallback<ApiMember> callback);

    void getMember(String memberId, NetworkCallback<ApiMember> callback);

    void getRanking(NetworkCallback<ApiRanking> callback);

    void updateMemberLibraryBookIds(List<String> libraryBookIds, NetworkCallback<Void> callback);

    void updateMemberAdaptiveLibraryBookIds(List<String> adaptiveLibraryBookIds, NetworkCallback<Void> callback);

    void updateUser(String userId, Map<String, Object> params, NetworkCallback<User> callback);

    void logout();

    void getEvent(NetworkCallback<Event> callback, String eventId);

    void getEventList(NetworkCallback<List<Event>> callback);

    void getMediaListForAllExceptContent(NetworkCallback<List<Media>> callback);

    /**
     * The two trailing booleans are positional, withCache first and withNetwork second, and are
     * easy to swap.
     */
    void getMediaListForLibraryBook(NetworkCallback<List<Media>> callback, String libraryBookId, boolean withCache, boolean withNetwork);

    void getMedia(String mediaId, NetworkCallback<Media> callback);

    void getFavorite(NetworkCallback<List<Favorite>> callback);

    /**
     * Uses Retrofit's Callback instead of NetworkCallback, so callers handle raw Retrofit
     * responses and failures. Adding yields an ApiFavorite, while removal yields Void.
     */
    void addFavorite(FavoriteToSynchronize fav, Callback<ApiFavorite> callback);

    void removeFavorite(FavoriteToSynchronize fav, Callback<Void> callback);

    void getProgressionList(NetworkCallback<List<Progression>> callback);

    /**
     * Posts a whole list at once and reports through MultiProgressionCallback rather than a
     * NetworkCallback.
     */
    void postProgressionList(List<Progression> progressionList, MultiProgressionCallback callback);

    void getAppEventsList(NetworkCallback<List<AppEvent>> callback);

    /**
     * getMultiAppEventsLimit exposes an int limit alongside this batch post.
     */
    void postAppEventsList(List<AppEvent> appEventList, NetworkCallback<Void> callback);

    void getQuizList(NetworkCallback<List<Quiz>> callback);

    /**
     * The last sync date is passed as a String. forceReload and withMedia follow it in that order,
     * as in getPostList and getCategoryList.
     */
    void getQuizListSynchro(NetworkCallback<List<ApiQuiz>> callback, String lastSyncDate, boolean forceReload, boolean withMedia);

    void getPostList(NetworkCallback<List<Post>> callback, String categoryId, boolean forceReload, boolean withMedia);

    void getPost(String postId, NetworkCallback<Post> callback);

    void getQuestionList(NetworkCallback<List<Question>> callback);

    void getQuestionListSynchro(NetworkCallback<List<ApiQuestion>> callback);

    void getCategoryList(NetworkCallback<List<Category>> callback, final String categoryId, boolean forceReload, boolean withMedia);

    void getLibraryTree(NetworkCallback<LibraryBox> callback);

    void getLibraryBooksByScore(NetworkCallback<List<LibraryBook>> callback);

    void getMyFuture(NetworkCallback<ApiMyFuture> callback);

    void getFreeLibrary(NetworkCallback<LibraryBox> callback);

    void getApplicationList(NetworkCallback<List<ApplicationDescription>> callback);

    void submitLeadSponsors(List<Map<String, Object>> params, NetworkCallback<Void> callback);

    void getSponsorList(NetworkCallback<List<SponsorInfo>> callback);

    void getSponsor(NetworkCallback<SponsorInfo> callback, final String sponsorId);

    void getCoachingObjectiveList(NetworkCallback<List<CoachingObjective>> callback);

    void getCoachingStats(NetworkCallback<List<CoachingDayStats>> callback);

    void postCoachingStats(CoachingDayStats params, NetworkCallback<Void> callback);

    void discardContentCache();

    /**
     * Pairs a class name with a DataCallType, the same enum invalidate uses.
     */
    void storeContentCache(String className, DataCallType dataCallType);

    void onAppConfigurationChanged(AppConfigurations appConfigurations);

    int getMultiAppEventsLimit();

    /**
     * Same signature as downloadZip; both write to the File the caller provides and report Void.
     */
    void downloadFile(final String urlFile, final File destinationFile, final NetworkCallback<Void> callback);

    /**
     * LibraryBooksZipManager treats onSuccess as meaning the archive is complete at
     * destinationFile and extracts it right away.
     */
    void downloadZip(final String urlFile, final File destinationFile, final NetworkCallback<Void> callback);

    /**
     * The three family calls report only Void, so callers learn success or an Error but receive no
     * data.
     */
    void joinFamily(String joinKey, NetworkCallback<Void> callback);

    void sendFamilyParentInvite(String email, NetworkCallback<Void> callback);

    void updateFamily(String memberId, NetworkCallback<Void> callback);
}
