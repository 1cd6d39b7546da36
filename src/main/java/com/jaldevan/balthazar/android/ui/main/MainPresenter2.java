/*
 * Drives the main screen: it decides whether content is synchronized in the foreground (behind a
 * blocking dialog), in the background or not at all, and otherwise which start-up popup to show.
 * It reacts to the activity lifecycle and to events that its @Subscribe handlers receive on the
 * main thread: profile refreshed, synchronization progress and completion, library book switched,
 * subscription changes and login completed. Several mutable fields gate these paths and are shared
 * across the handlers: foregroundSyncInProgress, forcedSynchroTypeInProgress, isAutoLogging and
 * unhandledSynchronizationCompletedEvent. Menu categories from the library book datasource are
 * filtered by the AppMenuBuilder that setupScreen creates, then stored in menuCategories and
 * bottomBarTabs. The tab-selection methods read menuCategories by position, so setupScreen must
 * run before any menu update.
 */
package com.jaldevan.balthazar.android.ui.main;

import android.os.Handler;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.core.AppUpdateManager;
import com.jaldevan.balthazar.android.core.ads.AdLoaderCallback;
import com.jaldevan.balthazar.android.core.ads.AdsManager;
import com.jaldevan.balthazar.android.core.analytics.FirebaseCrashlyticsTracker;
import com.jaldevan.balthazar.android.core.counter.CounterManager;
import com.jaldevan.balthazar.android.core.counter.MemberFieldNotSetDialogManager;
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource;
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.IDynamicContentSynchronizationDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.IStaticContentSynchronizationDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.events.LibraryBookSwitchedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.LoginCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.ProfileRefreshedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.SynchronizationCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.SynchronizationProgressChangedEvent;
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorageModel;
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.games.IPlayGamesManager;
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState;
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox;
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureItem;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager;
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager;
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusAfterPurchaseEvent;
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusMenuAvailabilityChanged;
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubcriptionStatusChangedEvent;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationCallback;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;
import com.jaldevan.balthazar.android.ui.core.contentCallback.MenuCategoriesCallbackCaller;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.ui.core.views.bottombar.BottomBarTab;
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager;
import com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo.RefreshProfilingHelper;
import com.jaldevan.balthazar.android.ui.main.synchronizationError.SynchronizationErrorMainFragment;
import com.jaldevan.balthazar.android.ui.settings.UserSettingsManager;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.ContentUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.NavigationUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Presenter for the main screen. The view comes from BasePresenter and is null when no view is
 * attached, which is why many calls into it are null-checked.
 */
@Deprecated
class MainPresenter2 extends BasePresenter<MainMvp.IView> implements MainMvp.IPresenter, MenuCategoriesCallbackCaller {

    /**
     * Delay of 8 000 ms (1000 × 8) that onActivityResumed waits after calling registerApplication
     * before it starts a background synchronization.
     */
    public static final int DELAY_MILLIS_SYNCHRO = 1000 * 8;

    private final IStaticContentSynchronizationDatasource staticContentSynchronizationDatasource;
    private final IDynamicContentSynchronizationDatasource dynamicContentSynchronizationDatasource;
    private final ILoginDatasource loginDatasource;
    /**
     * Holds the ILibraryBookContentDatasource given as libraryBookContentDatasource, not the
     * IContentDatasource. Menu categories and content lookups by id come from here.
     */
    private final ILibraryBookContentDatasource contentDatasource;
    /**
     * The IContentDatasource supplies app configurations, checks whether stored data exists, and
     * deletes stored content.
     */
    private final IContentDatasource datasource;
    private final IBusinessDatasource businessDatasource;
    private final IContentProgressionManager contentProgressionManager;
    /**
     * Package-private rather than private, unlike the other dependencies.
     */
    final AdsManager adsManager;
    private final CounterManager counterManager;
    private final boolean isTablet;

    private final SharedPreferencesUtils sharedPreferencesUtils;

    private final LocalNotificationsService localNotificationService;

    private final IPlayGamesManager playGamesManager;
    private final IStatsManager statsManager;

    private final UserSessionManager userSessionManager;

    private final RefreshProfilingHelper refreshProfilingHelper;

    private final LibraryBookManager libraryBooksManager;
    private final INomadPlusManager nomadPlusManager;

    private boolean loadInterstitial;

    private final IAnalyticsManager analyticsManager;
    private final AppEventsManager appEventsManager;

    private final boolean isSchoolContactAcceptanceEnabled;
    private final boolean isRankingEnabled;
    private final boolean isFavoritesEnabled;

    private final AppUpdateManager appUpdateManager;

    /**
     * A foreground-synchronization completion that arrived while the view was absent or not
     * visible. onActivityStart replays it with a menu reload and then clears it.
     */
    private SynchronizationCompletedEvent unhandledSynchronizationCompletedEvent;

    /**
     * Tab category most recently chosen in onTabSelected. onLibraryBookContentSwitched reads it to
     * restore the selection after a library book switch.
     */
    private Category categoryTabSelected;
    /**
     * Sub-tab item view type from onSubTabSelected. It is restored together with
     * categoryTabSelected when the library book is switched in mode 2.
     */
    private int subTabSelectedItemViewType;

    /**
     * True from autoLog until a successful LoginCompletedEvent. While it is set, setupScreen stops
     * early, resume-time synchronizations are skipped, and retrySynchronization calls autoLog
     * again.
     */
    private boolean isAutoLogging;
    /**
     * Time in epoch milliseconds of the last registerApplication call made from onActivityResumed.
     * Starting at 0 makes the first resume always pass the 60- and 30-minute throttles.
     */
    private long lastAppConfigurationCallInSession = 0;
    /**
     * True while a foreground synchronization with its dialog is running. It is set when a full,
     * forced or NOMAD_PLUS library synchronization starts and cleared in
     * onSynchronizationCompleted and at the end of checkPopinToDisplay. While it is set,
     * onProfileRefreshed returns early and progress events are forwarded to the dialog.
     */
    private boolean foregroundSyncInProgress = false;

    private boolean isProfileRefreshed = false;

    /**
     * Type of a requested partial synchronization, such as one for a deeplink. While it is
     * non-null, start-up popups are suppressed. It is cleared only by a successful completion, so
     * a retry re-runs the same forced synchronization.
     */
    private String forcedSynchroTypeInProgress;

    private final DebugModeManager debugModeManager;

    private BottomBarTab[] bottomBarTabs;
    /**
     * Categories kept by AppMenuBuilder. onTabSelected reads them by the tab position it receives.
     */
    private List<Category> menuCategories;
    private AppMenuBuilder appMenuBuilder;

    private final UserSettingsManager userSettingsManager;

    private boolean isAnotherPageDisplayed;

    //Prevent multiple interstitial ads loading
    boolean isLoadingInterstitial = false;

