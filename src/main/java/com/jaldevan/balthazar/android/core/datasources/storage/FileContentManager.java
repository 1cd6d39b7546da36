/*
 * Keeps the app's static learning content (categories, posts, quizzes, questions, media, sponsors,
 * events, applications and a few single-object trees) in in-memory maps and persists it as files
 * through FileContentStorage. When a delegate IStaticContentManager is passed in, every method
 * that checks it forwards the call and returns, so the maps stay empty in that mode. Otherwise
 * getters fill a map from file when it is null or empty, and store methods convert domain objects
 * to API entities with the inverse mappers before writing them. Switching library book resets the
 * content maps and reloads them from that book's files. getInstance creates one shared instance,
 * and only the first call's arguments take effect.
 */
package com.jaldevan.balthazar.android.core.datasources.storage;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFuture;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiAppConfigurationInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiApplicationDescriptionInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiCategoryInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiMediaInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiPostInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuestionInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuestionMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuizInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuizMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.events.ApiEventMapperInverse;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.library.ApiLibraryBookInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.library.ApiLibraryBoxInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.myfuture.ApiMyFutureBoxMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors.ApiSponsorInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.stats.ApiCoachingObjectiveInverseMapper;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Content;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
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
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureItem;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.others.ApplicationDescription;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo;
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Runs in one of two modes, fixed at construction: forwarding when delegateContentDatabaseManager
 * is non-null, file-backed caching when it is null. Methods for sponsors, events, applications,
 * coaching objectives, ranking, library, My Future and app configurations never check the
 * delegate, so they use file storage in both modes.
 */
public class FileContentManager implements IStaticContentManager {

    /**
     * When non-null, the methods that check it forward to it and return at once. The constructor
     * then also skips its eager file reads, so categories and media are never loaded here.
     */
    private final IStaticContentManager delegateContentDatabaseManager;

    /**
     * Reads and writes every persisted list and tree; the per-library-book variants of its methods
     * keep each book's content in separate files from the main content.
     */
    private final FileContentStorage contentStorage;
    private final SharedPreferencesUtils sharedPreferenceManager;
    /**
     * Derived by refreshCurrentContentAppId; only getMenuCategory uses it, to prefer a MENU
     * category whose app id matches.
     */
    private String currentContentAppId;
    /**
     * Null selects the main content files; otherwise it names the library book whose files feed
     * categories, posts, quizzes, questions and extra media. Its first value comes from shared
     * preferences.
     */
    private String libraryBookDisplayedId;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile FileContentManager instance = null;

    /**
     * Content maps keyed by id. They start null, and the loaders treat null and empty the same
     * way, re-reading the file in both cases; clearEditoContent empties them rather than nulling
     * them, which still triggers a reload on the next access.
     */
    private Map<String, Media>                      medias;
    private Map<String, Category>                   categories;
    private Map<String, Post>                       posts;
    private Map<String, Question>                   questions;
    private Map<String, Quiz>                       quizzes;
    private Map<String, SponsorInfo>                sponsors;
    private Map<String, Event>                      events;
    private Map<String, ApplicationDescription>     applications;

    /**
     * Category lists of force-synced library books, keyed by book id and filled by
     * loadLibraryBookForceSyncContent. It is cleared whenever the main category map is rewritten,
     * so getFirstCategoryForContentTypeOfLibraryBook reloads the book afterwards.
     */
    private Map<String, List<Category>>             categoriesByLibraryBooks = new HashMap<>();

    /**
     * Both roots are built from the same ApiMyFuture read in readMyFuture, and storeMyFuture and
     * deleteStoredContent null them together.
     */
    private MyFutureBox                             schoolBasketRootBox;
    private MyFutureBox                             myFutureRootBox;
    /**
     * This cache and the ones below are filled lazily from storage by their getters; their store
     * methods write the file first and then invalidate the cache, so the next read comes from
     * disk.
     */
    private List<CoachingObjective>                 coachingObjectiveList;
    private LibraryBox                              libraryTreeRootBox;
    private ApiRanking                              ranking;
    /**
     * Starts as an empty list rather than null. storeLibraryBooksByScores clears it, and the
     * getter treats an empty list as unloaded and replaces it with whatever storage returns.
     */
    private List<LibraryBook>                       libraryBooksByScore = new ArrayList<>();

    /**
     * Nulled by storeAppConfigurations and deleteStoredContent so that getAppConfigurations
     * re-reads the file.
     */
    private AppConfigurations appConfigurations;

    /**
     * Private so that instances are created only through getInstance. The app id is always
     * computed, but categories and media are read eagerly only in file mode. Posts, quizzes and
     * questions wait for loadPostsAndQuizzes or the first lookup.
     */
    private FileContentManager(FileContentStorage contentStorage, SharedPreferencesUtils sharedPreferenceManager, IStaticContentManager delegate) {
        this.contentStorage = contentStorage;
        this.sharedPreferenceManager = sharedPreferenceManager;
        this.delegateContentDatabaseManager = delegate;
        // The displayed book must be known before refreshCurrentContentAppId runs and before the
        // file reads below, because it decides which files are read.
        this.libraryBookDisplayedId = sharedPreferenceManager.getCurrentLibraryBookDisplayed();
        refreshCurrentContentAppId();
        if (delegateContentDatabaseManager != null) {
            return;
        }
        // A null book id means the main category file; otherwise the displayed book's own category
        // file replaces it entirely.
        if (libraryBookDisplayedId == null) {
            writeCategoryListIntoMap(contentStorage.readCategoryContentFromFile());
        } else {
            writeCategoryListIntoMap(contentStorage.readCategoryContentFromLibraryBook(libraryBookDisplayedId));
        }
        loadMedias();
    }

    /**
     * Picks the first non-empty value among the displayed book id, the adam app id and the user
     * free adam app id. For example, with no book displayed and an empty adam app id, the user
     * free adam app id is used. All three can be empty, in which case
     * getFirstCategoryForContentTypeAndAppId falls back to matching on content type alone.
     */
    private void refreshCurrentContentAppId() {
        currentContentAppId = null;
        if (!TextUtils.isEmpty(libraryBookDisplayedId)) {
            currentContentAppId = libraryBookDisplayedId;
        }
        if (TextUtils.isEmpty(currentContentAppId)) {
            currentContentAppId = sharedPreferenceManager.getAdamAppId();
        }
        if (TextUtils.isEmpty(currentContentAppId)) {
            currentContentAppId = sharedPreferenceManager.getUserFreeAdamAppId();
        }
    }

    /**
     * Never consults the delegate; it asks file storage directly whether data of the given model
     * exists.
     */
    @Override
    public boolean isFileDataExists(FileContentStorageModel contentType) {
        return contentStorage.isContentDataExists(contentType);
    }

