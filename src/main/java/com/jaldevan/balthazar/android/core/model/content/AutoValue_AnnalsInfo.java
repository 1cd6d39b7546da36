/*
 * Lets AnnalsInfo travel in a Parcel. Android rebuilds it through CREATOR, which calls the private
 * Parcel constructor. Both values go through writeValue and readValue as boxed Integers, so a null
 * coefficient or duration comes back as null.
 */
package com.jaldevan.balthazar.android.core.model.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of the value class; fields are written and read back in constructor order.
 */
final class AutoValue_AnnalsInfo extends $AutoValue_AnnalsInfo {

    public static final Parcelable.Creator<AutoValue_AnnalsInfo> CREATOR = new Parcelable.Creator<AutoValue_AnnalsInfo>() {
        @Override
        public AutoValue_AnnalsInfo createFromParcel(Parcel in) {
            return new AutoValue_AnnalsInfo(in);
        }

        @Override
        public AutoValue_AnnalsInfo[] newArray(int size) {
            return new AutoValue_AnnalsInfo[size];
        }
    };

    /**
     * Class loader passed to every readValue call.
     */
    private static final ClassLoader CL = AutoValue_AnnalsInfo.class.getClassLoader();

    AutoValue_AnnalsInfo(
            Integer coefficient,
            Integer duration) {
        super(coefficient, duration);
    }

    /**
     * The casts to Integer accept null, which a primitive int would not.
     */
    private AutoValue_AnnalsInfo(Parcel in) {
        this(
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL));
    }

    /**
     * The write order, coefficient then duration, must match the read order in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.coefficient());
        out.writeValue(this.duration());
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }
}
