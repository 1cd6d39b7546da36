/*
 * Shows one ad row: update binds a NativeCustomFormatAd by loading its Cloudinary image with
 * Picasso at the view's width, and a click shows the progress view and passes the ad to the
 * presenter. AdsListAdapter creates rows through newInstance and rebinds them through update,
 * which also hides the progress view again.
 */
package com.jaldevan.balthazar.android.ui.ads.adsList;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.ads.AdsType;
import com.jaldevan.balthazar.android.core.ads.AdsUtils;
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryCropType;
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryFormat;
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryManager;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.squareup.picasso.Picasso;

public class AdsListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Corner radius passed to the rounded phone image URL; tablets use a URL without a radius.
     */
    private final static int AD_IMAGE_RADIUS = 22;
    @BindView(R.id.item_list_ad_imageview)
    ImageView adImageView;

    @BindView(com.jaldevan.fonctionpublique.R.id.progress)
    View progress;

    private final IAdsListPresenter presenter;
    private final AdsType adsType;
    private final boolean isTablet;
    /**
     * Ad from the last update, passed to the presenter on click.
     */
    private NativeCustomFormatAd currentItem;

    private AdsListViewHolder(View itemView, IAdsListPresenter presenter, AdsType adsType, boolean isTablet) {
        super(itemView);

        this.presenter = presenter;
        this.adsType = adsType;
        this.isTablet = isTablet;
        ButterKnife.bind(this, itemView);
    }

    public static AdsListViewHolder newInstance(Context context, ViewGroup parent, IAdsListPresenter presenter, AdsType adsType, boolean isTablet) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_ad, parent, false);
        // Before Lollipop the row's background is removed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(null);
        }
        return new AdsListViewHolder(view, presenter, adsType, isTablet);
    }

    public void update(NativeCustomFormatAd item) {
        this.currentItem = item;
        // Every update hides the progress shown by an earlier click.
        progress.setVisibility(View.GONE);

        if (item != null) {
            itemView.setOnClickListener(this);
            Context context = itemView.getContext();

            final CharSequence cloudinaryId = AdsUtils.getCloudinaryId(item);
            if(!TextUtils.isEmpty(cloudinaryId)) {

                // A width of zero means the view has not been laid out yet, and the image URL
                // depends on that width.
                if(adImageView.getWidth() == 0) {
                    // wait for the layout so the image can be sized to the view width
                    adImageView.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    if (adImageView != null) {
                                        // Removing the listener makes this a one-time load;
                                        // returning false cancels the current draw pass.
                                        adImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                        loadAdImage(cloudinaryId);
                                    }
                                    return false;
                                }
                            });
                } else {
                    loadAdImage(cloudinaryId);
                }
            } else {
                // No image for this ad: clear any picture left from an earlier ad on this row.
                Picasso.get().cancelRequest(adImageView);
                adImageView.setImageResource(0);
            }
        } else {
            // With no ad the row is not clickable and shows no image.
            itemView.setOnClickListener(null);
            adImageView.setImageResource(0);
        }
    }

    private void loadAdImage(CharSequence cloudinaryId) {
        Context context = itemView.getContext();
        String imageUrl;
        if(isTablet) {
            // The URL asks for a PNG scaled to the current view width.
            imageUrl = CloudinaryManager.getInstance(context).getTabletListUrl(cloudinaryId.toString(), CloudinaryFormat.PNG, adImageView.getWidth(), CloudinaryCropType.SCALE);
        } else {
            imageUrl = CloudinaryManager.getInstance(context).getRoundedListUrl(cloudinaryId.toString(), CloudinaryFormat.PNG, adImageView.getWidth(), CloudinaryCropType.SCALE, AD_IMAGE_RADIUS);
        }
        Picasso.get().load(imageUrl).into(adImageView);
    }

    @Override
    public void onClick(View v) {
        // The progress view stays visible until the row is bound again.
        progress.setVisibility(View.VISIBLE);
        presenter.onAdClicked(adsType, currentItem);
    }
}
