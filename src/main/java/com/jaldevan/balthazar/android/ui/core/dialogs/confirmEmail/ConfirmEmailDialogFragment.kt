/*
 * Shows the logged-in user's first name, last name and email in an alert dialog whose messages and
 * buttons depend on whether the session reports that email as deliverable. onCreateDialog inflates
 * the layout, keeps its views in lateinit fields and wires the buttons. Each onResume asks the
 * presenter to load data, and the presenter answers through displayInfos. The edit button goes
 * through the presenter, which calls back openEditProfilePage. The validate button opens the URL
 * passed to newInstance in a full-screen web view and dismisses the dialog.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs.confirmEmail

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment
import com.jaldevan.balthazar.android.ui.main.webview.WebviewFullScreenActivity
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserActivity
import com.jaldevan.balthazar.android.utils.UIUtils

class ConfirmEmailDialogFragment : MvpDialogFragment<ConfirmEmailDialogMvp.IPresenter>(), ConfirmEmailDialogMvp.IView {

    companion object {

        private const val SPONSOR_URL = "sponsorUrl"

        /**
         * The URL may be null and is stored as is under SPONSOR_URL, to be read back in
         * onCreateDialog.
         */
        fun newInstance(sponsorUrl:String?): ConfirmEmailDialogFragment {
            val args = Bundle()
            val fragment = ConfirmEmailDialogFragment()
            args.putString(SPONSOR_URL, sponsorUrl)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * These views are assigned only in onCreateDialog, so displayInfos must not run before the
     * dialog is created; the lifecycle order of onCreateDialog before onResume keeps this.
     */
    private lateinit var textMessage: TextView
    private lateinit var textMessageBottom: TextView
    private lateinit var invalidEmailLabel: TextView
    private lateinit var lineEmail: ViewGroup
    private lateinit var lineLastName: ViewGroup
    private lateinit var lineFirstName: ViewGroup
    private lateinit var buttonValidate: View

    override fun createPresenter(): ConfirmEmailDialogMvp.IPresenter {
        val loginDatasource = DatasourceFactory.loginDatasource(context)
        val userSessionManager = DatasourceFactory.getUserSessionManager(context)
        return ConfirmEmailDialogPresenter(loginDatasource,userSessionManager)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(getLifecycleActivity())
        val layoutInflater = layoutInflater
        val dialogView = layoutInflater.inflate(R.layout.dialog_confirm_email, null) as ViewGroup
        lineEmail = dialogView.findViewById(R.id.txt_email)
        lineFirstName = dialogView.findViewById(R.id.txt_name)
        lineLastName = dialogView.findViewById(R.id.txt_last_name)
        buttonValidate = dialogView.findViewById(R.id.btn_validate)
        textMessage = dialogView.findViewById(R.id.txt_message)
        textMessageBottom = dialogView.findViewById(R.id.txt_message_bottom)
        invalidEmailLabel = dialogView.findViewById(R.id.txt_change_email)

        val btnEdit = dialogView.findViewById<View>(R.id.btn_edit_name)
        val btnValidate = dialogView.findViewById<View>(R.id.btn_validate)
        // This is null when there are no arguments or no stored URL, and the cast below keeps that
        // null rather than failing.
        val url = arguments?.get(SPONSOR_URL)

        // Edit clicks go to the presenter, which calls openEditProfilePage on this view.
        btnEdit.setOnClickListener { presenter?.onEditInfosClicked() }
        btnValidate.setOnClickListener {
            WebviewFullScreenActivity.start(requireContext(), url as String?, "FITERS")
            // Here dialog is the fragment's dialog property, because the local val declared below
            // is not yet in scope inside this lambda.
            dialog?.dismiss()
        }
        builder.setCancelable(false)
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * Loading on each resume rather than once means that coming back from the edit profile screen
     * shows the updated values.
     */
    override fun onResume() {
        super.onResume()
        presenter?.loadData()
    }

    override fun displayInfos(lastname: String, firstname: String, email: String, enableValidateButton: Boolean) {
        fillUserLine(getString(R.string.form_firstname), firstname, lineFirstName)
        fillUserLine(getString(R.string.form_lastname), lastname, lineLastName)
        fillUserLine(getString(R.string.form_email), email, lineEmail)
        invalidEmailLabel.text = getString(R.string.fiters_poppin_badEmailLabel)


        // A deliverable email shows the good-email messages and the validate button and hides the
        // bad-email label. Otherwise the reverse happens, and the button is gone from the layout.
        if (enableValidateButton){
            textMessage.text =  UIUtils.getLabelWithSmiley(context, R.string.fiters_poppin_goodEmailMessageTop,R.string.fiters_poppin_goodEmailMessageTop_no_smiley)
            textMessageBottom.text = getString(R.string.fiters_poppin_goodEmailMessageBottom)
            buttonValidate.visibility = if(enableValidateButton) View.VISIBLE else View.GONE
            invalidEmailLabel.visibility = if(enableValidateButton) View.GONE else View.VISIBLE
        }else{
            textMessage.text =  UIUtils.getLabelWithSmiley(context , R.string.fiters_poppin_badEmailMessageTop,R.string.fiters_poppin_badEmailMessageTop_no_smiley)
            textMessageBottom.text = getString(R.string.fiters_poppin_badEmailMessageBottom)
            buttonValidate.visibility = if(enableValidateButton) View.VISIBLE else View.GONE
            invalidEmailLabel.visibility = if(enableValidateButton) View.GONE else View.VISIBLE
        }

    }

    /**
     * Each line group must hold txt_label and txt_value children; a label X is shown as "X : ".
     */
    private fun fillUserLine(label: String, value: String, line: ViewGroup) {
        (line.findViewById<View>(R.id.txt_label) as TextView).text = "$label : "
        (line.findViewById<View>(R.id.txt_value) as TextView).text = value
    }

    /**
     * requireContext throws if the fragment is no longer attached.
     */
    override fun openEditProfilePage() {
        startActivity(EditUserActivity.getStartingIntentFromFiters(requireContext()))
    }

}
