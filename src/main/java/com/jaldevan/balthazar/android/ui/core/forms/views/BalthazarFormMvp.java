/*
 * Defines the contract between a form screen and its presenter. The presenter tells the view which
 * rows to add, insert or remove, which fields show errors and whether the step is valid. The view
 * reports value changes, focus loss, option picks and the need for fetched options back to the
 * presenter.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;
import java.util.Map;

interface BalthazarFormMvp {

    interface IBalthazarFormView extends Mvp.IView{


        void addItem(FormField field, FormFieldValue currentFieldValue, List<MediaWithFile> mediasList);

        /**
         * The position overloads insert at a display index. The presenter keeps its
         * displayed-field list in the same order as the view's rows, so the indices given here and
         * to removeItem must match those rows.
         */
        void addItem(FormField field, FormFieldValue currentFieldValue, List<MediaWithFile> mediasList, int position);

        void addSelectItem(FormField field, FormFieldValue currentFieldValue, List<FormFieldOption> optionList, List<MediaWithFile> mediasList);

        void addSelectItem(FormField field, FormFieldValue currentFieldValue, List<FormFieldOption> optionList, List<MediaWithFile> mediasList, int position);

        void removeItem(int position);

        void removeAllItems();

        /**
         * Called when the step's validity flips, and also on every refresh the presenter forces.
         */
        void notifyFormValidityChanged(boolean isFormValid);

        void setFieldErrorState(FormField field, boolean error, String errorMessage);

        void displaySubfieldSelection(FormField field, FormFieldValue value, FormFieldOption option);

        void onSelectSingleChoiceSelected(FormField formField, FormFieldValue value);

        /**
         * The second flag is true only when the current degree value equals the presenter's
         * college constant.
         */
        void onSchoolContactAcceptanceChanged(Boolean accept, boolean isCollege);

        void returnToPreviousStepAfterFetchError(FormField failedField);
    }

    interface IBalthazarFormPresenter extends Mvp.IPresenter<IBalthazarFormView>{

        void setFormFieldList(List<FormField> stepFieldList,
                              Map<String, FormFieldValue> currentFormFieldValues,
                              List<MediaWithFile> stepMediaList);

        boolean isSingleSelectUniqueFieldDisplayed();

        /**
         * Locked fields are never displayed; they are kept only so that option-fetch requests can
         * see them.
         */
        void setFormFieldList(List<FormField> stepFieldList,
                              Map<String, FormFieldValue> currentFormFieldValues,
                              List<MediaWithFile> stepMediaList,
                              List<FormField> lockedFieldList);

        void setLockedStepFormFieldList(List<FormField> lockedFieldList);

        void onFieldValueChanged(FormField field, FormFieldValue newValue);

        void onFieldFocusChange(FormField field, boolean isFocused);

        void onFieldOptionSelected(FormField formField, FormFieldValue value, String optionValue);

        void refreshFormValidity(boolean forceNotify);

        /**
         * The callback receives the fetched options; the presenter hands it unchanged to the data
         * source.
         */
        void onFetchApiCallNeeded(FormField fetchField, NetworkCallback<List<FormFieldOption>> callback);

        void onFetchOptionsRetryFailed(FormField fetchField);

    }
}
