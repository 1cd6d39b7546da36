/*
 * Loads one sponsor with its medias and turns a given event list into list rows for the view.
 * loadData shows the spinner and asks the datasource for the sponsor. In the callback it stores
 * the sponsor in sponsorWithMedia before building rows, so onEventsCompleted can hand both the
 * sponsor and the rows to the view. A missing sponsor only stops the spinner; otherwise an
 * analytics page named after the sponsor title is sent.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

class SponsorInfoEventsListPresenter extends BasePresenter<SponsorInfoEventsListMvp.IView> implements SponsorInfoEventsListMvp.IPresenter {

    private final IBusinessDatasource contentDatasource;
    private final IAnalyticsManager analyticsManager;
    /**
     * Written by each loadData callback and read by onEventsCompleted; it stays null until the
     * first callback arrives.
     */
    private SponsorInfoWithMedias sponsorWithMedia;

    SponsorInfoEventsListPresenter(IBusinessDatasource contentDatasource,
                                   IAnalyticsManager analyticsManager) {
        this.contentDatasource = contentDatasource;
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void loadData(String sponsorInfoId, List<Event> eventList) {
        // The spinner is turned on here; the callback turns it off when data is null or when
        // events are shown.
        view.toggleLoading(true);
        // eventList must be non-null because the callback calls isEmpty on it; each event becomes
        // exactly one row in the same order, so three events give three rows.
        contentDatasource.fetchSponsorInfoWithMedias(sponsorInfoId, data -> {
            sponsorWithMedia = data;
            if(sponsorWithMedia == null) {
                view.toggleLoading(false);
                return;
            }
            // With an empty event list nothing is shown but the spinner is cleared; the page view is
            // sent either way.
            if(!eventList.isEmpty()) {
                List<SponsorInfoEventListItem> eventsFiltered = new ArrayList<>(eventList.size());
                for(Event event : eventList) {
                    eventsFiltered.add(SponsorInfoEventListItem.create(event));
                }
                onEventsCompleted(eventsFiltered);
            } else {
                view.toggleLoading(false);
            }
            analyticsManager.sendPage(AnalyticsPage.PARTNER_EVENTS_LIST, sponsorWithMedia.getSponsorInfo().getTitle());
        });
    }

    private void onEventsCompleted(List<SponsorInfoEventListItem> data) {
        view.toggleLoading(false);
        view.setContentList(sponsorWithMedia, data);
        view.displayContentList();
    }

    @Override
    public void onEventClicked(Event event) {
        // Clicks that arrive while no view is attached are dropped.
        if(view != null) {
            view.displayEventPage(event);
        }
    }
}
