/*
 * A form row that takes an appointment date and an AM or PM slot. It tells its listener whether
 * both are filled, and validates them on request. The date comes in through the DatePickerView
 * callback, and the slot is read from the radio group. checkValid marks missing or weekend values
 * on screen, while checkValue only reports completeness. The listener is optional, and every
 * callback to it first checks for null.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact.appointments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.forms.views.DatePickerView;

import java.util.Calendar;

public class DateAndSlotAppointmentViewGroup extends FrameLayout implements DatePickerView.DatePickerViewListener, RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.view_date)
    DatePickerView datePickerView;
    @BindView(com.jaldevan.fonctionpublique.R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(com.jaldevan.fonctionpublique.R.id.txt_error)
    TextView txtError;
    @BindView(R.id.remove_button)
    View btnRemove;

    /**
     * Last date from the picker. It stays null until onDateSet runs, and the validity checks below
     * depend on that.
     */
    private Calendar dateSelected;
    private SelectDateForRDVViewListener listener;

    public DateAndSlotAppointmentViewGroup(Context context) {
        super(context);
        initView();
    }

    public DateAndSlotAppointmentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DateAndSlotAppointmentViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DateAndSlotAppointmentViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // The layout is attached to this FrameLayout, so binding can use this view as both the
        // target and the source.
        LayoutInflater.from(getContext()).inflate(R.layout.item_sponsor_contact_appointment_date_and_slot_viewgroup, this, true);
        ButterKnife.bind(this, this);

        datePickerView.setHint(getContext().getString(R.string.sponsorContactScreen_appointment_date_field_hint_text));
        // The picker is set to start from the following week. Weekends are rejected separately in
        // checkValid.
        datePickerView.setStartFromNextWeek(true);
        datePickerView.setListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        btnRemove.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onRemoveButtonClicked();
                }
            }
        });
    }

    /**
     * Fills in a date and a slot. Checking a radio button goes through the group and so reaches
     * onCheckedChanged.
     */
    public void setDefaultValue(Calendar date, boolean isAM) {
        datePickerView.onDateSet(date);
        if (isAM) radioGroup.check(R.id.radio_am);
        else radioGroup.check(R.id.radio_pm);
    }

    @Override
    public void onDateSet(Calendar calendar) {
        dateSelected = calendar;
        this.checkValue();
    }

    public Calendar getDateSelected() {
        return dateSelected;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        this.checkValue();
        // Picking a slot clears any missing-slot error shown by checkValid.
        txtError.setVisibility(GONE);
    }

    public boolean isAM() {
        return radioGroup.getCheckedRadioButtonId() == R.id.radio_am;
    }

    public boolean isPM() {
        return radioGroup.getCheckedRadioButtonId() == R.id.radio_pm;
    }

    private void checkValue() {
        if (listener != null) {
            // A checked id of -1 means no slot is selected, so the row counts as complete only
            // with both a date and a slot.
            listener.onValueChanged(dateSelected != null && radioGroup.getCheckedRadioButtonId() != -1);
        }
    }

    /**
     * Unlike checkValue, this shows errors on the fields. It checks both the slot and the date, so
     * both errors can appear at once.
     */
    public boolean checkValid() {
        boolean valid = dateSelected != null;
        if (radioGroup.getCheckedRadioButtonId() == -1) {
            txtError.setVisibility(VISIBLE);
            txtError.setText(R.string.sponsorContactScreen_appointment_error_missing_slot_text);
            valid = false;
        }

        if (dateSelected == null) {
            datePickerView.checkMissingValue();
        } else if (dateSelected.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || dateSelected.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            valid = false;
            datePickerView.setError(getContext().getString(R.string.sponsorContactScreen_appointment_error_sartuday_or_sunday));
        }

        return valid;
    }

    public void setRemovable(boolean removable) {
        if (removable) {
            btnRemove.setVisibility(VISIBLE);
        } else {
            btnRemove.setVisibility(GONE);
        }
    }

    /**
     * Returns the picker's displayed text only after a date has been chosen, and null before that.
     */
    public String getDateAsFormmattedString() {
        if (dateSelected != null) {
            return datePickerView.getDisplayedValue();
        }

        return null;
    }

    public void setListener(SelectDateForRDVViewListener listener) {
        this.listener = listener;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // LISTENER
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    public interface SelectDateForRDVViewListener {
        void onValueChanged(boolean isCompleted);
        void onRemoveButtonClicked();
    }
}
