package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per call type, the MD5 of the last content received, sent back in the X-Json-MD5 header
 * so the server can answer 304 when nothing changed.
 */
class RetrofitMd5Storage {

    private static final String PREFS_NAME = "retrofit_md5";

    private final SharedPreferences preferences;

    RetrofitMd5Storage(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    String getJsonMd5(DataCallType dataCallType) {
        // Returns null when nothing was stored for this call type.
        return preferences.getString(dataCallType.sharedPrefsKey(), null);
    }

    void storeJsonMd5(DataCallType dataCallType, String jsonMd5) {
        // apply() writes to disk later, but a following getJsonMd5 already sees the new value.
        preferences.edit().putString(dataCallType.sharedPrefsKey(), jsonMd5).apply();
    }

    void deleteJsonMd5(DataCallType dataCallType) {
        // After this, getJsonMd5 returns null for this type.
        preferences.edit().remove(dataCallType.sharedPrefsKey()).apply();
    }
}
