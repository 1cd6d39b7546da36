/*
 * Attaches a SponsorGridViewHolder to its row. The constructor looks up the logo image, the wide
 * image and the tag text under the given root and stores them in the holder. It then resolves
 * three colors from the row's context into the holder's color fields. unbind clears only the three
 * view fields, so the color values stay set.
 */
package com.jaldevan.balthazar.android.ui.main.partners.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.fonctionpublique.R;

public class SponsorGridViewHolder_ViewBinding implements Unbinder {
  private SponsorGridViewHolder target;

  public SponsorGridViewHolder_ViewBinding(SponsorGridViewHolder target, View source) {
    this.target = target;

    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.item_partners_list_logo_imageview, "field 'logoImageView'", ImageView.class);
    target.imgBig = Utils.findRequiredViewAsType(source, R.id.item_partners_list_image1_imageview, "field 'imgBig'", ImageView.class);
    target.txtTags = Utils.findRequiredViewAsType(source, R.id.item_partners_list_tags_textview, "field 'txtTags'", TextView.class);

    Context context = source.getContext();
    // Colors are read through the row view's context, so they resolve against the resources that
    // inflated the row.
    target.colorTextUnselected = ContextCompat.getColor(context, com.jaldevan.balthazar.android.R.color.greyish_brown);
    target.colorTextChapterUnselected = ContextCompat.getColor(context, com.jaldevan.balthazar.android.R.color.greyish);
    target.colorSelected = ContextCompat.getColor(context, com.jaldevan.balthazar.android.R.color.colorWhite);
  }

  @Override
  public void unbind() {
    SponsorGridViewHolder target = this.target;
    // A second unbind throws, because target is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoImageView = null;
    target.imgBig = null;
    target.txtTags = null;
  }
}
