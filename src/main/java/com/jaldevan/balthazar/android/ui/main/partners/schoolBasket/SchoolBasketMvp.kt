/*
 * Defines the contract between SchoolBasketActivity and its presenter. IView lists what the
 * presenter may ask the screen to show, and IPresenter lists the taps and lifecycle calls the
 * screen forwards. IPresenter also extends MyFutureItemPresenter, so one object can be handed to
 * the list adapter as its item callback.
 */
package com.jaldevan.balthazar.android.ui.main.partners.schoolBasket

import android.util.SparseArray
import android.view.View

import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureItemPresenter

interface SchoolBasketMvp {

    interface IView : Mvp.IView {

        fun toggleProgressBar(show: Boolean)
        fun displayList(items: List<Any>)
        /**
         * viewClicked may be null, and the activity's implementation does not read it.
         */
        fun showSponsorCampusOptions(item: SponsorInfoWithMedias, position: Int, viewClicked: View?)
        /**
         * item and campus may be null. The activity passes a null campus when it deselects an
         * entry.
         */
        fun setSponsorInfoSelected(position: Int, item: SponsorInfoWithMedias?, campus: SponsorCampus?)
        fun closeScreen()
        fun onSponsorSelectionSent()
        fun showLeadAlreadySent()
        fun showConfirmContactDialog()
        fun showProgressSchoolContactAcceptance()
        fun displayErrorView()
    }

    interface IPresenter : Mvp.IPresenter<IView>, MyFutureItemPresenter {

        fun loadData()
        fun onSelectionValidated(selectedCampus: Map<String, SponsorCampus>?, selectedSponsors: SparseArray<SponsorInfoWithMedias>?)
        fun onCloseClicked()
        /**
         * Receives the first and last completely visible positions, and either one can be -1 when
         * no item is fully shown.
         */
        fun onItemsVisible(firstVisiblePosition: Int, lastVisiblePosition: Int)
        fun onCampusSelectedForSponsorInfo(sponsorinfo: SponsorInfoWithMedias, position: Int, selectedCampus: SponsorCampus)
        fun onConfirmSchoolContactButtonClicked()
        fun onConfirmSchoolContactCanceled()
        fun onSchoolContactAccepted()
    }
}
