/*
 * Runs an ordered list of synchronization steps one at a time and then saves their results. Each
 * start method builds or reuses stepList, sets currentStep, raises synchronizationInProgress and
 * calls startNextStep. Most start methods first refuse if a run is already active; the
 * library-book, adaptive and other-apps starters do not check. Steps get this object as their
 * listener, so each finished step re-enters onSynchronizationStepCompleted, which reports progress
 * and advances. After the last step, saveStepsResult calls saveStep on every step on an IO thread
 * and reports back on the main thread before the stored callback is told the run completed. The
 * stop methods reset the shared state, so later completion callbacks from an abandoned run find a
 * null list and do nothing.
 */
package com.jaldevan.balthazar.android.core.synchronization;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaldevan.balthazar.android.core.datasources.StaticContentSynchronizationDatasource;
import com.jaldevan.balthazar.android.core.datasources.library.LibraryBooksZipManager;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager;
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.LibraryBookFilesImporter;
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.synchronization.steps.AppEventsToSynchronizeStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.AppsEventsSynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.CoachingStatsSynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.CoachingStatsToSynchronizeStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.EventSynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.FavoriteSynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.FavoriteToSynchronizeStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.FormSynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.ISynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.LibrarySynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.MediasSynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.MyFutureSynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.ProfilingFormSynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.ProgressionSynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.ProgressionToSynchronizeStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.RankingSynchronizationStep;
import com.jaldevan.balthazar.android.core.synchronization.steps.UserInfosSynchronizationStep;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@Deprecated
public class SynchronizationManager implements ISynchronizationManager, SynchronizationStepListener {

    public static String SYNCHRO_TYPE_ALL = "all";
    public static String SYNCHRO_TYPE_EVENTS = "events";
    public static String SYNCHRO_TYPE_EDITO = "edito";
    public static String SYNCHRO_TYPE_BUSINESS = "business";

    public static final boolean VERBOSE = true;
    private final Context context;
    private final NetworkManager networkManager;
    private final IStaticContentManager contentManager;
    private final IStaticContentManager databaseContentManager;

    private final UserSessionManager userSessionManager;
    private final IDynamicContentManager dynamicContentManager;
    private final SharedPreferencesUtils sharedPreferencesUtils;
    /**
     * Only passed to the coaching-stats collection step in startDynamicContentSynchronization.
     */
    private IStatsManager statsManager;
    private final INomadPlusManager nomadPlusManager;

    /**
     * Feature switches fixed at construction; they decide which steps the start methods put into
     * stepList, e.g. syncRanking only matters when syncStats is also true.
     */
    private final boolean syncBusinessData;
    private final boolean syncStats;
    private final boolean syncLibraryAffinitaire;
    private final boolean syncAppEvents;
    private final boolean syncFavorites;
    private final boolean syncRanking;
    /**
     * When false, addContentSyncSteps returns false for a root-app request, meaning an empty
     * library book id with no Adam app id or an Adam app id equal to the multi-app id.
     */
    private final boolean isRootAssociationAllowedForContentSync;

    /**
     * Ordered steps of the current or last run; null before any run and after resetSteps. It is
     * kept after a run ends or fails, so the resume branches of the start methods can pick up from
     * currentStep.
     */
    private List<ISynchronizationStep> stepList;
    /**
     * Index of the step being run: -1 before the first, 0 to size-1 while steps run their start
     * phase, and size once the save phase has begun; startNextStep only ever increments it.
     */
    private int currentStep = 0;
    private ISynchronizationCallback synchronizationCallback;
    /**
     * Set true just before startNextStep and back to false only by completion, failure or
     * resetSteps.
     */
    private boolean synchronizationInProgress = false;

