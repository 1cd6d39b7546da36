/*
 * Shows the screen where a child types an email address to invite a parent, and sends every edit,
 * Done key press and button click to a presenter built on the family manager. The presenter
 * answers through the view methods here, which enable the validate button, show the format error,
 * run the button's progress, or open an error or success dialog. Each of these methods looks up
 * its widgets through requireView(), so they only work while the fragment's view exists. The host
 * listener is found in onAttach and is told about success only when the success dialog is
 * dismissed.
 */
package com.jaldevan.balthazar.android.ui.main.family.child.invite

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.CustomCircularProgressButton
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedTextInputEditText
import com.jaldevan.balthazar.android.utils.ErrorUtils

import timber.log.Timber

/**
 * The fragment is its own TextWatcher and editor-action listener, so it registers itself on the
 * email field in onViewCreated.
 */
class ChildInviteParentFragment : BaseMvpFragment<ChildInviteParentMvp.IPresenter>(), ChildInviteParentMvp.IView, TextWatcher, TextView.OnEditorActionListener {

    companion object {
        fun newInstance(): ChildInviteParentFragment {
            return ChildInviteParentFragment()
        }
    }

    /**
     * Stays null when neither the activity, the parent nor the grandparent implements the
     * interface; the success dialog then just closes.
     */
    private var listener: ChildInviteParentFragmentListener? = null

    /**
     * The presenter gets the family manager from DatasourceFactory, using this fragment's context.
     */
    override fun createPresenter(): ChildInviteParentMvp.IPresenter {
        val familyManager = DatasourceFactory.familyManager(context)
        return ChildInviteParentPresenter(familyManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_child_invite_parents, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts are checked in a fixed order: activity, then direct parent fragment, then that
        // fragment's parent. The first one that implements the interface wins.
        if (lifecycleActivity is ChildInviteParentFragmentListener) {
            listener = lifecycleActivity as ChildInviteParentFragmentListener
        } else if (parentFragment is ChildInviteParentFragmentListener) {
            listener = (parentFragment as ChildInviteParentFragmentListener)
        } else if (parentFragment?.parentFragment is ChildInviteParentFragmentListener) {
            listener = (parentFragment?.parentFragment as ChildInviteParentFragmentListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Long addresses wrap over up to 10 lines instead of scrolling sideways.
        requireView().findViewById<ThemedTextInputEditText>(R.id.edit_email).run {
            addTextChangedListener(this@ChildInviteParentFragment)
            setOnEditorActionListener(this@ChildInviteParentFragment)
            maxLines = 10
            setHorizontallyScrolling(false)
        }
        // The button starts disabled, and only checkEmail finding a valid address turns it on.
        requireView().findViewById<CustomCircularProgressButton>(R.id.btn_validate).isEnabled = false
        requireView().findViewById<CustomCircularProgressButton>(R.id.btn_validate).setOnClickListener {
            // Sends the current text, which may be null, and the presenter starts the button's
            // progress before the request.
            presenter?.onValidateButtonClicked(requireView().findViewById<ThemedTextInputEditText>(R.id.edit_email).text?.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the progress button's resources when the view is torn down.
        requireView().findViewById<CustomCircularProgressButton>(R.id.btn_validate).release()
    }

    override fun toggleValidateButtonState(enable: Boolean) {
        requireView().findViewById<CustomCircularProgressButton>(R.id.btn_validate).isEnabled = enable
    }

    override fun displayEmailFormatError() {
        // The message stays visible until the next edit hides it in beforeTextChanged.
        requireView().findViewById<TextView>(R.id.form_field_text_error).run {
            setText(R.string.form_error_email_message_text)
            visibility = View.VISIBLE
        }
    }

    override fun showProgress() {
        requireView().findViewById<CustomCircularProgressButton>(R.id.btn_validate).startProgress()
    }

    override fun displayInviteError(error: Error) {
        // Progress ends in the unchecked state, and then the error dialog is shown with a message
        // built from the error.
        requireView().findViewById<CustomCircularProgressButton>(R.id.btn_validate).stopProgressAsChecked(false)
        try {
            BigDialogFragment.newInstanceSimple(
                    getString(R.string.common_errorView_title_text),
                    ErrorUtils.getErrorMessage(context, error),
                    getString(R.string.common_alert_OkButton_text)
            ).show(childFragmentManager, "error-dialog")
        } catch (e: Exception) {
            // Any exception while building or showing the dialog is logged rather than thrown.
            Timber.e(e, "Error displaying invite error dialog")
        }
    }

    override fun displayConfirmationSuccess() {
        // Progress ends in the checked state before the confirmation dialog opens.
        requireView().findViewById<CustomCircularProgressButton>(R.id.btn_validate).stopProgressAsChecked(true)
        BigDialogFragment.newInstanceSimple(
                null,
                getString(R.string.family_childParentInvitation_validation),
                getString(R.string.common_alert_OkButton_text)
        ).apply {
            // The host is told about success only when the user dismisses the dialog, not when the
            // request returns.
            setDismissListener {
                listener?.onInvitationSentWithSuccess()
            }
        }.run {
            try {
                show(this@ChildInviteParentFragment.childFragmentManager, "confirm-dialog")
            } catch (e: Exception) {
                Timber.e("Error displaying confirmation dialog")
            }
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        // Every edit re-validates with afterFocusLoss false, so the button toggles but no format
        // error appears while typing.
        presenter?.checkEmail(editable?.toString(), false)
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
        // Hides any format error as soon as the user starts changing the text.
        requireView().findViewById<TextView>(R.id.form_field_text_error).visibility = View.GONE
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Do nothing
    }

    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Only the Done action is handled. Non-empty text is checked with afterFocusLoss true, so
        // an invalid address shows the error, and empty text shows nothing.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            requireView().findViewById<ThemedTextInputEditText>(R.id.edit_email).text?.toString()?.run {
                if (length > 0) {
                    presenter?.checkEmail(this, afterFocusLoss = true)
                }
            }
        }
        // Returning false leaves the action unconsumed, so the TextView's default handling still
        // runs.
        return false
    }

    /**
     * Contract a host activity or parent fragment implements to learn that the invitation was
     * sent.
     */
    interface ChildInviteParentFragmentListener {

        fun onInvitationSentWithSuccess()

    }
}
