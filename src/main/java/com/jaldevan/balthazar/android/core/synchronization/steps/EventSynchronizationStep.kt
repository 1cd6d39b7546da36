/*
 * Fetches the event list from the network and, on save, stores it through the static content
 * manager. A successful response replaces contentList and completes the step. A network error
 * fails the step with that error. saveStep runs the parent's save before storing, so it depends on
 * startStep having filled contentList.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import com.jaldevan.balthazar.android.core.model.error.Error

internal class EventSynchronizationStep(
        listener: SynchronizationStepListener?,
        networkManager: NetworkManager?,
        private val contentManager: IStaticContentManager)
    : SimpleListSynchronizationStep<Event>(listener, networkManager) {

    override fun startStep() {
        networkManager.getEventList(object : NetworkCallback<List<Event>>{
            override fun onSuccess(response: List<Event>?) {
                if (response != null){
                    // Null entries are dropped before the list is kept. A null response leaves
                    // contentList unchanged but still completes the step.
                    val filteredResponse = response.filterNotNull()
                    if (filteredResponse != null){
                        contentList = filteredResponse
                    }
                }
                dispatchStepCompleted()
            }

            override fun onError(error: Error?) {
                dispatchStepFailed(error)
            }
        })
    }

    override fun saveStep() {
        super.saveStep()
        contentManager.storeEventList(contentList)
    }
}
