/*
 * Row for one favorite: it shows the category title and a filled favorite icon, opens the item
 * through the presenter when the row is tapped, and removes it when the icon is tapped. The
 * section binds data through update and installs its own removal listener. On an icon tap that
 * listener runs first and changes the list, and only then is the presenter told. currentItem links
 * the binding to both click paths.
 */
package com.jaldevan.balthazar.android.ui.main.selection.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;

public class MyFavoriteItemViewHolder extends BaseListViewHolder<Object> implements View.OnClickListener {

    static MyFavoriteItemViewHolder newInstance(Context context, ViewGroup viewGroup, MyFavoritesMvp.IPresenter presenter) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_favorite, viewGroup, false);
        return new MyFavoriteItemViewHolder(view, presenter);
    }

    private final MyFavoritesMvp.IPresenter presenter;
    @BindView(R.id.remove_button)
    ImageView imgFavorite;
    @BindView(R.id.item_home_favorite_content_title_textview)
    TextView contextTitleTextView;
    /**
     * Set by update; while null, both click handlers do nothing.
     */
    private MyFavoriteItem currentItem;

    private MyFavoriteItemViewHolder(View itemView, MyFavoritesMvp.IPresenter presenter) {
        super(itemView);
        this.presenter = presenter;
        ButterKnife.bind(this, itemView);
        // The holder handles taps on the whole row; the icon gets its own listener in
        // setOnFavoriteClickListener.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (currentItem != null) {
            presenter.onItemClicked(currentItem);
        }
    }

    void onFavoriteButtonClicked() {
        if (currentItem != null) {
            // This runs after the outer listener, so the section may already have dropped this
            // row; the presenter still gets the favorite held in currentItem.
            imgFavorite.setImageResource(R.drawable.ic_fave_off);
            presenter.onRemoveItem(getAdapterPosition(), currentItem.favorite());
        }
    }

    void setOnFavoriteClickListener(View.OnClickListener onFavoriteClickListener) {
        imgFavorite.setOnClickListener((View view) -> {
            // The outer listener is optional; with null, only the presenter is told about the
            // removal.
            if (onFavoriteClickListener != null) {
                onFavoriteClickListener.onClick(view);
            }
            onFavoriteButtonClicked();
        });
    }

    @Override
    public void update(int position, Object data) {
        // The cast throws for data that is not a MyFavoriteItem; null passes the cast and clears
        // the title.
        update(position, (MyFavoriteItem) data);
    }

    private void updateContextTitle(Category category) {
        // A null category shows empty text rather than failing.
        String title = category != null ? category.getTitle() : null;
        contextTitleTextView.setText(title);

    }

    public void update(int position, MyFavoriteItem data) {
        this.currentItem = data;
        if (currentItem != null) {
                updateContextTitle(currentItem.category());
                imgFavorite.setImageResource(R.drawable.ic_fave_on);
        } else {
            contextTitleTextView.setText(null);
        }
    }
}
