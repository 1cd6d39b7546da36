/*
 * Concrete Parcelable form of a field validation. writeToParcel writes the six properties with
 * Parcel.writeValue, and the private constructor, reached through CREATOR, reads them back in
 * exactly the same order. Any change to one side's order or count must be mirrored on the other,
 * or values land in the wrong properties.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

final class AutoValue_FormFieldValidation extends $AutoValue_FormFieldValidation {

    public static final Parcelable.Creator<AutoValue_FormFieldValidation> CREATOR = new Parcelable.Creator<AutoValue_FormFieldValidation>() {
        @Override
        public AutoValue_FormFieldValidation createFromParcel(Parcel in) {
            return new AutoValue_FormFieldValidation(in);
        }

        @Override
        public AutoValue_FormFieldValidation[] newArray(int size) {
            return new AutoValue_FormFieldValidation[size];
        }
    };

    /**
     * This class loader is passed to every readValue call so that classes of values read back from
     * the parcel can be resolved.
     */
    private static final ClassLoader CL = AutoValue_FormFieldValidation.class.getClassLoader();

    public AutoValue_FormFieldValidation(
            Pattern control,
            Object minimumValue,
            String errorMessage,
            int max,
            Boolean required,
            String matchesField) {
        super(control, minimumValue, errorMessage, max, required, matchesField);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.control());
        // minimumValue is typed as Object, so it must be of a kind Parcel.writeValue can marshal.
        // Otherwise writing throws a RuntimeException.
        out.writeValue(this.minimumValue());
        out.writeValue(this.errorMessage());
        // writeValue takes an Object, so max is boxed to Integer when written.
        out.writeValue(this.max());
        out.writeValue(this.required());
        out.writeValue(this.matchesField());
    }

    @SuppressWarnings("unchecked")
    private AutoValue_FormFieldValidation(Parcel in) {
        // Reads follow the write order exactly. Each Object returned by readValue is cast back to
        // its property type, and the Integer for max is unboxed by the int cast.
        this(
                (Pattern) in.readValue(CL),
                in.readValue(CL),
                (String) in.readValue(CL),
                (int) in.readValue(CL),
                (Boolean) in.readValue(CL),
                (String) in.readValue(CL));
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel content contains no file descriptors.
        return 0;
    }

}
