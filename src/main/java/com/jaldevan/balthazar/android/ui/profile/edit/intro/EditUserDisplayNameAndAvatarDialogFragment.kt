/*
 * Shows a non-cancelable dialog that asks the user for a display name and an avatar, and acts as
 * the view for an EditUserPresenter built from the shared datasources. Once the activity exists,
 * the fragment asks the presenter to load the form, and the presenter answers through the view
 * callbacks such as createForm, setTitle, setUserAvatar and setValidateButtonEnabled. Tapping the
 * avatar opens a picker activity, and the chosen id is passed back to the presenter. Validate
 * sends all form values to the presenter, and on success the host listener is notified before the
 * dialog is dismissed.
 */
package com.jaldevan.balthazar.android.ui.profile.edit.intro

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.forms.views.BalthazarFormView
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldImageType
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.CustomCircularProgressButton
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserFragment
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserMvp
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserPresenter
import com.jaldevan.balthazar.android.utils.ErrorUtils

import java.util.ArrayList

class EditUserDisplayNameAndAvatarDialogFragment: MvpDialogFragment<EditUserMvp.IPresenter>(), EditUserMvp.IView {

    private var formView: BalthazarFormView? = null
    private var txtTitle: TextView? = null
    private var btnValidate: CustomCircularProgressButton? = null
    private var txtErrorMissingAvatar: TextView? = null
    private var clickableImageFormView: BalthazarFormFieldImageType? = null
    /**
     * Holds the avatar last passed to setUserAvatar, so that a form built later still shows it. If
     * setUserAvatar runs before createForm, clickableImageFormView is still null and the direct
     * setValue does nothing, so createForm applies this cached value instead.
     */
    private var userAvatarValueSet: FormFieldValueString? = null
    /**
     * Set by the host, which is told through it only after a successful save, just before the
     * dialog is dismissed.
     */
    var listener: EditUserDisplayNameAndAvatarListener? = null

    override fun createPresenter(): EditUserMvp.IPresenter {
        return EditUserPresenter(
            DatasourceFactory.loginDatasource(context),
            DatasourceFactory.analyticsManager(context),
            DatasourceFactory.getUserSessionManager(context),
            DatasourceFactory.contentDatasource(context)
        )
    }

    /**
     * Builds the dialog from an inflated layout and keeps references to the title, the validate
     * button, the form and the missing-avatar message. The lookups happen here because the
     * dialog's content is created here rather than in onCreateView.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = lifecycleActivity!!.layoutInflater

        val viewGroup =
            inflater.inflate(R.layout.dialog_refresh_info_intro, null) as ViewGroup
        txtTitle = viewGroup.findViewById(R.id.txt_title)
        btnValidate = viewGroup.findViewById(R.id.btn_validate)
        formView = viewGroup.findViewById(R.id.formview)
        txtErrorMissingAvatar = viewGroup.findViewById(R.id.txt_error_missing_avatar)
        txtErrorMissingAvatar?.setText(
            getString(
                R.string.avatarAndDisplayNamePopin_missingAvatar_text
            )
        )

        // This applies to the AlertDialog only, so createForm turns cancelling off again on the
        // dialog the fragment actually shows.
        builder.setCancelable(false)
        builder.setView(viewGroup)
        return builder.create()
    }

    override fun setTitle(isParentUser: Boolean) {
        if (isParentUser) {
            txtTitle?.setText(R.string.parent_avatarAndDisplayNamePopin_intro_text)
        } else {
            txtTitle?.setText(R.string.avatarAndDisplayNamePopin_intro_text)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The form is requested only after the dialog's views were found in onCreateDialog, so the
        // presenter's callbacks have views to fill.
        presenter?.loadDisplayNameAndAvatarForm()
        formView?.setBalthazarFormListener(object : BalthazarFormView.BalthazarFormListener {
            // The form's validity is forwarded unchanged, and the presenter decides the button
            // state through setValidateButtonEnabled. The other listener callbacks are left empty
            // because this dialog does not use them.
            override fun onFormValidityChanged(isFormValid: Boolean) {
                presenter?.onFormValidityChanged(isFormValid)
            }

            override fun onSchoolContactAcceptanceChanged(
                acceptationStatus: Boolean?, isCurrentDegreeCollege: Boolean
            ) {
            }

            override fun returnToPreviousStepAfterFetchError(formField: FormField) {}
            override fun onSingleChoiceSelectClicked(
                formField: FormField, valueId: FormFieldValue<*>,
                displayCondition: Boolean
            ) {
            }
        })
    }

    override fun createForm(formFieldList: List<FormField>) {
        // The click listener reads the form's values at click time, not when the form is built, so
        // the presenter receives what the user has typed.
        btnValidate?.setOnClickListener { presenter?.onValidateButtonClicked(formView?.values!!) }
        formView?.setFormFieldList(formFieldList, ArrayList())

        // The form's image field becomes the avatar picker; its click opens the picker activity
        // instead of any default behaviour.
        clickableImageFormView = formView?.clickableImageView
        clickableImageFormView?.setOnClickListener { onImageClicked() }

        userAvatarValueSet?.let {
            clickableImageFormView?.setValue(it)
        }

        dialog?.setCancelable(false);
        dialog?.setCanceledOnTouchOutside(false)
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take focus
        // and open the soft keyboard for text fields added after the dialog was built.
        val window: Window? = dialog?.window
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
    }

    /**
     * The result comes back to this fragment in onActivityResult, matched by the shared avatar
     * request code.
     */
    private fun onImageClicked() {
        val title = getString(R.string.editUserProfileAvatarScreen_title_text)
        val intent = SimpleFragmentActivity.getStartingIntent(
            requireContext(), title
        )
        this.startActivityForResult(intent, EditUserFragment.REQUEST_CODE_CHANGE_AVATAR)
    }

