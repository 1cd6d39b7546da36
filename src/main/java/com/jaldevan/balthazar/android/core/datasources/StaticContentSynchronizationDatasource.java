/*
 * Tracks when static content was last synchronized, per library book, and starts synchronization
 * runs through an ISynchronizationManager. Each run's completion timestamp is stored in
 * SharedPreferences under a key built from a base string plus the book id. The stored timestamp,
 * together with an interval from the app configuration, decides whether a first or periodic sync
 * is due. Most start methods skip the request when the manager reports a run in progress. Progress
 * and completion are posted as events rather than returned. After a book-level or full sync, media
 * synchronization and then other-book synchronization are scheduled with short Handler delays.
 */
package com.jaldevan.balthazar.android.core.datasources;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Handler;

import com.jaldevan.balthazar.android.core.datasources.events.SynchronizationCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.SynchronizationProgressChangedEvent;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationCallback;
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationManager;
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationManager;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@Deprecated
public class StaticContentSynchronizationDatasource extends BaseDatasource implements IStaticContentSynchronizationDatasource, ISynchronizationCallback {

    /**
     * Base preference key; a non-null book id is appended after an underscore, so each book keeps
     * its own timestamp and a null id falls back to this bare key.
     */
    private static final String LAST_SYNCHRONIZATION_DATE_PREF_KEY = "com.jaldevan.balthazar.android.core.datasources.SynchronizationDatasource.lastSynchronizationDate";
    private static final long DEFAULT_DAYS_BETWEEN_SYNCHRONIZATIONS = 1L;  // 1 day by default if config is missing

    private final Context context;
    private final ISynchronizationManager synchronizationManager;
    private final IContentDatasource contentDataSource;
    private final SharedPreferencesUtils sharedPreferencesManager;
    /**
     * Shared between the start methods, which set it, and onSynchronizationCompleted, which
     * reports it in the completion event and then resets it to false.
     */
    private boolean onlyForceSyncMedias = false;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile StaticContentSynchronizationDatasource instance = null;
    /**
     * Lazily creates one shared instance; arguments passed on later calls are ignored once the
     * instance exists.
     */
    public static StaticContentSynchronizationDatasource getInstance(Context context, ISynchronizationManager synchronizationManager, IContentDatasource contentDatasource){
        if (instance == null) {
            synchronized (StaticContentSynchronizationDatasource.class) {
                if (instance == null) {
                    instance = new StaticContentSynchronizationDatasource(context, synchronizationManager, contentDatasource);
                }
            }
        }
        return instance;
    }

    public StaticContentSynchronizationDatasource(Context context, ISynchronizationManager synchronizationManager, IContentDatasource contentDatasource){
        // Keeps the application context so the singleton does not hold on to an Activity passed by
        // the caller.
        this.context = context.getApplicationContext();
        this.synchronizationManager = synchronizationManager;
        this.contentDataSource = contentDatasource;
        this.sharedPreferencesManager = SharedPreferencesUtils.getInstance(context);
    }

    /**
     * Supplies the process-wide default EventBus to the base class.
     */
    @Override
    protected EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * Static so it can be called without an instance; removing the key makes the stored timestamp
     * read back as -1, so isFirstStaticContentSynchronizationRequired then returns true for the
     * current book.
     */
    public static void clearLastSynchronizationDate(Context context){
        String currentBookId = SharedPreferencesUtils.getInstance(context).getCurrentLibraryBookDisplayed();
        Editor editor = SharedPreferencesUtils.getSharedPreferences(context).edit();
        editor.remove(buildLastSyncKey(currentBookId)).apply();
    }

    /**
     * Same key rule as getLastSynchronizationDateAsLong uses, so reads and writes agree; e.g. book
     * "42" gives the base key plus "_42".
     */
    private static String buildLastSyncKey(String bookId){
        return (bookId != null) ? LAST_SYNCHRONIZATION_DATE_PREF_KEY + "_" + bookId : LAST_SYNCHRONIZATION_DATE_PREF_KEY;
    }


