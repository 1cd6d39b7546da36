/*
 * Wires the app's data layer by hand. Each static method builds one service from the others, so
 * asking for a high-level object such as the login datasource or the synchronization manager pulls
 * in, through nested calls, the network, storage, session and analytics objects it needs. Most
 * pieces come from their classes' getInstance calls. The content datasource is cached here in a
 * static field. The offline mock network manager, the synchronization manager, the login
 * datasource, the account switch manager, the app menu builder and the disabled games manager are
 * built new on every call. Flavor flags from FlavorUtils and boolean resources decide which
 * implementation or option each caller gets.
 */
package com.jaldevan.balthazar.android.core.datasources;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jaldevan.balthazar.android.BaseApplication;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.ads.AdsManager;
import com.jaldevan.balthazar.android.core.analytics.AnalyticsManager;
import com.jaldevan.balthazar.android.core.counter.CounterManager;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.network.mocks.MockManager;
import com.jaldevan.balthazar.android.core.datasources.network.retrofit.RetrofitManager;
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.ContentProgressionManager;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentManager;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage;
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IMemberSyncedDataSource;
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager;
import com.jaldevan.balthazar.android.core.datasources.storage.MemberSyncedDataSource;
import com.jaldevan.balthazar.android.core.datasources.storage.database.RealmManager;
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBContentManager;
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBDynamicContentManager;
import com.jaldevan.balthazar.android.core.games.DisabledPlayGamesManager;
import com.jaldevan.balthazar.android.core.games.IPlayGamesManager;
import com.jaldevan.balthazar.android.core.games.PlayGamesManager;
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager;
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager;
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubscriptionManager;
import com.jaldevan.balthazar.android.core.ratingDialog.RatingDialogManager;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.stats.CoachingStatsManager;
import com.jaldevan.balthazar.android.core.stats.MockStatsManager;
import com.jaldevan.balthazar.android.core.synchronization.DynamicSynchronizationService;
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationManager;
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationManager;
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationService;
import com.jaldevan.balthazar.android.core.user.FamilyManager;
import com.jaldevan.balthazar.android.core.user.IFamilyManager;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager;
import com.jaldevan.balthazar.android.ui.main.AppMenuBuilder;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.BaseFlavorUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

public class DatasourceFactory {

    /**
     * Set by the first contentDatasource call and never cleared in this class, so the context
     * passed on later calls has no effect on which object is returned.
     */
    private static ContentDatasource contentDatasource;

    private DatasourceFactory() {
    }

    /**
     * A new LoginDatasource is built on each call, while its collaborators come from the factory
     * methods below. Because contentDatasource is one of them, every login datasource shares the
     * one cached content datasource.
     */
    public static ILoginDatasource loginDatasource(@NonNull Context context) {
        return new LoginDatasource(context,
                contentDatasource(context),
                contentProgressionManager(context),
                getNetworkManager(context),
                getStaticContentManager(context),
                getDatabaseContentManager(context),
                getDynamicContentManager(context),
                getUserSessionManager(context),
                analyticsManager(context),
                statsManager(context));
    }

    public static IContentDatasource contentDatasource(@NonNull Context context) {
        // The first caller's context decides the managers and the dynamic-synchro flag that stay
        // captured in the cached object for the rest of the process.
        if (contentDatasource == null) {
            contentDatasource = new ContentDatasource(getStaticContentManager(context),
                    getDynamicContentManager(context),
                    getNetworkManager(context),
                    getUserSessionManager(context),
                    getDatabaseContentManager(context),
                    FlavorUtils.isDynamicSynchroEnabled());
        }
        return contentDatasource;
    }

    public static ILibraryBookContentDatasource libraryBookContentDatasource(@NonNull Context context) {
        return LibraryBookContentDatasource.Companion.getInstance(getStaticContentManager(context),
                getFileContentStorage(context),
                getNetworkManager(context));
    }

