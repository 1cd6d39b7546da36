package com.jaldevan.balthazar.android.ui.ads.adsList;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Supplies the rows of an {@link AdsListAdapter} that are not ads; positions are those of the
 * item list, ads excluded.
 *
 * @param <T> type of the items displayed between ads
 */
public interface AdsListAdapterDelegate<T> {

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, T item);

    int getItemViewType(int position, T item);

    boolean shouldNotifyItemChanged(T item);

    int getSpanCount(boolean isTabletDevice);

    /**
     * Span count of one row; it must not exceed getSpanCount for the same device type.
     */
    int getSpanSize(boolean isTabletDevice, int position, T item);
}
