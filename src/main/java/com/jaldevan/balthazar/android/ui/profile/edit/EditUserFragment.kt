/*
 * Shows a form for editing the signed-in user's profile, with a presenter supplying all data and
 * decisions. After the activity is created it asks the presenter to load data, using two flags
 * read from the arguments, and attaches a form listener that reports validity changes. The
 * presenter then calls back into the view methods to build the form, set the avatar, enable the
 * validate button, and show progress, errors or an email-change warning. Tapping the form's image
 * opens an avatar picker for result, and a returned avatar id goes to the presenter. Validate
 * sends the form's values to the presenter, and after success the screen closes one second later.
 */
package com.jaldevan.balthazar.android.ui.profile.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.form.FormField
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.forms.views.BalthazarFormView
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.BalthazarFormFieldImageType
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment
import com.jaldevan.balthazar.android.ui.core.views.CustomCircularProgressButton
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView
import com.jaldevan.balthazar.android.ui.login.LoginFragment
import com.jaldevan.balthazar.android.utils.ErrorUtils

import java.lang.ref.WeakReference
import java.util.ArrayList

import timber.log.Timber

class EditUserFragment : MvpFragment<EditUserMvp.IPresenter>(), EditUserMvp.IView, LoginFragment, ErrorView.ErrorButtonListener {

