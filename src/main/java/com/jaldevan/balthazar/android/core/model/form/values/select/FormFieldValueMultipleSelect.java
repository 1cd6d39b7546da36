package com.jaldevan.balthazar.android.core.model.form.values.select;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Several option values, with the sub field values chosen under each, keyed by option value.
 */
public final class FormFieldValueMultipleSelect extends FormFieldValueSelect<List<String>> {

    private final HashMap<String, List<String>> subFieldValues;

    /**
     * A null map throws here, because the HashMap copy constructor needs a map. The copy is
     * shallow: the lists are shared.
     */
    private FormFieldValueMultipleSelect(List<String> values, Map<String, List<String>> subFieldValues) {
        super(values);
        // Kept in a HashMap so the value stays serializable whatever map the caller built.
        this.subFieldValues = new HashMap<>(subFieldValues);
    }

    public static FormFieldValueMultipleSelect create(List<String> values, Map<String, List<String>> subFieldValues) {
        return new FormFieldValueMultipleSelect(values, subFieldValues);
    }

    public Map<String, List<String>> subFieldValues() {
        return subFieldValues;
    }

    /**
     * Null when the option has no entry, that is when it was not picked.
     */
    @Override
    public List<String> subFieldValuesForOption(String option) {
        return subFieldValues.get(option);
    }
}