    /**
     * Only a successful result with the change-avatar request code and an avatar id extra reaches
     * the presenter. Cancelled or unrelated results are ignored, and the shown avatar stays
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (EditUserFragment.REQUEST_CODE_CHANGE_AVATAR == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null && data.hasExtra(
                        "RESULT_DATA_AVATAR_ID"
                    )
                ) {
                    presenter?.onAvatarSelected(data.getStringExtra("RESULT_DATA_AVATAR_ID"))
                }
            }
        }
    }

    /**
     * The missing-avatar message is hidden first, then shown only when validation fails with a
     * display name but no avatar. For example, a display name "Ana" with no avatar value, or with
     * an empty one, shows the message and disables the button. An empty display name leaves the
     * message hidden.
     */
    override fun setValidateButtonEnabled(enabled: Boolean) {
        txtErrorMissingAvatar?.visibility = View.GONE
        if (!enabled) {
            formView?.values?.let {
                val displayName = it["displayName"]
                val avatar = it["avatar"]
                if (displayName is FormFieldValueString && !TextUtils.isEmpty((displayName as FormFieldValueString).value())) {
                    if (avatar == null || avatar is FormFieldValueString && TextUtils.isEmpty((avatar as FormFieldValueString).value())) {
                        txtErrorMissingAvatar?.visibility = View.VISIBLE
                    }
                }
            }
        }
        btnValidate?.isEnabled = enabled
    }

    /**
     * A null avatar leaves both the image field and the cached value as they were.
     */
    override fun setUserAvatar(userAvatar: String?) {
        if (null != userAvatar) {
            clickableImageFormView?.setValue(FormFieldValueString.create(userAvatar))
            userAvatarValueSet = FormFieldValueString.create(userAvatar)
        }
    }

    override fun closeScreenAfterSuccess() {
        listener?.onDisplayNameAndAvatarUpdated()
        dismissAllowingStateLoss()
    }

    /**
     * Releases the progress button if it can still be found in the fragment's view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (null != view?.findViewById<View>(R.id.btn_validate)) {
            view?.findViewById<CustomCircularProgressButton>(R.id.btn_validate)?.release()
        }
    }

    override fun displayContentProgressBar() {}

    override fun displayRegisterProgressbar() {
        btnValidate?.startProgress()
    }

    /**
     * A failure to load the form closes the dialog straight away, without showing an error.
     */
    override fun displayContentError(error: Error) {
        dismissAllowingStateLoss()
    }

    /**
     * A failed save shows the error message in a separate dialog and keeps this one open, so the
     * user can try again.
     */
    override fun displayRegisterError(error: Error) {
        SimpleDialogFragment.newInstance(
            ErrorUtils.getErrorMessage(
                requireContext(),
                error
            )
        ).show(
            requireFragmentManager(),
            "SimpleDialogFragment"
        )
    }

    override fun hideContentProgressBar() {}

    override fun hideContentError() {}

    /**
     * The button's progress animation stops, in a checked state when the save succeeded.
     */
    override fun hideRegisterProgressbar(successful: Boolean) {
        btnValidate?.stopProgressAsChecked(successful)
    }

    override fun showWarningEmailChanged() {}

    interface EditUserDisplayNameAndAvatarListener {
        fun onDisplayNameAndAvatarUpdated()
    }

    companion object {
        /**
         * The arguments bundle stays empty, since the dialog needs no parameters.
         */
        fun newInstance(): EditUserDisplayNameAndAvatarDialogFragment {
            val bundle = Bundle()
            val fragment = EditUserDisplayNameAndAvatarDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