    @Override
    @Deprecated
    public void invalidateFirstSynchronization() {
        // Only clears the timestamp for the currently displayed book; other books keep theirs.
        clearLastSynchronizationDate(context);
    }


    @Override
    public boolean isFirstStaticContentSynchronizationRequired() {
        // A missing timestamp reads as -1, so this is true only when no sync has ever been saved
        // under the current book's key.
        return (getLastSynchronizationDateAsLong() < 0L);
    }


    @Override
    public boolean isStaticContentSynchronizationRequired() {
        // If nothing was saved, lastSynchroDate is -1 and the difference exceeds any interval, so
        // a sync is reported as required.
        long lastSynchroDate = getLastSynchronizationDateAsLong();
        return (System.currentTimeMillis() - lastSynchroDate) >= getIntevalInMillis();
    }

    /**
     * Returns the configured frequency in milliseconds when it is positive, otherwise the one-day
     * default; e.g. 3 days gives 3 × 86,400,000 = 259,200,000 ms.
     */
    private long getIntevalInMillis(){
        long intervalMillis = -1;
        AppConfigurations appConfigurations = contentDataSource.getAppConfigurations();
        if(appConfigurations != null && appConfigurations.contentSynchroFrequencyInDays() > 0){
            intervalMillis = (long)(appConfigurations.contentSynchroFrequencyInDays() * (24 * 3600 * 1000));
        }

        // Also covers a null configuration and a zero or negative frequency, which leave
        // intervalMillis at -1.
        if(intervalMillis < 0){
            // 1 × 24 × 3600 × 1000 = 86,400,000 ms.
            intervalMillis = DEFAULT_DAYS_BETWEEN_SYNCHRONIZATIONS * 24 * 3600 * 1000;
        }

        return intervalMillis;
    }


    @Override
    public void startStaticPartialContentSynchronization(String synchroType, boolean isForeground, boolean onlyForceSyncMedias, boolean forceBusinessSync, boolean forceEventSync) {
        // Routes on a case-insensitive match of synchroType; any unmatched value, including null,
        // falls through to the full static sync. Each branch passes true for the progress and
        // media-only flags.
        if(SynchronizationManager.SYNCHRO_TYPE_EDITO.equalsIgnoreCase(synchroType)){
            startStaticEditoContentSynchronization(true, true, forceBusinessSync, forceEventSync);
        }
        else if(SynchronizationManager.SYNCHRO_TYPE_EVENTS.equalsIgnoreCase(synchroType)){
            startStaticEventsContentSynchronization(true, true);
        }
        else if(SynchronizationManager.SYNCHRO_TYPE_BUSINESS.equalsIgnoreCase(synchroType)){
            startStaticBusinessContentSynchronization(true, true);
        }else{
            startStaticContentSynchronization(true, true);
        }

    }

    @Override
    @Deprecated
    public void startStaticContentSynchronization(boolean hasProgress, boolean onlyForceSyncMedias) {

        // Guard shared by the start methods below: a request made during a running sync is dropped
        // silently, not queued.
        if(!synchronizationManager.isSynchronizationInProgress()) {
            // Must be set before the manager starts, since completion is reported back through
            // this object and reads the flag.
            this.onlyForceSyncMedias = onlyForceSyncMedias;
            // The current book id is passed twice, as the book to sync and as the last associated
            // book, and the callback is this object.
            synchronizationManager.startAppSynchronization(this, sharedPreferencesManager.getCurrentLibraryBookDisplayed(), sharedPreferencesManager.getCurrentLibraryBookDisplayed(), this.onlyForceSyncMedias, false);
        }
    }

    @Override
    public void startStaticEditoContentSynchronization(boolean hasProgress, boolean onlyForceSyncMedias, boolean forceBusinessSync, boolean forceEventSync) {

        if(!synchronizationManager.isSynchronizationInProgress()) {
            this.onlyForceSyncMedias = onlyForceSyncMedias;
            synchronizationManager.startStaticEditoContentSynchronization(this, hasProgress, this.onlyForceSyncMedias, forceBusinessSync, forceEventSync);
        }
    }


