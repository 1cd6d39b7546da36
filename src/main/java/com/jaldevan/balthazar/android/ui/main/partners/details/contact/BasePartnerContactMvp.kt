/*
 * Contract between the partner-contact view and its presenter. The view shows the acceptance
 * dialog, its progress and the lead-sent confirmation. It reports confirm or cancel clicks, the
 * acceptance outcome, network failures and the confirmation's dismissal back through the presenter
 * callbacks.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact

import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface BasePartnerContactMvp {
    interface IPresenter<T : Mvp.IView> : Mvp.IPresenter<T> {

        fun onConfirmContactButtonClicked()
        fun onConfirmContactCanceled()
        fun onSchoolContactAccepted()
        fun onSchoolContactAcceptanceFailedWithNetworkError()


        fun onShowLeadSentConfirmationDialogDismissed()
    }

    interface IView : Mvp.IView, ISponsorFormRedirectView {
        fun showMustAcceptSchoolContactDialog(sourceType: SponsorLeadEngagmentType?)
        fun showProgressSchoolContactAcceptance()

        fun showLeadSentConfirmationDialog()
    }
}
