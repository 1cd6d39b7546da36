// Stand-in for ExoPlayer 2.10: renders nothing; keeps the playback state (prepared, play when
// ready, position, repeat, volume) and tells listeners when "playing" changes.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private boolean playing;
    private long position;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;

    SimpleExoPlayer() {}

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        updatePlaying();
    }

    @Override public void addListener(EventListener listener) { listeners.addIfAbsent(listener); }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        updatePlaying();
    }

    @Override public boolean getPlayWhenReady() { return playWhenReady; }
    @Override public void seekTo(long positionMs) { position = Math.max(0, positionMs); }
    /**
     * The position stays where seekTo left it, because nothing plays here, while a real player's
     * position advances during playback.
     */
    @Override public long getCurrentPosition() { return position; }
    @Override public void setRepeatMode(int repeatMode) { this.repeatMode = repeatMode; }
    @Override public int getRepeatMode() { return repeatMode; }

    public void setVolume(float volume) { this.volume = volume; }
    public float getVolume() { return volume; }

    @Override
    public void release() {
        mediaSource = null;
        updatePlaying();
        listeners.clear();
    }

    private void updatePlaying() {
        // Counts as playing once a source is set and play-when-ready is on, with no buffering or
        // ready state to wait for.
        boolean nowPlaying = mediaSource != null && playWhenReady;
        if (nowPlaying != playing) {
            playing = nowPlaying;
            for (EventListener listener : listeners) {
                listener.onIsPlayingChanged(nowPlaying);
            }
        }
    }

    public static class Builder {
        public Builder(Context context) {}

        public Builder setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) { return this; }

        public SimpleExoPlayer build() { return new SimpleExoPlayer(); }
    }
}
