package com.jaldevan.balthazar.android.ui.core.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a BaseListAdapter, bound by position; the item may be null.
 */
public abstract class BaseListViewHolder<ITEM> extends RecyclerView.ViewHolder {

    public BaseListViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called on each bind; a null item must be handled too.
     */
    public abstract void update(int position, ITEM item);
}
