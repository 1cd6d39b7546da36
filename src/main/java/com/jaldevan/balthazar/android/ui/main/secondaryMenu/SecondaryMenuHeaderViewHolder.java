/*
 * Displays a section header row in the secondary menu. newInstance inflates
 * item_secondary_menu_header, and the constructor binds the title TextView. update writes the
 * category title into that view each time the row is bound.
 */
package com.jaldevan.balthazar.android.ui.main.secondaryMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;

class SecondaryMenuHeaderViewHolder extends BaseListViewHolder<CategoryWithIcon> {

    private final SecondaryMenuMvp.IPresenter presenter;
    @BindView(R.id.item_menu_header_title) TextView title;
    private CategoryWithIcon currentItem;

    static SecondaryMenuHeaderViewHolder newInstance(Context context, ViewGroup parent, SecondaryMenuMvp.IPresenter presenter) {
        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_secondary_menu_header, parent, false);
        return new SecondaryMenuHeaderViewHolder(view, presenter);
    }

    private SecondaryMenuHeaderViewHolder(View view, SecondaryMenuMvp.IPresenter presenter) {
        super(view);
        ButterKnife.bind(this, view);
        this.presenter = presenter;
    }

    @Override
    public void update(int position, CategoryWithIcon item) {
        // Recycled rows are rebound through this method. Falling back to an empty string when the
        // item or its category is null keeps a previous row's title from lingering.
        this.currentItem = item;
        String title = "";
        if (item != null) {
            Category category = item.getCategory();
            if (category != null) {
                title = category.getTitle();
            }
        }
        this.title.setText(title);
    }
}
