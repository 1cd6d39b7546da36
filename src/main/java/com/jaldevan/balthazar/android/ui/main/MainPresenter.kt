/*
 * Drives the main screen of the app: it decides whether to show locally stored content or run a
 * synchronization first, builds the bottom-bar menu, and picks at most one popin to show once the
 * user's profile is ready. Control mostly flows through events on the default EventBus.
 * setupScreen or a deeplink triggers a premium check, which the code's own notes tie to a /profile
 * refresh. onProfileRefreshed then calls onProfileReady, which starts a full or partial
 * synchronization or falls through to the popins. Synchronization results come back through the
 * ISynchronizationCallback methods, and onSynchronizationCompleted reloads content; the
 * LibraryBookSwitchedEvent handler then rebuilds the menu and restores the selected tab.
 * isAutoLogging, foregroundSyncInProgress and partialSynchroTypeInProgress are shared by all these
 * paths and gate which of them may act.
 */
package com.jaldevan.balthazar.android.ui.main

import android.os.Handler
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.core.AppUpdateManager
import com.jaldevan.balthazar.android.core.ads.AdLoaderCallback
import com.jaldevan.balthazar.android.core.ads.AdsManager
import com.jaldevan.balthazar.android.core.analytics.DeviceDataManager
import com.jaldevan.balthazar.android.core.counter.CounterManager
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.events.LibraryBookSwitchedEvent
import com.jaldevan.balthazar.android.core.datasources.events.LoginCompletedEvent
import com.jaldevan.balthazar.android.core.datasources.events.ProfileRefreshedEvent
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContent
import com.jaldevan.balthazar.android.core.model.user.UserSynchroContentType
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusAfterPurchaseEvent
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusMenuAvailabilityChanged
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubcriptionStatusChangedEvent
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.synchronization.DynamicSynchronizationService
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationCallback
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationService
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationType
import com.jaldevan.balthazar.android.core.synchronization.steps.ProfilingFormSynchronizationStep
import com.jaldevan.balthazar.android.core.user.IFamilyManager
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.ui.core.views.bottombar.BottomBarTab
import com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo.RefreshProfilingHelper
import com.jaldevan.balthazar.android.ui.main.synchronizationError.SynchronizationErrorMainFragment
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.ContentUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.NavigationUtils
import com.jaldevan.balthazar.android.utils.SponsorUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Presenter that is also its own ISynchronizationCallback for every full and partial
 * synchronization it starts. schoolContactAcceptanceEnabled gates the school acceptance popin, and
 * isTablet is passed on to navigation and interstitial loading.
 */
