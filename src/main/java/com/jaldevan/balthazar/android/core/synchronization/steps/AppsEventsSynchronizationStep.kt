/*
 * Downloads the app events list and stores it in dynamic storage. startStep gives the request a
 * SimpleListNetworkCallback that wraps this step. saveStep first runs the parent's save, then
 * passes contentList to storeAppEvents, so the parent's work always happens before anything is
 * stored.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener

class AppsEventsSynchronizationStep(
    listener: SynchronizationStepListener, networkManager: NetworkManager, private val storageManager: IDynamicContentManager
) : SimpleListSynchronizationStep<AppEvent>(listener, networkManager) {
    override fun startStep() {
        networkManager.getAppEventsList(SimpleListSynchronizationStep.SimpleListNetworkCallback(this))
    }

    override fun saveStep() {
        super.saveStep()

        // Store data
        storageManager.storeAppEvents(contentList)
    }
}