    @Override
    public void startStaticBusinessContentSynchronization(boolean hasProgress, boolean onlyForceSyncMedias) {

        if(!synchronizationManager.isSynchronizationInProgress()) {
            this.onlyForceSyncMedias = onlyForceSyncMedias;
            synchronizationManager.startStaticBusinessContentSynchronization(this, hasProgress, this.onlyForceSyncMedias);
        }
    }

    @Override
    public void startStaticEventsContentSynchronization(boolean hasProgress, boolean onlyForceSyncMedias) {
        if(!synchronizationManager.isSynchronizationInProgress()) {
            this.onlyForceSyncMedias = onlyForceSyncMedias;
            synchronizationManager.startStaticEventsContentSynchronization(this, hasProgress, this.onlyForceSyncMedias);
        }
    }

    @Override
    public void startAllMediasContentSynchronization() {

        if(!synchronizationManager.isSynchronizationInProgress()) {
            // Unlike the other start methods, this leaves onlyForceSyncMedias unchanged, so
            // completion reports whatever value it last held.
            synchronizationManager.startAllMediasContentSynchronization(this);
        }

    }


    @Override
    public void startAllMediasContentSynchronizationInBackground() {
        if(!synchronizationManager.isSynchronizationInProgress()) {
            synchronizationManager.startAllMediasContentSynchronizationInBackground(this);
        }
    }

    @Override
    public void startAllMediasContentOnlyForceSyncSynchronization() {
        if (!synchronizationManager.isSynchronizationInProgress()) {
            synchronizationManager.startAllMediasContentOnlyForceSyncSynchronization(this);
        }
    }


    @Override
    public void onSynchronizationProgressChanged(int percent) {
        // Progress from runs that use this object as callback is rebroadcast as an event.
        postEvent(new SynchronizationProgressChangedEvent(percent));
    }

    @Override
    public void onSynchronizationCompleted() {
        // The timestamp is saved for whichever book is displayed at completion time, not at start
        // time.
        saveLastSynchronizationDate(sharedPreferencesManager.getCurrentLibraryBookDisplayed());
        postEvent(new SynchronizationCompletedEvent(onlyForceSyncMedias));
        // Reset after posting so the next run starts from the default unless its start method sets
        // the flag again.
        onlyForceSyncMedias = false;
    }

    @Override
    public void onSynchronizationFailed(Error error) {
        //TODO for now consider as completed even when failed
        postEvent(new SynchronizationCompletedEvent(null));
    }

    /**
     * Reads -1 when the key is absent, which the callers treat as "never synchronized".
     */
    private long getLastSynchronizationDateAsLong() {
        String currentBookId = sharedPreferencesManager.getCurrentLibraryBookDisplayed();
        if(currentBookId == null){
            return SharedPreferencesUtils.getSharedPreferences(context).getLong(LAST_SYNCHRONIZATION_DATE_PREF_KEY, -1L);
        }else {
            return SharedPreferencesUtils.getSharedPreferences(context).getLong(LAST_SYNCHRONIZATION_DATE_PREF_KEY + "_" + currentBookId, -1L);
        }
    }


    @Override
    public void startStaticContentSynchronizationForAdaptive(String libraryBookId, ISynchronizationCallback callback){
        // Unlike the other book syncs, progress and outcome go to the caller's callback instead of
        // events, and there is no in-progress check.
        synchronizationManager.startSynchronizationForAdaptive(new ISynchronizationCallback() {
            @Override
            public void onSynchronizationProgressChanged(int percent) {
                callback.onSynchronizationProgressChanged(percent);
            }

            @Override
            public void onSynchronizationCompleted() {
                // The caller is notified before the timestamp is saved and before media sync is
                // scheduled.
                callback.onSynchronizationCompleted();

                saveLastSynchronizationDate(libraryBookId);
                try {
                    // new Handler() binds to the calling thread's Looper and throws on a thread
                    // without one, which the catch absorbs, so media sync is then skipped.
                    new Handler().postDelayed(() -> {
                        Timber.i("starting media synchro in background after adaptive sync");
                        // One second later, this goes through the in-progress guard, so it does
                        // nothing if another sync is running by then.
                        StaticContentSynchronizationDatasource.this.startAllMediasContentSynchronization();
                    },1000);
                }catch (Exception e){
                    Timber.e("Error starting media synchro in backgroynd after adaptive");
                }
            }

            @Override
            public void onSynchronizationFailed(Error error) {
                // The caller receives null instead of the manager's error object.
                callback.onSynchronizationFailed(null);
            }
        }, libraryBookId, false);
    }

