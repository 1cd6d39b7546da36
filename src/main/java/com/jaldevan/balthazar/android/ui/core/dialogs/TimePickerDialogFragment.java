/*
 * Shows a time picker and reports the chosen time as a Calendar plus a localized display string. A
 * caller builds it with newInstance, which stores the default hour and minute in the arguments
 * bundle. The caller then registers a listener with setListener. onCreateDialog reads the defaults
 * back, and onTimeSet turns the picked hour and minute into a Calendar for the listener.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface TimePickerDialogFragmentListener {
        void onTimeSet(Calendar calendar, String formattedDate);
    }

    private static final String EXTRA_DEFAULT_HOUR = "EXTRA_DEFAULT_HOUR";
    private static final String EXTRA_DEFAULT_MINUTES = "EXTRA_DEFAULT_MINUTES";
    private TimePickerDialogFragmentListener listener;


    /**
     * Arguments survive fragment recreation. The listener set through setListener lives only in a
     * field, so it must be set again on any new instance.
     */
    public static TimePickerDialogFragment newInstance(int defaultHour, int defaultMinutes) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_DEFAULT_HOUR, defaultHour);
        bundle.putInt(EXTRA_DEFAULT_MINUTES, defaultMinutes);
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int defaultHour;
        int defaultMinutes;
        if (getArguments() != null) {
            // Falls back to 10:00 when the arguments lack a key, the same default as the
            // no-arguments branch.
            defaultHour = getArguments().getInt(EXTRA_DEFAULT_HOUR, 10);
            defaultMinutes = getArguments().getInt(EXTRA_DEFAULT_MINUTES, 0);
        } else {
            defaultHour = 10;
            defaultMinutes = 0;
        }
        // The 12- or 24-hour clock follows the device's setting, as read from the hosting
        // activity.
        return new TimePickerDialog(getActivity(), this, defaultHour, defaultMinutes, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Starts from the current date and time and replaces only hour and minute, so the date,
        // seconds and milliseconds stay at "now". A pick of 14:05 gives today at 14:05:ss.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        if (listener != null) {
            // With no listener set, the selection is silently dropped. FORMAT_SHOW_TIME renders
            // only the time part, in the device locale.
            listener.onTimeSet(c, DateUtils.formatDateTime(getContext(), c.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        }
    }

    public void setListener(TimePickerDialogFragmentListener listener) {
        this.listener = listener;
    }
}