    /**
     * Stores the dependencies and builds a RefreshProfilingHelper on the same login datasource. It
     * registers this presenter with the static synchronization datasource so synchronization and
     * profile events reach the handlers from construction onward, then initialises the
     * configuration of nomadPlusManager.
     */
    public MainPresenter2(
            IStaticContentSynchronizationDatasource staticContentSynchronizationDatasource,
            IDynamicContentSynchronizationDatasource dynamicContentSynchronizationDatasource,
            ILoginDatasource loginDatasource,
            IContentDatasource datasource,
            ILibraryBookContentDatasource libraryBookContentDatasource,
            IContentProgressionManager contentProgressionManager,
            IBusinessDatasource businessDatasource,
            AdsManager adsManager,
            CounterManager counterManager,
            boolean isTablet,
            SharedPreferencesUtils sharedPreferencesUtils,
            LocalNotificationsService localNotificationService,
            MemberFieldNotSetDialogManager memberFieldNotSetDialogManager,
            IPlayGamesManager playGamesManager,
            UserSettingsManager userSettingsManager,
            IStatsManager statsManager,
            LibraryBookManager libraryBooksManager,
            INomadPlusManager nomadPlusManager,
            IAnalyticsManager analyticsManager,
            AppEventsManager appEventsManager,
            UserSessionManager userSessionManager,
            AppUpdateManager appUpdateManager,
            boolean isSchoolContactAcceptanceEnabled,
            boolean isRankingEnabled,
            boolean isFavoritesEnabled,
            DebugModeManager debugModeManager) {
        this.staticContentSynchronizationDatasource = staticContentSynchronizationDatasource;
        this.dynamicContentSynchronizationDatasource = dynamicContentSynchronizationDatasource;
        this.loginDatasource = loginDatasource;
        this.contentDatasource = libraryBookContentDatasource;
        this.datasource = datasource;
        this.businessDatasource = businessDatasource;
        this.contentProgressionManager = contentProgressionManager;
        this.adsManager = adsManager;
        this.counterManager = counterManager;
        this.isTablet = isTablet;
        this.sharedPreferencesUtils = sharedPreferencesUtils;
        this.localNotificationService = localNotificationService;
        this.playGamesManager = playGamesManager;
        this.userSettingsManager = userSettingsManager;
        this.statsManager = statsManager;
        this.refreshProfilingHelper = new RefreshProfilingHelper(loginDatasource);
        this.libraryBooksManager = libraryBooksManager;
        this.nomadPlusManager = nomadPlusManager;
        this.analyticsManager = analyticsManager;
        this.isSchoolContactAcceptanceEnabled = isSchoolContactAcceptanceEnabled;
        this.isRankingEnabled = isRankingEnabled;
        this.isFavoritesEnabled = isFavoritesEnabled;
        this.appEventsManager = appEventsManager;
        this.appUpdateManager = appUpdateManager;

        this.debugModeManager = debugModeManager;
        this.userSessionManager = userSessionManager;
        //TODO problemes de cycle de vie ?
        this.staticContentSynchronizationDatasource.register(this);
        // Runs once for each presenter instance, after the event registration above.
        nomadPlusManager.initConfiguration();
    }


    //region Lifecycle
    @Override
    public void attachView(MainMvp.IView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Only the constructor and onLoginCompleted register this presenter; attachView does not.
        // After detachView, events reach it again only if one of those runs.
        staticContentSynchronizationDatasource.unregister(this);
    }

    /// Save current user memberMainEmail to propose in next login
    private void saveCurrentUserEmail() {
        User user = loginDatasource.getLoggedUser();
        // Nothing is saved when no user is logged in or the logged user has no email.
        if (user != null && user.email() != null) {
            sharedPreferencesUtils.setLastUserEmailUsed(user.email());
        }
    }
    //endregion

    @Override
    public void setupScreen(boolean loadNativeAd, String initialLibrary, boolean showLibraryTab) {
        // Rebuilt on every call, and before the auto-login early return, so any later
        // onGetCategoriesInMenuCompleted call (for instance after auto-login) always has a builder
        // for the current initial library and tab options.
        appMenuBuilder = new AppMenuBuilder(
                initialLibrary,
                contentDatasource,
                businessDatasource,
                nomadPlusManager,
                libraryBooksManager,
                userSessionManager,
                showLibraryTab,
                isFavoritesEnabled,
                sharedPreferencesUtils
        );
        FirebaseCrashlyticsTracker.log("MainPresenter : setupScreen");
        // While auto-login runs, the rest of the set-up waits. onLoginCompleted continues it
        // through onProfileReady.
        if (isAutoLogging) return;
        saveCurrentUserEmail();
        // Only one branch runs. If the first static sync is still required, cached results are
        // dropped and the menu waits for onProfileReady to start a foreground sync. If a
        // NOMAD_PLUS sync is needed, the menu also waits. Otherwise the menu loads at once.
        // isNomadPlusSynchroNeeded is false while menuCategories is null, so the middle branch can
        // only apply once a menu has already loaded.
        if (staticContentSynchronizationDatasource.isFirstStaticContentSynchronizationRequired()) {
            contentProgressionManager.invalidateCachedContentResults();
            Timber.d("Foreground synchronization will be needed, waiting for /profiile refreshing");
        } else if (isNomadPlusSynchroNeeded()) {
            Timber.i("Waiting for Nomad+ library synchro foreground");
        } else {
            this.loadInterstitial = loadNativeAd;
            onGetCategoriesInMenuCompleted(contentDatasource.getMenuCategories());
        }
    }

    //region Lifecycle
    @Override
    public void onActivityStart() {
        // Replays a foreground completion that arrived while the screen was hidden, and asks for a
        // menu reload because the menu was not rebuilt at that time. Clearing the field afterwards
        // makes each stored event handled only once.
        if (unhandledSynchronizationCompletedEvent != null) {
            handleForegroundSynchronizationCompletedEvent(unhandledSynchronizationCompletedEvent, true);
            unhandledSynchronizationCompletedEvent = null;
        }
    }

    @Override
    public void onActivityResumed() {
        // Stats tracking and the NOMAD_PLUS library check start only after the first static
        // synchronization has completed.
        if (!staticContentSynchronizationDatasource.isFirstStaticContentSynchronizationRequired()) {
            statsManager.startTracking();
            startNomadPlusLibrarySynchroIfNeeded();
        }

        // Chain of branches, of which at most one runs. First comes the static sync with auto-sync
        // enabled, then missing MY_FUTURE data, then the dynamic sync when the flavor enables it.
        // Example: with lastAppConfigurationCallInSession at 0, the first resume always
        // re-registers the application before syncing. A resume 45 minutes later skips
        // re-registration on the static path (60-minute window) but would re-register on the
        // dynamic path (30-minute window).
        if (userSettingsManager.isAutoSyncEnabled()
                && staticContentSynchronizationDatasource.isStaticContentSynchronizationRequired()
                && !isAutoLogging) {
            // At most once every 60 minutes, the application is re-registered and premium status
            // is checked silently, and the background sync is deferred by DELAY_MILLIS_SYNCHRO.
            if (System.currentTimeMillis() - lastAppConfigurationCallInSession >= TimeUnit.MINUTES.toMillis(60)) {
                loginDatasource.registerApplication(false);
                nomadPlusManager.silentCheckMemberPremium();
                lastAppConfigurationCallInSession = System.currentTimeMillis();
                // The Handler posts to the looper of the thread that called onActivityResumed. The
                // need for a sync is checked again when the runnable fires 8 seconds later,
                // because state can change in between. Exceptions are only logged.
                new Handler().postDelayed(() -> {
                    try {
                        if (checkStaticContentBackgroundSynchronizationNeeded()) {
                            doStartBackgroundSynchronization();
                        }
                    } catch (Exception exception) {
                        Timber.w("Could not start synchronization in background");
                    }
                }, DELAY_MILLIS_SYNCHRO);
            } else {
                // Inside the 60-minute window the application is not re-registered, and the
                // background sync starts at once if still needed.
                if (checkStaticContentBackgroundSynchronizationNeeded()) {
                    doStartBackgroundSynchronization();
                }
            }
        } else if (checkMyFutureMissingData()) {
            doStartBackgroundSynchronization();
        } else if (FlavorUtils.isDynamicSynchroEnabled()
                && dynamicContentSynchronizationDatasource.isDynamicContentSynchronizationRequired()
                && !isAutoLogging) {
            // The dynamic path uses a 30-minute window. It re-registers the application but does
            // not check premium status.
            if (System.currentTimeMillis() - lastAppConfigurationCallInSession >= TimeUnit.MINUTES.toMillis(30)) {
                loginDatasource.registerApplication(false);
                lastAppConfigurationCallInSession = System.currentTimeMillis();
                new Handler().postDelayed(() -> {
                    try {
                        dynamicContentSynchronizationDatasource.startDynamicContentSynchronization();
                        Timber.d("Started dynamic content synchronization in background after activity resumed");
                        FirebaseCrashlyticsTracker.log("MainPresenter : started background dynamic synchronization after activity is resumed");
                    } catch (Exception exception) {
                        Timber.w("Could not dynamic synchronization in background");
                    }
                }, DELAY_MILLIS_SYNCHRO);
            } else {
                dynamicContentSynchronizationDatasource.startDynamicContentSynchronization();
            }
        }
    }

