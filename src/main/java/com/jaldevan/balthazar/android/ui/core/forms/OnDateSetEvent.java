package com.jaldevan.balthazar.android.ui.core.forms;

/**
 * Posted when a date is picked in a DatePickerDialogFragment; the month is 0-based as in Calendar.
 */
public class OnDateSetEvent {

    public final int year;
    public final int month;
    public final int day;

    /**
     * The values are kept as given; nothing checks that they form a real date.
     */
    public OnDateSetEvent(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
