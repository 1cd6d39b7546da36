/*
 * Holds one RatingDialogManager and two counter managers, each taken from its own getInstance with
 * the application context. It passes quiz, course and home events on to the rating manager and
 * exposes all three managers to callers.
 */
package com.jaldevan.balthazar.android.core.counter;

import android.content.Context;

import com.jaldevan.balthazar.android.core.ratingDialog.RatingDialogManager;

public class CounterManager {

    private static CounterManager sInstance;
    private RatingDialogManager ratingManager;
    private final NoSchoolContactAcceptanceCounterManager noSchoolContactAcceptedCounterManager;
    private final SchoolBasketCounterManager schoolBasketFormManager;

    /**
     * Lazily creates the singleton from the application context, so an Activity passed in is not
     * held by the static field.
     */
    public static CounterManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CounterManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private CounterManager(Context context) {
        this.ratingManager = RatingDialogManager.getInstance(context);
        this.noSchoolContactAcceptedCounterManager = NoSchoolContactAcceptanceCounterManager.getInstance(context);
        this.schoolBasketFormManager = SchoolBasketCounterManager.getInstance(context);
    }

    public RatingDialogManager ratingManager() {
        return this.ratingManager;
    }

    /**
     * Returns the no-school-contact counter manager under the profilingRGPD name.
     */
    public NoSchoolContactAcceptanceCounterManager profilingRGPDCounterManager() {
        return noSchoolContactAcceptedCounterManager;
    }

    public SchoolBasketCounterManager schoolBasketFormManager() {
        return schoolBasketFormManager;
    }

    /**
     * Each add method forwards to the rating manager; this class keeps no counts of its own.
     */
    public void addQuizFinished(){
        this.ratingManager.addQuizFinished();
    }

    public void addCourseFinished(){
        this.ratingManager.addCourseFinished();
    }

    public void addHomeOpened(){
        this.ratingManager.addHomeOpened();
    }
}
