/*
 * Builds one item per sub-option of the chosen option, marking those already present in the
 * field's value, then toggles them as the user taps. The limit on choices comes from the
 * sub-field's validations. The view redraws only the items whose state changed. On validation the
 * presenter posts the chosen values with the field and the option's value, then closes the screen.
 * Cancel changes nothing.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield;

import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidation;
import com.jaldevan.balthazar.android.core.model.form.FormSubField;
import com.jaldevan.balthazar.android.core.model.form.FormSubFieldOption;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.select.FormFieldValueSelect;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield.BalthazarFormSubFieldMvp.IPresenter;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield.BalthazarFormSubFieldMvp.IView;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps which sub-options are chosen, within the sub-field's max validation (0 is no limit, 1
 * makes a single choice), and posts them on validation.
 */
class BalthazarFormSubFieldPresenter extends BasePresenter<IView> implements IPresenter {

    private FormField formField;
    private FormFieldOption formFieldOption;
    private final List<BalthazarFormSubFieldOptionItem> items = new ArrayList<>();
    /**
     * 0 means no limit. It is set from the first validation whose max is above 0.
     */
    private int maxSelection = 0;

    @Override
    public void setFormInfos(FormField formField, FormFieldValue formFieldValue, FormFieldOption formFieldOption) {
        this.formField = formField;
        this.formFieldOption = formFieldOption;
        // formFieldOption must not be null. Its sub-field may be null, which leaves no items and
        // no limit.
        FormSubField subField = formFieldOption.subField();
        // Only a select value can hold sub-field values. Any other value, or null, starts with
        // nothing chosen.
        List<String> chosenValues = formFieldValue instanceof FormFieldValueSelect
                ? ((FormFieldValueSelect<?>) formFieldValue).subFieldValuesForOption(formFieldOption.value()) : null;

        // Items and limit are reset, so a second call replaces the earlier state instead of adding
        // to it.
        items.clear();
        maxSelection = 0;
        if (subField != null) {
            if (subField.options() != null) {
                for (FormSubFieldOption option : subField.options()) {
                    items.add(new BalthazarFormSubFieldOptionItem(option, chosenValues != null && chosenValues.contains(option.value())));
                }
            }
            if (subField.validation() != null) {
                for (FormFieldValidation validation : subField.validation()) {
                    if (validation.max() > 0) {
                        maxSelection = validation.max();
                        break;
                    }
                }
            }
        }
        if (view != null) {
            // Falls back to the option's own title when the sub-field has none.
            view.setSubFieldTitle(subField != null && subField.title() != null ? subField.title() : formFieldOption.title());
            view.setOptionsList(items);
        }
    }

    @Override
    public boolean hasSelectedItems() {
        for (BalthazarFormSubFieldOptionItem item : items) {
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onOptionItemClicked(BalthazarFormSubFieldOptionItem item) {
        if (item.isSelected()) {
            item.setSelected(false);
        } else {
            int selectedCount = 0;
            for (BalthazarFormSubFieldOptionItem other : items) {
                if (other.isSelected()) {
                    // With a max of 1, any other chosen item is cleared and redrawn, which gives a
                    // radio-like single choice; the count stays 0.
                    if (maxSelection == 1) {
                        other.setSelected(false);
                        notifyView(other);
                    } else {
                        selectedCount++;
                    }
                }
            }
            // Example: with max 3 and two chosen, a third can be chosen (2 < 3). A fourth tap
            // finds 3 and returns with no change and no redraw. Max 0 never blocks.
            if (maxSelection > 1 && selectedCount >= maxSelection) {
                return;
            }
            item.setSelected(true);
        }
        notifyView(item);
    }

    @Override
    public void onValidateButtonClicked() {
        // Values follow the order of the sub-options, not the order of the taps. An empty list is
        // posted as well.
        List<String> values = new ArrayList<>();
        for (BalthazarFormSubFieldOptionItem item : items) {
            if (item.isSelected()) {
                values.add(item.getOption().value());
            }
        }
        EventBus.getDefault().post(new OnSubFieldOptionsSelectedEvent(formField, formFieldOption.value(), values));
        if (view != null) {
            view.finishScreen();
        }
    }

    /**
     * The option keeps the sub-options it had before.
     */
    @Override
    public void onCancel() {
    }

    private void notifyView(BalthazarFormSubFieldOptionItem item) {
        if (view != null) {
            view.notifyItemChanged(item);
        }
    }
}