    @Override
    public void onActivityResumedFromBackground() {
    }

    /**
     * Queues the last associated library book first, so it is passed to the full sync below. The
     * third argument, false, starts the sync as a background one. Progress dialogs therefore stay
     * hidden, and its completion is handled by the background branch of
     * onSynchronizationCompleted. The log is written only when the datasource reports that a sync
     * started.
     */
    private void doStartBackgroundSynchronization() {
        checkLastAssociatedAppIdToDownload();
        if (staticContentSynchronizationDatasource.startAllContentsSynchronization(libraryBooksManager.getLibraryBooksIdsAvailableToSynchronize(), libraryBooksManager.getLastAssociatedLibraryBook(), false, debugModeManager.isDebugAdaptiveEnabled(), libraryBooksManager.getOldAdaptiveLibraryBookIds())) {
            Timber.d("Started synchronization in background");
            FirebaseCrashlyticsTracker.log("MainPresenter : started background static synchronization");
        }
    }
    //endregion

    //region Content Status

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileRefreshed(final ProfileRefreshedEvent profileRefreshedEvent) {

        // Entry point after a profile refresh. It moves on to onProfileReady in every case except
        // a running foreground sync and a 409 whose profiling resubmission fails.
        isProfileRefreshed = true;

        // A running foreground sync owns the screen; association checks and popups are not
        // repeated for it.
        if (foregroundSyncInProgress) {
            Timber.d("onProfileRefreshed but synchro already in progress");
            return;
        }

        if (!profileRefreshedEvent.isSuccessful()) {
            // A 409 response means the locally stored profiling form must be sent again before the
            // profile can be used. On success the start-up flow continues. On failure the view
            // forces a profiling refresh instead.
            if (profileRefreshedEvent.error() != null && 409 == profileRefreshedEvent.error().getResponseCode()) {
                Timber.w("409 received on /profile, must resubmit local profiling first");
                if (!staticContentSynchronizationDatasource.startProfilingFormSynchronization(new ISynchronizationCallback() {
                    @Override
                    public void onSynchronizationCompleted() {
                        onProfileReady();
                    }

                    @Override
                    public void onSynchronizationProgressChanged(int percents) {
                    }

                    @Override
                    public void onSynchronizationFailed(com.jaldevan.balthazar.android.core.model.error.Error nomadError) {
                        Timber.e("/autoUpdateMemberProfile failed - Must refresh profiling ?");
                        if (view != null) {
                            view.launchForceRefreshProfilingAfter409();
                        }
                    }
                })) {
                    //Resync not started, continue
                    onProfileReady();
                }
            } else {
                // Failures other than 409 do not block start-up; onProfileReady continues with
                // whatever profile data the login datasource still holds.
                onProfileReady();
            }
        } else {
            onProfileReady();
        }
    }


    /**
     * Order matters. The association checks run first because they may invalidate the first
     * synchronization, which checkForegroundSynchronizationNeeded then picks up. After that, only
     * the first matching branch runs: full foreground sync, forced partial sync, association
     * change, profiling refresh, and only otherwise the start-up popups.
     */
    private void onProfileReady() {
        Timber.d("onProfileRefreshed : start");
        boolean hasAssociatedAppIdChanged = checkAssociatedApp();

        checkLastAssociatedAppIdToDownload();
        checkLastAssociatedAppIdExpired();
        if (!isAssociatedAppIdInvalidForSynchronization() && checkForegroundSynchronizationNeeded()) {
            Timber.d("Foreground synchronization needed");
        } else if (!isAssociatedAppIdInvalidForSynchronization() && checkForcedForegroundSynchronizationNeeded()) {
            Timber.d("Partial forced Foreground synchronization needed");
        } else if (hasAssociatedAppIdChanged) {
            Timber.d("Found app association changed ");
            isAnotherPageDisplayed = true;
        } else if (checkRefreshProfilingStepNeeded()) {
            Timber.d("Found profiling step to force refresh ");
            isAnotherPageDisplayed = true;
        } else {
            Timber.d("Checking popin to display at start... ");
            checkPopinToDisplay();
        }

        // Runs in every branch, whether or not a sync or popup was started.
        libraryBooksManager.syncOldAddedAppIds();
        sendMissingAppsFlyerInstallData();
        Timber.d("onProfileRefreshed : end");
    }

