/*
 * Lets a sub field option (title and value) travel in a Parcel. writeToParcel writes title then
 * value, and CREATOR rebuilds the option through the private Parcel constructor, which reads them
 * back in that order.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of the value class; fields are written and read back in constructor order.
 */
final class AutoValue_FormSubFieldOption extends $AutoValue_FormSubFieldOption {

    /**
     * Android looks up this static field by name to rebuild options from a parcel.
     */
    public static final Parcelable.Creator<AutoValue_FormSubFieldOption> CREATOR = new Parcelable.Creator<AutoValue_FormSubFieldOption>() {
        @Override
        public AutoValue_FormSubFieldOption createFromParcel(Parcel in) {
            return new AutoValue_FormSubFieldOption(in);
        }

        @Override
        public AutoValue_FormSubFieldOption[] newArray(int size) {
            return new AutoValue_FormSubFieldOption[size];
        }
    };

    /**
     * Class loader handed to readValue when reading the two strings back.
     */
    private static final ClassLoader CL = AutoValue_FormSubFieldOption.class.getClassLoader();

    AutoValue_FormSubFieldOption(
            String title,
            String value) {
        super(title, value);
    }

    private AutoValue_FormSubFieldOption(Parcel in) {
        // Both values are strings, so swapping the reads would exchange title and value with no
        // error.
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.title());
        out.writeValue(this.value());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
