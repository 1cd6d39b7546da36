/*
 * Declares a deprecated set of synchronization operations: starting runs for an app, other apps,
 * static, dynamic, editorial, business, event, media, profiling-form, adaptive and library
 * content, plus two stop methods and a progress query. Every start method but one takes an
 * ISynchronizationCallback and returns a boolean, so results reach callers both directly and
 * through the callback.
 */
package com.jaldevan.balthazar.android.core.synchronization;

import com.jaldevan.balthazar.android.core.datasources.StaticContentSynchronizationDatasource;

import java.util.List;

/**
 * Deprecation makes the compiler warn wherever this type is referenced.
 */
@Deprecated
public interface ISynchronizationManager {

    boolean startAppSynchronization(ISynchronizationCallback onSynchronizationAppCallback, String balthazarId, String askedAppRegion, boolean forceSync, boolean startedByUser);

    /**
     * Unlike the other start methods, the callback comes last here, so argument order differs when
     * calling it.
     */
    boolean startOtherAppsSynchronizationContentBackground(String currentAppRegion, List<String> otherAppsIdsToSync, boolean startFromNotification, boolean onlyStoriesAndQuests, List<String> storiesAndQuests, ISynchronizationCallback onSynchronizationAppCallback);

    boolean startStaticContentSynchronization(ISynchronizationCallback onSynchronizationAppCallback, boolean forceSynchronization, boolean startedByUser);

    boolean startDynamicContentSynchronization(ISynchronizationCallback onSynchronizationCallback);

    boolean startSynchronizationForAdaptive(ISynchronizationCallback onSynchronizationCallback, String adaptiveToSynchronizeId, boolean forceSync);

    /**
     * The only start method returning void and taking no callback; it receives a
     * StaticContentSynchronizationDatasource instead, so the caller gets no result from the call
     * itself.
     */
    void startAllMediasContentSynchronizationInBackground(StaticContentSynchronizationDatasource staticContentSynchronizationDatasource);

    boolean startAllMediasContentSynchronization(ISynchronizationCallback onSynchronizationCallback);

    boolean startAllMediasContentOnlyForceSyncSynchronization(ISynchronizationCallback onSynchronizationCallback);

    boolean startProfilingFormSynchronization(ISynchronizationCallback onSynchronizationCallback);

    boolean startStaticEditoContentSynchronization(ISynchronizationCallback onSynchronizationCallback, boolean forceSync, boolean includeOffline, boolean shouldLoadImages, boolean isDailyQuoteMode);

    boolean startStaticBusinessContentSynchronization(ISynchronizationCallback onSynchronizationCallback, boolean forceSync, boolean includeOffline);

    boolean startStaticEventsContentSynchronization(ISynchronizationCallback onSynchronizationCallback, boolean forceSync, boolean includeOffline);

    boolean startSynchronizationForLibraryBook(ISynchronizationCallback onSynchronizationCallback, String libraryBookId, boolean forceSync);

    boolean startNomadPlusLibrarySynchro(ISynchronizationCallback onSynchronizeNomadPlusLibraryCallback);

    /**
     * Neither stop method takes a callback, so the boolean return is their only reported result.
     */
    boolean stopCurrentMediasBackgroundSynchronization();

    boolean stopCurrentSynchronizationBeforeNewSynchronization();

    boolean isSynchronizationInProgress();
}
