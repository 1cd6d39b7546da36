package com.jaldevan.balthazar.android.core.model.form.values;

import java.util.Date;

/**
 * A date, sent to the server as an ISO 8601 string.
 */
public final class FormFieldValueDate extends FormFieldValue<Date> {

    private FormFieldValueDate(Date value) {
        super(value);
    }

    /**
     * The given Date is kept, not copied, so later changes to it show here.
     */
    public static FormFieldValueDate create(Date value) {
        return new FormFieldValueDate(value);
    }
}
