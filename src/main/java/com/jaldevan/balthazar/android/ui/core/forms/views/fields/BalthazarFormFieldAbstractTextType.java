/*
 * Base for text-style form fields: each constructor inflates the shared text field layout into
 * this ConstraintLayout and binds its value view. The change listener and padding values are held
 * in protected fields for subclasses. The padding values are read from dimensions before
 * inflation, so they are set whenever subclass code runs.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;

public abstract class BalthazarFormFieldAbstractTextType extends ConstraintLayout implements BalthazarFormFieldView {

    @BindView(R.id.form_field_text_edittext)
    TextView valueEditText;

    protected OnValueChangedListener onValueChangedListener;

    protected int regularLabelTextColor;
    protected int paddingRightWithDrawable;
    protected int paddinRightWithoutDrawable;

    public BalthazarFormFieldAbstractTextType(Context context) {
        super(context);
        initView(context);
    }

    public BalthazarFormFieldAbstractTextType(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BalthazarFormFieldAbstractTextType(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from each constructor, so an override in a subclass runs before that subclass's own
     * field initializers have been applied.
     */
    protected void initView(Context context) {
        // Both are pixel sizes already scaled by the resources, taken from the required and
        // not-required end-margin dimensions.
        paddingRightWithDrawable = context.getResources().getDimensionPixelSize(R.dimen.form_field_margin_end_required);
        paddinRightWithoutDrawable = context.getResources().getDimensionPixelSize(R.dimen.form_field_margin_end_notrequired);
        LayoutInflater.from(context).inflate(R.layout.view_form_field_text, this, true);
        ButterKnife.bind(this, this);
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }
}
