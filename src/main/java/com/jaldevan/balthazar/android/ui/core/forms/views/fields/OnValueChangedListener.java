package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.view.View;

import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;

/**
 * Told of the user's edits in a form field; the view is the field itself.
 */
public interface OnValueChangedListener {

    void onFocusChanged(View view, boolean hasFocus);

    /**
     * Only called for user edits, not for values applied through setValue.
     */
    void onValueChanged(View view, FormFieldValue formFieldValue);
}
