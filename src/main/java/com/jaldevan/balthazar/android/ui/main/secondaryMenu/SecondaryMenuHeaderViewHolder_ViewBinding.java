/*
 * Wires the header holder's title field to the item_menu_header_title view. Lookup fails if that
 * view is missing or is not a TextView, and unbind clears the field.
 */
package com.jaldevan.balthazar.android.ui.main.secondaryMenu;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class SecondaryMenuHeaderViewHolder_ViewBinding implements Unbinder {
  private SecondaryMenuHeaderViewHolder target;

  @UiThread
  public SecondaryMenuHeaderViewHolder_ViewBinding(SecondaryMenuHeaderViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.item_menu_header_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    SecondaryMenuHeaderViewHolder target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
