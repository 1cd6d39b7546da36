/*
 * Shows the sponsor's logo at the top of the sponsor events list. The constructor reads the logo's
 * pixel width and height from dimension resources once. update then loads the item's logo file
 * with Picasso, scaled to fit that box, or hides the image when there is no file.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;
import com.jaldevan.fonctionpublique.R;
import com.squareup.picasso.Picasso;

class SponsorInfoEventsListSponsorHeaderViewHolder extends BaseListViewHolder<Object> {

    @BindView(R.id.img_logo)
    ImageView imgLogo;

    /**
     * Converted to whole pixels by getDimensionPixelSize and used as the box the logo is resized
     * into.
     */
    private final int logoWidth;
    private final int logoHeight;

    private SponsorInfoEventsListSponsorHeaderViewHolder(View itemView) {
        super(itemView);
        logoWidth = itemView.getContext().getResources().getDimensionPixelSize(com.jaldevan.balthazar.android.R.dimen.partner_detail_logo_width);
        logoHeight = itemView.getContext().getResources().getDimensionPixelSize(com.jaldevan.balthazar.android.R.dimen.partner_detail_logo_height);
        ButterKnife.bind(this, itemView);
    }

    static SponsorInfoEventsListSponsorHeaderViewHolder newInstance(Context context, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(com.jaldevan.balthazar.android.R.layout.item_sponsor_logo, viewGroup, false);
        return new SponsorInfoEventsListSponsorHeaderViewHolder(v);
    }

    @Override
    public void update(int position, Object item) {
        if(item instanceof SponsorInfoWithMedias) {
            SponsorInfoWithMedias sponsorInfo = (SponsorInfoWithMedias)item;
            // Visibility is set in both branches because a recycled row may still carry the state
            // of the last sponsor bound to it.
            if(sponsorInfo.getLogoFile() != null) {
                imgLogo.setVisibility(View.VISIBLE);
                // centerInside keeps the aspect ratio, so a 400x100 logo in a 200x200 box comes
                // out at 200x50.
                Picasso.get().load(sponsorInfo.getLogoFile()).resize(logoWidth, logoHeight).centerInside().into(imgLogo);
            } else {
                imgLogo.setVisibility(View.GONE);
            }
        }
    }
}
