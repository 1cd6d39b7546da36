/*
 * A process-wide singleton that plays a click sound, one looping background track and one-off
 * sounds, all gated by a sound preference for each user. The enabled flag starts from the flavor's
 * sound support and from a preference stored under a key that ends with the logged user's ID.
 * enableSound, disableSound and toggleSound write that preference, and startBackgroundMusic reads
 * it again first. Background music starts only once audio focus is granted, and the same focus
 * listener is used to abandon focus when the music is paused or released. Callers hand playSound a
 * list, and each player is removed from it when it finishes and is released.
 */
package com.jaldevan.balthazar.android.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.List;

import timber.log.Timber;

public final class MediaPlayerManager {

    /**
     * This is the base key. getPrefKeyForLoggedUser adds an underscore and the user ID to it.
     */
    private static final String SHARED_PREF_SOUND_ENABLED = "com.jaldevan.sharedPrefs.soundEnabled";


    /**
     * Volume scalars between 0 and 1, applied to both channels. The lower one is used by
     * decreaseBackgroundMusicVolume, and startBackgroundMusic restores the full one when the music
     * is already playing.
     */
    private static final float BACKGROUND_MUSIC_LOWER_VOLUME = 0.15F;
    private static final float BACKGROUND_MUSIQUE_FULL_VOLUME = 0.8F;



    private static MediaPlayerManager sInstance;

