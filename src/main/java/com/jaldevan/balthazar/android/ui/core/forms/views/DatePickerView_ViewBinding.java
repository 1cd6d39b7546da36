/*
 * Connects DatePickerView to its inflated children when ButterKnife binds it. The constructor
 * looks up the text input layout and the edit text by id and assigns them to the view's fields. It
 * also routes clicks on the edit text to onFieldClick through a debouncing listener, and unbind
 * undoes these assignments.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.jaldevan.balthazar.android.R;

public class DatePickerView_ViewBinding implements Unbinder {
  private DatePickerView target;

  private View valueEditTextView;

  @UiThread
  public DatePickerView_ViewBinding(DatePickerView target) {
    this(target, target);
  }

  @UiThread
  public DatePickerView_ViewBinding(final DatePickerView target, View source) {
    this.target = target;

    View view;
    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.form_field_text_input_layout, "field 'textInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.form_field_text_edittext, "field 'valueEditText' and method 'onFieldClick'");
    target.valueEditText = Utils.castView(view, R.id.form_field_text_edittext, "field 'valueEditText'", EditText.class);
    // Kept separately so unbind can still detach the click listener after the target's fields are
    // nulled.
    valueEditTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFieldClick();
      }
    });
  }

  @Override
  public void unbind() {
    DatePickerView target = this.target;
    // A second unbind throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textInputLayout = null;
    target.valueEditText = null;

    valueEditTextView.setOnClickListener(null);
    valueEditTextView = null;
  }
}
