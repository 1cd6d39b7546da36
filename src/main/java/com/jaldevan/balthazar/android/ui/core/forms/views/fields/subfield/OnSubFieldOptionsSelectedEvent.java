package com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield;

import com.jaldevan.balthazar.android.core.model.form.FormField;

import java.util.List;

/**
 * Posted when the sub-options of an option of a select field are validated.
 */
public class OnSubFieldOptionsSelectedEvent {

    /**
     * The field and the option value say which option the sub-values belong to.
     */
    public final FormField formField;
    public final String optionValue;
    public final List<String> subFieldValues;

    /**
     * Only built in this package. The presenter always passes a list, empty when nothing is
     * chosen.
     */
    OnSubFieldOptionsSelectedEvent(FormField formField, String optionValue, List<String> subFieldValues) {
        this.formField = formField;
        this.optionValue = optionValue;
        this.subFieldValues = subFieldValues;
    }
}
