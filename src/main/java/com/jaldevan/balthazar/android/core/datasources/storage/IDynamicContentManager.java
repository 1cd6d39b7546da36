/*
 * Declares reads and writes for content that changes on the device: favorites, quiz retry state,
 * app events, coaching stats, forms, progressions and library-book media ids. Several groups keep
 * a separate to-synchronize collection beside the stored data, with add, get and remove methods,
 * so pending items can be listed, sent and then cleared. Progressions are looked up by a content
 * item together with a context item, and each setNew method returns the Progression it builds.
 */
package com.jaldevan.balthazar.android.core.datasources.storage;

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiFavorite;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;
import com.jaldevan.balthazar.android.core.model.content.favorite.FavoriteToSynchronize;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.content.progression.ChapterCheckProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode;
import com.jaldevan.balthazar.android.core.model.form.FormToSynchronize;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate;
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats;

import java.util.List;
import java.util.Map;

/**
 * Interface describing accessors to dynamic content (favorites, progressions, app events,
 * coaching stats and forms)
 */
public interface IDynamicContentManager {

    /**
     * Favorites exist in two forms: the stored Favorite list, written whole by storeFavorite or
     * one item at a time by addFavorite and removeFavorite, and a separate FavoriteToSynchronize
     * list of pending entries.
     */
    List<Favorite> getFavoriteList();
    List<FavoriteToSynchronize> getFavoriteToSynchronizeList();
    /**
     * Matches by content id and content type as plain strings, so a caller needs no Favorite
     * object to ask.
     */
    boolean isFavorite(String contentId, String contentType);
    void storeFavorite(List<Favorite> favoriteList);
    void removeFavorite(Favorite favorite);
    void addFavorite(Favorite favorite);
    /**
     * Pending favorites are removed by both a local id and a server id, and updateFavoriteId takes
     * the network ApiFavorite entity rather than a model Favorite.
     */
    void removeFavoriteToSynchronize(String favoriteId, String favoriteServerId);
    void updateFavoriteId(ApiFavorite favorite);

    /**
     * Quiz retry state consists of a QuizRetryMode plus a list of incorrect question ids, written
     * together by updateQuizRetryModeForQuiz and read back separately.
     */
    List<String> getIncorrectIdsForQuizRetry(String questionParentId);
    QuizRetryMode getQuizRetryMode(String quizId);
    void updateQuizRetryModeForQuiz(String quizId, QuizRetryMode quizRetryMode, List<String> incorrectQuestionsIds);

    /**
     * Pending app events come back as a map keyed by Long ids, the same type
     * deleteAppEventsToSynchronize takes, so a caller can delete exactly the keys it has sent.
     */
    Map<Long, AppEvent> getAppEventsToSynchronize();
    void storeAppEvents(List<AppEvent> appEventList);
    void addAppEventsToSynchronize(List<AppEvent> appEventList);
    void deleteAppEventsToSynchronize(List<Long> appEventIdList);
    List<AppEvent> getAppEventsByTypeAndContentId(String eventType, String contentId);

    List<CoachingDayStats> getCoachingStatsToSynchronizeList();
    List<CoachingDayStats> getCoachingStats(String memberId);
    /**
     * Receives whether the API sync succeeded along with the stats, while
     * removeCoachingStatsToSynchronizeList takes no argument at all.
     */
    void removeCoachingStatsToSynchronize(CoachingDayStats coachingDayStats, boolean apiSyncSuccess);
    void removeCoachingStatsToSynchronizeList();
    void addCoachingStatsToSynchronize(CoachingDayStats coachingDayStats);
    void addCoachingStat(CoachingDayStats coachingDayStats);
    void storeCoachingStats(List<CoachingDayStats> coachingDayStatsList);

    List<FormToSynchronize> getFormToSynchronizeList();
    /**
     * Returns a single FormToSynchronize, unlike getFormToSynchronizeList.
     */
    FormToSynchronize getProfilingFormToSend();
    void addFormToSynchronize(FormToSynchronize formToSynchronize);
    void deleteFormToSynchronize(FormToSynchronize formToSynchronize);

    /**
     * Returns media ids as a List<String> for a library book id, the same shape
     * deleteUnusedMediaFilesAfterLibraryBookDelete in IStaticContentManager takes together with
     * that book id.
     */
    List<String> getMediasIdsSafeToDelete(String libraryBookIdToDelete);

    List<Progression> getProgressionToSynchronizeList();
    /**
     * Lookups pair the content with a context ContentChild; the OrParent variant adds a parent
     * item, and the list variants search by context alone or by parent ids plus context.
     */
    Progression getProgressionForContent(ContentChild content, ContentChild context);
    Progression getProgressionForContentType(ContentChild content, ContentChild context, ContentType contentType);
    Progression getProgressionForContentAndContextOrParent(ContentChild content, ContentChild context, ContentChild parent);
    List<Progression> getProgressionForContext(ContentChild context);
    List<Progression> getProgressionsForParentsOrContext(List<String> parentIds, ContentChild context);
    boolean isChapterCheckProgressionExists();
    /**
     * Each setNew method takes the status type of its kind of progression plus what that kind
     * records, such as selected answer indexes, a correct-answer count or chosen appointment
     * dates; setNewSponsorLeadProgression is the only one without a member id.
     */
    Progression setNewChapterProgression(String memberId, ContentChild chapter, ContentChild context, ChapterCheckProgressionStatus status);
    Progression setNewQuestionProgression(String memberId, ContentChild question, ContentChild quiz, ContentChild chapterOfQuiz, QuestionProgressionStatus status, List<Integer> userSelectedItemIndexes);
    Progression setNewExamProgression(String memberId, ContentChild quiz, ContentChild course, ExamProgressionStatus status, int correctAnswers);
    Progression setNewSponsorLeadProgression(ContentChild question, ContentChild quiz, SponsorLeadProgressionStatus status);
    Progression setNewSponsorLeadAppointmentProgression(String memberId, ContentChild chapter, ContentChild sponsor, SponsorLeadProgressionStatus status, List<SponsorAppointmentDate> userSelectedDates);
    void updateProgression(Progression progressionToUpdate);
    void deleteProgressionToSynchronize(List<Progression> progressionList);
    /**
     * These four return progressions grouped into lists under String keys, filtered by content
     * model id, by content type, or by content type together with a key value.
     */
    Map<String, List<Progression>> getAllProgressionsForContentModel(String contentModelId);
    Map<String, List<Progression>> getAllProgressionsForContentType(ContentType contentType);
    Map<String, List<Progression>> getAllProgressionsForContentTypeByContentId(ContentType contentType);
    Map<String, List<Progression>> getAllProgressionsForContentTypeWithKeyValue(ContentType contentType, String keyValue);
    void deleteAllProgressions();
    void storeProgression(List<Progression> progressionList);
    void addProgressionToSynchronize(Progression progression);


    /**
     * Media ids are read by a parent content model id and written in bulk against a library book
     * id.
     */
    List<String> getMediasIds(String parentContenModelId);
    void addMediasForLibraryBook(List<Media> mediaList, String libraryBookId);

    void deleteStoredContent();
}
