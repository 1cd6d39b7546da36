/*
 * Wires the sponsor header holder to its row layout. The constructor finds the logo ImageView
 * under the given root and stores it in imgLogo, throwing through ButterKnife's Utils when the
 * view is absent or has another type. unbind clears that field and may run only once.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.fonctionpublique.R;

public class SponsorInfoEventsListSponsorHeaderViewHolder_ViewBinding implements Unbinder {
  private SponsorInfoEventsListSponsorHeaderViewHolder target;

  public SponsorInfoEventsListSponsorHeaderViewHolder_ViewBinding(
      SponsorInfoEventsListSponsorHeaderViewHolder target, View source) {
    this.target = target;

    target.imgLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'imgLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    SponsorInfoEventsListSponsorHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgLogo = null;
  }
}
