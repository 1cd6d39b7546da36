/*
 * Shows one month heading in the sponsor events list. newInstance inflates the header row without
 * attaching it to the parent, the constructor binds the title text view through ButterKnife, and
 * update writes the item into that view.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;

class SponsorInfoEventsListMonthHeaderViewHolder extends BaseListViewHolder<Object> {

    @BindView(R.id.item_header_textview)
    TextView titleTextView;

    private SponsorInfoEventsListMonthHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    static SponsorInfoEventsListMonthHeaderViewHolder newInstance(Context context, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_sponsor_event_month_header, viewGroup, false);
        return new SponsorInfoEventsListMonthHeaderViewHolder(v);
    }

    @Override
    public void update(int position, Object item) {
        // Only String items set the title; any other item, null included, leaves a recycled row
        // with the text from its previous bind.
        if(item instanceof String) {
            titleTextView.setText(item.toString());
        }
    }
}
