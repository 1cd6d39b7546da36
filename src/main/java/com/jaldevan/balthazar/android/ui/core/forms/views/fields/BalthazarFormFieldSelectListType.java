/*
 * Shows a read-only text box that opens a picker dialog of options when tapped, and holds either
 * one chosen option or, in multiple-choice mode, a list of them. Options arrive through
 * setOptions, or, for a form field marked for an API fetch, from the focus listener called after
 * attach, which replies through onSuccess or onError. A value set before its option exists is kept
 * in pendingMemberFieldValue and applied again when options arrive. Picker choices come back as
 * EventBus events, so the view registers on attach and unregisters on detach. setFormField,
 * setOptionsFocusedListener and setMultipleChoice feed this flow and take effect only if called
 * before the step that reads them.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidation;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueListString;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerDialogFragment;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.OnSelectListOptionSelectedEvent;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.ErrorUtils;
import com.jaldevan.balthazar.android.utils.UIUtils;
import com.jaldevan.fonctionpublique.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class BalthazarFormFieldSelectListType extends BalthazarFormFieldAbstractTextType implements NetworkCallback<List<FormFieldOption>> {

    /**
     * Bound by ButterKnife in initView, together with txtError.
     */
    @BindView(com.jaldevan.balthazar.android.R.id.form_field_text_label) TextView txtLabel;
    @BindView(R.id.form_field_text_error) TextView txtError;

    /**
     * Null until setOptions runs; every lookup by value finds nothing while it is null.
     */
    private List<FormFieldOption> optionsToDisplay;
    private FormFieldOption selectedOption;
    /**
     * When non-null this list wins over selectedOption in both getValue and updateValueText, even
     * if it is empty.
     */
    private List<FormFieldOption> selectedOptionsList;
    private FormField formField;
    private OnFieldFetchApiCallFocusedListener optionsFetchListener;
    private BalthazarFormSelectListPickerDialogFragment listDialogFragment;
    /**
     * True only while a fetch started by a tap on an empty field or by the retry button is
     * running, so that onError shows a dialog just for those fetches.
     */
    private boolean retryFetchingOptions;
    private boolean initialized = false;
    private List<View> selectedViewList = new ArrayList<>();
    private boolean multipleChoice;
    /**
     * Stays 0 unless setValidationList finds a positive max; it is passed as is to the picker.
     */
    private int maxChoices;
    /**
     * A value given to setValue that matched no option, kept so onSuccess can try it again once
     * options are loaded.
     */
    private FormFieldValue pendingMemberFieldValue;

    public BalthazarFormFieldSelectListType(Context context) {
        super(context);
    }

    public BalthazarFormFieldSelectListType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BalthazarFormFieldSelectListType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The first fetch passes false so an existing value is not cleared; registering here lets
     * onOptionSelected receive picker events.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        doFetchOptions(false);
        initialized = true;
        EventBus.getDefault().register(BalthazarFormFieldSelectListType.this);
    }

    /**
     * The fetch runs 400 ms later on a Handler bound to the calling thread's looper; with
     * retryFetchingOnFailure the value is also cleared and the value listener is told.
     */
    private void doFetchOptions(boolean retryFetchingOnFailure) {
        // Re-call fetch listener for options (= API Call)
        if (optionsFetchListener != null && formField.isFetchApiCall()) {
            new Handler().postDelayed(() -> {
                // The listener is checked again because it may have been replaced with null during
                // the delay.
                if (null != optionsFetchListener) {
                    optionsFetchListener.onFieldFocused(this, formField, BalthazarFormFieldSelectListType.this);
                }

                if (retryFetchingOnFailure) {
                    resetValue();
                }
            }, 400);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the register call in onAttachedToWindow.
        EventBus.getDefault().unregister(BalthazarFormFieldSelectListType.this);
    }

    @Override protected void initView(Context context) {
        super.initView(context);
        LayoutInflater.from(context).inflate(com.jaldevan.balthazar.android.R.layout.view_form_field_select, this, true);
        ButterKnife.bind(this, this);

        UIUtils.setViewBackground(
                context, this, com.jaldevan.balthazar.android.R.drawable.border_card_pale_grey_radius_8dp); // Force layout to 8dp version

        // The whole view is clickable and opens the picker; the edit text cannot take focus, so no
        // keyboard appears and taps on it go through onFieldClick.
        this.setOnClickListener((view) -> openListSelectPicker());
        valueEditText.setClickable(false);
        valueEditText.setFocusableInTouchMode(false);
        valueEditText.setFocusable(false);
    }

    /**
     * Adds a tinted required icon at the end of the text box and widens the right margin to fit
     * it, or removes the icon and uses the narrower margin.
     */
    public void setRequired(boolean required) {
        final ConstraintLayout.LayoutParams valueLayoutParams = (ConstraintLayout.LayoutParams) valueEditText.getLayoutParams();
        if (required) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), com.jaldevan.balthazar.android.R.drawable.required);
            DrawableCompat.setTint(drawable, AppThemeManager.INSTANCE.getLighterMainColor());
            valueEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            valueLayoutParams.rightMargin = paddingRightWithDrawable;
        } else {
            valueEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            valueLayoutParams.rightMargin = paddinRightWithoutDrawable;
        }
    }

    /**
     * Returns option values, not titles: options with values "a" and "b" give the list ["a", "b"],
     * one option gives a single string, and no selection gives null.
     */
    @Override public FormFieldValue getValue() {
        if (selectedOptionsList != null) {
            List<String> selectedTexts = new ArrayList<>();
            for (FormFieldOption option : selectedOptionsList) {
                selectedTexts.add(option.value());
            }
            return FormFieldValueListString.create(selectedTexts);
        } else if (selectedOption == null) {
            return null;
        } else {
            return FormFieldValueString.create(selectedOption.value());
        }
    }

    @Override public void setValue(FormFieldValue value) {
        // Both selectedOption and selectedOptionsList are cleared here before the new value is
        // looked up.
        selectedOption = null;
        selectedOptionsList = null;
        findSelectedOption(value);
        // Memorize if we had a value set but not found (in multiple choice, no option of the list)
        if (selectedOption == null && (selectedOptionsList == null || selectedOptionsList.isEmpty()) && value != null) {
            pendingMemberFieldValue = value;
        }
        else {
            pendingMemberFieldValue = null;
        }
        updateValueText();
    }

    @SuppressWarnings("unchecked")
    private void findSelectedOption(FormFieldValue value) {
        if (value != null) {
            Object objValue = value.value();
            if (objValue instanceof String) {
                selectedOption = findSelectOptionWithStringValue((String) objValue);

            } else if (objValue instanceof List) {
                List<Object> selectedOptionValues = (List<Object>) objValue;
                if (selectedOptionValues.size() > 0) {
                    if (!multipleChoice) {
                        if (selectedOptionValues.get(0) instanceof String) {
                            selectedOption = findSelectOptionWithStringValue((String) selectedOptionValues.get(0));
                        }
                    }
                    else {
                        selectedOptionsList = new ArrayList<>();
                        for(Object selectedObject : selectedOptionValues){
                            if(selectedObject instanceof String){
                                FormFieldOption option = findSelectOptionWithStringValue((String)selectedObject);
                                if(option != null){
                                    selectedOptionsList.add(option);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan that returns the first option whose value equals stringValue, skipping null
     * entries, or null when none matches or options are not loaded.
     */
    private FormFieldOption findSelectOptionWithStringValue(String stringValue) {
        FormFieldOption selectedOption = null;
        if (optionsToDisplay != null) {
            for (int i = 0, optionsToDisplaySize = optionsToDisplay.size(); i < optionsToDisplaySize; i++) {
                FormFieldOption formFieldOption = optionsToDisplay.get(i);
                if (formFieldOption != null && stringValue.equals(formFieldOption.value())) {
                    selectedOption = formFieldOption;
                    break;
                }
            }
        }
        return selectedOption;
    }

    /**
     * EventBus delivers each event to every registered field, so the contains checks limit a
     * selection to the field whose options hold it. A multiple-choice event with a null selection
     * falls through to the single-option branch.
     */
    @Subscribe
    public void onOptionSelected(OnSelectListOptionSelectedEvent event) {
        if(multipleChoice && event.getSelection() != null) {
            if (optionsToDisplay.containsAll(event.getSelection())) {
                selectedOptionsList = event.getSelection();
                updateValueText();

                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(this, getValue());
                    // Reports focus leaving the field once a choice has been made, the pair to
                    // onFocusChanged(true) in openListSelectPicker.
                    onValueChangedListener.onFocusChanged(this, false);
                }
            }
        }
        else {
            FormFieldOption option = event.formFieldOption();
            if (optionsToDisplay.contains(option)) {
                selectedOption = option;
                updateValueText();

                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(this, getValue());
                    onValueChangedListener.onFocusChanged(this, false);
                }
            }
        }
    }

    @OnClick(R.id.form_field_text_edittext)
    public void onFieldClick() {
        openListSelectPicker();
    }

    /**
     * Fetched options are also stored on the form field. The current selection is not looked up
     * again here; onSuccess does that for a pending value.
     */
    public void setOptions(List<FormFieldOption> options) {
        optionsToDisplay = options;
        if (formField != null && formField.isFetchApiCall()) {
            formField.setFetchedOptions(options);
        }
    }

    /**
     * Shows option titles, joined by ", " in multiple mode (for example "Red, Blue"), or an empty
     * string when nothing is selected.
     */
    private void updateValueText() {
        String valueText = "";
        if (selectedOptionsList != null) {
            List<String> selectedTexts = new ArrayList<>();
            for (FormFieldOption option : selectedOptionsList) {
                selectedTexts.add(option.title());
            }
            valueText = TextUtils.join(", ", selectedTexts);
        } else if (selectedOption != null) {
            valueText = selectedOption.title();
        }

        valueEditText.setText(valueText);
    }

    private void openListSelectPicker() {

        // With no options a retry fetch starts, and the picker still opens; onSuccess later pushes
        // the loaded list into the open dialog.
        if (optionsToDisplay == null || optionsToDisplay.isEmpty()) {
            retryFetchingOptions = true;
            doFetchOptions(true);
        }

        Context context = this.getContext();
        // The picker needs a FragmentManager, so nothing opens unless the context is a
        // FragmentActivity.
        if (context instanceof FragmentActivity) {

            // Set on focus on current field so it will be reflected as current field
            if (onValueChangedListener != null) {
                onValueChangedListener.onFocusChanged(this, true);
            }

            String placeholder = "";
            boolean isAutocomplete = false;
            int minCharactersForAutocomplete = 0;
            // Autocomplete settings and placeholder are read from the view's tag, not from the
            // formField field; without a FormField tag the defaults are used.
            Object objFormField = this.getTag();
            if (objFormField instanceof FormField) {
                FormField formField = (FormField) objFormField;
                isAutocomplete = formField.autocomplete();
                minCharactersForAutocomplete = formField.autocompleteMinCharacters();
                placeholder = formField.placeholder();
            }

            try {
                listDialogFragment = (BalthazarFormSelectListPickerDialogFragment) BalthazarFormSelectListPickerDialogFragment.newInstance(optionsToDisplay, isAutocomplete, minCharactersForAutocomplete, placeholder,multipleChoice,maxChoices,selectedOptionsList);
                listDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "BalthazarFormSelectListPickerDialogFragment");
            } catch (Exception e) {
                // A failure to show the dialog is only logged, so the tap does nothing visible.
                Timber.e(e, "Cannot open BalthazarFormSelectListPickerDialogFragment");
            }
        }
    }

    public void setLabel(String text) {
        txtLabel.setText(text);
    }

    @Override
    public void setErrorState(boolean error, String errorText) {
        // An error shows the text; clearing empties it and hides the view.
        if (error) {
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(errorText);
        } else {
            txtError.setText("");
            txtError.setVisibility(View.GONE);
        }
    }

    public void setOptionsFocusedListener(OnFieldFetchApiCallFocusedListener optionsFetchListener) {
        this.optionsFetchListener = optionsFetchListener;
    }

    public void setFormField(FormField formField) {
        this.formField = formField;
    }

    // NetworkCallback

    @Override
    public void onSuccess(List<FormFieldOption> responseObject) {
        setOptions(responseObject);
        if(pendingMemberFieldValue != null){
            setValue(pendingMemberFieldValue);
            if(onValueChangedListener != null){
                onValueChangedListener.onValueChanged(this,getValue());
            }
        }
        if(pendingMemberFieldValue != null){
            resetValue();
        }
        if (listDialogFragment != null) {
            listDialogFragment.setOptionsList(optionsToDisplay);
        }
        if (retryFetchingOptions) {
            retryFetchingOptions = false;
        }
    }

    @Override
    public void onError(Error error) {
        resetValue();
        if (retryFetchingOptions) {
            doDisplayError(error);
            retryFetchingOptions = false;
        }
    }

    private void doDisplayError(Error error) {
        // Offers retry, which fetches again and clears the value, and cancel, which closes the
        // open picker.
        BigDialogFragment errorDialog = BigDialogFragment.newInstance(getContext().getString(com.jaldevan.balthazar.android.R.string.common_errorView_title_text), ErrorUtils.getErrorMessage(getContext(), error), getContext().getString(com.jaldevan.balthazar.android.R.string.common_alert_retryButton_text), getContext().getString(com.jaldevan.balthazar.android.R.string.common_alert_cancelButton_text), com.jaldevan.balthazar.android.R.layout.dialog_simple);
        errorDialog.setListener(new BigDialogFragment.BigDialogFragmentListener() {
            @Override
            public void onPositiveButtonClicked(boolean removeTitleMargins) {
                retryFetchingOptions = true;
                doFetchOptions(true);
            }

            @Override
            public void onNegativeButtonClicked(boolean removeTitleMargins) {
                if (listDialogFragment != null) {
                    listDialogFragment.dismissAllowingStateLoss();
                }
            }
        });

        try {
            // Assumes the context is a FragmentActivity; any failure is only logged.
            errorDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "dialog_error");
        } catch (Exception e) {
            Timber.e("Could not display error dialog");
        }
    }

    /**
     * setValue(null) clears both selections, so the listener always receives null here.
     */
    private void resetValue() {
        setValue(null);
        if (onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(this, getValue());
        }
    }

    /**
     * Must be set before setValue, because findSelectedOption reads it to decide how a List value
     * is read.
     */
    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    public void setValidationList(List<FormFieldValidation> validationList) {
        // Takes the first validation with a positive max: maxes 0, 3, 5 give 3. With none, the
        // earlier maxChoices is kept.
        if (validationList != null && validationList.size() > 0) {
            for (FormFieldValidation validation : validationList) {
                if (validation.max() > 0) {
                    this.maxChoices = validation.max();
                    break;
                }
            }
        }
    }
}
