/*
 * Declares the two sides of the partner grid: the presenter takes sponsor clicks with a position
 * filter, and the view opens a sponsor's details screen.
 */
package com.jaldevan.balthazar.android.ui.main.partners.list;

import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;

public interface SponsorGridMvp {

    interface IPresenter {
        void onPartnerClicked(SponsorInfoWithMedias sponsor, int positionFilter);
    }

    interface IView {
        void launchPartnerDetailsScreen(SponsorInfoWithMedias sponsor, int positionFilter);
    }
}
