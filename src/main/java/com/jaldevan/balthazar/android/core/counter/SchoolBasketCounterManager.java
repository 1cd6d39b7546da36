package com.jaldevan.balthazar.android.core.counter;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;

import java.util.concurrent.TimeUnit;

/**
 * Paces the school basket proposal on the home screen. It stores the time from which the basket
 * may be shown again: first a few days after install, then a week after each display, and a month
 * after the user validated a basket.
 */
public class SchoolBasketCounterManager {

    static final long FIRST_DISPLAY_DELAY = TimeUnit.DAYS.toMillis(3);
    static final long DISPLAY_INTERVAL = TimeUnit.DAYS.toMillis(7);
    static final long VALIDATED_INTERVAL = TimeUnit.DAYS.toMillis(30);

    private static final String SCHOOL_BASKET_NEXT_DISPLAY_TIMESTAMP = "school_basket_next_display_timestamp";

    private static SchoolBasketCounterManager sInstance;
    private final SharedPreferences sharedPreferences;

    public static SchoolBasketCounterManager getInstance(Context context) {
        if (sInstance == null) {
            // Takes the application context, since the static instance outlives any screen that
            // asks for it.
            sInstance = new SchoolBasketCounterManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private SchoolBasketCounterManager(Context context) {
        this.sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context);
        // Only when no date is stored yet, so restarting the app keeps the pending date; the first
        // proposal comes 3 days after the first run.
        if (!sharedPreferences.contains(SCHOOL_BASKET_NEXT_DISPLAY_TIMESTAMP)) {
            postpone(FIRST_DISPLAY_DELAY);
        }
    }

    public boolean shouldConsumeCounter() {
        // A missing date reads as 0, which is always in the past, so the basket may show.
        return System.currentTimeMillis() >= sharedPreferences.getLong(SCHOOL_BASKET_NEXT_DISPLAY_TIMESTAMP, 0);
    }

    /**
     * The basket is being shown.
     */
    public void consumeCounter() {
        postpone(DISPLAY_INTERVAL);
    }

    /**
     * The user sent a basket: no new proposal for a longer time.
     */
    public void consumeCounterAsBasketValidated() {
        postpone(VALIDATED_INTERVAL);
    }

    /**
     * Counted from now, not from the previous date: a basket shown on day 10 may show again on day
     * 17.
     */
    private void postpone(long delay) {
        sharedPreferences.edit().putLong(SCHOOL_BASKET_NEXT_DISPLAY_TIMESTAMP, System.currentTimeMillis() + delay).apply();
    }
}
