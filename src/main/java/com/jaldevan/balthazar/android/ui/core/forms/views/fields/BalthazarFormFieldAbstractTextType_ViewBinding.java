/*
 * Assigns the value view of BalthazarFormFieldAbstractTextType when ButterKnife binds it, looking
 * it up by id as a TextView, and clears the field again on unbind.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class BalthazarFormFieldAbstractTextType_ViewBinding implements Unbinder {
  private BalthazarFormFieldAbstractTextType target;

  @UiThread
  public BalthazarFormFieldAbstractTextType_ViewBinding(BalthazarFormFieldAbstractTextType target) {
    this(target, target);
  }

  @UiThread
  public BalthazarFormFieldAbstractTextType_ViewBinding(BalthazarFormFieldAbstractTextType target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the inflated layout or the view is
    // not a TextView, so the layout and this type must agree.
    target.valueEditText = Utils.findRequiredViewAsType(source, R.id.form_field_text_edittext, "field 'valueEditText'", TextView.class);
  }

  @Override
  public void unbind() {
    BalthazarFormFieldAbstractTextType target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valueEditText = null;
  }
}
