/*
 * Free-text form field built on the edit text from its abstract parent. initView looks up optional
 * label and error views and hooks a text watcher and a focus listener that forward user activity
 * to onValueChangedListener. getValue wraps the current text in a string value. setValue writes
 * text with settingValue raised so the watcher stays quiet. Label and error fall back to the edit
 * text's own hint and error indicator when the layout lacks the dedicated views.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.utils.AppThemeManager;

/**
 * Free text field: its value is the typed text, an empty string when nothing is typed. Every edit
 * and focus change goes to the listener.
 */
public class BalthazarFormFieldTextType extends BalthazarFormFieldAbstractTextType {

    private TextView labelTextView;
    private TextView errorTextView;
    /**
     * True while setValue writes the text, so that no change is reported.
     */
    private boolean settingValue = false;

    public BalthazarFormFieldTextType(Context context) {
        super(context);
    }

    public BalthazarFormFieldTextType(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BalthazarFormFieldTextType(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // findViewById returns null when the inflated layout lacks the id, which is why setLabel
        // and setErrorState check these views before use.
        labelTextView = findViewById(R.id.form_field_text_label);
        errorTextView = findViewById(R.id.form_field_text_error);
        valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged reports, once per edit, with the whole new text. setText
                // fires this watcher synchronously, so the settingValue check is what silences
                // programmatic writes.
                if (!settingValue && onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(BalthazarFormFieldTextType.this, getValue());
                }
            }
        });
        // Both gaining and losing focus are forwarded, independent of settingValue and of whether
        // the text changed.
        valueEditText.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (onValueChangedListener != null) {
                onValueChangedListener.onFocusChanged(BalthazarFormFieldTextType.this, hasFocus);
            }
        });
    }

    /**
     * Shown above the text, or as its hint when the layout has no label.
     */
    public void setLabel(String label) {
        if (labelTextView != null) {
            labelTextView.setText(label);
        } else {
            valueEditText.setHint(label);
        }
    }

    public void setInputType(int inputType) {
        valueEditText.setInputType(inputType);
    }

    public void setRequired(boolean required) {
        // The cast assumes the edit text sits in a ConstraintLayout; any other parent's params
        // would throw ClassCastException here.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) valueEditText.getLayoutParams();
        if (required) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.required);
            DrawableCompat.setTint(drawable, AppThemeManager.INSTANCE.getLighterMainColor());
            valueEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            // paddingRightWithDrawable and paddinRightWithoutDrawable come from the parent. Each
            // branch sets its own margin because the same params object is reused across calls.
            params.rightMargin = paddingRightWithDrawable;
        } else {
            valueEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            params.rightMargin = paddinRightWithoutDrawable;
        }
        // Setting the params again is what applies the changed margin.
        valueEditText.setLayoutParams(params);
    }

    @Override
    public FormFieldValue getValue() {
        return FormFieldValueString.create(valueEditText.getText().toString());
    }

    /**
     * Only text values are shown; null clears the field.
     */
    @Override
    public void setValue(FormFieldValue value) {
        // Worked cases: a null value or a null raw value clears the text, and a String is written.
        // Any other type, say a number, leaves the current text and the flag untouched.
        Object rawValue = value != null ? value.value() : null;
        if (rawValue == null || rawValue instanceof String) {
            // The flag is raised only around setText and dropped right after, so later user edits
            // report again.
            settingValue = true;
            valueEditText.setText((String) rawValue);
            settingValue = false;
        }
    }

    @Override
    public void setErrorState(boolean isInError, String errorMessage) {
        if (errorTextView != null) {
            // On clearing, the message is emptied as well as hidden, and GONE frees its space in
            // the layout.
            errorTextView.setText(isInError ? errorMessage : "");
            errorTextView.setVisibility(isInError ? View.VISIBLE : View.GONE);
        } else {
            // Without an error view, the edit text's built-in error indicator is used, and passing
            // null removes it.
            valueEditText.setError(isInError ? errorMessage : null);
        }
    }
}
