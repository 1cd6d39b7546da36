/*
 * Fetches the user ranking over the network in startStep and holds it until saveStep writes it
 * into static content. A successful call with an empty body counts as a failure, so the ranking
 * field is set only when the step completes. If saveStep runs without a completed fetch, it stores
 * nothing.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener

/**
 * Synchronization step which fetch and store ranking data.
 */
class RankingSynchronizationStep(listener: SynchronizationStepListener?, private val networkManager: NetworkManager, storageManager: IDynamicContentManager?, private val staticContentManager: IStaticContentManager) : BaseSynchronizationStep(listener), ISynchronizationStep {

    /**
     * Set only by a non-null successful response. It is read in saveStep.
     */
    private var ranking: ApiRanking? = null

    override fun startStep() {
        networkManager.getRanking(object : NetworkCallback<ApiRanking> {
            override fun onSuccess(response: ApiRanking?) {
                // A null body fails the step with a null error instead of completing with nothing
                // to save.
                if (response != null) {
                    this@RankingSynchronizationStep.ranking = response
                    dispatchStepCompleted()
                } else {
                    dispatchStepFailed(null)
                }
            }

            override fun onError(error: Error) {
                dispatchStepFailed(error)
            }
        })
    }

    override fun saveStep() {
        // Save ranking result in static content
        if (ranking != null) {
            // The non-null check just above is what permits the `!!` assertion here.
            staticContentManager.storeRanking(ranking!!)
        }
    }
}