    /**
     * Order matters here. The id is set first, so that the app id and every loader read from the
     * new book. The categories are rewritten, which also clears categoriesByLibraryBooks. The
     * other maps are then nulled, because the IfEmpty loaders skip non-empty maps and would
     * otherwise keep the previous book's entries.
     */
    @Override
    public void initContentForSwitchedLibraryBook(String libraryBookId) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.initContentForSwitchedLibraryBook(libraryBookId);
            return;
        }
        libraryBookDisplayedId = libraryBookId;
        refreshCurrentContentAppId();
        if (libraryBookDisplayedId == null) {
            writeCategoryListIntoMap(contentStorage.readCategoryContentFromFile());
        } else {
            writeCategoryListIntoMap(contentStorage.readCategoryContentFromLibraryBook(libraryBookDisplayedId));
        }
        // Without these resets, loadPostsAndQuizzes and loadMedias would see filled maps and skip
        // reading the new book's files.
        posts = null;
        quizzes = null;
        questions = null;
        medias = null;
        loadPostsAndQuizzes();
        loadMedias();
    }

    /**
     * Each loader reads only when its map is null or empty, so calling this again after content is
     * loaded does no file work.
     */
    @Override
    public void loadPostsAndQuizzes() {
        if (delegateContentDatabaseManager != null) {
            // Do not reloads posts and quizzes since it is handled by content database
            return;
        }
        loadPostsIfEmpty();
        loadQuizzesIfEmpty();
        loadQuestionsIfEmpty();
    }

    /**
     * Double-checked locking. The unsynchronized first check avoids taking the lock once the
     * instance exists, and the second check inside the lock stops two threads from both
     * constructing it. Storage, preferences and delegate passed after the first successful call
     * are ignored.
     */
    public static FileContentManager getInstance(FileContentStorage storage, SharedPreferencesUtils sharedPreferenceManager, IStaticContentManager delegate) {
        if (instance == null) {
            synchronized (FileContentManager.class) {
                if (instance == null) {
                    instance = new FileContentManager(storage, sharedPreferenceManager, delegate);
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the whole media map with one sized to the list. When ids repeat, the last entry
     * wins, and the list must be non-null.
     */
    private void writeMediaListIntoMap(List<Media> medias) {
        this.medias = new HashMap<>(medias.size());
        for (int mediaIndex = 0, mediaCount = medias.size(); mediaIndex < mediaCount; mediaIndex++) {
            Media media =medias.get(mediaIndex);
            this.medias.put(media.getId(), media);
        }
    }

    /**
     * Unlike writeMediaListIntoMap, this merges into the existing map and creates the map only
     * when it is missing. An entry whose id is already present is overwritten by the new one.
     */
    private void addMediaListIntoMap(List<Media> medias) {
        if (this.medias == null) {
            this.medias = new HashMap<>(medias.size());
        }
        for (int mediaIndex = 0, mediaCount = medias.size(); mediaIndex < mediaCount; mediaIndex++) {
            Media media =medias.get(mediaIndex);
            this.medias.put(media.getId(), media);
        }
    }

    /**
     * A LinkedHashMap keeps the categories in the order the list gives them.
     * getFirstCategoryForContentType, getMenuCategory and getCategoryByTitle all return the first
     * match in that order. Clearing categoriesByLibraryBooks here forces book category lists to be
     * re-read against the new main set.
     */
    private void writeCategoryListIntoMap(List<Category> categories) {
        this.categories = new LinkedHashMap<>(categories.size());
        if (categoriesByLibraryBooks != null) {
            categoriesByLibraryBooks.clear();
        }
        for (int categoryIndex = 0, categoryCount = categories.size(); categoryIndex < categoryCount; categoryIndex++) {
            Category category = categories.get(categoryIndex);
            this.categories.put(category.id(), category);
        }
    }

    /**
     * Replaces the post map; HashMap ordering means getStoredPosts returns posts in no particular
     * order, and for a repeated id the later post wins.
     */
    private void writePostListIntoMap(List<Post> posts) {
        this.posts = new HashMap<>(posts.size());
        for (int postIndex = 0, postCount = posts.size(); postIndex < postCount; postIndex++) {
            Post post = posts.get(postIndex);
            this.posts.put(post.id(), post);
        }
    }

    /**
     * Replaces the question map. Both getQuestion and the question counts in
     * getNumberOfQuestionsInCategory resolve ids against it.
     */
    private void writeQuestionListIntoMap(List<Question> questions) {
        this.questions = new HashMap<>(questions.size());
        for (int questionIndex = 0, questionCount = questions.size(); questionIndex < questionCount; questionIndex++) {
            Question question = questions.get(questionIndex);
            this.questions.put(question.id(), question);
        }
    }

    /**
     * Replaces the quiz map; a later quiz with an id already present overwrites the earlier one.
     */
    private void writeQuizListIntoMap(List<Quiz> quizzes) {
        this.quizzes = new HashMap<>(quizzes.size());
        for (int quizIndex = 0, quizCount = quizzes.size(); quizIndex < quizCount; quizIndex++) {
            Quiz quiz = quizzes.get(quizIndex);
            this.quizzes.put(quiz.id(), quiz);
        }
    }

    /**
     * Replaces the sponsor map. Note that getSponsorsMap rebuilds this same field from the My
     * Future tree instead of the sponsor file.
     */
    private void writeSponsorListIntoMap(List<SponsorInfo> sponsors) {
        this.sponsors = new HashMap<>(sponsors.size());
        for (int sponsorIndex = 0, sponsorCount = sponsors.size(); sponsorIndex < sponsorCount; sponsorIndex++) {
            SponsorInfo sponsor = sponsors.get(sponsorIndex);
            this.sponsors.put(sponsor.id(), sponsor);
        }
    }

    /**
     * Replaces the event map; it always assigns a new map, so events is non-null right after this
     * returns.
     */
    private void writeEventListIntoMap(List<Event> events) {
        this.events = new HashMap<>(events.size());
        for (int eventIndex = 0, eventCount = events.size(); eventIndex < eventCount; eventIndex++) {
            Event event = events.get(eventIndex);
            this.events.put(event.id(), event);
        }
    }

    /**
     * Replaces the application map used by getApplicationDescription and by CATALOG_APPLICATION
     * children in getCategoryChildren.
     */
    private void writeApplicationListIntoMap(List<ApplicationDescription> applications) {
        this.applications = new HashMap<>(applications.size());
        for (int appIndex = 0, appCount = applications.size(); appIndex < appCount; appIndex++) {
            ApplicationDescription app = applications.get(appIndex);
            this.applications.put(app.id(), app);
        }
    }

    /**
     * In file mode, content that is not force-synced is merged into the live media map, so it is
     * visible at once. Force-synced content is only written to disk and enters memory later
     * through loadLibraryBookForceSyncContent. The list is then converted to API entities and
     * written to the main file or to the book's file.
     */
    @Override
    public void storeMediaList(List<Media> contentMedias, String libraryBookId, boolean forceSyncedContent) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.storeMediaList(contentMedias, libraryBookId, forceSyncedContent);
            return;
        }
        if (!forceSyncedContent) {
            addMediaListIntoMap(contentMedias);
        }
        // The raw List carries the inverse mapper's API entities to storage without naming their
        // type here.
        List medias = new ListMapper<>(new ApiMediaInverseMapper()).map(contentMedias);
        if (libraryBookId == null) {
            contentStorage.writeMediaContentToFile(medias);
        } else {
            contentStorage.writeMediaContentToFileForLibraryBook(medias, libraryBookId);
        }
    }

    /**
     * Returns a new list of the map's values on each call, or an empty list when no media map
     * exists yet. Changing the returned list does not affect the cache.
     */
    @Override
    public List<Media> getStoredMedias() {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getStoredMedias();
        }
        List<Media> mediaList = new ArrayList<>();
        if (medias != null) {
            for (Map.Entry<String, Media> mediaEntry : medias.entrySet()) {
                mediaList.add(mediaEntry.getValue());
            }
        }
        return mediaList;
    }

    /**
     * Runs only when the media map is null or empty. The main media file fills the map first, and
     * then the displayed book's media are merged over it, so a book entry overrides a main entry
     * with the same id.
     */
    private void loadMedias() {
        if (delegateContentDatabaseManager != null) {
            // Do not reloads medias since it is handled by content database
            return;
        }
        if (medias == null || medias.isEmpty()) {
            List<Media> mainMedias = contentStorage.readMediaContentFromFile();
            writeMediaListIntoMap(mainMedias);
            // The book's non-force-synced media file is tried first. The force-synced file is read
            // only when that list comes back empty. For example, 3 non-forced entries skip the
            // second read, while 0 entries trigger it.
            if (libraryBookDisplayedId != null) {
                List<Media> libraryBookMedias = contentStorage.readMediaContentFromLibraryBookNotForcedSynced(libraryBookDisplayedId);
                addMediaListIntoMap(libraryBookMedias);
                if (libraryBookMedias == null || libraryBookMedias.isEmpty()) {
                    libraryBookMedias = contentStorage.readMediaContentFromLibraryBook(libraryBookDisplayedId);
                    addMediaListIntoMap(libraryBookMedias);
                }
            }
        }
    }

    /**
     * Reads the book's non-force-synced media file on every call and bypasses the in-memory map.
     */
    @Override
    public List<Media> getMediasListForNotDownloadedLibraryBook(String libraryBookId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getMediasListForNotDownloadedLibraryBook(libraryBookId);
        }
        return contentStorage.readMediaContentFromLibraryBookNotForcedSynced(libraryBookId);
    }

    /**
     * Reads the main media file directly each time, without touching or refreshing the media map.
     */
    @Override
    public List<Media> getMainMedias() {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getMainMedias();
        }
        return contentStorage.readMediaContentFromFile();
    }

    /**
     * Looks the id up in the media map that loadMedias, storeMediaList or
     * loadLibraryBookForceSyncContent filled.
     */
    @Override
    public Media getMedium(String id) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getMedium(id);
        }
        if (medias == null || medias.isEmpty()) {
            getStoredMedias();
        }
        return medias.get(id);
    }

    @Override
    public File getMediumFile(Media medium) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getMediumFile(medium);
        }
        return contentStorage.getMediumFile(medium);
    }

    /**
     * Thumbnails exist only in delegate mode; the file-backed store has none, so it returns null.
     */
    @Override
    public File getMediumThumbnailFile(Media medium) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getMediumThumbnailFile(medium);
        }
        return null;
    }

    /**
     * Pairs the media with the file path FileContentStorage computes for it, and returns null for
     * a null media.
     */
    @Override
    public MediaWithFile getMediumWithFile(Media medium) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getMediumWithFile(medium);
        }
        if (medium == null) {
            return null;
        }
        File mediaFile = getMediumFile(medium);
        return new MediaWithFile(medium, mediaFile);
    }

    /**
     * Like getMediumThumbnailFile, this has no file-mode equivalent and yields null.
     */
    @Override
    public MediaWithFile getMediumThumbnailWithFile(Media medium) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getMediumThumbnailWithFile(medium);
        }
        return null;
    }

    /**
     * Looking up several media by id for a book is supported only by the delegate; file mode
     * returns an immutable empty list.
     */
    @Override
    public List<Media> getMediums(List<String> mediaIds, String libraryBookId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getMediums(mediaIds, libraryBookId);
        }
        return Collections.emptyList();
    }

    /**
     * File mode has no storage for chapter adaptives, so the list is dropped when there is no
     * delegate.
     */
    @Override
    public void storeChapterAdaptiveList(List<ApiChapterAdaptive> allAdaptives, String libraryBookId) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.storeChapterAdaptiveList(allAdaptives, libraryBookId);
        }
    }

    /**
     * Returns null in file mode, because storeChapterAdaptiveList never keeps adaptives without a
     * delegate.
     */
    @Override
    public ApiChapterAdaptive getAdaptiveForCategory(String categoryId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getAdaptiveForCategory(categoryId);
        }
        return null;
    }

    /**
     * Produces one entry per input media, in input order. A null element in the input produces a
     * null entry, because getMediumWithFile returns null for it. A null list gives an empty
     * result.
     */
    @Override
    public List<MediaWithFile> getMediaWithFileList(List<Media> medias) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getMediaWithFileList(medias);
        }
        List<MediaWithFile> result = new ArrayList<>();
        if (medias != null) {
            for (int i = 0, imageCount = medias.size(); i < imageCount; i++) {
                result.add(getMediumWithFile(medias.get(i)));
            }
        }
        return result;
    }

    /**
     * Removes the stored media files through storage; the in-memory media map is left as is.
     */
    @Override
    public void deleteAllMediaFiles() {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.deleteAllMediaFiles();
            return;
        }
        contentStorage.deleteMediaFiles();
    }

    /**
     * Storage decides the temporary location; getMediumFile gives the regular location for the
     * same media.
     */
    @Override
    public File getTemporaryMediumFile(Media media) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getTemporaryMediumFile(media);
        }
        return contentStorage.getTemporaryMediumFile(media);
    }

    /**
     * File mode keeps no per-book media id index, so it returns an immutable empty list.
     */
    @Override
    public List<String> getAllMediasIds(String libraryBookId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getAllMediasIds(libraryBookId);
        }
        return Collections.emptyList();
    }

    /**
     * Only the temporary media files are removed; regular media files stay.
     */
    @Override
    public void deleteTemporaryMediaFiles() {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.deleteTemporaryMediaFiles();
            return;
        }
        contentStorage.deleteTemporaryMediaFiles();
    }

    /**
     * Unlike storeMediaList, content that is not force-synced replaces the whole category map
     * rather than merging into it, which also clears categoriesByLibraryBooks. The categories are
     * then written as API entities to the main file or the book's file.
     */
    @Override
    public void storeCategoryList(List<Category> contentCategories, String libraryBookId, boolean forceSyncedContent) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.storeCategoryList(contentCategories, libraryBookId, forceSyncedContent);
            return;
        }
        if (!forceSyncedContent) {
            writeCategoryListIntoMap(contentCategories);
        }
        List categories = new ListMapper<>(new ApiCategoryInverseMapper()).map(contentCategories);
        if (libraryBookId == null) {
            contentStorage.writeCategoryContentToFile(categories);
        } else {
            contentStorage.writeCategoryContentToFileForLibraryBook(categories, libraryBookId);
        }
    }

    /**
     * Returns a new list of the categories in map insertion order, which is the order of the last
     * list written into the map.
     */
    @Override
    public List<Category> getStoredCategories() {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getStoredCategories();
        }
        List<Category> categoryList = new ArrayList<>();
        if (categories != null) {
            for (Map.Entry<String, Category> categoryEntry : categories.entrySet()) {
                categoryList.add(categoryEntry.getValue());
            }
        }
        return categoryList;
    }

    /**
     * Prefers the first MENU category whose app id equals currentContentAppId, ignoring case, and
     * otherwise takes the first MENU category of any app. For example, with MENU categories for
     * apps A and B and a current app id of B, the B menu is returned; with a current id matching
     * neither, the A menu is returned.
     */
    @Override
    public Category getMenuCategory() {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getMenuCategory();
        }
        Category appMenuCategory = getFirstCategoryForContentTypeAndAppId(ContentType.MENU, currentContentAppId);
        if (appMenuCategory != null) {
            return appMenuCategory;
        }
        return getFirstCategoryForContentType(ContentType.MENU);
    }

    /**
     * Without a delegate this reports false for every id, even one present in the category map;
     * use getCategory to check the cache.
     */
    @Override
    public boolean isCategoryExists(String contentCategoryId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.isCategoryExists(contentCategoryId);
        }
        return false;
    }

    /**
     * Only the delegate tracks which library books it holds; file mode returns an immutable empty
     * list.
     */
    @Override
    public List<String> getLibraryBookIdsInContentDatabase() {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getLibraryBookIdsInContentDatabase();
        }
        return Collections.emptyList();
    }

    /**
     * Returns null until a category list has been written into the map, and also for ids not in
     * it.
     */
    @Override
    public Category getCategory(String contentCategoryId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getCategory(contentCategoryId);
        }
        if (categories == null) {
            return null;
        }
        return categories.get(contentCategoryId);
    }

    /**
     * In file mode this is the same lookup as getCategory.
     */
    @Override
    public Category getCategoryById(String id) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getCategoryById(id);
        }
        return getCategory(id);
    }

    /**
     * The app id is ignored in file mode; there is a single category map per displayed book.
     */
    @Override
    public Category getCategory(String contentCategoryId, String appId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getCategory(contentCategoryId, appId);
        }
        return getCategory(contentCategoryId);
    }

    /**
     * File-mode categories hold child references, which getCategoryChildren resolves on demand, so
     * the plain lookup is returned and appId is not used.
     */
    @Override
    public Category getCategoryWithChildrenLoaded(String categoryId, String appId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getCategoryWithChildrenLoaded(categoryId, appId);
        }
        return getCategory(categoryId);
    }

    /**
     * Without a delegate, appId is ignored and the lookup goes through the id-based overload;
     * content must be non-null because its id is read.
     */
    @Override
    public Content getContentParent(Content content, String appId, ContentChildType forcedChildType) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getContentParent(content, appId, forcedChildType);
        }
        return getContentParent(content.id(), forcedChildType);
    }

    /**
     * Matches the first category, in map order, whose lower-cased title starts with the
     * lower-cased search text and whose content type is exactly the one requested. For example,
     * searching "math" with the matching type finds a category titled "Mathematics". Lower-casing
     * uses the default locale. A null title or a missing map yields null.
     */
    @Override
    public Category getCategoryByTitle(String categoryTitle, ContentType contentType) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getCategoryByTitle(categoryTitle, contentType);
        }
        Category result = null;
        boolean categoryFound = false;
        if (categories != null && categoryTitle != null) {
            for (Category category : categories.values()) {
                if (category != null && category.getTitle() != null && category.getTitle().toLowerCase().startsWith(categoryTitle.toLowerCase()) && contentType == category.getContentType()) {
                    result = category;
                    categoryFound = true;
                }
                if (categoryFound) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Resolves each favorite's contextId as a category and silently drops favorites whose id is
     * not found. A null list is treated as empty.
     */
    @Override
    public List<Category> getFavoriteCategories(List<Favorite> favoritesList) {
        List<Category> favoriteCategories = new ArrayList<>();
        for (Favorite favorite : favoritesList == null ? Collections.<Favorite>emptyList() : favoritesList) {
            Category favoriteCategory = getCategory(favorite.contextId());
            if (favoriteCategory != null) {
                favoriteCategories.add(favoriteCategory);
            }
        }
        return favoriteCategories;
    }

    /**
     * True only for CHAPTER categories with at least one post child that resolves and has
     * text-to-speech enabled. The loop stops at the first such post. The category must be
     * non-null.
     */
    @Override
    public boolean canBePodcasted(Category category) {
        if (category.getContentType() != ContentType.CHAPTER) {
            return false;
        }
        boolean hasTts = false;
        List<Post> posts = getCategoryPostChildren(category);
        for (Post post : posts) {
            if (post.getTextToSpeech()) {
                hasTts = true;
                break;
            }
        }
        return hasTts;
    }

    /**
     * Tries the child types in array order and returns the first parent found. For example, with
     * the types QUIZ and POST for an id that is only a post, the QUIZ lookup gives null and the
     * POST lookup gives the result.
     */
    @Override
    public Content getContentParent(String contentId, ContentChildType[] contentChildTypes) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getContentParent(contentId, contentChildTypes);
        }
        Content parent = null;
        for (int i = 0; i < contentChildTypes.length; i++) {
            parent = getContentParent(contentId, contentChildTypes[i]);
            if (parent != null) {
                break;
            }
        }
        return parent;
    }

    /**
     * A null id gives null. Posts, quizzes and categories use their linked parents list, while a
     * question's parent is its quiz. Types without a case, such as SPONSOR, EVENT or
     * CATALOG_APPLICATION, leave the result null.
     */
    @Override
    public Content getContentParent(String contentId, ContentChildType contentChildType) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getContentParent(contentId, contentChildType);
        }
        Content parent = null;
        if (contentId == null) {
            return null;
        }
        switch (contentChildType) {
            case POST: {
                parent = getPostParent(contentId);
                break;
            }
            case QUIZ: {
                parent = getQuizParent(contentId);
                break;
            }
            case QUESTION: {
                parent = getQuestionParent(contentId);
                break;
            }
            case CATEGORY: {
                parent = getCategoryParent(contentId);
                break;
            }
        }
        return parent;
    }

    /**
     * A question's parent is found through its quiz id rather than through a linked parents list.
     * The result is null when the question is unknown or has no quiz id.
     */
    private Content getQuestionParent(String questionId) {
        Question question = getQuestion(questionId);
        if (question != null && question.getQuizzId() != null) {
            return getQuiz(question.getQuizzId());
        }
        return null;
    }

    /**
     * Resolves every linked parent of a POST or CATEGORY type, in list order. Ids that do not
     * resolve are still added as null entries. Parents of other types are skipped. An unknown
     * category, or one with no parents, yields an immutable empty list.
     */
    @Override
    public List<Content> getCategoryParents(String categoryId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getCategoryParents(categoryId);
        }
        List<Content> parents = null;
        Category category = getCategory(categoryId);
        if (category != null) {
            parents = new ArrayList<>();
            List<ContentChild> parentList = category.getLinkedParentsList();
            if (parentList != null && !parentList.isEmpty()) {
                for (ContentChild parent : parentList) {
                    switch (parent.getType()) {
                        case POST:
                            parents.add(getPost(parent.getId()));
                            break;
                        case CATEGORY:
                            parents.add(getCategory(parent.getId()));
                            break;
                    }
                }
                return parents;
            }
        }
        return Collections.emptyList();
    }

    /**
     * The parent is the first linked parent that resolves, so the order of the parents list
     * decides which one wins.
     */
    private Content getCategoryParent(String categoryId) {
        Category category = getCategory(categoryId);
        if (category != null) {
            return getAvailableParent(category.getLinkedParentsList());
        }
        return null;
    }

    /**
     * Follows the same first-resolvable rule as getCategoryParent, applied to the quiz's linked
     * parents.
     */
    private Content getQuizParent(String quizId) {
        Quiz quiz = getQuiz(quizId);
        if (quiz != null) {
            return getAvailableParent(quiz.getLinkedParentsList());
        }
        return null;
    }

    /**
     * Follows the same first-resolvable rule, applied to the post's linked parents.
     */
    private Content getPostParent(String postId) {
        Post post = getPost(postId);
        if (post != null) {
            return getAvailableParent(post.getLinkedParentsList());
        }
        return null;
    }

    /**
     * Walks the list in order and stops at the first POST or CATEGORY entry that resolves. Entries
     * of other types, and ids missing from the maps, are passed over. For example, a list with a
     * missing category and then a known post returns the post. Null or empty lists give null.
     */
    private Content getAvailableParent(List<ContentChild> parentList) {
        Content parent = null;
        if (parentList != null && parentList.size() > 0) {
            for (ContentChild contentChild : parentList) {
                switch (contentChild.getType()) {
                    case POST:
                        parent = getPost(contentChild.getId());
                        break;
                    case CATEGORY:
                        parent = getCategory(contentChild.getId());
                        break;
                }
                if (parent != null) {
                    break;
                }
            }
        }
        return parent;
    }

    /**
     * Keeps only POST children that resolve in the post map, in the category's child order; the
     * category's child list must be non-null.
     */
    private List<Post> getCategoryPostChildren(Category category) {
        List<Post> postChildren = new ArrayList<>();
        for (int i = 0, childCount = category.getChildList().size(); i < childCount; i++) {
            ContentChild child = category.getChildList().get(i);
            if (child.getType() != ContentChildType.POST) {
                continue;
            }
            Post post = getPost(child.getId());
            if (post != null) {
                postChildren.add(post);
            }
        }
        return postChildren;
    }

    /**
     * Keeps only children whose type is in the requested set, resolves each through its type's
     * getter, and skips ids that do not resolve. Results follow the category's child order. The
     * list is raw because it mixes content types. A null category gives an empty list. The
     * sponsor, event and application getters may read their own files during this.
     */
    @Override
    public List<Content> getCategoryChildren(Category parentCategory, EnumSet<ContentChildType> contentChildTypes) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getCategoryChildren(parentCategory, contentChildTypes);
        }
        List categoryChildContents = new ArrayList<>();
        if (parentCategory != null) {
            List<ContentChild> categoryChildren = parentCategory.getChildList();
            for (int i = 0, childCount = categoryChildren.size(); i < childCount; i++) {
                ContentChild contentChild = categoryChildren.get(i);
                ContentChildType contentChildType = contentChild.getType();
                if (!contentChildTypes.contains(contentChildType)) {
                    continue;
                }
                Object childContent = null;
                String childContentId = contentChild.getId();
                switch (contentChildType) {
                    case POST:
                        childContent = getPost(childContentId);
                        break;
                    case QUIZ:
                        childContent = getQuiz(childContentId);
                        break;
                    case QUESTION:
                        childContent = getQuestion(childContentId);
                        break;
                    case CATEGORY:
                        childContent = getCategory(childContentId);
                        break;
                    case SPONSOR:
                        childContent = getSponsor(childContentId);
                        break;
                    case EVENT:
                        childContent = getEvent(childContentId);
                        break;
                    case CATALOG_APPLICATION:
                        childContent = getApplicationDescription(childContentId);
                        break;
                }
                if (childContent != null) {
                    categoryChildContents.add(childContent);
                }
            }
        }
        return categoryChildContents;
    }

    /**
     * Grouping chapters by discipline is done only by the delegate; file mode returns a new empty
     * map.
     */
    @Override
    public Map<Category, List<Category>> getCategoryChaptersByDiscipline(Category currentCategory, boolean withMenuChild) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getCategoryChaptersByDiscipline(currentCategory, withMenuChild);
        }
        return new HashMap<>();
    }

    /**
     * Returns the menu category's CATEGORY children. The double cast through List<?> is needed
     * because getCategoryChildren returns List<Content>; the list holds only Category objects,
     * since only CATEGORY children are requested.
     */
    @Override
    public List<Category> getCategoriesInMenu() {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getCategoriesInMenu();
        }
        Category menu = getMenuCategory();
        EnumSet<ContentChildType> contentChildTypes = EnumSet.of(ContentChildType.CATEGORY);
        return (List<Category>) (List<?>) getCategoryChildren(menu, contentChildTypes);
    }

    /**
     * Walks the tree recursively. Any post marks courses as available. A question, or a quiz whose
     * question reference list is non-empty, marks quizzes as available. The loop stops as soon as
     * both are true. For example, a subcategory holding one post plus a quiz with two question
     * references gives (true, true). Quiz questions are counted by reference here, without
     * checking that they resolve.
     */
    @Override
    public Pair<Boolean, Boolean> areCourseAndQuizAvailableInDiscipline(Category currentCategory) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.areCourseAndQuizAvailableInDiscipline(currentCategory);
        }
        boolean coursesAvailable = false;
        boolean quizzesAvailable = false;
        List<Content> categoryChildren = getCategoryChildren(currentCategory, EnumSet.allOf(ContentChildType.class));
        for (int contentIndex = 0, childCount = categoryChildren.size(); contentIndex < childCount; contentIndex++) {
            Content childContent = categoryChildren.get(contentIndex);
            if (childContent instanceof Category) {
                Pair<Boolean, Boolean> subCategoryCoursesAndQuizzesDetails = areCourseAndQuizAvailableInDiscipline((Category) childContent);
                coursesAvailable = coursesAvailable || subCategoryCoursesAndQuizzesDetails.first;
                quizzesAvailable = quizzesAvailable || subCategoryCoursesAndQuizzesDetails.second;
            } else if (childContent instanceof Post) {
                coursesAvailable = true;
            } else if (childContent instanceof Question || (childContent instanceof Quiz && ((Quiz) childContent).getQuestionList().size() > 0)) {
                quizzesAvailable = true;
            }
            if (coursesAvailable && quizzesAvailable) {
                break;
            }
        }
        return new Pair<>(coursesAvailable, quizzesAvailable);
    }

    /**
     * A direct child category of type ANNALS answers true. A child flagged as a sub-discipline of
     * annals is searched recursively, and its false result lets the loop continue with the next
     * child.
     */
    @Override
    public boolean isAnnalsAvailableInDiscipline(Category currentCategory) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.isAnnalsAvailableInDiscipline(currentCategory);
        }
        boolean annalsAvailable = false;
        List<Content> categoryChildren = getCategoryChildren(currentCategory, EnumSet.allOf(ContentChildType.class));
        for (int contentIndex = 0, childCount = categoryChildren.size(); contentIndex < childCount; contentIndex++) {
            Content childContent = categoryChildren.get(contentIndex);
            if (childContent instanceof Category && ContentType.ANNALS == ((Category) childContent).getContentType()) {
                annalsAvailable = true;
            } else if (childContent instanceof Category && ((Category) childContent).isSubDisciplineAnnals()) {
                annalsAvailable = isAnnalsAvailableInDiscipline((Category) childContent);
            }
            if (annalsAvailable) {
                break;
            }
        }
        return annalsAvailable;
    }

    /**
     * Like storeCategoryList, content that is not force-synced replaces the whole post map before
     * the API form is written to the main file or the book's file.
     */
    @Override
    public void storePostList(List<Post> contentPosts, String libraryBookId, boolean forceSyncedContent) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.storePostList(contentPosts, libraryBookId, forceSyncedContent);
            return;
        }
        if (!forceSyncedContent) {
            writePostListIntoMap(contentPosts);
        }
        List posts = new ListMapper<>(new ApiPostInverseMapper()).map(contentPosts);
        if (libraryBookId == null) {
            contentStorage.writePostContentToFile(posts);
        } else {
            contentStorage.writePostContentToFileForLibraryBook(posts, libraryBookId);
        }
    }

    /**
     * Reads from the displayed book's post file when a book is set, otherwise from the main file.
     * A map that already holds entries is left untouched.
     */
    private void loadPostsIfEmpty() {
        if (posts == null || posts.isEmpty()) {
            if (libraryBookDisplayedId == null) {
                writePostListIntoMap(contentStorage.readPostContentFromFile());
            } else {
                writePostListIntoMap(contentStorage.readPostContentFromLibraryBook(libraryBookDisplayedId));
            }
        }
    }

    /**
     * Returns a new list of cached posts, or an empty list before any post is loaded; values come
     * out in hash order.
     */
    @Override
    public List<Post> getStoredPosts() {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getStoredPosts();
        }
        List<Post> postList = new ArrayList<>();
        if (posts != null) {
            for (Map.Entry<String, Post> postEntry : posts.entrySet()) {
                postList.add(postEntry.getValue());
            }
        }
        return postList;
    }

    /**
     * Loads posts from file on first use, so callers need not call loadPostsAndQuizzes beforehand.
     */
    @Override
    public Post getPost(String postId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getPost(postId);
        }
        if (posts == null || posts.isEmpty()) {
            loadPostsIfEmpty();
        }
        return posts.get(postId);
    }

    /**
     * Always replaces the question map and always writes the main question file; there is no
     * library-book or force-sync variant here.
     */
    @Override
    public void storeQuestionList(List<Question> contentQuestions) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.storeQuestionList(contentQuestions);
            return;
        }
        writeQuestionListIntoMap(contentQuestions);
        List<ApiQuestion> questions = new ListMapper<>(new ApiQuestionInverseMapper()).map(contentQuestions);
        contentStorage.writeQuestionContentToFile(questions);
    }

    /**
     * Writes the API entities to file first, then replaces the question map by mapping each entry,
     * unless the content is force-synced or the list is null. Force-synced questions enter memory
     * only through loadLibraryBookForceSyncContent.
     */
    @Override
    public void storeApiQuestionList(List<ApiQuestion> contentApiQuestions, String libraryBookId, boolean forceSyncContent) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.storeApiQuestionList(contentApiQuestions, libraryBookId, forceSyncContent);
            return;
        }
        if (libraryBookId == null) {
            contentStorage.writeQuestionContentToFile(contentApiQuestions);
        } else {
            contentStorage.writeQuestionContentToFileForLibraryBook(contentApiQuestions, libraryBookId);
        }
        if (!forceSyncContent && contentApiQuestions != null) {
            this.questions = new HashMap<>(contentApiQuestions.size());
            ApiQuestionMapper mapper = new ApiQuestionMapper();
            for (int questionIndex = 0, questionCount = contentApiQuestions.size(); questionIndex < questionCount; questionIndex++) {
                Question question = mapper.map(contentApiQuestions.get(questionIndex));
                this.questions.put(question.id(), question);
            }
        }
    }

    /**
     * Does not load on demand. It returns null while the question map is empty, and relies on
     * loadPostsAndQuizzes, getQuiz or a store call having filled the map.
     */
    @Override
    public Question getQuestion(String questionId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getQuestion(questionId);
        }
        if (questions != null && !questions.isEmpty()) {
            return questions.get(questionId);
        }
        return null;
    }

    @Override
    public List<Question> getQuestionsForQuiz(String quizId, String libraryBookId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getQuestionsForQuiz(quizId, libraryBookId);
        }
        return Collections.emptyList();
    }

    /**
     * Same source choice as loadPostsIfEmpty: the displayed book's file when a book is set,
     * otherwise the main file.
     */
    private void loadQuestionsIfEmpty() {
        if (questions == null || questions.isEmpty()) {
            if (libraryBookDisplayedId == null) {
                writeQuestionListIntoMap(contentStorage.readQuestionContentFromFile());
            } else {
                writeQuestionListIntoMap(contentStorage.readQuestionContentFromLibraryBook(libraryBookDisplayedId));
            }
        }
    }

    /**
     * Questions nested in the quizzes are flattened and stored first. The quizzes are then mapped
     * to domain objects, with duplicate ids collapsed so that the last one wins, and passed to
     * storeQuizList. That method maps them back to API entities for writing. For example, two
     * quizzes sharing an id are stored once. A null list stores nothing.
     */
    @Override
    public void storeApiQuizList(List<ApiQuiz> contentQuizzes, String libraryBookId, boolean forceSyncedContent) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.storeApiQuizList(contentQuizzes, libraryBookId, forceSyncedContent);
            return;
        }
        if (contentQuizzes == null) {
            return;
        }
        List<ApiQuestion> questions = getApiQuestionListFromQuizzes(contentQuizzes);
        storeApiQuestionList(questions, libraryBookId, forceSyncedContent);
        Map<String, Quiz> quizMap = new HashMap<>(contentQuizzes.size());
        ApiQuizMapper mapper = new ApiQuizMapper();
        for (int quizIndex = 0, quizCount = contentQuizzes.size(); quizIndex < quizCount; quizIndex++) {
            Quiz quiz = mapper.map(contentQuizzes.get(quizIndex));
            quizMap.put(quiz.id(), quiz);
        }
        storeQuizList(new ArrayList<>(quizMap.values()), libraryBookId, forceSyncedContent);
    }

    /**
     * Collects every question of every quiz into one list, one per question id. A later quiz's
     * question replaces an earlier one with the same id, and the HashMap loses the original order.
     */
    private List<ApiQuestion> getApiQuestionListFromQuizzes(List<ApiQuiz> contentQuizzes) {
        Map<String, ApiQuestion> questionMap = new HashMap<>();
        if (contentQuizzes != null) {
            for (ApiQuiz apiQuiz : contentQuizzes) {
                if (apiQuiz.questions != null) {
                    for (ApiQuestion question : apiQuiz.questions) {
                        questionMap.put(question.id, question);
                    }
                }
            }
        }
        return new ArrayList<>(questionMap.values());
    }

    /**
     * Writes the quizzes' questions and then the quizzes themselves to the given file, each tagged
     * with its FileContentStorageModel. The quizzes pass through ApiQuizMapper and
     * ApiQuizInverseMapper first, so the written form matches what storeQuizList writes. Nothing
     * is written when the quizzes hold no questions.
     */
    @Override
    public void rewriteApiQuizList(List<ApiQuiz> apiQuizzes, File fileQuizzes) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.rewriteApiQuizList(apiQuizzes, fileQuizzes);
            return;
        }
        if (apiQuizzes != null) {
            List<ApiQuestion> apiQuestions = getApiQuestionListFromQuizzes(apiQuizzes);
            if (apiQuestions.isEmpty()) {
                return;
            }
            contentStorage.writeJSONContentToFileWithLoganSquare(apiQuestions, fileQuizzes, FileContentStorageModel.QUESTION);
            List<Quiz> quizzes = new ListMapper<>(new ApiQuizMapper()).map(apiQuizzes);
            apiQuizzes = new ListMapper<>(new ApiQuizInverseMapper()).map(quizzes);
            contentStorage.writeJSONContentToFileWithLoganSquare(apiQuizzes, fileQuizzes, FileContentStorageModel.QUIZ);
        }
    }

    /**
     * Replaces the quiz map unless the content is force-synced, then writes the API form to the
     * main file or the book's file.
     */
    @Override
    public void storeQuizList(List<Quiz> contentQuizzes, String libraryBookId, boolean forceSyncedContent) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.storeQuizList(contentQuizzes, libraryBookId, forceSyncedContent);
            return;
        }
        if (!forceSyncedContent) {
            writeQuizListIntoMap(contentQuizzes);
        }
        List<ApiQuiz> quizzes = new ListMapper<>(new ApiQuizInverseMapper()).map(contentQuizzes);
        if (libraryBookId == null) {
            contentStorage.writeQuizContentToFile(quizzes);
        } else {
            contentStorage.writeQuizContentToFileForLibraryBook(quizzes, libraryBookId);
        }
    }

    /**
     * When quizzes are missing, questions are loaded too. Question-based lookups such as
     * getQuestionParent and the question counts then work once a quiz has been read.
     */
    @Override
    public Quiz getQuiz(String quizId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getQuiz(quizId);
        }
        if (quizzes == null || quizzes.isEmpty()) {
            loadQuizzesIfEmpty();
            loadQuestionsIfEmpty();
        }
        return quizzes.get(quizId);
    }

    /**
     * Listing all quizzes per book is available only through the delegate; file mode returns a new
     * empty map.
     */
    @Override
    public Map<String, Quiz> getAllQuizzes(String contentLibraryBookId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getAllQuizzes(contentLibraryBookId);
        }
        return new HashMap<>();
    }

    /**
     * Same source choice as the other loaders; a non-empty quiz map is kept as is.
     */
    private void loadQuizzesIfEmpty() {
        if (quizzes == null || quizzes.isEmpty()) {
            if (libraryBookDisplayedId == null) {
                writeQuizListIntoMap(contentStorage.readQuizContentFromFile());
            } else {
                writeQuizListIntoMap(contentStorage.readQuizContentFromLibraryBook(libraryBookDisplayedId));
            }
        }
    }

    /**
     * Never checks the delegate. It caches the given sponsors, writes them, and then replaces the
     * cache with what storage reads back from the sponsor file, so the map reflects the file's
     * contents.
     */
    @Override
    public void storeSponsorList(List<SponsorInfo> contentSponsors) {
        writeSponsorListIntoMap(contentSponsors);
        List sponsors = new ListMapper<>(new ApiSponsorInverseMapper()).map(contentSponsors);
        contentStorage.writeSponsorContentToFile(sponsors);
        writeSponsorListIntoMap(contentStorage.readSponsorContentFromFile());
    }

    /**
     * When the map is null, it is built from the My Future tree through getSponsorsMap. The result
     * stays null, giving a null lookup, when no tree with children exists.
     */
    @Override
    public SponsorInfo getSponsor(String sponsorId) {
        if (sponsors == null) {
            getSponsorsMap();
        }
        if (sponsors == null) {
            return null;
        }
        return sponsors.get(sponsorId);
    }

    /**
     * A null or empty map is rebuilt from the sponsor entries in the My Future tree, reading the
     * tree from file first if needed. The result can be null when no tree, or no root children,
     * exists.
     */
    @Override
    public Map<String, SponsorInfo> getSponsorsMap() {
        if (sponsors == null || sponsors.isEmpty()) {
            if (myFutureRootBox == null) {
                readMyFuture();
            }
            if (myFutureRootBox != null && myFutureRootBox.getChildren() != null) {
                sponsors = new HashMap<>();
                addSponsorInfoChildrenToMap(myFutureRootBox, sponsors);
            }
        }
        return sponsors;
    }

    /**
     * Depth-first walk of the tree. Sponsor items with an empty id are skipped, nested boxes are
     * descended into, and a sponsor id seen twice keeps the later item.
     */
    private void addSponsorInfoChildrenToMap(MyFutureBox currentBox, Map<String, SponsorInfo> sponsors) {
        if (currentBox.getChildren() == null || currentBox.getChildren().isEmpty()) {
            return;
        }
        for (MyFutureItem child : currentBox.getChildren()) {
            if (child instanceof SponsorInfo && !TextUtils.isEmpty(((SponsorInfo) child).id())) {
                sponsors.put(((SponsorInfo) child).id(), (SponsorInfo) child);
            } else if (child instanceof MyFutureBox) {
                addSponsorInfoChildrenToMap((MyFutureBox) child, sponsors);
            }
        }
    }

    /**
     * Fills the map, writes the file and then nulls the map, so the next getEvent or getEventsMap
     * re-reads the events from the file just written.
     */
    @Override
    public void storeEventList(List<Event> contentEvents) {
        writeEventListIntoMap(contentEvents);
        List events = new ListMapper<>(new ApiEventMapperInverse()).map(contentEvents);
        contentStorage.writeEventContentToFile(events);
        this.events = null;
    }

    /**
     * Reads the event file only when the map is null. An empty map that exists is not re-read
     * here, unlike in getEventsMap.
     */
    @Override
    public Event getEvent(String eventId) {
        if (events == null) {
            writeEventListIntoMap(contentStorage.readEventContentFromFile());
        }
        if (events == null) {
            return null;
        }
        return events.get(eventId);
    }

    /**
     * Re-reads the event file whenever the map is null or empty before returning it.
     */
    @Override
    public Map<String, Event> getEventsMap() {
        if (events == null || events.isEmpty()) {
            writeEventListIntoMap(contentStorage.readEventContentFromFile());
        }
        return events;
    }

    /**
     * Replaces the cached applications and writes their API form; no delegate check, and the cache
     * is kept rather than re-read.
     */
    @Override
    public void storeApplicationList(List<ApplicationDescription> applications) {
        writeApplicationListIntoMap(applications);
        List apiApplications = new ListMapper<>(new ApiApplicationDescriptionInverseMapper()).map(applications);
        contentStorage.writeApplicationContentToFile(apiApplications);
    }

    /**
     * Reads the application file only when the map is null; after deleteStoredContent the map is
     * empty but non-null, so it is not re-read.
     */
    @Override
    public ApplicationDescription getApplicationDescription(String applicationId) {
        if (applications == null) {
            writeApplicationListIntoMap(contentStorage.readApplicationContentFromFile());
        }
        return applications.get(applicationId);
    }

    /**
     * Writes the objectives and drops the cache; the given list itself is not kept in memory.
     */
    @Override
    public void storeCoachingObjectiveList(List<CoachingObjective> contentCoachingObjects) {
        List coachingObjectives = new ListMapper<>(new ApiCoachingObjectiveInverseMapper()).map(contentCoachingObjects);
        contentStorage.writeCoachingObjectiveToFile(coachingObjectives);
        this.coachingObjectiveList = null;
    }

    /**
     * Reloads when the list is null or empty, and returns the list storage produced, not a copy.
     */
    @Override
    public List<CoachingObjective> getCoachingObjectiveList() {
        if (coachingObjectiveList == null || coachingObjectiveList.isEmpty()) {
            coachingObjectiveList = contentStorage.readCoachingObjective();
        }
        return coachingObjectiveList;
    }

    /**
     * The ranking is stored as a one-element list, and the cache is nulled so getRanking reads it
     * back.
     */
    @Override
    public void storeRanking(ApiRanking contentRanking) {
        contentStorage.writeRanking(Collections.singletonList(contentRanking));
        this.ranking = null;
    }

    /**
     * Reads the ranking file only while the cached value is null.
     */
    @Override
    public ApiRanking getRanking() {
        if (ranking == null) {
            ranking = contentStorage.readRanking();
        }
        return ranking;
    }

    /**
     * Writes the API form of the books, then empties the cached list so getLibraryBooksByScores
     * reloads from file.
     */
    @Override
    public void storeLibraryBooksByScores(List<LibraryBook> librayBooksByScore) {
        List apiLibraryBooks = new ListMapper<>(new ApiLibraryBookInverseMapper()).map(librayBooksByScore);
        contentStorage.writeLibraryBooksByScore(apiLibraryBooks);
        if (libraryBooksByScore != null) {
            libraryBooksByScore.clear();
        }
    }

    /**
     * An empty list counts as not loaded, so a file with no books is re-read on every call.
     */
    @Override
    public List<LibraryBook> getLibraryBooksByScores() {
        if (libraryBooksByScore == null || libraryBooksByScore.isEmpty()) {
            libraryBooksByScore = contentStorage.readLibraryBooksByScore();
        }
        return libraryBooksByScore;
    }

    /**
     * Writes the inverse-mapped library tree and nulls the root so getLibrary reads it back from
     * file.
     */
    @Override
    public void storeLibrary(LibraryBox libraryBox) {
        ApiLibraryBox apiLibraryBox = new ApiLibraryBoxInverseMapper().map(libraryBox);
        contentStorage.writeLibrary(apiLibraryBox);
        this.libraryTreeRootBox = null;
    }

    /**
     * Reads the library tree once and serves the cached root until storeLibrary or
     * deleteStoredContent resets it.
     */
    @Override
    public LibraryBox getLibrary() {
        if (libraryTreeRootBox == null) {
            libraryTreeRootBox = contentStorage.readLibrary();
        }
        return libraryTreeRootBox;
    }

    /**
     * Sponsors are invalidated together with both tree roots, because getSponsorsMap derives them
     * from the My Future tree.
     */
    @Override
    public void storeMyFuture(ApiMyFuture apiMyFuture) {
        contentStorage.writeMyFuture(apiMyFuture);
        myFutureRootBox = null;
        schoolBasketRootBox = null;
        sponsors = null;
    }

    /**
     * Only the delegate tracks force-synced books being closed; file mode does nothing.
     */
    @Override
    public void onLibraryBookForceSyncedClosed(String libraryBookId) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.onLibraryBookForceSyncedClosed(libraryBookId);
        }
    }

    /**
     * Chapters per discipline are available only through the delegate; file mode returns an
     * immutable empty list.
     */
    @Override
    public List<Category> getCategoryChaptersForDiscipline(Category discipline, boolean addSubDisciplines) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getCategoryChaptersForDiscipline(discipline, addSubDisciplines);
        }
        return Collections.emptyList();
    }

    /**
     * Batch post lookup by id for a book is delegate-only; file mode returns an immutable empty
     * list.
     */
    @Override
    public List<Post> getPosts(List<String> postIds, String libraryBookId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getPosts(postIds, libraryBookId);
        }
        return Collections.emptyList();
    }

    /**
     * A single file read fills both the My Future root and the school basket root. The read
     * happens only while the My Future root is null, so a file without a My Future part is read
     * again on each call.
     */
    @Override
    public MyFutureBox readMyFuture() {
        if (myFutureRootBox == null) {
            ApiMyFuture apiMyFuture = contentStorage.readMyFuture();
            if (apiMyFuture != null && apiMyFuture.myFuture != null) {
                myFutureRootBox = new ApiMyFutureBoxMapper().map(apiMyFuture.myFuture);
            }
            if (apiMyFuture != null && apiMyFuture.schoolBasket != null) {
                schoolBasketRootBox = new ApiMyFutureBoxMapper().map(apiMyFuture.schoolBasket);
            }
        }
        return myFutureRootBox;
    }

    /**
     * Reaches the school basket through readMyFuture, which re-reads only when the My Future root
     * is also null.
     */
    @Override
    public MyFutureBox readSchoolBasketRootBox() {
        if (schoolBasketRootBox == null) {
            readMyFuture();
        }
        return schoolBasketRootBox;
    }

    /**
     * Deletes the stored files first, then clears or nulls every cache, including the content maps
     * through clearEditoContent. Maps are emptied rather than nulled, so the loaders that treat
     * empty as unloaded will re-read.
     */
    @Override
    public void deleteStoredContent() {
        appConfigurations = null;
        contentStorage.deleteStoredContent();
        clearEditoContent();
        if (sponsors != null) {
            sponsors.clear();
        }
        myFutureRootBox = null;
        schoolBasketRootBox = null;
        if (events != null) {
            events.clear();
        }
        if (applications != null) {
            applications.clear();
        }
        if (coachingObjectiveList != null) {
            coachingObjectiveList.clear();
        }
        ranking = null;
        libraryTreeRootBox = null;
        if (libraryBooksByScore != null) {
            libraryBooksByScore.clear();
        }
    }

    /**
     * Empties the content maps and the per-book category lists without touching any file. Because
     * loaders treat an empty map as unloaded, the next lookup reads the files again.
     */
    @Override
    public void clearEditoContent() {
        if (medias != null) {
            medias.clear();
        }
        if (this.categories != null) {
            this.categories.clear();
        }
        if (this.posts != null) {
            this.posts.clear();
        }
        if (this.questions != null) {
            this.questions.clear();
        }
        if (this.quizzes != null) {
            this.quizzes.clear();
        }
        if (categoriesByLibraryBooks != null) {
            categoriesByLibraryBooks.clear();
        }
    }

    /**
     * Counts posts in the whole subtree: each sub-category adds its own recursive count and each
     * direct post adds one. For example, a category with one post and a sub-category holding two
     * posts gives 3.
     */
    @Override
    public int getNumberOfCoursesInCategory(Category currentCategory) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getNumberOfCoursesInCategory(currentCategory);
        }
        int coursesCount = 0;
        List<Content> categoryChildren = getCategoryChildren(currentCategory, EnumSet.allOf(ContentChildType.class));
        for (int contentIndex = 0, childCount = categoryChildren.size(); contentIndex < childCount; contentIndex++) {
            Content childContent = categoryChildren.get(contentIndex);
            if (childContent instanceof Category) {
                coursesCount += getNumberOfCoursesInCategory((Category) childContent);
            } else if (childContent instanceof Post) {
                coursesCount++;
            }
        }
        return coursesCount;
    }

    /**
     * Each sub-category adds its recursive count, and each direct question adds one. A quiz adds
     * only the question references that resolve in the question map. For example, a quiz
     * referencing 3 questions of which 2 are cached adds 2.
     */
    @Override
    public int getNumberOfQuestionsInCategory(Category currentCategory) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getNumberOfQuestionsInCategory(currentCategory);
        }
        int questionCount = 0;
        List<Content> categoryChildren = getCategoryChildren(currentCategory, EnumSet.allOf(ContentChildType.class));
        for (int contentIndex = 0, childCount = categoryChildren.size(); contentIndex < childCount; contentIndex++) {
            Content childContent = categoryChildren.get(contentIndex);
            if (childContent instanceof Category) {
                questionCount += getNumberOfQuestionsInCategory((Category) childContent);
            } else if (childContent instanceof Quiz) {
                Quiz quiz = (Quiz) childContent;
                List<ContentChild> questions = quiz.getQuestionList();
                for (int questionIndex = 0, quizCount = questions.size(); questionIndex < quizCount; questionIndex++) {
                    Question question = getQuestion(questions.get(questionIndex).getId());
                    if (question != null) {
                        questionCount++;
                    }
                }
            } else if (childContent instanceof Question) {
                questionCount++;
            }
        }
        return questionCount;
    }

    /**
     * Returns the first category of the type in insertion order, or null when none matches or no
     * map is loaded; contentType must be non-null.
     */
    @Override
    public Category getFirstCategoryForContentType(ContentType contentType) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getFirstCategoryForContentType(contentType);
        }
        Category category = null;
        if (categories != null) {
            for (Map.Entry<String, Category> categoryEntry: categories.entrySet()) {
                Category categoryEntryValue = categoryEntry.getValue();
                if (contentType.equals(categoryEntryValue.getContentType())) {
                    category = categoryEntryValue;
                    break;
                }
            }
        }
        return category;
    }

    /**
     * With an empty app id this falls back to matching on type alone. Otherwise both the type and
     * the app id must match, with the app id compared ignoring case.
     */
    private Category getFirstCategoryForContentTypeAndAppId(ContentType contentType, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return getFirstCategoryForContentType(contentType);
        }
        Category category = null;
        if (categories != null) {
            for (Map.Entry<String, Category> categoryEntry: categories.entrySet()) {
                Category categoryEntryValue = categoryEntry.getValue();
                if (contentType.equals(categoryEntryValue.getContentType()) && appId.equalsIgnoreCase(categoryEntryValue.getAppId())) {
                    category = categoryEntryValue;
                    break;
                }
            }
        }
        return category;
    }

    /**
     * Reads the configuration file only while the cached value is null.
     */
    @Override
    public AppConfigurations getAppConfigurations() {
        if (appConfigurations == null) {
            appConfigurations = contentStorage.readAppConfigurationFromFile();
        }
        return appConfigurations;
    }

    /**
     * Writes the inverse-mapped configuration and drops the cache, so the next
     * getAppConfigurations reads what was written.
     */
    @Override
    public void storeAppConfigurations(AppConfigurations configurations) {
        contentStorage.writeAppConfigurationToFile(new ApiAppConfigurationInverseMapper().map(configurations));
        this.appConfigurations = null;
    }

    /**
     * This implementation reports false in both modes, whatever files or delegate exist.
     */
    @Override
    public boolean hasStoredContent() {
        return false;
    }

    /**
     * The main maps are loaded first, so that they are non-null before the puts below. The book's
     * categories, quizzes, questions, posts and media are then merged into them, overwriting
     * entries with the same id. The book's category list is also kept in categoriesByLibraryBooks.
     */
    @Override
    public void loadLibraryBookForceSyncContent(String libraryBookId) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.loadLibraryBookForceSyncContent(libraryBookId);
            return;
        }
        loadPostsIfEmpty();
        loadQuizzesIfEmpty();
        loadQuestionsIfEmpty();
        loadMedias();
        List<Category> categories = contentStorage.readCategoryContentFromLibraryBook(libraryBookId);
        for (Category category : categories) {
            this.categories.put(category.id(), category);
        }
        // Recording the list here stops getFirstCategoryForContentTypeOfLibraryBook from reloading
        // the book on its next call.
        categoriesByLibraryBooks.put(libraryBookId, categories);
        List<Quiz> quizList = contentStorage.readQuizContentFromLibraryBook(libraryBookId);
        for (Quiz quiz : quizList) {
            this.quizzes.put(quiz.id(), quiz);
        }
        List<Question> questionList = contentStorage.readQuestionContentFromLibraryBook(libraryBookId);
        for (Question question : questionList) {
            this.questions.put(question.id(), question);
        }
        List<Post> postList = contentStorage.readPostContentFromLibraryBook(libraryBookId);
        for (Post post : postList) {
            this.posts.put(post.id(), post);
        }
        List<Media> mediaList = contentStorage.readMediaContentFromLibraryBook(libraryBookId);
        for (Media media : mediaList) {
            this.medias.put(media.getId(), media);
        }
    }

    /**
     * Loads the book through loadLibraryBookForceSyncContent when its category list is not cached.
     * It then searches only that book's categories, in file order, for the first one of the given
     * type.
     */
    @Override
    public Category getFirstCategoryForContentTypeOfLibraryBook(ContentType contentType, String libraryBookId) {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getFirstCategoryForContentTypeOfLibraryBook(contentType, libraryBookId);
        }
        if (categoriesByLibraryBooks == null || categoriesByLibraryBooks.isEmpty() || !categoriesByLibraryBooks.containsKey(libraryBookId)) {
            loadLibraryBookForceSyncContent(libraryBookId);
        }
        Category category = null;
        if (categoriesByLibraryBooks != null) {
            List<Category> categoryList = categoriesByLibraryBooks.get(libraryBookId);
            if (categoryList != null) {
                for (Category categoryEntry : categoryList) {
                    if (contentType.equals(categoryEntry.getContentType())) {
                        category = categoryEntry;
                        break;
                    }
                }
            }
        }
        return category;
    }

    /**
     * Storage gathers the media of every force-synced library book; the in-memory media map is not
     * consulted.
     */
    @Override
    public List<Media> getAllMediasFromForceSyncedLibraryBooks() {
        if (delegateContentDatabaseManager != null) {
            return delegateContentDatabaseManager.getAllMediasFromForceSyncedLibraryBooks();
        }
        return contentStorage.getAllMediasFromForceSyncedLibraryBooks();
    }

    /**
     * Storage deletes library book content except for the free library book and the ids given to
     * keep.
     */
    @Override
    public void deleteAllLibraryBooks(List<String> libraryBookIdsToKeep) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.deleteAllLibraryBooks(libraryBookIdsToKeep);
            return;
        }
        contentStorage.deleteAllLibraryBooksExceptFreeLibraryBook(libraryBookIdsToKeep);
    }

    /**
     * Removes the whole folder for the given app id through storage; the caches in memory are left
     * unchanged.
     */
    @Override
    public void deleteLibraryBookContent(String adamAppId) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.deleteLibraryBookContent(adamAppId);
            return;
        }
        contentStorage.deleteLibraryBookFolder(adamAppId);
    }

    /**
     * Logs how many ids were passed and hands the whole list to storage for deletion;
     * deletedLibraryBookId is used only by the delegate.
     */
    @Override
    public void deleteUnusedMediaFilesAfterLibraryBookDelete(List<String> usedMediaIdsInStoredLibraryBooksAndLibraryBookToDelete, String deletedLibraryBookId) {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.deleteUnusedMediaFilesAfterLibraryBookDelete(usedMediaIdsInStoredLibraryBooksAndLibraryBookToDelete, deletedLibraryBookId);
            return;
        }
        Timber.d("Deleting %d media files", usedMediaIdsInStoredLibraryBooksAndLibraryBookToDelete.size());
        contentStorage.deleteMedias(usedMediaIdsInStoredLibraryBooksAndLibraryBookToDelete);
    }

    /**
     * Only the delegate can tell which media are unreferenced; file mode does nothing.
     */
    @Override
    public void deleteUnreferencedMediaFiles() {
        if (delegateContentDatabaseManager != null) {
            delegateContentDatabaseManager.deleteUnreferencedMediaFiles();
        }
    }
}