@Suppress("EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
class MainPresenter(private val appSynchronizationService: SynchronizationService,
                    private val dynamicSynchronizationService: DynamicSynchronizationService,
                    private val userSessionManager: UserSessionManager,
                    private val loginDatasource: ILoginDatasource,
                    private val familyManager: IFamilyManager,
                    private val nomadPlusManager: INomadPlusManager,
                    private val contentDatasource: ILibraryBookContentDatasource,
                    private val libraryBookManager: LibraryBookManager,
                    private val contentProgressionManager: IContentProgressionManager,
                    private val businessDatasource: IBusinessDatasource,
                    private val analyticsManager: IAnalyticsManager,
                    private val appEventsManager: AppEventsManager,
                    private val adsManager: AdsManager,
                    private val sharedPreferencesUtils: SharedPreferencesUtils,
                    private val appMenuBuilder: AppMenuBuilder,
                    private val appUpdateManager: AppUpdateManager,
                    private val datasource: IContentDatasource,
                    private val counterManager: CounterManager,
                    private val deviceDataManager: DeviceDataManager,
                    private val schoolContactAcceptanceEnabled: Boolean,
                    private val isTablet: Boolean) : BaseCoroutinePresenter<MainMvp.IView>(), MainMvp.IPresenter, ISynchronizationCallback {


    // Built once in init from loginDatasource and only used to decide whether the refresh
    // profiling dialog must be shown.
    private var refreshProfilingHelper: RefreshProfilingHelper

    // Set to true when a popin is shown, or up front when the screen was opened from a deeplink;
    // once true, checkPopinToDisplay only increments the home counter.
    private var popinAlreadyDisplayedForSession: Boolean = false
    // True from autoLog until a successful LoginCompletedEvent. While it is set, setupScreen,
    // onProfileReady, resume-triggered synchronizations and the premium refresh are skipped, and
    // retrySynchronization retries the login instead.
    private var isAutoLogging = false

    // True while the synchronization dialog is meant to be visible; progress and failures reach
    // the view only when it is set, so background synchronizations stay silent.
    private var foregroundSyncInProgress: Boolean = false
    // Null when idle. SYNCHRO_TYPE_ALL marks a running full synchronization and makes
    // doStartSynchronization drop a second one. Any other value is a partial synchronization
    // requested by a deeplink, which onProfileReady starts later.
    private var partialSynchroTypeInProgress: SynchronizationType? = null

    // Last selected tab and sub-tab, kept so the same place can be reselected after the menu is
    // rebuilt for another library book.
    private var categoryTabSelected: Category? = null
    private var subTabSelectedItemViewType: Int = 0
    // Prevents a second interstitial request while one is still loading; it is cleared by both the
    // loaded and the failed callbacks.
    private var isLoadingInterstitial = false

    // Assigned together with bottomBarTabs in buildMenu, so a tab position is also an index into
    // this list.
    private var menuCategories: List<Category>? = null
    private var bottomBarTabs: List<BottomBarTab>? = null

    // Registration happens at construction rather than in attachView, so the @Subscribe handlers
    // can receive events before a view is attached, with view being null at that point.
    init {
        this.refreshProfilingHelper = RefreshProfilingHelper(loginDatasource)
        EventBus.getDefault().register(this)
    }

    override fun attachView(view: MainMvp.IView) {
        super.attachView(view)
    }

    // Unregistering here stops all event handling for this presenter; attachView does not register
    // again.
    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
    }

    // When a first foreground synchronization is needed, only the premium check runs here; the
    // synchronization itself is started later from onProfileReady through
    // checkForegroundSynchronizationNeeded. Otherwise the content is loaded from local data, which
    // may itself fall back to a synchronization.
    override fun setupScreen(fromDeeplink: Boolean, menuConfigValue: String, demoModeEnabledForApp: Boolean) {
        if (isAutoLogging) {
            return
        }
        this.popinAlreadyDisplayedForSession = fromDeeplink
        if (appSynchronizationService.isFirstForegroundSynchronizationNeeded()) {
            Timber.i("Full foreground synchronization needed")
            nomadPlusManager.silentCheckMemberPremium()
        } else {
            loadContentAndMenu(false)
        }
    }

    override fun onActivityStart() {
    }

    // The dynamic synchronization starts at once. The full synchronization check is delayed by
    // 6000 ms, and its conditions are read when the delayed block runs, so a foreground
    // synchronization or auto login started in the meantime prevents it. If no full background
    // synchronization is due, an unfinished media synchronization is resumed, except in full
    // offline apps.
    override fun onActivityResumed() {
        if (dynamicSynchronizationService.isSynchronizationNeeded() && !isAutoLogging && FlavorUtils.isDynamicSynchroEnabled()) {
            doStartDynamicSynchronization()
        }
        Handler().postDelayed({
            if (FlavorUtils.isBackgroundSynchroEnabled() && !foregroundSyncInProgress && !appSynchronizationService.isFirstForegroundSynchronizationNeeded() && appSynchronizationService.isSynchronizationNeeded() && !isAutoLogging) {
                Timber.i("Full background synchronization needed")
                doStartSynchronization(true)
            } else if (appSynchronizationService.isMediasSynchronizationNeeded() && !FlavorUtils.isFullOfflineApp()) {
                Timber.i("Last medias full synchronization not finished previously. Restart medias synchronization")
                appSynchronizationService.startMediasContentSynchronizationInBackground(getUserContentList(), null)
            }
        }, 6000L)
    }

    // Registers the application again with false and refreshes the subscription status, which in
    // turn leads through the profile refresh path to onProfileReady.
    override fun onActivityResumedFromBackground() {
        loginDatasource.registerApplication(false)

        // Refresh nomad+ subscription status
        if (!isAutoLogging) {
            nomadPlusManager.silentCheckMemberPremium()
        }
    }

    override fun onLogoutButtonClicked() {
        loginDatasource.logout()
        view?.redirectToWelcomeScreen()
    }

    override fun onFreeLibraryBookDownloaded() {
        Timber.d("After free library book selected and downloaded")
    }

    // Positions outside the menu, or a menu that is not built yet, are ignored. Only
    // course-and-quiz and training tabs try to show an interstitial, and that attempt is limited
    // by the tab-click counter in loadInterstitialAdAsync.
    override fun onTabSelected(position: Int) {
        val category = menuCategories?.getOrNull(position) ?: return
        categoryTabSelected = category
        NavigationUtils.getMainFragmentForCategory(category, view, isTablet)
        view?.onTabSelectionChanged(category.contentType)
        if (ContentType.COURSE_AND_QUIZ == category.contentType || ContentType.TRAINING == category.contentType) {
            loadInterstitialAdAsync(true)
        }
        trackTabClick(category)
    }

    override fun onTabReSelected(position: Int) {
        // Nothing
    }

    // Does nothing when the menu is empty or not built.
    override fun selectFirstContentBottomTab() {
        val category = menuCategories?.getOrNull(0) ?: return
        selectMainBottomTab(category)
    }

    override fun selectSecondContentBottomTab() {
        val category = menuCategories?.getOrNull(1) ?: return
        selectMainBottomTab(category)
    }

    // A category that has a tab is selected through the view by its index. Any other category,
    // null included, gets its fragment opened directly without changing the tab. For example, with
    // a menu of HOME and COURSE_AND_QUIZ, a PARTNERS category gives index -1 and is opened
    // directly.
    override fun selectMainBottomTab(categoryToSelect: Category?) {
        val index = menuCategories?.indexOf(categoryToSelect) ?: -1
        if (index >= 0) {
            view?.selectBottomTab(index)
        } else {
            if (view != null) {
                NavigationUtils.getMainFragmentForCategory(categoryToSelect, view, isTablet)
            }
        }
    }

    // Uses the first menu category with the given content type; when none matches, nothing
    // happens.
    override fun selectMainBottomTab(tabContentType: ContentType?) {
        val category = menuCategories?.firstOrNull { it.contentType == tabContentType }
        if (category != null) {
            selectMainBottomTab(category)
        }
    }

    // After selecting the tab, it also opens the given position inside that category; it is used
    // to restore a sub-tab after a menu rebuild.
    override fun selectMainBottomTab(tabContentType: ContentType?, positionTab: Int) {
        val category = menuCategories?.firstOrNull { it.contentType == tabContentType }
        if (category != null) {
            selectMainBottomTab(category)
            NavigationUtils.getMainFragmentForCategory(category, positionTab, view)
        }
    }

    // The stored view type is later passed as the sub-tab position when the menu is rebuilt after
    // a library book switch.
    override fun onSubTabSelected(itemViewType: Int) {
        subTabSelectedItemViewType = itemViewType
    }

    override fun getCategoryTabSelected(): Category? {
        return categoryTabSelected
    }

    // Maps each tracked content type to a page view name; course-and-quiz and training share one
    // name, and any other type is not tracked.
    private fun trackTabClick(category: Category) {
        if (ContentType.HOME == category.contentType) {
            appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("coaching", null))
        } else if (ContentType.COURSE_AND_QUIZ == category.contentType || ContentType.TRAINING == category.contentType) {
            appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("subjects", null))
        } else if (ContentType.PARTNERS == category.contentType) {
            appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("avenir", null))
        } else if (ContentType.NOMAD_PLUS == category.contentType) {
            appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("nomadPlus", null))
        }
    }

    override fun onAvatarClicked() {
        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.MENU_VIEW_PROFILE_BY_AVATAR_CLICK)
        view?.openSecondaryMenuPage()
    }

    // Loads only when ads are enabled, the current library book shows main content and no load is
    // running. Calls from a tab click are allowed while adsManager's tab-click count is 0. That
    // count grows only after a successful load, so a failed load lets the next tab click try
    // again. Example: count 0, load succeeds, count becomes 1, and every later tab click returns
    // early. Calls not from a tab click ignore the count.
    override fun loadInterstitialAdAsync(fromTabClick: Boolean) {
        if (adsManager.isAdsEnabled && libraryBookManager.isCurrentLibraryBookDisplayedMainContent() && !isLoadingInterstitial) {

            if (fromTabClick && adsManager.interstitialAfterTabClickedDisplayedCount >= 1) {
                return
            }
            isLoadingInterstitial = true

            adsManager.loadInterstitialAd(isTablet, object : AdLoaderCallback {
                override fun onCustomFormatAdLoaded(customTemplateAd: NativeCustomFormatAd) {
                    isLoadingInterstitial = false
                    if (fromTabClick) {
                        adsManager.interstitialAfterTabClickedDisplayedCount++
                    }
                    onInterstitialAdLoaded(customTemplateAd)
                }

                override fun onAdFailedToLoad() {
                    isLoadingInterstitial = false
                }
            })
        }
    }

    override fun onInterstitialAdLoaded(customTemplateAd: NativeCustomFormatAd) {
        view?.displayInterstitial(customTemplateAd)
    }

    // A failed refresh with the profile-not-matching response code first resubmits the local
    // profiling form. startProfilingFormSynchronization returning false means nothing was started,
    // so onProfileReady runs at once; otherwise it runs on completion. If the resubmission fails,
    // onProfileReady is not called and the view is asked to force a manual profiling refresh. Any
    // other result goes straight to onProfileReady.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileRefreshed(event: ProfileRefreshedEvent) {
        if (!event.isSuccessful && event.error()?.responseCode == ProfilingFormSynchronizationStep.RESPONSE_CODE_PROFILE_NOT_MATCHING_APP) {
            // Force a local profiling update request then
            Timber.w("409 received on /profile, must resubmit local profiling first")
            if (!appSynchronizationService.startProfilingFormSynchronization(object : ISynchronizationCallback {
                        override fun onSynchronizationProgressChanged(progressPercentage: Int) {
                            // Do Nothing
                        }

                        override fun onSynchronizationCompleted() {
                            onProfileReady()
                        }

                        override fun onSynchronizationFailed(error: Error?) {
                            // this means the request was not successful for /autoUpdateMemberProfile
                            // so the user has to refresh by hand his profiling
                            Timber.e("/autoUpdateMemberProfile failed - User must refresh his profiling ?")
                            view?.launchForceRefreshProfilingAfter409()
                        }
                    })) {
                onProfileReady()
            }
        } else {
            onProfileReady()
        }
    }

    // Checks run in a fixed order and the first that applies wins: first foreground
    // synchronization, missing subscription data, refresh profiling dialog, pending partial
    // synchronization, then popins. The two checks in the first condition start a synchronization
    // themselves when they return true. The old app id sync and the missing device data upload run
    // in every case except auto login.
    private fun onProfileReady() {
        if (isAutoLogging) {
            return
        }
        if (checkForegroundSynchronizationNeeded() || checkNomadPlusSynchroNeeded()) {
            Timber.i("Full Synchronization Needed")
        } else {
            if (checkRefreshProfilingStepNeeded()) {
                Timber.i("Force refresh profiling needed")
            } else {
                // A partial synchronization is started only for a non-full type while no
                // foreground synchronization is running. The dialog is shown because the flag is
                // set to true first.
                if (partialSynchroTypeInProgress != null && partialSynchroTypeInProgress !== SynchronizationType.SYNCHRO_TYPE_ALL && !foregroundSyncInProgress) {
                    Timber.i("Partial Synchronization Needed for type : " + partialSynchroTypeInProgress + " ")
                    foregroundSyncInProgress = true
                    view?.displaySynchronizationDialog()
                    appSynchronizationService.startPartialSynchronization(partialSynchroTypeInProgress, getUserContentList(), this)
                } else {
                    checkPopinToDisplay()
                }
            }
        }
        libraryBookManager.syncOldAddedAppIds()
        deviceDataManager.sendMissingDeviceData(false)
    }

    // Recomputed on each call, so content added by a subscription change is included in the next
    // synchronization.
    private fun getUserContentList(): List<UserSynchroContent> {
        return libraryBookManager.getUserContentToSyncFilterAdded(nomadPlusManager.isUserSubscribed())
    }

    // Returning true means a foreground full synchronization has already been started.
    private fun checkForegroundSynchronizationNeeded(): Boolean {
        return if (appSynchronizationService.isFirstForegroundSynchronizationNeeded()) {
            foregroundSyncInProgress = true
            doStartSynchronization(false)
            true
        } else false
    }

    // In full offline apps, no network synchronization runs: the date is recorded and
    // onSynchronizationCompleted is called directly, so the screen still reloads its content. A
    // full synchronization already in progress makes this call a no-op. The state is set before
    // the start is posted, so callbacks and later calls see the new values.
    private fun doStartSynchronization(inBackground: Boolean) {
        if (FlavorUtils.isFullOfflineApp()) {
            appSynchronizationService.saveLastSynchronizationDate()
            Timber.i("No synchronization allowed for this app. Skipped.")
            onSynchronizationCompleted()
            return
        }
        if (SynchronizationType.SYNCHRO_TYPE_ALL == partialSynchroTypeInProgress) {
            // Skip new synchronization. One is already in progress
            return
        }

        partialSynchroTypeInProgress = SynchronizationType.SYNCHRO_TYPE_ALL
        foregroundSyncInProgress = !inBackground
        if (foregroundSyncInProgress) {
            view?.displaySynchronizationDialog()
        }
        contentProgressionManager.invalidateCachedContentResults()
        // When stopCurrentSynchronizationBeforeNewSynchronization returns true, the full start is
        // posted 2000 ms later, otherwise with 0 ms. The dynamic synchronization is started right
        // away in both cases.
        val delayTime = if (appSynchronizationService.stopCurrentSynchronizationBeforeNewSynchronization()) 2 * 1000 else 0
        Handler().postDelayed({ appSynchronizationService.startFullAppSynchronization(getUserContentList(), inBackground, this) }, delayTime.toLong())
        doStartDynamicSynchronization()
    }

    private fun doStartDynamicSynchronization() {
        if (FlavorUtils.isDynamicSynchroEnabled()) {
            dynamicSynchronizationService.startDynamicSynchronization(null)
        }
    }

    // If the content is already stored locally, the pending deeplink is handled at once. Otherwise
    // only the requested type is remembered; the partial synchronization starts in onProfileReady
    // once the premium check has led to a profile refresh.
    override fun forceForegroundSynchronizationForContentId(synchroType: String?, contentIdToSync: String?) {
        // First check if contentId is locally available
        val localContent = contentDatasource.getContentById(contentIdToSync)
        if (localContent != null) {
            view?.processPendingDeeplink()
            return
        }

        // Not available locally, force a synchronization
        partialSynchroTypeInProgress = SynchronizationType.fromValue(synchroType)
        nomadPlusManager.silentCheckMemberPremium() // Wait for /profile before sync again
        Timber.d("Force synchro because of missing id but wait for /profile refreshed first")
    }

    // A full type invalidates the last synchronization instead of being stored as
    // partialSynchroTypeInProgress. Other types are stored and started by onProfileReady after the
    // profile refresh.
    override fun forceForegroundSynchronizationForDeeplink(synchroType: String?) {
        val type = SynchronizationType.fromValue(synchroType)
        if (SynchronizationType.SYNCHRO_TYPE_ALL == type) {
            appSynchronizationService.invalidateLastSynchronization()
        } else {
            partialSynchroTypeInProgress = type
        }
        nomadPlusManager.silentCheckMemberPremium() // Wait for /profile before sync again
    }

    override fun shouldDisplayPlayGameDisplayDialog() {
    }

    // During auto login, a retry repeats the login. Otherwise it repeats the first full
    // synchronization if that is still needed, or replays the pending partial type through the
    // deeplink path. With neither, nothing happens.
    override fun retrySynchronization() {
        if (isAutoLogging) {
            autoLog()
            return
        }
        if (appSynchronizationService.isFirstForegroundSynchronizationNeeded()) {
            doStartSynchronization(false)
        } else if (partialSynchroTypeInProgress != null) {
            forceForegroundSynchronizationForDeeplink(partialSynchroTypeInProgress!!.value)
        }
    }

    override fun onSynchronizationProgressChanged(progressPercentage: Int) {
        if (foregroundSyncInProgress) {
            view?.setSynchronizationDialogProgress(progressPercentage)
        }
    }

    // Only a foreground failure reaches the view: a failed full synchronization replaces the
    // content with the error screen, from which retrySynchronization can be called. A failed
    // partial synchronization is reported as finished. The pending type is cleared in every case,
    // background included.
    override fun onSynchronizationFailed(error: Error?) {
        if (foregroundSyncInProgress) {
            view?.hideSynchronizationDialog()
            if (SynchronizationType.SYNCHRO_TYPE_ALL == partialSynchroTypeInProgress) {
                view?.replaceMenuContentFragment(SynchronizationErrorMainFragment.newInstance())
            } else {
                view?.setSynchronizationFinishedSuccess()
            }
            foregroundSyncInProgress = false
        }
        partialSynchroTypeInProgress = null
    }

    // The flags are cleared before loadContentAndMenu(true), which then falls back to the main
    // content instead of starting another synchronization. Removal of old library books and media
    // is delayed by 5000 ms.
    override fun onSynchronizationCompleted() {
        view?.hideSynchronizationDialog()
        appSynchronizationService.completeUserContentToSyncAfterFirstSynchro(getUserContentList())
        // The avatar and display name popin after a synchronization is limited to foreground
        // synchronizations, because foregroundSyncInProgress is still set at this point.
        if (checkDisplayAvatarAndDisplayNamePopin() && foregroundSyncInProgress) {
            // Display Avatar & DisplayName popin after sync
            view?.displayRefreshDisplayNameAndAvatarDialog()
        }
        view?.setSynchronizationFinishedSuccess()
        if (FlavorUtils.isAppConcoursAvenir() && FlavorUtils.checkMustSignupBeforeContinuingQuiz(0, null, sharedPreferencesUtils)) {
            view?.showSignupAndProfilingForm()
        }
        partialSynchroTypeInProgress = null
        foregroundSyncInProgress = false
        contentProgressionManager.invalidateCachedContentResults()
        loadContentAndMenu(true)
        Handler().postDelayed({
            libraryBookManager.cleanOldLibraryBooksAndMedias()
        }, 5000)
    }

    // The stored library book is reopened, with switch mode 2, only if it is still in the user's
    // content to sync and its content is available locally. Otherwise, after a synchronization,
    // the main content is shown. Before any synchronization, the stored book is reset and a full
    // foreground synchronization is forced; its completion calls back here with true, so this does
    // not loop.
    private fun loadContentAndMenu(afterSynchronization: Boolean) {
        // Populate menu from locally which can be main content or any library books
        val currentLibraryBookDisplayed = libraryBookManager.getCurrentLibraryBookDisplayed()
        if (!currentLibraryBookDisplayed.isNullOrEmpty()) {
            val libraryBookIds = libraryBookManager.getUserContentToSync().mapNotNull { it.libraryBookId }
            if (libraryBookIds.contains(currentLibraryBookDisplayed) && libraryBookManager.isLibraryBookContentAvailable(currentLibraryBookDisplayed)) {
                libraryBookManager.switchToLibraryBook(libraryBookManager.getCurrentLibraryBookDisplayed(), 2)
                return
            }
        }

        // No current library book to be displayed.
        // Fallback to main then
        if (afterSynchronization) {
            libraryBookManager.switchBackToMainContent()
        } else {
            libraryBookManager.resetCurrentLibraryBookDisplayed()
            appSynchronizationService.invalidateLastSynchronization()
            foregroundSyncInProgress = true
            doStartSynchronization(false)
        }
    }

    // The selection is copied before buildMenu so the restore uses the values from before the
    // switch. Mode 2 with a previous tab restores that tab and sub-tab, for example TRAINING with
    // sub-tab 3. Mode 2 with no previous tab selects the first tab. Any other mode selects the
    // course-and-quiz tab. An empty category list goes to onMenuNotFound.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLibraryBookContentSwitched(event: LibraryBookSwitchedEvent) {
        val menuCategories = contentDatasource.getMenuCategories()
        if (menuCategories.isNotEmpty()) {
            val tabCategorySelected = categoryTabSelected
            val subCategoryTabSelected = subTabSelectedItemViewType
            buildMenu(menuCategories)
            if (tabCategorySelected != null && 2 == event.switchMode) {
                selectMainBottomTab(tabCategorySelected.contentType, subCategoryTabSelected) // Main tab
            } else if (tabCategorySelected == null && 2 == event.switchMode) {
                selectFirstContentBottomTab()
            } else {
                selectMainBottomTab(ContentType.COURSE_AND_QUIZ)
            }
        } else {
            onMenuNotFound()
        }
    }

    // Categories and tabs come from one appMenuBuilder call and are stored together, so positions
    // stay aligned. An empty result leaves the previous menu in place and goes to the fallbacks.
    private fun buildMenu(menuCategories: List<Category>) {

        // Get available categories
        val pair = appMenuBuilder.getAvailableCategoriesAndTabs(
                menuCategories)
        val categories = pair.first
        val tabs = pair.second


        // rebuild menu
        if (categories.isEmpty()) {
            onMenuNotFound()
        } else {
            appMenuBuilder.categoryTabLibrary?.let {
                libraryBookManager.setMenuLibraryName(it.title)
            }
            bottomBarTabs = tabs
            this.menuCategories = categories
            view?.setTabItems(*tabs.toTypedArray())
            val categoryTabLibrary = appMenuBuilder.categoryTabLibrary
            // The library tab shows a badge while it has been visited fewer than once as a
            // non-subscriber and the user is still not subscribed.
            if (categoryTabLibrary != null && sharedPreferencesUtils.tabNomadPlusVisitedCountAsNotSubscribed < 1 && !nomadPlusManager.isUserSubscribed()) {
                view?.toggleTabBadgeVisiblity(categoryTabLibrary.title, true)
            }
        }
    }

    // Fallbacks in order: a required data migration opens the update page, then the free library
    // picker if allowed, and otherwise an error view that may force a full profiling refresh.
    private fun onMenuNotFound() {
        // There is an issue with no menu
        if (appUpdateManager.isDataMigrationNeeded()) {
            Timber.w("Data migration after App Update needed")
            view?.launchAppUpdatePage()

        } else if (checkCanDisplayUserFreeLibrary()) {
            Timber.d("No content. Pick Free Library")
        } else {
            val forceRefreshProfiling = UserProfileUtils.checkMustRefreshProfilingAll(loginDatasource)
            view?.displayErrorViewOnEmptyAppContent(forceRefreshProfiling)
        }
    }

    // Allowed only when the app configuration allows a free library and the user does not have
    // parent access. It also requires that no main or children content is among the user's content
    // to sync. The needed-book flag is set before the picker is shown.
    private fun checkCanDisplayUserFreeLibrary(): Boolean {
        // Display user free library if allowed and no other sync while for public/casual user
        val appConfigurations = datasource.getAppConfigurations()
        if (appConfigurations?.freeLibraryAllowed() == true && !userSessionManager.isParentAccessType) {
            val userPublicLibraryUserSynchroContent = libraryBookManager.getUserContentToSync().firstOrNull { (it.type == UserSynchroContentType.MAIN_CONTENT || it.type == UserSynchroContentType.CHILDREN_CONTENT) }
            if (userPublicLibraryUserSynchroContent == null) {
                libraryBookManager.setNeedFreeLibraryBook(true)
                view?.displayFreeLibraryBookPicker()
                return true
            }
        }
        return false
    }

    // The helper calls the lambda with the form when the dialog must be shown; the boolean it
    // returns stops onProfileReady from going on to partial synchronization or popins.
    private fun checkRefreshProfilingStepNeeded(): Boolean {
        return refreshProfilingHelper.checkRefreshProfilingToDisplay { refreshProfilingForm ->
            // Show refresh profiling
            view?.displayRefreshProfilingDialog(refreshProfilingForm)
        }
    }

    // The home counter grows on every call, even when popins are suppressed. The checks run in
    // priority order and at most one popin is shown; several checks store their own once-only
    // flags as a side effect of returning true.
    private fun checkPopinToDisplay() {
        // Increase home opened count
        counterManager.addHomeOpened()
        if (popinAlreadyDisplayedForSession) {
            return
        }

        // All popins are shown only once per session
        if (checkDisplayAvatarAndDisplayNamePopin()) {
            popinAlreadyDisplayedForSession = true
            Timber.d("Display Avatar & Display Name popin")
            view?.displayRefreshDisplayNameAndAvatarDialog()
        } else if (checkDisplayVideoIntro()) {
            popinAlreadyDisplayedForSession = true
            Timber.d("Display Video introduction")
            view?.displayInterstitialVideo(FlavorUtils.getIntroVideoFilename())
        } else if (checkDisplaySchoolAcceptancePopin()) {
            popinAlreadyDisplayedForSession = true
            Timber.d("Display School Acceptance popin")
            view?.showRGPDDialog()
        } else if (checkDisplaySchoolBasket()) {
            popinAlreadyDisplayedForSession = true
            Timber.d("Display School Basket")
            view?.displaySchoolBasket()
        } else if (checkDisplayRatingPopin()) {
            popinAlreadyDisplayedForSession = true
            Timber.d("Display Rating popin")
            view?.displayRatingDialog()
        }
    }

    // Requires that the profile must refresh its display name and avatar, that the view reports
    // the device online, and that the avatar media are downloaded. A detached view counts as
    // offline.
    private fun checkDisplayAvatarAndDisplayNamePopin(): Boolean {
        if (UserProfileUtils.checkMustRefreshDisplayNameAndAvatar(loginDatasource)) {
            if (view?.isDeviceOnline == true && ContentUtils.hasAvatarMediasDownloaded(contentDatasource,
                            datasource.getAppConfigurations())) {
                return true
            }
        }
        return false
    }

    // Returning true also stores the displayed flag in preferences, so the intro video is offered
    // only once for that preference store.
    private fun checkDisplayVideoIntro(): Boolean {
        // Video introduction valid for unique apps only
        if (FlavorUtils.isAppUnique() && !TextUtils.isEmpty(FlavorUtils.getIntroVideoFilename()) && !sharedPreferencesUtils.isVideoIntroDisplayed && userSessionManager.isStudentAccessType) {
            sharedPreferencesUtils.isVideoIntroDisplayed = true
            return true
        }
        return false
    }

    // Shows only on the exact home display count equal to the configured number plus one, and only
    // if the dialog was never shown. For example, a configured 3 shows it when homeDisplayedCount
    // is 4 and never again. A missing or zero configuration disables it.
    private fun checkDisplaySchoolAcceptancePopin(): Boolean {
        if (schoolContactAcceptanceEnabled && userSessionManager.isStudentAccessType && !SponsorUtils.isSchoolContactAccepted(userSessionManager.loggedUser)) {
            // Ask once the home has been displayed the configured number of times
            val daysFromFirstOpening: Int = datasource.getAppConfigurations()?.numberOfHomeDisplayBeforeGDPR() ?: 0
            if (daysFromFirstOpening > 0 && sharedPreferencesUtils.homeDisplayedCount == daysFromFirstOpening + 1 && !sharedPreferencesUtils.rgpdDialogDisplayed) {
                sharedPreferencesUtils.setRGPDDialogDisplayed(true)
                return true
            }
        }
        return false
    }

    // The counter is consumed only when the popin will really be shown: business data must exist
    // and the root box must have at least one child.
    private fun checkDisplaySchoolBasket(): Boolean {
        if (FlavorUtils.hasBusinessData()) {
            if (counterManager.schoolBasketFormManager().shouldConsumeCounter()) {
                val schoolBasketRootBox = businessDatasource.getSchoolBasketRootBox()
                if (schoolBasketRootBox != null) {
                    val childrenBoxes = schoolBasketRootBox.safeChildren
                    if (childrenBoxes != null && childrenBoxes.isNotEmpty()) {
                        counterManager.schoolBasketFormManager().consumeCounter()
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun checkDisplayRatingPopin(): Boolean {
        return counterManager.ratingManager().shouldDisplayRatingDialog()
    }

    // Only a TRUE status with a single configured product forces a full foreground
    // synchronization; FALSE and any other state are ignored.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNomadPlusSubscriptionStatusChanged(event: NomadPlusSubcriptionStatusChangedEvent) {
        if (BooleanThreeState.TRUE == event.subscribed && nomadPlusManager.isSingleProductConfigured()) {
            appSynchronizationService.invalidateLastSynchronization()
            doStartSynchronization(false)
        }
    }

    // Every event is logged, but only unsuccessful ones are shown to the user.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNomadPlusAfterPurchaseError(event: NomadPlusAfterPurchaseEvent) {
        Timber.e("onNomadPlusAfterPurchaseError")
        if (!event.isSuccessful) {
            view?.displayNomadPlusAfterPurchaseError(event)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNomadPlusMenuAvailabilityChanged(event: NomadPlusMenuAvailabilityChanged) {
        Timber.w("onNomadPlusMenuAvailabilityChanged")
    }

    // All four conditions must hold; a null zip update timestamp is read as subscription data
    // never having been synchronized. A true result means the foreground synchronization is
    // already started.
    private fun checkNomadPlusSynchroNeeded(): Boolean {
        if (nomadPlusManager.isSingleProductConfigured() && nomadPlusManager.isNomadPlusPurchasable() && nomadPlusManager.isUserSubscribed() && sharedPreferencesUtils.lastLibraryBooksZipUpdatedAt == null) {
            // User is subscribed but nomad+ zip has not yet been synced
            Timber.i("Missing Nomad+ Zip Data although user is subscribed")
            foregroundSyncInProgress = true
            doStartSynchronization(false)
            return true
        }
        return false
    }

    // Without configured credentials nothing happens and isAutoLogging stays false. The dialog's
    // jump to 50% after 1000 ms is only visual, and failures while showing it are logged and
    // ignored.
    override fun autoLog() {
        if (FlavorUtils.getAutoLoginCredentials() == null) {
            return
        }
        isAutoLogging = true
        view?.displaySynchronizationDialog()
        loginDatasource.register(this)
        val email = FlavorUtils.getAutoLoginCredentials()!!.first
        val password = FlavorUtils.getAutoLoginCredentials()!!.second
        loginDatasource.loginWithEmailWithoutProfiling(email, password)
        try {
            Handler().postDelayed({
                try {
                    view?.setSynchronizationDialogProgress(50)
                } catch (e: Exception) {
                    Timber.e("Could not display autolog progress")
                }
            }, 1000)
        } catch (e: Exception) {
            Timber.e("Could not display autolog progress")
        }
    }

    // Handles every login result, not only auto logins. On success the flag is cleared and
    // onProfileReady continues the normal flow. On failure isAutoLogging stays true, so
    // retrySynchronization from the error screen calls autoLog again.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginCompleted(loginEvent: LoginCompletedEvent) {
        if (loginEvent.isSuccessful) {
            isAutoLogging = false
            view?.onAutoLogged()
            onProfileReady()
        } else {
            view?.hideSynchronizationDialog()
            view?.replaceMenuContentFragment(SynchronizationErrorMainFragment.newInstance())
        }
    }
}
