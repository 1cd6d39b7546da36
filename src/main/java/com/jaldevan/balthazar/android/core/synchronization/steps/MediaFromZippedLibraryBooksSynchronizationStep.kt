/*
 * Takes the media of force-synced library books from storage rather than the network and passes
 * them to the download logic inherited from BaseMediaSynchronizationStep; saveStep persists
 * nothing.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import timber.log.Timber

class MediaFromZippedLibraryBooksSynchronizationStep(
    listener: SynchronizationStepListener?,
    networkManager: NetworkManager,
    storageManager: IStaticContentManager,
    nomadPlusManager: INomadPlusManager,
    mode: Int
) : BaseMediaSynchronizationStep(
    listener,
    networkManager,
    storageManager,
    nomadPlusManager, mode
) {

    override fun startStep() {
        log(LOG_TAG, "startStep")
        // A list already held is reused; otherwise it is loaded from storage, and both branches
        // end in onMediaListReady.
        if (fullMediasList.isEmpty()) {
            fullMediasList = storageManager.allMediasFromForceSyncedLibraryBooks
            Timber.i("Medias list from premium and/or free zips =  " + fullMediasList.size)
            onMediaListReady()
        } else {
            onMediaListReady()
        }
    }

    private fun onMediaListReady() {
        filterForceSyncAndLaunchDownload(false, false, null, null)
    }

    override fun saveStep() {
        // Nothing to persist for this step.
    }

    companion object {
        private val LOG_TAG = MediaFromZippedLibraryBooksSynchronizationStep::class.java.simpleName
    }
}
