/*
 * Keeps one shared instance that builds an ordered list of synchronization steps for each kind of
 * sync and runs it through the inherited start(). Each entry point replaces the callback and the
 * step list, adds steps through the private builders, sets currentSynchroType, and then calls
 * start(). That call creates a fresh Job and a Main-dispatcher scope. When results are saved,
 * every step except the cleaning steps is saved in parallel on the IO dispatcher, and the cleaning
 * steps are saved only after all of those finish. Completion records the time of the last full
 * sync in shared preferences, then schedules a background media sync two seconds later; that
 * stored timestamp drives isSynchronizationNeeded.
 */
package com.jaldevan.balthazar.android.core.synchronization

import android.content.Context
import android.os.Handler
import com.jaldevan.balthazar.android.core.datasources.library.LibraryBooksZipManager
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.LibraryBookFilesImporter
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.synchronization.steps.AdaptiveSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.CategorySynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.ContentDatabaseCleaningStep
import com.jaldevan.balthazar.android.core.synchronization.steps.EventSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.FormSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.LibrarySynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.MediaAllExceptContentSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.MediaFromZippedLibraryBooksSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.MediaLibraryBookContentSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.MyFutureSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.PostSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.ProfilingFormSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.QuizSynchronizationOptimizedStep
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Acts as the step listener for every step it creates, passing itself as the first argument. It
 * reads and writes the shared stepList, synchronizationCallback, currentSynchroType and
 * stepSavingFailed, which none of its own members declare.
 */
