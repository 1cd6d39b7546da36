/*
 * Maps bundled media ids to asset URIs and asset paths under the medias/ and mediasThumb/ asset
 * folders, and copies a media asset into a real File when a File is needed. The URI and filename
 * helpers are static and need no instance. getAssetMediaFile needs the single instance from
 * getInstance. Building that instance first deletes FileContentStorage's temporary media
 * directory, and later copies are written into that same directory.
 */
package com.jaldevan.balthazar.android.core.datasources.storage

import android.content.Context
import android.net.Uri

import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.utils.FileBackgroundUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import timber.log.Timber

class MediaAssetsManager private constructor(context: Context) {

    /**
     * The application context is kept so that the process-wide singleton does not hold on to an
     * Activity.
     */
    private val context: Context = context.applicationContext

    companion object {

        private const val ASSETS_MEDIA_DIR = "medias/"
        private const val ASSETS_THUMBNAILS_MEDIA_DIR = "mediasThumb/"

        @Volatile
        private var instance: MediaAssetsManager? = null

        fun getInstance(context: Context): MediaAssetsManager {
            if (instance == null) {
                synchronized(MediaAssetsManager::class.java) {
                    if (instance == null) {
                        instance = MediaAssetsManager(context)
                    }
                }
            }
            // The instance is assigned above and never set back to null, so this !! cannot fail.
            return instance!!
        }

        fun getAssetMediaUri(media: Media?): Uri? {
            return media?.id?.let { getAssetMediaUri(it) }
        }

        fun getAssetMediaUri(mediaId: String?): Uri? {
            return mediaId?.let {
                Uri.parse("file:///android_asset/$ASSETS_MEDIA_DIR$mediaId")
            }
        }

        fun getAssetMediaThumbnailUri(media: Media?): Uri? {
            return media?.id?.let { getAssetMediaThumbnailUri(it) }
        }

        fun getAssetMediaThumbnailUri(mediaId: String?): Uri? {
            return mediaId?.let {
                Uri.parse("file:///android_asset/$ASSETS_THUMBNAILS_MEDIA_DIR$mediaId")
            }
        }

        fun getAssetMediaFilename(media: Media?): String? {
            return media?.id?.let {
                // Returns a relative path such as medias/abc, which is the form AssetManager.open
                // expects, not a URI. This return leaves the whole function, not only the lambda.
                return ASSETS_MEDIA_DIR + it
            }
        }
    }

    init {
        val temporaryMediaFilesDir = FileContentStorage.getTemporaryMediaFilesDir(context)
        FileBackgroundUtils.deleteFile(temporaryMediaFilesDir)
    }

    fun getAssetMediaFile(media: Media?): File? {
        var result: File? = null
        // A media with no id yields null without touching the assets.
        if (media?.id() == null) {
            return null
        }
        try {
            val `is` = context.assets.open(ASSETS_MEDIA_DIR + media.id())
            result = createFileFromInputStream(`is`, media.id()!!)
        } catch (e: Exception) {
            Timber.e( "Error converting asset file to File for media id " + media.id())
        }
        return result
    }

    // Copies the asset stream into a file of the temporary media directory
    private fun createFileFromInputStream(inputStream: InputStream?, mediaId: String): File? {
        var f: File? = null
        if (inputStream == null) return null
        var outputStream: OutputStream? = null
        try {
            val temporaryMediaFilesDir = FileContentStorage.getTemporaryMediaFilesDir(context)
            // The copy is named after the media id, so copying the same id again reuses and
            // truncates the earlier file.
            f = File(temporaryMediaFilesDir, mediaId)
            outputStream = FileOutputStream(f)
            val buffer = ByteArray(1024)
            var length: Int
            // read returns -1 at the end of the stream, which ends the loop. The data is copied in
            // chunks of 1024 bytes.
            while (inputStream.read(buffer).also { length = it } > 0) {
                outputStream.write(buffer, 0, length)
            }
            outputStream.close()
            inputStream.close()
        } catch (e: Exception) {
            Timber.e( "Error converting asset file to File for media id =$mediaId")
            // The finally block below still runs after this return.
            return null
        } finally {
            try {
                inputStream.close()
            } catch (e2: IOException) {
                Timber.e( "Could not close stream")
            }
            try {
                outputStream?.close()
            } catch (e2: IOException) {
                Timber.e("Could not close stream")
            }
        }
        return f
    }
}
