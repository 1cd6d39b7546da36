/*
 * Caches downloaded app content as JSON files under the app's internal files directory and maps it
 * back into model objects. Each FileContentStorageModel value names one file in the contentCache
 * folder, and each library book gets its own subfolder, keyed by book id, that holds the same
 * kinds of files. A read finds the file, parses it through FileUtils (plain JSON or LoganSquare,
 * fixed per type) and converts the API entities with a Mapper wrapped in ListMapper. Writes
 * serialize API entities as given, except users, which first pass through an inverse mapper keyed
 * from shared preferences. Single objects are stored as one-element lists and read back as the
 * first element or null, while media binaries live in separate medias, mediasThumb and mediasTemp
 * folders named by media id.
 */
package com.jaldevan.balthazar.android.core.datasources.storage;

import android.content.Context;
import android.net.Uri;

import com.jaldevan.balthazar.android.core.datasources.network.entities.ApiApplicationDescription;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiCategory;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiMedia;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPost;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz;
import com.jaldevan.balthazar.android.core.datasources.network.entities.events.ApiEvent;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBook;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFuture;
import com.jaldevan.balthazar.android.core.datasources.network.entities.others.ApiAppConfigurations;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorInfo;
import com.jaldevan.balthazar.android.core.datasources.network.entities.stats.ApiCoachingObjective;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiAppConfigurationMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiApplicationDescriptionMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiCategoryMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiMediaMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiPostMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuestionMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiQuizMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.events.ApiEventMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.library.ApiLibraryBookMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.library.ApiLibraryBoxMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.sponsors.ApiSponsorMapper;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.stats.ApiCoachingObjectiveMapper;
import com.jaldevan.balthazar.android.core.datasources.storage.files.mappers.FileUserMapper;
import com.jaldevan.balthazar.android.core.datasources.storage.files.mappers.FileUserMapperInverse;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.library.LibraryBook;
import com.jaldevan.balthazar.android.core.model.library.LibraryBox;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.others.ApplicationDescription;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo;
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.utils.FileBackgroundUtils;
import com.jaldevan.balthazar.android.core.utils.FileUtils;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Holds no content in memory: every read goes back to disk, so a result reflects whatever the last
 * write or delete left in the file.
 */
public class FileContentStorage {

    /**
     * Root folder under context.getFilesDir(); every directory below nests inside it, so every
     * path built here starts with filesDir/contentCache.
     */
    public static final String CONTENT_CACHE_DIRECTORY = "contentCache";
    /**
     * Folder inside contentCache that holds one subdirectory per library book id, each with its
     * own category, post, question, quiz and media files.
     */
    public static final String DIR_LIBRARY_BOOKS = "libraryBooks";

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object rather than a partly initialized one.
     */
    private static volatile FileContentStorage instance;

    private final Context context;
    private final MediaAssetsManager mediaAssetsManager;
    /**
     * Set once at construction and never reassigned here; when true, media URIs and file names
     * come from MediaAssetsManager, and getMediumFile stops returning downloaded files.
     */
    private boolean readMediasFromAssets;

    /**
     * Double-checked locking: the outer check keeps the common path lock-free, and the inner check
     * stops two threads that both saw null from each building an instance. Arguments to later
     * calls are ignored, so the first caller fixes readMediasFromAssets for the whole process.
     */
    public static FileContentStorage getInstance(Context context, boolean readMediasFromAssets) {
        if(instance == null) {
            synchronized (FileContentStorage.class) {
                if(instance == null) {
                    instance = new FileContentStorage(context, readMediasFromAssets);
                }
            }
        }
        return instance;
    }

    public FileContentStorage(Context context, boolean readMediasFromAssets) {
        // The application context is stored instead of the caller's, so a long-lived instance does
        // not keep an activity or service reachable.
        this.context = context.getApplicationContext();
        this.mediaAssetsManager = MediaAssetsManager.Companion.getInstance(context);
        this.readMediasFromAssets = readMediasFromAssets;
    }

