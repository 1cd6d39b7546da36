package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.view.View;

import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;

/**
 * Also told when an option of a select field becomes selected.
 */
public interface OnSelectValueChangedListener extends OnValueChangedListener {

    /**
     * Called for the select field's view along with the chosen option's value.
     */
    void onSelectOptionSelected(View view, FormFieldValue formFieldValue, String optionValue);
}
