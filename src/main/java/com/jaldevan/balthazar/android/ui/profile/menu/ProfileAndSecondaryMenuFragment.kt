/*
 * Shows the signed-in user's profile header and a secondary menu, acting as the passive view for a
 * presenter. onViewCreated asks the presenter to load data and wires each static card to a
 * presenter callback. The presenter then calls back the display and hide methods to fill the
 * header, ranking and dynamic entries, and the to and open methods to navigate. Confirmation
 * dialogs are SimpleDialogFragments targeted at this fragment with one of three request codes, and
 * the button callbacks route back to the presenter by that code. A RESULT_OK from any started
 * activity triggers a reload.
 */
package com.jaldevan.balthazar.android.ui.profile.menu

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.user.User
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener
import com.jaldevan.balthazar.android.ui.core.views.LockableNestedScrollView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedTextView
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeActivity
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.ui.main.about.AboutActivity
import com.jaldevan.balthazar.android.ui.main.family.FamilyActivity
import com.jaldevan.balthazar.android.ui.main.games.PlayGamesActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusVoucherDialogActivity
import com.jaldevan.balthazar.android.ui.main.partnership.propress.PropressActivity
import com.jaldevan.balthazar.android.ui.profile.UserProfileActivity
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserActivity
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.squareup.picasso.Picasso

import java.io.File

import timber.log.Timber