    /**
     * Checks only that the file is present, not that it parses; getContentCacheFile also creates
     * the contentCache folder as a side effect.
     */
    public boolean isContentDataExists(FileContentStorageModel fileContentStorageModel) {
        File contentFile = getContentCacheFile(context, fileContentStorageModel);
        return contentFile.exists();
    }

    /** Files and directories **/

    public static File getContentCacheFile(Context context, FileContentStorageModel fileContentStorageModel) {
        // Resolves to filesDir/contentCache/<storageFileName()>, with the parent folder created on
        // demand, so callers never have to create it before writing.
        return new File(getFileDir(context, CONTENT_CACHE_DIRECTORY), fileContentStorageModel.storageFileName());
    }

    public static File getTemporaryMediaFilesDir(Context context) {
        return getFileDir(context, CONTENT_CACHE_DIRECTORY+"/mediasTemp");
    }

    public static File getMediaFilesDir(Context context) {
        return getFileDir(context, CONTENT_CACHE_DIRECTORY+"/medias");
    }

    public static File getMediaThumbnailsFilesDir(Context context) {
        return getFileDir(context, CONTENT_CACHE_DIRECTORY+"/mediasThumb");
    }

    public static File getBundleFilesDir(Context context) {
        return getFileDir(context, CONTENT_CACHE_DIRECTORY+"/bundle");
    }

    public static File getContentCacheFilesDir(Context context) {
        return getFileDir(context, CONTENT_CACHE_DIRECTORY);
    }

    public static File getLibraryFilesDir(Context context) {
        return getFileDir(context, CONTENT_CACHE_DIRECTORY + "/" + DIR_LIBRARY_BOOKS);
    }

    /**
     * Resolves filesDir/contentCache/libraryBooks/<libraryBookId> and creates it if missing, so
     * read and delete callers also cause the folder to exist.
     */
    public static File getLibraryBooksFilesDir(Context context, String libraryBookId) {
        // make sure the parent library directory exists first
        getLibraryFilesDir(context);
        return getFileDir(context, CONTENT_CACHE_DIRECTORY + "/" + DIR_LIBRARY_BOOKS + "/" + libraryBookId);
    }

    /**
     * Per-book counterpart of getContentCacheFile: the same file name as the top-level cache,
     * placed in the book's folder, which this call creates if needed.
     */
    private static File getLibraryBookContentFile(String libraryBookId, Context context, FileContentStorageModel fileContentStorageModel) {
        return new File(FileContentStorage.getLibraryBooksFilesDir(context, libraryBookId), fileContentStorageModel.storageFileName());
    }

