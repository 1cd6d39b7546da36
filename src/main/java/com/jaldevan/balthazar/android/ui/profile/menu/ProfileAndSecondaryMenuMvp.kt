/*
 * Defines the contract for the profile and secondary menu screen. The presenter calls IView to
 * render user data, ranking data and optional buttons, and to navigate elsewhere. The view calls
 * IPresenter when the user acts. The presenter decides which buttons appear: it calls loadData
 * once, which pushes everything through the display and hide methods. Each click method on the
 * presenter either forwards to one IView navigation method or calls a manager.
 */
package com.jaldevan.balthazar.android.ui.profile.menu

import android.content.DialogInterface

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.user.User
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

import java.io.File

interface ProfileAndSecondaryMenuMvp {

    interface IView : Mvp.IView {

        /**
         * Each argument is nullable because the presenter passes session values straight through,
         * including for a user who is not logged in.
         */
        fun displayUserInfo(
                currentUser: User?,
                userDisplayName: String?,
                userAvatar: File?
        )

        /**
         * The presenter passes the ranking label and total through safe calls, so both are null
         * when no ranking exists.
         */
        fun displayRankingInfo(
            schoolName: String?,
            userRank: String?,
            schoolRank: Int?
        )

        fun displayGooglePlayGamesButton()
        fun hideUserInfoAndLogout()
        fun hidePurchaseButtons()
        fun displayFamilyButton()
        fun displayLogoutWarningDialog()
        /**
         * requestCode is nullable, so a dialog shown without a request code still reaches these
         * callbacks.
         */
        fun onPositiveButtonClicked(dialog: DialogInterface, requestCode: Int?)
        fun onNegativeButtonClicked(dialog: DialogInterface, requestCode: Int?)
        fun editProfile()
        fun toFamilySection()
        fun toInformationSection()
        /**
         * The presenter passes the logged member id, which may be null.
         */
        fun toSupportSection(memberID: String?)
        fun toGameCenterSection()
        fun toNomadPlusSection()
        /**
         * isParent comes from the session's parent access type and lets the view pick the share
         * content.
         */
        fun toShareSection(isParent: Boolean)
        fun redirectToWelcomeScreen()
        fun launchMainScreen()
        fun toNewspaperSection()
        fun openRakingPage()
        fun openAppRatingPage()
        fun hideAppRatingButton()
        fun openAboutPage(category: Category)
        /**
         * aboutCategories may be empty; a null displayShareButtonWithTitle means no custom
         * share title is given.
         */
        fun displayAdditionalEntries(aboutCategories: List<CategoryWithIcon>,
                                     displayShareButtonWithTitle: String?,
                                     displayResetProgressionsButton: Boolean,
                                     displaySyncContentButton: Boolean,
                                     displaySupportButton: Boolean)
    }

    /**
     * Every click method here resolves on the presenter side, so the view holds no rules about
     * which buttons appear.
     */
    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadData()
        fun familyButtonClicked()
        fun gameCardClicked()
        fun informationButtonClicked()
        fun subscriptionClicked()
        fun shareAppClicked()
        fun onImageClicked()
        fun onLogoutButtonClicked()
        fun onConfirmLogoutWarningDialog()
        fun onCancelLogoutWarningDialog()
        fun onRestorePurchasesButtonClicked()
        /**
         * productVendorId identifies the restored product and is handed to the purchase manager.
         */
        fun onPurchaseRestored(productVendorId: String)
        fun onSchoolRankingViewClicked()
        fun onAppRatingButtonClicked()
        fun pressClicked()
        fun onResetProgressionsConfirmed()
        fun onSyncContentConfirmed()
        /**
         * category is nullable; the presenter ignores a null category and opens nothing.
         */
        fun onAboutPageButtonClicked(category: Category?)
        fun supporButtontClicked()
    }

}
