/*
 * Plays one video, given as a path string, with ExoPlayer. The player is created in onStart and
 * released in onStop, so it exists only while the fragment is started. playbackPosition carries
 * the seek point across release and recreation, and playerReleased tells onSaveInstanceState
 * whether the player can still be read. Playback never starts by itself, and onIsPlayingChanged
 * switches the overlay and the play/stop controls as playback starts and stops.
 */
package com.jaldevan.balthazar.android.ui.oral.video.review

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment

class ExoPlayerFragment : MvpFragment<Mvp.IPresenter<*>>(),
                          Player.EventListener {

    companion object {
        const val SAVED_INSTANCE_PLAYER_CURRENT_POS_KEY = "SAVED_INSTANCE_PLAYER_CURRENT_POS_KEY"

        fun newInstance(videoPath: String?): ExoPlayerFragment {
            val args = Bundle().apply {
                putString("EXTRA_VIDEO_FILE", videoPath)
            }

            return ExoPlayerFragment().apply {
                arguments = args
            }
        }
    }

    override fun createPresenter(): Mvp.IPresenter<*>? = null
    /**
     * Holds milliseconds into the video. It is written on release and on save, and read when the
     * player is rebuilt.
     */
    private var playbackPosition: Long = 0
    private lateinit var simpleExoplayer: SimpleExoPlayer
    /**
     * Starts as true because no player exists before onStart, and the lateinit player must not be
     * read while this is true.
     */
    private var playerReleased = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        playbackPosition =  if (savedInstanceState == null)
                                0
                            else
                                savedInstanceState.getLong(SAVED_INSTANCE_PLAYER_CURRENT_POS_KEY)
        return inflater.inflate(R.layout.fragment_exoplayer, container, false)
    }

    override fun onStart() {
        super.onStart()
        initializeExoplayer()
    }

    override fun onStop() {
        releaseExoplayer()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // On newer platforms this can run after onStop, when the player is already released, and
        // then the position stored by releaseExoplayer is used. For example, rotating at 12,000 ms
        // saves 12000, and the next onStart seeks there.
        if (!playerReleased) {
            playbackPosition = simpleExoplayer.currentPosition
        }
        // Negative positions are clamped to 0 before saving.
        outState.putLong(SAVED_INSTANCE_PLAYER_CURRENT_POS_KEY, Math.max(0, playbackPosition))
    }

    private fun initializeExoplayer() {
        simpleExoplayer = ExoPlayerFactory.newSimpleInstance(context!!)
        playerReleased = false
        prepareExoplayer()
        val playerView = requireView().findViewById<PlayerView>(R.id.player_view)
        playerView.player = simpleExoplayer
        // Both control views share the main view's player, so the seek bar and the play/stop
        // button act on the same playback.
        requireView().findViewById<PlayerControlView>(R.id.exoplayer_controls_seek).player = playerView.player
        requireView().findViewById<PlayerControlView>(R.id.exoplayer_controls_play_stop).player = playerView.player

        playerView.setOnClickListener {
            requireView().findViewById<PlayerControlView>(R.id.exoplayer_controls_play_stop).show()
        }

        playerView.setOnTouchListener { view, motionEvent ->
            if (!requireView().findViewById<PlayerControlView>(R.id.exoplayer_controls_play_stop).isVisible) {
                requireView().findViewById<PlayerControlView>(R.id.exoplayer_controls_play_stop).show()
            }
            true
        }

        simpleExoplayer.seekTo(playbackPosition)
        // The video stays paused at the restored position until the user presses play, and the
        // overlay is shown to match the paused state.
        simpleExoplayer.playWhenReady = false

        requireView().findViewById<View>(R.id.overlay).visibility = View.VISIBLE

        simpleExoplayer.addListener(this)
    }


    private fun releaseExoplayer() {
        // The position is read before release, because a released player can no longer report it.
        playbackPosition = simpleExoplayer.currentPosition
        simpleExoplayer.release()
        playerReleased = true
    }

    private fun prepareExoplayer() {
        val videoUri = Uri.parse(arguments?.getString("EXTRA_VIDEO_FILE"))
        videoUri?.also { uri ->
            val userAgent = getString(R.string.app_name)
            val mediaSource = ExtractorMediaSource.Factory(DefaultDataSourceFactory(requireContext(), userAgent))
                    .setExtractorsFactory(DefaultExtractorsFactory())
                    .createMediaSource(uri)

            simpleExoplayer.prepare(mediaSource)
        }
    }

    /**
     * Playing hides the overlay and the play/stop controls so the video is not covered, and any
     * stop brings both back.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            requireView().findViewById<View>(R.id.overlay).visibility = View.INVISIBLE
            requireView().findViewById<PlayerControlView>(R.id.exoplayer_controls_play_stop).hide()
        } else {
            requireView().findViewById<View>(R.id.overlay).visibility = View.VISIBLE
            requireView().findViewById<PlayerControlView>(R.id.exoplayer_controls_play_stop).show()
        }
    }

}