    public SynchronizationManager(
            Context context,
            NetworkManager networkManager,
            IStaticContentManager contentManager,
            IDynamicContentManager dynamicContentManager,
            UserSessionManager userSessionManager,
            IStatsManager statsManager,
            INomadPlusManager nomadPlusManager,
            IStaticContentManager databaseContentManager,
            SharedPreferencesUtils sharedPreferencesUtils,
            boolean syncBusinessData,
            boolean syncStats,
            boolean syncLibraryAffinitaire,
            boolean syncAppEvents,
            boolean syncFavorites,
            boolean syncRanking,
            boolean isRootAssociationAllowedForContentSync) {
        this.userSessionManager = userSessionManager;
        // Keeps the application context rather than the caller's, so this long-lived manager does
        // not hold an Activity; it is later handed to LibraryBooksZipManager and
        // LibraryBookFilesImporter.
        this.context = context.getApplicationContext();
        this.networkManager = networkManager;
        this.contentManager = contentManager;
        this.databaseContentManager = databaseContentManager;
        this.dynamicContentManager = dynamicContentManager;
        this.sharedPreferencesUtils = sharedPreferencesUtils;
        this.syncBusinessData = syncBusinessData;
        this.statsManager = statsManager;
        this.syncStats = syncStats;
        this.syncLibraryAffinitaire = syncLibraryAffinitaire;
        this.nomadPlusManager = nomadPlusManager;
        this.syncAppEvents = syncAppEvents;
        this.syncFavorites = syncFavorites;
        this.syncRanking = syncRanking;
        this.isRootAssociationAllowedForContentSync = isRootAssociationAllowedForContentSync;
    }

    @Override
    public boolean isSynchronizationInProgress() {
        return synchronizationInProgress;
    }

