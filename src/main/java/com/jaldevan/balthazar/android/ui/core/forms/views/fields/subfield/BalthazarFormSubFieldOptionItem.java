/*
 * Pairs one sub-option with its chosen flag. The presenter flips the flag through the
 * package-private setSelected, and the adapter reads it to check the row. Equality is identity,
 * which the adapter's indexOf lookup relies on.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield;

import com.jaldevan.balthazar.android.core.model.form.FormSubFieldOption;

/**
 * A sub-option and whether it is chosen.
 */
public class BalthazarFormSubFieldOptionItem {

    private final FormSubFieldOption option;
    private boolean selected;

    BalthazarFormSubFieldOptionItem(FormSubFieldOption option, boolean selected) {
        this.option = option;
        this.selected = selected;
    }

    public FormSubFieldOption getOption() {
        return option;
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}
