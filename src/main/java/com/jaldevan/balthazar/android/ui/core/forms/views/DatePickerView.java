/*
 * Shows a date field the user cannot type into; tapping the view or its text field opens a
 * DatePickerDialogFragment, and the chosen date is written back in short locale format. The dialog
 * gets the current dateSelected and startFromNextWeek, and reports back through onDateSet. That
 * method stores the Calendar, clears any error, forwards the date to the optional listener and
 * updates the text. checkMissingValue reads the same dateSelected to flag an empty field.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.forms.DatePickerDialogFragment;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerView extends LinearLayout implements DatePickerDialogFragment.DatePickerDialogListener {

    public interface DatePickerViewListener {
        void onDateSet(Calendar dateSelected);
    }

    @BindView(R.id.form_field_text_input_layout)
    TextInputLayout textInputLayout;
    @BindView(R.id.form_field_text_edittext)
    EditText valueEditText;

    /**
     * Short style of the default locale, fixed when the view is constructed; it affects only the
     * displayed text.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);

    /**
     * Null until the first onDateSet, and checkMissingValue reports that null as a missing date.
     */
    private Calendar dateSelected;
    private boolean startFromNextWeek;
    private DatePickerViewListener listener;

    public DatePickerView(Context context) {
        super(context);
        initView();
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Runs from every constructor, so an override in a subclass runs before that subclass's field
     * initializers. Binding must come before the edit text calls below, since it is what assigns
     * valueEditText.
     */
    protected void initView() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.border_card_pale_grey_radius_8dp);
        LayoutInflater.from(getContext()).inflate(R.layout.view_datepicker, this, true);
        ButterKnife.bind(this, this);
        this.setOnClickListener(v -> openDatePicker());
        // Without focus the keyboard never opens, so a tap reaches the click handler and input
        // goes through the dialog.
        valueEditText.setFocusableInTouchMode(false);
        valueEditText.setFocusable(false);
        valueEditText.setCompoundDrawablesWithIntrinsicBounds(AppThemeManager.INSTANCE.getThemeTintedDrawable(getContext(), R.drawable.ic_calendar), null, null, null);
        valueEditText.setCompoundDrawablePadding(UIUtils.dpToPx(getContext(), 12));
    }

    @OnClick(R.id.form_field_text_edittext)
    public void onFieldClick() {
        openDatePicker();
    }

    private void openDatePicker() {
        Context context = getContext();
        // If the context is not itself a FragmentActivity, for example a wrapper around one, the
        // tap does nothing, since no fragment manager is found to show the dialog on.
        if (context instanceof FragmentActivity) {
            DatePickerDialogFragment datePickerFragment = DatePickerDialogFragment.newInstance(dateSelected, startFromNextWeek);
            datePickerFragment.setListener(this);
            datePickerFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "DatePickerDialogFragment");
        }
    }

    public void setHint(String hint) {
        valueEditText.setHint(hint);
    }

    @Override
    public void onDateSet(Calendar dateSelected) {
        // Clearing here removes a missing-date error as soon as a date is picked. The listener
        // runs before setText, so getDisplayedValue called from it still returns the previous
        // text.
        textInputLayout.setError(null);
        this.dateSelected = dateSelected;
        if (listener != null) {
            listener.onDateSet(dateSelected);
        }
        valueEditText.setText(dateFormat.format(this.dateSelected.getTime()));
    }

    public String getDisplayedValue() {
        return valueEditText.getText().toString();
    }

    public void setStartFromNextWeek(boolean startFromNextWeek) {
        this.startFromNextWeek = startFromNextWeek;
    }

    public void setListener(DatePickerViewListener listener) {
        this.listener = listener;
    }

    public void checkMissingValue() {
        if (dateSelected == null) {
            textInputLayout.setError(getContext().getString(R.string.sponsorContactScreen_appointment_error_missing_date_text));
        } else {
            textInputLayout.setError(null);
        }
    }

    public void setError(String errorMessage) {
        textInputLayout.setError(errorMessage);
    }
}
