/*
 * Lays out one child view per field, inserted and removed on the orders of its own presenter,
 * which every constructor creates and attaches. Callers hand field lists and values to the public
 * setters; the presenter calls back addItem, addSelectItem and removeItem. The form forwards
 * edits, focus changes and option fetches back to the presenter. Each child carries its FormField
 * as tag, which is how values are collected, errors are routed and sub-field events are matched.
 * Select views sit inside a label wrapper, so every lookup unwraps it through getFieldView.
 * EventBus registration follows window attachment so sub-field choices made in a dialog come back
 * here.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views;

import android.content.Context;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormFieldTemplate;
import com.jaldevan.balthazar.android.core.model.form.FormFieldType;
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueBooleanThreeStates;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueDate;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.forms.DatePickerDialogFragment;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldAutocompleteTextType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldCheckboxType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldChekboxRGPDType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldImageType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldPasswordType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldPhoneType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldSelectListType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldSelectType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldTextType;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldView;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.FormFieldUtils;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.OnFieldFetchApiCallFocusedListener;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.OnSelectValueChangedListener;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.StaticTextView;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield.BalthazarFormSubFieldDialogFragment;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield.OnSubFieldOptionsSelectedEvent;
import com.jaldevan.balthazar.android.ui.others.singlePost.SinglePostActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * A form: one child view per displayed field, in the order of the presenter's displayed fields.
 * The presenter decides which fields show and whether the form is valid; the listener hears of
 * validity, single choices and fetch failures.
 */
public class BalthazarFormView extends LinearLayout implements BalthazarFormMvp.IBalthazarFormView, OnSelectValueChangedListener, OnFieldFetchApiCallFocusedListener {

    public interface BalthazarFormListener {
        void onFormValidityChanged(boolean isFormValid);

        /**
         * goingToNextPage asks to leave the step even when it has other fields.
         */
        void onSingleChoiceSelectClicked(FormField formField, FormFieldValue value, boolean goingToNextPage);

        /**
         * Relayed unchanged from the presenter through onSchoolContactAcceptanceChanged.
         */
        void onSchoolContactAcceptanceChanged(Boolean isAccepted, boolean isCurrentDegreeCollege);

        /**
         * Relayed when the presenter gives up on a field whose options could not be fetched.
         */
        void returnToPreviousStepAfterFetchError(FormField formField);
    }

    /**
     * Called only when a phone field gains focus, never when it loses it.
     */
    public interface PhoneFieldFocusListener {
        void onPhoneFieldFocused(BalthazarFormFieldPhoneType formFieldView);
    }

    /**
     * Matched against field names, ignoring case, by setSchoolContactAccepted.
     */
    private static final String SCHOOL_CONTACT_ACCEPTANCE_FIELD = "schoolContactAcceptance";

    /**
     * Holds field state and validity and calls back into this view; the two listeners below only
     * receive events.
     */
    private BalthazarFormMvp.IBalthazarFormPresenter presenter;
    private BalthazarFormListener balthazarFormListener;
    private PhoneFieldFocusListener phoneFieldFocusListener;

    public BalthazarFormView(Context context) {
        super(context);
        initView(context);
    }

    public BalthazarFormView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BalthazarFormView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Every constructor ends here, so the presenter is attached to this view before any public
        // method can run.
        presenter = new BalthazarFormPresenter(DatasourceFactory.loginDatasource(context));
        presenter.attachView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps a reattached view from registering twice, which EventBus refuses for the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // While off-window the form receives no sub-field events.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    // region Public API

    public void setBalthazarFormListener(BalthazarFormListener balthazarFormListener) {
        this.balthazarFormListener = balthazarFormListener;
    }

    public void setPhoneFieldFocusListener(PhoneFieldFocusListener phoneFieldFocusListener) {
        this.phoneFieldFocusListener = phoneFieldFocusListener;
    }

    public void setFormFieldList(List<FormField> fieldList, List<MediaWithFile> mediaList) {
        // A fresh empty map means no field starts with a value.
        setFormFieldList(fieldList, new HashMap<>(), mediaList);
    }

