/*
 * Wraps an ExoPlayer audio player in a constraint layout. Construction inflates a light or dark
 * layout, chosen by a styleable boolean, and looks up the player view, the seek controls, the
 * play/stop controls and the stop button. setAudioMediaUri must then be called to create the
 * player, prepare it paused at position 0 and attach it to all three player views. stopAudio
 * pauses the player and release frees it. Until setAudioMediaUri succeeds, audioPlayer stays null,
 * so both of those calls do nothing.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager

import timber.log.Timber

class AudioMediaPlayerView : ConstraintLayout {

    private lateinit var playerView : PlayerView
    private lateinit var playerControlView : PlayerControlView
    private lateinit var playerControlViewStop : PlayerControlView
    private lateinit var btnPlayerStop : View

    /**
     * Null until setAudioMediaUri builds it, and still null if building fails; every use goes
     * through a safe call.
     */
    private var audioPlayer: SimpleExoPlayer? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Shared by all three constructors; defStyleAttr is not passed on when the attributes are
     * read.
     */
    private fun init(attrs: AttributeSet?) {

        // no attributes: light theme; attributes that cannot be read: dark theme
        val isDarkTheme: Boolean = attrs?.let {
            // Index 0 of the styleable is read as the dark flag with a default of false, and the
            // TypedArray is recycled right after the read.
            context?.obtainStyledAttributes(attrs, R.styleable.AudioMediaPlayerView)?.run {
                getBoolean(0, false).also { recycle() }
            } ?: true
        } ?: false

        if (isDarkTheme)
            // Both layouts are inflated with this view as parent, so every id looked up below must
            // exist in both of them.
            LayoutInflater.from(getContext()).inflate(R.layout.view_audio_player_dark, this, true)
        else
            LayoutInflater.from(getContext()).inflate(R.layout.view_audio_player, this, true)

        playerView = findViewById(R.id.player_view)
        playerControlView = findViewById(R.id.exoplayer_controls_seek)
        playerControlViewStop = findViewById(R.id.exoplayer_controls_play_stop)
        btnPlayerStop = findViewById(R.id.exo_stop)

        // Only the light layout gets a runtime tint: the theme's lighter main colour goes on the
        // player foreground and, when present, on the overlay view.
        if (!isDarkTheme) {
            val tintList = ColorStateList.valueOf(AppThemeManager.getLighterMainColor())
            playerView.foregroundTintList = tintList
            findViewById<View>(R.id.overlay)?.backgroundTintList = tintList
        }
    }

    fun setAudioMediaUri(uri: Uri) {

        try {
            // Each call creates a new player. Any exception while creating or preparing it is only
            // logged, which leaves the controls without a player.
            audioPlayer = ExoPlayerFactory.newSimpleInstance(getContext())
            val mediaSource = ExtractorMediaSource.Factory(DefaultDataSourceFactory(getContext(), "Nomad"))
                .setExtractorsFactory(DefaultExtractorsFactory()).createMediaSource(uri)
            audioPlayer?.prepare(mediaSource)
            // The player is prepared paused at the start, so nothing plays until the user presses
            // play.
            audioPlayer?.playWhenReady = false
            audioPlayer?.seekTo(0)

            playerControlView.player = audioPlayer
            playerControlViewStop.player = audioPlayer
            // Stop is done as a pause plus a rewind to 0, which is the same state the player
            // starts in.
            btnPlayerStop.setOnClickListener {
                audioPlayer?.playWhenReady = false
                audioPlayer?.seekTo(0)
            }

            playerView.player = audioPlayer
        } catch (e: Exception) {
            Timber.e("Could not init ExoPlayer to play audio")
        }
    }

    fun stopAudio() {
        audioPlayer?.playWhenReady = false
    }

    fun release() {
        // Releases the player built by setAudioMediaUri, if one was built.
        audioPlayer?.release()
    }
}
