/*
 * Uploads the coaching day stats waiting for synchronization, one request per day, and removes
 * each one from the pending list once it is accepted. The ongoing day stats are saved before the
 * pending list is read. toProcessCount counts down successful replies, and the step completes at
 * zero. The step never fails: a missing or empty list completes it at once, and so does the first
 * error.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import timber.log.Timber

class CoachingStatsToSynchronizeStep(
    listener: SynchronizationStepListener?,
    private val networkManager: NetworkManager,
    private val contentManager: IDynamicContentManager,
    private val statsManager: IStatsManager
) : BaseSynchronizationStep(listener) {
    private var coachingDayStats: List<CoachingDayStats>? = null
    private var toProcessCount = 0

    override fun startStep() {
        statsManager.saveOngoingDayStats(false, true, false)

        coachingDayStats = contentManager.coachingStatsToSynchronizeList

        coachingDayStats?.takeIf { it.isNotEmpty() }?.let { statsList ->
            toProcessCount = statsList.size
            for (dayStats in statsList) {
                networkManager.postCoachingStats(dayStats, object : NetworkCallback<Void?> {
                    override fun onSuccess(response: Void?) {
                        contentManager.removeCoachingStatsToSynchronize(dayStats, true)

                        toProcessCount--
                        if (toProcessCount == 0) {
                            dispatchStepCompleted()
                        }
                    }

                    override fun onError(error: Error?) {
                        Timber.e("Could not send pending coaching stats ! Go to next synchro steps...")
                        // The first error zeroes the count and completes the step. Later errors
                        // skip this branch, and later successes drive the count below zero, so
                        // completion is sent once. For example, with three stats: a success (2),
                        // an error (0, complete), then a success (-1, nothing).
                        if (toProcessCount > 0) {
                            toProcessCount = 0
                            dispatchStepCompleted()
                        }
                    }
                })
            }

        } ?: dispatchStepCompleted()
    }

    override fun saveStep() {
        // Nothing to do
    }
}
