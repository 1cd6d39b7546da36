/*
 * Binds one sponsor tile of the partner grid: a tag line, a logo from the first media and a wide
 * picture from the second. update records the item in currentItem, builds the tags, sets the click
 * handler and then loads both images. Each image comes from a local file when one exists and is
 * otherwise downloaded through SponsorUtils. Download callbacks compare currentItem with their own
 * item, so a late result does not land on a rebound row.
 */
package com.jaldevan.balthazar.android.ui.main.partners.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;
import com.jaldevan.balthazar.android.utils.SponsorUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

@Deprecated
public class SponsorGridViewHolder extends BaseListViewHolder<Object> {

    @BindColor(R.color.colorWhite)
    int colorSelected;
    @BindColor(R.color.greyish)
    int colorTextChapterUnselected;
    @BindColor(R.color.greyish_brown)
    int colorTextUnselected;

    @BindView(com.jaldevan.fonctionpublique.R.id.item_partners_list_logo_imageview)
    ImageView logoImageView;

    @BindView(com.jaldevan.fonctionpublique.R.id.item_partners_list_image1_imageview)
    ImageView imgBig;

    @BindView(com.jaldevan.fonctionpublique.R.id.item_partners_list_tags_textview)
    TextView txtTags;

    /**
     * The item the row shows right now; download callbacks compare it by identity, and the click
     * handler reads it.
     */
    private SponsorInfoWithMedias currentItem;

    private final SponsorGridMvp.IPresenter presenter;
    private final boolean isTablet;

    private SponsorGridViewHolder(View itemView, SponsorGridMvp.IPresenter presenter, boolean isTablet) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.presenter = presenter;
        this.isTablet = isTablet;
    }

    public static SponsorGridViewHolder newInstance(Context context, ViewGroup viewGroup, SponsorGridMvp.IPresenter presenter, boolean isTablet) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sponsor_grid, viewGroup, false);
        return new SponsorGridViewHolder(view, presenter, isTablet);
    }

    @Override
    public void update(int position, Object item) {
        // The plain list entry point binds with a filter of -1, which is passed on to clicks
        // unchanged.
        update(position, item, -1);
    }

    public void update(int position, Object item, int positionFilter) {
        if(item instanceof SponsorInfoWithMedias) {
            update(position, (SponsorInfoWithMedias) item, positionFilter);
        }
    }

    private void update(final int position, SponsorInfoWithMedias item, final int positionFilter) {
        currentItem = item;

        SponsorInfo info = item.getSponsorInfo();

        String strTags = "";
        // Each tag loses all its whitespace and gets two spaces appended, so tags "Open Data" and
        // "Tech" give "OpenData  Tech  "; with no tags the line is empty.
        if (info != null && info.getTags() != null) {
            for (String tag : info.getTags()) {
                strTags += tag.replaceAll("\\s+", "") + "  ";
            }
        }
        txtTags.setText(strTags);

        // Reset on every bind so a recycled row reports its new position filter.
        itemView.setOnClickListener(view -> presenter.onPartnerClicked(currentItem, positionFilter));
        // Images are set up after currentItem is assigned, so download callbacks started below see
        // this item as current.
        setupImages(item);
    }

    private void setupImages(final SponsorInfoWithMedias item) {
        loadBottomImage(item);
        // With no medias the logo is cleared, so a recycled row does not keep the previous
        // sponsor's logo.
        if(item.getMedias() == null || item.getMedias().isEmpty()) {
            logoImageView.setImageDrawable(null);
            return;
        }
        MediaWithFile logoWithFile = item.getMedias().get(0);
        // A local file is used only when it exists on disk and the media also has a compressed
        // URL; an existing file without that URL falls through to the last branch, which clears
        // the logo.
        if(logoWithFile != null && logoWithFile.getMediaFile() != null && logoWithFile.getMediaFile().exists() && !TextUtils.isEmpty(logoWithFile.getMedia().getUrlCompressed())) {
            setLogoImage(logoWithFile.getMediaFile());
        } else if(logoWithFile != null && logoWithFile.getMedia() != null && !TextUtils.isEmpty(logoWithFile.getMedia().getUrlCompressed())) {
            // Otherwise the media is downloaded; the callback may run after the holder has been
            // rebound to another item, so the logo is only set while it still shows this item.
            SponsorUtils.forceMediaDownloading(itemView.getContext(), logoWithFile.getMedia(), new NetworkCallback<File>() {
                @Override
                public void onSuccess(File data) {
                    if (currentItem == item) {
                        setLogoImage(data);
                    }
                }

                @Override
                public void onError(Error error) {
                    logoImageView.setImageDrawable(null);
                }
            });
        } else {
            logoImageView.setImageDrawable(null);
        }
    }

    private void setLogoImage(File data) {
        Picasso.get().load(data).into(logoImageView);
    }

    private void loadBottomImage(final SponsorInfoWithMedias item) {
        // Rounds only the bottom corners, using the sponsor_image_radius dimension and a margin of
        // 0; the same instance serves both the local-file path and the download path.
        final RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(itemView.getResources().getDimensionPixelSize(R.dimen.sponsor_image_radius), 0, RoundedCornersTransformation.CornerType.BOTTOM);
        // The wide picture needs a second media, so with zero or one media it is hidden.
        if(item.getMedias().size() < 2) {
            setBottomNoImage(roundedCornersTransformation);
            return;
        }
        MediaWithFile mediaWithFile = item.getMedias().get(1);
        // Unlike the logo, a local file is used whenever it exists, without checking for a
        // compressed URL.
        if(mediaWithFile != null && mediaWithFile.getMediaFile() != null && mediaWithFile.getMediaFile().exists()) {
            setBottomImageWithMediaFile(mediaWithFile.getMediaFile(), roundedCornersTransformation);
        } else if(mediaWithFile != null && mediaWithFile.getMedia() != null && !TextUtils.isEmpty(mediaWithFile.getMedia().getUrlCompressed())) {
            SponsorUtils.forceMediaDownloading(itemView.getContext(), mediaWithFile.getMedia(), new NetworkCallback<File>() {
                @Override
                public void onSuccess(File data) {
                    // Same identity check as for the logo, so a late download for an earlier item
                    // does not replace the current item's picture.
                    if (currentItem == item) {
                        setBottomImageWithMediaFile(data, roundedCornersTransformation);
                    }
                }

                @Override
                public void onError(Error error) {
                    setBottomNoImage(roundedCornersTransformation);
                }
            });
        } else {
            setBottomNoImage(roundedCornersTransformation);
        }
    }

    private void setBottomNoImage(RoundedCornersTransformation transformation) {
        // imgBig becomes null once the binding's unbind runs, so these checks cover download
        // callbacks that arrive after that.
        if(imgBig != null) imgBig.setVisibility(View.GONE);
    }

    private void setBottomImageWithMediaFile(final File data, final RoundedCornersTransformation transformation) {
        if(imgBig == null) {
            return;
        }
        // Wait for layout so the image can be resized to the view's measured width
        imgBig.post(() -> {
            // A width of zero or less means the view has not been measured, so nothing is loaded
            // and visibility stays as it was.
            if(imgBig == null || imgBig.getWidth() <= 0) {
                return;
            }
            imgBig.setVisibility(View.VISIBLE);
            // Resizing to the view width with a height of 0 keeps the aspect ratio, so an 800x400
            // file in a 360 px wide view loads as 360x180.
            Picasso.get().load(data).resize(imgBig.getWidth(), 0).transform(transformation).into(imgBig);
        });
    }
}
