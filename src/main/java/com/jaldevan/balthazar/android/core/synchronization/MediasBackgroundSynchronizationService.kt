/*
 * Builds a list of media synchronization steps chosen according to the synchronization that ran
 * before, hands them to the base service and then saves their results in parallel.
 * startMediasContentSynchronizationInBackground fills stepList and sets currentSynchroType before
 * calling start. start creates a fresh Job and a main-thread scope, which asyncSaveStepsResult
 * uses to save each step on the IO dispatcher before it reports completion or failure. A non-null
 * currentSynchroType blocks new runs until afterSynchronizationCompleted clears it, and the time
 * of the last completed run kept in shared preferences decides whether a run is needed.
 */
package com.jaldevan.balthazar.android.core.synchronization

import android.content.Context

import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.synchronization.steps.MediaAllExceptContentSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.MediaFromZippedLibraryBooksSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.MediaLibraryBookContentSynchronizationStep
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Synchronization service dedicated to synchronize medias in background
 * for a given user content list & the zipped library books
 */
class MediasBackgroundSynchronizationService(private val context: Context,
                                             private val networkManager: NetworkManager,
                                             private val databaseContentManager: IStaticContentManager,
                                             private val sharedPreferencesUtils: SharedPreferencesUtils,
                                             private val nomadPlusManager: INomadPlusManager):
        BaseSynchronizationService(), SynchronizationStepListener {

    /**
     * Cancelled by stopCurrentSynchronizationBeforeNewSynchronization, which also cancels every
     * coroutine launched in uiScope, since the scope is built on this job.
     */
    private var job: Job? = null
    /**
     * Null until start runs; while it is null, asyncSaveStepsResult launches nothing.
     */
    private var uiScope: CoroutineScope? = null
    private val dispatcherBackground: CoroutineDispatcher = Dispatchers.IO

    /**
     * Does nothing while currentSynchroType is set. For example, a previous type of
     * SYNCHRO_TYPE_BUSINESS with syncMediasAllExceptContent true gives only the all-except-content
     * step and a MEDIAS_PARTIAL run. A null or SYNCHRO_TYPE_ALL previous type with two content
     * items gives two content steps, the all-except-content step if the flag is set, the
     * zipped-books step, and a MEDIAS_ALL run.
     */
    fun startMediasContentSynchronizationInBackground(userContentList: List<UserSynchroContent>?,
                                                      previousSynchroType: SynchronizationType?,
                                                      syncMediasAllExceptContent: Boolean) {
        if (currentSynchroType == null) {
            // Removing the saved date first makes isSynchronizationNeeded report true again if
            // this run ends without saving a new date.
            invalidateLastSynchronization()
            // Replaces the steps of any earlier run so they are not run again.
            stepList = ArrayList()

            if (previousSynchroType == null || previousSynchroType == SynchronizationType.SYNCHRO_TYPE_ALL
                    || previousSynchroType == SynchronizationType.SYNCHRO_TYPE_SINGLE_LIBRARY_BOOK
                    || previousSynchroType == SynchronizationType.SYNCHRO_TYPE_ADAPTIVE_SINGLE_LIBRARY_BOOK
                    || previousSynchroType == SynchronizationType.SYNCHRO_TYPE_EDITO) {
                //add a step to synchronize the medias of each user content item
                userContentList?.let {
                    // A null list adds no content steps; each item gets its own step.
                    for (userContentItem in userContentList) {
                        stepList?.add(MediaLibraryBookContentSynchronizationStep(this, networkManager, databaseContentManager,
                                nomadPlusManager,
                                userContentItem, 2))
                    }
                }
            }

            if (syncMediasAllExceptContent && (previousSynchroType == null || previousSynchroType == SynchronizationType.SYNCHRO_TYPE_ALL
                            || previousSynchroType == SynchronizationType.SYNCHRO_TYPE_BUSINESS
                            || previousSynchroType == SynchronizationType.SYNCHRO_TYPE_NOMAD_PLUS_LIBRARY)) {
                addAllExceptContentMediasStep(userContentList)
            }

            if (previousSynchroType == null || previousSynchroType == SynchronizationType.SYNCHRO_TYPE_ALL)
                addMediaFromZippedLibraryBookStep()

            // Only a first run or one following SYNCHRO_TYPE_ALL counts as MEDIAS_ALL; any other
            // previous type marks the run as partial.
            currentSynchroType = if (previousSynchroType == null || previousSynchroType == SynchronizationType.SYNCHRO_TYPE_ALL) {
                SynchronizationType.SYNCHRO_TYPE_MEDIAS_ALL
            } else {
                SynchronizationType.SYNCHRO_TYPE_MEDIAS_PARTIAL
            }
            // Must come after stepList and currentSynchroType are set, because start creates the
            // scope and hands control to the base service.
            start()
        }
    }

    private fun addAllExceptContentMediasStep(userContentList: List<UserSynchroContent>?) {
        val libraryBookId: String? = getLibraryBookIdForAllExceptContentMedias(userContentList)
        stepList?.add(MediaAllExceptContentSynchronizationStep(this, networkManager,
                databaseContentManager,
                nomadPlusManager, libraryBookId, 2))
    }

    /**
     * Returns null when the list already holds a MAIN_CONTENT item for the id stored as
     * multiAppId, because the content steps cover that book. Otherwise it returns that id, and a
     * null or empty list always gives the id.
     */
    fun getLibraryBookIdForAllExceptContentMedias(userContentList: List<UserSynchroContent>?): String? {
        val balthazarLibraryBookId = sharedPreferencesUtils.multiAppId
        // If there is already given content for the balthazar library book
        // than no need to do it again as it is already done in medias from user content steps
        val alreadyDone = userContentList?.find {
            it.libraryBookId == balthazarLibraryBookId
                    && it.type == UserSynchroContentType.MAIN_CONTENT
        }
        return if (alreadyDone != null) {
            null
        } else {
            balthazarLibraryBookId
        }
    }

    private fun addMediaFromZippedLibraryBookStep() {
        stepList?.add(MediaFromZippedLibraryBooksSynchronizationStep(this, networkManager,
                databaseContentManager,
                nomadPlusManager, 2))
    }

    /**
     * A new Job for each run, so that a scope cancelled by an earlier stop does not block the
     * saving of this run.
     */
    override fun start() {
        job = Job()
        uiScope = CoroutineScope(Dispatchers.Main + job!!)

        super.start()
    }

    /**
     * Clearing currentSynchroType lets the next start call build new steps.
     */
    override fun afterSynchronizationCompleted() {
        log("saving medias synchronization date...")
        saveLastSynchronizationDate()
        currentSynchroType = null
    }

    /**
     * Resets the failure flag, then saves every step concurrently on the IO dispatcher and waits
     * for all of them. An exception in any single step marks the whole run as failed; otherwise
     * progress is set to 100 and completion is reported. Does nothing when stepList or uiScope is
     * null.
     */
    override fun asyncSaveStepsResult() {
        stepSavingFailed = false
        log("asyncSaveStepsResult start")

        stepList?.let { stepList ->
            uiScope?.launch {
                var deferred = mutableListOf<Deferred<Boolean>>()
                for (step in stepList) {
                    deferred.add(async(dispatcherBackground) {
                        try {
                            //save synchronously now
                            step.saveStep()
                        } catch (e: Exception) {
                            // Each async still returns true after an exception, so awaitAll does
                            // not throw here; the shared flag carries the failure instead.
                            stepSavingFailed = true
                        }
                        true
                    })
                }

                //wait for the completion of all async calls
                deferred.toList().awaitAll()

                log("asyncSaveStepsResult end saving steps data, failed ? " + stepSavingFailed)

                if (!stepSavingFailed) {
                    //progression completed
                    synchronizationCallback?.onSynchronizationProgressChanged(100)

                    onSynchronizationCompleted()
                } else {
                    onSynchronizationFailed(null)
                }

            }
        }
    }

    /**
     * Returns the base result. Cancelling job also stops a pending save coroutine, so it cannot
     * report completion afterwards.
     */
    override fun stopCurrentSynchronizationBeforeNewSynchronization(): Boolean {
        val stopped: Boolean = super.stopCurrentSynchronizationBeforeNewSynchronization()
        try {
            job?.cancel()
        } catch (e: Exception) {
            Timber.e("Error stopping running synchronization")
        }
        return stopped
    }

    /**
     * Also false while a run is in progress, that is while currentSynchroType is set.
     */
    override fun isSynchronizationNeeded(): Boolean {
        // needed only when no synchronization date is saved (never done or invalidated)
        return currentSynchroType == null
                && SharedPreferencesUtils.getSharedPreferences(context).getLong(PREF_LAST_MEDIAS_FULL_SYNCHRONIZATION, 0) < 1
    }

    override fun invalidateLastSynchronization() {
        val prefs = SharedPreferencesUtils.getSharedPreferences(context)
        prefs.edit().remove(PREF_LAST_MEDIAS_FULL_SYNCHRONIZATION).apply()
    }

    override fun saveLastSynchronizationDate() {
        val prefs = SharedPreferencesUtils.getSharedPreferences(context)
        // The stored value is epoch milliseconds, so any saved date is far above the threshold of
        // 1 checked in isSynchronizationNeeded.
        prefs.edit().putLong(PREF_LAST_MEDIAS_FULL_SYNCHRONIZATION, System.currentTimeMillis()).apply()
    }

    companion object {
        private var PREF_LAST_MEDIAS_FULL_SYNCHRONIZATION = "PREF_LAST_MEDIAS_FULL_SYNCHRONIZATION"
    }
}
