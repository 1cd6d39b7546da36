/*
 * Wires BalthazarFormFieldCheckboxType to its inflated children when ButterKnife binds it. The
 * check box is looked up by id, assigned to the view's field and given a debouncing click listener
 * that calls onCheckboxClicked. The label text view is assigned as well, and unbind reverses all
 * of this.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class BalthazarFormFieldCheckboxType_ViewBinding implements Unbinder {
  private BalthazarFormFieldCheckboxType target;

  private View checkBoxView;

  @UiThread
  public BalthazarFormFieldCheckboxType_ViewBinding(BalthazarFormFieldCheckboxType target) {
    this(target, target);
  }

  @UiThread
  public BalthazarFormFieldCheckboxType_ViewBinding(final BalthazarFormFieldCheckboxType target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.form_field_checkbox_checkbox, "field 'checkBox' and method 'onCheckboxClicked'");
    target.checkBox = Utils.castView(view, R.id.form_field_checkbox_checkbox, "field 'checkBox'", CheckBox.class);
    // Holding the box separately lets unbind remove its click listener after the target's fields
    // are cleared.
    checkBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckboxClicked();
      }
    });
    target.labelTextView = Utils.findRequiredViewAsType(source, R.id.form_field_checkbox_label_textview, "field 'labelTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BalthazarFormFieldCheckboxType target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.labelTextView = null;

    checkBoxView.setOnClickListener(null);
    checkBoxView = null;
  }
}
