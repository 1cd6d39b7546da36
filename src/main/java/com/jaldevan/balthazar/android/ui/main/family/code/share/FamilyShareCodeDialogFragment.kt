/*
 * Shows a non-cancelable dialog with a read-only family code and a share button, working with a
 * presenter built from DatasourceFactory managers. onCreateDialog inflates the layout and wires
 * the button, and onResume asks the presenter to load the code. The presenter answers through
 * displayCode, which fills the code view and enables the button. A share click goes back to the
 * presenter, which calls displayShareDialog here; that call is forwarded to the base class only
 * when the host activity is a BaseMvpActivity.
 */
package com.jaldevan.balthazar.android.ui.main.family.code.share

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment
import com.jaldevan.balthazar.android.ui.main.family.code.FamilyCodeView

/**
 * Dialog displaying the family code, which can be shared from here
 */
class FamilyShareCodeDialogFragment :
    MvpDialogFragment<FamilyShareCodeMvp.IPresenter>(), FamilyShareCodeMvp.IView {

    /**
     * Kept as a field so displayCode can enable it later; null until onCreateDialog has run.
     */
    private var btnShare: View? = null
    /**
     * Filled by displayCode, where setCode rebuilds one disabled edit text per character.
     */
    private var codeView: FamilyCodeView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_family_code_sharing, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())

        // Retrieve layout to display in dialog
        val view = lifecycleActivity?.layoutInflater?.inflate(R.layout.dialog_family_code_sharing, null) as ViewGroup
        btnShare = view.findViewById(com.jaldevan.fonctionpublique.R.id.btn_share)
        btnShare?.let { btn ->
            btn.isEnabled = false
            btn.setOnClickListener {
                presenter?.onShareButtonClicked()
            }
        }
        codeView = view.findViewById(R.id.code_view)

        // Back presses and outside taps don't dismiss the dialog.
        builder.setCancelable(false)
        builder.setView(view)
        return builder.create()
    }

    override fun createPresenter(): FamilyShareCodeMvp.IPresenter {
        // requireContext throws if the fragment is not attached, so this needs a live context.
        val familyManager = DatasourceFactory.familyManager(requireContext())
        val userSession = DatasourceFactory.getUserSessionManager(requireContext())
        val appEventsManager = DatasourceFactory.appEventsManager(requireContext())
        return FamilyShareCodePresenter(familyManager, userSession, appEventsManager)
    }

    /**
     * Loading on every resume fetches the code again each time the dialog returns to the
     * foreground, and each result rebuilds the code view.
     */
    override fun onResume() {
        super.onResume()

        // Load and display the family code
        presenter?.loadCode()
    }

    override fun displayCode(code: String) {
        btnShare?.isEnabled = true

        // Display the code, in read only mode as it cannot be modified by the user
        codeView?.setCode(code, true)
    }

    override fun displayShareDialog(
        sharingType: SharingType,
        fullDeeplink: String,
        familyCode: String,
        familyMaxMembersCount: Int
    ) {
        // With any other host activity the share request is dropped without feedback.
        if (lifecycleActivity is BaseMvpActivity<*>) {
            super.displayShareDialog(
                sharingType, familyCode, familyCode, familyMaxMembersCount, fullDeeplink
            )
        }
    }

    companion object {
        fun newInstance(): FamilyShareCodeDialogFragment {
            return FamilyShareCodeDialogFragment()
        }
    }
}
