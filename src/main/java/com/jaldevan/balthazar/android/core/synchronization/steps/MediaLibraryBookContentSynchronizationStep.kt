/*
 * Collects the media of one library book and starts their download as a synchronization step.
 * startStep first tries the stored list of not-yet-downloaded media unless fetchMediasListFirst is
 * set, and falls back to the network when that leaves fullMediasList empty. Both paths end in
 * onMediaListReady, which hands the list to the base class download logic. saveStep later writes
 * fullMediasList back to storage.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import timber.log.Timber

class MediaLibraryBookContentSynchronizationStep(
    listener: SynchronizationStepListener?,
    networkManager: NetworkManager,
    storageManager: IStaticContentManager,
    nomadPlusManager: INomadPlusManager,
    private var userSynchroContent: UserSynchroContent,
    mode: Int
) : BaseMediaSynchronizationStep(listener, networkManager, storageManager, nomadPlusManager, mode) {

    /**
     * Read once at construction, so it always matches the book id of the content passed in.
     */
    private var libraryBookId: String? = userSynchroContent.libraryBookId

    companion object {
        private val LOG_TAG = MediaLibraryBookContentSynchronizationStep::class.java.simpleName
    }

    override fun startStep() {
        log(LOG_TAG, "startStep")
        if (!fetchMediasListFirst) {
            // A null result from storage becomes an empty list, which sends control to the network
            // fetch below.
            fullMediasList = storageManager.getMediasListForNotDownloadedLibraryBook(libraryBookId) ?: arrayListOf()
        }
        // Also reached with storage skipped, so the network is used whenever the list is still
        // empty.
        if (fullMediasList.isEmpty()) {
            fetchMediaListForLibraryBook(userSynchroContent)
        }
        else {
            onMediaListReady(userSynchroContent)
        }
    }

    private fun fetchMediaListForLibraryBook(userSynchroContent: UserSynchroContent) {
        // Besides the book id, the request passes the segmentation flag and whether the content
        // type is ADAPTIVE_CONTENT.
        networkManager.getMediaListForLibraryBook(object: NetworkCallback<List<Media>> {

            override fun onSuccess(response: List<Media>) {
                fullMediasList = response.toMutableList()
                Timber.i("Medias list for Library Book ${userSynchroContent.libraryBookName} :  ${fullMediasList.size}")
                onMediaListReady(this@MediaLibraryBookContentSynchronizationStep.userSynchroContent)
            }

            override fun onError(error: Error?) {
                // The list keeps its earlier value and no download starts.
                dispatchStepFailed(error)
            }
            
        }, userSynchroContent.libraryBookId, userSynchroContent.applySegmentation, userSynchroContent.type == UserSynchroContentType.ADAPTIVE_CONTENT)
    }

    private fun onMediaListReady(userSynchroContent: UserSynchroContent) {
        // The first flag is true only for MAIN_CONTENT; the second is always true.
        filterForceSyncAndLaunchDownload(UserSynchroContentType.MAIN_CONTENT == this.userSynchroContent.type, true, libraryBookId, userSynchroContent.unlockedByProductId)
    }

    override fun saveStep() {
        log(LOG_TAG, "saveStep")
        // Stores the full list, not only the filtered media, under the book id with the flag
        // false.
        storageManager.storeMediaList(fullMediasList, userSynchroContent.libraryBookId, false)
    }

}
