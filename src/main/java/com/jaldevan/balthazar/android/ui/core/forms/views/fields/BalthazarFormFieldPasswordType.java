/*
 * Text field that masks what is typed by switching the inherited edit text to a password input
 * type once the parent has finished setting up the view.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Text field whose characters are masked.
 */
public class BalthazarFormFieldPasswordType extends BalthazarFormFieldTextType {

    public BalthazarFormFieldPasswordType(Context context) {
        super(context);
    }

    public BalthazarFormFieldPasswordType(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BalthazarFormFieldPasswordType(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // This runs after super.initView so the parent's views and listeners already exist. A
        // later call to the public setInputType writes straight to the edit text and replaces this
        // masking.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
