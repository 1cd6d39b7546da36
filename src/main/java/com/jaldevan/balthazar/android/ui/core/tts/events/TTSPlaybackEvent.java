package com.jaldevan.balthazar.android.ui.core.tts.events;

/**
 * Playback progress of the track with this id.
 */
public class TTSPlaybackEvent {

    /**
     * Values of playbackType. They are plain ints, so the constructor accepts any value.
     */
    public static final int STARTED = 1;
    public static final int DONE = 2;
    public static final int ERROR = 3;

    public final String id;
    /**
     * STARTED, DONE or ERROR.
     */
    public final int playbackType;

    public TTSPlaybackEvent(String id, int playbackType) {
        this.id = id;
        this.playbackType = playbackType;
    }
}
