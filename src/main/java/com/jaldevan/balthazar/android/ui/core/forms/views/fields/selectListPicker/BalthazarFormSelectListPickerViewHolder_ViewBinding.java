/*
 * Wires the picker row holder to its layout. The title view is looked up by id and must be
 * present, and both text colours are resolved from resources against the row's own context. unbind
 * releases the title reference.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class BalthazarFormSelectListPickerViewHolder_ViewBinding implements Unbinder {
  private BalthazarFormSelectListPickerViewHolder target;

  public BalthazarFormSelectListPickerViewHolder_ViewBinding(BalthazarFormSelectListPickerViewHolder target,
      View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.item_form_select_list_picker_title_textview, "field 'titleTextView'", TextView.class);
    Context context = source.getContext();

    target.colorEnabled = ContextCompat.getColor(context,R.color.warm_grey);
    target.colorDisabled = ContextCompat.getColor(context,R.color.greyish_4);
  }

  @Override
  public void unbind() {
    BalthazarFormSelectListPickerViewHolder target = this.target;
    // A second unbind call fails fast here, and target is cleared before the field is nulled so
    // any later call is also rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