    var iconUser : ImageView? = null
    /**
     * Read from the form view each time createForm runs, so it stays null until the presenter
     * builds the form, and setUserAvatar does nothing before that.
     */
    private var clickableImageFormView: BalthazarFormFieldImageType? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_edit_user, container, false)
        iconUser = view.findViewById(com.jaldevan.fonctionpublique.R.id.icon_user)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the arguments or either key is missing, that flag is false. Loading starts here,
        // after the view is inflated, because the presenter's callbacks look up views with !!.
        presenter.loadData(this.arguments?.getBoolean(EXTRA_FROM_PROFILING, false) ?: false, this.arguments?.getBoolean(
            EXTRA_FROM_FITERS, false) ?: false)

        // The listener holds the presenter only through a weak reference, so the form view does
        // not keep it alive.
        view?.findViewById<BalthazarFormView>(R.id.formview)!!.setBalthazarFormListener(SignupBalthazarFormListener(presenter))
    }

    override fun handleBackEvent(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK reply to the avatar request that carries RESULT_DATA_AVATAR_ID is
        // handled. Cancelled results and other request codes are ignored.
        if (REQUEST_CODE_CHANGE_AVATAR == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data?.hasExtra("RESULT_DATA_AVATAR_ID") == true) {
                    // The extra can still be null if it does not hold a string, and the presenter
                    // receives it as given.
                    val avatarMediaId =
                        data.getStringExtra("RESULT_DATA_AVATAR_ID")
                    presenter?.onAvatarSelected(avatarMediaId)
                }
            }
        }
    }

    override fun createPresenter(): EditUserMvp.IPresenter {
        // Every dependency of the presenter is built from this fragment's context through the
        // datasource factory.
        val context = this.context
        return EditUserPresenter(
            DatasourceFactory.loginDatasource(context),
            DatasourceFactory.analyticsManager(context),
            DatasourceFactory.getUserSessionManager(context),
            DatasourceFactory.contentDatasource(context)
        )
    }

    override fun createForm(formFieldList: List<FormField>) {
        // The form starts with an empty second list. The image listener is attached again on each
        // rebuild, because clickableImageView is read again from the form view.
        view?.findViewById<BalthazarFormView>(R.id.formview)!!
            .setFormFieldList(formFieldList, ArrayList())
        clickableImageFormView = view?.findViewById<BalthazarFormView>(R.id.formview)!!.clickableImageView
        clickableImageFormView?.setOnClickListener { onImageClicked() }
    }

    override fun setTitle(isParentUser: Boolean) {
    }

    private fun onImageClicked() {
        // The picker's reply comes back through onActivityResult under REQUEST_CODE_CHANGE_AVATAR.
        val title = getString(R.string.editUserProfileAvatarScreen_title_text)
        startActivityForResult(
            SimpleFragmentActivity.getStartingIntent(
                requireContext(),
                title
            ), REQUEST_CODE_CHANGE_AVATAR
        )
    }

    override fun setUserAvatar(userAvatar: String?) {
        // A null avatar leaves the current image value as it is rather than clearing it.
        if (userAvatar != null) {
            clickableImageFormView?.setValue(FormFieldValueString.create(userAvatar))
        }
    }

    override fun setValidateButtonEnabled(enabled: Boolean) {
        val validateButton = view?.findViewById<CustomCircularProgressButton>(R.id.btn_validate)
        validateButton!!.setEnabled(enabled)
        // The click listener is set here, so the button reacts to clicks only after the presenter
        // has called this at least once.
        validateButton.setOnClickListener{onValidateButtonClicked()}
    }

    override fun displayRegisterProgressbar() {
        view?.findViewById<CustomCircularProgressButton>(R.id.btn_validate)!!.startProgress()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses ?. so that nothing happens if the view is already gone.
        view?.findViewById<CustomCircularProgressButton>(R.id.btn_validate)?.release()
    }

    override fun hideRegisterProgressbar(successful: Boolean) {
       // successful decides whether the progress button ends in its checked state.
       view?.findViewById<CustomCircularProgressButton>(R.id.btn_validate)!!.stopProgressAsChecked(successful)
    }

    override fun displayRegisterError(error: Error) {
        // The error is turned into a localized message and shown in a simple dialog.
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

    override fun displayContentProgressBar() {
        // Hides the form at once and shows the loader. hideContentProgressBar reverses this with
        // an animated fade, so the two work as a pair.
        view?.findViewById<BalthazarFormView>(R.id.formview)!!.alpha = 0f
        view?.findViewById<LoaderView>(R.id.signup_progressbar)!!.alpha = 1f
    }

    override fun hideContentProgressBar() {
        view?.findViewById<BalthazarFormView>(R.id.formview)!!.animate().alpha(1f)
        view?.findViewById<LoaderView>(R.id.signup_progressbar)!!.animate().alpha(0f)
    }

    override fun displayContentError(error: Error) {
        // Fades the error view in, sets its text and registers this fragment, so the retry button
        // reaches onErrorButtonClicked. hideContentError hides the view at once and removes the
        // listener.
        view?.findViewById<ErrorView>(R.id.signup_errorview)!!.animate().alpha(1f)
        view?.findViewById<ErrorView>(R.id.signup_errorview)!!.setErrorText(
            ErrorUtils.getErrorMessage(requireContext(), error)
        )
        view?.findViewById<ErrorView>(R.id.signup_errorview)!!.setErrorButtonListener(this)
    }

    override fun hideContentError() {
        view?.findViewById<ErrorView>(R.id.signup_errorview)!!.alpha = 0f
        view?.findViewById<ErrorView>(R.id.signup_errorview)!!.setErrorButtonListener(null)
    }

    override fun closeScreenAfterSuccess() {
        // After 1000 ms on a Handler tied to the current thread's looper, reports RESULT_OK and
        // finishes the activity. The lifecycleActivity check skips this if the fragment has been
        // detached in the meantime.
        Handler().postDelayed({
            if (lifecycleActivity != null) {
                requireActivity()?.setResult(Activity.RESULT_OK, null)
                requireActivity()?.supportFinishAfterTransition()
            }
        }, 1000)
    }

    override fun onValidateButtonClicked() {
        // Takes the form's current map of field values and passes it whole to the presenter.
        val values = view?.findViewById<BalthazarFormView>(R.id.formview)!!.values
        presenter.onValidateButtonClicked(values)
    }

    override fun onErrorButtonClicked() {
        presenter.onContentErrorRetryButtonClicked()
    }

    override fun showWarningEmailChanged() {
        val bigDialogFragment = BigDialogFragment.newInstance(
            getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_title),
            getString(R.string.form_confirm_email_message_text),
            getString(R.string.common_validate),
            getString(R.string.common_alert_cancelButton_text),
            R.layout.dialog_simple
        )

        // The checkbox flag is ignored on both buttons. Confirm and cancel each go to their own
        // presenter callback.
        bigDialogFragment.setListener(object : BigDialogFragment.BigDialogFragmentListener {

            override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                presenter.onWarningEmailChangedConfirmed()
            }

            override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                presenter.onWarningEmailChangedCanceled()
            }
        })
        // If showing the dialog throws, the error is only logged and the presenter gets no
        // callback.
        try {
            bigDialogFragment.show(childFragmentManager, "dialog_warning")
        } catch (e: Exception) {
            Timber.e("Could not display warning dialog")
        }
    }

    /**
     * Forwards only form validity changes to the presenter. The other form callbacks do nothing
     * here.
     */
    class SignupBalthazarFormListener(presenter: EditUserMvp.IPresenter) :
        BalthazarFormView.BalthazarFormListener {
        private val presenterWeak: WeakReference<EditUserMvp.IPresenter>

        init {
            presenterWeak = WeakReference<EditUserMvp.IPresenter>(presenter)
        }

        override fun onFormValidityChanged(isFormValid: Boolean) {
            // If the presenter has been garbage-collected, get() returns null and the change is
            // dropped.
            presenterWeak.get()?.onFormValidityChanged(isFormValid)
        }

        override fun onSingleChoiceSelectClicked(
            formField: FormField?,
            value: FormFieldValue<*>?,
            singleSelectAfterDisplayCondition: Boolean
        ) {
        }

        override fun onSchoolContactAcceptanceChanged(
            value: Boolean?,
            isCurrentDegreeCollege: Boolean
        ) {
        }

        override fun returnToPreviousStepAfterFetchError(formField: FormField) {
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the avatar picker's reply.
         */
        const val REQUEST_CODE_CHANGE_AVATAR = 303

        const val EXTRA_FROM_PROFILING = "EXTRA_FROM_PROFILING"
        const val EXTRA_FROM_FITERS = "EXTRA_FROM_FITERS"
        /**
         * Stores both flags in the arguments that onActivityCreated reads back for loadData.
         */
        fun newInstance(isFromProfiling: Boolean, isFromFiters: Boolean) = EditUserFragment().apply {
            arguments = Bundle().apply {
                putBoolean(EXTRA_FROM_PROFILING, isFromProfiling)
                putBoolean(EXTRA_FROM_FITERS, isFromFiters)
            }
        }
    }


}
