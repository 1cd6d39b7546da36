/*
 * Records video through the system camera app instead of camera2. The button, hidden when the
 * device lacks FEATURE_CAMERA, sends ACTION_VIDEO_CAPTURE. A successful result shows the returned
 * URI, copies its content to a timestamped file from Camera2SetupHelper.getVideoFilePath, and
 * stores that path as the last oral video. The VideoView then plays the returned URI, not the
 * copy.
 */
package com.jaldevan.balthazar.android.ui.oral.video.record

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.MediaController
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException

import timber.log.Timber

class VideoRecordingByIntentActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    companion object {

        fun getStartingIntent(context: Context): Intent {
            // This starts this class.
            return Intent(context, VideoRecordingByIntentActivity::class.java)
        }

        /**
         * Matched in onActivityResult to recognize the capture result.
         */
        const val REQUEST_VIDEO_CAPTURE = 1
    }

    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_recording)

        val pm = packageManager
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Create the Intent for Video Capture
            findViewById<ThemedButtonView>(R.id.btn_video).setOnClickListener(View.OnClickListener {
                dispatchTakeVideoIntent()
            })
        } else {
            // Disable the button ... no camera detected
            findViewById<ThemedButtonView>(R.id.btn_video).visibility = View.GONE
        }

        initVideo()
    }

    /**
     * Any exception while attaching the controller finishes the activity.
     */
    private fun initVideo() {
        try
        {
            //set the media controller in the VideoView
            val mediaController = MediaController(this)
            findViewById<VideoView>(R.id.video_view).setMediaController(mediaController)

            //anchor the media controller to the VideoView
            mediaController.setAnchorView(findViewById<VideoView>(R.id.video_view))

        } catch (e: Exception) {
            Timber.e("Could not load video")
            finish()
        }

    }

    private fun dispatchTakeVideoIntent() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // Asks the capture app for landscape. Only apps that read this extra apply it.
        takeVideoIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        // When no installed app handles video capture, the click does nothing.
        if (takeVideoIntent.resolveActivity(packageManager) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, other request codes and a null URI are all ignored.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
            val videoUri = data?.data
            videoUri?.let {
                findViewById<TextView>(R.id.txt_video_uri).text = "Original video saved URI : " + it.toString()
                // The copy runs on the main thread and finishes before playback is set up.
                savefile(it)
                playbackRecordedVideo(it)
            }

        }
    }

    /**
     * Copies the content in 1 KB chunks into a file that is truncated first (append is false). The
     * copy text, the toast and the stored path are set only after the whole stream is copied. On
     * an IOException, none of them change.
     */
    fun savefile(sourceuri: Uri) {
        val context: Context = this
        val destinationFilename = Camera2SetupHelper.getVideoFilePath(context)

        var bis: BufferedInputStream? = null
        var bos: BufferedOutputStream? = null

        // A null stream from openInputStream, or a failed read or write, throws and skips the
        // rest of the copy; the streams are still closed below.
        try {
            bis = BufferedInputStream(contentResolver.openInputStream(sourceuri))
            bos = BufferedOutputStream(FileOutputStream(destinationFilename, false))
            val buf = ByteArray(1024)
            var count = bis.read(buf)
            while (count != -1) {
                bos.write(buf, 0, count)
                count = bis.read(buf)
            }
            findViewById<TextView>(R.id.txt_video_copy).text = "Copied video to : $destinationFilename"
            Toast.makeText(context, "Video copied to :  $destinationFilename", Toast.LENGTH_SHORT).show()
            // VideoRecordingActivity clears this same value each time it is created.
            SharedPreferencesUtils.getInstance(context).setLastOralVideoSaved(destinationFilename)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bis?.close()
                bos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Sets a new MediaController, replacing the one from initVideo. Volume is set to 0.8 on both
     * channels once the player is prepared. Nothing here calls start, so playback begins from the
     * controller.
     */
    fun playbackRecordedVideo(videoUri: Uri) {

        findViewById<VideoView>(R.id.video_view).setVideoURI(videoUri)
        findViewById<VideoView>(R.id.video_view).setMediaController(MediaController(this))
        findViewById<VideoView>(R.id.video_view).requestFocus()
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener { mp -> mp.setVolume(0.8f, 0.8f) }
    }
}
