/*
 * Uploads locally queued progressions and removes each successfully sent batch from the queue.
 * startStep reads the pending list, and a null or empty list completes the step at once without a
 * request. postProgressionList reports per batch: a successful batch has its non-null progressions
 * deleted from the queue, a failed batch reports step failure, and the final all-processed
 * callback reports completion. saveStep stores nothing.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.MultiProgressionCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.model.content.progression.Progression
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener

class ProgressionToSynchronizeStep(
    listener: SynchronizationStepListener?,
    private val networkManager: NetworkManager,
    private val contentManager: IDynamicContentManager
) : BaseSynchronizationStep(listener) {

    /**
     * Snapshot read at the start of the step, used only to decide whether to send and what to
     * send.
     */
    private var progressionToSynchronizeList: List<Progression?>? = null

    override fun startStep() {

        progressionToSynchronizeList = contentManager.getProgressionToSynchronizeList()

        if(progressionToSynchronizeList != null && progressionToSynchronizeList!!.isNotEmpty()) {

            networkManager.postProgressionList(progressionToSynchronizeList, object :
                MultiProgressionCallback {
                override fun onProgressionBatchSuccess(progressionList: List<Progression?>?) {
                    progressionList?.filterNotNull()?.let {
                        contentManager.deleteProgressionToSynchronize(it)
                    }
                }

                // Only successful batches are deleted, so a failed batch stays queued and is read
                // again by the next startStep.
                override fun onProgressionBatchError(progressionList: List<Progression?>?, error: Error?) {
                    dispatchStepFailed(error)
                }

                override fun onAllProgressionsProcessed() {
                    dispatchStepCompleted()
                }
            })

        } else {
            dispatchStepCompleted()
        }
    }

    override fun saveStep() {
        // no saving here
    }
}
