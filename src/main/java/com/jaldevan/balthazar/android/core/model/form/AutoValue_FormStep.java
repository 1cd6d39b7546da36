/*
 * Lets a form step (name, title, field list and locked flag) travel in a Parcel. writeToParcel
 * writes the four values in order, and CREATOR rebuilds a step through the private Parcel
 * constructor, which reads them back in that same order.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * Parcelable form of the value class; fields are written and read back in constructor order.
 */
final class AutoValue_FormStep extends $AutoValue_FormStep {

    /**
     * Android looks up this static field by name to rebuild steps from a parcel.
     */
    public static final Parcelable.Creator<AutoValue_FormStep> CREATOR = new Parcelable.Creator<AutoValue_FormStep>() {
        @Override
        public AutoValue_FormStep createFromParcel(Parcel in) {
            return new AutoValue_FormStep(in);
        }

        @Override
        public AutoValue_FormStep[] newArray(int size) {
            return new AutoValue_FormStep[size];
        }
    };

    /**
     * Handed to readValue so that the field list's elements can be resolved when read back.
     */
    private static final ClassLoader CL = AutoValue_FormStep.class.getClassLoader();

    AutoValue_FormStep(
            String name,
            String title,
            List<FormField> fieldList,
            boolean locked) {
        super(name, title, fieldList, locked);
    }

    @SuppressWarnings("unchecked")
    private AutoValue_FormStep(Parcel in) {
        // The reads must follow the order of writeToParcel, or the title would land in name. The
        // boolean comes back boxed and the cast unboxes it.
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (List<FormField>) in.readValue(CL),
                (boolean) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order defines the parcel layout that the Parcel constructor reads.
        out.writeValue(this.name());
        out.writeValue(this.title());
        out.writeValue(this.fieldList());
        out.writeValue(this.locked());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
