/*
 * Prepares the media not tied to a library book's content and hands the list to the download logic
 * inherited from BaseMediaSynchronizationStep. Unless fetchMediasListFirst is set, startStep first
 * reads a stored list under appIdToUseForAssociationMedias, or "allExceptContent" when that is
 * null, and fetches from the network only if the list is still empty. saveStep writes
 * fullMediasList back under the same key, so reading and writing must keep using one key.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import timber.log.Timber

class MediaAllExceptContentSynchronizationStep(
    listener: SynchronizationStepListener?,
    networkManager: NetworkManager,
    storageManager: IStaticContentManager,
    nomadPlusManager: INomadPlusManager,
    private val appIdToUseForAssociationMedias: String?,
    mode: Int
) : BaseMediaSynchronizationStep(
    listener,
    networkManager,
    storageManager,
    nomadPlusManager, mode
) {

    override fun startStep() {
        log(LOG_TAG, "startStep")
        if (!fetchMediasListFirst) {
            val mediasListForNotDownloadedLibraryBook =
                storageManager.getMediasListForNotDownloadedLibraryBook(
                    appIdToUseForAssociationMedias
                        ?: FAKE_LIBRARY_BOOK_ID_ALL_EXCEPT_CONTENT
                )
            // A null result from storage becomes an empty list, which then triggers the network
            // fetch.
            fullMediasList = mediasListForNotDownloadedLibraryBook ?: ArrayList()
        }
        if (fullMediasList.isEmpty()) {
            fetchMediaListForAllExceptContent()
        } else {
            onMediaListReady()
        }
    }

    private fun fetchMediaListForAllExceptContent() {
        networkManager.getMediaListForAllExceptContent(object : NetworkCallback<List<Media>> {
            override fun onSuccess(response: List<Media>) {
                fullMediasList = response.toMutableList()
                Timber.i("Medias list for allExceptContent =  " + fullMediasList.size)
                onMediaListReady()
            }

            override fun onError(error: Error?) {
                // A network failure fails the step with no fallback to stored data.
                dispatchStepFailed(error)
            }
        })
    }

    private fun onMediaListReady() {
        // Unlike the zipped-books step, this passes true as the second flag.
        filterForceSyncAndLaunchDownload(false, true, null, null)
    }

    override fun saveStep() {
        storageManager.storeMediaList(
            fullMediasList,
            appIdToUseForAssociationMedias ?: FAKE_LIBRARY_BOOK_ID_ALL_EXCEPT_CONTENT,
            false
        )
    }

    companion object {
        private val LOG_TAG = MediaAllExceptContentSynchronizationStep::class.java.simpleName
        private const val FAKE_LIBRARY_BOOK_ID_ALL_EXCEPT_CONTENT = "allExceptContent"
    }
}
