/*
 * Synchronizes the library: fetches the library tree and, when syncLibraryAffinitaire is set, the
 * books ranked by score, then downloads and unzips the premium and free book archives whose server
 * content date is newer than the one stored locally. remainingCalls counts the paths that must
 * finish before dispatchStepCompleted fires, and the tree path finishes only once its zip
 * downloads, counted by zipToDownloadCount, are done. Fetched data waits in fields until saveStep
 * persists it, cleans the unzipped files and records the new zip dates. Any network error, a null
 * tree or a failed unzip fails the step.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import com.jaldevan.balthazar.android.core.datasources.library.LibraryBooksZipManager
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.LibraryBookFilesImporter
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import com.jaldevan.balthazar.android.core.utils.FileUtils
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import timber.log.Timber
import java.util.Date

class LibrarySynchronizationStep(
    listener: SynchronizationStepListener?,
    private val networkManager: NetworkManager,
    private val staticContentManager: IStaticContentManager,
    private val zipManager: LibraryBooksZipManager,
    private val nomadPlusManager: INomadPlusManager,
    private val sharedPreferencesUtils: SharedPreferencesUtils,
    private val syncLibraryAffinitaire: Boolean,
    private val libraryBookFilesImporter: LibraryBookFilesImporter?
) : BaseSynchronizationStep(listener), ISynchronizationStep {

    /**
     * Null means the data was not fetched, or for the score list that the server returned null;
     * saveStep skips whatever is null.
     */
    private var libraryRoot: LibraryBox? = null
    private var libraryBooksByScore: List<LibraryBook>? = null

    /**
     * One completion signal for the tree path, plus one for the score path when that call is made.
     */
    private var remainingCalls: Int = 0

    override fun startStep() {
        // The stored child count stays -1 unless saveStep later finds children on the root box.
        sharedPreferencesUtils.setHasLibraryRootBoxChildren(-1)
        // Example: with syncLibraryAffinitaire true this is 2, so both the tree path and the score
        // call must reach onApiCallCompleted before the step completes.
        remainingCalls = if (syncLibraryAffinitaire) 2 else 1
        zipPremiumUpdated = false
        networkManager.getLibraryTree(object : NetworkCallback<LibraryBox?> {
            override fun onSuccess(response: LibraryBox?) {
                if (response != null) {
                    libraryRoot = response
                    onGetLibraryCallCompleted()
                } else {
                    dispatchStepFailed(null)
                }
            }

            override fun onError(error: Error?) {
                dispatchStepFailed(error)
            }
        })
        if (syncLibraryAffinitaire) {
            networkManager.getLibraryBooksByScore(object : NetworkCallback<List<LibraryBook?>?> {
                override fun onSuccess(response: List<LibraryBook?>?) {
                    if (response != null) {
                        // Null entries are dropped; a null list leaves the field unchanged but
                        // still counts as a completed call, unlike a null tree.
                        libraryBooksByScore = response.filterNotNull()
                    }
                    onApiCallCompleted()
                }

                override fun onError(error: Error?) {
                    dispatchStepFailed(error)
                }
            })
        }
    }

    /**
     * Each path calls this once; the last one to report dispatches completion.
     */
    private fun onApiCallCompleted() {
        remainingCalls--
        if (remainingCalls == 0) {
            dispatchStepCompleted()
        }
    }

    /**
     * Downloads still running for the current tree; the update flags tell saveStep which archives
     * were unzipped.
     */
    private var zipToDownloadCount = 0
    private var zipPremiumUpdated = false
    private var zipFreeUpdated = false
    /**
     * The premium archive needs a URL, a newer content date and an active subscription; the free
     * archive needs only a URL and a newer free date.
     */
    private fun onGetLibraryCallCompleted() {
        zipToDownloadCount = 0
        libraryRoot?.let { libraryRoot ->
            if (!TextUtils.isEmpty(libraryRoot.zipUrl) && checkLibraryBooksZipUpdated() && isNomadPlusSubscribed()) {
                zipToDownloadCount++
                zipManager.donwloadAndUnzip(
                    libraryRoot.zipUrl, "premium",
                    object : FileUtils.UnzipFileCallback {
                        override fun onFileUnzippedSuccess(directoryNamesInZip: List<String>) {
                            try {
                                Timber.d("Unzipped premium books =  $directoryNamesInZip")
                                // Saving the directory names is best effort; an exception is
                                // swallowed and the archive still counts as updated.
                                sharedPreferencesUtils.saveLibraryBooksIdsInPremiumZip(
                                    directoryNamesInZip
                                )
                            } catch (_: Exception) {
                            }
                            zipPremiumUpdated = true
                            zipToDownloadCount--
                            if (zipToDownloadCount == 0) {
                                onApiCallCompleted()
                            }
                        }

                        override fun onFileUnzippedError() {
                            // The counter is not decremented here, so after a failed unzip the
                            // tree path never reaches onApiCallCompleted.
                            dispatchStepFailed(null)
                        }
                    }
                )
            }
        }
        libraryRoot?.let { libraryRoot ->
            if (!TextUtils.isEmpty(libraryRoot.freeZipUrl) && checkFreeLibraryBooksZipUpdated()) {
                zipToDownloadCount++
                zipManager.donwloadAndUnzip(
                    libraryRoot.freeZipUrl, "free",
                    object : FileUtils.UnzipFileCallback {
                        override fun onFileUnzippedSuccess(directoryNamesInZip: List<String>) {
                            try {
                                Timber.d("Unzipped free books =  $directoryNamesInZip")
                                sharedPreferencesUtils.saveLibraryBooksIdsInFreeZip(
                                    directoryNamesInZip
                                )
                            } catch (_: Exception) {
                            }
                            zipFreeUpdated = true
                            zipToDownloadCount--
                            if (zipToDownloadCount == 0) {
                                onApiCallCompleted()
                            }
                        }

                        override fun onFileUnzippedError() {
                            dispatchStepFailed(null)
                        }
                    }
                )
            }
        }
        // With no archive to download, the tree path completes at once.
        if (zipToDownloadCount == 0) onApiCallCompleted()
    }

    /**
     * Returns false only when both dates exist and the server date is not later. Example: server
     * 1000 ms and stored 1000 ms give false, server 2000 gives true, and a missing date on either
     * side gives true, forcing a download.
     */
    private fun checkLibraryBooksZipUpdated(): Boolean {
        if (libraryRoot?.lastContentUpdatedAt != null) {
            sharedPreferencesUtils.lastLibraryBooksZipUpdatedAt?.let {
                val lastUpdatedAtTime = libraryRoot?.lastContentUpdatedAt?.time ?: 0L
                val lastStoredZipUpdatedAtTime = it.time
                if (lastUpdatedAtTime <= lastStoredZipUpdatedAtTime) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Same comparison, using the free archive dates.
     */
    private fun checkFreeLibraryBooksZipUpdated(): Boolean {
        if (libraryRoot?.freeLastContentUpdatedAt != null) {
            sharedPreferencesUtils.freeLastLibraryBooksZipUpdatedAt?.let {
                val freeLastUpdatedAtTime = libraryRoot?.freeLastContentUpdatedAt?.time ?: 0L
                val freeLastStoredZipUpdatedAtTime = it.time
                if (freeLastUpdatedAtTime <= freeLastStoredZipUpdatedAtTime) {
                    return false
                }
            }
        }
        return true
    }

    private fun isNomadPlusSubscribed(): Boolean {
        return nomadPlusManager.isUserSubscribed()
    }

    /**
     * Order is tree, zip cleanup, child count, score list, then the book file import.
     */
    override fun saveStep() {
        libraryRoot?.let { libraryRoot ->
            staticContentManager.storeLibrary(libraryRoot)
            if (zipPremiumUpdated || zipFreeUpdated) {
                cleanFilesInZip()
            }
            libraryRoot.safeChildren?.let {
                sharedPreferencesUtils.setHasLibraryRootBoxChildren(it.size)
            }
        }
        libraryBooksByScore?.let { libraryBooksByScore ->
            staticContentManager.storeLibraryBooksByScores(libraryBooksByScore)
        }
        libraryBookFilesImporter?.importFilesContent(false)
    }

    /**
     * Dates are stamped with the device clock only after cleaning succeeds; if it fails or throws,
     * the old dates remain, so the next check still sees the server date as newer and downloads
     * again.
     */
    private fun cleanFilesInZip() {
        try {
            zipManager.cleanZipFiles(object : LibraryBooksZipManager.CleanZipFilesCallback {
                override fun onSuccess() {
                    if (zipPremiumUpdated) {
                        sharedPreferencesUtils.lastLibraryBooksZipUpdatedAt = Date()
                    }
                    if (zipFreeUpdated) {
                        sharedPreferencesUtils.freeLastLibraryBooksZipUpdatedAt = Date()
                    }
                }

                override fun onError() {
                    // Consider this error not blocking for the step.
                }
            })
        } catch (exception: Exception) {
            Timber.e("Could not process files inside zip")
            // Consider this error not blocking for the step.
        }
    }
}
