/*
 * Renders a form select field as a grid of inflated option views, one column or two in grid mode,
 * tracks which options are selected, and turns that selection into a single or multiple select
 * value. Options arrive either directly through setOptions or, when the form field is marked for
 * an API fetch, from a listener asked on attachment to window, which reports back through
 * onSuccess or onError on this view. Selection state lives in selectedViewList, whose entries are
 * the option views themselves, each tagged with its option value string, while subfield values per
 * option sit in a separate map and are shown under the option. Lists longer than the display
 * maximum start collapsed behind a show-more button, and a max validation disables unselected
 * options once the limit is reached. A value that matches no option yet is held and applied again
 * after a successful fetch.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.FormField;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormFieldValidation;
import com.jaldevan.balthazar.android.core.model.form.FormSubField;
import com.jaldevan.balthazar.android.core.model.form.FormSubFieldOption;
import com.jaldevan.balthazar.android.core.model.form.FormType;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.select.FormFieldValueMultipleSelect;
import com.jaldevan.balthazar.android.core.model.form.values.select.FormFieldValueSelect;
import com.jaldevan.balthazar.android.core.model.form.values.select.FormFieldValueSingleSelect;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.ErrorUtils;
import com.jaldevan.balthazar.android.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class BalthazarFormFieldSelectType extends GridLayout implements BalthazarFormFieldView, View.OnClickListener, NetworkCallback<List<FormFieldOption>> {

    /**
     * Column count used when grid mode is on; otherwise the grid has a single column.
     */
    private static final int GRID_MODE_COLUMNS_COUNT = 2;

    private OnValueChangedListener onValueChangedListener = null;
    private OnFieldFetchApiCallFocusedListener optionsFetchListener;
    private int iconWidth;
    private int iconHeight;
    private int unselectedIconTintColor;
    private int unselectedTextColor;
    private int selectedIconTintColor;
    private int selectedTextColor;
    private int disabledIconTintColor;
    /**
     * Medias passed to the last setOptions call; onSuccess reuses this list for fetched options
     * because the callback carries only options.
     */
    private List<MediaWithFile> medialList = new ArrayList<>();
    private boolean multipleChoice;
    /**
     * Selected option views in selection order; in single choice it holds at most one view because
     * selectView clears it before adding.
     */
    private List<View> selectedViewList = new ArrayList<>();
    private boolean gridMode = false;
    /**
     * Subfield values recorded per option value, filled by refreshViewWithValue and read by
     * getValue and refreshView; entries stay after an option is deselected, and getValue reads
     * only those of selected options.
     */
    private Map<String, List<String>> optionSubFieldValues = new HashMap<>();
    /**
     * Media lookup by media id, filled in setOptions and read when each option view loads its
     * icon; entries accumulate across calls.
     */
    private Map<String, MediaWithFile> optionMedias = new HashMap<>();
    private boolean tintIconEnabled = true;
    /**
     * First validation with a positive max, set by setValidationList; while null, multiple
     * selections have no limit.
     */
    private FormFieldValidation maxValidation = null;
    /**
     * Number of options shown before the show-more button; zero or less switches mode to EXPANDED
     * through setNbDisplayMax.
     */
    private int nbDisplayMax = 0;
    private MODE mode = MODE.COLLAPSED;
    /**
     * True while a show-more view is the last child, so setUnselectedViewEnabled can leave it out.
     */
    private boolean hasShowMore = false;

    //we keep formField object to fetch options when the field is attached
    private FormField formField;
    // if member value is positioned before options have been fetched
    private FormFieldValue pendingMemberFieldValue;
    private FormType formViewType;

    public BalthazarFormFieldSelectType(Context context) {
        super(context);
        initView(context);
    }

    public BalthazarFormFieldSelectType(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BalthazarFormFieldSelectType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Linear search for the subfield option whose value equals subFieldValue, returning its title,
     * or an empty string when the list is null or nothing matches; subFieldValue must not be null
     * since equals is called on it.
     */
    private static String getSubfieldTitle(List<FormSubFieldOption> subFieldOptions, String subFieldValue) {
        if (subFieldOptions != null) {
            for (int i = 0, ii = subFieldOptions.size(); i < ii; i++) {
                FormSubFieldOption subFieldOption = subFieldOptions.get(i);
                if (subFieldValue.equals(subFieldOption.value())) {
                    return subFieldOption.title();
                }
            }
        }
        return "";
    }

    /**
     * Caches the colors used by the three option styles: the unselected icon tint follows the
     * theme's main color, selected icon and text are white, and disabled icons are grey.
     */
    private void initView(Context context) {
        setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        unselectedIconTintColor = AppThemeManager.INSTANCE.getMainColor();
        unselectedTextColor = UIUtils.getTextColorFromStyle(getContext(), R.style.FormField_OptionText);
        selectedIconTintColor = ContextCompat.getColor(getContext(), R.color.colorWhite);
        selectedTextColor = ContextCompat.getColor(getContext(), R.color.colorWhite);
        disabledIconTintColor = ContextCompat.getColor(getContext(), R.color.colorGrey);
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    @Override
    public void setErrorState(boolean isError, String message) {}

    /**
     * The same dimension resource is used for icon width and height, so icons are square.
     */
    public void setOptions(@NonNull List<FormFieldOption> options, @NonNull List<MediaWithFile> medias) {
        int defaultIconSize = getContext().getResources().getDimensionPixelOffset(R.dimen.form_field_select_image_size);
        setOptions(options, medias, defaultIconSize, defaultIconSize);
    }

    /**
     * Inflates one option view, fills its title and icon, styles it as unselected and appends it
     * as the last child; the option value becomes the view tag, which every lookup in this class
     * matches against.
     */
    private void addOptionView(@NonNull FormFieldOption option, int viewVisibility) {
        int viewLayout = gridMode ? R.layout.view_form_field_select_option_for_grid : R.layout.view_form_field_select_option;
        View optionView = LayoutInflater.from(getContext()).inflate(viewLayout, this, false);

        ImageView imageView = getOptionImageView(optionView);
        TextView textView = getOptionTextView(optionView);
        String textString = FormUtils.removeMasterSuffix(option.title());
        textView.setText(textString);

        // Options without a title hide their text view so only the icon takes space.
        textView.setVisibility(TextUtils.isEmpty(textString) ? View.GONE : View.VISIBLE);
        // Icons are shown only when the option has an icon media and the form type is not
        // LEAD_SPONSOR; otherwise the image view is gone.
        if (formViewType != FormType.LEAD_SPONSOR && option.iconMedia() != null) {
            imageView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // If the inflated image view has no layout params, LinearLayout params are created; in
            // both cases they are then sized to the icon size.
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            }
            layoutParams.width = iconWidth;
            layoutParams.height = iconHeight;
            imageView.setLayoutParams(layoutParams);

            ContentChild content = option.iconMedia();
            // Loading needs a media found in optionMedias under the icon's id, so setOptions must
            // fill the map before it adds option views.
            if (content != null && !TextUtils.isEmpty(content.getId()) && optionMedias.containsKey(content.getId())) {
                try {
                    MediaWithFile mediaWithFile = optionMedias.get(content.getId());
                    // A local file that exists is preferred; the download URL is used only when no
                    // existing file is available, and both are resized to the icon size and scaled
                    // to fit inside it.
                    if (mediaWithFile != null && mediaWithFile.getMediaFile() != null && mediaWithFile.isFileExists()) {
                        Picasso.get().load(mediaWithFile.getMediaFile())
                                .centerInside()
                                .resize(iconWidth, iconHeight)
                                .into(imageView);
                    } else if (mediaWithFile != null && mediaWithFile.getMedia() != null) {
                        Picasso.get().load(mediaWithFile.getMedia().downloadUrl())
                                .centerInside()
                                .resize(iconWidth, iconHeight)
                                .into(imageView);
                    }
                } catch (Exception e) {
                    // Any exception while loading is only logged, so the option is still added,
                    // without an image.
                    Timber.e("Could not load icon");
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        // New options always start with the unselected look; selected styling comes later from
        // selectView.
        applyUnselectedStyle(optionView);
        optionView.setOnClickListener(this);
        optionView.setTag(option.value());
        optionView.setVisibility(viewVisibility);
        addView(optionView);
    }

    /**
     * Appends the button view after all options; its click expands from startIndex, the index of
     * the first hidden option. Example: 7 options with a display max of 3 give options at children
     * 0 to 6, the show-more view at child 7, and startIndex 3.
     */
    private void addShowMoreView(int startIndex) {
        hasShowMore = true;
        int viewLayout = gridMode ? R.layout.view_form_field_select_show_more_span_2col : R.layout.view_form_field_select_show_more;
        View showMoreView = LayoutInflater.from(getContext()).inflate(viewLayout, this, false);
        View button = showMoreView.findViewById(R.id.show_more_button);
        button.setOnClickListener(v -> expandWith(startIndex));

        addView(showMoreView);
    }

    /**
     * Runs only from the show-more button click.
     */
    private void expandWith(int startIndex) {
        // The show-more view, when present, is always the last child, so it is removed first;
        // after that every child from startIndex on is an option hidden by setOptions and is made
        // visible. Mode stays COLLAPSED here, but hasShowMore is cleared so callers of
        // setUnselectedViewEnabled cover every child after expanding.
        if (getChildCount() > 0) { removeViewAt(getChildCount() - 1); }
        hasShowMore = false;
        if (getChildCount() > startIndex) {
            for (int i = startIndex; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the icon size and medias, clamps the display max to the option count, sets the grid's
     * columns and rows, indexes medias by id, then adds one option view per option, hiding those
     * past the display limit. Existing children are not removed, so each call appends to what is
     * already in the grid.
     */
    public void setOptions(@NonNull List<FormFieldOption> options, @NonNull List<MediaWithFile> medias, int iconWidth, int iconHeight) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.medialList = medias;

        if (options != null) {
            final int nbOptions = options.size();
            // Clamping turns a display max of 5 with 3 options into 3, and with no options into 0,
            // which switches mode to EXPANDED.
            setNbDisplayMax(Math.min(nbDisplayMax, nbOptions));
            // Example: 10 options with a display max of 4 while collapsed show options 0 to 3, add
            // options 4 to 9 as GONE, and add a show-more view with start index 4.
            int nbDisplayed = mode == MODE.EXPANDED ? nbOptions : nbDisplayMax;

            int columnCount = gridMode ? GRID_MODE_COLUMNS_COUNT : 1;
            setColumnCount(columnCount);
            setRowCount(nbOptions / columnCount);

            // Medias must be indexed before the option views are created, because addOptionView
            // looks their icons up in optionMedias.
            for (int i = 0; i < medias.size(); i++) {
                MediaWithFile mediaWithFile = medias.get(i);
                if (mediaWithFile.getMedia() != null && !TextUtils.isEmpty(mediaWithFile.getMedia().getId())) {
                    optionMedias.put(mediaWithFile.getMedia().getId(), mediaWithFile);
                }
            }

            for (int i = 0; i < nbOptions; i++) {
                addOptionView(options.get(i), i < nbDisplayed ? VISIBLE : GONE);
            }
            // A show-more view is added only when some options were hidden, which can happen only
            // in COLLAPSED mode.
            if (nbDisplayed < nbOptions) {
                addShowMoreView(nbDisplayed);
            }
        }
        // For fetched fields the options are written back to the FormField, including when
        // onSuccess calls this method.
        if (formField != null && formField.isFetchApiCall()) {
            formField.setFetchedOptions(options);
        }
    }

    /**
     * Records the subfield values for the first child tagged optionValue and refreshes its
     * subfield text; with the flag set and no subfield values the option is also selected. No
     * match does nothing, and optionValue must not be null.
     */
    public void setSelectedSubFieldValues(String optionValue, List<String> subFieldValues, boolean selectEvenIfEmptySubfieldValues) {
        for (int i = 0, ii = getChildCount(); i < ii; i++) {
            View childView = getChildAt(i);
            if (optionValue.equals(childView.getTag())) {
                refreshViewWithValue(childView, subFieldValues);
                if (selectEvenIfEmptySubfieldValues && (subFieldValues == null || subFieldValues.size() == 0)) {
                    // In multiple choice selectView toggles, so this call deselects an option that
                    // is already selected.
                    selectView(childView);
                }
                break;
            }
        }
    }

    @Override
    @Nullable
    public FormFieldValue getValue() {
        // Returns null when nothing is selected. Multiple choice lists the selected values in
        // selection order and includes subfield values only for options whose list is non-empty.
        if (selectedViewList != null && selectedViewList.size() > 0) {
            if (multipleChoice) {
                List<String> selectedOptionValues = new ArrayList<>();
                Map<String, List<String>> subFieldValues = new HashMap<>();
                for (int i = 0, ii = selectedViewList.size(); i < ii; i++) {
                    String optionValue = (String) selectedViewList.get(i).getTag();
                    selectedOptionValues.add(optionValue);
                    List<String> foundSubFieldValues = optionSubFieldValues.get(optionValue);
                    if (foundSubFieldValues != null && foundSubFieldValues.size() > 0) {
                        subFieldValues.put(optionValue, foundSubFieldValues);
                    }
                }
                return FormFieldValueMultipleSelect.create(selectedOptionValues, subFieldValues);
            } else {
                // Single choice keeps at most one view in the list, so the first entry is the
                // selection; its recorded subfield values are included, or an empty list.
                String optionValue = (String) selectedViewList.get(0).getTag();
                List<String> foundSubFieldValues = optionSubFieldValues.get(optionValue);
                return FormFieldValueSingleSelect.create(optionValue, foundSubFieldValues != null ? foundSubFieldValues : new ArrayList<>());
            }
        } else {
            return null;
        }
    }

    @Override
    public void setValue(@Nullable FormFieldValue value) {
        // doSetValue reports whether any child matched; when none did, a field that is not fetched
        // retries with its own member value, and otherwise a non-null value is held for onSuccess.
        boolean isSet = doSetValue(value);
        if (!isSet && formField != null && !formField.isFetchApiCall() && formField.memberValue() != null) {
            // fall back to the field's own member value
            doSetValue(formField.memberValue());
        } else if (!isSet && value != null) {
            // if member value is positioned before options have been fetched, let's save it for when options are fetched
            pendingMemberFieldValue = value;
        }
    }

    /**
     * Selects children whose tag matches the value: a String value selects the first match, and a
     * List value selects every match in multiple choice or only the first in single choice.
     * Earlier selections are not cleared first, and in multiple choice selectView toggles, so a
     * matching option that is already selected ends up deselected.
     */
    private boolean doSetValue(@Nullable FormFieldValue value) {
        boolean hasSelectedOption = false;

        if (value != null) {
            if (value.value() instanceof String) {
                String stringValue = (String) value.value();
                for (int i = 0, ii = getChildCount(); i < ii; i++) {
                    View childView = getChildAt(i);
                    if (stringValue.equals(childView.getTag())) {
                        if (value instanceof FormFieldValueSelect) {
                            // For select values the option's subfield values are taken from the
                            // value and recorded before the view is selected.
                            refreshViewWithValue(childView, (FormFieldValueSelect) value);
                        }
                        selectView(childView);
                        hasSelectedOption = true;
                        break;
                    }
                }
            } else if (value.value() instanceof List) {
                List listValue = (List) value.value();
                for (int i = 0, ii = getChildCount(); i < ii; i++) {
                    View childView = getChildAt(i);
                    if (listValue.contains(childView.getTag())) {
                        if (value instanceof FormFieldValueSelect) {
                            refreshViewWithValue(childView, (FormFieldValueSelect) value);
                        }
                        selectView(childView);
                        hasSelectedOption = true;
                        if (!multipleChoice) {
                            break;
                        }
                    }
                }
            }
        }
        // Runs even when nothing matched, so the enabled state of unselected options follows the
        // current selection count.
        checkMaxChoices();
        return hasSelectedOption;
    }

    @Override
    public void onClick(View v) {
        // Only option views are given this listener; the check makes sure the clicked view is a
        // direct child of this grid.
        if (v.getParent().equals(this)) {
            // True only when the view became selected, false when a multiple choice option was
            // toggled off.
            boolean viewWasSelectedDuringTouch = selectView(v);
            if (onValueChangedListener != null) {
                FormFieldValue formFieldValue = getValue();
                onValueChangedListener.onValueChanged(this, formFieldValue);
                onValueChangedListener.onFocusChanged(this, false);
                //  Only call onSelectValueChangedListener if the option became selected
                if (viewWasSelectedDuringTouch && onValueChangedListener instanceof OnSelectValueChangedListener) {
                    //ensure that subfield options text is refreshed when option is selected
                    refreshView(v);
                    //attach the full form field to the select value
                    if (formFieldValue instanceof FormFieldValueSelect) {
                        ((FormFieldValueSelect) formFieldValue).setFormFieldFull(formField);
                    }
                    ((OnSelectValueChangedListener) onValueChangedListener).onSelectOptionSelected(this, formFieldValue, (String) v.getTag());
                }

            }
            // Checked again after every click, so reaching the max disables the other options and
            // deselecting one enables them again.
            checkMaxChoices();
        }
    }


    /**
     * Applies only in multiple choice with a max validation. Example: with a max of 3, selecting a
     * third option disables every unselected one, and dropping back to 2 enables them again.
     */
    private void checkMaxChoices() {
        if (multipleChoice && maxValidation != null) {
            if (selectedViewList.size() < maxValidation.max()) {
                setUnselectedViewEnabled(true);
            } else {
                setUnselectedViewEnabled(false);
            }
        }
    }

    /**
     * Skips selected views and views already in the wanted state; the others get the disabled or
     * unselected style, and setEnabled(false) stops a disabled view from delivering clicks.
     */
    private void setUnselectedViewEnabled(boolean isEnabled) {
        int nbViews = getChildCount();
        // While collapsed with a show-more view, the last child is that view, which has no option
        // text or image view, so it is left out.
        if( hasShowMore && mode == MODE.COLLAPSED) {
            nbViews = nbViews -1;
        }
        for (int i = 0; i < nbViews; i++) {
            View view = getChildAt(i);
            boolean isSelected = selectedViewList.indexOf(view) >= 0;
            if (!isSelected && view.isEnabled() != isEnabled) {
                if (!isEnabled) {
                    applyDisabledStyle(view);
                } else {
                    applyUnselectedStyle(view);
                }
                view.setEnabled(isEnabled);
            }
        }
    }

    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    /**
     * Zero or less means every option is shown; nothing here sets mode back to COLLAPSED once it
     * is EXPANDED.
     */
    public void setNbDisplayMax(int nbDisplayMax) {
        this.nbDisplayMax = nbDisplayMax;
        if (this.nbDisplayMax <= 0) {
            this.mode = MODE.EXPANDED;
        }
    }

    /**
     * Keeps the first validation with a positive max; validations with a max of zero or less are
     * ignored, and a null or empty list leaves the current one unchanged.
     */
    public void setValidationList(List<FormFieldValidation> validations) {
        if (validations != null && validations.size() > 0) {
            for (FormFieldValidation validation : validations) {
                if (validation.max() > 0) {
                    this.maxValidation = validation;
                    break;
                }
            }
        }
    }

    /**
     * In single choice the previous selection is unstyled and cleared first, so the view is always
     * added and true is returned, even when the click is on the option already selected. In
     * multiple choice a selected view is removed and unstyled, returning false; otherwise it is
     * added, returning true.
     */
    private boolean selectView(@NonNull View view) {
        boolean selectedStateChanged = false;
        if (!multipleChoice && selectedViewList != null && selectedViewList.size() > 0) {
            View lastSelectedView = selectedViewList.get(0);
            applyUnselectedStyle(lastSelectedView);
            selectedViewList.clear();
        }
        int viewIndexInSelectedViews = selectedViewList.indexOf(view);
        if (multipleChoice && viewIndexInSelectedViews >= 0) {
            selectedViewList.remove(viewIndexInSelectedViews);
            applyUnselectedStyle(view);
        } else {
            selectedViewList.add(view);
            selectedStateChanged = true;
            applySelectedStyle(view);
        }
        return selectedStateChanged;
    }

    /**
     * Matches the unselected style except for the grey icon tint and 30 percent opacity; subfield
     * text is hidden in both.
     */
    private void applyDisabledStyle(View view) {
        UIUtils.setViewBackground(getContext(), view, R.drawable.border_card_pale_grey_radius_8dp);
        ImageView imageView = getOptionImageView(view);
        if (tintIconEnabled) {
            imageView.setColorFilter(disabledIconTintColor);
        } else {
            imageView.setColorFilter(null);
        }
        TextView textView = getOptionTextView(view);
        textView.setTextColor(unselectedTextColor);
        TextView subfieldsView = getSubFieldOptionsTextView(view);
        subfieldsView.setVisibility(View.GONE);
        view.setAlpha(0.3f);
    }

    private void applyUnselectedStyle(View view) {
        UIUtils.setViewBackground(getContext(), view, R.drawable.border_card_pale_grey_radius_8dp);
        ImageView imageView = getOptionImageView(view);
        if (tintIconEnabled) {
            imageView.setColorFilter(unselectedIconTintColor);
        } else {
            imageView.setColorFilter(null);
        }
        TextView textView = getOptionTextView(view);
        textView.setTextColor(unselectedTextColor);
        TextView subfieldsView = getSubFieldOptionsTextView(view);
        subfieldsView.setVisibility(View.GONE);
        view.setAlpha(1.0f);
    }

    /**
     * The background is tinted with the theme's main color. Unlike the other two styles, subfield
     * text visibility is left alone here; refreshView decides it.
     */
    private void applySelectedStyle(View view) {
        Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.orange_radius_8dp);
        DrawableCompat.setTint(backgroundDrawable, AppThemeManager.INSTANCE.getMainColor());
        UIUtils.setViewBackground(getContext(), view, backgroundDrawable);
        ImageView imageView = getOptionImageView(view);
        if (tintIconEnabled) {
            imageView.setColorFilter(selectedIconTintColor);
        } else {
            imageView.setColorFilter(null);
        }
        TextView textView = getOptionTextView(view);
        textView.setTextColor(selectedTextColor);
        view.setAlpha(1.0f);
    }

    /**
     * Takes the subfield values for this view's option out of the select value and records them.
     */
    private void refreshViewWithValue(@NonNull View view, FormFieldValueSelect formFieldValueSelect) {
        List<String> subFieldValues = formFieldValueSelect.subFieldValuesForOption((String) view.getTag());
        refreshViewWithValue(view, subFieldValues);
    }

    private void refreshViewWithValue(@NonNull View view, List<String> subFieldValues) {
        String optionValue = (String) view.getTag();
        // A null list is stored as is and replaces any earlier entry for the option.
        optionSubFieldValues.put(optionValue, subFieldValues);
        refreshView(view);
    }

    /**
     * Shows the subfield titles under an option only when the FormField stored as this grid's tag
     * has an option with that value and a subfield, and hides the text otherwise. The option
     * lookup reads the grid's tag, not the formField field.
     */
    private void refreshView(View view) {
        String optionValue = (String) view.getTag();
        List<String> subFieldValues = optionSubFieldValues.get(optionValue);
        TextView textView = getSubFieldOptionsTextView(view);
        Object currentTag = getTag();
        FormFieldOption option = null;
        if (currentTag instanceof FormField) {
            List<FormFieldOption> options = ((FormField) currentTag).options();
            if (options != null) {
                for (int i = 0, ii = options.size(); i < ii; i++) {
                    FormFieldOption formFieldOption = options.get(i);
                    if (formFieldOption != null && optionValue.equals(formFieldOption.value())) {
                        option = formFieldOption;
                        break;
                    }
                }
            }
        }
        FormSubField subField = option != null ? option.subField() : null;
        if (subField != null) {
            // Example: values a and b whose subfield titles are A and B are shown as "A, B".
            String display = createSubFieldOptionsText(subFieldValues, subField.options());
            textView.setText(display);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private TextView getOptionTextView(@NonNull View optionView) {
        return optionView.findViewById(R.id.form_field_select_textview);
    }

    private ImageView getOptionImageView(@NonNull View optionView) {
        return optionView.findViewById(R.id.form_field_select_imageview);
    }

    private TextView getSubFieldOptionsTextView(@NonNull View optionView) {
        return optionView.findViewById(R.id.form_field_select_subfields_textview);
    }

    /**
     * Joins the titles for the values with ", " in value order; a value with no matching subfield
     * option adds an empty string, so x then b with only b known gives ", B". A null or empty list
     * gives "".
     */
    private String createSubFieldOptionsText(@Nullable List<String> subFieldValues, List<FormSubFieldOption> subFieldOptions) {
        if (subFieldValues != null && !subFieldValues.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder(getSubfieldTitle(subFieldOptions, subFieldValues.get(0)));
            for (int i = 1, ii = subFieldValues.size(); i < ii; i++) {
                stringBuilder.append(", ").append(getSubfieldTitle(subFieldOptions, subFieldValues.get(i)));
            }
            return stringBuilder.toString();
        } else {
            return "";
        }
    }

    public void setFormViewType(FormType formViewType) {
        this.formViewType = formViewType;
    }

    public void setTintIconEnabled(boolean tintIconEnabled) {
        this.tintIconEnabled = tintIconEnabled;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attachment, but a fetch happens only while no option views exist.
        doFetchOptions(false);
    }

    // asks the listener to fetch options when the field's options come from an API call
    private void doFetchOptions(boolean forceRefetch) {
        // formField must be set before attachment, since it is dereferenced whenever a fetch
        // listener is present. Without forceRefetch, nothing is fetched once option views exist.
        if (optionsFetchListener != null && formField.isFetchApiCall() && (forceRefetch || getChildCount() == 0)) {
            optionsFetchListener.onFieldFocused(this, formField, this);
        }
    }

    public void setOptionsFetchListener(OnFieldFetchApiCallFocusedListener listener) {
        this.optionsFetchListener = listener;
    }

    public void setFormField(FormField formField) {
        this.formField = formField;
    }

    /**
     * Builds option views from the fetched options with the medias of the last setOptions call,
     * then tries again to apply the held value.
     */
    @Override
    public void onSuccess(List<FormFieldOption> options) {
        setOptions(options, medialList);

        if (pendingMemberFieldValue != null) {
            setValue(pendingMemberFieldValue);
        }
    }

    @Override
    public void onError(Error error) {
        doDisplayError(error);
    }

    /**
     * Shows a retry and cancel dialog: retry forces a new fetch even when option views exist, and
     * cancel reports the failure to the fetch listener. The context must be a FragmentActivity;
     * otherwise the cast throws, and the exception is caught and logged.
     */
    private void doDisplayError(@NonNull Error error) {
        BigDialogFragment.BigDialogFragmentListener listener = new BigDialogFragment.BigDialogFragmentListener() {

            @Override
            public void onPositiveButtonClicked(boolean isArgsEmpty) {
                doFetchOptions(true);
            }

            @Override
            public void onNegativeButtonClicked(boolean isArgsEmpty) {
                optionsFetchListener.onFetchOptionsRetryFailed(formField);
            }
        };
        BigDialogFragment bigDialogFragment = BigDialogFragment.newInstance(getContext().getString(R.string.common_errorView_title_text),
                                                                            ErrorUtils.getErrorMessage(getContext(), error),
                                                                            getContext().getString(R.string.common_alert_retryButton_text),
                                                                            getContext().getString(R.string.common_alert_cancelButton_text), R.layout.dialog_simple);
        bigDialogFragment.setListener(listener);
        try {
            bigDialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "dialog_error");
        } catch (Exception e) {
            Timber.e("Could not display error dialog");
        }
    }

    /**
     * COLLAPSED hides options past nbDisplayMax behind the show-more view; EXPANDED shows all
     * options.
     */
    private enum MODE { COLLAPSED, EXPANDED }

}
