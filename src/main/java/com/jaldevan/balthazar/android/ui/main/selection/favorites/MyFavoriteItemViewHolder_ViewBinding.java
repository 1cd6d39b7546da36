/*
 * Fills the row holder's title and favorite icon fields from the source view by id, and nulls them
 * on unbind. Construction fails if either required view is missing or has the wrong type.
 */
package com.jaldevan.balthazar.android.ui.main.selection.favorites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class MyFavoriteItemViewHolder_ViewBinding implements Unbinder {
  private MyFavoriteItemViewHolder target;

  @UiThread
  public MyFavoriteItemViewHolder_ViewBinding(MyFavoriteItemViewHolder target, View source) {
    this.target = target;

    target.contextTitleTextView = Utils.findRequiredViewAsType(source, R.id.item_home_favorite_content_title_textview, "field 'contextTitleTextView'", TextView.class);
    target.imgFavorite = Utils.findRequiredViewAsType(source, R.id.remove_button, "field 'imgFavorite'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFavoriteItemViewHolder target = this.target;
    // The first unbind clears target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contextTitleTextView = null;
    target.imgFavorite = null;
  }
}
