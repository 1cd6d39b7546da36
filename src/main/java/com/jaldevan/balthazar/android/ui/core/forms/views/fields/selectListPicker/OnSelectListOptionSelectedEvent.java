package com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker;

import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;

import java.util.List;

/**
 * Posted by the select list picker: one option for a single choice, or the whole selection for a
 * multiple choice. Fields check that the options are theirs, since several may listen.
 */
public class OnSelectListOptionSelectedEvent {

    /**
     * Exactly one of the two is set, depending on the constructor used.
     */
    private final FormFieldOption formFieldOption;
    private final List<FormFieldOption> selection;

    public OnSelectListOptionSelectedEvent(FormFieldOption formFieldOption) {
        this.formFieldOption = formFieldOption;
        this.selection = null;
    }

    public OnSelectListOptionSelectedEvent(List<FormFieldOption> selection) {
        this.formFieldOption = null;
        this.selection = selection;
    }

    /**
     * Null for a multiple choice; read getSelection then.
     */
    public FormFieldOption formFieldOption() {
        return formFieldOption;
    }

    /**
     * Null for a single choice.
     */
    public List<FormFieldOption> getSelection() {
        return selection;
    }
}
