/*
 * Carries a FormField through a Parcel as twenty values in one fixed order, shared by
 * writeToParcel and the Parcel constructor. Every value, primitives included, goes through
 * writeValue. Booleans and ints are therefore boxed on the way out and unboxed by the casts on the
 * way in. Nested values such as the options, display condition, validations and label links are
 * written according to their own type. Each must therefore be something a Parcel can write, like
 * AutoValue_FormFieldOption and AutoValue_FormDisplayCondition.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcel;
import android.os.Parcelable;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import java.util.List;

/**
 * Parcelable form of the value class; fields are written and read back in constructor order.
 */
final class AutoValue_FormField extends $AutoValue_FormField {

    public static final Parcelable.Creator<AutoValue_FormField> CREATOR = new Parcelable.Creator<AutoValue_FormField>() {
        @Override
        public AutoValue_FormField createFromParcel(Parcel in) {
            return new AutoValue_FormField(in);
        }

        @Override
        public AutoValue_FormField[] newArray(int size) {
            return new AutoValue_FormField[size];
        }
    };

    /**
     * Used by readValue to find the CREATOR of each nested Parcelable value, such as options and
     * the display condition.
     */
    private static final ClassLoader CL = AutoValue_FormField.class.getClassLoader();

    /**
     * The parameter order is the order of the parcel slots, from type at position 1 to placeholder
     * at position 20.
     */
    AutoValue_FormField(
            FormFieldType type,
            String label,
            String name,
            boolean required,
            String requiredErrorMessage,
            boolean multiple,
            List<FormFieldOption> options,
            FormDisplayCondition displayCondition,
            List<FormFieldValidation> validationList,
            FormFieldTemplate template,
            boolean autocomplete,
            boolean randomOrder,
            List<ContentChild> labelLinks,
            String stringValue,
            FormFieldValue memberValue,
            FormFieldIconTemplate iconTemplate,
            int nbDisplayMax,
            String fetchOptionsURI,
            int autocompleteMinCharacters,
            String placeholder) {
        super(type, label, name, required, requiredErrorMessage, multiple, options, displayCondition, validationList, template, autocomplete, randomOrder, labelLinks, stringValue, memberValue, iconTemplate, nbDisplayMax, fetchOptionsURI, autocompleteMinCharacters, placeholder);
    }

    /**
     * The (boolean) and (int) casts unbox the Object that readValue returns, and a null there
     * would throw. writeToParcel always writes a boxed primitive at those slots, so a parcel
     * written by this class never holds null in them.
     */
    @SuppressWarnings("unchecked")
    private AutoValue_FormField(Parcel in) {
        this(
                (FormFieldType) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (boolean) in.readValue(CL),
                (String) in.readValue(CL),
                (boolean) in.readValue(CL),
                (List<FormFieldOption>) in.readValue(CL),
                (FormDisplayCondition) in.readValue(CL),
                (List<FormFieldValidation>) in.readValue(CL),
                (FormFieldTemplate) in.readValue(CL),
                (boolean) in.readValue(CL),
                (boolean) in.readValue(CL),
                (List<ContentChild>) in.readValue(CL),
                (String) in.readValue(CL),
                (FormFieldValue) in.readValue(CL),
                (FormFieldIconTemplate) in.readValue(CL),
                (int) in.readValue(CL),
                (String) in.readValue(CL),
                (int) in.readValue(CL),
                (String) in.readValue(CL));
    }

    /**
     * Positions matter, not names. required, multiple, autocomplete and randomOrder are all
     * booleans, so swapping two of them here would still read back without error, but with the
     * values exchanged.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.type());
        out.writeValue(this.label());
        out.writeValue(this.name());
        out.writeValue(this.required());
        out.writeValue(this.requiredErrorMessage());
        out.writeValue(this.multiple());
        out.writeValue(this.options());
        // Written as AutoValue_FormDisplayCondition writes it, so the whole condition tree is
        // nested inside this parcel.
        out.writeValue(this.displayCondition());
        out.writeValue(this.validationList());
        out.writeValue(this.template());
        out.writeValue(this.autocomplete());
        out.writeValue(this.randomOrder());
        out.writeValue(this.labelLinks());
        out.writeValue(this.stringValue());
        out.writeValue(this.memberValue());
        out.writeValue(this.iconTemplate());
        // nbDisplayMax and autocompleteMinCharacters are the two ints, at positions 17 and 19. The
        // Parcel constructor reads them from those same positions.
        out.writeValue(this.nbDisplayMax());
        out.writeValue(this.fetchOptionsURI());
        out.writeValue(this.autocompleteMinCharacters());
        out.writeValue(this.placeholder());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
