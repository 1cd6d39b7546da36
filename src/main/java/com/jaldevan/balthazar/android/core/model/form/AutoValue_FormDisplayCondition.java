/*
 * Carries a FormDisplayCondition through a Parcel. The condition is a tree: conditions holds child
 * FormDisplayCondition objects. writeValue writes each child through this same writeToParcel, and
 * readValue rebuilds it through this CREATOR, so a whole nested tree is written depth first in one
 * pass.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * Parcelable form of the value class; fields are written and read back in constructor order.
 */
final class AutoValue_FormDisplayCondition extends $AutoValue_FormDisplayCondition {

    public static final Parcelable.Creator<AutoValue_FormDisplayCondition> CREATOR = new Parcelable.Creator<AutoValue_FormDisplayCondition>() {
        @Override
        public AutoValue_FormDisplayCondition createFromParcel(Parcel in) {
            return new AutoValue_FormDisplayCondition(in);
        }

        @Override
        public AutoValue_FormDisplayCondition[] newArray(int size) {
            return new AutoValue_FormDisplayCondition[size];
        }
    };

    /**
     * Used by readValue to find the CREATOR of the nested conditions and of any other Parcelable
     * values.
     */
    private static final ClassLoader CL = AutoValue_FormDisplayCondition.class.getClassLoader();

    AutoValue_FormDisplayCondition(
            ConditionOperator operator,
            List<FormDisplayCondition> conditions,
            String criteriaName,
            List<String> conditionValues) {
        super(operator, conditions, criteriaName, conditionValues);
    }

    /**
     * The list casts are unchecked, so neither the child conditions nor the condition values are
     * checked against their declared element types on reading.
     */
    @SuppressWarnings("unchecked")
    private AutoValue_FormDisplayCondition(Parcel in) {
        this(
                (ConditionOperator) in.readValue(CL),
                (List<FormDisplayCondition>) in.readValue(CL),
                (String) in.readValue(CL),
                (List<String>) in.readValue(CL));
    }

    /**
     * Order: operator, child conditions, criteria name, condition values. It must match the reads
     * in the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.operator());
        out.writeValue(this.conditions());
        out.writeValue(this.criteriaName());
        out.writeValue(this.conditionValues());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
