/*
 * Carries a FormHiddenField through a Parcel: the three strings name, title and value, then the
 * display condition. AutoValue_Form writes its hidden field list with writeValue. Each element is
 * written through this class's writeToParcel and rebuilt through its CREATOR.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of the value class; fields are written and read back in constructor order.
 */
final class AutoValue_FormHiddenField extends $AutoValue_FormHiddenField {

    public static final Parcelable.Creator<AutoValue_FormHiddenField> CREATOR = new Parcelable.Creator<AutoValue_FormHiddenField>() {
        @Override
        public AutoValue_FormHiddenField createFromParcel(Parcel in) {
            return new AutoValue_FormHiddenField(in);
        }

        @Override
        public AutoValue_FormHiddenField[] newArray(int size) {
            return new AutoValue_FormHiddenField[size];
        }
    };

    /**
     * Used by readValue to find the CREATOR of the display condition.
     */
    private static final ClassLoader CL = AutoValue_FormHiddenField.class.getClassLoader();

    AutoValue_FormHiddenField(
            String name,
            String title,
            String value,
            FormDisplayCondition displayCondition) {
        super(name, title, value, displayCondition);
    }

    /**
     * The first three slots are all Strings, so a mismatch with the write order would not fail. It
     * would silently swap name, title and value.
     */
    private AutoValue_FormHiddenField(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (FormDisplayCondition) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.name());
        out.writeValue(this.title());
        out.writeValue(this.value());
        out.writeValue(this.displayCondition());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
