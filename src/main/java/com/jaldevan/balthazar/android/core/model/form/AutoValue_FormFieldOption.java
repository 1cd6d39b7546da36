/*
 * Carries a FormFieldOption through a Parcel as five values: title, value, icon media, display
 * condition and sub-field. The display condition is written through writeValue as a nested
 * Parcelable, so an option carries its whole condition tree with it. An option with no icon or no
 * condition writes a null there and reads back null.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcel;
import android.os.Parcelable;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;

/**
 * Parcelable form of the value class; fields are written and read back in constructor order.
 */
final class AutoValue_FormFieldOption extends $AutoValue_FormFieldOption {

    public static final Parcelable.Creator<AutoValue_FormFieldOption> CREATOR = new Parcelable.Creator<AutoValue_FormFieldOption>() {
        @Override
        public AutoValue_FormFieldOption createFromParcel(Parcel in) {
            return new AutoValue_FormFieldOption(in);
        }

        @Override
        public AutoValue_FormFieldOption[] newArray(int size) {
            return new AutoValue_FormFieldOption[size];
        }
    };

    /**
     * Used by readValue to find the CREATOR of the icon media, display condition and sub-field.
     */
    private static final ClassLoader CL = AutoValue_FormFieldOption.class.getClassLoader();

    AutoValue_FormFieldOption(
            String title,
            String value,
            ContentChild iconMedia,
            FormDisplayCondition displayCondition,
            FormSubField subField) {
        super(title, value, iconMedia, displayCondition, subField);
    }

    /**
     * None of the five values is a generic list, so these casts need no unchecked warning.
     */
    private AutoValue_FormFieldOption(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (ContentChild) in.readValue(CL),
                (FormDisplayCondition) in.readValue(CL),
                (FormSubField) in.readValue(CL));
    }

    /**
     * The order must match the reads in the Parcel constructor; a new value has to go at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.title());
        out.writeValue(this.value());
        out.writeValue(this.iconMedia());
        out.writeValue(this.displayCondition());
        out.writeValue(this.subField());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
