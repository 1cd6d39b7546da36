/*
 * Binds one event row: update shows the event's title and its start date as day/month, and routes
 * a click on the row to the presenter's onEventClicked. Instances are built through newInstance,
 * which inflates the expandable event item layout without attaching it to the parent.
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
import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;

import java.text.SimpleDateFormat;
import java.util.Locale;

class SponsorInfoEventListViewHolder extends BaseListViewHolder<Object> {

    @BindView(com.jaldevan.fonctionpublique.R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_date)
    TextView txtDate;
    private final SponsorInfoEventsListMvp.IPresenter presenter;
    private SimpleDateFormat dateFormatShort;

    private SponsorInfoEventListViewHolder(View itemView, SponsorInfoEventsListMvp.IPresenter presenter) {
        super(itemView);
        this.presenter = presenter;
        // Formats with the device's default locale, so an event starting on the seventh of March
        // shows as 07/03.
        dateFormatShort = new SimpleDateFormat("dd/MM", Locale.getDefault());

        ButterKnife.bind(this, itemView);
    }

    static SponsorInfoEventListViewHolder newInstance(Context context, ViewGroup parent, SponsorInfoEventsListMvp.IPresenter presenter) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sponsor_event_expandable, parent, false);

        return new SponsorInfoEventListViewHolder(itemView, presenter);
    }

    @Override
    public void update(int position, Object data) {
        // Any other data type leaves the row unchanged.
        if (data instanceof SponsorInfoEventListItem) {
            final Event event = ((SponsorInfoEventListItem) data).event();
            txtTitle.setText(event.getTitle());
            // The date text is only written when a start date exists.
            if(event.getDateStart()!=null) {
                txtDate.setText(dateFormatShort.format(event.getDateStart().getTime()));
            }
            // A new listener on each bind captures the event currently shown; with a null
            // presenter, clicks do nothing.
            itemView.setOnClickListener(view -> {
                if(presenter!=null) {
                    presenter.onEventClicked(event);
                }
            });
        }
    }

}
