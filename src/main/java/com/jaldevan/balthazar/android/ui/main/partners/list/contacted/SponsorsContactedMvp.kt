/*
 * Defines the contract between the contacted-sponsors screen and its presenter. It extends the
 * shared sponsor-grid contract so that grid taps reach this presenter.
 */
package com.jaldevan.balthazar.android.ui.main.partners.list.contacted

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.partners.list.SponsorGridMvp

interface SponsorsContactedMvp {

    interface IView : Mvp.IView, SponsorGridMvp.IView {

        fun displayProgressBar()

        fun displayContentList()

        fun displayEmptyList()

        fun displayContent(sponsorsItems: List<SponsorContactedItem>)
    }

    interface IPresenter : Mvp.IPresenter<IView>, SponsorGridMvp.IPresenter {

        fun loadSponsors()

        fun releaseSubscription()
    }
}
