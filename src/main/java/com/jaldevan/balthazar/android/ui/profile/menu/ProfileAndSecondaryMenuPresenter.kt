/*
 * Drives the profile and secondary menu screen. loadData reads the user session, family, games,
 * purchase and content data sources and pushes the results to the view in one pass. It ends with
 * the dynamic entries built from the secondary menu content category. Click handlers forward to
 * view navigation or to a manager. Every view call goes through view?, so a handler that runs
 * while no view is attached still reaches the managers but draws nothing.
 */
package com.jaldevan.balthazar.android.ui.profile.menu

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.games.IPlayGamesManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.user.IFamilyManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.FlavorUtils

class ProfileAndSecondaryMenuPresenter(
    private val userSessionManager: UserSessionManager,
    private val loginDatasource: ILoginDatasource,
    private val familyManager: IFamilyManager,
    private val nomadPlusManager: INomadPlusManager,
    private val appEventsManager: AppEventsManager,
    private val playGamesManager: IPlayGamesManager,
    private val libraryBookContentDatasource: ILibraryBookContentDatasource,
    private val contentProgressionManager: IContentProgressionManager,
    private val appConfigurationDatasource: IContentDatasource
) : BaseCoroutinePresenter<ProfileAndSecondaryMenuMvp.IView>(), ProfileAndSecondaryMenuMvp.IPresenter {

    /**
     * With auto-login credentials present, user info and logout are hidden, and ranking and family
     * are never shown. The games, purchase and dynamic-entry steps below run in both cases.
     */
    override fun loadData() {
        if (FlavorUtils.getAutoLoginCredentials() != null) {
            view?.hideUserInfoAndLogout()
        } else {
            view?.displayUserInfo(
                userSessionManager.loggedUser,
                userSessionManager.userDisplayName,
                userSessionManager.userAvatar
            )
            view?.displayRankingInfo(
                userSessionManager.userSchoolNameForRanking,
                userSessionManager.ranking?.labels?.rank,
                userSessionManager.ranking?.total
            )
            val accessType = userSessionManager.userAccessType
            // The family button needs both family information and the STUDENT access type; a
            // parent with family information gets no button.
            val familyInformation = familyManager.getFamilyInformation(false)
            if (familyInformation != null && MemberAccessType.STUDENT == accessType) {
                view?.displayFamilyButton()
            }
        }

        if (playGamesManager.isPlayGameAvailable) {
            view?.displayGooglePlayGamesButton()
        }

        // Purchase buttons are hidden only when purchases are not configured for the app;
        // otherwise they keep the layout's default state.
        if(!nomadPlusManager.isPurchaseConfiguredForApp()) {
            view?.hidePurchaseButtons()
        }

        addDynamicEntries()
    }

    private fun addDynamicEntries() {
        // Default when the secondary menu category is missing: the rating button shows unless the
        // app is ConcoursAvenir. When the category exists, this value is replaced by whether any
        // subcategory is APPLICATION_RATING. For example, a non-ConcoursAvenir app whose menu has
        // only ABOUT entries ends up with false and hides the button.
        var isRatingAppReady = !FlavorUtils.isAppConcoursAvenir()
        var shareTitle: String? = null

        // Stays an empty list when there is no secondary menu category, so the view always
        // receives a list.
        var aboutPageCategories = listOf<CategoryWithIcon>()
        libraryBookContentDatasource.getFirstCategoryForContentType(ContentType.SECONDARY_MENU)?.let { secondaryMenuCategory ->
            val allSecondarySubCategories = libraryBookContentDatasource.getCategorySubcategoriesWithIcon(secondaryMenuCategory)
            //about pages
            aboutPageCategories = allSecondarySubCategories.filter {
                it.category?.contentType == ContentType.ABOUT
            }
            isRatingAppReady = allSecondarySubCategories.any {
                it.category?.contentType == ContentType.APPLICATION_RATING
            }

            //get title of the "Share" button
            if(FlavorUtils.isAppConcoursAvenir()) {
                // Only ConcoursAvenir looks up a share title: the title of the first SHARE
                // subcategory. With no such subcategory, or in any other app, null is passed on.
                shareTitle = allSecondarySubCategories.firstOrNull {
                    it.category?.contentType == ContentType.SHARE
                }?.category?.title
            }
        }

        val canResetProgressions = FlavorUtils.canResetProgressions()
        val canSynchronizeContent = FlavorUtils.isAppNomadSchool() || FlavorUtils.isAppConcoursAvenir() || FlavorUtils.isAppPasserelle()
        val appConcoursAvenir = FlavorUtils.isAppConcoursAvenir()
        // The check is == true, so missing configurations or a missing support email give false.
        // The button shows only for ConcoursAvenir with a non-empty support email.
        val displaySupportButton = appConfigurationDatasource.getAppConfigurations()?.emailSupport()?.isNotEmpty() == true && appConcoursAvenir
        view?.displayAdditionalEntries(aboutPageCategories, shareTitle, canResetProgressions, canSynchronizeContent, displaySupportButton)
        // Hiding runs after displayAdditionalEntries, so the view has already built its entries
        // when the rating button is hidden.
        if(!isRatingAppReady) {
            view?.hideAppRatingButton()
        }
    }

    /**
     * The ?: Unit keeps each expression-bodied override returning Unit when no view is attached
     * and the safe call gives null.
     */
    override fun familyButtonClicked() = view?.toFamilySection() ?: Unit
    override fun supporButtontClicked() = view?.toSupportSection(userSessionManager.loggedMemberId) ?: Unit

    override fun informationButtonClicked() = view?.toInformationSection() ?: Unit

    override fun gameCardClicked() = view?.toGameCenterSection() ?: Unit

    override fun subscriptionClicked() = view?.toNomadPlusSection() ?: Unit
    override fun shareAppClicked() = view?.toShareSection(userSessionManager.isParentAccessType) ?: Unit
    override fun pressClicked() = view?.toNewspaperSection() ?: Unit

    override fun onImageClicked() = view?.editProfile() ?: Unit

    override fun onLogoutButtonClicked() = view?.displayLogoutWarningDialog() ?: Unit

    /**
     * Logout runs before the redirect, so the welcome screen opens with the session already ended.
     */
    override fun onConfirmLogoutWarningDialog() {
        loginDatasource.logout()
        view?.redirectToWelcomeScreen()
    }

    /**
     * Cancelling changes no state and calls nothing.
     */
    override fun onCancelLogoutWarningDialog() = Unit

    override fun onRestorePurchasesButtonClicked() = nomadPlusManager.restorePurchases()

    override fun onPurchaseRestored(productVendorId: String) {
        nomadPlusManager.onPurchaseReady(productVendorId)
    }

    override fun onSchoolRankingViewClicked() {
        // The ranking page-view event is tracked before the page opens, and it is tracked even
        // when no view is attached.
        appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("ranking", null))
        view?.openRakingPage()
    }

    override fun onAppRatingButtonClicked() {
        view?.openAppRatingPage()
    }

    /**
     * Only local progressions are reset, and the view is not refreshed afterwards.
     */
    override fun onResetProgressionsConfirmed() {
        contentProgressionManager.resetLocalProgressions()
    }

    override fun onSyncContentConfirmed() {
        // The first-synchronization state is invalidated before the main screen is relaunched.
        loginDatasource.invalidateFirstSynchronization()
        view?.launchMainScreen()
    }

    override fun onAboutPageButtonClicked(category: Category?) {
        category?.let {
            view?.openAboutPage(it)
        }
    }
}
