/*
 * ButterKnife binding for the select-list field: it finds the label and error text views on the
 * target and routes debounced clicks on the edit text to onFieldClick. unbind clears what it set
 * and then the parent's bindings.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class BalthazarFormFieldSelectListType_ViewBinding extends BalthazarFormFieldAbstractTextType_ViewBinding {
  private BalthazarFormFieldSelectListType target;

  private View formFieldEditTextView;

  public BalthazarFormFieldSelectListType_ViewBinding(BalthazarFormFieldSelectListType target) {
    this(target, target);
  }

  /**
   * Views are looked up in source, which the one-argument constructor sets to the target itself.
   */
  public BalthazarFormFieldSelectListType_ViewBinding(final BalthazarFormFieldSelectListType target, View source) {
    super(target, source);

    this.target = target;

    target.txtLabel = Utils.findRequiredViewAsType(source, R.id.form_field_text_label, "field 'txtLabel'", TextView.class);
    // The error view id comes from a different R class, as in the field's own annotation.
    target.txtError = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.form_field_text_error, "field 'txtError'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.form_field_text_edittext, "method 'onFieldClick'");
    formFieldEditTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFieldClick();
      }
    });
  }

  @Override
  public void unbind() {
    BalthazarFormFieldSelectListType target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtLabel = null;
    target.txtError = null;

    formFieldEditTextView.setOnClickListener(null);
    formFieldEditTextView = null;

    super.unbind();
  }
}
