/*
 * Builds and runs the member data synchronization from a single shared instance.
 * startDynamicSynchronization fills the inherited step list according to the feature flags, then
 * hands control to the base start(). When every step has completed, the base class calls
 * asyncSaveStepsResult, which saves each step on an io thread and reports completion or failure on
 * the main thread. A successful run stores its end time in shared preferences, and
 * isSynchronizationNeeded compares that time with a configured interval to decide whether another
 * run is due.
 */
package com.jaldevan.balthazar.android.core.synchronization

import android.content.Context
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations
import com.jaldevan.balthazar.android.core.synchronization.steps.AppEventsToSynchronizeStep
import com.jaldevan.balthazar.android.core.synchronization.steps.AppsEventsSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.CoachingStatsSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.CoachingStatsToSynchronizeStep
import com.jaldevan.balthazar.android.core.synchronization.steps.FavoriteSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.FavoriteToSynchronizeStep
import com.jaldevan.balthazar.android.core.synchronization.steps.ProgressionSynchronizationStep
import com.jaldevan.balthazar.android.core.synchronization.steps.ProgressionToSynchronizeStep
import com.jaldevan.balthazar.android.core.synchronization.steps.RankingSynchronizationStep
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

// Service that launch synchronization when calling start
class DynamicSynchronizationService private constructor(private val context: Context,
                                                        private val networkManager: NetworkManager,
                                                        private val dynamicContentManager: IDynamicContentManager,
                                                        private val fileContentManager: IStaticContentManager,
                                                        private val statsManager: IStatsManager,
                                                        private val appConfigurations: AppConfigurations?,
                                                        private val syncFavorites: Boolean,
                                                        private val syncCoachingStats: Boolean,
                                                        private val syncAppEvents: Boolean,
                                                        private val syncRanking: Boolean)
    : BaseSynchronizationService() {


    fun startDynamicSynchronization(syncCallback: ISynchronizationCallback?) {
        // A request made while currentSynchroType is still set is ignored, so the running
        // synchronization keeps its callback.
        if (currentSynchroType == null) {
            synchronizationCallback = syncCallback

            // check no synchro is still in progress
            if (!synchronizationInProgress) {
                stepList = ArrayList()
                addSteps()
            }
            currentSynchroType = SynchronizationType.SYNCHRO_TYPE_MEMBER_DATA
            super.start()
        }
    }

    private fun addSteps() {
        // Each category adds its ...ToSynchronizeStep before its ...SynchronizationStep, and
        // asyncSaveStepsResult saves the steps in this same order. The list holds 2 steps with
        // every flag off and 9 with all on. With 2 steps, progress reports 33 and then 66 before
        // saving.
        stepList?.let {
            stepList ->
            stepList.add(ProgressionToSynchronizeStep(this, networkManager, dynamicContentManager))
            stepList.add(ProgressionSynchronizationStep(this, networkManager, dynamicContentManager))

            if (syncFavorites) {
                stepList.add(FavoriteToSynchronizeStep(this, networkManager, dynamicContentManager))
                stepList.add(FavoriteSynchronizationStep(this, networkManager, dynamicContentManager))
            }

            if (syncCoachingStats) {
                stepList.add(CoachingStatsToSynchronizeStep(this, networkManager, dynamicContentManager, statsManager))
                stepList.add(CoachingStatsSynchronizationStep(this, networkManager, dynamicContentManager, fileContentManager))

                // Ranking is nested under coaching stats, so with syncRanking true but
                // syncCoachingStats false no ranking step is added.
                if (syncRanking) {
                    stepList.add(RankingSynchronizationStep(this, networkManager, dynamicContentManager, fileContentManager))
                }
            }

            if (syncAppEvents) {
                stepList.add(AppEventsToSynchronizeStep(this, networkManager, dynamicContentManager))
                stepList.add(AppsEventsSynchronizationStep(this, networkManager, dynamicContentManager))
            }
        }
    }

    override fun afterSynchronizationCompleted() {
        // This runs only from onSynchronizationCompleted, so a failed run does not restart the
        // interval checked by isSynchronizationNeeded.
        saveLastSynchronizationDate()
    }

    override fun asyncSaveStepsResult() {
        // The emitted index is ignored by onNext, and only completion or an error matters. An
        // exception thrown by saveStep inside create is passed to onError, which reports failure
        // with a null error.
        val observable = Observable.create<Int> { emitter ->
            log("Save Steps Results start")
            if (!stepList.isNullOrEmpty()) {

                //save result
                stepList?.forEachIndexed { index, step ->
                    step.saveStep()
                    emitter.onNext(index)
                }

                emitter.onComplete()
            } else {
                // With no steps to save, the emitter never completes and onComplete does not run.
                // The run is finished directly here, on the io thread rather than the main thread.
                onSynchronizationCompleted()
            }
        }

        // subscribeOn moves the saving work to the io scheduler, while observeOn delivers onError
        // and onComplete on the main thread, where the callback is then told. The Disposable is
        // not kept, so the save cannot be cancelled from here.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Int) {
                    }

                    override fun onError(e: Throwable) {
                        // onSynchronizationFailed clears the callback but leaves
                        // currentSynchroType set.
                        onSynchronizationFailed(null)
                        Timber.e("Synchronization failed on saving step. On Error")
                    }

                    override fun onComplete() {
                        log("Save Steps Results end")
                        onSynchronizationCompleted()
                    }
                })
    }

    override fun invalidateLastSynchronization() {
        // Without the stored timestamp, getLong falls back to 0, which makes the next
        // isSynchronizationNeeded return true.
        SharedPreferencesUtils.getSharedPreferences(context).edit().remove(PREF_LAST_DYNAMIC_SYNCHRONIZATION).apply()
    }

    override fun isSynchronizationNeeded(): Boolean {
        // The interval is the configured minutes times 60000 ms. It is 60 * 60 * 1000 = 3,600,000
        // ms when there is no configuration or the configuration returns null. A configured 15
        // minutes gives 900,000 ms, so a last run 600,000 ms ago yields false and one 900,000 ms
        // ago yields true.
        val minTimeBetweenSynchronizationInMs = appConfigurations?.progressionSynchroFrequencyInMin()?.let { (it * 60000L).toLong() } ?: DEFAULT_MINUTES_BETWEEN_SYNCHRONIZATIONS * 60 * 1000
        val currentTimeMs = System.currentTimeMillis()
        val lastDynamicSynchronizationTimestampMs = SharedPreferencesUtils.getSharedPreferences(context).getLong(PREF_LAST_DYNAMIC_SYNCHRONIZATION, 0)
        //is a new dynamic synchronization needed?
        return (lastDynamicSynchronizationTimestampMs <= 0 || (currentTimeMs - lastDynamicSynchronizationTimestampMs) >= minTimeBetweenSynchronizationInMs)
    }

    override fun saveLastSynchronizationDate() {
        SharedPreferencesUtils.getSharedPreferences(context).edit().putLong(PREF_LAST_DYNAMIC_SYNCHRONIZATION, System.currentTimeMillis()).apply()
    }

    companion object {
        var PREF_LAST_DYNAMIC_SYNCHRONIZATION = "PREF_LAST_DYNAMIC_SYNCHRONIZATION"

        private const val DEFAULT_MINUTES_BETWEEN_SYNCHRONIZATIONS = 60L

        private var sInstance: DynamicSynchronizationService? = null

        /**
         * Only the first call's arguments are used, and later calls return the existing instance
         * regardless of their flags or managers. The application context is stored so that the
         * long-lived instance does not keep an Activity alive.
         */
        fun getInstance(context: Context,
                        networkManager: NetworkManager,
                        dynamicContentManager: IDynamicContentManager,
                        fileContentManager: IStaticContentManager,
                        statsManager: IStatsManager,
                        appConfigurations: AppConfigurations?,
                        syncFavorites: Boolean,
                        syncCoachingStats: Boolean,
                        syncAppEvents: Boolean,
                        syncRanking: Boolean): DynamicSynchronizationService {
            if (sInstance == null) {
                sInstance = DynamicSynchronizationService(context.applicationContext,
                        networkManager,
                        dynamicContentManager,
                        fileContentManager,
                        statsManager,
                        appConfigurations,
                        syncFavorites,
                        syncCoachingStats,
                        syncAppEvents,
                        syncRanking)
            }
            return sInstance!!
        }
    }

}
