/*
 * Fills the header holder's arrow and title fields from the source view by id, and clears them
 * again on unbind. Construction fails if either id is missing or has the wrong view type.
 */
package com.jaldevan.balthazar.android.ui.main.selection.favorites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.fonctionpublique.R;

public class MyFavoriteItemHeaderViewHolder_ViewBinding implements Unbinder {
  private MyFavoriteItemHeaderViewHolder target;

  @UiThread
  public MyFavoriteItemHeaderViewHolder_ViewBinding(MyFavoriteItemHeaderViewHolder target,
      View source) {
    this.target = target;

    target.imgArrow = Utils.findRequiredViewAsType(source, R.id.icon_arrow, "field 'imgArrow'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFavoriteItemHeaderViewHolder target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgArrow = null;
    target.txtTitle = null;
  }
}
