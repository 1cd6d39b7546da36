/*
 * Fetches the user's coaching day stats and coaching objectives with two requests started
 * together. The step completes only after both succeed. apiCallCount counts down the successful
 * replies, and an error from either request fails the step instead. saveStep stores the stats in
 * dynamic storage and the objectives in static storage.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener

class CoachingStatsSynchronizationStep(
    listener: SynchronizationStepListener?,
    private val networkManager: NetworkManager,
    private val storageManager: IDynamicContentManager,
    private val staticContentManager: IStaticContentManager
) : BaseSynchronizationStep(listener), ISynchronizationStep {
    private var coachingStatsList: List<CoachingDayStats>? = null
    private var coachingObjectiveList: List<CoachingObjective>? = null
    /**
     * Requests still awaiting a successful reply; it reaches zero only when both have succeeded,
     * in either order.
     */
    private var apiCallCount = 0
    override fun startStep() {
        // Reset before either request is sent, so even a synchronous callback counts against the
        // full total of 2.
        apiCallCount = API_CALL_COUNT

        networkManager.getCoachingStats(object: NetworkCallback<List<CoachingDayStats>> {
            override fun onSuccess(response: List<CoachingDayStats>?) {
                coachingStatsList = response?.filterNotNull()
                onApiCallCompleted()
            }

            override fun onError(error: Error?) {
                dispatchStepFailed(error)
            }
        })

        networkManager.getCoachingObjectiveList(object: NetworkCallback<List<CoachingObjective>> {
            override fun onSuccess(response: List<CoachingObjective>?) {
                coachingObjectiveList = response?.filterNotNull()
                onApiCallCompleted()
            }

            override fun onError(error: Error?) {
                dispatchStepFailed(error)
            }
        })
    }

    override fun saveStep() {
        // Stats are stored even when the list is empty, as long as a response arrived.
        coachingStatsList?.let {
            storageManager.storeCoachingStats(it)
        }

        // An empty objective list leads to no storage call at all.
        coachingObjectiveList?.takeIf { it.isNotEmpty() }?.let {
            staticContentManager.storeCoachingObjectiveList(it)
        }
    }

    private fun onApiCallCompleted() {
        apiCallCount--
        if (apiCallCount == 0) {
            dispatchStepCompleted()
        }
    }

    companion object {
        private const val API_CALL_COUNT = 2
    }
}