    /**
     * The values, by field name, are the ones shown first; the presenter keeps them up to date.
     */
    public void setFormFieldList(List<FormField> fieldList, Map<String, FormFieldValue> values, List<MediaWithFile> mediaList) {
        presenter.setFormFieldList(fieldList, values, mediaList);
    }

    /**
     * The linked fields are sent along with option fetches but never shown. Returns whether any
     * field is shown.
     */
    public boolean setFormFieldList(List<FormField> fieldList, Map<String, FormFieldValue> values, List<MediaWithFile> mediaList, List<FormField> linkedFieldList) {
        presenter.setFormFieldList(fieldList, values, mediaList, linkedFieldList);
        // Counted right after the presenter call, so it reflects the children added during that
        // call; linked fields add none.
        return getChildCount() > 0;
    }

    public void setLockedStepFormFieldList(List<FormField> lockedFieldList) {
        presenter.setLockedStepFormFieldList(lockedFieldList);
    }

    /**
     * The values of the fields shown, by field name; fields without a value are left out.
     */
    public Map<String, FormFieldValue> getValues() {
        // Example: children for "email" with a value, a static text, and a hidden "source" with no
        // value give a map with only "email".
        Map<String, FormFieldValue> values = new HashMap<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            BalthazarFormFieldView fieldView = getFieldView(child);
            // Needs both a FormField tag and an unwrapped field view; static text returns null and
            // never enters the map, while a hidden field with a value does.
            if (fieldView != null && child.getTag() instanceof FormField) {
                String name = ((FormField) child.getTag()).name();
                FormFieldValue value = fieldView.getValue();
                if (!TextUtils.isEmpty(name) && value != null) {
                    values.put(name, value);
                }
            }
        }
        return values;
    }

    public boolean isSingleSelectUniqueFieldDisplayed() {
        return presenter.isSingleSelectUniqueFieldDisplayed();
    }

    public boolean containsAccountKitPhoneField() {
        // Only direct children are checked, which finds phone views because createFieldView adds
        // them unwrapped.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BalthazarFormFieldPhoneType) {
                return true;
            }
        }
        return false;
    }

    public void refreshValidity() {
        // Passes true to the presenter's refresh; the presenter decides what that flag changes.
        presenter.refreshFormValidity(true);
    }

    /**
     * Ticks the school contact acceptance, as if the user had.
     */
    public void setSchoolContactAccepted() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            BalthazarFormFieldView fieldView = getFieldView(child);
            // Every shown field with that name is ticked, not only the first.
            if (fieldView != null && child.getTag() instanceof FormField
                    && SCHOOL_CONTACT_ACCEPTANCE_FIELD.equalsIgnoreCase(((FormField) child.getTag()).name())) {
                FormFieldValue value = FormFieldValueBooleanThreeStates.create(BooleanThreeState.TRUE);
                fieldView.setValue(value);
                // The presenter is told directly, as a user tick would tell it, so its values and
                // validity match the view.
                presenter.onFieldValueChanged((FormField) child.getTag(), value);
            }
        }
    }

    /**
     * The first image field shown, or null.
     */
    @Nullable
    public BalthazarFormFieldImageType getClickableImageView() {
        // Only direct children are checked; image views are added unwrapped.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BalthazarFormFieldImageType) {
                return (BalthazarFormFieldImageType) getChildAt(i);
            }
        }
        return null;
    }

    // endregion

    // region IBalthazarFormView

    @Override
    public void addItem(FormField field, FormFieldValue currentFieldValue, List<MediaWithFile> mediasList) {
        // Appends, since the current child count is the next free position.
        addItem(field, currentFieldValue, mediasList, getChildCount());
    }

    @Override
    public void addItem(FormField field, FormFieldValue currentFieldValue, List<MediaWithFile> mediasList, int position) {
        // The media list is not used for non-select fields; createFieldView picks the view from
        // the field type.
        addFieldView(createFieldView(field), field, currentFieldValue, position);
    }

    @Override
    public void addSelectItem(FormField field, FormFieldValue currentFieldValue, List<FormFieldOption> optionList, List<MediaWithFile> mediasList) {
        addSelectItem(field, currentFieldValue, optionList, mediasList, getChildCount());
    }

    /**
     * A field fetching its options, or with autocomplete, gets a picker; others show their options.
     */
    @Override
    public void addSelectItem(FormField field, FormFieldValue currentFieldValue, List<FormFieldOption> optionList, List<MediaWithFile> mediasList, int position) {
        Context context = getContext();
        View fieldView;
        // Branch order matters: a field that both fetches options and autocompletes gets the
        // fetching list view.
        if (field.isFetchApiCall()) {
            BalthazarFormFieldSelectListType selectListView = new BalthazarFormFieldSelectListType(context);
            selectListView.setFormField(field);
            selectListView.setOptionsFocusedListener(this);
            selectListView.setMultipleChoice(field.multiple());
            selectListView.setValidationList(field.validationList());
            selectListView.setOptions(optionList);
            selectListView.setLabel(field.label());
            selectListView.setRequired(field.required());
            selectListView.setOnValueChangedListener(this);
            fieldView = selectListView;
        } else if (field.autocomplete()) {
            BalthazarFormFieldAutocompleteTextType autocompleteView = new BalthazarFormFieldAutocompleteTextType(context);
            autocompleteView.setOptions(optionList);
            autocompleteView.setLabel(field.label() != null ? field.label() : "");
            autocompleteView.setRequired(field.required());
            autocompleteView.setOnValueChangedListener(this);
            fieldView = autocompleteView;
        } else {
            BalthazarFormFieldSelectType selectView = new BalthazarFormFieldSelectType(context);
            // The inner select needs its own tag because its listener callbacks pass the select
            // itself, while addFieldView tags only the label wrapper.
            selectView.setTag(field);
            selectView.setFormField(field);
            selectView.setOptionsFetchListener(this);
            // Grid layout only for the GRID template; any other template gets the list layout.
            selectView.setGridMode(FormFieldTemplate.GRID == field.template());
            selectView.setMultipleChoice(field.multiple());
            selectView.setNbDisplayMax(field.nbDisplayMax());
            selectView.setValidationList(field.validationList());
            // A null media list becomes an empty one.
            selectView.setOptions(optionList, mediasList != null ? mediasList : new ArrayList<>());
            selectView.setOnValueChangedListener(this);
            // Only this branch is wrapped, so getFieldView must unwrap it wherever values or
            // errors are read.
            fieldView = new LabeledFieldLayout(context, field.label(), selectView);
        }
        addFieldView(fieldView, field, currentFieldValue, position);
    }

    @Override
    public void removeItem(int position) {
        // Out-of-range positions are ignored instead of throwing; positions index children in
        // their current order.
        if (position >= 0 && position < getChildCount()) {
            removeViewAt(position);
        }
    }

    @Override
    public void removeAllItems() {
        removeAllViews();
    }

    @Override
    public void notifyFormValidityChanged(boolean isFormValid) {
        if (balthazarFormListener != null) {
            balthazarFormListener.onFormValidityChanged(isFormValid);
        }
    }

    @Override
    public void setFieldErrorState(FormField field, boolean error, String errorMessage) {
        // A field with no matching child, or a child with no field view, gets no error shown.
        View child = findChildForField(field);
        BalthazarFormFieldView fieldView = child != null ? getFieldView(child) : null;
        if (fieldView != null) {
            // A null message is passed as an empty string.
            fieldView.setErrorState(error, errorMessage != null ? errorMessage : "");
        }
    }

    @Override
    public void displaySubfieldSelection(FormField field, FormFieldValue value, FormFieldOption option) {
        // Opens only from a FragmentActivity context; otherwise nothing is shown.
        if (getContext() instanceof FragmentActivity) {
            try {
                BalthazarFormSubFieldDialogFragment.newInstance(field, value, option)
                        .show(((FragmentActivity) getContext()).getSupportFragmentManager(), BalthazarFormSubFieldDialogFragment.TAG);
            } catch (Exception e) {
                // Any exception from creating or showing the dialog is logged, and the selection
                // is not opened.
                Timber.e(e, "Cannot open the sub-field selection");
            }
        }
    }

    @Override
    public void onSelectSingleChoiceSelected(FormField formField, FormFieldValue value) {
        if (balthazarFormListener != null) {
            // false: a single choice by itself does not ask to leave a step that has other fields.
            balthazarFormListener.onSingleChoiceSelectClicked(formField, value, false);
        }
    }

    @Override
    public void onSchoolContactAcceptanceChanged(Boolean accept, boolean isCollege) {
        if (balthazarFormListener != null) {
            balthazarFormListener.onSchoolContactAcceptanceChanged(accept, isCollege);
        }
    }

    @Override
    public void returnToPreviousStepAfterFetchError(FormField failedField) {
        if (balthazarFormListener != null) {
            balthazarFormListener.returnToPreviousStepAfterFetchError(failedField);
        }
    }

    // endregion

    // region Field listeners

    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        // Untagged views skip the presenter but can still reach the phone check below.
        if (view.getTag() instanceof FormField) {
            presenter.onFieldFocusChange((FormField) view.getTag(), hasFocus);
        }
        // Fires only on gaining focus, and only for a direct phone view.
        if (hasFocus && view instanceof BalthazarFormFieldPhoneType && phoneFieldFocusListener != null) {
            phoneFieldFocusListener.onPhoneFieldFocused((BalthazarFormFieldPhoneType) view);
        }
    }

    @Override
    public void onValueChanged(View view, FormFieldValue formFieldValue) {
        if (view.getTag() instanceof FormField) {
            // Only tagged views reach the presenter; a view without a FormField tag has its change
            // dropped.
            presenter.onFieldValueChanged((FormField) view.getTag(), formFieldValue);
        }
    }

    @Override
    public void onSelectOptionSelected(View view, FormFieldValue formFieldValue, String optionValue) {
        if (view.getTag() instanceof FormField) {
            presenter.onFieldOptionSelected((FormField) view.getTag(), formFieldValue, optionValue);
        }
    }

    @Override
    public void onFieldFocused(View view, FormField formField, NetworkCallback<List<FormFieldOption>> callback) {
        // The field's callback goes to the presenter, which answers it with the fetched options or
        // a failure.
        presenter.onFetchApiCallNeeded(formField, callback);
    }

    @Override
    public void onFetchOptionsRetryFailed(FormField formField) {
        presenter.onFetchOptionsRetryFailed(formField);
    }

    /**
     * The sub-options chosen for an option of one of the select fields shown.
     */
    @Subscribe
    public void onSubFieldOptionsSelected(OnSubFieldOptionsSelectedEvent event) {
        // Matches by field identity or by name and display condition, so an event for another
        // form's field finds no child here.
        View child = findChildForField(event.formField);
        BalthazarFormFieldView fieldView = child != null ? getFieldView(child) : null;
        if (fieldView instanceof BalthazarFormFieldSelectType) {
            // Safe to cast: findChildForField returns only children tagged with a FormField.
            FormField field = (FormField) child.getTag();
            ((BalthazarFormFieldSelectType) fieldView).setSelectedSubFieldValues(event.optionValue, event.subFieldValues, true);
            FormFieldValue value = fieldView.getValue();
            presenter.onFieldValueChanged(field, value);
            // Single-choice selects also report the pick to the listener, as a direct choice does;
            // multiple-choice ones only update the presenter.
            if (!field.multiple()) {
                onSelectSingleChoiceSelected(field, value);
            }
        }
    }

    // endregion

    // region Private

    private View createFieldView(FormField field) {
        Context context = getContext();
        // A null type is built as a plain text field.
        FormFieldType type = field.type() != null ? field.type() : FormFieldType.TEXT;
        switch (type) {
            case CHECKBOX:
                // Both checkbox variants get the logged user; the RGPD template only switches the
                // class used.
                User user = DatasourceFactory.getUserSessionManager(context).getLoggedUser();
                if (FormFieldTemplate.RGPD == field.template()) {
                    BalthazarFormFieldChekboxRGPDType rgpdView = new BalthazarFormFieldChekboxRGPDType(context);
                    rgpdView.setCurrentUser(user);
                    rgpdView.setLabel(field.label(), field.labelLinks());
                    rgpdView.setOnValueChangedListener(this);
                    return rgpdView;
                }
                BalthazarFormFieldCheckboxType checkboxView = new BalthazarFormFieldCheckboxType(context);
                checkboxView.setCurrentUser(user);
                checkboxView.setLabel(field.label(), field.labelLinks());
                checkboxView.setOnValueChangedListener(this);
                return checkboxView;
            case PHONE:
                BalthazarFormFieldPhoneType phoneView = new BalthazarFormFieldPhoneType(context);
                phoneView.setLabel(field.label() != null ? field.label() : "");
                phoneView.setRequired(field.required());
                phoneView.setOnValueChangedListener(this);
                return phoneView;
            case IMAGE:
            case IMAGE_SMALL:
                // The flag marks the small variant for IMAGE_SMALL; IMAGE passes false.
                BalthazarFormFieldImageType imageView = new BalthazarFormFieldImageType(context, FormFieldType.IMAGE_SMALL == type);
                imageView.setOnValueChangedListener(this);
                return imageView;
            case STATIC_TEXT:
                return new StaticTextFieldView(context, field);
            case HIDDEN:
                return new HiddenFieldView(context);
            case DATE:
                // TYPE_NULL keeps the soft keyboard away, since the date comes from the picker.
                return createTextView(new DateFieldView(context), field, InputType.TYPE_NULL);
            case SECURE_TEXT:
                return createTextView(new BalthazarFormFieldPasswordType(context), field, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            case EMAIL:
                return createTextView(new BalthazarFormFieldTextType(context), field, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            case TEXT_NUMBER:
                return createTextView(new BalthazarFormFieldTextType(context), field, InputType.TYPE_CLASS_NUMBER);
            default:
                // Any other type, TEXT included, becomes sentence-capitalised text.
                return createTextView(new BalthazarFormFieldTextType(context), field, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
    }

    private View createTextView(BalthazarFormFieldTextType textView, FormField field, int inputType) {
        textView.setInputType(inputType);
        textView.setLabel(field.label());
        textView.setRequired(field.required());
        textView.setOnValueChangedListener(this);
        return textView;
    }

    private void addFieldView(View fieldView, FormField field, FormFieldValue value, int position) {
        // The tag is set before adding, so the child is identifiable as soon as it exists; the
        // value is applied once it is in the layout.
        fieldView.setTag(field);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.spacing_small);
        // Position is clamped into range: with 3 children, -1 becomes 0 and 7 becomes 3, an
        // append.
        addView(fieldView, Math.min(Math.max(position, 0), getChildCount()), params);
        BalthazarFormFieldView formFieldView = getFieldView(fieldView);
        if (formFieldView != null) {
            formFieldView.setValue(value);
        }
    }

    @Nullable
    private static BalthazarFormFieldView getFieldView(View child) {
        // Direct field views are returned as they are; label wrappers give their inner view;
        // anything else gives null.
        if (child instanceof BalthazarFormFieldView) {
            return (BalthazarFormFieldView) child;
        } else if (child instanceof LabeledFieldLayout) {
            return ((LabeledFieldLayout) child).fieldView;
        }
        return null;
    }

    /**
     * The child showing this field, matched by name and display condition as the presenter does.
     */
    @Nullable
    private View findChildForField(FormField field) {
        if (field == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof FormField) {
                FormField childField = (FormField) child.getTag();
                // Identity matches first; otherwise names match ignoring case and display
                // conditions must be the same reference, so two "city" fields under different
                // conditions stay apart.
                if (childField == field || (field.name() != null && field.name().equalsIgnoreCase(childField.name())
                        && childField.displayCondition() == field.displayCondition())) {
                    return child;
                }
            }
        }
        return null;
    }

    // endregion

    // region Field views with no class of their own

    /**
     * A field view under its label.
     */
    private static class LabeledFieldLayout extends LinearLayout {

        /**
         * The wrapped view, exposed so getFieldView can reach values and errors through the
         * wrapper.
         */
        private final BalthazarFormFieldView fieldView;

        LabeledFieldLayout(Context context, String label, View fieldView) {
            super(context);
            setOrientation(VERTICAL);
            // The cast means only field views can be wrapped; any other view throws here.
            this.fieldView = (BalthazarFormFieldView) fieldView;
            // A null or empty label adds no text view, leaving the field alone in the wrapper.
            if (!TextUtils.isEmpty(label)) {
                TextView labelTextView = new AppCompatTextView(context);
                labelTextView.setText(label);
                addView(labelTextView);
            }
            addView(fieldView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Text of the form, with links to posts; it has no value.
     */
    private static class StaticTextFieldView extends AppCompatTextView implements BalthazarFormFieldView, StaticTextView {

        StaticTextFieldView(Context context, FormField field) {
            super(context);
            User user = DatasourceFactory.getUserSessionManager(context).getLoggedUser();
            String label = field.label() != null ? field.label() : "";
            // Links in the label are built for the logged user, and their clicks come back to
            // onLabelLinkClicked.
            setText(FormFieldUtils.createStaticTextSpannable(new SpannableStringBuilder(label), this, field.labelLinks(), user));
            // Without this movement method the link spans would not react to taps.
            setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public FormFieldValue getValue() {
            // Always null, so getValues never collects static text.
            return null;
        }

        @Override
        public void setValue(FormFieldValue value) {
        }

        @Override
        public void setErrorState(boolean isInError, String errorMessage) {
        }

        @Override
        public void onLabelLinkClicked(String linkTag) {
            // The link tag is passed to the single-post screen to pick the post.
            getContext().startActivity(SinglePostActivity.getSinglePostStartingIntent(getContext(), linkTag));
        }
    }

    /**
     * Not shown; only carries its value.
     */
    private static class HiddenFieldView extends View implements BalthazarFormFieldView {

        private FormFieldValue value;

        HiddenFieldView(Context context) {
            super(context);
            // GONE takes no space in the form, yet the child still counts in getChildCount and
            // getValues.
            setVisibility(GONE);
        }

        @Override
        public FormFieldValue getValue() {
            return value;
        }

        @Override
        public void setValue(FormFieldValue value) {
            // Kept as given, so getValues returns exactly what was last set, null included.
            this.value = value;
        }

        @Override
        public void setErrorState(boolean isInError, String errorMessage) {
        }
    }

    /**
     * A date picked in a date picker dialog, shown in the local short format.
     */
    private static class DateFieldView extends BalthazarFormFieldTextType implements DatePickerDialogFragment.DatePickerDialogListener {

        /**
         * The picked date itself; the text shown is derived from it on each setValue.
         */
        private Date date;

        DateFieldView(Context context) {
            super(context);
            View editText = findViewById(R.id.form_field_text_edittext);
            // The text cannot be typed into; a tap on it or on the whole field opens the picker
            // instead.
            editText.setFocusable(false);
            editText.setOnClickListener(v -> openDatePicker());
            setOnClickListener(v -> openDatePicker());
        }

        private void openDatePicker() {
            if (getContext() instanceof FragmentActivity) {
                Calendar calendar = null;
                // A stored date preselects the picker; with none, a null calendar is passed.
                if (date != null) {
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                }
                DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstanceSpinner(calendar);
                dialog.setListener(this);
                dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), DatePickerDialogFragment.TAG);
            }
        }

        @Override
        public void onDateSet(Calendar calendar) {
            setValue(FormFieldValueDate.create(calendar.getTime()));
            // setValue is silent, the user's choice is not
            if (onValueChangedListener != null) {
                onValueChangedListener.onValueChanged(this, getValue());
                // Reporting focus as lost, as leaving a typed field would, lets the presenter
                // handle the field as finished.
                onValueChangedListener.onFocusChanged(this, false);
            }
        }

        @Override
        public FormFieldValue getValue() {
            // Built from the stored date rather than the shown text, so the presenter gets a date
            // value, not a string.
            return date != null ? FormFieldValueDate.create(date) : null;
        }

        @Override
        public void setValue(FormFieldValue value) {
            // A null value, or one not holding a Date, clears the field.
            date = value != null && value.value() instanceof Date ? (Date) value.value() : null;
            // The parent only shows text, formatted in the default locale's short date style.
            super.setValue(date != null ? FormFieldValueString.create(DateFormat.getDateInstance(DateFormat.SHORT).format(date)) : null);
        }
    }

    // endregion
}
