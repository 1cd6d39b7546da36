/*
 * Shows the user's profile: name, secondary info, avatar, profiling fields and school ranking,
 * plus edit, logout and ranking actions. It is the passive view of an MVP pair. Click listeners
 * set in onViewCreated forward to the presenter, and the presenter calls back into the IView
 * methods to fill or hide sections, open warning dialogs or launch other screens. Each onResume
 * asks the presenter to reload the user, and an OK result from a started activity reloads it
 * again. Warning dialogs target this fragment with a request code, and the two dialog button
 * callbacks route on that code back to the presenter.
 */
package com.jaldevan.balthazar.android.ui.profile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair
import androidx.core.widget.TextViewCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener
import com.jaldevan.balthazar.android.ui.core.views.LockableNestedScrollView
import com.jaldevan.balthazar.android.ui.core.views.UnderlineTextView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedBorderButtonView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager
import com.jaldevan.balthazar.android.ui.login.LoginActivity
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeActivity
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserActivity
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.squareup.picasso.Picasso

import java.io.File

/**
 * Implements SimpleDialogFragmentListener so the warning dialogs it shows can report button clicks
 * back here.
 */
class UserProfileAndRankingFragment:
    AbstractMainFragment<UserProfileFragmentMvp.IPresenter>(),
    UserProfileFragmentMvp.IView,
    SimpleDialogFragmentListener {

    /**
     * Dismisses first, then routes on the request code, so the dialog closes even when the code is
     * neither of the two handled ones. The presenter must already be set, since it is dereferenced
     * with !!.
     */
    override fun onNegativeButtonClicked(dialog: DialogInterface, requestCode: Int) {
        dialog.dismiss()
        when (requestCode) {
            EDIT_PROFILE_WARNING_REQUEST_CODE -> presenter!!.onCancelEditProfileWarningDialog()
            LOGOUT_WARNING_DIALOG_REQUEST_CODE -> presenter!!.onCancelLogoutWarningDialog()
        }
    }

    /**
     * Mirror of the negative handler: it dismisses, then confirms the edit-profile or logout flow
     * on the presenter.
     */
    override fun onPositiveButtonClicked(dialog: DialogInterface, requestCode: Int) {
        dialog.dismiss()
        when (requestCode) {
            EDIT_PROFILE_WARNING_REQUEST_CODE -> presenter!!.onConfirmEditProfileWarningDialog()
            LOGOUT_WARNING_DIALOG_REQUEST_CODE -> presenter!!.onConfirmLogoutWarningDialog()
        }
    }

    companion object {

        /**
         * The two dialog codes must differ, because both button callbacks tell the dialogs apart
         * by this value alone.
         */
        const val EDIT_PROFILE_WARNING_REQUEST_CODE = 53
        const val LOGOUT_WARNING_DIALOG_REQUEST_CODE = 71
        /**
         * Passed to startActivityForResult for the edit-user screen.
         */
        const val REQUEST_CODE_EDIT = 105

        /**
         * Argument key for the optional toolbar title; when it is absent, onCreateView adds no
         * toolbar.
         */
        private const val EXTRA_TITLE = "EXTRA_TITLE"

        /**
         * Builds the fragment with no toolbar.
         */
        fun newInstance(): UserProfileAndRankingFragment {
            return newInstance(null)
        }

        /**
         * Only the category title is kept. A null category leaves the arguments bundle empty, so
         * no toolbar is added.
         */
        fun newInstance(category: Category?): UserProfileAndRankingFragment {
            val args = Bundle()
            category?.let {
                args.putString(EXTRA_TITLE, category.title)
            }

            val fragment = UserProfileAndRankingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_user_profile_and_ranking, container, false)
        // Add the toolbar only if title provided
        arguments?.getString(EXTRA_TITLE, null)?.let {
            setupToolbar(it, false)
        }
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the user name opens the edit-user flow, and its compound drawable is tinted with
        // the app's main theme color.
        requireView().findViewById<TextView>(R.id.txt_user_name).setOnClickListener {
            onEditUserClicked()
        }
        TextViewCompat.setCompoundDrawableTintList(requireView().findViewById<TextView>(R.id.txt_user_name), AppThemeManager.getMainColorStateList())

        requireView().findViewById<ThemedButtonView>(R.id.user_profile_infos_edit_button).setOnClickListener {
            onEditUserProfileInfosButtonClicked()
        }
        requireView().findViewById<ConstraintLayout>(R.id.user_profile_ranking_container).setOnClickListener {
            onButtonMoreRankingCliked()
        }
        requireView().findViewById<ThemedBorderButtonView>(R.id.user_profile_logout_button).setOnClickListener {
            onLogoutButtonClicked()
        }

        // Sets the default theme-tinted user icon; setUserAvatar later replaces it when an avatar
        // file is given.
        requireView().findViewById<ImageView>(R.id.icon_user)
            .setImageDrawable(AppThemeManager.getThemeTintedDrawable(requireContext(), R.drawable.ic_user))

        // Debug mode enabling
        DebugModeManager.getInstance(requireContext()).setupAfterTouchDuration(this.view?.findViewById(R.id.icon_user)) {
            // disable the scrolling of the view
            requireView().findViewById<LockableNestedScrollView>(R.id.scroll_view).setScrollingEnabled(false)
            // Runs when the touch-duration trigger on the user icon fires. Scrolling is locked
            // before the scroll view is handed to initUnlockableForView.
            DebugModeManager.getInstance(requireContext()).initUnlockableForView(requireView().findViewById(R.id.scroll_view), false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Get user infos
        presenter?.loadUser()
        requireView().findViewById<TextView>(R.id.txt_version).text = "(v5.6.5)"
    }

    //region Overriden methods

    override fun createPresenter(): UserProfileFragmentMvp.IPresenter {
        // The fifth argument is a fixed true, and the last comes from the isUpdateProfilingEnabled
        // boolean resource.
        return UserProfileFragmentPresenter(
            DatasourceFactory.loginDatasource(context),
            DatasourceFactory.analyticsManager(context),
            DatasourceFactory.statsManager(context),
            DatasourceFactory.getUserSessionManager(context),
            true,
            resources.getBoolean(R.bool.isUpdateProfilingEnabled)
        )
    }

    //endregion

    //region UserProfileFragmentMvp.IView

    override fun setUserMainInfos(userName: String, userSecondaryInfo: String, userIcon: Int) {
        requireView().findViewById<TextView>(R.id.txt_user_name).text = userName
        requireView().findViewById<TextView>(R.id.txt_email).text = userSecondaryInfo
    }

    override fun displayUserInfosSection() {
        requireView().findViewById<LinearLayout>(R.id.user_profile_infos_section_container).visibility = View.VISIBLE
    }

    override fun hideUserInfosSection() {
        requireView().findViewById<LinearLayout>(R.id.user_profile_infos_section_container).visibility = View.GONE
    }

    override fun setUserProfileFields(userProfileFieldList: List<Pair<String, String>>) {
        // Clears the previous rows first; otherwise each reload (every resume) would append a
        // second copy of the fields.
        requireView().findViewById<LinearLayout>(R.id.user_profile_infos_fields_container).removeAllViews()
        userProfileFieldList.forEach {
            val view = UserProfileFieldView(context)
            // Small hack, we replace the value for 'firstname' and 'lastname' by the right text to display (profiling field keys are not resources keys)
            var profilingFieldLabel = it.first
            // Only the keys firstname and lastname, in any letter case (for example "FirstName"),
            // get a localized label. Every other key is shown exactly as received.
            profilingFieldLabel = if ("firstname".equals(profilingFieldLabel, ignoreCase = true)) {
                getString(R.string.form_firstname)
            } else if ("lastname".equals(profilingFieldLabel, ignoreCase = true)) {
                getString(R.string.form_lastname)
            } else {
                profilingFieldLabel
            }
            view.setLabel(profilingFieldLabel)
            view.setValue(it.second)
            requireView().findViewById<LinearLayout>(R.id.user_profile_infos_fields_container).addView(view)
        }
    }

    override fun displayEditProfileWarningDialog() {
        val dialogFragment = SimpleDialogFragment.newInstance(
            getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_title),
            getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_message),
            getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_validate_button),
            getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button),
            EDIT_PROFILE_WARNING_REQUEST_CODE
        )
        // Targets this fragment with the same request code, so the dialog's clicks come back to
        // onPositive/onNegativeButtonClicked with EDIT_PROFILE_WARNING_REQUEST_CODE.
        dialogFragment.setTargetFragment(this@UserProfileAndRankingFragment, EDIT_PROFILE_WARNING_REQUEST_CODE)
        dialogFragment.show(requireFragmentManager(), "SimpleDialogFragment")
    }

    override fun launchProfilingScreen() {
        // Started without a result, so returning from it is picked up only by the onResume reload.
        startActivity(LoginActivity.getEditProfilingStartingIntent(context))
    }

    override fun launchEditUserScreen() {
        // Started for a result with REQUEST_CODE_EDIT, so an OK result triggers an immediate
        // reload in onActivityResult.
        startActivityForResult(EditUserActivity.getStartingIntent(requireActivity(), true), REQUEST_CODE_EDIT)
    }

    override fun setUserAvatar(userAvatar: File?) {
        // A null file leaves the current icon in place (the tinted default unless an avatar was
        // loaded earlier).
        userAvatar?.let {
            Picasso.get().load(userAvatar).into(requireView().findViewById<ImageView>(R.id.icon_user))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any activity result of RESULT_OK reloads the user; a
        // cancelled result does nothing beyond the base call.
        if (Activity.RESULT_OK == resultCode) {
            presenter!!.loadUser()
        }
    }

    override fun displayLogoutWarningDialog() {
        // The logout warning has no title; its clicks return with
        // LOGOUT_WARNING_DIALOG_REQUEST_CODE.
        val dialogFragment = SimpleDialogFragment.newInstance(
            null,
            getString(R.string.profileUserScreen_logout_warning_popup_message),
            getString(R.string.common_alert_yesButton_text),
            getString(R.string.common_alert_cancelButton_text),
            LOGOUT_WARNING_DIALOG_REQUEST_CODE
        )
        dialogFragment.setTargetFragment(this@UserProfileAndRankingFragment, LOGOUT_WARNING_DIALOG_REQUEST_CODE)
        dialogFragment.show(requireFragmentManager(), "SimpleDialogFragment")
    }

    override fun redirectToWelcomeScreen() {
        // Opens the welcome screen and then finishes the host activity, so back navigation does
        // not return to this profile. Because finish uses a safe call, it is skipped when
        // lifecycleActivity is null.
        WelcomeActivity.start(lifecycleActivity, true)
        lifecycleActivity?.finish()
    }

    override fun hideProfilingEditButton() {
        requireView().findViewById<ThemedButtonView>(R.id.user_profile_infos_edit_button).visibility = View.GONE
    }

    override fun displayRankingInfo(schoolName: String, userRankingInSchool: Pair<String, Int>) {
        // The rank pair supplies the two format arguments in order. For example, ("3", 120) is
        // passed as first "3" and second 120 to the ranking string.
        requireView().findViewById<TextView>(R.id.txt_schoolname).text = schoolName
        // Format rank
        requireView().findViewById<UnderlineTextView>(R.id.txt_ranking).text = getString(R.string.profileUserScreen_ranking_text, userRankingInSchool.first, userRankingInSchool.second)
    }

    //region Listeners IHM

    fun onLogoutButtonClicked() {
        // Like the other click forwarders, this does nothing when the presenter is null.
        presenter?.onLogoutButtonClicked()
    }

    fun onEditUserClicked() {
        presenter?.onEditUserClicked()
    }

    fun onEditUserProfileInfosButtonClicked() {
        presenter?.onEditUserProfileInfosButtonClicked()
    }

    fun onButtonMoreRankingCliked() {
        // Opens the ranking in a generic single-fragment activity titled with the ranking title.
        // It is handled here directly, not through the presenter.
        startActivity(SimpleFragmentActivity.getStartingIntent(requireContext(),getString(R.string.ranking_title_text)))

        DatasourceFactory.appEventsManager(requireContext()).run {
            // Records a page-view event named "ranking" each time the ranking screen is opened.
            trackAppEvent(createSimplePageViewedEvent("ranking", null))
        }
    }

    //endregion

}
