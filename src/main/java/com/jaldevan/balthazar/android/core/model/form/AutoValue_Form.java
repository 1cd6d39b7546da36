/*
 * Carries a Form through a Parcel as six values: the id, title and name strings, then the step,
 * media and hidden field lists. Each list goes through writeValue, so every element must be a type
 * a Parcel can write, as AutoValue_FormHiddenField is. Reading rebuilds new lists rather than
 * handing back the instances that were written.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcel;
import android.os.Parcelable;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import java.util.List;

/**
 * Parcelable form of the value class; fields are written and read back in constructor order.
 */
final class AutoValue_Form extends $AutoValue_Form {

    public static final Parcelable.Creator<AutoValue_Form> CREATOR = new Parcelable.Creator<AutoValue_Form>() {
        @Override
        public AutoValue_Form createFromParcel(Parcel in) {
            return new AutoValue_Form(in);
        }

        @Override
        public AutoValue_Form[] newArray(int size) {
            return new AutoValue_Form[size];
        }
    };

    private static final ClassLoader CL = AutoValue_Form.class.getClassLoader();

    AutoValue_Form(
            String id,
            String title,
            String name,
            List<FormStep> stepList,
            List<Media> mediaList,
            List<FormHiddenField> hiddenFieldList) {
        super(id, title, name, stepList, mediaList, hiddenFieldList);
    }

    /**
     * The list casts are unchecked, so an element of the wrong type only fails later, where it is
     * used.
     */
    @SuppressWarnings("unchecked")
    private AutoValue_Form(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (List<FormStep>) in.readValue(CL),
                (List<Media>) in.readValue(CL),
                (List<FormHiddenField>) in.readValue(CL));
    }

    /**
     * The Parcel constructor reads positions, not names. A new value must go at the same position
     * here and there, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.id());
        out.writeValue(this.title());
        out.writeValue(this.name());
        out.writeValue(this.stepList());
        out.writeValue(this.mediaList());
        out.writeValue(this.hiddenFieldList());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
