/*
 * Assigns the radio group and its yes and no buttons of BalthazarFormFieldChekboxRGPDType when
 * ButterKnife binds it, and clears them on unbind. No click handlers are attached, since selection
 * changes reach the view through the group's checked-change listener.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.fonctionpublique.R;

public class BalthazarFormFieldChekboxRGPDType_ViewBinding implements Unbinder {
  private BalthazarFormFieldChekboxRGPDType target;

  @UiThread
  public BalthazarFormFieldChekboxRGPDType_ViewBinding(
      BalthazarFormFieldChekboxRGPDType target) {
    this(target, target);
  }

  @UiThread
  public BalthazarFormFieldChekboxRGPDType_ViewBinding(BalthazarFormFieldChekboxRGPDType target,
      View source) {
    this.target = target;

    // The group id is taken from the imported R class and the button ids from the fully qualified
    // one, matching the ids the view declares.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.radioYes = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.radio_yes, "field 'radioYes'", RadioButton.class);
    target.radioNo = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.radio_no, "field 'radioNo'", RadioButton.class);
  }

  @Override
  public void unbind() {
    BalthazarFormFieldChekboxRGPDType target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.radioYes = null;
    target.radioNo = null;
  }
}
