/*
 * Requests the favorite list from the network and stores contentList through the dynamic content
 * manager when the step is saved. The response goes to a SimpleListNetworkCallback built around
 * this step rather than to an inline callback. saveStep runs the parent's save before storing.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener

internal class FavoriteSynchronizationStep(
        listener: SynchronizationStepListener?,
        networkManager: NetworkManager?,
        private val storageManager: IDynamicContentManager)
    : SimpleListSynchronizationStep<Favorite>(listener, networkManager) {

    override fun startStep() {
        networkManager.getFavorite(SimpleListSynchronizationStep.SimpleListNetworkCallback(this))
    }

    override fun saveStep() {
        super.saveStep()
        storageManager.storeFavorite(contentList)
    }
}
