package com.jaldevan.balthazar.android.core.model.form.values.select;

import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;

import java.util.List;

/**
 * Choice made in a select field, with the sub field values picked under each chosen option.
 */
public abstract class FormFieldValueSelect<T> extends FormFieldValue<T> {

    /**
     * Not serialized: a field is Parcelable, not Serializable.
     */
    private transient FormField formFieldFull;

    protected FormFieldValueSelect(T value) {
        super(value);
    }

    /**
     * Sub field values chosen under this option, or null when the option is not selected.
     */
    public abstract List<String> subFieldValuesForOption(String option);

    /**
     * Attaches the complete field (with its fetched options) the choice was made in.
     */
    public void setFormFieldFull(FormField formFieldFull) {
        // The field is transient, so a deserialized value comes back without it and needs it set
        // again.
        this.formFieldFull = formFieldFull;
    }
}
