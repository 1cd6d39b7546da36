package com.jaldevan.balthazar.android.ui.core.tts.events;

/**
 * Posted once the text-to-speech engine can speak.
 */
public class TTSReadyEvent {
}
