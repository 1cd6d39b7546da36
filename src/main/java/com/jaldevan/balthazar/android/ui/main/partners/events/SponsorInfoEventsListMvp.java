/*
 * Declares the contract between the sponsor events list screen and its presenter. The presenter
 * receives a sponsor id and its events through loadData, along with event clicks. It drives the
 * view through loading, content, error and navigation calls, and the view also takes the sharing
 * calls from ISharingView.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.ui.core.mvp.ISharingView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

interface SponsorInfoEventsListMvp {

    interface IView extends Mvp.IView, ISharingView {
        void toggleLoading(boolean toggle);
        void displayContentList();
        void displayErrorView();
        void setContentList(SponsorInfoWithMedias sponsorInfo, List<SponsorInfoEventListItem> items);
        void displayEventPage(Event event);
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        void loadData(String sponsorInfoId, List<Event> sponsorInfo);
        void onEventClicked(Event event);
    }
}
