/*
 * Declares access to content fetched from the server and kept on the device: media files and
 * thumbnails, categories, posts, quizzes, questions, library books, events, sponsors, rankings and
 * app settings. Much of it can be scoped to a library book id, and several store methods take both
 * that id and an append flag. Reads mostly return model objects such as Category or Quiz, while
 * some store and read calls work on network Api entities directly. Media file removal is split
 * into separate calls for unreferenced, temporary and all files.
 */
package com.jaldevan.balthazar.android.core.datasources.storage;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFuture;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Content;
import com.jaldevan.balthazar.android.core.model.content.ContentChildType;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.library.LibraryBook;
import com.jaldevan.balthazar.android.core.model.library.LibraryBox;
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.others.ApplicationDescription;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo;
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * All static content accessors
 */
public interface IStaticContentManager {


    /**
     * IDynamicContentManager declares a deleteStoredContent with the same signature, so a class
     * implementing both interfaces has one method that satisfies both.
     */
    boolean hasStoredContent();

    void deleteStoredContent();

    /**
     * A Media gives access to several files: the medium itself, its thumbnail and a temporary
     * file, with MediaWithFile variants for the medium and thumbnail.
     */
    File getMediumFile(Media media);

    MediaWithFile getMediumWithFile(Media media);

    MediaWithFile getMediumThumbnailWithFile(Media media);

    File getMediumThumbnailFile(Media media);

    File getTemporaryMediumFile(Media media);

    /**
     * Media file cleanup comes in three scopes, named for unreferenced, temporary and all media
     * files.
     */
    void deleteUnreferencedMediaFiles();

    void deleteTemporaryMediaFiles();

    void deleteAllMediaFiles();

    void clearEditoContent();

    void loadPostsAndQuizzes();

    /**
     * Answers two availability questions for one discipline in a single Pair of Booleans, so the
     * caller reads two flags from one call.
     */
    Pair<Boolean, Boolean> areCourseAndQuizAvailableInDiscipline(Category discipline);

    @Deprecated
    boolean canBePodcasted(Category category);

    void deleteAllLibraryBooks(List<String> libraryBookIds);

    void deleteLibraryBookContent(String libraryBookId);

    /**
     * Takes the media ids and the library book id together, matching what
     * IDynamicContentManager.getMediasIdsSafeToDelete produces for that same book id.
     */
    void deleteUnusedMediaFilesAfterLibraryBookDelete(List<String> mediaIds, String libraryBookId);

    ApiChapterAdaptive getAdaptiveForCategory(String categoryId);

    List<Media> getAllMediasFromForceSyncedLibraryBooks();

    List<String> getAllMediasIds(String libraryBookId);

    Map<String, Quiz> getAllQuizzes(String libraryBookId);

    AppConfigurations getAppConfigurations();

    ApplicationDescription getApplicationDescription(String applicationId);

    List<Category> getCategoriesInMenu();

    Category getCategory(String categoryId);

    /**
     * The overload adds a library book id; getCategoryById and getCategoryWithChildrenLoaded are
     * separate lookups by id.
     */
    Category getCategory(String categoryId, String libraryBookId);

    Category getCategoryById(String categoryId);

    Category getCategoryByTitle(String title, ContentType contentType);

    /**
     * Both chapter lookups take a loadChildren flag; one groups chapters by Category in a map, the
     * other returns a flat list.
     */
    Map<Category, List<Category>> getCategoryChaptersByDiscipline(Category discipline, boolean loadChildren);

    List<Category> getCategoryChaptersForDiscipline(Category discipline, boolean loadChildren);

    List<Content> getCategoryChildren(Category category, EnumSet<ContentChildType> childTypes);

    List<Content> getCategoryParents(String categoryId);

    Category getCategoryWithChildrenLoaded(String categoryId, String libraryBookId);

    List<CoachingObjective> getCoachingObjectiveList();

    /**
     * Parent lookup has three overloads: from a Content within a library book, from an id with one
     * parent type, or from an id with an array of accepted parent types.
     */
    Content getContentParent(Content content, String libraryBookId, ContentChildType parentType);

    Content getContentParent(String contentId, ContentChildType parentType);

    Content getContentParent(String contentId, ContentChildType[] parentTypes);

