/*
 * Presenter for an autocomplete form field. It keeps no state and passes each select-list picker
 * call straight to its attached view, without changing the options or selections.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.autocomplete

import com.jaldevan.balthazar.android.core.model.form.FormFieldOption
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerMvp
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter

class BalthazarFormFieldAutocompletePresenter : BasePresenter<BalthazarFormSelectListPickerMvp.IView>(), BalthazarFormSelectListPickerMvp.IPresenter {

    /**
     * The flag only decides whether the view's autocomplete text input is shown or hidden.
     */
    override fun setAutocomplete(autocomplete: Boolean) {
        if (autocomplete) {
            view.displayAutocompleteEditText()
        } else {
            view.hideAutocompleteEditText()
        }
    }

    override fun setOptionsToDisplay(optionsToDisplay: MutableList<FormFieldOption>, multichoice: Boolean) {
        view.setItemList(optionsToDisplay)
    }

    override fun onOptionSelected(optionSelected: FormFieldOption, position: Int, selected: Boolean) {
        view.onOptionSelected(optionSelected, position, selected)
    }
}