class ProfileAndSecondaryMenuFragment
//empty constructor required
    : AbstractMainFragment<ProfileAndSecondaryMenuMvp.IPresenter>(), ProfileAndSecondaryMenuMvp.IView,
        SimpleDialogFragmentListener {

    // These dialog request codes are passed both to the dialog and to setTargetFragment, and the
    // button callbacks branch on them, so each value must stay distinct.
    private val LOGOUT_WARNING_DIALOG_REQUEST_CODE = 71
    private val SYNC_CONTENT_REQUEST_CODE = 72
    private val RESET_PROGRESSIONS_REQUEST_CODE = 73
    // Only used when starting the edit screen; onActivityResult does not check it and reloads for
    // any RESULT_OK.
    private val REQUEST_CODE_EDIT = 105

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is the default label; displayUserInfo may later rewrite it with the email appended
        // when debug mode is allowed.
        view.findViewById<TextView>(R.id.txt_version).text = "(v5.6.5)"

        // loadData runs before the listeners below are attached, so presenter callbacks that
        // change visibility may arrive first; they only need the view, which already exists here.
        presenter?.loadData()
        view.findViewById<TextView>(R.id.family_profile_info).setOnClickListener { presenter?.informationButtonClicked() }
        view.findViewById<ConstraintLayout>(R.id.card_gamecenter).setOnClickListener { presenter?.gameCardClicked() }
        view.findViewById<ConstraintLayout>(R.id.card_subscription_code).setOnClickListener { presenter?.subscriptionClicked() }
        view.findViewById<ConstraintLayout>(R.id.card_share_app).setOnClickListener { presenter?.shareAppClicked() }
        view.findViewById<TextView>(R.id.family_newspaper).setOnClickListener { presenter?.pressClicked() }
        view.findViewById<TextView>(R.id.card_logout).setOnClickListener { presenter?.onLogoutButtonClicked() }
        view.findViewById<ConstraintLayout>(R.id.user_profile_infos_name_container).setOnClickListener { presenter?.onImageClicked() }
        view.findViewById<ConstraintLayout>(R.id.card_support).setOnClickListener { presenter?.supporButtontClicked() }
        view.findViewById<ConstraintLayout>(R.id.card_rate_app).setOnClickListener { presenter?.onAppRatingButtonClicked() }
        // initRestorePurchasesButton calls requireView, so it can only run once the view has been
        // created, as it is here.
        initRestorePurchasesButton()

        // When the debug manager fires the callback registered on the full-name view, scrolling is
        // locked and the name container is passed to initUnlockableForView with false.
        DebugModeManager.getInstance(requireContext()).setupAfterTouchDuration(view.findViewById<View>(R.id.user_fullname)){
            view.findViewById<LockableNestedScrollView>(R.id.scroll_view).setScrollingEnabled(false)
            DebugModeManager.getInstance(requireContext()).initUnlockableForView(view.findViewById<View>(R.id.user_profile_infos_name_container)!!, false)
        }

        // The category is present only when the fragment was built with newInstance(Category); a
        // null title gives an empty toolbar title.
        val category = arguments?.getParcelable<Category>("EXTRA_CATEGORY")
        category?.let {
            setupToolbar(category.title ?: "", true)
        }

        // In this flavor the static share card starts hidden; displayAdditionalEntries can still
        // add a dynamic share entry.
        if(FlavorUtils.isAppNomadSchool()){
            view.findViewById<ConstraintLayout>(R.id.card_share_app).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and any successful result refreshes the screen
        // whatever its request code.
        if (Activity.RESULT_OK == resultCode) {
            presenter?.loadData()//update data if needed
        }
    }

    // Gathers the nine collaborators from DatasourceFactory and passes them in the order the
    // presenter's constructor takes them.
    override fun createPresenter(): ProfileAndSecondaryMenuMvp.IPresenter {
        val applicationContext = context
        val userSessionManager = DatasourceFactory.getUserSessionManager(applicationContext)
        val loginDatasource = DatasourceFactory.loginDatasource(applicationContext)
        val familyManager = DatasourceFactory.familyManager(applicationContext)
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(applicationContext)
        val appEventsManager = DatasourceFactory.appEventsManager(applicationContext)
        val playGamesManager = DatasourceFactory.playGamesManager(applicationContext)
        val libraryBookContentDatasource = DatasourceFactory.libraryBookContentDatasource(applicationContext)
        val contentProgressionManager = DatasourceFactory.contentProgressionManager(applicationContext)
        val contentDatasource = DatasourceFactory.contentDatasource(applicationContext)
        return ProfileAndSecondaryMenuPresenter(userSessionManager, loginDatasource, familyManager,
                nomadPlusManager, appEventsManager, playGamesManager,
                libraryBookContentDatasource, contentProgressionManager, contentDatasource)
    }

    // The avatar is loaded only when a file is given; otherwise the image view keeps its current
    // content. With a null user the full name becomes a single space, and with firstname "Ana" and
    // a null lastname it becomes "Ana ". A null display name renders as "@null" through the string
    // template.
    override fun displayUserInfo(currentUser: User?, userDisplayName: String?, userAvatar: File?) {
        if (userAvatar != null) {
            Picasso.get()
                    .load(userAvatar)
                    .into(requireView().findViewById<ImageView>(R.id.family_profile_ImageView))
        }
        requireView().findViewById<TextView>(R.id.user_fullname).text = (currentUser?.firstname() ?: "") + " " + (currentUser?.lastname() ?: "")
        requireView().findViewById<TextView>(R.id.user_username).text = "@$userDisplayName"

        // When debug mode is allowed, the version label gets a second line holding the email, or
        // an empty line for a null user.
        if(DebugModeManager.getInstance(requireContext()).isDebugModeAllowed()) {
            requireView().findViewById<TextView>(R.id.txt_version).text = "(v5.6.5)\n"+(currentUser?.email() ?: "")
        }
    }

    // Sets no title, with yes and cancel buttons; the answer comes back through
    // onPositiveButtonClicked or onNegativeButtonClicked with code 71.
    override fun displayLogoutWarningDialog() {
        val dialogFragment = SimpleDialogFragment.newInstance(null, getString(R.string.profileUserScreen_logout_warning_popup_message),
                getString(R.string.common_alert_yesButton_text), getString(R.string.common_alert_cancelButton_text),
                LOGOUT_WARNING_DIALOG_REQUEST_CODE)
        dialogFragment.setTargetFragment(this, LOGOUT_WARNING_DIALOG_REQUEST_CODE)
        // When the fragment has no fragment manager, the dialog is simply not shown and no
        // callback follows.
        val fm = fragmentManager
        fm?.let {
            dialogFragment.show(it, "SimpleDialogFragment")
        }
    }

    // Three cases apply. An empty or null school name hides the block. A school name with a
    // non-empty user rank and a non-null school rank shows it, so "3" and 40 display as "3 / 40".
    // Any other combination hides it.
    override fun displayRankingInfo(schoolName: String?, userRank: String?, schoolRank: Int?) {
        if(TextUtils.isEmpty(schoolName)) {
            requireView().findViewById<ConstraintLayout>(R.id.school_view)?.visibility = View.GONE
        } else if(!userRank.isNullOrEmpty() && schoolRank != null) {
            requireView().findViewById<ConstraintLayout>(R.id.school_view)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.user_school).text = schoolName
            requireView().findViewById<ThemedTextView>(R.id.user_ranking).text = "$userRank / $schoolRank"

            // The listener is reattached on every call that shows the block, replacing the
            // previous one.
            requireView().findViewById<ConstraintLayout>(R.id.school_view)?.setOnClickListener { presenter?.onSchoolRankingViewClicked() }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.school_view)?.visibility = View.GONE
        }
    }

    override fun toFamilySection() {
        startActivity(FamilyActivity.getStartingIntent(requireContext()))
    }

    // The app label is read from the package manager; if context is null the let yields null and
    // toString turns it into "null". Both the subject and the body are formatted with the label
    // and memberID.
    override fun toSupportSection(memberID: String?) {
        var appName = context?.applicationInfo?.let {
            context?.packageManager?.getApplicationLabel(
                it
            )
        }.toString()
        startActivity(com.jaldevan.balthazar.android.utils.IntentUtils.createEmailIntent(
                com.jaldevan.balthazar.android.utils.IntentUtils.getEmailSupportAddress(requireContext()),
                getString(R.string.support_menu_subject, appName, memberID),
                getString(R.string.support_menu_message, appName, memberID)))
    }

    override fun toInformationSection() {
        startActivity(UserProfileActivity.getStartingIntent(context))
    }

    override fun toGameCenterSection() {
        startActivity(PlayGamesActivity.getStartingIntent(context))
    }

    override fun toNomadPlusSection() {
        startActivity(NomadPlusVoucherDialogActivity.getStartingIntent(requireContext()))
    }

    // A parent share uses APPLICATION_AS_PARENT with no text argument, while the ordinary share
    // passes the app name as the third argument.
    override fun toShareSection(isParent: Boolean) {
        if(isParent){
            displayShareDialog(SharingType.APPLICATION_AS_PARENT, null, null)
        } else {
            displayShareDialog(SharingType.APPLICATION, null, getString(R.string.app_name))
        }
    }

    override fun toNewspaperSection() {
        startActivity(PropressActivity.getStartingIntent(context))

    }

    // Started for a result so that a successful edit reloads the profile through onActivityResult.
    override fun editProfile() {
        startActivityForResult(EditUserActivity.getStartingIntent(requireContext(), true), REQUEST_CODE_EDIT)
    }

    // The dialog is dismissed first in every case; a request code matching none of the three
    // branches is only dismissed.
    override fun onPositiveButtonClicked(dialog: DialogInterface, requestCode: Int?) {
        dialog.dismiss()
        if (requestCode == LOGOUT_WARNING_DIALOG_REQUEST_CODE) {
            presenter.onConfirmLogoutWarningDialog()
        } else if (requestCode == SYNC_CONTENT_REQUEST_CODE){
            presenter?.onSyncContentConfirmed()
        } else if (requestCode == RESET_PROGRESSIONS_REQUEST_CODE){
            presenter?.onResetProgressionsConfirmed()
        }
    }

    // Only the logout dialog reports a cancel to the presenter; a negative answer on the reset or
    // sync dialogs just closes them.
    override fun onNegativeButtonClicked(dialog: DialogInterface, requestCode: Int?) {
        dialog.dismiss()
        if (requestCode == LOGOUT_WARNING_DIALOG_REQUEST_CODE) {
            presenter?.onCancelLogoutWarningDialog()
        }
    }

    // The welcome screen is started before the host activity is finished, which takes the profile
    // screen out of the back stack.
    override fun redirectToWelcomeScreen() {
        WelcomeActivity.start(lifecycleActivity, true)
        lifecycleActivity?.finish()
    }

    // The family button stays in its layout state until the presenter asks for it; its listener is
    // attached only here.
    override fun displayFamilyButton() {
        val familyButton = requireView().findViewById<TextView>(R.id.family_profile_family)
        familyButton.visibility = View.VISIBLE
        familyButton.setOnClickListener { presenter?.familyButtonClicked() }
    }

    override fun openRakingPage() {
        startActivity(SimpleFragmentActivity.getStartingIntent(requireContext(),
                getString(R.string.ranking_title_text)))
    }

    override fun displayGooglePlayGamesButton() {
        requireView().findViewById<ConstraintLayout>(R.id.card_gamecenter).visibility = View.VISIBLE
    }

    override fun openAppRatingPage() {
        startActivity(com.jaldevan.balthazar.android.utils.IntentUtils.createStoreIntent(requireContext(), context?.packageName))
    }

    // The restore-text listener is always attached. The live purchase observer is registered only
    // when purchases are configured for the app, and any exception during registration is logged
    // and swallowed, so the restore button keeps working.
    private fun initRestorePurchasesButton() {
        val nomadPlusManager = DatasourceFactory.nomadPlusManager(requireContext())

        requireView().findViewById<TextView>(R.id.restore_text).setOnClickListener { presenter?.onRestorePurchasesButtonClicked() }

        if(nomadPlusManager.isPurchaseConfiguredForApp()) {
            try {
                nomadPlusManager.addLiveObserverForPurchase(this, { onPurchased(it) })
            } catch (e: Exception) {
                Timber.e("Could not init Fenteno.livePurchase")
            }
        }
    }

    // Null product IDs from the observer are ignored; a non-null ID is reported to the presenter
    // as a restored purchase.
    private fun onPurchased(productVendorId: String?){
        productVendorId?.let {
            Timber.i("User live purchased from FamilyProfile fragment : $productVendorId")
            presenter.onPurchaseRestored(productVendorId)
        }
    }

    // Hides the header, ranking block, info link and logout so that no user-specific controls
    // remain visible.
    override fun hideUserInfoAndLogout() {
        requireView().findViewById<ConstraintLayout>(R.id.user_profile_infos_name_container)?.visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.school_view)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.family_profile_info)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.card_logout)?.visibility = View.GONE
    }

    override fun hidePurchaseButtons() {
        requireView().findViewById<ConstraintLayout>(R.id.card_restore_subscription)?.visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.card_subscription_code)?.visibility = View.GONE
    }

    // The container is emptied first, so repeated calls replace entries rather than duplicate
    // them. Entries are appended in a fixed order: categories, then share, reset, sync and
    // support. The arrow gets its intrinsic bounds because setCompoundDrawablesRelative draws with
    // the bounds a drawable already has.
    override fun displayAdditionalEntries(aboutCategories: List<CategoryWithIcon>, displayShareButtonWithTitle: String?, displayResetProgressionsButton: Boolean, displaySyncContentButton: Boolean, displaySupportButton: Boolean) {
        val entriesContainerView = requireView().findViewById<LinearLayout>(R.id.group_dynamic_entries)
        entriesContainerView?.removeAllViews()

        // 32 dp is converted to pixels once and used both to decode category icons and to size
        // static icons.
        val dynamicEntryImageSize = com.jaldevan.balthazar.android.utils.UIUtils.dpToPx(requireContext(), 32)
        val rightArrowDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_right)?.apply {
            this.setBounds(0,0,this.intrinsicWidth, this.intrinsicHeight)
        }
        aboutCategories.forEach { categoryWithIcon ->
            val entryTitle = categoryWithIcon.category?.title ?: ""
            // Passing 0 as the icon makes addDynamicEntry set no drawables, so a category entry
            // shows an icon and an arrow only when its icon has a media file.
            val dynamicEntry = addDynamicEntry(entryTitle, 0, dynamicEntryImageSize, rightArrowDrawable)
            categoryWithIcon.icon?.mediaFile?.let { mediaFile ->
                val bitmap = com.jaldevan.balthazar.android.core.utils.BitmapUtils.readBitmapFromFile(mediaFile, dynamicEntryImageSize, dynamicEntryImageSize)
                val iconDrawable = BitmapDrawable(resources, bitmap)
                iconDrawable.setBounds(0, 0, dynamicEntryImageSize, dynamicEntryImageSize)
                TextViewCompat.setCompoundDrawablesRelative(dynamicEntry,
                        AppThemeManager.getThemeTintedDrawable(requireContext(), iconDrawable),
                        null,
                        rightArrowDrawable,
                        null)
            }
            dynamicEntry.setOnClickListener { _ ->
                presenter?.onAboutPageButtonClicked(categoryWithIcon.category)
            }
        }

        // A non-empty title hides the static share card and adds a dynamic entry with that title,
        // which fires the same presenter callback.
        if(!displayShareButtonWithTitle.isNullOrEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.card_share_app)?.visibility = View.GONE
            val dynamicEntry = addDynamicEntry(displayShareButtonWithTitle, R.drawable.ic_share_white_24dp, dynamicEntryImageSize, rightArrowDrawable)
            dynamicEntry.setOnClickListener { _ ->
                presenter?.shareAppClicked()
            }
        }
        
        // The reset entry only opens a confirmation; the presenter hears about it only after the
        // positive button.
        if(displayResetProgressionsButton) {
            val dynamicEntry = addDynamicEntry(getString(R.string.common_reset), R.drawable.family_loading, dynamicEntryImageSize, rightArrowDrawable)
            dynamicEntry.setOnClickListener { _ ->
                showResetProgressionsConfirmationDialog()
            }
        }

        // Sync also needs confirmation first, and the presenter is told through
        // onSyncContentConfirmed.
        if(displaySyncContentButton) {
            val dynamicEntry = addDynamicEntry(getString(R.string.menuScreen_resync_title), R.drawable.family_loading, dynamicEntryImageSize, rightArrowDrawable)
            dynamicEntry.setOnClickListener { _ ->
                showSyncContentConfirmDialog()
            }
        }

        // As with share, the static support card is hidden and a dynamic entry with the same
        // callback takes its place.
        if(displaySupportButton) {
            requireView().findViewById<ConstraintLayout>(R.id.card_support)?.visibility = View.GONE
            val dynamicEntry = addDynamicEntry(getString(R.string.common_alert_support_text), R.drawable.family_customer_service_2, dynamicEntryImageSize, rightArrowDrawable)
            dynamicEntry.setOnClickListener { _ ->
                presenter?.supporButtontClicked()
            }
        }

    }

    // The entry is inflated with the container as parent so it gets that container's layout
    // params, but it is not attached until addView below. The cast requires the layout's root to
    // be a TextView. When staticIconResId is not positive, neither the icon nor the right arrow is
    // set here.
    private fun addDynamicEntry(title: String, staticIconResId: Int, iconSize: Int, drawableRight: Drawable?): TextView {
        val inflatedView = LayoutInflater.from(requireContext()).inflate(
                R.layout.item_secondary_menu_horizontal,
                requireView().findViewById<ViewGroup>(R.id.group_dynamic_entries), false)

        (inflatedView as TextView).text = title
        if(staticIconResId > 0) {
            val iconDrawable = AppThemeManager.getThemeTintedDrawable(requireContext(), staticIconResId)?.apply {
                this.setBounds(0,0, iconSize, iconSize)
            }
            TextViewCompat.setCompoundDrawablesRelative(inflatedView,
                iconDrawable,
                null,
                drawableRight,
                null)
        }
        requireView().findViewById<LinearLayout>(R.id.group_dynamic_entries)?.addView(inflatedView)

        return inflatedView
    }

    override fun openAboutPage(category: Category) {
        startActivity(AboutActivity.getStartingIntent(requireContext(), category))
    }

    override fun launchMainScreen() {
        startActivity(MainActivity.getHomeStartingIntentAsNewNavigation(requireContext()))
    }

    override fun hideAppRatingButton() {
        requireView().findViewById<ConstraintLayout>(R.id.card_rate_app)?.visibility = View.GONE
    }

    // Gives no title and passes null as the negative text; a positive answer arrives with code 73.
    private fun showResetProgressionsConfirmationDialog() {
        val dialogFragment = SimpleDialogFragment.newInstance(null, getString(R.string.menuScreen_reset_popup_message_text),
                getString(R.string.common_reset), null, RESET_PROGRESSIONS_REQUEST_CODE)
        dialogFragment.setTargetFragment(this, RESET_PROGRESSIONS_REQUEST_CODE)
        val fm = fragmentManager
        fm?.let {
            dialogFragment.show(it, "SimpleDialogFragment")
        }
    }

    // Uses the title, message and both buttons from the profiling-edit warning strings; a positive
    // answer arrives with code 72.
    private fun showSyncContentConfirmDialog() {
        val dialogFragment = SimpleDialogFragment.newInstance(getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_title), getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_message),
                getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_validate_button), getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button),
                SYNC_CONTENT_REQUEST_CODE)
        dialogFragment.setTargetFragment(this, SYNC_CONTENT_REQUEST_CODE)
        val fm = fragmentManager
        fm?.let {
            dialogFragment.show(it, "SimpleDialogFragment")
        }
    }


    // newInstance() sets no arguments, so onViewCreated skips toolbar setup. newInstance(Category)
    // stores the category under "EXTRA_CATEGORY", the key onViewCreated reads; a null category
    // stored there also skips the toolbar.
    companion object {
        fun newInstance(): ProfileAndSecondaryMenuFragment {
            return ProfileAndSecondaryMenuFragment()
        }

        fun newInstance(secondaryMenuCategory: Category?): ProfileAndSecondaryMenuFragment {
            val args = Bundle().apply {
                this.putParcelable("EXTRA_CATEGORY", secondaryMenuCategory)
            }
            val fragment = ProfileAndSecondaryMenuFragment().apply {
                this.arguments = args
            }
            return fragment
        }
    }

}
