package com.jaldevan.balthazar.android.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings the user chooses for the app, kept in the default shared preferences.
 */
public class UserSettingsManager {

    private static final String PREF_AUTO_SYNC_ENABLED = "PREF_AUTO_SYNC_ENABLED";

    private final SharedPreferences sharedPreferences;

    public UserSettingsManager(Context context) {
        // The application context is kept, so the manager can outlive the caller's activity.
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Automatic background synchronization is on until the user turns it off.
     */
    public boolean isAutoSyncEnabled() {
        return sharedPreferences.getBoolean(PREF_AUTO_SYNC_ENABLED, true);
    }
}
