/*
 * Downloads the media files and then their thumbnails for one synchronization pass, at most twenty
 * at a time, and stores the fetched media lists when the step is saved. startStep takes the media
 * list from storage or from a network call for the library book, then onMediaListReady merges the
 * lists and launchFileDownloads filters them into a queue. Each queued media goes through
 * handleMediaRewrite, which checks on an IO thread whether its file already exists and then, on
 * the main thread, either counts it as done or downloads it. Every success or failure ends in
 * onDownloadFileCompleted, whose per-batch countdown starts the next batch, then the thumbnail
 * phase, and finally dispatchStepCompleted. The constructor's mode sets the flags that decide
 * where the list comes from, which media are queued and how the lists are saved.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps

import android.text.TextUtils
import androidx.core.util.Pair
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.math.min
import timber.log.Timber

/**
 * The mode passed in must be one of the MODE_ constants below, because the init block sets the
 * behaviour flags only for those six values.
 */
@Deprecated("See MediaLibraryBookContentSynchronizationStep")
class MediasSynchronizationStep(listener: SynchronizationStepListener,
                                private val networkManager: NetworkManager,
                                private val storageManager: IStaticContentManager,
                                private val nomadPlusManager: INomadPlusManager,
                                private val sharedPreferencesUtils: SharedPreferencesUtils,
                                private var userSynchroContent: UserSynchroContent,
                                private val mode: Int) : BaseSynchronizationStep(listener) {

    companion object {
        private val LOG_TAG = MediasSynchronizationStep::class.java.simpleName
        /**
         * Values accepted for the mode constructor argument; isBackgroundSync treats only modes 1
         * and 2 as background, so only those can be stopped by forceStopStep.
         */
        const val MODE_FOREGROUND_MAIN_SYNCHRONIZATION = 0
        const val MODE_AFTER_FOREGROUND_SYNCHRONIZATION = 1
        const val MODE_BACKGROUND_MAIN_SYNCHRONIZATION = 2
        const val MODE_BACKGROUND_OTHER_LIBRARY_BOOKS_SYNCHRONIZATION = 3
        const val MODE_LIBRARY_BOOK_FIRST_DOWNLOAD = 4
        const val MODE_LIBRARY_BOOK_ADAPTIVE_DOWNLOAD = 5
        /**
         * Upper bound on how many downloads run at once; for example, 45 queued media are started
         * as 20, then 20, then 5.
         */
        private const val FILE_DOWNLOAD_BATCH_COUNT = 20
    }

    /**
     * Counts down the downloads of the current file batch that have not yet reported back; when it
     * reaches zero, the next batch starts.
     */
    private var fileDownloadRemainingCount: Int = 0
    private var thumbnailsDownloadRemainingCount: Int = 0
    private var mainMediaList: List<Media>
    private var libraryBookAddedMediaList: List<Media>
    private var libraryBooksForcedSyncMedias: List<Media>
    /**
     * Media still waiting for a file batch; entries are removed as soon as they are handed to
     * handleMediaRewrite.
     */
    private var remainingMediaListToDownload: MutableList<Media>? = null
    private var remainingThumbnailsListToDownload: MutableList<Media>? = null

    private var stepFailed = false
    /**
     * Merged list that both the file queue and the thumbnail queue are built from; it starts from
     * the stored medias only when fetchMediasListFirst is false.
     */
    private var resultMediaList: MutableList<Media>? = null
    private var fetchMediasListFirst = false
    /**
     * When true, only media flagged forceSync are downloaded and no thumbnails are fetched at all.
     */
    private var onlyDownloadForceSyncMedia = false
    private var saveMediaListWithoutLoadingInMemory = false
    /**
     * When true, the media of force-synced library books are left out of the merged list.
     */
    private var isSyncingNewLibraryBook = false

    /**
     * Modes 0, 4 and 5 fetch from the network and download only forced media; modes 2 and 3 fetch
     * everything, and mode 3 also saves without loading into memory and skips force-synced library
     * books; mode 1 reuses the stored list.
     */
    init {
        fetchMediasListFirst = true
        libraryBooksForcedSyncMedias = ArrayList()
        mainMediaList = ArrayList()
        libraryBookAddedMediaList = ArrayList()

        if (mode == MODE_FOREGROUND_MAIN_SYNCHRONIZATION) { //Logic for main synchronization
            onlyDownloadForceSyncMedia = true
            fetchMediasListFirst = true
            saveMediaListWithoutLoadingInMemory = false
            isSyncingNewLibraryBook = false
        } else if (MODE_AFTER_FOREGROUND_SYNCHRONIZATION == mode) {
            onlyDownloadForceSyncMedia = false
            fetchMediasListFirst = false
            saveMediaListWithoutLoadingInMemory = false
            isSyncingNewLibraryBook = false
        } else if (MODE_BACKGROUND_MAIN_SYNCHRONIZATION == mode) {
            onlyDownloadForceSyncMedia = false
            fetchMediasListFirst = true
            saveMediaListWithoutLoadingInMemory = false
            isSyncingNewLibraryBook = false
        } else if (MODE_BACKGROUND_OTHER_LIBRARY_BOOKS_SYNCHRONIZATION == mode) {
            onlyDownloadForceSyncMedia = false
            fetchMediasListFirst = true
            saveMediaListWithoutLoadingInMemory = true
            isSyncingNewLibraryBook = true
        } else if (MODE_LIBRARY_BOOK_FIRST_DOWNLOAD == mode) {
            onlyDownloadForceSyncMedia = true
            fetchMediasListFirst = true
            saveMediaListWithoutLoadingInMemory = false
            isSyncingNewLibraryBook = true
        } else if (MODE_LIBRARY_BOOK_ADAPTIVE_DOWNLOAD == mode) {
            onlyDownloadForceSyncMedia = true
            fetchMediasListFirst = true
            saveMediaListWithoutLoadingInMemory = false
            isSyncingNewLibraryBook = true
        }
    }

    /**
     * In mode 1 the stored medias are read first, but if storage holds none the step still falls
     * back to the network request, just as in every other mode.
     */
    override fun startStep() {
        log(LOG_TAG, "startStep")
        stepFailed = false
        if (!fetchMediasListFirst) {
            resultMediaList = storageManager.storedMedias
        }
        if (resultMediaList.isNullOrEmpty()) {
            getMediaListForLibraryBook(userSynchroContent)
        } else {
            onMediaListReady()
        }
    }

    /**
     * The last argument asks the server for adaptive content when the synchro content type is
     * ADAPTIVE_CONTENT, whatever the step mode is; a network error fails the whole step.
     */
    private fun getMediaListForLibraryBook(userSynchroContent: UserSynchroContent) {
        networkManager.getMediaListForLibraryBook(
                object : NetworkCallback<List<Media>> {
                    override fun onSuccess(response: List<Media>) {
                        libraryBookAddedMediaList = response
                        onMediaListReady()
                    }

                    override fun onError(error: Error) {
                        dispatchStepFailed(error)
                    }
                },
                userSynchroContent.libraryBookId,
                userSynchroContent.applySegmentation,
                userSynchroContent.type == UserSynchroContentType.ADAPTIVE_CONTENT)
    }


    /**
     * Builds the final list in this order: whatever resultMediaList already held, then the main
     * list, then the library book list, then the forced library books unless a new library book is
     * being synced.
     */
    private fun onMediaListReady() {
        if (resultMediaList.isNullOrEmpty()) {
            this.resultMediaList = mutableListOf()
        }

        // Copies into a new mutable list so that the list returned by storageManager.storedMedias
        // is not modified by the addAll calls below.
        resultMediaList = resultMediaList!!.toMutableList()

        resultMediaList!!.addAll(mainMediaList)
        resultMediaList!!.addAll(libraryBookAddedMediaList)

        if (!isSyncingNewLibraryBook) {
            libraryBooksForcedSyncMedias = storageManager.allMediasFromForceSyncedLibraryBooks
            resultMediaList!!.addAll(libraryBooksForcedSyncMedias)
        }

        Timber.i("Launching download for mainMediaList = %d", mainMediaList.size)
        Timber.i("Launching download for libraryBookAddedMediaList = %d", libraryBookAddedMediaList.size)
        Timber.i("Launching download for libraryBooksForcedSyncMedias = %d", libraryBooksForcedSyncMedias.size)
        launchFileDownloads()
    }

    /**
     * The library book list is stored under the library book id in every mode except mode 1, which
     * does not fetch it itself; saveMediaListWithoutLoadingInMemory applies only to the main list.
     */
    override fun saveStep() {
        log(LOG_TAG, "saveStep")
        if (!mainMediaList.isNullOrEmpty()) {
            storageManager.storeMediaList(mainMediaList, sharedPreferencesUtils.userFreeAdamAppId, saveMediaListWithoutLoadingInMemory)
        }
        if (fetchMediasListFirst) {
            storageManager.storeMediaList(libraryBookAddedMediaList, userSynchroContent.libraryBookId, false)
        }
    }


    private fun launchFileDownloads() {
        remainingMediaListToDownload = mutableListOf()
        Timber.i(("onlyDownloadForceSyncMedia ?=$onlyDownloadForceSyncMedia"))
        // On-demand media are never queued here; any other media is queued if it is forced or if
        // the mode downloads everything.
        resultMediaList?.forEach { media ->
            if (!media.onDemand && (media.forceSync || !onlyDownloadForceSyncMedia)) {
                remainingMediaListToDownload!!.add(media)
            }
        }

        // Subscribed users in full-download modes also get the on-demand media of the main list.
        if (!onlyDownloadForceSyncMedia && nomadPlusManager.isUserSubscribed()) {
            for (media in mainMediaList) {
                if (media.onDemand) {
                    remainingMediaListToDownload!!.add(media)
                }
            }
        }

        Timber.i(("remainingMediaListToDownload size ?=${remainingMediaListToDownload?.size}"))
        launchNextFileDownloadBatch()
    }

    /**
     * Starts one batch, or moves on to thumbnails once the queue is empty; it is called again each
     * time a batch's countdown reaches zero.
     */
    private fun launchNextFileDownloadBatch() {
        val size = remainingMediaListToDownload!!.size
        val batchCount = min(size, FILE_DOWNLOAD_BATCH_COUNT)
        // The countdown is set before any download of the batch is started, so each completion
        // that arrives brings it one step nearer to zero and only the last completion of the batch
        // triggers the next one.
        fileDownloadRemainingCount = batchCount
        if (size > 0) {
            // Iterates over a snapshot because the loop removes entries from the queue itself.
            val workingList = ArrayList(remainingMediaListToDownload!!)
            if (batchCount > 0) {
                var i = 0
                do {
                    val media = workingList[i]
                    // Removes the first equal entry, so a media present twice in the queue is
                    // handled twice, once for each entry.
                    remainingMediaListToDownload!!.remove(media)
                    handleMediaRewrite(media, false)
                    i++
                } while (i < batchCount)
            }
        } else {
            Timber.i("Download medias files completed, next :  download thumbnails...")
            launchThumbnailsDownload()
        }
    }

    /**
     * With onlyDownloadForceSyncMedia set, this queue stays empty and the step completes straight
     * away.
     */
    private fun launchThumbnailsDownload() {
        remainingThumbnailsListToDownload = mutableListOf()
        resultMediaList?.let {
            for (media in it) {
                if (!TextUtils.isEmpty(media.thumbnailUrl) && !onlyDownloadForceSyncMedia) {
                    remainingThumbnailsListToDownload?.add(media)
                }

            }
        }
        Timber.i(("remainingMediaListToDownload for thumbnails size ?=${remainingThumbnailsListToDownload?.size}"))
        launchNextThumbnailDownloadBatch()
    }

    /**
     * Same batching scheme as for files, but with its own countdown and queue, so the two phases
     * never share counters.
     */
    private fun launchNextThumbnailDownloadBatch() {
        val size = remainingThumbnailsListToDownload!!.size
        val batchCount = kotlin.math.min(size, FILE_DOWNLOAD_BATCH_COUNT)
        thumbnailsDownloadRemainingCount = batchCount
        if (size > 0) {
            val workingList = ArrayList(remainingThumbnailsListToDownload!!)
            if (batchCount > 0) {
                var i = 0
                do {
                    val media = workingList[i]
                    remainingThumbnailsListToDownload!!.remove(media)
                    handleMediaRewrite(media, true)
                    i++
                } while (i < batchCount)
            }
        } else {
            // Thumbnail queue drained: this is the normal point where the step reports completion.
            dispatchStepCompleted()
        }
    }

    private fun getMainAndLibraryBookMedia() {
    }

    /**
     * A null media is counted as done at once, so it never blocks the batch countdown.
     */
    private fun handleMediaRewrite(currentMedia: Media?, forThumbnail: Boolean) {
        if (currentMedia == null) {
            onDownloadFileCompleted(forThumbnail)
            return
        }

        val step = this
        // The file lookup and existence check run on the IO scheduler, and the result is handled
        // on the main thread, where all counters are updated.
        Observable.create<Pair<File, Boolean>> { emitter ->
            val file = if (forThumbnail) storageManager.getMediumThumbnailFile(currentMedia)
            else storageManager.getMediumFile(currentMedia)
            when {
                // An already existing file is treated as downloaded, so files are not fetched
                // again on later syncs.
                file.exists() -> {
                    emitter.onNext(Pair(file, true))
                    emitter.onComplete()
                }
                else -> {
                    emitter.onNext(Pair(file, false))
                    emitter.onComplete()
                }
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Pair<File, Boolean>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(fileResult: Pair<File, Boolean>) {
                        when {
                            fileResult.second == true -> step.onDownloadFileCompleted(forThumbnail)
                            !forThumbnail -> step.doDownloadFile(currentMedia, fileResult.first)
                            else -> step.doDownloadThumbnailFile(currentMedia, fileResult.first)
                        }
                    }

                    // A failure here is only logged, with the media id.
                    override fun onError(e: Throwable) {
                        step.log(LOG_TAG, String.format("Error occurred while handling media = %s, ignore it : %s ", currentMedia.id, e.message))
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * The destination file is used both as the download target and as the file deleted on failure.
     */
    private fun doDownloadFile(currentMedia: Media, destFile: File?) {
        // YouTube video don't have to be synchronized
        if (currentMedia.isYoutubeVideo()) {
            onDownloadFileCompleted(false)
            return
        }
        destFile?.let {
            doDownloadFileByUrl(currentMedia.downloadUrl(), it, destFile, true, currentMedia)
        }
    }

    /**
     * tryUrlFallbackOnFailure allows one retry: the retry with urlCompressedFallback passes false,
     * so a second error goes to onDownloadFileFailed.
     */
    private fun doDownloadFileByUrl(mediaUrl: String?, file: File, destFile: File, tryUrlFallbackOnFailure: Boolean, media: Media) {
        if (com.jaldevan.balthazar.android.core.utils.TextUtils.isEmpty(mediaUrl)) {
            onDownloadFileFailed(Error.create("Download error", "empty url"), destFile, false)
        } else {
            networkManager.downloadFile(mediaUrl, file, object : NetworkCallback<Void> {
                override fun onSuccess(response: Void?) {
                    onDownloadFileCompleted(false)
                }

                override fun onError(error: Error) {
                    // The retry happens only when the media reports a fallback URL that differs
                    // from the first one.
                    if (tryUrlFallbackOnFailure && media.hasDifferentFallbackUrl()) {
                        doDownloadFileByUrl(media.urlCompressedFallback, file, destFile, false, media)
                    } else {
                        onDownloadFileFailed(error, destFile, false)
                    }
                }
            })
        }
    }

    /**
     * A thumbnail whose download fails is counted as done with forThumbnail true, so it advances
     * the thumbnail countdown.
     */
    private fun doDownloadThumbnailFile(currentMedia: Media, file: File?) {
        if (file == null) return
        if (com.jaldevan.balthazar.android.core.utils.TextUtils.isEmpty(currentMedia.thumbnailUrl)) {
            onDownloadFileFailed(Error.create("Download error", "empty appThumbnailUrl"), file, false)
        } else {
            networkManager.downloadFile(currentMedia.thumbnailUrl, file, object : NetworkCallback<Void> {
                override fun onSuccess(response: Void?) {
                    onDownloadFileCompleted(true)
                }

                override fun onError(error: Error) {
                    onDownloadFileFailed(error, file, true)
                }
            })
        }
    }

    /**
     * Failed downloads also arrive here, so a single failure never stops a batch; only an error
     * while fetching the media list fails the step.
     */
    private fun onDownloadFileCompleted(forThumbnail: Boolean) {
        if (stepFailed) {
            return
        }

        dispatchMediaProgressChanged()

        // Thumbnail and file completions decrement separate counters, so the caller must pass the
        // phase the download belonged to.
        if (forThumbnail) {
            thumbnailsDownloadRemainingCount--
            if (thumbnailsDownloadRemainingCount == 0) {
                launchNextThumbnailDownloadBatch()
            }
        } else {
            fileDownloadRemainingCount--
            if (fileDownloadRemainingCount == 0) {
                launchNextFileDownloadBatch()
            }
        }

    }

    /**
     * Logs the failure and removes the destination file, so the existence check on the next sync
     * does not mistake a partial file for a finished one.
     */
    private fun onDownloadFileFailed(error: Error?, destFile: File, forThumbnail: Boolean) {
        log(LOG_TAG, "onDownloadFileFailed ${destFile.name}")
        error?.let {
            log(LOG_TAG, "onDownloadFileFailed ${it.error()!!}")
        }

        // A problem while deleting is ignored, so the countdown below still runs.
        try {
            if (destFile.exists()) {
                destFile.delete()
            }
        } catch (e: Exception) {
        }

        // The failure is counted like a success, so the batch can still reach zero and move on.
        onDownloadFileCompleted(forThumbnail)
    }

    private fun dispatchMediaProgressChanged() {
    }

    /**
     * Has an effect only in modes 1 and 2; in the other modes the step keeps running.
     */
    fun forceStopStep() {
        if (isBackgroundSync()) {
            try {
                Timber.e("Stop background medias steps")
                // With the counters at zero, downloads still in flight take them to -1, -2 and so
                // on, which never equals zero, so no further batch or thumbnail phase starts.
                fileDownloadRemainingCount = 0
                remainingMediaListToDownload?.clear()
                thumbnailsDownloadRemainingCount = 0
                remainingThumbnailsListToDownload?.clear()
                // stepCompleted guards against reporting completion a second time if the thumbnail
                // phase has already finished.
                if (!stepCompleted) {
                    dispatchStepCompleted()
                }
            } catch (e: Exception) {
                Timber.e("Could not stop medias step in background mode")
            }

        }
    }

    /**
     * Mode 3 is not included here, even though its name says it runs in the background.
     */
    fun isBackgroundSync(): Boolean {
        return MODE_AFTER_FOREGROUND_SYNCHRONIZATION == mode || MODE_BACKGROUND_MAIN_SYNCHRONIZATION == mode
    }
}
