/*
 * Lets a sub field (title, options and validations) travel in a Parcel. writeToParcel writes the
 * three values in order, and CREATOR rebuilds a sub field through the private Parcel constructor,
 * which reads them back in that same order.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * Parcelable form of the value class; fields are written and read back in constructor order.
 */
final class AutoValue_FormSubField extends $AutoValue_FormSubField {

    /**
     * Android looks up this static field by name to rebuild sub fields from a parcel.
     */
    public static final Parcelable.Creator<AutoValue_FormSubField> CREATOR = new Parcelable.Creator<AutoValue_FormSubField>() {
        @Override
        public AutoValue_FormSubField createFromParcel(Parcel in) {
            return new AutoValue_FormSubField(in);
        }

        @Override
        public AutoValue_FormSubField[] newArray(int size) {
            return new AutoValue_FormSubField[size];
        }
    };

    /**
     * Handed to readValue so that the elements of both lists can be resolved when read back.
     */
    private static final ClassLoader CL = AutoValue_FormSubField.class.getClassLoader();

    AutoValue_FormSubField(
            String title,
            List<FormSubFieldOption> options,
            List<FormFieldValidation> validation) {
        super(title, options, validation);
    }

    @SuppressWarnings("unchecked")
    private AutoValue_FormSubField(Parcel in) {
        // The reads must follow the order of writeToParcel, because the two lists would swap
        // without any error from the unchecked casts.
        this(
                (String) in.readValue(CL),
                (List<FormSubFieldOption>) in.readValue(CL),
                (List<FormFieldValidation>) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order defines the parcel layout that the Parcel constructor reads.
        out.writeValue(this.title());
        out.writeValue(this.options());
        out.writeValue(this.validation());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
