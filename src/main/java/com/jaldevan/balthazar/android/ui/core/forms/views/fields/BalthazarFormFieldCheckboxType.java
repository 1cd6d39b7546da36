/*
 * Form field made of a check box and a label that may contain tappable links. The box state is the
 * field value: getValue wraps isChecked in a boolean value, and setValue accepts either a plain
 * Boolean or a three-state value. Each click on the box reports the new value to the optional
 * listener. setLabel turns the label and its content children into a spannable, passing this view
 * and the current user to the span builder, and onLabelLinkClicked opens the single post screen
 * for a link tag.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueBoolean;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.ui.others.singlePost.SinglePostActivity;

import java.util.List;

public class BalthazarFormFieldCheckboxType extends LinearLayout implements BalthazarFormFieldView, StaticTextView {

    @BindView(R.id.form_field_checkbox_checkbox)
    CheckBox checkBox;
    @BindView(R.id.form_field_checkbox_label_textview)
    TextView labelTextView;

    private OnSelectValueChangedListener onValueChangedListener;
    private User currentUser;

    public BalthazarFormFieldCheckboxType(Context context) {
        super(context);
        initView(context);
    }

    public BalthazarFormFieldCheckboxType(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BalthazarFormFieldCheckboxType(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BalthazarFormFieldCheckboxType(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_form_field_checkbox, this, true);
        ButterKnife.bind(this, this);
    }

    @Override
    public FormFieldValue getValue() {
        return FormFieldValueBoolean.create(checkBox.isChecked());
    }

    @Override
    public void setValue(FormFieldValue value) {
        // Null leaves the box unchanged, as does any raw value that is neither a Boolean nor a
        // BooleanThreeState.
        if (value == null) return;

        Object rawValue = value.value();
        if (rawValue instanceof Boolean) {
            checkBox.setChecked((boolean) rawValue);
        } else if (rawValue instanceof BooleanThreeState) {
            // Only TRUE checks the box; FALSE and UNKNOWN both leave it unchecked, so UNKNOWN
            // cannot be told apart from FALSE once read back through getValue.
            checkBox.setChecked(BooleanThreeState.TRUE == rawValue);
        }
    }

    @Override
    public void setErrorState(boolean hasError, String helperText) {
        //do nothing
    }

    /**
     * A CheckBox toggles its own state before its click listener runs, so getValue here already
     * reports the state after the click.
     */
    @OnClick(R.id.form_field_checkbox_checkbox)
    public void onCheckboxClicked() {
        if (onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(this, getValue());
        }
    }

    public void setLabel(String label, List<ContentChild> contentChildArray) {
        SpannableStringBuilder text = new SpannableStringBuilder(label);
        // The current user is read at this point, so setCurrentUser has to be called before
        // setLabel for the user to reach the span builder.
        Spannable spannableText = FormFieldUtils.createStaticTextSpannable(text, this, contentChildArray, currentUser);
        labelTextView.setText(spannableText);
        labelTextView.setClickable(true);
        // The link movement method is what lets clickable spans in the label respond to taps.
        labelTextView.setMovementMethod(LinkMovementMethod.getInstance());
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
