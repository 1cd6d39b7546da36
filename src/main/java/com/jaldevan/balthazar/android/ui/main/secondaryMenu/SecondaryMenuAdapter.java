/*
 * Adapts a list of CategoryWithIcon entries for the secondary menu. Entries whose category content
 * type is HEADER get a header row, and every other entry gets a regular menu row. Both view holder
 * kinds receive the same presenter. Binding is delegated unchanged to BaseListAdapter.
 */
package com.jaldevan.balthazar.android.ui.main.secondaryMenu;

import android.view.ViewGroup;

import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;

class SecondaryMenuAdapter extends BaseListAdapter<BaseListViewHolder<CategoryWithIcon>, CategoryWithIcon> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder. Any code
     * other than the header code builds a regular row.
     */
    private static final int VIEW_TYPE_MENU_ITEM_HEADER = 0;
    private static final int VIEW_TYPE_MENU_ITEM = 1;

    private final SecondaryMenuMvp.IPresenter presenter;

    SecondaryMenuAdapter(SecondaryMenuMvp.IPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public BaseListViewHolder<CategoryWithIcon> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MENU_ITEM_HEADER) {
            return SecondaryMenuHeaderViewHolder.newInstance(parent.getContext(), parent, presenter);
        } else {
            return SecondaryMenuViewHolder.newInstance(parent.getContext(), parent, presenter);
        }
    }

    @Override
    public void onBindViewHolder(BaseListViewHolder<CategoryWithIcon> holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        CategoryWithIcon categoryWithIcon = getItemAt(position);
        // A null item from getItemAt falls through to the regular row type. For example, a
        // category of type SECONDARY_MENU at position 3 yields 1 and gets a
        // SecondaryMenuViewHolder.
        if (categoryWithIcon != null && categoryWithIcon.getCategory().getContentType() == ContentType.HEADER) {
            return VIEW_TYPE_MENU_ITEM_HEADER;
        } else {
            return VIEW_TYPE_MENU_ITEM;
        }
    }
}
