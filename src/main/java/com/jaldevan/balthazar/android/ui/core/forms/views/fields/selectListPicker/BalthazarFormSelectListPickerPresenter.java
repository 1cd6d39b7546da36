/*
 * Passes picker settings straight through to the view. The search flag chooses between showing and
 * hiding the autocomplete field, the option list goes to the view unchanged, and each option
 * toggle is echoed back to the view with its index and checked state.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker;

import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerMvp.IPresenter;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerMvp.IView;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import java.util.List;

class BalthazarFormSelectListPickerPresenter extends BasePresenter<IView> implements IPresenter {

    private boolean isMultichoice;

    @Override
    public void setAutocomplete(boolean searchMode) {
        if (searchMode) {
            view.displayAutocompleteEditText();
        } else {
            view.hideAutocompleteEditText();
        }
    }

    @Override
    public void setOptionsToDisplay(List<FormFieldOption> formFieldOptions, boolean isMultiChoice) {
        view.setItemList(formFieldOptions);
        this.isMultichoice = isMultiChoice;
    }

    @Override
    public void onOptionSelected(FormFieldOption option, int index, boolean isChecked) {
        // No filtering or selection-limit check happens at this step, so the view receives every
        // toggle exactly as the row reported it.
        view.onOptionSelected(option, index, isChecked);
    }

}
