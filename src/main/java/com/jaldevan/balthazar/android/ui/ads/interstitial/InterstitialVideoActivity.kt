/*
 * Plays a video bundled in the app's raw resources, either the parent video or the intro video
 * depending on an intent extra, and hides the close button until a minimum time has played.
 * onCreate reads the extra, picks the layout and wait time, restores a saved position and calls
 * initVideo. When the player is ready it seeks to that position and starts once the seek
 * completes. When the first frame renders, onInfo starts a once-a-second check that shows or hides
 * the close button, and back is ignored while the button is hidden. finish stops the check and,
 * for the intro video only, logs the seconds watched.
 */
package com.jaldevan.balthazar.android.ui.ads.interstitial

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.MediaController
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.utils.FlavorUtils
import kotlinx.android.synthetic.main.activity_interstitial_video.*
import timber.log.Timber

class InterstitialVideoActivity : BaseMvpActivity<Mvp.IPresenter<*>>(), MediaPlayer.OnInfoListener {

    companion object {
        const val EXTRA_PARENT_VIDEO = "EXTRA_PARENT_VIDEO"
        const val SAVED_INSTANCE_PLAYER_CURRENT_POS_KEY = "SAVED_INSTANCE_PLAYER_CURRENT_POS_KEY"

        /**
         * The parent video is marked by this extra set to true; the intro intent carries no extra,
         * so onCreate reads false for it.
         */
        fun getInterstitialParentVideoStartingIntent(context: Context): Intent {
            val intent = Intent(context, InterstitialVideoActivity::class.java)
            intent.putExtra(EXTRA_PARENT_VIDEO, true)
            return intent
        }

        fun getInterstitialIntroVideoStartingIntent(context: Context): Intent {
            return Intent(context, InterstitialVideoActivity::class.java)
        }
    }

    /**
     * Set once in onCreate; it picks the video file, the layout and the wait time, and decides
     * whether finish logs an event.
     */
    private var isParentVideo: Boolean = false

    // Handler & runnable for minimum time
    private var minDurationInMin: Int = 0
    /**
     * Last playback position in ms, taken by checkCloseAllowed; it stays 0 until rendering starts
     * and the check runs.
     */
    private var currentVideoPosition: Int = 0
    /**
     * Position in ms that the prepared player seeks to; it comes from saved state, or 0 on a fresh
     * start.
     */
    private var playbackPosition: Int = 0

    /**
     * Bound to the main looper, so the runnable reads the video view and changes button visibility
     * on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val runningTimerRunnable = object : Runnable {
        override fun run() {
            try {
                checkCloseAllowed()
            } finally {
                // Rescheduling sits in finally so the once-a-second check keeps running even if
                // one check throws; only finish or destroy removes it.
                handler.postDelayed(this, 1000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // A missing intent or extra counts as the intro video.
        isParentVideo = intent != null && intent.getBooleanExtra(EXTRA_PARENT_VIDEO, false)

        // The portrait layout is used only for the intro video in the isAppUnique flavor;
        // hasForcedOrientation repeats this test.
        if (FlavorUtils.isAppUnique() && !isParentVideo) {
            setContentView(R.layout.activity_interstitial_video_portrait)
        } else {
            setContentView(R.layout.activity_interstitial_video)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = 0xff000000.toInt()
        }

        btn_close.setOnClickListener { finish() }
        btn_close.visibility = View.INVISIBLE
        // A value of 0 for the parent video makes checkCloseAllowed show the close button at once;
        // the intro wait is compared with whole seconds played.
        minDurationInMin = if (isParentVideo) 0 else resources.getInteger(R.integer.sessionVideoWaitingTime)

        playbackPosition = savedInstanceState?.getInt(SAVED_INSTANCE_PLAYER_CURRENT_POS_KEY) ?: 0

        initVideo()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A nonzero position gets 2000 ms added, so 5000 ms is saved as 7000 and the player seeks
        // there after recreation; 0 stays 0, so a video that never rendered starts from the
        // beginning.
        outState.putInt(
                SAVED_INSTANCE_PLAYER_CURRENT_POS_KEY,
                if (currentVideoPosition > 0) currentVideoPosition + 2000 else currentVideoPosition
        )
    }

    override fun onBackPressed() {
        // Back only leaves once the close button is visible, so it cannot skip the wait.
        if (btn_close.visibility == View.VISIBLE) {
            super.onBackPressed()
        }
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    override fun hasForcedOrientation(): Boolean {
        val intent = intent
        val isParentVideo = intent != null && intent.getBooleanExtra(EXTRA_PARENT_VIDEO, false)
        return FlavorUtils.isAppUnique() && !isParentVideo
    }

    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun finish() {
        Timber.i("Stopped with duration = " + video_view.currentPosition)
        handler.removeCallbacks(runningTimerRunnable)
        if (!isParentVideo) {
            val appEventsManager = DatasourceFactory.appEventsManager(this)
            // Integer division gives whole seconds watched; for example, 12500 ms is logged as 12.
            val viewVideoEventEntity = appEventsManager.createViewIntroVideo(video_view.currentPosition / 1000)
            appEventsManager.trackAppEvent(viewVideoEventEntity)
        }
        super.finish()
    }

    override fun onDestroy() {
        // Stops the recurring check when the activity is destroyed without finishing.
        handler.removeCallbacks(runningTimerRunnable)
        super.onDestroy()
    }

    private fun initVideo() {

        // Builds an android.resource URI that points at a raw resource in this package, with the
        // filename supplied by FlavorUtils.
        val videoUri = if (isParentVideo) Uri.parse("android.resource://" + packageName + "/raw/" + FlavorUtils.getParentVideoFilename()) else Uri.parse("android.resource://" + packageName + "/raw/" + FlavorUtils.getIntroVideoFilename())

        try {
            video_view.setVideoURI(videoUri)
            // Reaching the end goes through finish, just like the close button, so the check is
            // stopped and the event is logged.
            video_view.setOnCompletionListener {
                finish()
            }

            // Start the MediaController
            val mediacontroller = MediaController(this)
            video_view.setMediaController(mediacontroller)
            video_view.setOnInfoListener(this@InterstitialVideoActivity)
            mediacontroller.setAnchorView(video_view)
            // Playback starts only after the seek completes, so it resumes at the restored
            // position and not at 0.
            video_view.setOnPreparedListener { mediaPlayer ->
                try {
                    mediaPlayer.seekTo(playbackPosition)
                    mediaPlayer.setOnSeekCompleteListener {
                        try {
                            if (video_view != null) {
                                video_view.start()
                            }
                        } catch (e: Exception) {
                            Timber.e("Could not load video")
                            finish()
                        }
                    }
                } catch (e: Exception) {
                    Timber.e("Could not load video")
                    finish()
                }
            }

        } catch (e: Exception) {
            Timber.e("Could not load video")
            finish()
        }


    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // The close check starts only at the first rendered frame, so loading time does not count
        // toward the wait; returning true marks the event as handled.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            handler.post(runningTimerRunnable)
            return true
        }
        return false
    }

    private fun checkCloseAllowed() {
        currentVideoPosition = video_view.currentPosition
        // With a wait of 30, a position of 29999 ms gives 29 and the button stays hidden, while
        // 30000 ms gives 30 and shows it; any wait below 1 shows it right away.
        if (minDurationInMin < 1 || video_view.currentPosition / 1000 >= minDurationInMin) {
            btn_close.visibility = View.VISIBLE
        } else {
            btn_close.visibility = View.INVISIBLE
        }
    }

}
