/*
 * Fills the view holder's two view fields by looking up required views by id in the row and
 * casting them, then clears those fields again on unbind. unbind works once: it nulls its target,
 * so a second call throws IllegalStateException.
 */
package com.jaldevan.balthazar.android.ui.main.secondaryMenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class SecondaryMenuViewHolder_ViewBinding implements Unbinder {
  private SecondaryMenuViewHolder target;

  public SecondaryMenuViewHolder_ViewBinding(SecondaryMenuViewHolder target, View source) {
    this.target = target;

    // The quoted field description is used in the error raised when the id is missing or the view
    // has the wrong type.
    target.categoryIconImageView = Utils.findRequiredViewAsType(source, R.id.item_secondary_menu_category_icon_imageview, "field 'categoryIconImageView'", ImageView.class);
    target.categoryTitleTextView = Utils.findRequiredViewAsType(source, R.id.item_secondary_menu_category_title_textview, "field 'categoryTitleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SecondaryMenuViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryIconImageView = null;
    target.categoryTitleTextView = null;
  }
}
