/*
 * Adapts a mixed list of Objects to three row types: a String becomes a month header, a
 * SponsorInfoWithMedias becomes the sponsor logo row, and anything else becomes an event row.
 * getItemViewType picks the type from the item's class and onCreateViewHolder builds the matching
 * holder. Binding passes the item at the position to the holder's update.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import android.view.ViewGroup;

import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;

class SponsorInfoEventsListAdapter extends BaseListAdapter<BaseListViewHolder<Object>, Object> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_ITEM_HEADER = 1;
    private static final int VIEW_TYPE_ITEM_LOGO = 2;

    /**
     * Given only to event rows, which forward clicks to it.
     */
    private final SponsorInfoEventsListMvp.IPresenter presenter;

    SponsorInfoEventsListAdapter(SponsorInfoEventsListMvp.IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public BaseListViewHolder<Object> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ITEM_HEADER:
                // Unchecked casts let each holder fit the adapter's single
                // BaseListViewHolder<Object> type.
                return (BaseListViewHolder<Object>) SponsorInfoEventsListMonthHeaderViewHolder.newInstance(parent.getContext(), parent);
            case VIEW_TYPE_ITEM:
                return (BaseListViewHolder<Object>) SponsorInfoEventListViewHolder.newInstance(parent.getContext(), parent,presenter);
            case VIEW_TYPE_ITEM_LOGO:
                return (BaseListViewHolder<Object>) SponsorInfoEventsListSponsorHeaderViewHolder.newInstance(parent.getContext(), parent);
            default:
                // Reached only if getItemViewType returns a value outside the three constants.
                throw new IllegalStateException("SponsorInfoEventsListAdapter unknown viewType=" + viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseListViewHolder<Object> holder, int position) {
        onBindViewHolder(holder, position, getItemAt(position));
    }

    public void onBindViewHolder(BaseListViewHolder<Object> holder, int position, Object data) {
        holder.update(position, data);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItemAt(position);
        // Example: the list sponsor, "March", event item yields the types 2, 1, 0.
        return item instanceof String ? VIEW_TYPE_ITEM_HEADER : item instanceof SponsorInfoWithMedias ? VIEW_TYPE_ITEM_LOGO: VIEW_TYPE_ITEM;
    }

}
