/*
 * Downloads the progression list and stores it: startStep passes getProgressionList a
 * SimpleListNetworkCallback bound to this step. saveStep runs the parent's save first and then
 * hands contentList to storeProgression.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.model.content.progression.Progression
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener

class ProgressionSynchronizationStep : SimpleListSynchronizationStep<Progression> {

    private val storageManager: IDynamicContentManager

    constructor(listener: SynchronizationStepListener?,
                networkManager: NetworkManager?,
                storageManager: IDynamicContentManager) : super(listener, networkManager) {
        this.storageManager = storageManager
    }

    override fun startStep() {
        networkManager.getProgressionList(SimpleListSynchronizationStep.SimpleListNetworkCallback(this))
    }

    override fun saveStep() {
        // Parent save runs before the storage write.
        super.saveStep()

        storageManager.storeProgression(contentList)
    }
}
