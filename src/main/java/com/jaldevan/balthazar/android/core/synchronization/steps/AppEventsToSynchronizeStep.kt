/*
 * Uploads locally pending app events in chunks and deletes each chunk locally once the server
 * accepts it. startStep splits the pending keys into chunks and posts each chunk's events.
 * chunkSize counts the outstanding requests, and the step completes once every request has
 * answered, whatever the outcome. Missing or empty pending events, and any exception while
 * preparing or sending, complete the step at once.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import timber.log.Timber

class AppEventsToSynchronizeStep(
    listener: SynchronizationStepListener?,
    private val networkManager: NetworkManager,
    private val dynamicContentManager: IDynamicContentManager
) :
    BaseSynchronizationStep(listener) {
    /**
     * Number of chunk requests still awaiting a callback; onCalledCompletedForChunk counts it down
     * to zero.
     */
    private var chunkSize = 0
    override fun startStep() {
        try {
            val appEventsToSynchronize = dynamicContentManager.appEventsToSynchronize
            if (appEventsToSynchronize != null && appEventsToSynchronize.isNotEmpty()) {
                chunkSize = 0
                val multiAppEventsLimit = networkManager.multiAppEventsLimit
                // A limit below 1 falls back to 500, and the result is then capped at 500: a limit
                // of 0 gives 500, 200 gives 200, and 800 gives 500.
                val multiChunkSizeLimit = if (multiAppEventsLimit < 1) 500 else multiAppEventsLimit
                val chunkSizeLimit = Math.min(500, multiChunkSizeLimit)

                val keys = appEventsToSynchronize.keys.toList()
                val listOfKeyLists = keys.chunked(chunkSizeLimit)
                // Set before any request is sent, so a callback arriving while the loop still runs
                // cannot reach zero early. For example, 1,200 keys with a limit of 200 give 6
                // chunks.
                chunkSize = listOfKeyLists.size
                if (chunkSize > 0) {
                    listOfKeyLists.forEach { chunk ->
                        val filteredMap = appEventsToSynchronize.filterKeys { chunk.contains(it) }
                        networkManager.postAppEventsList(
                            filteredMap.values.toList(),
                            object : NetworkCallback<Void?> {
                                override fun onSuccess(response: Void?) {
                                    // Only a successful post removes the chunk's keys; a failed
                                    // chunk stays stored locally.
                                    dynamicContentManager.deleteAppEventsToSynchronize(chunk.toList())
                                    onCalledCompletedForChunk()
                                }

                                override fun onError(error: Error?) {
                                    Timber.e("Could not send pending app events ! Go to next synchro steps...")
                                    onCalledCompletedForChunk()
                                }
                            })
                    }
                } else {
                    dispatchStepCompleted()
                }
            } else {
                dispatchStepCompleted()
            }
        } catch (ex: Exception) {
            Timber.e("Could not send pending app events ! Go to next synchro steps...")
            dispatchStepCompleted()
        }
    }

    private fun onCalledCompletedForChunk() {
        chunkSize--
        if (chunkSize == 0) {
            dispatchStepCompleted()
        }
    }

    override fun saveStep() {}
}
