/*
 * Holds a checkbox state as a form field value.
 */
package com.jaldevan.balthazar.android.core.model.form.values;

/**
 * State of a checkbox.
 */
public final class FormFieldValueBoolean extends FormFieldValue<Boolean> {

    private FormFieldValueBoolean(Boolean value) {
        super(value);
    }

    /**
     * The primitive is boxed into a Boolean held by the base class, so the value is never null.
     */
    public static FormFieldValueBoolean create(boolean value) {
        return new FormFieldValueBoolean(value);
    }
}
