package com.jaldevan.balthazar.android.ui.core.tts.events;

/**
 * Posted when the track with this id is stopped by the user.
 */
public class TTSStopEvent {

    public final String id;

    /**
     * id names the stopped track, as in TTSPlaybackEvent.
     */
    public TTSStopEvent(String id) {
        this.id = id;
    }
}
