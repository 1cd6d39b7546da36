package com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield;

import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

/**
 * Contract of the screen where the sub-options of a chosen option are picked.
 */
public interface BalthazarFormSubFieldMvp {

    /**
     * A passive view; all selection rules live in the presenter.
     */
    interface IView extends Mvp.IView {

        void setSubFieldTitle(String title);

        void setOptionsList(List<BalthazarFormSubFieldOptionItem> optionItems);

        /**
         * Redraws only that item's row; the item must be one of the instances given to
         * setOptionsList.
         */
        void notifyItemChanged(BalthazarFormSubFieldOptionItem updateItem);

        void finishScreen();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        /**
         * The value, possibly null, gives the sub-options already chosen for the option.
         */
        void setFormInfos(FormField formField, FormFieldValue formFieldValue, FormFieldOption formFieldOption);

        /**
         * True as soon as at least one sub-option is checked.
         */
        boolean hasSelectedItems();

        void onOptionItemClicked(BalthazarFormSubFieldOptionItem item);

        void onValidateButtonClicked();

        /**
         * Called when the screen is left without validating.
         */
        void onCancel();
    }
}
