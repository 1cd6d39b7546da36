/*
 * Keeps one process-wide speech engine and reads one track at a time, reporting through EventBus.
 * Callers first call initialize from a fragment and forward that fragment's activity results to
 * onActivityResult. The engine is created once the voice data check passes, or at once when no
 * activity handles the check. speak does nothing until the engine is ready. It queues a track's
 * texts as numbered utterances, and ProgressListener maps their start, end and error back to
 * playback events. speak, stop and the listener share currentTrackId and lastUtteranceIndex.
 */
package com.jaldevan.balthazar.android.ui.core.tts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.fragment.app.Fragment;

import com.jaldevan.balthazar.android.ui.core.tts.events.TTSPlaybackEvent;
import com.jaldevan.balthazar.android.ui.core.tts.events.TTSReadyEvent;
import com.jaldevan.balthazar.android.ui.core.tts.events.TTSStopEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Reads tracks aloud with the Android TextToSpeech engine, one at a time, and reports through
 * EventBus: TTSReadyEvent, TTSPlaybackEvent and TTSStopEvent.
 */
public class TextToSpeechHelper {

    /**
     * Identifies the voice data check's result in onActivityResult.
     */
    private static final int CHECK_TTS_DATA_REQUEST_CODE = 4711;
    private static final String UTTERANCE_SEPARATOR = "#";

    private static TextToSpeechHelper instance;

    private final Context context;
    private TextToSpeech textToSpeech;
    private boolean ready = false;
    private String currentTrackId;
    private int lastUtteranceIndex = -1;

    private TextToSpeechHelper(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized TextToSpeechHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TextToSpeechHelper(context);
        }
        return instance;
    }

    /**
     * Asks the system whether voice data is installed; the answer comes back through the
     * fragment's onActivityResult. Once the engine is up, a TTSReadyEvent is posted.
     */
    public void initialize(Fragment fragment) {
        // An engine already exists. If it is up, the ready event is posted again. If its init is
        // still pending, the event will come from the callback in createTextToSpeech.
        if (textToSpeech != null) {
            if (ready) {
                EventBus.getDefault().post(new TTSReadyEvent());
            }
            return;
        }
        try {
            // ActivityNotFoundException means no activity answers the check, so the engine is
            // created without it.
            fragment.startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), CHECK_TTS_DATA_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            createTextToSpeech();
        }
    }

    /**
     * Returns false for results that are not the voice data check.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CHECK_TTS_DATA_REQUEST_CODE) {
            return false;
        }
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            createTextToSpeech();
        } else {
            try {
                // The installer is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK. No engine is created here, so a later initialize runs
                // the check again.
                context.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                Timber.e("No text-to-speech data installer");
            }
        }
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Replaces whatever is being read; the texts are cut to the engine's maximum input length.
     */
    public void speak(TTSTrack track) {
        if (!ready) {
            return;
        }
        // stop empties the queue, so the QUEUE_ADD calls below start the new track from nothing.
        textToSpeech.stop();
        currentTrackId = track.getId();
        List<String> texts = track.getTexts();
        int maxLength = TextToSpeech.getMaxSpeechInputLength();
        int index = 0;
        for (String text : texts) {
            // Example: with a max length of 4000, a 9000-character text is queued as 0–4000,
            // 4000–8000 and 8000–9000. Indexes run on across all texts, so the ids are track#0,
            // track#1, track#2 and so on.
            for (int start = 0; start < text.length(); start += maxLength) {
                String chunk = text.substring(start, Math.min(text.length(), start + maxLength));
                textToSpeech.speak(chunk, TextToSpeech.QUEUE_ADD, null, track.getId() + UTTERANCE_SEPARATOR + index++);
            }
        }
        // This is the index of the last utterance queued, or -1 when the track has no text.
        lastUtteranceIndex = index - 1;
    }

    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        // TTSStopEvent is posted only while a track is current. The id is then cleared, so a
        // second stop posts nothing.
        if (currentTrackId != null) {
            EventBus.getDefault().post(new TTSStopEvent(currentTrackId));
            currentTrackId = null;
        }
    }

    private void createTextToSpeech() {
        // The init callback comes later, and ready stays false until it reports SUCCESS, so speak
        // does nothing until then.
        textToSpeech = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.FRENCH);
                textToSpeech.setOnUtteranceProgressListener(new ProgressListener());
                ready = true;
                EventBus.getDefault().post(new TTSReadyEvent());
            } else {
                Timber.e("Could not initialize text-to-speech");
            }
        });
    }

    /**
     * Utterance ids are "trackId#index": the first one starts the track, the last one ends it.
     */
    private class ProgressListener extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {
            if (utteranceId.endsWith(UTTERANCE_SEPARATOR + 0)) {
                EventBus.getDefault().post(new TTSPlaybackEvent(trackId(utteranceId), TTSPlaybackEvent.STARTED));
            }
        }

        @Override
        public void onDone(String utteranceId) {
            // The index is compared with lastUtteranceIndex as set by the most recent speak.
            if (utteranceId.endsWith(UTTERANCE_SEPARATOR + lastUtteranceIndex)) {
                EventBus.getDefault().post(new TTSPlaybackEvent(trackId(utteranceId), TTSPlaybackEvent.DONE));
            }
        }

        @Override
        public void onError(String utteranceId) {
            EventBus.getDefault().post(new TTSPlaybackEvent(trackId(utteranceId), TTSPlaybackEvent.ERROR));
        }

        private String trackId(String utteranceId) {
            // lastIndexOf keeps any separator inside the track id as part of the id.
            return utteranceId.substring(0, utteranceId.lastIndexOf(UTTERANCE_SEPARATOR));
        }
    }
}