    /**
     * Takes the library book datasource as input. Anything that asks for progression, such as
     * loginDatasource, statsManager and libraryBookManager, therefore also pulls in the static
     * content manager, file storage and network manager through it.
     */
    public static IContentProgressionManager contentProgressionManager(@NonNull Context context) {
        return ContentProgressionManager.Companion.getInstance(DatasourceFactory.libraryBookContentDatasource(context),
                getDynamicContentManager(context),
                getNetworkManager(context),
                FlavorUtils.isDynamicSynchroEnabled());
    }

    public static IStaticContentSynchronizationDatasource staticContentSynchronizationDatasource(@NonNull Context context) {
        return StaticContentSynchronizationDatasource.getInstance(context, getSynchronizationManager(context), DatasourceFactory.contentDatasource(context));
    }

    /**
     * Both synchronization datasources receive a newly built SynchronizationManager on every call.
     * The dynamic one in this package keeps only the arguments of its very first getInstance call.
     */
    public static IDynamicContentSynchronizationDatasource dynamicContentSynchronizationDatasource(@NonNull Context context) {
        return DynamicContentSynchronizationDatasource.getInstance(context, getSynchronizationManager(context), DatasourceFactory.contentDatasource(context));
    }

    /**
     * Building the session reaches getStaticContentManager, which needs the database content
     * manager and file storage, so the session cannot be obtained without going through the
     * storage layer.
     */
    public static UserSessionManager getUserSessionManager(@NonNull Context context) {
        return UserSessionManager.getInstance(getFileContentStorage(context), analyticsManager(context),
                SharedPreferencesUtils.getInstance(context),
                getStaticContentManager(context));
    }

    public static AdsManager adsManager(@NonNull Context context) {
        return AdsManager.getInstance(context, getUserSessionManager(context));
    }

    public static IAnalyticsManager analyticsManager(@NonNull Context context) {
        return AnalyticsManager.getInstance(context);
    }

    public static RatingDialogManager ratingDialogManager(@NonNull Context context) {
        return RatingDialogManager.getInstance(context);
    }

    public static CounterManager counterManager(@NonNull Context context) {
        return CounterManager.getInstance(context);
    }

    /**
     * Fully offline flavors get a new MockManager, with a null second argument, on each call.
     * Other flavors get the Retrofit manager, configured with two API keys and an environment URL.
     */
    public static NetworkManager getNetworkManager(@NonNull Context context) {
        if (FlavorUtils.isFullOfflineApp()) {
            return new MockManager(context, null);
        } else {
            // Each key falls back to the token bundled as a string resource when the stored one is
            // empty by TextUtils.isEmpty. For example, a stored child key with no stored parent
            // key gives the stored key for the child and the bundled token for the parent.
            String childAdamApiKey = SharedPreferencesUtils.getInstance(context).getAdamApiKey();
            if (TextUtils.isEmpty(childAdamApiKey)) {
                childAdamApiKey = context.getString(R.string.adam_api_token);
            }

            String parentAdamApiKey = SharedPreferencesUtils.getInstance(context).getParentAdamApiKey();
            if (TextUtils.isEmpty(parentAdamApiKey)) {
                parentAdamApiKey = context.getString(R.string.adam_api_token);
            }

            // The environment URL comes from DebugModeManager. The Retrofit manager also takes the
            // session manager, so every non-offline call resolves the session as well.
            String adamEnvironmentURL = DebugModeManager.Companion.getInstance(context).getAdamEnvironmentUrl();
            return RetrofitManager.getInstance(context, getUserSessionManager(context), adamEnvironmentURL, parentAdamApiKey, childAdamApiKey);
        }
    }

    /**
     * Forwards the offline flavor flag to storage. The static, database and session managers and
     * the library book datasource all get their storage through this method.
     */
    public static FileContentStorage getFileContentStorage(@NonNull Context context) {
        return FileContentStorage.getInstance(context, FlavorUtils.isFullOfflineApp());
    }

    public static IStaticContentManager getStaticContentManager(Context context) {
        // The file-based static manager is built over the database content manager, so callers of
        // this method reach both layers, while getDatabaseContentManager returns the database
        // layer alone under the same interface.
        return FileContentManager.getInstance(getFileContentStorage(context), SharedPreferencesUtils.getInstance(context), getDatabaseContentManager(context));
    }

