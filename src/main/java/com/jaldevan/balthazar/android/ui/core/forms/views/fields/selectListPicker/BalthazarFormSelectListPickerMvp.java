/*
 * Contract between the select-list picker's presenter and view. The presenter receives the option
 * list, the search mode and each option toggle, and passes them to the view. The view renders the
 * list, shows or hides the search field, closes the screen and reports selections onward.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker;

import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

public interface BalthazarFormSelectListPickerMvp {


    interface IPresenter extends Mvp.IPresenter<IView> {
        void setAutocomplete(boolean searchMode);

        void setOptionsToDisplay(List<FormFieldOption> formFieldOptions, boolean multichoice);

        void onOptionSelected(FormFieldOption option, int index, boolean isChecked);
    }

    interface IView extends Mvp.IView {
        void setItemList(List<FormFieldOption> formFieldOptions);

        void displayAutocompleteEditText();

        void hideAutocompleteEditText();

        void finishScreen();

        void onOptionSelected(FormFieldOption option, int index, boolean isChecked);
    }
}
