/*
 * Declares the entry points for synchronizing static content, medias, events, business data,
 * profiling forms and library books with the backend. startAllContentsSynchronization must be
 * called on the main thread. Several start methods return a boolean instead of nothing.
 */
package com.jaldevan.balthazar.android.core.datasources;

import androidx.annotation.MainThread;

import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationCallback;

import java.util.List;

/**
 * A synchronization datasource is used to synchronize static content with the remote backend.
 */
public interface IStaticContentSynchronizationDatasource extends IBusDatasource {

    void invalidateFirstSynchronization();

    /**
     * Takes the library book ids to sync and the adaptive ids of force-synced library books, with
     * forceSync and dataOnly as separate flags.
     */
    @MainThread
    boolean startAllContentsSynchronization(List<String> libraryBooksToSync,
                                            String languageCode,
                                            boolean forceSync,
                                            boolean dataOnly,
                                            List<String> adaptiveIdsOfForceSyncedLibraryBook);

    void startStaticContentSynchronization(boolean updateRequired, boolean forceSync);

    /**
     * No progress no loader, silent content synchronization
     */
    void startStaticEditoContentSynchronization(boolean updateRequired, boolean forceSync, boolean needStaticContent, boolean needLibrary);

    /**
     * Three media variants: one in the background, one for all medias, and one limited to
     * force-synced content.
     */
    void startAllMediasContentSynchronizationInBackground();

    void startAllMediasContentSynchronization();

    void startAllMediasContentOnlyForceSyncSynchronization();

    boolean isFirstStaticContentSynchronizationRequired();

    void startStaticEventsContentSynchronization(boolean forceSync, boolean showProgress);

    /**
     * Takes its own callback, unlike most start methods here.
     */
    boolean startProfilingFormSynchronization(ISynchronizationCallback synchronizationCallback);

    /**
     * Takes the date as a String, whereas the dynamic datasource stores a long in preferences.
     */
    void saveLastSynchronizationDate(String value);

    boolean stopCurrentSynchronizationBeforeNewSynchronization();

    void startStaticContentSynchronizationForAdaptive(String adaptiveId, ISynchronizationCallback synchronizationCallback);

    void startStaticContentSynchronizationForLibraryBook(String libraryBookId, boolean isOpening);

    boolean startNomadPlusLibrarySynchro();

    boolean isStaticContentSynchronizationRequired();

    /**
     * Targets one content by id, with flags for refreshing its children, all child levels and its
     * parent categories, and one for whether the user started the refresh.
     */
    void startStaticPartialContentSynchronization(String contentToRefreshId, boolean shouldRefreshChildren, boolean shouldRefreshParentsCategories, boolean shouldRefreshAllChildrenLevels, boolean isUserInitiated);

    void startStaticBusinessContentSynchronization(boolean forceSync, boolean showFullScreenProgress);
}
