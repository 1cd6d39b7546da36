/*
 * Shows a dialog where the user either types a family invitation code or sees one passed in, then
 * hands it to the presenter to join the family. On each resume the dialog is stretched to full
 * width and asks the presenter for its configuration; the presenter answers with setCodeLength,
 * which either fills the code view from the invitation argument or makes it editable for that many
 * characters. The code view's completion callbacks enable or disable the join button. The
 * presenter then drives the button's progress state, a synchronization progress dialog kept under
 * a fixed tag in the activity's fragment manager, and error dialogs. Success is passed to the
 * listener chosen at attach time.
 */
package com.jaldevan.balthazar.android.ui.main.family.code

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.CustomCircularProgressButton
import com.jaldevan.balthazar.android.ui.main.synchronization.SynchronizationProgressDialogFragment
import com.jaldevan.balthazar.android.utils.ErrorUtils
import timber.log.Timber

class FamilyCodeInputFragment : MvpDialogFragment<FamilyCodeInputMvp.IPresenter>(), FamilyCodeInputMvp.IView, FamilyCodeView.FamilyCodeViewListener {

    companion object {
        /**
         * The code may be null; it is stored in the arguments bundle so it survives recreation,
         * and onViewCreated reads it back under the same key.
         */
        fun newInstance(invitationCode: String?): FamilyCodeInputFragment {
            val dialogFragment = FamilyCodeInputFragment()
            val args = Bundle()
            args.putString("EXTRA_INVITATION_CODE", invitationCode)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    /**
     * Implemented by the host; it is called only after the join and the following synchronization
     * have both finished.
     */
    interface FamilyCodeInputFragmentListener {
        fun onFamilyCodeValidated()
    }

    private var btnJoin: CustomCircularProgressButton? = null
    private var codeView: FamilyCodeView? = null
    private var listener: FamilyCodeInputFragmentListener? = null

    /**
     * Filled from the arguments in onViewCreated; when it is non-empty, setCodeLength shows it
     * instead of an editable field.
     */
    private var codeFromInvitation: String? = null

    override fun createPresenter(): FamilyCodeInputMvp.IPresenter {
        return FamilyCodeInputPresenter(
            DatasourceFactory.familyManager(requireContext()),
            DatasourceFactory.getUserSessionManager(requireContext()),
            DatasourceFactory.appEventsManager(requireContext()),
            DatasourceFactory.getAppSynchronizationService(requireContext()),
            DatasourceFactory.libraryBookManager(requireContext())
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_code_input, container, false)
    }

    /**
     * The listener is looked up in order: activity first, then parent fragment, then grandparent.
     * If none implements the interface, listener stays null and success is not reported to anyone.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if(lifecycleActivity is FamilyCodeInputFragmentListener) {
            listener = lifecycleActivity as FamilyCodeInputFragmentListener
        } else if(parentFragment is FamilyCodeInputFragmentListener) {
            listener = parentFragment as FamilyCodeInputFragmentListener
        } else if(parentFragment?.parentFragment is FamilyCodeInputFragmentListener) {
            listener = parentFragment?.parentFragment as FamilyCodeInputFragmentListener
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        codeFromInvitation = arguments?.getString("EXTRA_INVITATION_CODE", null)

        codeView = view.findViewById(R.id.code_view)
        codeView?.listener = this

        btnJoin = view.findViewById(R.id.btn_join)
        btnJoin?.isEnabled = false
    }

    override fun onResume() {
        // Sets the width to fill the screen and the height to fit the content before the presenter
        // is asked for configuration.
        dialog?.window?.let { window ->
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
        super.onResume()
        // This runs on every resume, so setCodeLength can be called again after the user returns
        // to the dialog.
        presenter?.loadConfiguration()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        btnJoin?.release()
    }

    override fun setCodeLength(codeLength: Int) {
        // An invitation code takes priority, and the length from the family information is then
        // ignored.
        if(!TextUtils.isEmpty(codeFromInvitation)) {
            codeView?.setCode(codeFromInvitation!!, false)
        } else {
            codeView?.initAsEditableForLength(codeLength)
        }

        // Show the keyboard once the code view has been set up
        codeView?.post {
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    override fun onCodeCompleted(code: String) {
        btnJoin?.isEnabled = true
        // A new click listener is set each time the code completes. It reads the current code from
        // the view at click time, not the code parameter, and falls back to an empty string if the
        // view is gone.
        btnJoin?.setOnClickListener {
            presenter?.onJoinButtonClicked(codeView?.getCode() ?: "")
        }
    }

    override fun onCodeIncomplete() {
        // Only the enabled state changes; the old click listener stays attached, but a disabled
        // button does not deliver clicks.
        btnJoin?.isEnabled = false
    }

    override fun showProgress() {
        btnJoin?.startProgress()
    }

    override fun displayFamilyListAfterSuccess() {
       // The button ends in its checked state before the host is told, so the success mark is
       // shown as the host moves on.
       btnJoin?.stopProgressAsChecked(true)
        listener?.onFamilyCodeValidated()
    }

    override fun displayError(error: Error?) {
        // Progress stops in the unchecked state, then a single-button error dialog is shown in the
        // child fragment manager, with the message from ErrorUtils.
        btnJoin?.stopProgressAsChecked(false)

        BigDialogFragment.newInstanceSimple(
            getString(R.string.common_errorView_title_text),
            ErrorUtils.getErrorMessage(context, error),
            getString(R.string.common_alert_OkButton_text)
        ).show(childFragmentManager, "error-dialog")
    }

    override fun toggleSynchronizationDialog(showing: Boolean) {
        if(showing) {
            // show
            var synchronizationFragment: Fragment? = null
            try {
                // The tag lookup keeps a second dialog from being stacked if one is already
                // showing; the same tag is used by the dismiss branch and by
                // displaySynchronizationProgress.
                synchronizationFragment = lifecycleActivity?.supportFragmentManager?.findFragmentByTag("SynchronizationProgressDialogFragment")
                if(synchronizationFragment == null) {
                    synchronizationFragment = SynchronizationProgressDialogFragment.newInstance()
                    // Not cancelable, so the user cannot dismiss it while synchronization runs.
                    synchronizationFragment.isCancelable = false
                    synchronizationFragment.show(lifecycleActivity?.supportFragmentManager!!, "SynchronizationProgressDialogFragment")
                }
            } catch (ignore: Exception) { Timber.e("Could not display synchronization dialog") }

        } else {
            // dismiss
            val synchronizationFragment = lifecycleActivity?.supportFragmentManager?.findFragmentByTag("SynchronizationProgressDialogFragment")
            if(synchronizationFragment is SynchronizationProgressDialogFragment) {
                // Unlike dismiss, this still goes ahead if the activity state has already been
                // saved.
                synchronizationFragment.dismissAllowingStateLoss()
            }
        }
    }

    override fun displaySynchronizationError(error: Error?) {
        // Because this goes through displayError, a synchronization failure also stops the join
        // button's progress in the unchecked state.
        displayError(error) // Same error (simple dialog)
    }

    override fun displaySynchronizationProgress(progressPercentage: Int) {
        val synchronizationFragment = lifecycleActivity?.supportFragmentManager?.findFragmentByTag("SynchronizationProgressDialogFragment")
        // Progress updates are dropped if the dialog was never shown or is already gone.
        if(synchronizationFragment is SynchronizationProgressDialogFragment) {
            synchronizationFragment.setProgressPercentage(progressPercentage)
        }
    }
}