    public static IStaticContentManager getDatabaseContentManager(Context context) {
        // The initial database asset file name comes from the flavor and is the same one given to
        // the dynamic database manager below.
        return DBContentManager.Companion.getInstance(context, getFileContentStorage(context), FlavorUtils.getInitialContentDatabaseAssetFileName());
    }

    public static DBDynamicContentManager getDynamicDatabaseContentManager(Context context) {
        DBDynamicContentManager dbDynamicContentManager = DBDynamicContentManager.INSTANCE;
        // init runs on the shared INSTANCE object on every call, with the current session manager,
        // before that same object is returned.
        dbDynamicContentManager.init(context, getUserSessionManager(context), FlavorUtils.getInitialContentDatabaseAssetFileName());
        return dbDynamicContentManager;
    }

    public static IDynamicContentManager getDynamicContentManager(Context context) {
        // Each call also re-runs init on the dynamic database manager, because
        // getDynamicDatabaseContentManager is invoked again here.
        return RealmManager.getInstance(getUserSessionManager(context), getDynamicDatabaseContentManager(context));
    }

    public static IMemberSyncedDataSource getMemberSyncedDataSource(Context context) {
        return MemberSyncedDataSource.Companion.getInstance(getDynamicContentManager(context), getNetworkManager(context));
    }

    /**
     * A new SynchronizationManager is built on every call. Its trailing booleans are read at call
     * time from FlavorUtils and from boolean resources; the coaching stats resource is the same
     * one statsManager checks.
     */
    public static ISynchronizationManager getSynchronizationManager(Context context) {
        return new SynchronizationManager(context,
                getNetworkManager(context),
                getStaticContentManager(context),
                getDynamicContentManager(context),
                getUserSessionManager(context),
                statsManager(context),
                nomadPlusManager(context),
                getDatabaseContentManager(context),
                SharedPreferencesUtils.getInstance(context),
                FlavorUtils.hasBusinessData(),
                context.getResources().getBoolean(R.bool.isCoachingStatsEnabled),
                FlavorUtils.hasLibraryAffinitaire(),
                FlavorUtils.sendAppsEvents(),
                FlavorUtils.isFavoriteListAvailable(context),
                FlavorUtils.isRankingEnabled(context),
                context.getResources().getBoolean(R.bool.isRootAssociationCallAllowedForContentSync));
    }

    public static SynchronizationService getAppSynchronizationService(Context context) {
        // Passes the application context instead of the caller's context. The app configurations
        // are read from the cached content datasource at the moment of the call. The last argument
        // is the negation of the BaseFlavorUtils flavor check.
        return SynchronizationService.Companion.getInstance(
                context.getApplicationContext(),
                getNetworkManager(context),
                getStaticContentManager(context),
                getDatabaseContentManager(context),
                getUserSessionManager(context),
                nomadPlusManager(context),
                getFileContentStorage(context),
                SharedPreferencesUtils.getInstance(context),
                getDynamicContentManager(context),
                DatasourceFactory.contentDatasource(context).getAppConfigurations(),
                FlavorUtils.hasBusinessData(),
                FlavorUtils.hasLibraryAffinitaire(),
                context.getResources().getBoolean(R.bool.isRootAssociationCallAllowedForContentSync),
                !BaseFlavorUtils.isAppFondationOrange());
    }

    public static DynamicSynchronizationService getDynamicSynchronizationService(@NonNull Context context) {
        // Reads the favorites, coaching stats, app events and ranking flags from the same sources
        // getSynchronizationManager uses, so both paths see the same values.
        return DynamicSynchronizationService.Companion.getInstance(
                context.getApplicationContext(),
                getNetworkManager(context),
                getDynamicContentManager(context),
                getStaticContentManager(context),
                statsManager(context),
                DatasourceFactory.contentDatasource(context).getAppConfigurations(),
                FlavorUtils.isFavoriteListAvailable(context),
                context.getResources().getBoolean(R.bool.isCoachingStatsEnabled),
                FlavorUtils.sendAppsEvents(),
                FlavorUtils.isRankingEnabled(context));
    }