    /*
     * Starts a synchronization for all static content.
     */
    @Deprecated
    @Override
    public boolean startStaticContentSynchronization(ISynchronizationCallback synchronizationCallback, boolean resumePreviousSynchro, boolean force) {

        // A second run is refused while one is active; the caller's callback is not stored in that
        // case, so the running synchronization keeps its own.
        if (synchronizationInProgress) {
            return false;
        }

        this.synchronizationCallback = synchronizationCallback;

        // A fresh list is built when no resume is asked for or there is nothing to resume.
        // Otherwise the stored list is reused even if the last run reached its save phase; then
        // currentStep equals its size and only the save phase runs again.
        if (!resumePreviousSynchro || stepList == null) {
            // Full synchronization process
            stepList = new ArrayList<>();
            stepList.add(new FormSynchronizationStep(this, networkManager, dynamicContentManager));
            addContentSyncSteps(null, false, false, false, false);
            addNomadPlusSyncSteps();
            addBusinessSyncSteps();
            addUserSyncSteps();
            // Set to -1 so that startNextStep's increment lands on index 0.
            currentStep = -1;
        } else {
            // Resume the previous synchronization unfinished
            if (currentStep >= 0) {
                // Stepping back one lets startNextStep's increment re-run the step that was
                // current when the last run stopped: if step 2 failed, currentStep goes 2 to 1 to
                // 2 and step 2 starts again. At -1 it is left alone so step 0 runs.
                currentStep--;
            }
        }

        // Logs the index before startNextStep's increment, so a fresh run logs -1.
        Timber.d("New Static Content Synchronization Started at step %d", currentStep);

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    @Override
    public boolean startStaticBusinessContentSynchronization(ISynchronizationCallback synchronizationCallback, boolean resumePreviousSynchro,
                                                      boolean force) {

        if (synchronizationInProgress) {
            return false;
        }

        this.synchronizationCallback = synchronizationCallback;

        if (!resumePreviousSynchro || stepList == null) {
            // Full Business synchronization process

            stepList = new ArrayList<>();
            // Business-only run: the profiling questions for the multi-app id, then the business
            // steps, which add nothing if syncBusinessData is false.
            stepList.add(new ProfilingFormSynchronizationStep(this, networkManager, dynamicContentManager, userSessionManager, sharedPreferencesUtils.getMultiAppId()));
            addBusinessSyncSteps();
            currentStep = -1;
        } else {
            // Resume the previous synchronization unfinished
            if (currentStep >= 0) {
                currentStep--;
            }
        }

        Timber.d("New Static Business Content Synchronization Started at step %d", currentStep);

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    /*
     * Starts a partial synchronization for profiling questions
     */
    @Override
    public  boolean startProfilingFormSynchronization(ISynchronizationCallback synchronizationCallback) {

        if (synchronizationInProgress) {
            return false;
        }

        this.synchronizationCallback = synchronizationCallback;

        // Here resuming is not driven by a flag: a new list is built only when there is none or
        // the previous run reached its save phase (currentStep at least the size). Any other
        // stored list is resumed, whatever steps it holds.
        if (stepList == null || currentStep >= stepList.size()) {
            stepList = new ArrayList<>();
            stepList.add(new ProfilingFormSynchronizationStep(this, networkManager, dynamicContentManager, userSessionManager, sharedPreferencesUtils.getMultiAppId()));
            currentStep = -1;
        } else {
            // Resume the previous synchronization unfinished
            if (currentStep >= 0) {
                currentStep--;
            }
        }

        Timber.d("New Profiling Form Synchronization at step %d", currentStep);

        synchronizationInProgress = true;
        startNextStep();

        return  true;
    }

    /*
     * Starts a partial synchronization for all edito values.
     */
    @Override
    public boolean startStaticEditoContentSynchronization(ISynchronizationCallback synchronizationCallback, boolean resumePreviousSynchro, boolean force, boolean withNomadPlus, boolean withMedias) {

        if (synchronizationInProgress) {
            return  false;
        }

        this.synchronizationCallback = synchronizationCallback;

        if (!resumePreviousSynchro || stepList == null) {
            // Full synchronization process
            stepList = new ArrayList<>();
            stepList.add(new ProfilingFormSynchronizationStep(this, networkManager, dynamicContentManager, userSessionManager, sharedPreferencesUtils.getMultiAppId()));
            // The root flag is true only when a stored Adam app id exists and equals the displayed
            // library book id ignoring case, e.g. 'abc' and 'ABC'.
            addContentSyncSteps(sharedPreferencesUtils.getCurrentLibraryBookDisplayed(), true,
                    (sharedPreferencesUtils.getAdamAppId() != null && sharedPreferencesUtils.getAdamAppId().equalsIgnoreCase(sharedPreferencesUtils.getCurrentLibraryBookDisplayed())),
                    withMedias, false);
            // Nomad+ steps are appended last, only on request, and even then only if nomad+ is
            // configured.
            if (withNomadPlus) {
                Timber.d("Added nomad+ synchro at the end of partial 'edito' synchro");
                addNomadPlusSyncSteps();
            }
            currentStep = -1;
        } else {
            // Resume the previous synchronization unfinished
            if (currentStep >= 0) {
                currentStep--;
            }
        }

        Timber.d("New Static Edito Content Synchronization Started at step %d", currentStep);

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    /*
     * Starts a synchronization for all events content.
     */
    @Override
    public boolean startStaticEventsContentSynchronization(ISynchronizationCallback synchronizationCallback, boolean resumePreviousSynchro, boolean force) {

        if (synchronizationInProgress) {
            return  false;
        }

        this.synchronizationCallback = synchronizationCallback;

        if (!resumePreviousSynchro || stepList == null) {
            // Full synchronization process
            stepList = new ArrayList<>();
            // With syncBusinessData off the list stays empty, so startNextStep goes straight to
            // the save phase, which saves nothing, reports 100 and completes the run.
            if (syncBusinessData) {
                stepList.add(new EventSynchronizationStep(this, networkManager, contentManager));
            }
            currentStep = -1;
        } else {
            // Resume the previous synchronization unfinished
            if (currentStep >= 0) {
                currentStep--;
            }
        }

        Timber.d("New Static Events Synchronization Started at step %d", currentStep);

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    /*
     * Starts a synchronization for all user's data such as Progression, Favorites, Stats
     */
    @Override
    public boolean startDynamicContentSynchronization(ISynchronizationCallback synchronizationCallback) {

        if (synchronizationInProgress) {
            return false;
        }

        log("startDynamicContentSynchronization started");
        this.synchronizationCallback = synchronizationCallback;

        // Always a fresh run: there is no resume path, so any unfinished earlier list is dropped.
        stepList = new ArrayList<>();


        // Progression steps are always added, and in this order; the favorite, stats and app-event
        // pairs depend on the constructor flags.
        stepList.add(new ProgressionToSynchronizeStep(this, networkManager, dynamicContentManager));
        stepList.add(new ProgressionSynchronizationStep(this, networkManager, dynamicContentManager));

        if (syncFavorites) {
            stepList.add(new FavoriteToSynchronizeStep(this, networkManager, dynamicContentManager));
            stepList.add(new FavoriteSynchronizationStep(this, networkManager, dynamicContentManager));
        }

        if (syncStats) {
            stepList.add(new CoachingStatsToSynchronizeStep(this, networkManager, dynamicContentManager, statsManager));
            stepList.add(new CoachingStatsSynchronizationStep(this, networkManager, dynamicContentManager, contentManager));
            // Ranking is nested under syncStats, so syncRanking alone adds nothing.
            if (syncRanking) {
                stepList.add(new RankingSynchronizationStep(this, networkManager, dynamicContentManager, contentManager));
            }
        }

        if (syncAppEvents) {
            stepList.add(new AppEventsToSynchronizeStep(this, networkManager, dynamicContentManager));
            stepList.add(new AppsEventsSynchronizationStep(this, networkManager, dynamicContentManager));
        }

        currentStep = -1;

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    @Override
    public boolean startAllMediasContentSynchronization(ISynchronizationCallback synchronizationCallback) {

        if (synchronizationInProgress) {
            return false;
        }

        log("startAllMediasContentSynchronization started");
        this.synchronizationCallback = synchronizationCallback;

        // No step is added, so startNextStep moves currentStep from -1 to 0 and starts saving. The
        // save loop runs zero times and completes, onSynchronizationStepCompleted reports
        // 100*(0+1)/(0+1) = 100, and the next startNextStep sees 0 > -1 and ends the run with
        // onSynchronizationCompleted.
        stepList = new ArrayList<>();

        currentStep = -1;

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    @Override
    public boolean startAllMediasContentOnlyForceSyncSynchronization(ISynchronizationCallback synchronizationCallback) {

        if (synchronizationInProgress) {
            return false;
        }
        log("startAllMediasContentOnlyForceSyncSynchronization started");
        this.synchronizationCallback = synchronizationCallback;

        // Same empty-list path as startAllMediasContentSynchronization: straight to an empty save
        // phase, 100 percent, then completion.
        stepList = new ArrayList<>();
        currentStep = -1;

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    @Override
    public void startAllMediasContentSynchronizationInBackground(StaticContentSynchronizationDatasource staticContentSynchronizationDatasource) {

        if (synchronizationInProgress) {
            return;
        }
        log("startAllMediasContentSynchronization in background started");
        this.synchronizationCallback = synchronizationCallback;

        // An empty list, so this run also goes straight through the save phase to completion.
        stepList = new ArrayList<>();

        currentStep = -1;

        synchronizationInProgress = true;
        startNextStep();

    }

    /*
     * Starts next step, or saves the results once all steps are done.
     */
    private void startNextStep() {

        // The null check makes calls after resetSteps do nothing, so a stopped run cannot restart
        // itself from a late step callback.
        if (stepList != null) {

            // Three cases for n = stepList.size(). Below n-1, the next step starts. At exactly n-1
            // the last step finished, so currentStep moves to n and saving starts. Above that, the
            // save phase is done and the run ends. E.g. n = 2: -1 to 0, 0 to 1, 1 to 2 and save,
            // then complete.
            if (currentStep < stepList.size() - 1) {
                currentStep++;
                log("startNextStep startStep " + currentStep);
                stepList.get(currentStep).startStep();
            } else if (currentStep == stepList.size() - 1) {
                currentStep++;
                log("startNextStep saveStepsResult");
                saveStepsResult();
            } else {
                onSynchronizationCompleted();
            }
        }
    }

    /*
     * Saves data for all steps.
     */
    private void saveStepsResult() {
        // The steps' saveStep methods are called in list order on an IO thread; results are
        // observed on the main thread, so the listener methods and the callback run there.
        Observable.create((ObservableEmitter<Integer> emitter) -> {

            if (stepList != null) {
                int count = stepList.size();
                for (int i = 0; i < count; i++) {
                    stepList.get(i).saveStep();
                    // Percent of steps saved, using integer division: with 3 steps it emits 33,
                    // 66, 100. These pass through onSynchronizationStepProgressChanged while
                    // currentStep equals the step count, so they fill the last slice of overall
                    // progress.
                    emitter.onNext(100 * (i + 1) / count);
                }
                emitter.onComplete();
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Integer progress) {
                    if (progress != null) {
                        onSynchronizationStepProgressChanged(progress.intValue());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // An exception thrown by any saveStep reaches here and ends the whole run as
                    // failed; the steps after it in the list are not saved.
                    onSynchronizationFailed();
                    Timber.e("Synchronization failed on saving step. On Error");
                }

                @Override
                public void onComplete() {
                    // The end of the save phase is treated like a step completing: it reports 100
                    // percent and calls startNextStep, which sees currentStep past the last index
                    // and finishes the run.
                    onSynchronizationStepCompleted();
                }
            });
    }

    /*
     * Listener send when synchronization has been completed.
     */
    private void onSynchronizationCompleted() {
        // The flag is cleared before the callback is notified, so the manager already reads as
        // idle inside onSynchronizationCompleted.
        synchronizationInProgress = false;
        log("onSynchronizationCompleted");
        if (synchronizationCallback != null) {
            synchronizationCallback.onSynchronizationCompleted();
            synchronizationCallback = null;
        }
        Timber.d("Synchronization Completed");
    }

    /*
    * Listener send when synchronization has been failed.
    */
    private void onSynchronizationFailed() {
        // stepList and currentStep are left in place, so a later start with resume restarts at the
        // step that failed; the callback receives a null error.
        synchronizationInProgress = false;
        log("onSynchronizationFailed");
        if (synchronizationCallback != null) {
            synchronizationCallback.onSynchronizationFailed(null);
            synchronizationCallback = null;
        }
    }

    /*
     * Listener send when a synchronization step has send a progression event.
     */
    @Override
    public void onSynchronizationStepProgressChanged(int progression) {
        // Progress from a step is ignored once the run is no longer in progress, e.g. after a
        // failure or resetSteps.
        if (synchronizationInProgress && stepList != null) {
            // Converts the progression from step to see on SynchronizationManager level
            int stepSize = 100 / (stepList.size() + 1);
            int overallProgression = (currentStep * stepSize) + Math.round(((float) progression / 100.0f) * stepSize);
            if (synchronizationCallback != null) {
                synchronizationCallback.onSynchronizationProgressChanged(overallProgression);
            }
        }
    }

    @Override
    public void onSynchronizationStepCompleted() {

        if (stepList != null) {
            // Converts the progression from step to see on SynchronizationManager level
            int progression = 100 * (currentStep + 1) / (stepList.size() + 1);
            if (synchronizationCallback != null) {
                synchronizationCallback.onSynchronizationProgressChanged(progression);
            }
            startNextStep();
        }
    }

    /*
     * Listener send when a synchronization has step encountered an error.
     */
    @Override
    public void onSynchronizationStepFailed(com.jaldevan.balthazar.android.core.model.error.Error err) {
        // The step's error is not passed on; the callback receives null, as for a save failure.
        onSynchronizationFailed();
    }

    private void log(String msg) {
        Log.v("SynchronizationManager", msg + "");
    }

    @Override
    public boolean startNomadPlusLibrarySynchro(ISynchronizationCallback synchronizationCallback) {
        if (synchronizationInProgress) {
            return false;
        }

        this.synchronizationCallback = synchronizationCallback;

        // Same rebuild-or-resume rule as startProfilingFormSynchronization; if nomad+ is not
        // configured the new list is empty and the run completes at once with 100 percent.
        if (stepList == null || currentStep >= stepList.size()) {
            stepList = new ArrayList<>();
            addNomadPlusSyncSteps();
            currentStep = -1;
        } else {
            // Resume the previous synchronization unfinished
            if (currentStep >= 0) {
                currentStep--;
            }
        }

        Timber.d(" startNomadPlusLibrarySynchro");

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    @Override
    public boolean startSynchronizationForLibraryBook(ISynchronizationCallback synchronizationCallback, String libraryBookId, boolean force) {
        // This starter does not consult synchronizationInProgress: it replaces the callback,
        // possibly the step list, and always returns true.
        this.synchronizationCallback = synchronizationCallback;

        if (stepList == null || currentStep >= stepList.size()) {
            stepList = new ArrayList<>();
            addContentSyncSteps(libraryBookId, false, false, false, false);
            currentStep = -1;
        } else {
            // Resume the previous synchronization unfinished
            if (currentStep >= 0) {
                currentStep--;
            }
        }

        Timber.d("New startSynchronizationForLibraryBook at step %d", currentStep);

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    @Override
    public boolean startSynchronizationForAdaptive(ISynchronizationCallback synchronizationCallback, String libraryBookId, boolean force) {
        this.synchronizationCallback = synchronizationCallback;

        // Always rebuilds the list, with no resume path and no in-progress check.
        stepList = new ArrayList<>();
        addContentSyncSteps(libraryBookId, false, false, true, true);
        currentStep = -1;

        Timber.d("New startSynchronizationForAdaptive at step %d", currentStep);

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    @Override
    public boolean startAppSynchronization(ISynchronizationCallback synchronizationCallback, String libraryBookId, String appName, boolean isAssociationSync, boolean withNomadPlus) {

        if (synchronizationInProgress) {
            return false;
        }

        this.synchronizationCallback = synchronizationCallback;

        stepList = new ArrayList<>();

        stepList.add(new FormSynchronizationStep(this, networkManager, dynamicContentManager));
        stepList.add(new ProfilingFormSynchronizationStep(this, networkManager, dynamicContentManager, userSessionManager, sharedPreferencesUtils.getMultiAppId()));

        // The content request counts as root when no library book id is given; the form and
        // profiling steps come first and the shared nomad+, business and user steps last.
        addContentSyncSteps(libraryBookId, true, (libraryBookId == null), withNomadPlus, false);
        // add shared steps
        addSharedSyncSteps();

        currentStep = -1;

        Timber.d("New startAppSynchronization at step %d for app = %s", currentStep, appName);

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    @Override
    public boolean startOtherAppsSynchronizationContentBackground(String lastAssociatedAppId, List<String> associatedAppIds, boolean isRootAssociation, boolean withAdaptive, List<String> lbAdaptive, ISynchronizationCallback synchronizationCallback) {
        // No in-progress check here either; the callback and step list are replaced and the method
        // returns true.
        this.synchronizationCallback = synchronizationCallback;

        stepList = new ArrayList<>();

        // Requests are made in this order: root content, the last associated app, the other
        // associated apps, then adaptive library books, each as its own content request.
        if (isRootAssociation) {
            addContentSyncSteps(null, true, true, withAdaptive, false);
        }

        // add last associated step if any
        if (lastAssociatedAppId != null) {
            Timber.d("Adding synchro steps for last associated app = %s", lastAssociatedAppId);
            addContentSyncSteps(lastAssociatedAppId, true, false, false, false);
        }

        // add all associated steps
        if (associatedAppIds != null) {
            // remove last associated step from list of associated app IDs above if needed
            if (lastAssociatedAppId != null){
                // Removes the first occurrence of the last associated app from the list passed in,
                // so it is requested only once; the caller's list is shortened.
                associatedAppIds.remove(lastAssociatedAppId);
            }
            for (String appId : associatedAppIds) {
                addContentSyncSteps(appId, true, false, false, false);
            }
        }

        // add all Adaptive steps
        if (lbAdaptive != null && withAdaptive) {
            // Adaptive ids already covered by associated apps are removed from lbAdaptive itself,
            // e.g. [a, b] with associated [b] leaves [a]. Because lastAssociatedAppId was taken
            // out of associatedAppIds above, it is removed from lbAdaptive separately below.
            if (lbAdaptive.size() > 0 && associatedAppIds != null && associatedAppIds.size() > 0)
                lbAdaptive.removeAll(associatedAppIds);

            if (lastAssociatedAppId != null)
                lbAdaptive.remove(lastAssociatedAppId);

            Timber.i("Launch synchronization for Adaptive LB =%s", lbAdaptive.toString());

            for (String appId : lbAdaptive) {
                addContentSyncSteps(appId, true, false, false, true);
            }
        }

        currentStep = -1;

        synchronizationInProgress = true;
        startNextStep();

        return true;
    }

    /*
     * Tells whether the content of an app (Library Book) may be synchronized; the root app needs the admin setting
     */
    private boolean addContentSyncSteps(String libraryBookId, boolean isNomadApp, boolean isRootAssociation, boolean withNomadPlus, boolean isAdaptive) {
        // Returns false only when the root-content setting is off, the library book id is null or
        // empty, and the stored Adam app id is null or equals the multi-app id ignoring case.
        // Every other combination returns true, and the other parameters do not affect the result.
        if (!isRootAssociationAllowedForContentSync) {
            // check admin settings that 'root content synchronization' is allowed before sync of root app
            if (TextUtils.isEmpty(libraryBookId)  // root association
                    && (sharedPreferencesUtils.getAdamAppId() == null // root app connection
                        || sharedPreferencesUtils.getAdamAppId().equalsIgnoreCase(sharedPreferencesUtils.getMultiAppId()))) {
                return false;
            }
        }
        return true;
    }

    /*
     * Adds nomad+, business and user synchronization steps
     */
    private void addSharedSyncSteps() {

        //add synchronization steps for shared content.
        addNomadPlusSyncSteps();
        addBusinessSyncSteps();
        addUserSyncSteps();
    }

    /**
     * Adds at most one library step, and only when nomad+ is configured; the file importer is
     * created only when a database content manager was supplied, otherwise null is passed.
     */
    private void addNomadPlusSyncSteps() {
        // nomad plus association synchro
        if (nomadPlusManager.isNomadPlusConfigured()) {
            stepList.add(new LibrarySynchronizationStep(this, networkManager, contentManager, new LibraryBooksZipManager(context, networkManager, contentManager), nomadPlusManager, sharedPreferencesUtils, syncLibraryAffinitaire, (databaseContentManager != null) ? new LibraryBookFilesImporter(context, databaseContentManager, null) : null));
        }
    }

    /**
     * Business steps come as a pair, MyFuture before Event, and only with syncBusinessData;
     * otherwise nothing is added.
     */
    private void addBusinessSyncSteps() {
        // business synchro
        if (syncBusinessData) {
            stepList.add(new MyFutureSynchronizationStep(this, networkManager, contentManager, sharedPreferencesUtils));
            stepList.add(new EventSynchronizationStep(this, networkManager, contentManager));
        }
    }

    /**
     * The user-info step is added whenever this is called, with no flag.
     */
    private void addUserSyncSteps() {
        // user synchro
        stepList.add(new UserInfosSynchronizationStep(this, networkManager, userSessionManager));
    }

    @Override
    public boolean stopCurrentMediasBackgroundSynchronization() {
        // Acts only when the list holds exactly one step that is a background
        // MediasSynchronizationStep: that step is force-stopped and all state reset. An exception
        // from the check or the stop is logged, and the method then returns false because the flag
        // is set only after both succeed.
        Boolean isMediaBackSyncRunning = false;
        if (stepList != null && stepList.size() == 1) {
            for (ISynchronizationStep iStep : stepList) {
                try {
                    if (iStep instanceof MediasSynchronizationStep) {
                        if (((MediasSynchronizationStep) iStep).isBackgroundSync()) {
                            Timber.w("stop current background media synchronization");
                            ((MediasSynchronizationStep) iStep).forceStopStep();
                            resetSteps();
                            isMediaBackSyncRunning = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    Timber.e("Error stopping background media synchronization");
                }
            }
        }

        return isMediaBackSyncRunning;
    }

    /**
     * Dropping the list makes pending step completion callbacks find null and do nothing; the
     * in-progress flag is cleared without notifying the stored callback.
     */
    private void resetSteps() {
        stepList = null;
        currentStep = -1;
        synchronizationInProgress = false;
    }

    @Override
    public boolean stopCurrentSynchronizationBeforeNewSynchronization() {

        // stop a running background media synchronization if any
        Boolean isNewSyncAllowed = stopCurrentMediasBackgroundSynchronization();

        // Any non-empty list is reset, including one left by a finished or failed run, so this
        // returns true whenever such a list existed. After a media stop the list is already null,
        // and the true from that stop is returned.
        if (stepList != null && stepList.size() > 0) {
            try {
                Timber.w("stop current synchronization for steps " + stepList.size());
                resetSteps();
            } catch (Exception e) {
                Timber.e("Error stopping running synchronization");
            }

            isNewSyncAllowed = true;
        }

        return isNewSyncAllowed;
    }
}
