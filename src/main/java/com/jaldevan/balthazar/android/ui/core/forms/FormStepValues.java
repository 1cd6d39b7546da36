/*
 * Holds one form step and its entered values keyed by field name, and carries both through a
 * Parcel. writeToParcel writes the step, then the entry count, then each name followed by its
 * value. The Parcel constructor reads in the same order, so the two must change together. Values
 * travel as Serializable objects.
 */
package com.jaldevan.balthazar.android.ui.core.forms;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevan.balthazar.android.core.model.form.FormStep;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The values entered on one step of a form, by field name.
 */
public class FormStepValues implements Parcelable {

    private final FormStep step;
    /**
     * Field name to value; a name appears at most once, and a later value for it replaces the
     * earlier one.
     */
    private final Map<String, FormFieldValue> values = new HashMap<>();

    public FormStepValues(FormStep step) {
        this.step = step;
    }

    protected FormStepValues(Parcel in) {
        // The class's own loader is passed so the step's Parcelable class can be found when
        // unparcelling.
        step = in.readParcelable(FormStepValues.class.getClassLoader());
        // Number of name/value pairs that follow, as written by writeToParcel.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String name = in.readString();
            // Values come back through Java serialization and are cast to FormFieldValue.
            values.put(name, (FormFieldValue) in.readSerializable());
        }
    }

    public FormStep getStep() {
        return step;
    }

    /**
     * The live map of the step's values.
     */
    public Map<String, FormFieldValue> getValues() {
        // Not a copy: changes made through it change this object's values.
        return values;
    }

    public FormFieldValue getValue(String fieldName) {
        return values.get(fieldName);
    }

    /**
     * Adds to the values already there, replacing those of the same fields.
     */
    public void addValues(Map<String, FormFieldValue> newValues) {
        if (newValues != null) {
            // A null map is ignored; for example, adding {email: b} to {email: a, name: c} gives
            // {email: b, name: c}.
            values.putAll(newValues);
        }
    }

    public void removeValues() {
        values.clear();
    }

    @Override
    public int describeContents() {
        // 0, as no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(step, flags);
        dest.writeInt(values.size());
        for (Map.Entry<String, FormFieldValue> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeSerializable(entry.getValue());
        }
    }

    public static final Creator<FormStepValues> CREATOR = new Creator<FormStepValues>() {
        @Override
        public FormStepValues createFromParcel(Parcel in) {
            return new FormStepValues(in);
        }

        @Override
        public FormStepValues[] newArray(int size) {
            return new FormStepValues[size];
        }
    };
}