    public static IStatsManager statsManager(Context context) {
        // Real coaching stats need both a non-screenshot run and the isCoachingStatsEnabled
        // resource set to true. In screenshot mode the mock is returned even when the resource is
        // true.
        if (!BaseApplication.isScreenshotMode(context)
                && context.getResources().getBoolean(R.bool.isCoachingStatsEnabled)) {
            // This branch pulls in the member-synced datasource, progression, session and library
            // book manager, so asking for stats can set up much of the content layer.
            return CoachingStatsManager.Companion.getInstance(context, getMemberSyncedDataSource(context), contentProgressionManager(context), getUserSessionManager(context), libraryBookManager(context));
        } else {
            return MockStatsManager.Companion.getInstance(context);
        }
    }

    public static IPlayGamesManager playGamesManager(Context context) {
        // When Play Games is unavailable, a new DisabledPlayGamesManager is created on each call
        // and statsManager is not consulted.
        if (PlayGamesManager.isPlayGamesAvailable(context)) {
            return PlayGamesManager.getInstance(context, statsManager(context));
        } else {
            return new DisabledPlayGamesManager();
        }
    }

    public static AccountSwitchManager accountSwitchManager(Context context) {
        // Each call builds a new AccountSwitchManager, which includes a new login datasource from
        // loginDatasource.
        return new AccountSwitchManager(loginDatasource(context),
                getNetworkManager(context),
                getUserSessionManager(context),
                getDynamicContentManager(context),
                SharedPreferencesUtils.getInstance(context));
    }

    public static INomadPlusManager nomadPlusManager(Context context) {
        // getSynchronizationManager, getAppSynchronizationService and appMenuBuilder all call
        // this, so the subscription manager is resolved whenever synchronization or the menu is
        // built.
        return NomadPlusSubscriptionManager.Companion.getInstance(context,
                getUserSessionManager(context),
                getNetworkManager(context),
                analyticsManager(context));
    }

    public static LibraryBookManager libraryBookManager(@NonNull Context context) {
        // Takes the cached content datasource and the progression manager, so building it also
        // sets up the library book datasource through contentProgressionManager.
        return LibraryBookManager.Companion.getInstance(context,
                SharedPreferencesUtils.getInstance(context),
                DatasourceFactory.contentDatasource(context),
                contentProgressionManager(context),
                DatasourceFactory.getStaticContentManager(context),
                getDynamicContentManager(context),
                DatasourceFactory.getUserSessionManager(context),
                getNetworkManager(context));
    }

    public static AppMenuBuilder appMenuBuilder(Context context) {
        // The menu definition is the appMenu string resource. The two boolean resources pass the
        // library book demo and favorites settings to a new AppMenuBuilder.
        return new AppMenuBuilder(context.getResources().getString(R.string.appMenu),
                DatasourceFactory.libraryBookContentDatasource(context),
                businessDataSource(context),
                nomadPlusManager(context),
                libraryBookManager(context),
                getUserSessionManager(context),
                context.getResources().getBoolean(R.bool.isNomadPlusLibraryBookDemoEnabled),
                context.getResources().getBoolean(R.bool.isFavoritesEnabled),
                SharedPreferencesUtils.getInstance(context));
    }

    public static AppEventsManager appEventsManager(@NonNull Context context) {
        // Takes the dynamic database manager directly and also through the RealmManager built on
        // it, so one call runs that manager's init at least twice.
        return AppEventsManager.Companion.getInstance(getUserSessionManager(context),
                SharedPreferencesUtils.getInstance(context),
                contentDatasource(context),
                getDynamicDatabaseContentManager(context),
                getNetworkManager(context),
                getDynamicContentManager(context),
                DebugModeManager.Companion.getInstance(context));
    }

    public static IBusinessDatasource businessDataSource(@NonNull Context context) {
        // Built over static content, network and dynamic content managers, and also used by
        // appMenuBuilder.
        return BusinessDatasource.Companion.getInstance(getStaticContentManager(context), getNetworkManager(context), getDynamicContentManager(context));
    }

    public static IFamilyManager familyManager(Context context) {
        return FamilyManager.Companion.getInstance(getNetworkManager(context), getUserSessionManager(context), getStaticContentManager(context));
    }
}