    @Override
    public void startStaticContentSynchronizationForLibraryBook(String libraryBookId, boolean hasProgress) {

        // Returns without any event when a sync is already running, so listeners waiting for
        // completion get nothing.
        if(synchronizationManager.isSynchronizationInProgress()) {
            return;
        }

        synchronizationManager.startSynchronizationForLibraryBook(new ISynchronizationCallback() {
            @Override
            public void onSynchronizationProgressChanged(int percent) {
                postEvent(new SynchronizationProgressChangedEvent(percent));
            }

            @Override
            public void onSynchronizationCompleted() {
                // The synced book becomes the displayed book before the completion event, so
                // listeners reading the current book see the new one.
                StaticContentSynchronizationDatasource.this.sharedPreferencesManager.setCurrentLibraryBookDisplayed(libraryBookId);
                // Posted before the timestamp is saved, so a listener checking
                // isStaticContentSynchronizationRequired at once may still see the old value.
                postEvent(new SynchronizationCompletedEvent(true, hasProgress));

                saveLastSynchronizationDate(libraryBookId);
                try {
                    new Handler().postDelayed(() -> {
                        Timber.i("starting media synchro in background after library");
                        StaticContentSynchronizationDatasource.this.startAllMediasContentSynchronization();
                    },1000);
                }catch (Exception e){
                    Timber.e("Error starting media synchro in backgroynd after library");
                }
            }

            @Override
            public void onSynchronizationFailed(Error error) {
                //TODO for now consider as completed even when failed
                postEvent(new SynchronizationCompletedEvent(null));
            }
        }, libraryBookId, false);
    }

    /**
     * Returns true when the main sync was started and false when one was already running. On
     * completion it schedules media sync and then other-book sync; availableBookIds is changed in
     * place, so it must be a mutable list.
     */
    @Override
    public boolean startAllContentsSynchronization(List<String> availableBookIds, String lastAssociatedLibraryBookId, boolean isForeground, boolean shouldSyncAdaptive, List<String> adaptiveBooksIds) {

        if(!synchronizationManager.isSynchronizationInProgress()) {
            // Captured before the run so the completion handler saves the timestamp for this book
            // even if the displayed book changes meanwhile.
            String currentBookId = sharedPreferencesManager.getCurrentLibraryBookDisplayed();

            Timber.i("main sync for=%s", currentBookId);

            //main sync
            synchronizationManager.startAppSynchronization(new ISynchronizationCallback() {
                @Override
                public void onSynchronizationProgressChanged(int percent) {
                    postEvent(new SynchronizationProgressChangedEvent(percent));
                }

                @Override
                public void onSynchronizationCompleted() {

                    //sync complete
                    saveLastSynchronizationDate(currentBookId);

                    // The last associated book also gets a timestamp, since the main sync is also
                    // given its id.
                    if(!TextUtils.isEmpty(lastAssociatedLibraryBookId)) {
                        saveLastSynchronizationDate(lastAssociatedLibraryBookId);
                        Timber.i("main sync completed for last book =%s", lastAssociatedLibraryBookId);
                    }

                    Timber.i("main synchronization completed for book =%s", currentBookId);
                    postEvent(new SynchronizationCompletedEvent(false));

                    // Delay for media sync; it stays 0 in the background case, where media sync is
                    // not started here.
                    long delay = 0;

                    if(isForeground){
                        delay = 1000;
                        new Handler().postDelayed(() -> {
                            Timber.i("starting media synchro");
                            StaticContentSynchronizationDatasource.this.startAllMediasContentSynchronization();
                        },delay);
                    }

                    //start other books sync
                    availableBookIds.remove(currentBookId);
                    // In the background case the last associated book stays in the list; e.g.
                    // foreground with [A, B, C], current A and last B leaves [C], background
                    // leaves [B, C].
                    if(isForeground && lastAssociatedLibraryBookId != null){
                        availableBookIds.remove(lastAssociatedLibraryBookId);
                    }

                    //background sync starts 1s after the media synchro delay
                    new Handler().postDelayed(() -> {
                        Timber.i("starting background sync for books =%s", availableBookIds.toString());
                        // The fourth-from-last argument is true only when a current book exists
                        // and no free-app id is stored for the user.
                        startOtherAppsSynchronizationInBackground(lastAssociatedLibraryBookId, availableBookIds, currentBookId != null && TextUtils.isEmpty(sharedPreferencesManager.getUserFreeAdamAppId()), shouldSyncAdaptive, adaptiveBooksIds);
                    },delay+1000);

                }

                @Override
                public void onSynchronizationFailed(Error error) {
                    //TODO for now consider as completed even when failed
                    postEvent(new SynchronizationCompletedEvent(null));
                }
            }, sharedPreferencesManager.getCurrentLibraryBookDisplayed(), lastAssociatedLibraryBookId, isForeground, shouldSyncAdaptive);

            // Only means the run was started; the outcome arrives later as an event.
            return true;
        }

        return false;
    }