class SynchronizationService private constructor(
    private val context: Context,
    private val networkManager: NetworkManager,
    private val fileContentManager: IStaticContentManager,
    private val databaseContentManager: IStaticContentManager,
    private val userSessionManager: UserSessionManager,
    private val nomadPlusManager: INomadPlusManager,
    private val fileContentStorage: FileContentStorage,
    private val sharedPreferencesUtils: SharedPreferencesUtils,
    private val dynamicDatabaseManager: IDynamicContentManager,
    private val appConfigurations: AppConfigurations?,
    private val syncBusinessData: Boolean,
    private val syncLibraryAffinitaire: Boolean,
    private val isRootAssociationAllowedForContentSync: Boolean,
    private val syncMediasAllExceptContent: Boolean
) : BaseSynchronizationService(), SynchronizationStepListener {

    companion object {
        /**
         * Preference key holding the epoch-millisecond time of the last completed full sync; it is
         * a var, so its value can be changed at runtime.
         */
        var PREF_LAST_APP_SYNCHRONIZATION =
            "com.jaldevan.balthazar.android.core.datasources.SynchronizationDatasource.lastSynchronizationDate"

        private var sInstance: SynchronizationService? = null

        /**
         * Only the first call builds the instance; every later call returns that instance and
         * ignores all of its arguments, flags included. The stored context is the application
         * context, not the one passed in.
         */
        fun getInstance(
            context: Context,
            networkManager: NetworkManager,
            fileContentManager: IStaticContentManager,
            databaseContentManager: IStaticContentManager,
            userSessionManager: UserSessionManager,
            nomadPlusManager: INomadPlusManager,
            fileContentStorage: FileContentStorage,
            sharedPreferencesUtils: SharedPreferencesUtils,
            dynamicDatabaseManager: IDynamicContentManager,
            appConfigurations: AppConfigurations?,
            syncBusinessData: Boolean,
            syncLibraryAffinitaire: Boolean,
            isRootAssociationAllowedForContentSync: Boolean,
            syncMediaAllExceptContent: Boolean
        ): SynchronizationService {
            if (sInstance == null) {
                sInstance = SynchronizationService(
                    context.applicationContext,
                    networkManager,
                    fileContentManager,
                    databaseContentManager,
                    userSessionManager,
                    nomadPlusManager,
                    fileContentStorage,
                    sharedPreferencesUtils,
                    dynamicDatabaseManager,
                    appConfigurations,
                    syncBusinessData,
                    syncLibraryAffinitaire,
                    isRootAssociationAllowedForContentSync,
                    syncMediaAllExceptContent
                )
            }
            // The cast cannot fail here, because sInstance was assigned just above if it was null.
            return sInstance as SynchronizationService
        }

        /**
         * Fallback sync interval used when no configuration is given, which is one day or
         * 86,400,000 ms.
         */
        private const val DEFAULT_DAYS_BETWEEN_SYNCHRONIZATIONS = 1L
    }

    /**
     * Replaced on every start() and cancelled by
     * stopCurrentSynchronizationBeforeNewSynchronization; its cancellation also stops the saving
     * coroutines launched in uiScope.
     */
    var job: Job? = null
    /**
     * Built on the Main dispatcher with the current job, so the saving work in
     * asyncSaveStepsResult is launched here and is cancelled with that job.
     */
    var uiScope: CoroutineScope? = null
    /**
     * Content list handed to the background media sync that afterSynchronizationCompleted
     * schedules.
     */
    private var userContentToSync: List<UserSynchroContent>? = null
    val dispatcherBackground = Dispatchers.IO
    /**
     * Created once per instance and shared by the background media sync, the all-except-content
     * step and the invalidation methods.
     */
    private var mediasBackgroundSynchronizationService: MediasBackgroundSynchronizationService =
        MediasBackgroundSynchronizationService(
            context,
            networkManager,
            databaseContentManager,
            sharedPreferencesUtils,
            nomadPlusManager
        )

    /**
     * Reads the logged user's "adaptiveEnabled" profile field; a missing field, null, or any value
     * that is not a Boolean gives false.
     */
    private fun isAdaptiveEnabledForMember(): Boolean {
        return UserProfileUtils.getValueForField(
            userSessionManager.loggedUser,
            "adaptiveEnabled"
        ) as? Boolean ?: false
    }

    /**
     * Steps run in insertion order: forms, profiling forms, the NomadPlus library step, the
     * business steps, the content steps for each item, zipped-book media, then all-except-content
     * media. For example, with NomadPlus not configured, both flags false, adaptive off and two
     * items, the list has 2 + 5 × 2 + 1 = 13 steps.
     */
    fun startFullAppSynchronization(
        userContentList: List<UserSynchroContent>,
        inBackground: Boolean,
        syncCallback: ISynchronizationCallback?
    ) {
        this@SynchronizationService.synchronizationCallback = syncCallback

        // A new list drops any steps left from an earlier run before this run's steps are added.
        stepList = mutableListOf()
        stepList?.add(
            FormSynchronizationStep(this, networkManager, dynamicDatabaseManager)
        )
        stepList?.add(
            ProfilingFormSynchronizationStep(
                this,
                networkManager,
                dynamicDatabaseManager,
                userSessionManager,
                sharedPreferencesUtils.multiAppId
            )
        )

        addNomadPlusSyncSteps()
        addBusinessSyncSteps()

        // The adaptive flag is read again for each item, so each item gets its own
        // AdaptiveSynchronizationStep only while the member's profile field is true.
        userContentList.forEach {
            addContentSyncSteps(
                it,
                isAdaptiveEnabledForMember(),
                inBackground
            )
        }

        // Stored so that afterSynchronizationCompleted can pass the same list to the background
        // media sync.
        this@SynchronizationService.userContentToSync = userContentList

        addMediaFromZippedLibraryBookStep(inBackground)

        addAllExceptContentMediasStep(inBackground, userContentList)

        // The ALL type makes completion save the sync timestamp, and while it is set,
        // startPartialSynchronization ignores new requests.
        currentSynchroType = SynchronizationType.SYNCHRO_TYPE_ALL
        start()
    }

    /**
     * Overwrites the list without starting anything; the next background media sync that
     * afterSynchronizationCompleted schedules uses it.
     */
    fun completeUserContentToSyncAfterFirstSynchro(userContentList: List<UserSynchroContent>?) {
        this.userContentToSync = userContentList
    }

    fun startMediasContentSynchronizationInBackground(
        userContentList: List<UserSynchroContent>?,
        previousSynchroType: SynchronizationType?
    ) {
        // Forwards the syncMediasAllExceptContent flag set at construction, so the caller cannot
        // override it here.
        mediasBackgroundSynchronizationService.startMediasContentSynchronizationInBackground(
            userContentList,
            previousSynchroType,
            syncMediasAllExceptContent
        )
    }

    /**
     * This always returns false. The callback argument replaces the previous
     * synchronizationCallback.
     */
    fun startProfilingFormSynchronization(synchronizationCallback: ISynchronizationCallback?): Boolean {
        this@SynchronizationService.synchronizationCallback = synchronizationCallback
        // Only the profiling step runs, and the AUTO_UPDATE_PROFILING type keeps
        // afterSynchronizationCompleted from scheduling the background media sync.
        stepList = mutableListOf()
        stepList?.add(
            ProfilingFormSynchronizationStep(
                this,
                networkManager,
                dynamicDatabaseManager,
                userSessionManager,
                sharedPreferencesUtils.multiAppId
            )
        )
        currentSynchroType = SynchronizationType.SYNCHRO_TYPE_AUTO_UPDATE_PROFILING
        start()
        return false
    }

    fun startSynchronizationForLibraryBook(
        libraryBook: LibraryBook,
        syncCallback: ISynchronizationCallback?,
        productVendorIdForLibraryBook: String?
    ) {
        // Wraps the book as ADDED_CONTENT so that it goes through the same content steps as a full
        // sync, run in the foreground with the numeric step argument set to 0.
        val userSynchroContent = UserSynchroContent(
            libraryBook.id,
            libraryBook.shortTitle,
            UserSynchroContentType.ADDED_CONTENT,
            false,
            productVendorIdForLibraryBook
        )
        // Replaces the stored content list with this single book, so the follow-up media sync
        // covers only this book.
        userContentToSync = listOf(
            userSynchroContent
        )
        this@SynchronizationService.synchronizationCallback = syncCallback
        stepList = mutableListOf()
        addContentSyncSteps(
            userSynchroContent,
            isAdaptiveEnabledForMember(),
            false
        )
        currentSynchroType = SynchronizationType.SYNCHRO_TYPE_SINGLE_LIBRARY_BOOK
        start()
    }

    fun startSynchronizationForAdaptiveLibraryBook(
        libraryBookId: String,
        syncCallback: ISynchronizationCallback
    ) {
        // The title is empty and the vendor id is null. The adaptive step is still added only if
        // the member's profile flag is true.
        val userSynchroContent =
            UserSynchroContent(libraryBookId, "", UserSynchroContentType.ADAPTIVE_CONTENT, false, null)
        userContentToSync = listOf(
            userSynchroContent
        )
        this@SynchronizationService.synchronizationCallback = syncCallback
        stepList = mutableListOf()
        addContentSyncSteps(
            userSynchroContent,
            isAdaptiveEnabledForMember(),
            false
        )
        currentSynchroType = SynchronizationType.SYNCHRO_TYPE_ADAPTIVE_SINGLE_LIBRARY_BOOK
        start()
    }

    fun startPartialSynchronization(
        synchroType: SynchronizationType?,
        userContentList: List<UserSynchroContent>,
        syncCallback: ISynchronizationCallback?
    ) {
        // Does nothing while a full sync is current. EDITO runs the content steps only, BUSINESS
        // and EVENTS run the business steps, and null or any other type falls back to a full
        // foreground sync.
        if (SynchronizationType.SYNCHRO_TYPE_ALL != currentSynchroType) {
            when (synchroType) {
                SynchronizationType.SYNCHRO_TYPE_EDITO -> {
                    startEditoContentSynchronization(userContentList, syncCallback)
                }
                SynchronizationType.SYNCHRO_TYPE_BUSINESS, SynchronizationType.SYNCHRO_TYPE_EVENTS -> {
                    startBusinessSynchronization(userContentList, syncCallback)
                }
                else -> {
                    startFullAppSynchronization(
                        userContentList,
                        false,
                        syncCallback
                    )
                }
            }
        }
    }

    /**
     * Adds only the per-item content steps, with no form, library or media-from-zip steps. Unlike
     * the full sync, it does not store userContentList, so the follow-up media sync uses whatever
     * list was stored before.
     */
    fun startEditoContentSynchronization(
        userContentList: List<UserSynchroContent>,
        syncCallback: ISynchronizationCallback?
    ) {
        this@SynchronizationService.synchronizationCallback = syncCallback

        stepList = mutableListOf()

        userContentList.forEach {
            addContentSyncSteps(
                it,
                isAdaptiveEnabledForMember(),
                false
            )
        }

        currentSynchroType = SynchronizationType.SYNCHRO_TYPE_EDITO
        start()
    }

    /**
     * The step list may end up empty if both syncBusinessData and syncMediasAllExceptContent are
     * false; the list still goes to start().
     */
    fun startBusinessSynchronization(
        userContentList: List<UserSynchroContent>,
        syncCallback: ISynchronizationCallback?
    ) {
        this@SynchronizationService.synchronizationCallback = syncCallback

        stepList = mutableListOf()
        addBusinessSyncSteps()

        addAllExceptContentMediasStep(
            isBackgroundSynchronization = false,
            userContentList
        )

        currentSynchroType = SynchronizationType.SYNCHRO_TYPE_BUSINESS
        start()
    }

    private fun addNomadPlusSyncSteps() {
        // The library step is added only when NomadPlus is configured. Each call builds a fresh
        // zip manager and file importer for it.
        if (nomadPlusManager.isNomadPlusConfigured()) {
            stepList?.add(
                LibrarySynchronizationStep(
                    this,
                    networkManager,
                    fileContentManager,
                    LibraryBooksZipManager(
                        context,
                        networkManager,
                        fileContentManager
                    ),
                    nomadPlusManager,
                    sharedPreferencesUtils,
                    syncLibraryAffinitaire,
                    LibraryBookFilesImporter(
                        context,
                        databaseContentManager,
                        fileContentStorage
                    )
                )
            )
        }
    }

    private fun addBusinessSyncSteps() {
        // MyFuture is added before Event, and neither is added unless the construction-time flag
        // is true.
        if (syncBusinessData) {
            stepList?.add(
                MyFutureSynchronizationStep(
                    this,
                    networkManager,
                    fileContentManager,
                    sharedPreferencesUtils
                )
            )
            stepList?.add(
                EventSynchronizationStep(
                    this,
                    networkManager,
                    fileContentManager
                )
            )
        }
    }

    /**
     * Adds five steps per item, or six when adaptive is enabled, with cleaning last. Saving still
     * defers every cleaning step until all other steps of the run have been saved. The result is
     * always true.
     */
    private fun addContentSyncSteps(
        userContentToSync: UserSynchroContent,
        isAdaptiveEnabled: Boolean,
        isBackgroundSynchronization: Boolean
    ): Boolean {
        stepList?.add(
            CategorySynchronizationStep(
                this,
                networkManager,
                databaseContentManager,
                sharedPreferencesUtils,
                userContentToSync,
                isRootAssociationAllowedForContentSync
            )
        )
        stepList?.add(
            PostSynchronizationStep(
                this,
                networkManager,
                databaseContentManager,
                sharedPreferencesUtils,
                userContentToSync,
                isRootAssociationAllowedForContentSync
            )
        )
        stepList?.add(
            QuizSynchronizationOptimizedStep(
                this,
                networkManager,
                databaseContentManager,
                sharedPreferencesUtils,
                userContentToSync,
                isRootAssociationAllowedForContentSync
            )
        )
        // The background flag maps to the numeric argument 2, and foreground maps to 0. The same
        // mapping is used by the two media builders below.
        stepList?.add(
            MediaLibraryBookContentSynchronizationStep(
                this,
                networkManager,
                databaseContentManager,
                nomadPlusManager,
                userContentToSync,
                if (isBackgroundSynchronization) 2 else 0
            )
        )
        if (isAdaptiveEnabled) {
            stepList?.add(
                AdaptiveSynchronizationStep(
                    this, networkManager, fileContentManager, userContentToSync.libraryBookId
                )
            )
        }
        // Cleaning is tied to this item's library book id and is saved in the second phase of
        // asyncSaveStepsResult.
        stepList?.add(
            ContentDatabaseCleaningStep(
                this,
                userContentToSync.libraryBookId,
                databaseContentManager
            )
        )
        return true
    }

    private fun addAllExceptContentMediasStep(
        isBackgroundSynchronization: Boolean,
        memberUserContentList: List<UserSynchroContent>
    ) {
        // When the flag is set, the media service works out the library book ids for this step
        // from the given content list.
        if (syncMediasAllExceptContent) {
            stepList?.add(
                MediaAllExceptContentSynchronizationStep(
                    this,
                    networkManager,
                    databaseContentManager,
                    nomadPlusManager,
                    mediasBackgroundSynchronizationService.getLibraryBookIdForAllExceptContentMedias(
                        memberUserContentList
                    ),
                    if (isBackgroundSynchronization) 2 else 0
                )
            )
        }
    }

    /**
     * Added on every full sync, whatever the construction flags are.
     */
    private fun addMediaFromZippedLibraryBookStep(isBackgroundSynchronization: Boolean) {
        stepList?.add(
            MediaFromZippedLibraryBooksSynchronizationStep(
                this,
                networkManager,
                databaseContentManager,
                nomadPlusManager,
                if (isBackgroundSynchronization) 2 else 0
            )
        )
    }

    override fun start() {
        // A new Job is created for each run, so a job cancelled by an earlier stop does not block
        // the new scope. Both are created before super.start() runs.
        job = Job()
        uiScope = CoroutineScope(Dispatchers.Main + job!!)
        super.start()
    }

    override fun afterSynchronizationCompleted() {
        // Only a full sync updates the last-sync timestamp, so partial, single-book and profiling
        // runs leave isSynchronizationNeeded unchanged.
        if (SynchronizationType.SYNCHRO_TYPE_ALL == currentSynchroType) {
            saveLastSynchronizationDate()
        }
        if (SynchronizationType.SYNCHRO_TYPE_MEDIAS_ALL != currentSynchroType
            && SynchronizationType.SYNCHRO_TYPE_AUTO_UPDATE_PROFILING != currentSynchroType
        ) {
            // The type is captured before it is reset to null below, because the delayed lambda
            // runs after that reset.
            val previousSynchroType = currentSynchroType
            // The handler posts to the calling thread's looper and starts the background media
            // sync 2000 ms after completion, using the content list stored at that moment.
            Handler().postDelayed({
                startMediasContentSynchronizationInBackground(
                    userContentToSync,
                    previousSynchroType
                )
            }, 2000)
        }
        // Clearing the type lets isMediasSynchronizationNeeded return true and lets
        // startPartialSynchronization accept requests again.
        this@SynchronizationService.currentSynchroType = null
    }

    override fun asyncSaveStepsResult() {
        // The failure flag is reset for this run and is shared by every parallel save below.
        stepSavingFailed = false
        log("asyncSaveStepsResult start")

        // Steps are split in two, with the ContentDatabaseCleaningStep instances saved only after
        // all other steps have finished saving.
        val stepSavingTasks = stepList?.filter {
            it !is ContentDatabaseCleaningStep
        }

        val postStepSavingTasks =
            stepList?.filterIsInstance<ContentDatabaseCleaningStep>()

        stepSavingTasks?.let {
            // Runs only if start() has already created uiScope. The coroutine lives on Main, while
            // each save moves to the IO dispatcher.
            this@SynchronizationService.uiScope?.launch {
                stepSavingTasks.map { step ->
                    async(dispatcherBackground) {
                        // An exception sets the shared flag but is not rethrown, and each deferred
                        // still returns true. One failing step therefore does not cancel the other
                        // saves or make awaitAll throw.
                        try {
                            step.saveStep()
                        } catch (ex: Exception) {
                            stepSavingFailed = true
                        }
                        true
                    }
                }.awaitAll()

                log("asyncSaveStepsResult end saving steps data, failed ? $stepSavingFailed")

                // Cleaning saves start only once awaitAll above has returned, so they run after
                // every data step has been written.
                postStepSavingTasks?.map { step ->
                    async(dispatcherBackground) {
                        try {
                            step.saveStep()
                        } catch (ex: Exception) {
                            stepSavingFailed = true
                        }
                        true
                    }
                }?.awaitAll()

                log("asyncSaveStepsResult end cleaning steps, failed ? $stepSavingFailed")

                // Any single failure in either phase reports failure with a null argument.
                // Otherwise progress is set to 100 before completion is signalled.
                if (!stepSavingFailed) {
                    synchronizationCallback?.onSynchronizationProgressChanged(100)
                    onSynchronizationCompleted()
                } else {
                    onSynchronizationFailed(null)
                }
            }
        }
    }

    override fun stopCurrentSynchronizationBeforeNewSynchronization(): Boolean {
        // The base class decides whether the sync can be interrupted. The job is cancelled
        // whatever that answer is, and a cancel error is only logged.
        val isSynchroInterruptible = super.stopCurrentSynchronizationBeforeNewSynchronization()
        try {
            job?.cancel()
        } catch (ex: Exception) {
            Timber.e("Error stopping running synchronization")
        }
        return isSynchroInterruptible
    }

    fun isFirstForegroundSynchronizationNeeded(): Boolean {
        // True when no timestamp is stored, because getLong then returns the default 0, or when
        // the stored value is not positive.
        return SharedPreferencesUtils.getSharedPreferences(context)
            .getLong(PREF_LAST_APP_SYNCHRONIZATION, 0) < 1
    }

    override fun isSynchronizationNeeded(): Boolean {
        // The configured number of days is multiplied by 86,400,000 ms, so 3 days gives
        // 259,200,000 ms. With no configuration, or a null value from it, the default of one day
        // is used.
        val oneDayMillis =
            appConfigurations?.contentSynchroFrequencyInDays()?.times(1000 * 60 * 60 * 24)?.toLong()
                ?: (1000 * 60 * 60 * 24 * DEFAULT_DAYS_BETWEEN_SYNCHRONIZATIONS)
        val now = System.currentTimeMillis()
        val lastSynchronization = SharedPreferencesUtils.getSharedPreferences(context)
            .getLong(PREF_LAST_APP_SYNCHRONIZATION, 0)
        // For example, with the default interval, a full sync 20 hours ago gives 72,000,000 <
        // 86,400,000, so the result is false; with no stored timestamp the result is always true.
        return (lastSynchronization <= 0 || (now - lastSynchronization) >= oneDayMillis)
    }

    override fun invalidateLastSynchronization() {
        // commit() writes synchronously, so the next isSynchronizationNeeded call already sees the
        // key as removed. The media service's timestamp is cleared as well, so both checks report
        // that a sync is needed.
        SharedPreferencesUtils.getSharedPreferences(context)
            .edit().remove(PREF_LAST_APP_SYNCHRONIZATION)
            .commit()
        mediasBackgroundSynchronizationService.invalidateLastSynchronization()
    }

    /**
     * Clears only the media timestamp and leaves the full-sync timestamp in place.
     */
    fun invalidateMediaSynchronization() {
        mediasBackgroundSynchronizationService.invalidateLastSynchronization()
    }

    override fun saveLastSynchronizationDate() {
        // apply() writes asynchronously, but the in-memory preferences update right away, so later
        // reads in this process see the new time.
        SharedPreferencesUtils.getSharedPreferences(context)
            .edit().putLong(PREF_LAST_APP_SYNCHRONIZATION, System.currentTimeMillis())
            .apply()
    }

    fun isMediasSynchronizationNeeded(): Boolean {
        // Returns false while any sync is running, because currentSynchroType is cleared only in
        // afterSynchronizationCompleted; otherwise the media service decides.
        return (currentSynchroType == null && mediasBackgroundSynchronizationService.isSynchronizationNeeded())
    }
}
