/*
 * Base fragment for partner-contact screens that runs the school-contact acceptance dialog for its
 * presenter. The presenter asks the view to show the dialog, and the dialog's buttons call back
 * into the presenter. The view shows progress while the acceptance is being sent. The outcome
 * arrives as an EditProfilingFormValuesCompletedEvent: on success the dialog is dismissed and the
 * presenter is told, and on failure an error dialog is shown. The dialog reference is the state
 * shared by these steps, and a lead-sent confirmation dialog reports its dismissal to the
 * presenter the same way.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact

import android.content.Intent
import android.net.Uri

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.events.EditProfilingFormValuesCompletedEvent
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.engagement.ContactConfirmationDialogFragment
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.utils.ErrorUtils

import org.greenrobot.eventbus.Subscribe

@Suppress("KDocMissingDocumentation")
abstract class BasePartnerContactFragment<PRESENTER : BasePartnerContactMvp.IPresenter<*>> : AbstractMainFragment<PRESENTER>() {

    /**
     * Holds the dialog from the latest showMustAcceptSchoolContactDialog call so that later
     * progress and dismissal calls can reach it. It stays null until that method runs, and the
     * null checks then turn those calls into no-ops.
     */
    protected var schoolContactAcceptanceDialog: BigDialogFragment? = null

    fun showMustAcceptSchoolContactDialog(sourceType: SponsorLeadEngagmentType?) {

        schoolContactAcceptanceDialog = BigDialogFragment.newInstance(null,
                getString(R.string.sponsorContactScreen_contactConfirmPopup_text),
                getString(R.string.common_validate),
                getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button),
                R.layout.dialog_with_progress)
        schoolContactAcceptanceDialog?.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            // Both callbacks ignore the checkbox flag and hand the click to the presenter;
            // presenter!! throws if no presenter is set.
            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) = presenter!!.onConfirmContactButtonClicked()

            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) = presenter!!.onConfirmContactCanceled()
        })

        schoolContactAcceptanceDialog?.show(childFragmentManager, "dialog_contact")
    }

    fun showProgressSchoolContactAcceptance() {
        if (schoolContactAcceptanceDialog != null) {
            schoolContactAcceptanceDialog!!.showProgress()
        }
    }

    /**
     * Receives the outcome of the acceptance update from the event bus. On success it stops the
     * dialog's progress before dismissing it, and dismissAllowingStateLoss lets the dismissal go
     * through even after the fragment's state has been saved.
     */
    @Subscribe
    fun onSchoolContactAcceptanceChanged(event: EditProfilingFormValuesCompletedEvent) {
        if (event.isSuccessful) {
            if (schoolContactAcceptanceDialog != null) {
                schoolContactAcceptanceDialog!!.hideProgress()
                schoolContactAcceptanceDialog!!.dismissAllowingStateLoss()
            }
            presenter?.onSchoolContactAccepted()
        } else {
            displayError(event.error())
        }
    }

    private fun displayError(error: Error?) {
        if (schoolContactAcceptanceDialog != null) {
            schoolContactAcceptanceDialog!!.hideProgress()
        }
        // The message text comes from ErrorUtils, and this dialog is shown on fragmentManager, not
        // on the child manager used for the acceptance dialog.
        val dialog = SimpleDialogFragment.newInstance(ErrorUtils.getErrorMessage(context, error))
        dialog.show(fragmentManager!!, "SimpleDialogFragment")
        // Only the NETWORK_ERROR code, matched case-insensitively, notifies the presenter; any
        // other error, or a null one, only shows the message.
        if (error != null && "NETWORK_ERROR".equals(error.error(), ignoreCase = true)) {
            presenter!!.onSchoolContactAcceptanceFailedWithNetworkError()
        }
    }

    override fun getIntentForUrl(url: String?): Intent? {
        // A null or empty URL gives null and no intent is built.
        if (TextUtils.isEmpty(url)) {
            return null
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The intent is returned only if some installed activity can handle ACTION_VIEW for the
        // URI; otherwise null, so callers never start an intent that would throw
        // ActivityNotFoundException.
        return if (intent.resolveActivity(requireActivity().packageManager) != null) {
            intent
        } else null
    }

    fun showLeadSentConfirmationDialog() {
        ContactConfirmationDialogFragment.newInstance().apply {
            // The this@ qualifiers are needed because inside apply, this is the dialog; its
            // dismissal is forwarded to the presenter.
            setListener { this@BasePartnerContactFragment.onShowLeadSentConfirmationDialogDismissed() }
            show(this@BasePartnerContactFragment.childFragmentManager, ContactConfirmationDialogFragment::class.java.simpleName)
        }
    }

    protected fun onShowLeadSentConfirmationDialogDismissed() {
        presenter?.onShowLeadSentConfirmationDialogDismissed()
    }
}