    //Check if associatedAppId or userAssociatedAppId changed
    private boolean checkAssociatedApp() {
        // Returns true when an association change or a free-library decision needs a new screen or
        // a sync. The profile's associatedAppId is checked first, then userAssociatedAppId, then
        // the free-library fallback.
        if (checkAssociatedAppIdChanged()) {
            return true;
        }
        if (checkUserAssociatedAppIdChanged()) {
            return true;
        }

        // try to force autoselect free book if no app known by /profile
        if (UserProfileUtils.isUserNeedFreeLibrary(loginDatasource, sharedPreferencesUtils)) {

            // The free-library fallback only applies when NOMAD_PLUS is purchasable; otherwise the
            // method returns false.
            if (nomadPlusManager.isNomadPlusPurchasable()) {
                // With no association in the profile, the app id from getMultiAppId is used as the
                // association.
                loginDatasource.onAppAssociationFound(sharedPreferencesUtils.getMultiAppId());
                // Free library allowed: any previous free book and user free app id are cleared
                // and a new free book is requested. The picker opens only once the first static
                // sync is done and no foreground sync is running.
                if (datasource.getAppConfigurations() != null && datasource.getAppConfigurations().freeLibraryAllowed()) {
                    Timber.i("Use free library mode because no associatedAppId nor userAssociatedAppId found in /profile");
                    libraryBooksManager.removeOldFreeLibraryBook();
                    sharedPreferencesUtils.setUserFreeAdamAppId(null);
                    libraryBooksManager.setNeedFreeLibraryBook(true);
                    if (!staticContentSynchronizationDatasource.isFirstStaticContentSynchronizationRequired() && !foregroundSyncInProgress) {
                        view.displayFreeLibraryBookPicker();
                    }
                    return true;
                } else {
                    // Free library not allowed: stored content is deleted. The empty-content page
                    // is shown only when a view is attached and the first sync is not pending.
                    Timber.w("No app association found at all and freeLibrary not allowed for this app");
                    datasource.deleteStoredContent();
                    if (view != null && !staticContentSynchronizationDatasource.isFirstStaticContentSynchronizationRequired()) {
                        onEmptyContent();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Has a side effect: when it returns true, it also shows the empty-content path. It returns
     * true only when the profile has no associatedAppId and app configurations exist with
     * freeLibraryAllowed false. With no configurations loaded, it returns false.
     */
    private boolean isAssociatedAppIdInvalidForSynchronization() {
        if (UserProfileUtils.getValueIdForField(loginDatasource, "associatedAppId") == null && datasource.getAppConfigurations() != null && !datasource.getAppConfigurations().freeLibraryAllowed()) {
            Timber.w("No app association found at all and no freelibrary allowed for this app. No synchronization allowed.");
            onEmptyContent();
            return true;
        }
        return false;
    }

    /**
     * The profile value is cast to String and compared case-insensitively with getAdamAppId, so
     * "ABC" against a stored "abc" counts as unchanged. On a real change, the displayed book is
     * cleared, the old free book is removed, and the first synchronization is invalidated, so
     * onProfileReady then starts a full foreground sync.
     */
    private boolean checkAssociatedAppIdChanged() {
        Timber.d("Checking associatedAppId....");
        Object associatedAppId = UserProfileUtils.getValueIdForField(loginDatasource, "associatedAppId");
        // Check if associated app has changed
        if (associatedAppId != null
                && !sharedPreferencesUtils.getAdamAppId().equalsIgnoreCase((String) associatedAppId)
        ) {
            Timber.i("appAssociated defined in /profile, and not matching the current api key used in app, must resync main content to app = " + associatedAppId);
            loginDatasource.onAppAssociationFound((String) associatedAppId);
            sharedPreferencesUtils.setCurrentLibraryBookDisplayed(null);
            libraryBooksManager.removeOldFreeLibraryBook();
            loginDatasource.invalidateFirstSynchronization();
            return true;
        }

        return false;
    }


    /**
     * Only applies when the profile has no associatedAppId and the free library is allowed. A
     * userAssociatedAppId is always recorded, and becomes the displayed book if none is set. The
     * method returns true only when it differs from getAdamAppId.
     */
    private boolean checkUserAssociatedAppIdChanged() {
        Timber.d("Checking userAssociatedApId....");
        Object associatedAppId = UserProfileUtils.getValueIdForField(loginDatasource, "associatedAppId");
        Object userAssociatedAppId = UserProfileUtils.getValueIdForField(loginDatasource, "userAssociatedAppId");

        if (associatedAppId == null && userAssociatedAppId != null && datasource.getAppConfigurations() != null && datasource.getAppConfigurations().freeLibraryAllowed()) {
            loginDatasource.onUserAppAssociationFound((String) userAssociatedAppId);
            sharedPreferencesUtils.setUserFreeAdamAppId((String) userAssociatedAppId);
            if (sharedPreferencesUtils.getCurrentLibraryBookDisplayed() == null) {
                sharedPreferencesUtils.setCurrentLibraryBookDisplayed((String) userAssociatedAppId);
            }
            if (!sharedPreferencesUtils.getAdamAppId().equalsIgnoreCase((String) userAssociatedAppId)) {
                Timber.d("Found  new selected user free book association = %s", userAssociatedAppId);
                loginDatasource.invalidateFirstSynchronization();
                return true;
            }
        } else if (associatedAppId == null
                && userAssociatedAppId == null
                && sharedPreferencesUtils.getUserFreeAdamAppId() != null
                && datasource.getAppConfigurations() != null && datasource.getAppConfigurations().freeLibraryAllowed()) {
            Timber.w("userAssociatedAppId was reset");
            sharedPreferencesUtils.setLastLibraryBooksZipUpdatedAt(null);
            sharedPreferencesUtils.setFreeLastLibraryBooksZipUpdatedAt(null);
            loginDatasource.invalidateFirstSynchronization();
            startForegroundStaticSynchronization(true);
            sharedPreferencesUtils.setCurrentLibraryBookDisplayed(null);
        }
        return false;
    }

    /**
     * Same four conditions as the free-library branch of checkAssociatedApp. onMenuNotFound uses
     * it to decide whether an empty menu should wait for a free-book choice.
     */
    private boolean isUserCanChooseFreeLibrary() {
        return UserProfileUtils.isUserNeedFreeLibrary(loginDatasource, sharedPreferencesUtils)
                && nomadPlusManager.isNomadPlusPurchasable()
                && datasource.getAppConfigurations() != null
                && datasource.getAppConfigurations().freeLibraryAllowed();
    }

    /**
     * Starts a full foreground sync only when none is running and the first static sync is still
     * required. Returning true tells onProfileReady that a sync now owns the screen.
     */
    private boolean checkForegroundSynchronizationNeeded() {
        if (!foregroundSyncInProgress && staticContentSynchronizationDatasource.isFirstStaticContentSynchronizationRequired()) {
            startForegroundStaticSynchronization(true);
            return true;
        }
        return false;
    }

    /**
     * Called before every full sync. A lastAssociatedAppId equal to the current association is
     * ignored. Otherwise, if that book's content is not stored locally, the first sync is
     * invalidated and the book is registered, so getLastAssociatedLibraryBook passes it into the
     * next startAllContentsSynchronization.
     */
    private void checkLastAssociatedAppIdToDownload() {
        Object lastAssociatedAppId = UserProfileUtils.getValueIdForField(loginDatasource, "lastAssociatedAppId");
        if (lastAssociatedAppId != null) {
            Object associatedAppId = UserProfileUtils.getValueIdForField(loginDatasource, "associatedAppId");
            if (associatedAppId != null && associatedAppId.toString().equalsIgnoreCase(lastAssociatedAppId.toString())) {
                Timber.w("lastAppAssociated = associatedAppId. Ignore");
            } else if (!libraryBooksManager.isLibraryBookContentAvailable(lastAssociatedAppId.toString())) {
                Timber.d("LastAppAssociated book to be downloaded");
                loginDatasource.invalidateFirstSynchronization();
                libraryBooksManager.addLastAssociatedLibraryBook(lastAssociatedAppId.toString());
            }
        }
    }

    /**
     * Once the profile drops lastAssociatedAppId, the book previously downloaded for it is removed
     * locally.
     */
    private void checkLastAssociatedAppIdExpired() {
        Object lastAssociatedAppId = UserProfileUtils.getValueIdForField(loginDatasource, "lastAssociatedAppId");
        if (lastAssociatedAppId == null && !TextUtils.isEmpty(libraryBooksManager.getLastAssociatedLibraryBook())) {
            Timber.d("No lastAppAssociatedAppId anymore, remove library book downloaded previously");
            libraryBooksManager.removeLastAssociatedLibraryBook();
        }
    }


    /**
     * The helper's boolean is the result. The callback shows the refresh dialog with the form the
     * helper passes, and only when a view is attached.
     */
    private boolean checkRefreshProfilingStepNeeded() {
        return refreshProfilingHelper.checkRefreshProfilingToDisplay(profilingForm -> {
            if (view != null) {
                view.displayRefreshProfilingDialog(profilingForm);
            }
            return null;
        });
    }

    /**
     * Missing MY_FUTURE data alone is enough. Otherwise all of these must hold: a static sync is
     * required, auto-sync is on, the first sync is done, and the association is valid. The
     * association check comes last, so its empty-content side effect happens only when the others
     * pass.
     */
    private boolean checkStaticContentBackgroundSynchronizationNeeded() {
        return checkMyFutureMissingData() || (staticContentSynchronizationDatasource.isStaticContentSynchronizationRequired()
                && userSettingsManager.isAutoSyncEnabled()
                && !staticContentSynchronizationDatasource.isFirstStaticContentSynchronizationRequired()
                && !isAssociatedAppIdInvalidForSynchronization());
    }

    /**
     * Requires the ranking feature, a profile flagged for a display name and avatar refresh, an
     * attached view that is online, and an existing association.
     */
    private boolean checkRefreshDisplayNameAndAvatarNeeded() {
        if (isRankingEnabled && UserProfileUtils.checkMustRefreshDisplayNameAndAvatar(loginDatasource)
                && view != null && view.isDeviceOnline() && UserProfileUtils.isAssociationExists(loginDatasource)) {

            // Shows the dialog only when avatar media are already downloaded and no foreground or
            // forced sync is running. Otherwise, when idle, it starts a background media sync and
            // returns false, so later popups in the chain can still show.
            if (ContentUtils.INSTANCE.hasAvatarMediasDownloaded(contentDatasource, datasource.getAppConfigurations())
                    && !foregroundSyncInProgress && forcedSynchroTypeInProgress == null
            ) {
                view.displayRefreshDisplayNameAndAvatarDialog();
                return true;
            }
            if (!foregroundSyncInProgress && forcedSynchroTypeInProgress == null) {
                Timber.d("No avatars yet. Try refreshing medias");
                staticContentSynchronizationDatasource.startAllMediasContentSynchronizationInBackground();
            }
        }
        return false;
    }


    private boolean checkMyFutureMissingData() {
        // Only flavors with business data store the MY_FUTURE file, so other flavors never report
        // it missing.
        if (FlavorUtils.hasBusinessData() && !datasource.isDataExists(FileContentStorageModel.MY_FUTURE)) {
            Timber.w("No /myfuture file found, must refresh data");
            return true;
        }
        return false;
    }

    /**
     * Every call counts a home opening. While a forced sync is pending, nothing else happens.
     * Otherwise at most one popup shows, by priority: display name/avatar, intro video, school
     * basket, RGPD dialog, rating. RGPD example: with numberOfHomeDisplayBeforeGDPR = 3, the
     * dialog appears when getHomeDisplayedCount() equals 4, and only once because of the stored
     * flag.
     */
    private void checkPopinToDisplay() {
        counterManager.addHomeOpened();
        if (forcedSynchroTypeInProgress == null) {
            AppConfigurations appConfiguration = datasource.getAppConfigurations();
            if (checkRefreshDisplayNameAndAvatarNeeded()) {
                Timber.d("Found DisplayName/Avatar to force update ! ");
                isAnotherPageDisplayed = true;
            } else if (checkDisplayVideoPresentation()) {
                // Display intro video once if any
                Timber.d("Display video presentation ");
                isAnotherPageDisplayed = true;
            } else if (shouldDisplaySchoolBasket()) {
                // Check if there is items in the basket and display it if there are
                Timber.d("Popin at start  : shouldDisplaySchoolBasket");
                if (view != null) {
                    view.displaySchoolBasket();
                }
            } else if (isSchoolContactAcceptanceEnabled
                    && appConfiguration != null
                    && appConfiguration.numberOfHomeDisplayBeforeGDPR() > 0
                    && sharedPreferencesUtils.getHomeDisplayedCount() == appConfiguration.numberOfHomeDisplayBeforeGDPR() + 1
                    && !sharedPreferencesUtils.getRGPDDialogDisplayed()
                    && !FlavorUtils.isAppBilanCompetences()
                    && FlavorUtils.hasBusinessData()
            ) {
                // Display RGPD dialog
                isAnotherPageDisplayed = true;
                view.showRGPDDialog();
                sharedPreferencesUtils.setRGPDDialogDisplayed(true);
            } else if (counterManager.ratingManager().shouldDisplayRatingDialog()) {
                // Display rating if possible
                isAnotherPageDisplayed = true;
                view.displayRatingDialog();
            }

            // Reaching this point clears foregroundSyncInProgress, whichever popup was chosen.
            foregroundSyncInProgress = false;

        }
    }

    @Override
    public void loadInterstitialAdAsync(boolean forceLoading) {
        if (adsManager.isAdsEnabled() && libraryBooksManager.isCurrentLibraryBookDisplayedMainContent() && !isLoadingInterstitial) {

            // if forceLoading, load only if no interstitial ad has been displayed after a tab click yet
            if (forceLoading && adsManager.getInterstitialAfterTabClickedDisplayedCount() >= 1) return;

            // Set before the asynchronous load, so repeated calls, such as quick tab switches,
            // return early until the callback clears it.
            isLoadingInterstitial = true;

            // Wraps the callback-based ad loader in an Observable. Only a successful load emits an
            // item and bumps the tab-click counter. A failure just clears the loading flag, so
            // nothing is displayed.
            Observable<NativeCustomFormatAd> observable = Observable.create(emitter -> adsManager.loadInterstitialAd(isTablet, new AdLoaderCallback() {
                @Override
                public void onCustomFormatAdLoaded(NativeCustomFormatAd nativeCustomFormatAd) {
                    isLoadingInterstitial = false;
                    if (forceLoading) {
                        adsManager.setInterstitialAfterTabClickedDisplayedCount(adsManager.getInterstitialAfterTabClickedDisplayedCount() + 1);
                    }
                    emitter.onNext(nativeCustomFormatAd);
                    emitter.onComplete();
                }

                @Override
                public void onAdFailedToLoad() {
                    isLoadingInterstitial = false;
                }
            }));
            // The load is subscribed on the io scheduler and observed on the Android main thread,
            // so onInterstitialAdLoaded and the view call run on the main thread.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<NativeCustomFormatAd>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(NativeCustomFormatAd nativeCustomFormatAd) {
                            MainPresenter2.this.onInterstitialAdLoaded(nativeCustomFormatAd);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }

    }

    @Override
    public void onInterstitialAdLoaded(NativeCustomFormatAd ad) {
        // An ad that arrives after the view has detached is dropped.
        if (view != null) {
            view.displayInterstitial(ad);
        }
    }

    /**
     * Only for flavors with business data, and only when the school basket counter allows a
     * display. The counter is consumed only when the basket has items, so an empty basket does not
     * use up a display.
     */
    private boolean shouldDisplaySchoolBasket() {
        if (FlavorUtils.hasBusinessData() &&
                counterManager.schoolBasketFormManager().shouldConsumeCounter()) {
            MyFutureBox schoolBasketBox = businessDatasource.getSchoolBasketRootBox();
            if (schoolBasketBox != null) {
                List<MyFutureItem> schoolBasketItem = schoolBasketBox.getSafeChildren();
                boolean hasSchoolBasketItems = schoolBasketItem != null && !schoolBasketItem.isEmpty();
                if (hasSchoolBasketItems) {
                    counterManager.schoolBasketFormManager().consumeCounter();
                }
                return hasSchoolBasketItems;
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynchronizationProgressChanged(final SynchronizationProgressChangedEvent synchronizationProgressChangedEvent) {
        // Progress reaches the dialog only during a foreground sync and only for successful
        // progress events.
        if (foregroundSyncInProgress && synchronizationProgressChangedEvent.isSuccessful()) {
            view.setSynchronizationDialogProgress(synchronizationProgressChangedEvent.progressPercentage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynchronizationCompleted(final SynchronizationCompletedEvent synchronizationCompletedEvent) {

        contentProgressionManager.invalidateCachedContentResults();

        // A background sync, with no foreground flag and not started as foreground, reloads the
        // displayed book silently on success. Everything else is handled as a foreground
        // completion.
        if (!foregroundSyncInProgress && !synchronizationCompletedEvent.isStartedAsForegroundSync()) {
            if (synchronizationCompletedEvent.isSuccessful()) {
                Timber.d("loading synced content fetched from background for = " + libraryBooksManager.getCurrentLibraryBookDisplayed());
                libraryBooksManager.switchToLibraryBookBackground(libraryBooksManager.getCurrentLibraryBookDisplayed(), 2);
            }
        } else {
            foregroundSyncInProgress = false;
            // The forced type is kept after a failure, so retrySynchronization runs the same
            // partial sync again.
            if (forcedSynchroTypeInProgress != null && synchronizationCompletedEvent.isSuccessful()) {
                forcedSynchroTypeInProgress = null;
            }

            if (synchronizationCompletedEvent.isSuccessful()) {
                Timber.d("loading content for = " + libraryBooksManager.getCurrentLibraryBookDisplayed());
                // Switch mode 2 makes onLibraryBookContentSwitched restore the previously selected
                // tab instead of jumping to COURSE_AND_QUIZ.
                libraryBooksManager.switchToLibraryBook(libraryBooksManager.getCurrentLibraryBookDisplayed(), 2);
            }


            // When the view is missing or not visible, handling is deferred to onActivityStart
            // through unhandledSynchronizationCompletedEvent.
            if (view != null && view.isVisible()) {
                handleForegroundSynchronizationCompletedEvent(synchronizationCompletedEvent, false);
            } else {
                unhandledSynchronizationCompletedEvent = synchronizationCompletedEvent;
            }

            localNotificationService.manageLocalNotifications(false);


            // At most one post-sync popup: display name/avatar, intro video, or school basket, in
            // that order.
            if (checkRefreshDisplayNameAndAvatarNeeded()) {
                isAnotherPageDisplayed = true;
            } else if (checkDisplayVideoPresentation()) {
                // Display intro video once if any
                Timber.d("After synchronization  : display video presentation");
                isAnotherPageDisplayed = true;
            } else if (shouldDisplaySchoolBasket()) {
                // Check if there is items in the basket and display it if there are
                Timber.d("After synchronization  : shouldDisplaySchoolBasket");
                if (view != null) {
                    view.displaySchoolBasket();
                }
                isAnotherPageDisplayed = true;
            }
        }

        if (synchronizationCompletedEvent.isSuccessful()) {
            // Old books and media are cleaned 3000 ms after any successful sync, foreground or
            // background.
            new Handler().postDelayed(() -> {
                libraryBooksManager.cleanOldLibraryBooksAndMedias();
            }, 3000);
        }
    }

    private boolean checkDisplayVideoPresentation() {
        // Only for flavors where FlavorUtils.isAppUnique() is true and an intro video filename is
        // set. The flag is stored before the video is shown, so it is offered only once.
        if (FlavorUtils.isAppUnique() && !TextUtils.isEmpty(FlavorUtils.getIntroVideoFilename()) && !sharedPreferencesUtils.isVideoIntroDisplayed()) {
            sharedPreferencesUtils.setVideoIntroDisplayed(true);
            view.displayInterstitialVideo(FlavorUtils.getIntroVideoFilename());
            return true;
        }
        return false;
    }

    private void startForegroundStaticSynchronization(boolean checkSpeedTestResultIfAvailable) {
        startOrResumeForegroundStaticSynchronization(false, checkSpeedTestResultIfAvailable);
    }


    private void resumeForegroundStaticSynchronization() {
        startOrResumeForegroundStaticSynchronization(true, false);
    }

    /**
     * Steps in order: queue the last associated book, mark the foreground sync, stop any running
     * sync, show the dialog, then start the full sync as foreground. If the stop call reports that
     * a sync was running, the start is delayed by 2000 ms, otherwise by 0. The dynamic sync, when
     * enabled, starts immediately without that delay.
     */
    private void startOrResumeForegroundStaticSynchronization(boolean resumeSynchronization, boolean checkSpeedTestResultIfAvailable) {
        checkLastAssociatedAppIdToDownload();
        foregroundSyncInProgress = true;

        boolean stoppingSynchroInProgress = staticContentSynchronizationDatasource.stopCurrentSynchronizationBeforeNewSynchronization();
        view.displaySynchronizationDialog();

        /*
         * Add a delay before starting a new synchronization if a synchronization in background
         * has just been stopped
         */
        int millisecondsToWaitBeforeNewSynchro = stoppingSynchroInProgress ? 2000 : 0;
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            staticContentSynchronizationDatasource.startAllContentsSynchronization(libraryBooksManager.getLibraryBooksIdsAvailableToSynchronize(), libraryBooksManager.getLastAssociatedLibraryBook(), true, debugModeManager.isDebugAdaptiveEnabled(), libraryBooksManager.getOldAdaptiveLibraryBookIds());
        }, millisecondsToWaitBeforeNewSynchro);

        if (FlavorUtils.isDynamicSynchroEnabled()) {
            dynamicContentSynchronizationDatasource.startDynamicContentSynchronization();
        }
    }

    /**
     * On failure, a forced sync shows its own error with the event's error. Any other sync
     * replaces the content area with SynchronizationErrorMainFragment. On success, the menu is
     * rebuilt only when replaying a deferred event, and then the flavor-specific intro video or
     * signup form may follow.
     */
    private void handleForegroundSynchronizationCompletedEvent(SynchronizationCompletedEvent synchronizationCompletedEvent, boolean updateMenuContent) {
        view.hideSynchronizationDialog();

        if (synchronizationCompletedEvent.isSuccessful()) {
            if (updateMenuContent) {
                onGetCategoriesInMenuCompleted(contentDatasource.getMenuCategories());
            }
            view.setSynchronizationFinishedSuccess();
            // The intro video depends on the same stored displayed flag as
            // checkDisplayVideoPresentation, so across both paths it plays at most once.
            if (FlavorUtils.isAppPuissanceAlpha() && !TextUtils.isEmpty(FlavorUtils.getIntroVideoFilename())) {
                if (!sharedPreferencesUtils.isVideoIntroDisplayed()) {
                    view.displayInterstitialVideo(FlavorUtils.getIntroVideoFilename());
                    sharedPreferencesUtils.setVideoIntroDisplayed(true);
                }
            } else if (FlavorUtils.isAppConcoursAvenir() && FlavorUtils.checkMustSignupBeforeContinuingQuiz(0, null, sharedPreferencesUtils)) {
                view.showSignupAndProfilingForm();
            }
        } else {
            if (forcedSynchroTypeInProgress != null) {
                view.displayForcedSynchroError(synchronizationCompletedEvent.error());
            } else {
                view.replaceMenuContentFragment(SynchronizationErrorMainFragment.newInstance());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLibraryBookContentSwitched(final LibraryBookSwitchedEvent event) {
        // Failed switches are ignored.
        if (event.isSuccessful()) {

            // The selection is read before onGetCategoriesInMenuCompleted rebuilds the menu, so
            // the previous tab can be restored afterwards.
            Category currentSelectedCategory = categoryTabSelected;
            List<Category> menuCategories = contentDatasource.getMenuCategories();

            int currentSelectedSubTabType = subTabSelectedItemViewType;

            // An empty menu after a switch reruns the association and first-sync checks, which may
            // start a foreground sync.
            if (menuCategories == null || menuCategories.isEmpty()) {
                Timber.e("Menu is empty ? Check app association");
                checkAssociatedApp();
                checkForegroundSynchronizationNeeded();
            } else {
                onGetCategoriesInMenuCompleted(contentDatasource.getMenuCategories());
                // Mode 2 with a previous tab restores its content type and sub-tab. Mode 2 without
                // one selects the first tab. Any other mode selects COURSE_AND_QUIZ.
                if (currentSelectedCategory != null && 2 == event.getSwitchMode()) {
                    selectMainBottomTab(currentSelectedCategory.getContentType(), currentSelectedSubTabType);
                } else if (currentSelectedCategory == null && 2 == event.getSwitchMode()) {
                    selectFirstContentBottomTab();
                } else {
                    selectMainBottomTab(ContentType.COURSE_AND_QUIZ);
                }
            }
        }
    }

    @Override
    public void retrySynchronization() {
        // Retries in priority order: auto-login, then the pending forced partial sync, then the
        // first full sync, then the NOMAD_PLUS library sync.
        if (isAutoLogging) {
            autoLog();
        } else if (forcedSynchroTypeInProgress != null) {
            doForceSynchro();
        } else if (staticContentSynchronizationDatasource.isFirstStaticContentSynchronizationRequired()) {
            resumeForegroundStaticSynchronization();
        } else if (isNomadPlusSynchroNeeded()) {
            Timber.d("Retrying Nomad+ library synchro");
            startNomadPlusLibrarySynchroIfNeeded();
        }
    }

    @Override
    public void forceForegroundSynchronizationForContentId(String forcedSynchroType, String contentId) {
        // Content already stored locally lets the view handle the pending deeplink at once.
        // Otherwise the type is stored, and the forced sync starts from
        // checkForcedForegroundSynchronizationNeeded the next time onProfileReady runs.
        if (contentDatasource.getContentById(contentId) != null) {
            view.processPendingDeeplink();
        } else {
            this.forcedSynchroTypeInProgress = forcedSynchroType;
            nomadPlusManager.silentCheckMemberPremium();
            Timber.d("Forced synchro but wait for /profile refreshed first");
        }
    }

    @Override
    public void forceForegroundSynchronizationForDeeplink(String forcedSynchroType) {
        // Unlike the content-id variant, always stores the type without checking local content.
        this.forcedSynchroTypeInProgress = forcedSynchroType;
        nomadPlusManager.silentCheckMemberPremium();
    }

    private boolean checkForcedForegroundSynchronizationNeeded() {
        // Returns true once the forced partial sync has been started, which ends onProfileReady's
        // chain.
        if (forcedSynchroTypeInProgress != null) {
            doForceSynchro();
            return true;
        }
        return false;
    }

    /**
     * Runs a partial static sync of the stored type as a foreground sync, passing whether the
     * NOMAD_PLUS library also needs syncing. forcedSynchroTypeInProgress stays set until a
     * successful completion.
     */
    private void doForceSynchro() {
        if (forcedSynchroTypeInProgress != null) {
            foregroundSyncInProgress = true;
            Timber.i("Force synchro of type :%s", forcedSynchroTypeInProgress);
            if (view != null) {
                view.displaySynchronizationDialog();
            }

            staticContentSynchronizationDatasource.startStaticPartialContentSynchronization(forcedSynchroTypeInProgress,
                    true,
                    true,
                    isNomadPlusSynchroNeeded(),
                    debugModeManager.isDebugAdaptiveEnabled());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNomadPlusSubscriptionStatusChanged(NomadPlusSubcriptionStatusChangedEvent event) {
        // A confirmed subscription on a single-product configuration re-checks the association,
        // invalidates the first sync and starts a full foreground sync.
        if (BooleanThreeState.TRUE == event.getSubscribed() && nomadPlusManager.isSingleProductConfigured()) {
            checkAssociatedApp();
            staticContentSynchronizationDatasource.invalidateFirstSynchronization();
            startOrResumeForegroundStaticSynchronization(true, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNomadPlusAfterPurchaseError(NomadPlusAfterPurchaseEvent event) {
        Timber.e("onNomadPlusAfterPurchaseError");
        // Only failed after-purchase events are shown, and only while a view is attached.
        if (!event.isSuccessful() && view != null) {
            view.displayNomadPlusAfterPurchaseError(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNomadPlusMenuAvailabilityChanged(NomadPlusMenuAvailabilityChanged event) {
        Timber.w("onNomadPlusMenuAvailabilityChanged");
    }


    private boolean isNomadPlusSynchroNeeded() {
        // CASE Nomad does not have any book when menu is loaded => trigger sync task
        boolean isSynchroNeeded;
        // First case: NOMAD_PLUS is purchasable and a loaded menu has no NOMAD_PLUS category.
        // Example: a menu of HOME and COURSE_AND_QUIZ makes this true.
        if (nomadPlusManager.isNomadPlusPurchasable()
                && menuCategories != null && !menuCategories.isEmpty()
                && !ContentUtils.INSTANCE.hasCategoryOfContentType(menuCategories, ContentType.NOMAD_PLUS)) {
            Timber.i("Missing Nomad+ Library Data");
            isSynchroNeeded = true;
            // CASE User is subscribed, nomadLibrary has no zip data => trigger sync task
        } else if (nomadPlusManager.isSingleProductConfigured() && nomadPlusManager.isNomadPlusPurchasable() && nomadPlusManager.isUserSubscribed() && sharedPreferencesUtils.getLastLibraryBooksZipUpdatedAt() == null) {
            Timber.i("Missing Nomad+ Zip Data although user is subscribed");
            isSynchroNeeded = true;
        } else {
            isSynchroNeeded = false;
        }

        /*
         * Always wait for menu categories to be loaded before retrying to synchronize books
         */
        return isSynchroNeeded && menuCategories != null && !menuCategories.isEmpty();
    }

    private void startNomadPlusLibrarySynchroIfNeeded() {
        // foregroundSyncInProgress is set before the forced check. When a forced type is pending,
        // the flag stays set, no library sync starts here, and doForceSynchro passes the library
        // need to its partial sync.
        if (isNomadPlusSynchroNeeded() && !isAssociatedAppIdInvalidForSynchronization()) {
            foregroundSyncInProgress = true;
            if (forcedSynchroTypeInProgress != null) {
                Timber.i("Nomad+ library synchro needed and foreground synchro type already in progress");
                return;
            }

            Timber.i("Nomad+ library synchro needed : starting in foreground");

            if (view != null) {
                view.displaySynchronizationDialog();
            }

            staticContentSynchronizationDatasource.startNomadPlusLibrarySynchro();
        }

    }
    //endregion

    //region MenuCategoriesCallbackCaller
    @Override
    public void onGetCategoriesInMenuCompleted(List<Category> categories) {
        // Null or empty input, and an empty list after AppMenuBuilder filtering, both lead to
        // onMenuNotFound. menuCategories is replaced even when the filtered list is empty.
        if (categories != null && !categories.isEmpty()) {

            Pair<List<Category>, List<BottomBarTab>> menutablist = appMenuBuilder.getAvailableCategoriesAndTabs(categories);

            menuCategories = menutablist.getFirst();

            if (menuCategories.isEmpty()) {
                onMenuNotFound();
                return;
            } else {
                List<BottomBarTab> bottomBarTabs = menutablist.getSecond();
                // toArray fills the pre-sized array with the tabs in list order.
                this.bottomBarTabs = new BottomBarTab[bottomBarTabs.size()];
                this.bottomBarTabs = bottomBarTabs.toArray(this.bottomBarTabs);

                setupTabbar();

                if (appMenuBuilder.getCategoryTabLibrary() != null) {
                    // The library tab's title becomes the menu library name in
                    // libraryBooksManager.
                    libraryBooksManager.setMenuLibraryName(appMenuBuilder.getCategoryTabLibrary().getTitle());
                }
            }

        } else {
            onMenuNotFound();
        }
    }

    private void onMenuNotFound() {
        // Without a view nothing is shown, and no book switch happens either.
        if (view == null) {
            return;
        }

        // While the main content book is displayed, the empty-content error shows only when no
        // free library can be picked. Otherwise the screen waits for the free-book picker.
        if (libraryBooksManager.isCurrentLibraryBookDisplayedMainContent()) {

            if (!isUserCanChooseFreeLibrary()) {
                //App content empty and no free library to choose
                onEmptyContent();
            } else {
                //App content empty but free library allowed, we let the free library pick fragment open.
                Timber.w("No content, but free library allowed, wait for userFreeAssociatedAppId picked");
            }
        } else {
            //No categories for the displayed library book, app fallbacks to main content
            Timber.w("No categories at all found for this app, revert to main content app");
            // A non-main book without categories falls back to the main content, using switch mode
            // 2.
            libraryBooksManager.switchToLibraryBook(null, 2);
        }

    }

    private void onEmptyContent() {
        // A pending data migration after an app update takes priority over the empty-content
        // error.
        if (appUpdateManager.isDataMigrationNeeded()) {
            Timber.w("Data migration after App Update needed");
            if (view != null) {
                view.launchAppUpdatePage();
            }
        } else {
            // The error view is told whether the whole profiling must be refreshed.
            boolean shouldRefreshProfiling = UserProfileUtils.checkMustRefreshProfilingAll(loginDatasource);
            if (view != null) {
                view.displayErrorViewOnEmptyAppContent(shouldRefreshProfiling);
            }
        }
    }

    private void removeTab(ContentType contentType) {
        Iterator<Category> iterator = menuCategories.iterator();
        while (iterator.hasNext()) {
            if (contentType.equals(iterator.next().getContentType())) {
                iterator.remove();
                break;
            }
        }
    }

    private void setupTabbar() {
        view.setTabItems(bottomBarTabs);
        Category categoryLibrary = appMenuBuilder.getCategoryTabLibrary();
        // The library tab, found by its title, gets a badge until a non-subscribed user has
        // visited it at least once.
        if (categoryLibrary != null && sharedPreferencesUtils.getTabNomadPlusVisitedCountAsNotSubscribed() < 1 && !nomadPlusManager.isUserSubscribed()) {
            view.toggleTabBadgeVisiblity(categoryLibrary.getTitle(), true);
        }

    }
    //endregion

    @Override
    public void onSubTabSelected(int itemViewType) {
        // Kept so onLibraryBookContentSwitched can reopen the same sub-tab after a mode 2 switch.
        this.subTabSelectedItemViewType = itemViewType;
    }

    @Override
    public void onAvatarClicked() {
        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.MENU_VIEW_PROFILE_BY_AVATAR_CLICK);
        view.openSecondaryMenuPage();
    }

    @Override
    public void onFreeLibraryBookDownloaded() {
        Timber.d("After free library book selected and downloaded");
    }

    @Override
    public void onTabSelected(int position) {
        // The position indexes menuCategories. Any exception, such as an out-of-range position or
        // a menu not loaded yet, is only logged, and the selection then keeps its previous value.
        try {
            Category category = menuCategories.get(position);
            categoryTabSelected = category;
            NavigationUtils.getMainFragmentForCategory(category, view, isTablet);
            if (view != null) {
                view.onTabSelectionChanged(category.getContentType());
                // Course and training tabs request a forced interstitial, which
                // loadInterstitialAdAsync limits to one successful load.
                if (ContentType.COURSE_AND_QUIZ == category.getContentType() || ContentType.TRAINING == category.getContentType()) {
                    loadInterstitialAdAsync(true);
                }
            }

            // A page-view event is tracked only for HOME, COURSE_AND_QUIZ, TRAINING, PARTNERS and
            // NOMAD_PLUS; other content types send none.
            if (ContentType.HOME == category.getContentType()) {
                appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("coaching", null));
            } else if (ContentType.COURSE_AND_QUIZ == category.getContentType() || ContentType.TRAINING == category.getContentType()) {
                appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("subjects", null));
            } else if (ContentType.PARTNERS == category.getContentType()) {
                appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("avenir", null));
            } else if (ContentType.NOMAD_PLUS == category.getContentType()) {
                appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("nomadPlus", null));
            }

        } catch (Exception ex) {
            Timber.e("Could not select tab");
        }
    }

    @Override
    public void onTabReSelected(int position) {
    }

    @Override
    public Category getCategoryTabSelected() {
        return categoryTabSelected;
    }

    @Override
    public void selectMainBottomTab(Category category) {
        // indexOf relies on Category.equals. A category not in the menu is opened directly as a
        // fragment, with the tablet flag passed as false, instead of selecting a tab.
        int position = menuCategories.indexOf(category);
        if (position >= 0) {
            view.selectBottomTab(position);
        } else {
            NavigationUtils.getMainFragmentForCategory(category, view, false);
        }
    }

    @Override
    public void selectMainBottomTab(ContentType contentType) {
        // Selects the first category whose content type matches; nothing happens when none matches
        // or the menu is not loaded.
        if (contentType != null && menuCategories != null) {
            int size = menuCategories.size();
            for (int i = 0; i < size; i++) {
                Category category = menuCategories.get(i);
                if (contentType.equals(category.getContentType())) {
                    selectMainBottomTab(category);
                    break;
                }
            }
        }
    }

    @Override
    public void selectMainBottomTab(ContentType contentType, int itemViewType) {
        // Selects the tab by index and opens its fragment with the given sub-tab item view type,
        // without going through selectMainBottomTab(Category).
        if (contentType != null && menuCategories != null) {
            int size = menuCategories.size();
            for (int i = 0; i < size; i++) {
                Category category = menuCategories.get(i);
                if (contentType.equals(category.getContentType())) {
                    view.selectBottomTab(i);
                    NavigationUtils.getMainFragmentForCategory(category, itemViewType, view);
                    break;
                }
            }
        }
    }

    @Override
    public void selectSecondContentBottomTab() {
        // Needs at least two categories; index 1 is the second tab.
        if (menuCategories != null && menuCategories.size() > 1) {
            selectMainBottomTab(menuCategories.get(1));
        }
    }

    @Override
    public void selectFirstContentBottomTab() {
        if (menuCategories != null && !menuCategories.isEmpty()) {
            selectMainBottomTab(menuCategories.get(0));
        }
    }

    //region Auto login
    @Override
    public void onLogoutButtonClicked() {
        loginDatasource.logout();
        view.redirectToWelcomeScreen();
    }

    /**
     * Auto log using autoLoginCredentials in FlavorUtils
     */
    @Override
    public void autoLog() {
        // Does nothing when the flavor has no credentials. Registering with the login datasource
        // lets onLoginCompleted receive the result, and the pair's first and second values are
        // passed as the login arguments.
        if (FlavorUtils.getAutoLoginCredentials() != null) {
            isAutoLogging = true;
            view.displaySynchronizationDialog();
            loginDatasource.register(this);

            loginDatasource.loginWithEmailWithoutProfiling(FlavorUtils.getAutoLoginCredentials().first, FlavorUtils.getAutoLoginCredentials().second);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginCompleted(LoginCompletedEvent loginCompletedEvent) {
        // Unregistered on any outcome, so a retry through autoLog registers again.
        loginDatasource.unregister(this);

        // On success the flag is cleared, this presenter is registered again for synchronization
        // events, and onProfileReady runs the start-up checks directly. On failure isAutoLogging
        // stays true, so retrySynchronization calls autoLog again.
        if (loginCompletedEvent.isSuccessful()) {
            isAutoLogging = false;
            staticContentSynchronizationDatasource.register(this);
            view.onAutoLogged();
            onProfileReady();
        } else {
            view.hideSynchronizationDialog();
            view.replaceMenuContentFragment(SynchronizationErrorMainFragment.newInstance());
        }
    }
    //endregion


    private void sendMissingAppsFlyerInstallData() {
    }

    //region PlayGames prefs

    @Override
    public void shouldDisplayPlayGameDisplayDialog() {
        // When the manager says the sign-in dialog should show, this only records never-ask-again.
        // Otherwise it attempts a silent sign-in.
        if (playGamesManager.shouldDisplaySignInDialog()) {
            playGamesManager.setSignInDialogNeverAskAgain();
        } else {
            playGamesManager.signInSilently();
        }
    }
    //endregion

}
