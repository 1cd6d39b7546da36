/*
 * Holds several selected option values as one form field value.
 */
package com.jaldevan.balthazar.android.core.model.form.values;

import java.util.List;

/**
 * Several selected option values.
 */
public final class FormFieldValueListString extends FormFieldValue<List<String>> {

    private FormFieldValueListString(List<String> value) {
        super(value);
    }

    /**
     * The list is stored as given, not copied, so later changes made by the caller show through.
     */
    public static FormFieldValueListString create(List<String> value) {
        return new FormFieldValueListString(value);
    }
}
