/*
 * Binds one category-with-icon entry of the secondary menu into a list row, setting its title, its
 * icon tint and its icon image. The icon comes from the category's media file decoded at a fixed
 * square size, falls back to a user drawable for profile categories, and is overridden by fixed
 * drawables for a few category ids. The holder keeps the last bound item, so a tap on the row
 * forwards that item's category to the presenter. Instances are created through newInstance, which
 * inflates the row layout and passes the presenter along.
 */
package com.jaldevan.balthazar.android.ui.main.secondaryMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.utils.BitmapUtils;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;
import com.jaldevan.balthazar.android.utils.AppThemeManager;

class SecondaryMenuViewHolder extends BaseListViewHolder<CategoryWithIcon> implements View.OnClickListener {

    private final SecondaryMenuMvp.IPresenter presenter;
    /**
     * Both sizes come from one dimension resource, so icons are always decoded for a square bound.
     */
    private final int iconWidth, iconHeight;
    /**
     * Replaced on every update and may be null, in which case a click does nothing.
     */
    private CategoryWithIcon currentItem;
    @BindView(R.id.item_secondary_menu_category_icon_imageview) ImageView categoryIconImageView;
    @BindView(R.id.item_secondary_menu_category_title_textview) TextView categoryTitleTextView;

    private SecondaryMenuViewHolder(View itemView, SecondaryMenuMvp.IPresenter presenter) {
        super(itemView);
        // Binding must happen before update touches the two view fields; the row itself is the
        // click target.
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        this.presenter = presenter;
        this.iconWidth = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.discipline_icon_size_secondary_menu);
        this.iconHeight = this.iconWidth;
    }

    static SecondaryMenuViewHolder newInstance(Context context, ViewGroup parent, SecondaryMenuMvp.IPresenter presenter) {
        // The parent is passed only so the row gets its layout params; with attachToRoot false the
        // row is not added to it here.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_secondary_menu_category, parent, false);
        return new SecondaryMenuViewHolder(itemView, presenter);
    }

    @Override
    public void update(int position, CategoryWithIcon item) {
        this.currentItem = item;

        // Defaults to empty so a null item or null category clears the text left by a recycled row
        // instead of keeping it.
        String categoryTitle = "";
        if (item != null) {
            Category category = item.getCategory();
            if (category != null) {
                categoryTitle = category.getTitle();
                // With ranking enabled, profile categories lose the tint so their icon shows its
                // own colors; every other category gets the theme's main color. When the category
                // is null, the tint from the previous binding stays.
                if (categoryIconImageView.getResources().getBoolean(R.bool.isRankingEnabled) && ContentType.PROFILE == category.getContentType()) {
                    ImageViewCompat.setImageTintList(categoryIconImageView, null);
                } else {
                    ImageViewCompat.setImageTintList(categoryIconImageView, AppThemeManager.INSTANCE.getMainColorStateList());
                }
            }

            MediaWithFile categoryIcon = item.getIcon();
            // A bitmap is decoded only when the icon's file exists on disk. Otherwise only profile
            // categories get a fallback; other categories set no image, so the view keeps its
            // current drawable.
            if ((categoryIcon != null) && (categoryIcon.getMediaFile() != null) && categoryIcon.getMediaFile().exists()) {
                Bitmap categoryBitmap = BitmapUtils.readBitmapFromFile(categoryIcon.getMediaFile(), iconWidth, iconHeight);
                categoryIconImageView.setImageBitmap(categoryBitmap);
            } else {
                if (category != null && ContentType.PROFILE == category.getContentType()) {
                    categoryIconImageView.setImageDrawable(ContextCompat.getDrawable(categoryIconImageView.getContext(), R.drawable.ic_user));
                    // The tint is reapplied after the fallback drawable. For example, with ranking
                    // enabled and a profile that has no icon file, the tint cleared above is
                    // restored here to the main color.
                    ImageViewCompat.setImageTintList(categoryIconImageView, AppThemeManager.INSTANCE.getMainColorStateList());
                }
            }
        }

        // Some special menu entries use a fixed icon
        if (item != null && item.getCategory() != null && item.getCategory().id() != null && "PLAY_GAMES".equalsIgnoreCase(item.getCategory().id())) {
            // The ids are compared ignoring case, and these fixed resources replace any bitmap or
            // fallback set above while keeping the tint chosen earlier.
            categoryIconImageView.setImageResource(R.drawable.ic_games_controller);
        } else if (item != null && item.getCategory() != null && item.getCategory().id() != null && ("RESET".equalsIgnoreCase(item.getCategory().id()) || "CATEGORY_SYNC_CONTENT".equalsIgnoreCase(item.getCategory().id()))) {
            // RESET and CATEGORY_SYNC_CONTENT share the same icon.
            categoryIconImageView.setImageResource(R.drawable.icon_reset);
        } else if (item != null && item.getCategory() != null && item.getCategory().id() != null && "CATEGORY_NOMAD_PLUS_VOUCHER".equalsIgnoreCase(item.getCategory().id())) {
            categoryIconImageView.setImageResource(R.drawable.menu_nomadplus);
        }

        categoryTitleTextView.setText(categoryTitle);
    }

    @Override
    public void onClick(View v) {
        // currentItem is null before the first update or after binding a null item. The category
        // passed on may still be null.
        if (currentItem != null) {
            presenter.onCategoryClicked(currentItem.getCategory());
        }
    }
}
