package com.jaldevan.balthazar.android.core.model.form.values;

/**
 * Answer that may still be unknown, such as the school contact acceptance.
 */
public final class FormFieldValueBooleanThreeStates extends FormFieldValue<BooleanThreeState> {

    private FormFieldValueBooleanThreeStates(BooleanThreeState value) {
        super(value);
    }

    /**
     * Null is stored as given; UNKNOWN is the value for an answer not known yet.
     */
    public static FormFieldValueBooleanThreeStates create(BooleanThreeState value) {
        return new FormFieldValueBooleanThreeStates(value);
    }
}
