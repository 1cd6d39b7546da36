package com.jaldevan.balthazar.android.core.model.form.values;

/**
 * Free text, or a single option value.
 */
public final class FormFieldValueString extends FormFieldValue<String> {

    private FormFieldValueString(String value) {
        super(value);
    }

    /**
     * Null and empty strings are kept as given; nothing is trimmed.
     */
    public static FormFieldValueString create(String value) {
        return new FormFieldValueString(value);
    }
}
