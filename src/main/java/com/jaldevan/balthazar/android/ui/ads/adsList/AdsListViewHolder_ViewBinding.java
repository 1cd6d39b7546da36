/*
 * Binds the ad image and progress views of an AdsListViewHolder from its row view, failing when
 * either required view is missing; unbind clears both fields once, and a second call throws
 * IllegalStateException.
 */
package com.jaldevan.balthazar.android.ui.ads.adsList;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class AdsListViewHolder_ViewBinding implements Unbinder {
  private AdsListViewHolder target;

  public AdsListViewHolder_ViewBinding(AdsListViewHolder target, View source) {
    this.target = target;

    target.adImageView = Utils.findRequiredViewAsType(source, R.id.item_list_ad_imageview, "field 'adImageView'", ImageView.class);
    target.progress = Utils.findRequiredView(source, com.jaldevan.fonctionpublique.R.id.progress, "field 'progress'");
  }

  @Override
  public void unbind() {
    AdsListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adImageView = null;
    target.progress = null;
  }
}
