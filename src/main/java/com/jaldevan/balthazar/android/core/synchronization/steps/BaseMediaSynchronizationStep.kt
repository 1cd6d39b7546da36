/*
 * Downloads the media files and thumbnails that are missing from local storage, then marks the
 * sync step as done once every download has finished. The constructor's mode sets the filtering
 * flags. A subclass fills fullMediasList and calls filterForceSyncAndLaunchDownload. That call
 * copies and filters the list, checks on an IO thread which destination files do not exist yet,
 * and starts one network download per missing file from a coroutine in uiScope. Two
 * remaining-count fields drop by one for every success, failure or skip, and they decide when
 * dispatchStepCompleted runs. For background modes, forceStopStep sets both counts to zero and
 * cancels the job.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import android.util.Log
import androidx.core.util.Pair
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import com.jaldevan.balthazar.android.core.utils.TextUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File

/**
 * Mode should be one of the six constants below. Any other value skips every branch of the when,
 * so the flags keep their declared defaults: onlyDownloadForceSyncMedia false,
 * fetchMediasListFirst true, isSyncingNewLibraryBook false.
 */
abstract class BaseMediaSynchronizationStep  // Constructors

(
        listener: SynchronizationStepListener?,
        val networkManager: NetworkManager,
        val storageManager: IStaticContentManager,
        val nomadPlusManager: INomadPlusManager,
        val mode: Int
) : BaseSynchronizationStep(listener) {
    val dispatcherBackground: CoroutineDispatcher = Dispatchers.IO
    // Source list that filterForceSyncAndLaunchDownload copies from. The filtering here never
    // modifies it, so a subclass must fill it before that call.
    protected var fullMediasList: MutableList<Media> = ArrayList()
    // Bound to Dispatchers.Main and to job. The lookup coroutines run here and only switch to IO
    // for the file-existence checks, so the count updates inside them happen on the main thread.
    var uiScope: CoroutineScope? = null

    // When true, only media with forceSync set and onDemand unset survive filtering. Modes 0, 4
    // and 5 set it.
    protected var onlyDownloadForceSyncMedia = false

    protected var fetchMediasListFirst = true
    protected var isSyncingNewLibraryBook = false

    // Both download lists are derived from this list, so it must be set before launchFileDownloads
    // is called directly.
    protected var mediaListMatchingForceSyncCriteria: MutableList<Media> = ArrayList()

    // Starts at the filtered list size, is reset to the number of missing files once the lookup
    // finishes, and then drops by one for each finished, failed or skipped media file.
    protected var fileDownloadRemainingCount = 0
    // Stays at its previous value, initially 0, when thumbnails are not requested, so only the
    // media count then decides completion.
    protected var thumbnailsDownloadRemainingCount = 0

    private val LOG_TAG = BaseMediaSynchronizationStep::class.java.simpleName

    // Parent job of uiScope. Cancelling it in forceStopStep stops lookup coroutines that are still
    // suspended.
    var job: Job? = null

    companion object {
        private const val FILE_DOWNLOAD_BATCH_COUNT = 20

        // Synchronization modes

        const val MODE_FOREGROUND_MAIN_SYNCHRONIZATION = 0
        const val MODE_AFTER_FOREGROUND_SYNCHRONIZATION = 1
        const val MODE_BACKGROUND_MAIN_SYNCHRONIZATION = 2
        const val MODE_BACKGROUND_OTHER_LIBRARY_BOOKS_SYNCHRONIZATION = 3
        const val MODE_LIBRARY_BOOK_FIRST_DOWNLOAD = 4
        const val MODE_LIBRARY_BOOK_ADAPTIVE_DOWNLOAD = 5
    }

    // The mode maps to three flags. For example, mode 3 leaves onlyDownloadForceSyncMedia false,
    // so every media in fullMediasList passes this stage and only the later onDemand filter can
    // remove some.
    init {
        job = Job()
        uiScope = CoroutineScope(Dispatchers.Main + job!!)

        when (mode) {
            MODE_FOREGROUND_MAIN_SYNCHRONIZATION -> {
                //  - Only "forceSync" media are downloaded
                onlyDownloadForceSyncMedia = true
                fetchMediasListFirst = true
                isSyncingNewLibraryBook = false
            }
            MODE_AFTER_FOREGROUND_SYNCHRONIZATION -> {
                // Same as MODE_BACKGROUND_MAIN_SYNCHRONIZATION
                onlyDownloadForceSyncMedia = false
                fetchMediasListFirst = false
                isSyncingNewLibraryBook = false
            }
            MODE_BACKGROUND_MAIN_SYNCHRONIZATION -> {
                //  - Download all missing files
                onlyDownloadForceSyncMedia = false
                fetchMediasListFirst = false
                isSyncingNewLibraryBook = false
            }
            MODE_BACKGROUND_OTHER_LIBRARY_BOOKS_SYNCHRONIZATION -> {
                // Downloads all the medias for other library books
                onlyDownloadForceSyncMedia = false
                fetchMediasListFirst = true
                isSyncingNewLibraryBook = true
            }

            MODE_LIBRARY_BOOK_FIRST_DOWNLOAD -> {
                // Force sync media only for a library book
                onlyDownloadForceSyncMedia = true
                fetchMediasListFirst = true
                isSyncingNewLibraryBook = true
            }

            MODE_LIBRARY_BOOK_ADAPTIVE_DOWNLOAD -> {
                // Same flags as MODE_LIBRARY_BOOK_FIRST_DOWNLOAD
                onlyDownloadForceSyncMedia = true
                fetchMediasListFirst = true
                isSyncingNewLibraryBook = true
            }
        }
    }

    // Works on a fresh copy so that fullMediasList is left intact. Example: A (forceSync, not
    // onDemand) is kept, B (forceSync and onDemand) is dropped, and C (not forceSync) is dropped.
    protected fun filterForceSyncAndLaunchDownload(
            isForCurrentSchoolYear: Boolean,
            downloadThumbnails: Boolean,
            libraryBookId: String?,
            unlockedByProductId: String?) {
        // Copy medias
        this.mediaListMatchingForceSyncCriteria = java.util.ArrayList<Media>()
        this.mediaListMatchingForceSyncCriteria.addAll(fullMediasList)

        if (onlyDownloadForceSyncMedia) {
            this.mediaListMatchingForceSyncCriteria.removeAll { media -> !media.forceSync || media.onDemand }
            log("", "Medias list after removing not forceSync medias " + mediaListMatchingForceSyncCriteria.count() + " in mode = " + mode)
        }

        launchFileDownloads(isForCurrentSchoolYear, downloadThumbnails, libraryBookId, unlockedByProductId)
    }

    // Both counts are set in this call before either lookup coroutine runs, because launching on
    // Dispatchers.Main queues the coroutine body. This prevents one list that finishes early from
    // completing the step while the other list still has items pending.
    protected fun launchFileDownloads(isForCurrentSchoolYear: Boolean,
                                      downloadThumbnails: Boolean,
                                      libraryBookId: String?,
                                      unlockedByProductId: String?) {
        // MEDIA FILES
        filteredMediasList = mutableListOf()
        filteredMediasList!!.addAll(mediaListMatchingForceSyncCriteria)
        // Filter on demand
        val subscribedToPremiumPack = nomadPlusManager.isUserSubscribed() || nomadPlusManager.isUserSubscribedToProduct(unlockedByProductId)
        // On demand files are kept only for the main content of a subscribed user
        if (!(isForCurrentSchoolYear && subscribedToPremiumPack)) {
            // onDemand files are kept only when both conditions hold. Example: current school year
            // but no subscription means every onDemand media is dropped from the file list.
            filteredMediasList!!.removeAll { tmpMedia -> tmpMedia.onDemand }
            Timber.i("Ignore onDemand medias > mainContent : $isForCurrentSchoolYear / subscribedToProduct: $subscribedToPremiumPack")
        } else {
            Timber.i("Keep onDemand medias > mainContent : $isForCurrentSchoolYear / subscribedToProduct: $subscribedToPremiumPack")
        }

        log("", "   Medias files to check,  size =" + filteredMediasList!!.count())
        // Provisional count, replaced once the lookup knows how many files are actually missing.
        fileDownloadRemainingCount = filteredMediasList!!.count()

        // THUMBNAILS
        if (downloadThumbnails) {
            filteredMediaThumbnailsList = mutableListOf()
            filteredMediaThumbnailsList!!.addAll(mediaListMatchingForceSyncCriteria)
            // Media with a null or empty thumbnailUrl are dropped. This list comes from
            // mediaListMatchingForceSyncCriteria, not from filteredMediasList, so onDemand media
            // still get thumbnails even when their files were filtered out above.
            filteredMediaThumbnailsList!!.removeAll { media -> android.text.TextUtils.isEmpty(media.thumbnailUrl) }
            log("", "Media Thumbnails files to check,  size =" + filteredMediaThumbnailsList!!.count())
            thumbnailsDownloadRemainingCount = filteredMediaThumbnailsList!!.count()
            getThumbnailsFilesNotDownloadedYet()
        } else {
            log("", "Ignoring Media thumbnails for this step")
        }

        getFilesNotDownloadedYet()
    }


    // Null until the first launch; doGetFilesNotDownloadYet treats null as an empty list.
    protected var filteredMediasList: MutableList<Media>? = null
    protected var filteredMediaThumbnailsList: MutableList<Media>? = null


    // If no files are missing, it calls onDownloadFileCompleted(false) once. That moves the count
    // from 0 to -1, which still satisfies the below-1 completion check.
    private fun getFilesNotDownloadedYet() {
        log("", "getFilesNotDownloadedYet start")

        uiScope?.launch {
            val mediaFiles = withContext(Dispatchers.IO) {
                doGetFilesNotDownloadYet(filteredMediasList, false)
            }

            log("", "  Medias files not downloaded yet,  size =" + mediaFiles.size)

            fileDownloadRemainingCount = mediaFiles.size

            if (fileDownloadRemainingCount > 0) {
                for (mediaFile in mediaFiles) {
                    // Every pair built by doGetFilesNotDownloadYet holds a non-null media.
                    val media = mediaFile.first!!
                    val destinationFile = mediaFile.second
                    // Each download reports back through its own callback; this loop starts them
                    // all without waiting.
                    doDownloadFile(media, destinationFile)
                }
            } else {
                onDownloadFileCompleted(false)
            }

            log("", "getFilesNotDownloadedYet end")

        }
    }

    // Mirrors getFilesNotDownloadedYet for thumbnails and reports through the thumbnail count.
    private fun getThumbnailsFilesNotDownloadedYet() {
        uiScope?.launch {
            val thumbnailFiles = withContext(Dispatchers.IO) {
                doGetFilesNotDownloadYet(filteredMediaThumbnailsList, true)
            }

            log("", " Thumbnails files not downloaded yet,  size =" + thumbnailFiles.size)
            thumbnailsDownloadRemainingCount = thumbnailFiles.size

            if (thumbnailsDownloadRemainingCount > 0) {
                for (mediaFile in thumbnailFiles) {
                    val media = mediaFile.first!!
                    val destinationFile = mediaFile.second
                    doDownloadThumbnailFile(media, destinationFile)
                }
            } else {
                onDownloadFileCompleted(true)
            }
        }
    }

    // Runs on the IO dispatcher. It keeps a media only if its target file does not exist yet, then
    // keeps the first pair for each media id. Example: missing A (id 1), B (id 2) and A' (id 1)
    // produce [A, B]. All media with a null id collapse to the first one, because the HashSet
    // accepts null once. The caller sets its count to the size after deduplication.
    internal fun doGetFilesNotDownloadYet(
            mediaList: List<Media>?,
            forThumbnail: Boolean): List<Pair<Media, File>> {

        val destinationFiles = ArrayList<Pair<Media, File>>()

        // Build list of media files to download
        if (mediaList != null) {
            for (media in mediaList) {
                val destinationFile: File = if (forThumbnail)
                    storageManager.getMediumThumbnailFile(media)
                else
                    storageManager.getMediumFile(media)

                if (!destinationFile.exists()) {
                    destinationFiles.add(Pair<Media, File>(media, destinationFile))
                }
            }
        }

        // Make sure that the list contains no duplicate
        val uniqueDestinationFiles = HashSet<Any?>()
        val destinationFilesWithoutDuplicates = ArrayList<Pair<Media, File>>()
        for (destinationFile in destinationFiles) {
            // HashSet.add returns false for an id it has already seen, so later duplicates are
            // skipped.
            if (uniqueDestinationFiles.add(destinationFile.first?.id)) {
                destinationFilesWithoutDuplicates.add(destinationFile)
            }
        }

        return destinationFilesWithoutDuplicates
    }

    private fun doDownloadFile(currentMedia: Media, destFile: File?) {
        // YouTube videos are not downloaded but still count as finished, so they cannot hold the
        // step open.
        if (!currentMedia.isYoutubeVideo()) {
            if (destFile != null) {
                doDownloadFileByUrl(currentMedia.downloadUrl(), destFile, destFile, true, currentMedia)
            }
        } else {
            onDownloadFileCompleted(false)
        }
    }

    // Here file and destFile are the same File; destFile is the one deleted on failure. After the
    // first error it retries once with urlCompressedFallback when hasDifferentFallbackUrl() is
    // true. Passing false on the retry blocks a second retry, so each media ends in exactly one
    // completed or failed call. An empty fallback url fails through the empty-url branch.
    private fun doDownloadFileByUrl(mediaUrl: String?, file: File, destFile: File, tryUrlFallbackOnFailure: Boolean, media: Media) {
        if (TextUtils.isEmpty(mediaUrl)) {
            val error = Error.create("Download error", "empty url")
            onDownloadFileFailed(error, destFile, false)
        } else {
            networkManager.downloadFile(mediaUrl, file, object : NetworkCallback<Void> {
                override fun onSuccess(response: Void?) {
                    onDownloadFileCompleted(false)
                }

                override fun onError(error: Error?) {
                    if (tryUrlFallbackOnFailure && media.hasDifferentFallbackUrl()) {
                        doDownloadFileByUrl(media.urlCompressedFallback, file, destFile, false, media)
                    } else {
                        onDownloadFileFailed(error, destFile, false)
                    }
                }
            })
        }
    }

    // Thumbnails have no fallback url. An empty url or a network error counts as a failed
    // thumbnail and decreases only the thumbnail count.
    private fun doDownloadThumbnailFile(currentMedia: Media, file: File?) {
        if (file != null) {
            if (TextUtils.isEmpty(currentMedia.thumbnailUrl)) {
                val error = Error.create("Download error", "empty appThumbnailUrl")
                onDownloadFileFailed(error, file, false)
            } else {
                networkManager.downloadFile(currentMedia.thumbnailUrl, file, object : NetworkCallback<Void> {
                    override fun onSuccess(response: Void?) {
                        onDownloadFileCompleted(true)
                    }

                    override fun onError(error: Error?) {
                        onDownloadFileFailed(error, file, true)
                    }
                })
            }
        }
    }

    // Example: 2 media files and 1 thumbnail start the counts at (2, 1). Callbacks for a media
    // file, the thumbnail, then the other media file give (1, 1), (1, 0), (0, 0), and the step
    // completes on the third callback.
    private fun onDownloadFileCompleted(forThumbnail: Boolean) {

        if (forThumbnail) {
            thumbnailsDownloadRemainingCount--
        } else {
            fileDownloadRemainingCount--
        }

        // Completion fires once, when both counters have dropped below 1 after the last media and
        // last thumbnail callbacks (with nothing to download both lists call this: the second call
        // must not complete the step again, or the sync saves its steps twice at once). Each
        // success, failure, empty url or YouTube skip must call this exactly once.
        if (fileDownloadRemainingCount < 1 && thumbnailsDownloadRemainingCount < 1 && !stepCompleted) {
            log("", " Dispatch step completed")
            dispatchStepCompleted()
        }
    }

    // Deletes any partial target file so that a later lookup sees it as missing and downloads it
    // again. Errors from the delete are swallowed. The failure then counts as finished so it never
    // blocks completion.
    private fun onDownloadFileFailed(error: Error?, destFile: File, forThumbnail: Boolean) {
        log(LOG_TAG, "onDownloadFileFailed " + destFile.name)

        if (error != null) {
            log(LOG_TAG, "onDownloadFileFailed " + error.error()!!)
        }

        // Remove file
        try {
            if (destFile.exists()) {
                destFile.delete()
            }
        } catch (e: Exception) {
            // nop
        }

        onDownloadFileCompleted(forThumbnail)
    }

    fun forceStopStep() {
        // If a background sync, then stop file dl
        if (isBackgroundSync()) {
            try {
                Timber.e("Stop background medias steps")
                // Zeroing the counts and clearing the lists makes any callback that arrives late
                // already meet the below-1 condition.
                fileDownloadRemainingCount = 0
                filteredMediasList?.clear()
                thumbnailsDownloadRemainingCount = 0
                filteredMediaThumbnailsList?.clear()
                // Cancelling the job stops coroutines in uiScope; network callbacks already in
                // flight may still call onDownloadFileCompleted, but completion is dispatched only
                // once because both places check stepCompleted.
                job?.cancel()
                if (!stepCompleted) {
                    dispatchStepCompleted()
                }
            } catch (e: Exception) {
                Timber.e("Could not stop medias step in background mode")
            }
        }
    }

    // True only for modes 1 and 2. Mode 3 is not included, so forceStopStep does nothing for it.
    fun isBackgroundSync(): Boolean {
        return mode == MODE_AFTER_FOREGROUND_SYNCHRONIZATION || mode == MODE_BACKGROUND_MAIN_SYNCHRONIZATION
    }

    // The Android log tag is the runtime subclass's simple name; the tag argument only prefixes
    // the message, so LOG_TAG and empty tags both appear inside the text.
    override fun log(tag: String, message: String) {
        Log.v(this.javaClass.simpleName, "$tag: $message")
    }
}
