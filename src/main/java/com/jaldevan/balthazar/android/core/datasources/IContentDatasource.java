/*
 * Declares the content read API: the deprecated category lookups, library boxes and books, media,
 * app configurations, API key setters, and hooks for library books opened or closed under forced
 * sync. Methods marked WorkerThread are meant to run off the main thread. Application description
 * children arrive through a ContentCallback instead of a return value.
 */
package com.jaldevan.balthazar.android.core.datasources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorageModel;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizContent;
import com.jaldevan.balthazar.android.core.model.library.LibraryBook;
import com.jaldevan.balthazar.android.core.model.library.LibraryBox;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.others.ApplicationDescription;

import java.io.File;
import java.util.List;

public interface IContentDatasource extends IDatasource {

    @Deprecated
    @Nullable
    Category getCategoryById(@NonNull String id);

    @Deprecated
    @Nullable
    Category getCategory(@NonNull String relativePath);

    @Deprecated
    @Nullable
    Category getParentDiscipline(@NonNull Category category);

    @Deprecated
    @Nullable
    Category getParentDisciplineOfCourseAndQuiz(@NonNull Category category);

    @Deprecated
    @Nullable
    File getCategoryIcon(@NonNull Category category);

    @Deprecated
    @Nullable
    List<Category> getCategorySubcategories(@NonNull Category category);

    @Deprecated
    @Nullable
    QuizContent getMissingQuizContent(@NonNull Category category);

    /**
     * The result is delivered through the callback, not returned.
     */
    void getCategoryApplicationDescriptionChildren(@NonNull Category category, @NonNull ContentCallback<List<ApplicationDescription>> callback);

    boolean isDataExists(FileContentStorageModel storageModel);

    void setAdamApiKey(String adamApiKey);

    /**
     * Annotated non-null, so callers can iterate the result without a null check.
     */
    @NonNull
    List<LibraryBox> getLibraryRootChildren(boolean forceRefresh);

    @Nullable
    @WorkerThread
    List<LibraryBook> getLibraryBooksByScore();

    /**
     * DatasourceFactory reads this while building the synchronization services, and the dynamic
     * synchronization datasource uses it to pick its interval after checking it for null.
     */
    AppConfigurations getAppConfigurations();

    @Nullable
    @WorkerThread
    MediaWithFile getMedia(String mediaId);

    @Nullable
    @WorkerThread
    Media getMediaInfo(String mediaId);

    void setParentAdamApiKey(String token);

    /**
     * Paired with onLibraryBookForceSyncedClosed for a library book opened and later closed under
     * forced sync.
     */
    void onLibraryBookForceSyncedOpened(String libraryBookId);

    void onLibraryBookForceSyncedClosed(String libraryBookId);

    void deleteStoredContent();
}
