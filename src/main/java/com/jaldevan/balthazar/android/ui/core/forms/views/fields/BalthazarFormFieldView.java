package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;

/**
 * A form field view: its value, null when nothing is entered, and its error state. Setting a value
 * does not notify the field's listener.
 */
public interface BalthazarFormFieldView {

    FormFieldValue getValue();

    /**
     * Implementations apply the value without calling the field's listener.
     */
    void setValue(FormFieldValue value);

    void setErrorState(boolean isInError, String errorMessage);
}
