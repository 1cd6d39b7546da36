/*
 * Yes/no form field built from two radio buttons in a RadioGroup, with a value that has three
 * states: yes, no, or nothing selected. getValue maps the group's checked id to TRUE, FALSE or
 * UNKNOWN, and setValue maps back the other way. Selection changes reach onCheckedChanged, which
 * notifies the optional listener and restyles both buttons through refreshButtons.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueBooleanThreeStates;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.ui.others.singlePost.SinglePostActivity;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.UIUtils;
import com.jaldevan.fonctionpublique.R;

import java.util.List;

public class BalthazarFormFieldChekboxRGPDType extends LinearLayout implements BalthazarFormFieldView, StaticTextView, RadioGroup.OnCheckedChangeListener {

    /**
     * The button ids come from the fully qualified R class while the group id comes from the
     * imported one; all three must match ids in the inflated layout.
     */
    @BindView(com.jaldevan.balthazar.android.R.id.radio_yes)
    RadioButton radioYes;

    @BindView(com.jaldevan.balthazar.android.R.id.radio_no)
    RadioButton radioNo;

    @BindView(R.id.radio_group)
    RadioGroup radioGroup;

    private OnSelectValueChangedListener onValueChangedListener;
    private int selectedIconTintColor;
    private int selectedTextColor;
    private int unselectedIconTintColor;
    private int unselectedTextColor;
    private User currentUser;

    public BalthazarFormFieldChekboxRGPDType(Context context) {
        super(context);
        initView(context);
    }

    public BalthazarFormFieldChekboxRGPDType(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BalthazarFormFieldChekboxRGPDType(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BalthazarFormFieldChekboxRGPDType(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Icon and text colours are read once per view here; the selected background tint in
        // refreshButtons reads the main colour again on each call.
        unselectedIconTintColor = AppThemeManager.INSTANCE.getMainColor();
        unselectedTextColor = UIUtils.getTextColorFromStyle(getContext(), com.jaldevan.balthazar.android.R.style.FormField_OptionText);
        selectedIconTintColor = ContextCompat.getColor(getContext(), com.jaldevan.balthazar.android.R.color.colorWhite);
        selectedTextColor = ContextCompat.getColor(getContext(), com.jaldevan.balthazar.android.R.color.colorWhite);
        LayoutInflater.from(context).inflate(com.jaldevan.balthazar.android.R.layout.view_form_field_checkbox_rgpd, this, true);
        ButterKnife.bind(this, this);
    }

    @Override
    public FormFieldValue getValue() {
        // getCheckedRadioButtonId returns -1 when nothing is selected, which matches neither id
        // and yields UNKNOWN.
        if (com.jaldevan.balthazar.android.R.id.radio_yes == radioGroup.getCheckedRadioButtonId()) {
            return FormFieldValueBooleanThreeStates.create(BooleanThreeState.TRUE);
        } else if (com.jaldevan.balthazar.android.R.id.radio_no == radioGroup.getCheckedRadioButtonId()) {
            return FormFieldValueBooleanThreeStates.create(BooleanThreeState.FALSE);
        } else {
            return FormFieldValueBooleanThreeStates.create(BooleanThreeState.UNKNOWN);
        }
    }

    @Override
    public void setValue(FormFieldValue value) {
        // TRUE and FALSE each check one button and uncheck the other, while UNKNOWN and null clear
        // the group. A non-null raw value of another type leaves the current selection as it is.
        if (value != null) {
            Object rawValue = value.value();
            if (rawValue instanceof BooleanThreeState) {
                if (BooleanThreeState.TRUE == rawValue) {
                    radioYes.setChecked(true);
                    radioNo.setChecked(false);
                } else if (BooleanThreeState.FALSE == rawValue) {
                    radioNo.setChecked(true);
                    radioYes.setChecked(false);
                } else {
                    radioGroup.clearCheck();
                }
            }
        } else {
            radioGroup.clearCheck();
        }

        // The listener is attached only here, after the selection is applied, so the first
        // setValue does not notify. Until setValue has been called, taps neither notify nor
        // restyle the buttons. On later calls the listener is already attached, so a changed
        // selection does report through onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);
        // Both buttons are restyled because checking one unchecks the other.
        refreshButtons(radioNo);
        refreshButtons(radioYes);
    }

    /**
     * Restyles one button from its checked state. A checked button gets a white icon and white
     * text over a background tinted with the theme's main colour. An unchecked one gets the
     * main-colour icon, the pale grey bordered background and the option text colour.
     */
    private void refreshButtons(RadioButton radioButton) {
        if (radioButton.isChecked()) {
            UIUtils.colorCompoundDrawableTopWithColor(getContext(), selectedIconTintColor, radioButton, true);
            Drawable background = ContextCompat.getDrawable(getContext(), com.jaldevan.balthazar.android.R.drawable.orange_radius_8dp);
            DrawableCompat.setTint(background, AppThemeManager.INSTANCE.getMainColor());
            UIUtils.setViewBackground(getContext(), radioButton, background);
            radioButton.setTextColor(selectedTextColor);
        } else {
            UIUtils.colorCompoundDrawableTopWithColor(getContext(), unselectedIconTintColor, radioButton, true);
            UIUtils.setViewBackground(getContext(), radioButton, com.jaldevan.balthazar.android.R.drawable.border_card_pale_grey_radius_8dp);
            radioButton.setTextColor(unselectedTextColor);
        }
    }

    @Override
    public void setErrorState(boolean hasError, String helperText) {
        //do nothing
    }

    public void setLabel(String label, List<ContentChild> contentChildArray) {
        //do nothing
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The listener is told first, then both buttons are restyled, because a change of
        // selection moves the checked state from one button to the other or clears both.
        if (onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(BalthazarFormFieldChekboxRGPDType.this, getValue());
        }
        refreshButtons(radioNo);
        refreshButtons(radioYes);
    }

    public void setOnValueChangedListener(OnSelectValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public void onLabelLinkClicked(String linkTag) {
        final Context context = getContext();
        context.startActivity(SinglePostActivity.getSinglePostStartingIntent(context, linkTag));
    }
}
