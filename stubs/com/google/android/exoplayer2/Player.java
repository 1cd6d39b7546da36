// Stand-in for ExoPlayer 2.10: the player interface the app drives.
package com.google.android.exoplayer2;

public interface Player {
    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    long getCurrentPosition();

    void setRepeatMode(int repeatMode);

    int getRepeatMode();

    void release();

    interface EventListener {
        default void onIsPlayingChanged(boolean isPlaying) {}
    }
}