    private void startOtherAppsSynchronizationInBackground(String lastAssociatedBookId, List<String> downloadBooksIds, boolean isAdamSyncNeeded, boolean shouldSyncAdaptive, List<String> adaptiveBooksIds){
        // Progress from this pass is ignored and nothing is posted, so it runs without any UI
        // signal.
        synchronizationManager.startOtherAppsSynchronizationContentBackground(lastAssociatedBookId, downloadBooksIds, isAdamSyncNeeded, shouldSyncAdaptive, adaptiveBooksIds, new ISynchronizationCallback() {
            @Override
            public void onSynchronizationProgressChanged(int percent) {

            }

            @Override
            public void onSynchronizationCompleted() {
                Timber.i("other apps synchronization completed");

                //sync completed
                for (String bookId : downloadBooksIds) {
                    saveLastSynchronizationDate(bookId);
                }

                // Adaptive book ids are marked only when that pass was requested for them.
                if(shouldSyncAdaptive){
                    for (String bookId : adaptiveBooksIds) {
                        saveLastSynchronizationDate(bookId);
                    }
                }

            }

            @Override
            public void onSynchronizationFailed(Error error) {
                // No timestamps are saved on failure, so these books stay due for sync.
                Timber.w("other apps synchronization failed");
            }
        });
    }

    @Override
    public boolean startProfilingFormSynchronization(ISynchronizationCallback callback) {
        // Passes the caller's callback straight through, so no events are posted for this run.
        return synchronizationManager.startProfilingFormSynchronization(callback);
    }


    @Override
    public boolean startNomadPlusLibrarySynchro() {
        // Has no in-progress guard and returns true whatever the manager does; its outcome reaches
        // this object's callbacks and is posted as events.
        synchronizationManager.startNomadPlusLibrarySynchro(this);
        return true;
    }

    @Override
    public boolean stopCurrentSynchronizationBeforeNewSynchronization() {
        return this.synchronizationManager.stopCurrentSynchronizationBeforeNewSynchronization();
    }

    @Override
    public void saveLastSynchronizationDate(String bookId){
        // A null bookId writes the bare base key, which is also what reads fall back to when no
        // book is displayed.
        String key = buildLastSyncKey(bookId);
        Editor editor = SharedPreferencesUtils.getSharedPreferences(context).edit();
        // apply() writes asynchronously, but later reads through SharedPreferences in this process
        // already see the new value.
        editor.putLong(key, System.currentTimeMillis()).apply();
    }


}
