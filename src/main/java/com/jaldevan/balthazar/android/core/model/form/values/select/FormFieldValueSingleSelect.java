/*
 * Holds a single select choice, with the list of sub field values picked under the chosen option.
 */
package com.jaldevan.balthazar.android.core.model.form.values.select;

import java.util.List;

/**
 * One option value, with the sub field values chosen under it.
 */
public final class FormFieldValueSingleSelect extends FormFieldValueSelect<String> {

    private final List<String> subFieldValues;

    private FormFieldValueSingleSelect(String value, List<String> subFieldValues) {
        super(value);
        this.subFieldValues = subFieldValues;
    }

    public static FormFieldValueSingleSelect create(String value, List<String> subFieldValues) {
        return new FormFieldValueSingleSelect(value, subFieldValues);
    }

    public List<String> subFieldValues() {
        return subFieldValues;
    }

    @Override
    public List<String> subFieldValuesForOption(String option) {
        // Answers only for the chosen option. With value "a", option "a" gives the sub field
        // values, while "b" or null gives null, as for an unselected option.
        return option != null && option.equals(value()) ? subFieldValues : null;
    }
}
