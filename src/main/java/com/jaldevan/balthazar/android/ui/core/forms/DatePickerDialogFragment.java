/*
 * Shows a date-picker dialog whose start date, spinner style and earliest selectable date come
 * from the arguments Bundle filled by the static factories. onCreateDialog reads them back and
 * falls back to today when no year was stored. When the user confirms, the chosen date is posted
 * as an OnDateSetEvent on the default EventBus. If a listener was set through setListener, the
 * date is also handed to it as a Calendar.
 */
package com.jaldevan.balthazar.android.ui.core.forms;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.jaldevan.balthazar.android.R;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * Generic dialog with a datepicker
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = "DatePickerDialogFragment";

    /**
     * Year, month and day are written together or not at all, so onCreateDialog checks only the
     * year key to choose between stored values and today.
     */
    private static final String YEAR_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.DatePickerDialogFragment.year";
    private static final String MONTH_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.DatePickerDialogFragment.month";
    private static final String DAY_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.DatePickerDialogFragment.day";
    private static final String START_FROM_NEXT_WEEK_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.DatePickerDialogFragment.startNextWeek";
    private static final String SPINNER_MODE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.DatePickerDialogFragment.spinnerMode";

    private DatePickerDialogListener listener;

    public static DatePickerDialogFragment newInstance() {
        // With a null date and a false flag, the dialog opens on today, allows past dates and uses
        // the default style.
        return newInstance(null, false);
    }

    public static DatePickerDialogFragment newInstanceSpinner(Calendar birthdate) {
        Bundle args = new Bundle();
        if (birthdate != null) {
            args.putInt(YEAR_BUNDLE_KEY, birthdate.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, the same as DatePickerDialog and onDateSet, so the
            // value is stored without any shift.
            args.putInt(MONTH_BUNDLE_KEY, birthdate.get(Calendar.MONTH));
            args.putInt(DAY_BUNDLE_KEY, birthdate.get(Calendar.DATE));
        }
        // This factory never writes the next-week flag, so a spinner dialog never gets a minimum
        // date.
        args.putBoolean(SPINNER_MODE_BUNDLE_KEY, true);

        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static DatePickerDialogFragment newInstance(Calendar birthdate,
                                                       boolean pastDatesUnselectable) {
        Bundle args = new Bundle();
        if (birthdate != null) {
            args.putInt(YEAR_BUNDLE_KEY, birthdate.get(Calendar.YEAR));
            args.putInt(MONTH_BUNDLE_KEY, birthdate.get(Calendar.MONTH));
            args.putInt(DAY_BUNDLE_KEY, birthdate.get(Calendar.DATE));
        }
        args.putBoolean(START_FROM_NEXT_WEEK_BUNDLE_KEY, pastDatesUnselectable);

        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year, month, day;
        Bundle arguments = getArguments();
        // A missing flag reads as false, so dialogs built by newInstanceSpinner leave past dates
        // selectable.
        boolean nextWeek = arguments != null ? arguments.getBoolean(START_FROM_NEXT_WEEK_BUNDLE_KEY, false) : false;
        if (arguments == null || !arguments.containsKey(YEAR_BUNDLE_KEY)) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            year = arguments.getInt(YEAR_BUNDLE_KEY);
            month = arguments.getInt(MONTH_BUNDLE_KEY);
            day = arguments.getInt(DAY_BUNDLE_KEY);
        }


        DatePickerDialog datePickerDialog;
        //If spinner mode (no calender view)
        if (arguments != null && arguments.getBoolean(SPINNER_MODE_BUNDLE_KEY, false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogSpinner, this, year, month, day);
        } else {
            datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        }
        if (nextWeek) {
            Calendar cal = Calendar.getInstance();
            // The week number is moved forward while the weekday and time of day stay the same.
            // Opened on a Wednesday at 10:00, the minimum becomes the next Wednesday at 10:00.
            cal.set(Calendar.WEEK_OF_YEAR, cal.get(Calendar.WEEK_OF_YEAR) + 1);
            long timeInMillisWithOffSet = cal.getTimeInMillis() - (1000);//last day exclude.
            datePickerDialog.getDatePicker().setMinDate(timeInMillisWithOffSet);
        }
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The event is posted every time, even with no listener, and before the listener is
        // called.
        EventBus.getDefault().post(new OnDateSetEvent(year, month, day));
        if (listener != null) {
            // Calendar.getInstance starts from the current moment, so the time of day in the
            // result is the current time, not midnight.
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(Calendar.YEAR, year);
            selectedDate.set(Calendar.MONTH, month);
            selectedDate.set(Calendar.DATE, day);

            this.listener.onDateSet(selectedDate);
        }
    }

    /**
     * The listener is a plain field and is not kept in the arguments, so a recreated fragment has
     * none until this is called again; only the EventBus event still reaches callers.
     */
    public void setListener(DatePickerDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Listener of DatePickerDialogFragment
     */
    public interface DatePickerDialogListener {

        /**
         * Method called when ok button is clicked
         *
         * @param calendar Calendar with date set
         */
        void onDateSet(Calendar calendar);
    }
}