    Event getEvent(String eventId);

    Map<String, Event> getEventsMap();

    List<Category> getFavoriteCategories(List<Favorite> favoriteList);

    Category getFirstCategoryForContentType(ContentType contentType);

    Category getFirstCategoryForContentTypeOfLibraryBook(ContentType contentType, String libraryBookId);

    LibraryBox getLibrary();

    List<String> getLibraryBookIdsInContentDatabase();

    List<LibraryBook> getLibraryBooksByScores();

    List<Media> getMainMedias();

    List<MediaWithFile> getMediaWithFileList(List<Media> mediaList);

    List<Media> getMediasListForNotDownloadedLibraryBook(String libraryBookId);

    Media getMedium(String mediumId);

    List<Media> getMediums(List<String> mediumIds, String libraryBookId);

    Category getMenuCategory();

    /**
     * Also deprecated, yet implementations must still provide it; getNumberOfQuestionsInCategory
     * takes the same Category argument without that mark.
     */
    @Deprecated
    int getNumberOfCoursesInCategory(Category category);

    int getNumberOfQuestionsInCategory(Category category);

    Post getPost(String postId);

    List<Post> getPosts(List<String> postIds, String libraryBookId);

    Question getQuestion(String questionId);

    List<Question> getQuestionsForQuiz(String quizId, String libraryBookId);

    Quiz getQuiz(String quizId);

    ApiRanking getRanking();

    SponsorInfo getSponsor(String sponsorId);

    Map<String, SponsorInfo> getSponsorsMap();

    List<Category> getStoredCategories();

    List<Media> getStoredMedias();

    List<Post> getStoredPosts();

    void initContentForSwitchedLibraryBook(String libraryBookId);

    boolean isAnnalsAvailableInDiscipline(Category discipline);

    boolean isCategoryExists(String categoryId);

    /**
     * Takes a FileContentStorageModel constant, whose storageFileName gives the file name for that
     * kind of content.
     */
    boolean isFileDataExists(FileContentStorageModel fileContentStorageModel);

    /**
     * This and onLibraryBookForceSyncedClosed both take only a library book id, and
     * getAllMediasFromForceSyncedLibraryBooks covers force-synced books as a group.
     */
    void loadLibraryBookForceSyncContent(String libraryBookId);

    void onLibraryBookForceSyncedClosed(String libraryBookId);

    MyFutureBox readMyFuture();

    MyFutureBox readSchoolBasketRootBox();

    /**
     * Unlike storeApiQuizList, this takes an explicit File and has no append flag or library book
     * id.
     */
    void rewriteApiQuizList(List<ApiQuiz> apiQuizList, File file);

    /**
     * The append flag always comes with a library book id on these store methods;
     * storeQuestionList takes neither and accepts model Question objects instead of ApiQuestion.
     */
    void storeApiQuestionList(List<ApiQuestion> apiQuestionList, String libraryBookId, boolean append);

    void storeApiQuizList(List<ApiQuiz> apiQuizList, String libraryBookId, boolean append);

    /**
     * From here the store methods for configuration, applications, objectives, events, library,
     * sponsors and ranking take one object or list with no library book id or append flag.
     */
    void storeAppConfigurations(AppConfigurations appConfigurations);

    void storeApplicationList(List<ApplicationDescription> applicationList);

    void storeCategoryList(List<Category> categoryList, String libraryBookId, boolean append);

    void storeChapterAdaptiveList(List<ApiChapterAdaptive> chapterAdaptiveList, String libraryBookId);

    void storeCoachingObjectiveList(List<CoachingObjective> coachingObjectiveList);

    void storeEventList(List<Event> eventList);

    void storeLibrary(LibraryBox library);

    void storeLibraryBooksByScores(List<LibraryBook> libraryBookList);

    void storeMediaList(List<Media> mediaList, String libraryBookId, boolean append);

    void storeMyFuture(ApiMyFuture myFuture);

    void storePostList(List<Post> postList, String libraryBookId, boolean append);

    void storeQuestionList(List<Question> questionList);

    void storeQuizList(List<Quiz> quizList, String libraryBookId, boolean append);

    void storeRanking(ApiRanking ranking);

    void storeSponsorList(List<SponsorInfo> sponsorList);

}