    private final Context context;
    private MediaPlayer mediaPlayerClickSound; // sound for click
    private MediaPlayer mediaPlayerBackgroundMusic; // music in background
    /**
     * A cached copy of the preference combined with flavor support. It is refreshed by the
     * constructor and by checkSoundPreferences, and it is changed by enableSound and disableSound.
     */
    private boolean isSoundEnabled;
    /**
     * The same listener is given when focus is requested and when it is abandoned, so abandoning
     * matches the request.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A transient loss or a gain is only logged. A permanent loss pauses the music, and
            // pausing also abandons focus.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Timber.d( "....audiofocus loss transient in listener......");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Timber.d( "....audiofocus gain in listener......");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Pause playback
                pauseBackgroundMusic();
            }
        }
    };


    /**
     * Only the context from the first call is used; contexts passed later are ignored.
     */
    public static MediaPlayerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaPlayerManager(context);
        }

        return sInstance;
    }

    private MediaPlayerManager(Context context) {
        // Only the application context is kept, so this long-lived instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        // A flavor without sounds never reads the preference. Otherwise a preference that was
        // never saved defaults to true.
        this.isSoundEnabled = FlavorUtils.hasSounds();
        if (this.isSoundEnabled) {
            // Check preferences if sound is enabled
            this.isSoundEnabled = SharedPreferencesUtils
                    .getSharedPreferences(context)
                    .getBoolean(getPrefKeyForLoggedUser(), true);
        }
    }

    public void playClickSound() {
        if (FlavorUtils.hasSounds()
                && FlavorUtils.getClickSound() > 0
                && this.isSoundEnabled) { // check if application has sound

            try {
                // One click player is created and reused. MediaPlayer.create returns null on
                // failure, and then nothing plays and creation is tried again on the next click.
                if (mediaPlayerClickSound == null) {
                    mediaPlayerClickSound = MediaPlayer.create(context.getApplicationContext(), FlavorUtils.getClickSound());
                }

                if (mediaPlayerClickSound != null) {
                    mediaPlayerClickSound.start();
                }

            } catch (Exception e) {
                Timber.e("Could not play click sound", e);
            }
        }
    }

    public void startBackgroundMusic(int musicResId) {
        // Reading the preference again picks up changes, such as a different logged user since the
        // instance was built.
        checkSoundPreferences(); // Refresh sound preferences before playback

        if (!this.isSoundEnabled) {
            // Sound is disabled
            return;
        }

        try {
            // musicResId is used only when no player exists. A later call with another ID keeps
            // the current track.
            if (mediaPlayerBackgroundMusic == null) {
                mediaPlayerBackgroundMusic = MediaPlayer.create(context.getApplicationContext(), musicResId);
            }

            // A new or paused player is set to loop and starts only once focus is granted. A
            // player that is already playing just returns to full volume after a decrease.
            if (mediaPlayerBackgroundMusic != null && !mediaPlayerBackgroundMusic.isPlaying()) {
                mediaPlayerBackgroundMusic.setLooping(true);
                obtainAudioFocusBeforePlaying(mediaPlayerBackgroundMusic);

            } else if (mediaPlayerBackgroundMusic != null && mediaPlayerBackgroundMusic.isPlaying()){
                mediaPlayerBackgroundMusic.setVolume(BACKGROUND_MUSIQUE_FULL_VOLUME, BACKGROUND_MUSIQUE_FULL_VOLUME);
            }

        } catch (Exception e) {
            Timber.e("Could not start the background music", e);
        }
    }

    public void decreaseBackgroundMusicVolume() {
        try {
            if (mediaPlayerBackgroundMusic != null && mediaPlayerBackgroundMusic.isPlaying()) {
                mediaPlayerBackgroundMusic.setVolume(BACKGROUND_MUSIC_LOWER_VOLUME, BACKGROUND_MUSIC_LOWER_VOLUME);
            }
        } catch(Exception e) {
            Timber.e("Could not decrease the volume for background music", e);
        }
    }

    public void pauseBackgroundMusic() {
        try {
            if (mediaPlayerBackgroundMusic != null && mediaPlayerBackgroundMusic.isPlaying()) {
                //Note that pause() does not change the playback state to STOPPED.
                mediaPlayerBackgroundMusic.pause();
            }
        } catch (Exception e) {
            Timber.e("Could not pause background music", e);
        }

        // Focus is abandoned even when nothing was playing.
        abandonAudioFocus();
    }

    /**
     * Stops and releases background music
     */
    public void stopAndReleaseBackgroundMusic() {
        stopAndReleaseSound(mediaPlayerBackgroundMusic);

        // Clearing the field makes the next startBackgroundMusic create a new player, because a
        // released player cannot be started again.
        mediaPlayerBackgroundMusic = null;

        abandonAudioFocus();
    }

    /**
     *
     * @param audioResId the resource ID of the audio
     * @return the {@link MediaPlayer} playing the audio or null
     */
    public MediaPlayer playSound(int audioResId, final List<MediaPlayer> currentMediaPlayersList) {
        // Returns null when sound is off, when the ID is not positive, when creation fails, or
        // when an exception is thrown.
        if (!this.isSoundEnabled) {
            return null;
        }

        if (audioResId > 0) {
            try {
                MediaPlayer mediaPlayer = MediaPlayer.create(context.getApplicationContext(), audioResId);

                if (mediaPlayer != null) {
                    // The callback's parameter hides the outer variable but refers to the same
                    // player. It is released and then taken out of the caller's list.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (mediaPlayer != null) {
                                try {
                                    mediaPlayer.release();
                                    removeMediaPlayerFromList(mediaPlayer, currentMediaPlayersList);
                                } catch (Exception e) {
                                    Timber.e("Could not release media on completion", e);
                                }
                            }
                        }
                    });

                    // The player is added before it starts, so the caller can stop it while it
                    // plays.
                    addMediaPlayerToList(mediaPlayer, currentMediaPlayersList);

                    mediaPlayer.start();
                    return mediaPlayer;
                }
            } catch (Exception e) {
                Timber.e("Could not play the sound", e);
            }
        }

        return null;
    }

    /**
     * Stops and releases a sound
     * @param currentSound the sound to be stopped
     */
    public void stopAndReleaseSound(MediaPlayer currentSound) {
        if (currentSound != null) {
            try {
                // After stop, isPlaying is false, so the second check lets release go ahead.
                if (currentSound.isPlaying()) {
                    currentSound.stop();
                }

                if (!currentSound.isPlaying()) {
                    currentSound.release();
                }
            } catch (Exception e) {
                Timber.e("Could not stop and release media on demand", e);
            }
        }
    }

    public void stopAndReleaseCurrentPlayingSounds(List<MediaPlayer> currentSounds) {
        if (currentSounds != null) {
            // Released players stay in the list; only their completion callbacks remove entries.
            for (MediaPlayer mediaPlayer : currentSounds) {
                stopAndReleaseSound(mediaPlayer);
            }
        }
    }



    private void abandonAudioFocus() {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.abandonAudioFocus(audioFocusChangeListener);
            }
        } catch (Exception e) {
            Timber.e("Could not abandon the audio focus", e);
        }
    }

    private void obtainAudioFocusBeforePlaying(final MediaPlayer mediaPlayer) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Request audio focus
            int result = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Timber.d( "...audiofocus granted....");
                mediaPlayer.start();
            }
        } catch (Exception e) {
            Timber.e("Could not obtain audio focus", e);
        }
    }

    public void disableSound() {
        // commit writes the preference before returning. The background player is then stopped and
        // released.
        this.isSoundEnabled = false;

        //Save preferences
        SharedPreferencesUtils
                .getSharedPreferences(context)
                .edit()
                .putBoolean(getPrefKeyForLoggedUser(), this.isSoundEnabled)
                .commit();

        stopAndReleaseBackgroundMusic();
    }

    public void enableSound() {
        // Background music is not restarted here; startBackgroundMusic has to be called again.
        this.isSoundEnabled = true;

        //Save preferences
        SharedPreferencesUtils
                .getSharedPreferences(context)
                .edit()
                .putBoolean(getPrefKeyForLoggedUser(), this.isSoundEnabled)
                .commit();
    }

    public boolean toggleSound() {
        if (this.isSoundEnabled) {
            // Only disabling is reported to analytics. The method returns the new state.
            disableSound();

            // Log analytics event for sound disabled
            AnalyticsUtils.trackDisableSound(DatasourceFactory.analyticsManager(context));
        } else {
            enableSound();
        }

        return this.isSoundEnabled;
    }

    public boolean isSoundEnabled() {
        return isSoundEnabled;
    }

    private void addMediaPlayerToList(MediaPlayer mediaPlayer, List<MediaPlayer> currentMediaPlayersList) {
        if (currentMediaPlayersList != null) {
            currentMediaPlayersList.add(mediaPlayer);
        }
    }

    private void removeMediaPlayerFromList(MediaPlayer mediaPlayer, List<MediaPlayer> currentMediaPlayersList) {
        if (currentMediaPlayersList != null) {
            currentMediaPlayersList.remove(mediaPlayer);
        }
    }

    public void checkSoundPreferences() {
        boolean isSoundEnabledFromPrefs = SharedPreferencesUtils.getSharedPreferences(context).getBoolean(getPrefKeyForLoggedUser(), true);
        // A flavor without sounds forces false whatever the preference holds.
        this.isSoundEnabled = FlavorUtils.hasSounds() && isSoundEnabledFromPrefs;
    }

    private String getPrefKeyForLoggedUser() {
        String prefKeyForLoggedUser = SHARED_PREF_SOUND_ENABLED;
        User loggedUser = DatasourceFactory.getUserSessionManager(context).getLoggedUser();
        // With no logged user or an empty ID, the shared base key is used. Otherwise each user ID
        // gets its own key, such as the base key, an underscore and the ID.
        if (loggedUser != null && !TextUtils.isEmpty(loggedUser.id())) {
            prefKeyForLoggedUser += "_" + loggedUser.id();
        }

        return prefKeyForLoggedUser;
    }
}
