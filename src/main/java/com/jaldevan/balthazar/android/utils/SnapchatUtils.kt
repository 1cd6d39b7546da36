package com.jaldevan.balthazar.android.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.jaldevan.balthazar.android.R
import com.snapchat.kit.sdk.SnapCreative
import com.snapchat.kit.sdk.creative.media.SnapSticker
import com.snapchat.kit.sdk.creative.models.SnapLiveCameraContent
import com.snapchat.kit.sdk.creative.models.SnapPhotoContent
import timber.log.Timber

object SnapchatUtils {
    private const val SNAPCHAT_APP_PACKAGE = "com.snapchat.android"

    /**
     * Check if snapchat feature is enabled
     * On Android Kitkat and sup only
     * SnapChat app is needed
     * And client id must be available
     * @param context Context
     * @return Boolean SnapChat feature available or not
     */
    fun isSnapchatFeatureAvailable(context: Context): Boolean {
        // The check is cheapest first: an empty client id disables the feature before the package
        // lookup runs.
        return !TextUtils.isEmpty(context.getString(R.string.snapchat_client_id)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                IntentUtils.isAppInstalled(
                        SNAPCHAT_APP_PACKAGE, context)
    }

    /**
     * This function is to send an image (based on a view) to SnapChat
     * The image can be enriched with a caption and a sticker
     * @param context Context
     * @param imageViewToLoad View : The View to use as a background of the image to send
     * @param captionText String? : A caption to add in the image
     * @param deeplinkUrl String? : The link to launch (the app for example)
     * @param snapSticker SnapSticker? : The sticker (freshly created using the view to load)
     */
    private fun sendScreenshotToSnapshat(context: Context, imageViewToLoad: View, captionText: String?, deeplinkUrl: String?, snapSticker: SnapSticker?) {
        // Every entry point re-checks availability, so callers may skip the check.
        if (!isSnapchatFeatureAvailable(context)) {
            return
        }
        try {
            val snapCreativeAPI = SnapCreative.getApi(context)
            // Create SnapMediaFactory instance.
            val mediaFactory = SnapCreative.getMediaFactory(context)
            // A fixed file name, so each call overwrites the previous screenshot.
            val viewImageFile = SharingUtils.convertViewToPNGFile(context, imageViewToLoad, "snapchat_screen.png")
            val viewImageSnapMedia = mediaFactory.getSnapPhotoFromFile(viewImageFile)
            val snapPhotoContent = SnapPhotoContent(viewImageSnapMedia)
            snapPhotoContent.snapSticker = snapSticker
            snapPhotoContent.attachmentUrl = deeplinkUrl
            snapPhotoContent.captionText = captionText
            // Use the SnapCreativeKit APIs to send to Snapchat.
            snapCreativeAPI.send(snapPhotoContent)
        } catch (e: Exception) {
            // All failures, including I/O and SDK errors, are logged and swallowed, so the caller
            // is never told.
            Timber.e("Could not send screen to snapchat")
        }
    }

    /**
     * This function is to send an image to SnapChat
     * The image can be enriched with a caption and a sticker
     * @param context Context
     * @param captionText String? : A caption to add in the image
     * @param deeplinkUrl String? : The link to launch (the app for example)
     * @param snapSticker SnapSticker? : The sticker to add
     */
    private fun sendToSnapshatCamera(context: Context, captionText: String?, deeplinkUrl: String?, snapSticker: SnapSticker?) {
        if (!isSnapchatFeatureAvailable(context)) {
            return
        }
        try {
            val snapCreativeAPI = SnapCreative.getApi(context)
            // The live camera content carries no media; Snapchat opens its camera with only the
            // sticker, caption and link.
            val cameraSnapContent = SnapLiveCameraContent()
            cameraSnapContent.snapSticker = snapSticker
            cameraSnapContent.attachmentUrl = deeplinkUrl
            cameraSnapContent.captionText = captionText
            // Use the SnapCreativeKit APIs to send to Snapchat.
            snapCreativeAPI.send(cameraSnapContent)
        } catch (e: Exception) {
            Timber.e("Could not send to Snapchat camera")
        }
    }

    /**
     * This function is to create a SnapChat sticker based on a view to render
     * @param context Context
     * @param viewToLoad View : The View to render as the sticker
     * @param stickerName String : The name of the sticker (to use for the png file generated)
     * @return SnapSticker? The freshly created SnapSticker with this view
     */
    private fun createSnapshatSticker(context: Context, viewToLoad: View, stickerName: String): SnapSticker? {
        // Generates a SnapSticker from a PNG file rendered from the view, replacing older files with the same prefix
        if (isSnapchatFeatureAvailable(context)) {
            try {
                val snapMediaFactory = SnapCreative.getMediaFactory(context)
                // Earlier stickers sharing this name prefix are removed first, so files do not
                // pile up in the sharing directory.
                SharingUtils.deleteOldSharingFile(context, stickerName)
                // The timestamp makes each sticker file name unique, e.g.
                // "badge_1700000000000.png".
                val snapStickerTimeStamp = stickerName + "_" + System.currentTimeMillis() + ".png"
                val viewToSticker = SharingUtils.convertViewToPNGFile(context, viewToLoad, snapStickerTimeStamp)
                return snapMediaFactory.getSnapStickerFromFile(viewToSticker)
            } catch (e: Exception) {
                Timber.e("Could not create Snapchat Sticker from drawable")
            }
        }
        // Null means the feature is unavailable or creation failed; callers then send nothing.
        return null
    }

    /**
     * This function will create the sticker and send it to snapchat
     * @param context Context
     * @param stickerView View : The View to render as the sticker
     * @param stickerName String : The name of the sticker (to use for the png file generated)
     * @param deeplink String? : The link to launch (the app for example)
     */
    fun sendStickerToSnapchat(context: Context, stickerView: View, stickerName: String, deeplink: String?) {
        val snapSticker: SnapSticker? = createSnapshatSticker(context, stickerView, stickerName)
        if (snapSticker != null) {
            // Sized in view pixels. The position is relative to the screen: horizontally centred
            // and 30% down from the top.
            snapSticker.width = stickerView.width
            snapSticker.height = stickerView.height
            snapSticker.posX = 0.5f
            snapSticker.posY = 0.3f
            sendToSnapshatCamera(context, null, deeplink, snapSticker)
        }
    }
}
