/*
 * Plays an HLS stream from a Video component's URL in an ExoPlayer shown inside a PlayerView. The
 * player and its bandwidth meter are built once per instance in init. setup sizes the view, builds
 * the HTTP and HLS sources, then starts looping playback with the controller hidden. Detaching the
 * view from its window releases the player.
 */
package io.fenteno.views.template.children

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.template.models.Video
import java.lang.reflect.Type

internal class VideoView(override val context: Context) : ChildView<Video>(context) {

    lateinit var exoPlayer: SimpleExoPlayer
    var bandwidthMeter: DefaultBandwidthMeter
    var dataSourceFactory: DefaultDataSourceFactory? = null

    /**
     * Releasing here ties the player's lifetime to the view's attachment, so a released player is
     * not prepared again by this instance.
     */
    override val view: PlayerView = @SuppressLint("ViewConstructor")
    object : PlayerView(context) {
        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            exoPlayer.release()
        }
    }

    init {
        bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        exoPlayer = SimpleExoPlayer.Builder(context)
            .setBandwidthMeter(bandwidthMeter)
            .build()
    }

    override fun setup(component: Video, parent: Type) {
        super.setup(component, parent)

        // Runs after the current message, when layoutParams must already be non-null, likely set
        // by the parent, and it overwrites those params with the computed size.
        view.post{
            view.layoutParams.apply {
                width = computeWidth(view, component.style()?.width, -1)
                height = computeHeight(view, component.style()?.height)
                view.layoutParams = this
            }
        }

        val userAgent = Util.getUserAgent(context, "Fenteno")
        // The two 8000 values are the connect and read timeouts in milliseconds, and true allows
        // redirects across HTTP and HTTPS.
        val httpDataSourceFactory = DefaultHttpDataSourceFactory(
            userAgent,
            bandwidthMeter,
            8000,
            8000,
            true
        )

        dataSourceFactory =
            DefaultDataSourceFactory(context, bandwidthMeter, httpDataSourceFactory)
        // Chunkless preparation lets the HLS source prepare from the playlist without first
        // downloading media segments.
        val mediaSource = HlsMediaSource.Factory(dataSourceFactory!!)
            .setAllowChunklessPreparation(true)
            .createMediaSource(Uri.parse(component.videoUrl))
        exoPlayer.prepare(mediaSource)
        exoPlayer.volume = 1.0f
        view.resizeMode = RESIZE_MODE_ZOOM
        view.player = exoPlayer
        view.controllerAutoShow = false
        // A 1 ms timeout around hideController makes sure the controls start hidden. The later 300
        // ms value is the auto-hide delay once they are shown.
        view.controllerShowTimeoutMs = 1
        // REPEAT_MODE_ALL loops the stream indefinitely.
        exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
        view.hideController()
        view.controllerShowTimeoutMs = 300
        exoPlayer.playWhenReady = true // start playing when the exoplayer has setup
    }}