    /**
     * mkdirs creates any missing parent directories too, and its result is not checked. A nested
     * path such as "contentCache/medias" is created even when the parent does not exist yet.
     */
    public static File getFileDir(Context context, String dirPath) {
        File dir = new File(context.getFilesDir(), dirPath);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getBundleDir() {
        return getBundleFilesDir(context);
    }

    /** Medias **/

    public List<Media> readMediaContentFromFile() {
        // Media metadata uses the plain JSON reader; writeMediaContentToFile uses the matching
        // plain writer.
        return readContentFromFile(FileContentStorageModel.MEDIA, new ApiMediaMapper());
    }

    public void writeMediaContentToFile(List<ApiMedia> medias) {
        writeContentToFile(medias, FileContentStorageModel.MEDIA);
    }

    public static String getMediaFilePath(Context context, String mediaId, boolean readMediasFromAssets) {
        if(readMediasFromAssets) {
            Uri assetUri = MediaAssetsManager.Companion.getAssetMediaUri(mediaId);
            if (assetUri != null) {
                return assetUri.toString();
            }
        }

        // getMediaFilesDir creates the medias folder if missing, so the existence check below
        // depends only on the media file itself.
        String filePath = getMediaFilesDir(context).getPath()+"/"+mediaId;
        File file = new File(filePath);
        return file.exists() ? "file://"+filePath : null;
    }

    /** Categories **/

    public List<Category> readCategoryContentFromFile() {
        return readContentFromFile(FileContentStorageModel.CATEGORY, new ApiCategoryMapper());
    }

    public void writeCategoryContentToFile(List<ApiCategory> categories) {
        writeContentToFile(categories, FileContentStorageModel.CATEGORY);
    }

    /** Posts **/

    public List<Post> readPostContentFromFile() {
        // Posts, questions, quizzes and events use the LoganSquare reader and writer at the top
        // level; the other top-level list types use the plain JSON pair, and each type reads with
        // the same pair it writes with.
        return readContentFromFileWithLoganSquare(FileContentStorageModel.POST, new ApiPostMapper());
    }

    public void writePostContentToFile(List<ApiPost> posts) {
        writeJSONContentToFileWithLoganSquare(posts, FileContentStorageModel.POST);
    }

    /** Questions **/

    public List<Question> readQuestionContentFromFile() {
        return readContentFromFileWithLoganSquare(FileContentStorageModel.QUESTION, new ApiQuestionMapper());
    }

    public void writeQuestionContentToFile(List<ApiQuestion> questions) {
        writeJSONContentToFileWithLoganSquare(questions, FileContentStorageModel.QUESTION);
    }

    /** Quizzes **/

    public List<Quiz> readQuizContentFromFile() {
        return readContentFromFileWithLoganSquare(FileContentStorageModel.QUIZ, new ApiQuizMapper());
    }

    public void writeQuizContentToFile(List<ApiQuiz> quizzes) {
        writeJSONContentToFileWithLoganSquare(quizzes, FileContentStorageModel.QUIZ);
    }

    /** Sponsors **/

    public List<SponsorInfo> readSponsorContentFromFile() {
        return readContentFromFile(FileContentStorageModel.SPONSOR, new ApiSponsorMapper());
    }

    public void writeSponsorContentToFile(List<ApiSponsorInfo> sponsors) {
        writeContentToFile(sponsors, FileContentStorageModel.SPONSOR);
    }

    /** Events **/

    public List<Event> readEventContentFromFile() {
        return readContentFromFileWithLoganSquare(FileContentStorageModel.EVENT, new ApiEventMapper());
    }

    public void writeEventContentToFile(List<ApiEvent> events) {
        writeJSONContentToFileWithLoganSquare(events, FileContentStorageModel.EVENT);
    }

    /** Application description **/

    public List<ApplicationDescription> readApplicationContentFromFile() {
        return readContentFromFile(FileContentStorageModel.APPLICATION_DESCRIPTION, new ApiApplicationDescriptionMapper());
    }

    public void writeApplicationContentToFile(List<ApiApplicationDescription> applicationDescriptions) {
        writeContentToFile(applicationDescriptions, FileContentStorageModel.APPLICATION_DESCRIPTION);
    }


    /**
     * Unlike the other single-object readers, no mapper is applied, so the raw API entity is
     * returned. A missing or empty list gives null; otherwise the first element, matching the
     * one-element list writeMyFuture stores.
     */
    public ApiMyFuture readMyFuture() {
        List<ApiMyFuture> list = readRawContentFromFile(FileContentStorageModel.MY_FUTURE);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public void writeMyFuture(ApiMyFuture myFuture) {
        // Wrapped in a one-element list because the write helpers take lists; readMyFuture unwraps
        // it again.
        writeContentToFile(Collections.singletonList(myFuture), FileContentStorageModel.MY_FUTURE);
    }

    /** App configuration **/

    public AppConfigurations readAppConfigurationFromFile() {
        // Stored as a one-element list by writeAppConfigurationToFile; null means no configuration
        // has been cached or the list came back empty.
        List<AppConfigurations> list = readContentFromFile(FileContentStorageModel.APP_CONFIGURATION, new ApiAppConfigurationMapper());
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public void writeAppConfigurationToFile(ApiAppConfigurations apiAppConfigurations) {
        writeContentToFile(Collections.singletonList(apiAppConfigurations), FileContentStorageModel.APP_CONFIGURATION);
    }

    public LibraryBox readLibrary() {
        // The library box follows the same convention: one element written by writeLibrary, first
        // element or null on read.
        List<LibraryBox> list = readContentFromFile(FileContentStorageModel.LIBRARY, new ApiLibraryBoxMapper());
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public void writeLibrary(ApiLibraryBox libraryBox) {
        writeContentToFile(Collections.singletonList(libraryBox), FileContentStorageModel.LIBRARY);
    }

    public void writeLibraryBooksByScore(List<ApiLibraryBook> libraryBooksByScore) {
        // Stored in its own top-level file, separate from the per-book folders, and read back
        // through ApiLibraryBookMapper.
        writeContentToFile(libraryBooksByScore, FileContentStorageModel.LIBRARY_BOOKS_BY_SCORE);
    }

    public List<LibraryBook> readLibraryBooksByScore() {
        return readContentFromFile(FileContentStorageModel.LIBRARY_BOOKS_BY_SCORE, new ApiLibraryBookMapper());
    }

    public List<CoachingObjective> readCoachingObjective() {
        return readContentFromFile(FileContentStorageModel.COACHING_OBJECTIVES, new ApiCoachingObjectiveMapper());
    }

    public void writeCoachingObjectiveToFile(List<ApiCoachingObjective> coachingObjectiveList) {
        writeContentToFile(coachingObjectiveList, FileContentStorageModel.COACHING_OBJECTIVES);
    }

    /**
     * Written as a full list, but readRanking returns only its first element.
     */
    public void writeRanking(List<ApiRanking> rankingList) {
        writeContentToFile(rankingList, FileContentStorageModel.RANKING);
    }

    /**
     * Calls FileUtils directly instead of readRawContentFromFile, with the same result: the raw
     * ApiRanking, or null when the list is missing or empty.
     */
    public ApiRanking readRanking(){
        File rankingFile = getContentCacheFile(context, FileContentStorageModel.RANKING);
        List<ApiRanking> list = FileUtils.readJsonContentFile(context, rankingFile, FileContentStorageModel.RANKING);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Reads through LoganSquare, then converts each API element into a model through ListMapper
     * wrapping the given mapper; the two type parameters come from the mapper.
     */
    private <MODEL, API> List<MODEL> readContentFromFileWithLoganSquare(FileContentStorageModel fileContentStorageModel, Mapper<API, MODEL> mapper) {
        File jsonFile = getContentCacheFile(context, fileContentStorageModel);
        List<API> apiList = FileUtils.readJsonContentFileFasterWithLoganSquare(context, jsonFile, fileContentStorageModel);
        ListMapper<API, MODEL> listMapper = new ListMapper<>(mapper);
        return listMapper.map(apiList);
    }

    /**
     * Same read as readContentFromFile but unmapped; the type the caller assigns the result to
     * decides API.
     */
    private <API> List<API> readRawContentFromFile(FileContentStorageModel fileContentStorageModel) {
        File jsonFile = getContentCacheFile(context, fileContentStorageModel);
        return FileUtils.readJsonContentFile(context, jsonFile, fileContentStorageModel);
    }


    /**
     * Plain JSON counterpart of readContentFromFileWithLoganSquare, used by every top-level type
     * not read through LoganSquare, including users.
     */
    private <MODEL, API> List<MODEL> readContentFromFile(FileContentStorageModel fileContentStorageModel, Mapper<API, MODEL> mapper) {
        File jsonFile = getContentCacheFile(context, fileContentStorageModel);
        List<API> apiList = FileUtils.readJsonContentFile(context, jsonFile, fileContentStorageModel);
        ListMapper<API, MODEL> listMapper = new ListMapper<>(mapper);
        return listMapper.map(apiList);
    }

    /**
     * Serializes API entities as they are; nothing is mapped on the way out, so readers must apply
     * the mapper that matches this type.
     */
    private <API> void writeContentToFile(List<API> apiList, FileContentStorageModel fileContentStorageModel) {
        File jsonFile = getContentCacheFile(context, fileContentStorageModel);
        FileUtils.writeJsonContentFile(context, jsonFile, fileContentStorageModel, apiList);
    }

    private <API> void writeJSONContentToFileWithLoganSquare(List<API> apiList, FileContentStorageModel fileContentStorageModel) {
        File jsonFile = getContentCacheFile(context, fileContentStorageModel);
        FileUtils.writeJsonContentFileFasterWithLoganSquare(context, jsonFile, fileContentStorageModel, apiList);
    }

    /**
     * Directory overload used for library-book files; callers pass a folder from
     * getLibraryBooksFilesDir, which already exists.
     */
    private <API> void writeContentToFile(List<API> apiList, File directory, FileContentStorageModel fileContentStorageModel) {
        File jsonFile = new File(directory, fileContentStorageModel.storageFileName());
        FileUtils.writeJsonContentFile(context, jsonFile, fileContentStorageModel, apiList);
    }

    /**
     * Public LoganSquare writer for an arbitrary directory; the file name still comes from the
     * storage model.
     */
    public <API> void writeJSONContentToFileWithLoganSquare(List<API> apiList, File directory, FileContentStorageModel fileContentStorageModel) {
        File jsonFile = new File(directory, fileContentStorageModel.storageFileName());
        FileUtils.writeJsonContentFileFasterWithLoganSquare(context, jsonFile, fileContentStorageModel, apiList);
    }

    public void deleteStoredContent() {
        // Iterates every FileContentStorageModel value, so any value added to the enum is deleted
        // here unless it joins the exclusions. Only top-level contentCache files are removed;
        // library-book folders, media, thumbnails, temporary media and bundle folders are
        // untouched.
        for (FileContentStorageModel type : FileContentStorageModel.values()) {
            if (!FileContentStorageModel.USER_PARENT.equals(type) && !FileContentStorageModel.USER.equals(type) && !FileContentStorageModel.APP_CONFIGURATION.equals(type)) { // do not remove user logged, parent and config
                FileUtils.deleteJsonContentFile(getContentCacheFile(context, type));
            }
        }
    }

    /**
     * The thumbnail is named by media id in mediasThumb and is returned whatever the asset flag,
     * so the file may not exist; null media gives null.
     */
    public File getMediumThumbnailFile(Media media) {
        if (media == null) return null;
        final File thumbnailsFilesDir = getMediaThumbnailsFilesDir(context);
        return new File(thumbnailsFilesDir, media.getId());
    }

    /**
     * Only asset mode gives a thumbnail URI; otherwise the result is null and callers rely on
     * getMediumThumbnailFile.
     */
    public Uri getMediaThumbnailUri(Media media) {
        return readMediasFromAssets ? MediaAssetsManager.Companion.getAssetMediaThumbnailUri(media) : null;
    }

    /**
     * In asset mode this returns null even for a non-null media, so null can mean either no media
     * or assets in use; getMediumUri covers the asset case.
     */
    public File getMediumFile(Media media) {
        if (media == null) return null;
        if(this.readMediasFromAssets) {
            return null;
        }
        File mediasFilesDir = getMediaFilesDir(context);
        return new File(mediasFilesDir, media.getId());
    }

    /**
     * Does not consult readMediasFromAssets; the file comes from the MediaAssetsManager held by
     * this instance.
     */
    public File getConvertedMediaFileFromAssets(Media media) {
        if (media == null) return null;
        return mediaAssetsManager.getAssetMediaFile(media);
    }

    public String getAssetMediaFileName(Media media) {
        // Null whenever media is null or asset mode is off, so a non-null name implies assets are
        // in use.
        return media != null && this.readMediasFromAssets ? MediaAssetsManager.Companion.getAssetMediaFilename(media) : null;
    }

    public Uri getMediumUri(Media media) {
        return readMediasFromAssets ? MediaAssetsManager.Companion.getAssetMediaUri(media) : null;
    }

    /**
     * Media must be non-null here, since getId() is called without a check; the file lands in
     * mediasTemp under the media id.
     */
    public File getTemporaryMediumFile(Media media) {
        File filesDir = getTemporaryMediaFilesDir(context);
        return new File(filesDir, media.getId());
    }

    public void deleteTemporaryMediaFiles() {
        // Clears mediasTemp only; downloaded media and thumbnails stay in place.
        File filesDir = getTemporaryMediaFilesDir(context);
        FileUtils.deleteFilesInDir(filesDir);
    }

    public void deleteMediaFiles() {
        // Clears both medias and mediasThumb, since each thumbnail shares its media's id;
        // temporary media and all content JSON are left alone.
        Timber.i("Deleting all media files...");
        File filesDir = getMediaFilesDir(context);
        FileUtils.deleteFilesInDir(filesDir);
        File thumbnailsFilesDir = getMediaThumbnailsFilesDir(context);
        FileUtils.deleteFilesInDir(thumbnailsFilesDir);
    }

    public User readLoggedUser() {
        // Builds FileUserMapper with a key from shared preferences, the same source
        // writeLoggedUser uses, so the read and write mappers are paired. It tests size() > 0
        // rather than isEmpty(), with the same outcome: the first user or null.
        List<User> list = readContentFromFile(FileContentStorageModel.USER, new FileUserMapper(EncryptionUtils.getGeneratedKey(SharedPreferencesUtils.getSharedPreferences(context))));
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public void writeLoggedUser(User user) {
        // The stored element is whatever FileUserMapperInverse returns, hence List<Object>; a
        // one-element list keeps the single-object convention.
        List<Object> fileUsers = new ArrayList<>(1);
        fileUsers.add((new FileUserMapperInverse(EncryptionUtils.getGeneratedKey(SharedPreferencesUtils.getSharedPreferences(context)))).map(user));

        writeContentToFile(fileUsers, FileContentStorageModel.USER);
    }

    public void deleteLoggedUser() {
        // The USER file is exempt from deleteStoredContent, so this is the way to remove it.
        FileUtils.deleteJsonContentFile(getContentCacheFile(context, FileContentStorageModel.USER));
    }

    public User readParentUser() {
        // Same flow as readLoggedUser, against the USER_PARENT file.
        List<User> list = readContentFromFile(FileContentStorageModel.USER_PARENT, new FileUserMapper(EncryptionUtils.getGeneratedKey(SharedPreferencesUtils.getSharedPreferences(context))));
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public void writeParentUser(User user) {
        List<Object> fileUsers = new ArrayList<>(1);
        // Mirrors writeLoggedUser with the same key source, so readParentUser can map it back.
        fileUsers.add((new FileUserMapperInverse(EncryptionUtils.getGeneratedKey(SharedPreferencesUtils.getSharedPreferences(context)))).map(user));

        writeContentToFile(fileUsers, FileContentStorageModel.USER_PARENT);
    }

    public void deleteParentUser() {
        // USER_PARENT is also skipped by deleteStoredContent; only this call removes it.
        FileUtils.deleteJsonContentFile(getContentCacheFile(context, FileContentStorageModel.USER_PARENT));
    }

    /** Library Books **/

    private <MODEL, API> List<MODEL> readLibraryBookContentFromFile(String libraryBookId,
                                                                    FileContentStorageModel fileContentStorageModel,
                                                                    Mapper<API, MODEL> mapper) {
        // Same read-and-map as readContentFromFile, but from the book's folder and always through
        // the plain JSON reader.
        File jsonFile = getLibraryBookContentFile(libraryBookId, context, fileContentStorageModel);
        List<API> apiList = FileUtils.readJsonContentFile(context, jsonFile, fileContentStorageModel);
        ListMapper<API, MODEL> listMapper = new ListMapper<>(mapper);
        return listMapper.map(apiList);
    }

    public List<Category> readCategoryContentFromLibraryBook(String libraryBookId) {
        // Categories for one book are read from its own folder, independent of the top-level
        // category file.
        return readLibraryBookContentFromFile(libraryBookId, FileContentStorageModel.CATEGORY, new ApiCategoryMapper());
    }

    public List<Post> readPostContentFromLibraryBook(String libraryBookId) {
        return readLibraryBookContentFromFile(libraryBookId, FileContentStorageModel.POST, new ApiPostMapper());
    }

    public List<Question> readQuestionContentFromLibraryBook(String libraryBookId) {
        return readLibraryBookContentFromFile(libraryBookId, FileContentStorageModel.QUESTION, new ApiQuestionMapper());
    }

    public List<Quiz> readQuizContentFromLibraryBook(String libraryBookId) {
        return readLibraryBookContentFromFile(libraryBookId, FileContentStorageModel.QUIZ, new ApiQuizMapper());
    }

    public List<Media> readMediaContentFromLibraryBook(String libraryBookId) {
        // Reads the MEDIA_LIBRARY_BOOK file name inside the book folder;
        // getAllMediasFromForceSyncedLibraryBooks collects its medias through this method.
        return readLibraryBookContentFromFile(libraryBookId, FileContentStorageModel.MEDIA_LIBRARY_BOOK, new ApiMediaMapper());
    }

    public List<Media> readMediaContentFromLibraryBookNotForcedSynced(String libraryBookId) {
        // Reads the MEDIA file name inside the book folder, the file
        // writeMediaContentToFileForLibraryBook writes.
        return readLibraryBookContentFromFile(libraryBookId, FileContentStorageModel.MEDIA, new ApiMediaMapper());
    }


    public void writeCategoryContentToFileForLibraryBook(List<ApiCategory> categories, String libraryBookId) {
        // Categories and media per book go through the plain JSON writer; posts, questions and
        // quizzes through LoganSquare.
        writeContentToFile(categories, getLibraryBooksFilesDir(context, libraryBookId), FileContentStorageModel.CATEGORY);
    }

    public void writePostContentToFileForLibraryBook(List<ApiPost> posts, String libraryBookId) {
        // getLibraryBooksFilesDir creates the book folder before writing, so a first write for a
        // new book id needs no setup.
        writeJSONContentToFileWithLoganSquare(posts, getLibraryBooksFilesDir(context, libraryBookId), FileContentStorageModel.POST);
    }

    public void writeQuestionContentToFileForLibraryBook(List<ApiQuestion> questions, String libraryBookId) {
        writeJSONContentToFileWithLoganSquare(questions, getLibraryBooksFilesDir(context, libraryBookId), FileContentStorageModel.QUESTION);
    }

    public void writeQuizContentToFileForLibraryBook(List<ApiQuiz> quizzes, String libraryBookId) {
        writeJSONContentToFileWithLoganSquare(quizzes, getLibraryBooksFilesDir(context, libraryBookId), FileContentStorageModel.QUIZ);
    }

    public void writeMediaContentToFileForLibraryBook(List<ApiMedia> medias, String libraryBookId) {
        // Uses the MEDIA storage name inside the book folder, matching
        // readMediaContentFromLibraryBookNotForcedSynced.
        writeContentToFile(medias, getLibraryBooksFilesDir(context, libraryBookId), FileContentStorageModel.MEDIA);
    }

    /**
     * Treats each subdirectory of libraryBooks as a book id and concatenates their medias. A
     * failing book is logged and skipped, so one bad folder does not drop the rest. Example:
     * folders b1 and b2 plus a stray file; the file is skipped, and if reading b2 throws, the
     * result holds only b1's medias.
     */
    public List<Media> getAllMediasFromForceSyncedLibraryBooks(){
        List<Media> mediaList = new ArrayList<>();

        // Converts the File to its path string and back; getLibraryFilesDir has already created
        // the folder, so listFiles normally sees a directory.
        String stringFile = getLibraryFilesDir(context) + "";
        File f = new File(stringFile);
        File[] files = f.listFiles();
        // listFiles returns null on an I/O error or when the path is not a directory; the result
        // is then an empty list, not null.
        if(files!=null) {
            for (File libraryBookDir : files) {
                if (libraryBookDir.isDirectory()) {
                    try{
                        List<Media> mediaByLibraryBook = readMediaContentFromLibraryBook(libraryBookDir.getName());
                        mediaList.addAll(mediaByLibraryBook);
                    } catch (Exception e) {
                        Timber.e("Could not read media.json file from folder %s", libraryBookDir.getName());
                    }
                }
            }
        }
        return mediaList;
    }

    public void deleteLibraryBookFolder(String libraryBookId){
        // getLibraryBooksFilesDir creates the folder if it is missing before handing it to the
        // deleter, so an unknown id still goes through deletion.
        File libraryBookFolder = getLibraryBooksFilesDir(context, libraryBookId);
        FileBackgroundUtils.INSTANCE.deleteFile(libraryBookFolder);
    }

    public void deleteMedias(List<String> mediasIds) {
        // Media and thumbnails share media ids as file names, so the same id list is applied to
        // both folders.
        File mediaFolder = getMediaFilesDir(context);
        FileBackgroundUtils.INSTANCE.deleteFilesInDir(mediasIds, mediaFolder);

        File thumbnailFolder = getMediaThumbnailsFilesDir(context);
        FileBackgroundUtils.INSTANCE.deleteFilesInDir(mediasIds, thumbnailFolder);
    }

    public void deleteMediasNotInIds(List<String> mediaIdsToKeep){
        // The keep list applies to both medias and mediasThumb, so a kept media keeps its
        // thumbnail as well.
        File mediaFolder = getMediaFilesDir(context);
        FileBackgroundUtils.INSTANCE.deleteAllButFileNames(mediaFolder, mediaIdsToKeep);

        File thumbnailsFilesDir = getMediaThumbnailsFilesDir(context);
        FileBackgroundUtils.INSTANCE.deleteAllButFileNames(thumbnailsFilesDir, mediaIdsToKeep);
    }

    public void deleteMediaThumbnailsNotInIds(List<String> mediaIdsToKeep){
        // Only thumbnails are pruned; the media files themselves are left as they are.
        File thumbnailsFilesDir = getMediaThumbnailsFilesDir(context);
        FileBackgroundUtils.INSTANCE.deleteAllButFileNames(thumbnailsFilesDir, mediaIdsToKeep);
    }


    public void deleteAllLibraryBooks(){
        // Removes the whole libraryBooks tree, which getLibraryFilesDir creates first if missing;
        // top-level content files stay.
        File libraryBooksFolder = getLibraryFilesDir(context);
        FileBackgroundUtils.INSTANCE.deleteFile(libraryBooksFolder);
    }

    public void deleteAllLibraryBooksExceptFreeLibraryBook(List<String> freeLibraryBooksIds){
        // Each kept id is resolved through getLibraryBooksFilesDir, which creates that book's
        // folder if missing, so every free id ends up with a folder. Example: ids [a] with folders
        // a and b, and b is deleted while a stays.
        List<File> freeLibraryBooksFiles = new ArrayList<>();
        for (String bookId: freeLibraryBooksIds){
            freeLibraryBooksFiles.add(getLibraryBooksFilesDir(context, bookId));
        }
        File libraryFolder = getLibraryFilesDir(context);
        FileBackgroundUtils.INSTANCE.deleteAllButFiles(libraryFolder, freeLibraryBooksFiles);
    }

}
