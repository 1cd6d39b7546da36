/*
 * Fetches the adaptive next-step chapters over the network and keeps them for the given library
 * book. startStep reports completion whether the request succeeds or fails, so this step never
 * fails the synchronization. saveStep then writes only what the success callback captured.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener

class AdaptiveSynchronizationStep(
        listener: SynchronizationStepListener?,
        private val networkManager: NetworkManager,
        private val staticContentManager: IStaticContentManager,
        private val libraryBookId: String?
) : BaseSynchronizationStep(listener), ISynchronizationStep {
    /**
     * Set only by a successful response, with null entries dropped. An error leaves it unchanged,
     * so after a first-run error it stays null and saveStep stores nothing.
     */
    private var responseList: List<ApiChapterAdaptive>? = null

    override fun startStep() {
        networkManager.getAdaptiveNextSteps(object: NetworkCallback<List<ApiChapterAdaptive?>> {
            override fun onSuccess(response: List<ApiChapterAdaptive?>?) {
                responseList = response?.filterNotNull()
                dispatchStepCompleted()
            }

            override fun onError(error: Error?) {
                dispatchStepCompleted()
            }
        })
    }

    override fun saveStep() {
        responseList?.let {
            staticContentManager.storeChapterAdaptiveList(it, libraryBookId)
        }
    }
}
