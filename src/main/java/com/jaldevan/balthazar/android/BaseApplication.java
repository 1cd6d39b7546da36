package com.jaldevan.balthazar.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import com.appsflyer.AppsFlyerLib;
import com.batch.android.Batch;
import com.batch.android.Config;
import com.jaldevan.balthazar.android.core.analytics.AnalyticsManager;
import com.jaldevan.balthazar.android.core.analytics.AppsFlyerEventsTracker;
import com.jaldevan.balthazar.android.core.analytics.BalthazarAppsFlyerConversionListener;
import com.jaldevan.balthazar.android.core.analytics.FirebaseCrashlyticsTracker;
import com.jaldevan.balthazar.android.core.counter.CounterManager;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.events.AppSynchronizationInvalidated;
import com.jaldevan.balthazar.android.core.datasources.events.LibraryBookBeforeSwitchEvent;
import com.jaldevan.balthazar.android.core.datasources.events.LogoutEvent;
import com.jaldevan.balthazar.android.core.datasources.events.MainLibraryBookChangedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.SubmitProfilingFormCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.UserFreeLibraryBookDeletedEvent;
import com.jaldevan.balthazar.android.core.datasources.storage.database.DatabaseMigration;
import com.jaldevan.balthazar.android.core.gcm.BalthazarBatchService;
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService;
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState;
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubcriptionStatusChangedEvent;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.MediaPlayerManager;
import com.jaldevan.balthazar.android.utils.UIUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Locale;
import java.util.UUID;

import net.danlew.android.joda.JodaTimeAndroid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Application entry point. Startup order matters: Realm is configured before any async work, and
 * Batch is set up before the launch event is tracked.
 */
public class BaseApplication extends Application implements ForegroundLifecycleCallback.Listener {
	
	public static final String APPLICATION_HAS_LAUNCHED_ONCE_KEY = "com.jaldevan.balthazar.android.core.application.HasLaunchedOnce";
    
	private static Locale applicationLocale;

    private String appEventSessionId;

	public static boolean isScreenshotMode(Context appContext){

		// Debug flags live in their own "DEBUG_PREFS" file, not in the app's shared preferences.
		// They are false when never set.
		SharedPreferences pref = appContext.getSharedPreferences("DEBUG_PREFS",Context.MODE_PRIVATE);

		return pref.getBoolean("PREF_SCREENSHOT_MODE_ENABLED",false);
	}
	
	
	public static boolean isCheatMode(Context appContext){
		
		SharedPreferences pref = appContext.getSharedPreferences("DEBUG_PREFS",Context.MODE_PRIVATE);
		
		return pref.getBoolean("PREF_CHEAT_MODE_ENABLED",false);
	}
	
	/**
	 * Return the locale to use in the application, or the default locale if none is set
	 */
	public static Locale getApplicationLocale(){

    	// Only applicationLocale is read here. When it is null, the device default is returned on
    	// every call.
    	if( null != applicationLocale ){
    		return applicationLocale;
    	}
    	
    	return Locale.getDefault();   	
	}
	
	@Override
	public void onCreate(){

		super.onCreate();

		JodaTimeAndroid.init(this);

		try {
			// The webview name and version feed the network User-Agent. If they cannot be read,
			// "?" is sent for both.
			Pair<String,String> webviewInfo = UIUtils.getWebviewInfo(this);
			DatasourceFactory.getNetworkManager(this).setApplicationIdAndVersion(BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME, webviewInfo.first, webviewInfo.second);

		} catch (Exception e) {
			Timber.e(e, "Could not init User-Agent with webview info");
			try{
				DatasourceFactory.getNetworkManager(this).setApplicationIdAndVersion(BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME, "?", "?");
			} catch (Exception e2) {
				Timber.e(e, "Could not init User-Agent");
			}
		}
		
		// Must run before initAsync and the managers below, which may open the default Realm.
		initRealmInstance();
		
		// Long jobs which does not need to be done on critical path
		initAsync();
        
        // Initialize the ads manager
        DatasourceFactory.adsManager(this);

		initBatch();
        
        // Remember that the application has been launched once
        SharedPreferences prefs = SharedPreferencesUtils.getSharedPreferences(this);
        // apply writes in the background, so the flag may not be on disk yet if the process dies
        // right away.
        prefs.edit().putBoolean(APPLICATION_HAS_LAUNCHED_ONCE_KEY, true).apply();
        
        
        // Install foreground callback listener
        ForegroundLifecycleCallback.get(this).addListener(this);
        
        // Enable bus events
        EventBus.getDefault().register(this);
    }
	
	/** *******************************************************************************************
	 * Init application & misc initializations
	 *********************************************************************************************/

	/**
	 * Initialize the application theme
	 */
	private void initAppTheme(){
        AppThemeManager.INSTANCE.init(getApplicationContext());
	}

	/**
	 * Runs the application initialization which is not needed on the main thread
	 * To keep the initialization as short as possible
	 */
	private void initAsync(){

		// Theme, Picasso, AppsFlyer and the user-agent query run on an io thread. The observer
		// ignores every result and error, so a failure in doInitAsync is dropped without being
		// logged.
		Observable.create((ObservableEmitter<Boolean> emitter) -> {

			doInitAsync();

			emitter.onNext(true);
			emitter.onComplete();

		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(Boolean integer) {}

					@Override
					public void onError(Throwable e) {}

					@Override
					public void onComplete() {}
				});

	}
	
	
	/**
	 * Init the stuff to be done asynchronously
	 */
	private void doInitAsync(){
		
		//Init selected theme
		initAppTheme();
		
		//Init Picasso instance
		try{
			// Picasso throws if a singleton is already set. The catch makes a second call
			// harmless.
			Picasso.setSingletonInstance(new Picasso.Builder(BaseApplication.this).build());
		}
		catch(Exception e){
			Timber.e(e, "Could not init Picasso Instance");
		}
		
		//Init AppsFlyer
		initAppsFlyer();
		
		//Query the default WebView user agent
		try {
			// The result is discarded. The call is made only for its side effect of loading the
			// WebView user agent early.
			WebSettings.getDefaultUserAgent(this);
		} catch (Exception e2) {
			Timber.e(e2, "Could not init WebSettings");
		}
	}

	/**
	 * Init Realm Instance
	 */
	private void initRealmInstance(){

		Realm.init(this);
		// Configure the Realm
		RealmConfiguration.Builder builder = new RealmConfiguration.Builder()
				.name("balthazar.realm")
				.schemaVersion(7);

		// Schema version 7 together with this migration must be bumped together whenever the Realm
		// model changes.
		builder.migration(new DatabaseMigration(DatasourceFactory.getUserSessionManager(this)));

		RealmConfiguration realmConfig = builder.build();
		Realm.setDefaultConfiguration(realmConfig);
		try{
			// Opening and closing at once forces the migration now, not at the first real use.
			Realm.getInstance(realmConfig).close();
		}
		catch(Exception e){
			Timber.e("Error migrating database");
			e.printStackTrace();
			// If migration fails, the whole local database is deleted, and the next open creates
			// an empty one with this schema.
			Realm.deleteRealm(realmConfig);
		}
	}
	
	
	
	/** *******************************************************************************************
	 * AppsFlyer configuration
	 *********************************************************************************************/

	private void initAppsFlyer() {

		// An empty AppsFlyer dev key disables AppsFlyer completely.
		if (!TextUtils.isEmpty(getString(R.string.appsflyer_devkey))) {
			// Register conversion listener
			AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_devkey), new BalthazarAppsFlyerConversionListener(this), this);

			// Start AppsFlyer tracking
			AppsFlyerLib.getInstance().start(this);
		}
	}

	/** ******************************************************************************************
	 * Batch configuration
	 ********************************************************************************************/

	/**
	 * If appsflyer is not configured, we don't init batch too
	 */
	private void initBatch(){
		// This checks the AppsFlyer key, not the Batch key, so builds without AppsFlyer also run
		// without Batch.
		if (!TextUtils.isEmpty(getString(R.string.appsflyer_devkey))) {
			// Display push notifications manually
			Batch.Push.setManualDisplay(true);
			// Configure Batch with the API Key
			String apiKey = getString(R.string.batch_apikey);
			// Manual display is set before the config, and the launch event is tracked only after
			// Batch is configured.
			Batch.setConfig(new Config(apiKey));

			Batch.Push.getChannelsManager().setChannelIdOverride("default_channel");

			BalthazarBatchService.trackAppLaunchedEvent();
		}

	}

    /** *******************************************************************************************
     * Bus events
     *********************************************************************************************/
    
    /**
     * Consume profiling form submitted successful
     * @param event
     */
    @Subscribe
    public void onSubmitProfilingFormCompleted(SubmitProfilingFormCompletedEvent event){
    	
		// Failed submissions change no counters.
		if(event.isSuccessful()){
			
			CounterManager manager = CounterManager.getInstance(this);
			
			if(!event.isSchoolContactAccepted()){
				
				manager.profilingRGPDCounterManager().addProfilingSubmittedWithoutSchoolContactAcceptance();
			}
			else{
				//User has accepted school contact
				
				manager.profilingRGPDCounterManager().clearCountersAfterSchoolContactAccepted();
				
				//Delete previous planned local notifications
				LocalNotificationsService localNotificationsService = new LocalNotificationsService(this);
				// Notifications planned for users who had not accepted school contact no longer
				// apply once contact is accepted.
				localNotificationsService.deleteLocalNotificationsWithoutContactAcceptance();
			}
		}
    }


	/** *******************************************************************************************
	 * App foreground/background management
	 *********************************************************************************************/

	@Override
	public void onBecameForeground() {
		// Check if new local notifications required
		LocalNotificationsService localNotificationsService = new LocalNotificationsService(getApplicationContext());
		localNotificationsService.manageLocalNotifications(false);
		
		// Check if first open event
		if(SharedPreferencesUtils.getInstance(this).increaseAppOpened() == 1){
			AnalyticsUtils.trackFirstOpen(AnalyticsManager.getInstance(getApplicationContext()));

			//AppsFlyer dispatch first open event
			(new AppsFlyerEventsTracker(this)).trackFirstOpen();
		}
		
		// This counter goes up on every foreground, including the first one.
		SharedPreferencesUtils.getInstance(this).increaseAppOpenedSinceFirstQuizFinished();
		
		// Start agreg stats tracking
		DatasourceFactory.statsManager(this).onAppForeground();
		
		// Track app event service start session
        //UUID is the sessionId of start and stop
        this.appEventSessionId = java.util.UUID.randomUUID().toString();

		// A new session id is made on every foreground, and the background stop event reuses it.
		// If the app goes to the background before any foreground, the id is null.
		AppEventsManager appEventsManager = DatasourceFactory.appEventsManager(this);
		appEventsManager.trackAppEvent(appEventsManager.createAppStartSessionEvent(appEventSessionId));

        // Crashlytics breadcrumb
		FirebaseCrashlyticsTracker.log("-- App became foreground");
	}

	@Override
	public void onBecameBackground() {
		// Stop agreg stats tracking
		DatasourceFactory.statsManager(this).onAppBackground();
		
		// Track app event service stop session
		AppEventsManager appEventsManager = DatasourceFactory.appEventsManager(this);
		// The stop event is queued before the sync below, so it is sent in the same batch.
		appEventsManager.trackAppEvent(appEventsManager.createAppStopSessionEvent(appEventSessionId));
		
		// Send pending app events
		try{
			// Sync failures are only logged, so the background transition always goes on to pause
			// the music.
			appEventsManager.syncPendingAppEventsAsync();
		}
		catch (Exception e){
			Timber.e("Error sending pending app events");
		}
		
		// Stop background Music (if any)
		MediaPlayerManager.getInstance(this).pauseBackgroundMusic();

		// Crashlytics breadcrumb
		FirebaseCrashlyticsTracker.log("-- App became background");
	}

	
	
	/** *******************************************************************************************
	 * Bus event for global cache invalidation
	 *********************************************************************************************/
	
	/**
	 * Reset user related state on logout
	 * @param event
	 */
    @Subscribe
    public void onLogout(LogoutEvent event){

		//Reset application theme to default
        AppThemeManager.INSTANCE.resetUserTheme();

        // Invalidate entitlements
		DatasourceFactory.nomadPlusManager(this).onUserLogout();
        
        //Invalidate LibraryBookManager
        DatasourceFactory.libraryBookManager(this).onUserLogout();
        
        // Clean WebView Cookies
        try {

			// CookieSyncManager must exist before CookieManager on older platforms. Passing null
			// to removeAllCookies means no completion callback.
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookies(null);
        }
        catch(Exception e){
            Timber.e(e, "Error cleaning webviews cookies on logout");
        }
    }
    
    @Subscribe
    public void onMainAppIdChanged(MainLibraryBookChangedEvent event){

        //Clean media files on main app id change
        if(!TextUtils.isEmpty(event.getPreviousAppId())){

            Timber.i("Main AppId was changed, delete medias files");

            DatasourceFactory.libraryBookManager(this).deleteMediasForLibraryBook(event.getPreviousAppId());
        }
    }
    
    @Subscribe
    public void onUserFreeLibraryBookDeleted(UserFreeLibraryBookDeletedEvent event){

        //Delete previous free library book
        Timber.i("Delete previous free library book");
        DatasourceFactory.libraryBookManager(this).removeOldFreeLibraryBook(event.getFreeLibraryBookId());
    }
    
    @Subscribe
    public void onLibraryBookBeforeSwitch(LibraryBookBeforeSwitchEvent event){

        // Tracking is always stopped first, so two trackers never run at once. Only the restart
        // differs by book type.
        if(DatasourceFactory.libraryBookManager(this).isMainContent(event.getNextBookDisplayed())){

            DatasourceFactory.statsManager(this).stopTracking(true);

            Timber.d("Changed content to main content, re-start tracking");
            DatasourceFactory.statsManager(this).startTracking();
        }
        else{
            Timber.d("Changed content to other than main content");

            DatasourceFactory.statsManager(this).stopTracking(true);

            //Start tracking for the displayed library book
            DatasourceFactory.statsManager(this).startTrackingForLibraryBook(event.getNextBookDisplayed());
        }
    }
    
    
    /**
     * Updates library books, Batch tracking and synchronization when the NomadPlus status changes
     * @param event
     */
    @Subscribe
    public void onNomadPlusStatusChanged(NomadPlusSubcriptionStatusChangedEvent event){

        // UNKNOWN means the access date expired but the profile has not been refreshed yet. It is
        // handled apart from a confirmed FALSE.
        if(BooleanThreeState.FALSE == event.getSubscribed()){

            DatasourceFactory.libraryBookManager(this).onNomadPlusAccessExpired();

            //Batch: track unsubscribe event
			BalthazarBatchService.trackNomadPlusUnsubscribeEvent();
        }
        else if(BooleanThreeState.UNKNOWN == event.getSubscribed()){

			DatasourceFactory.libraryBookManager(this).onNomadPlusAccessExpiredDateButProfileNotRefreshed();
        }

        //subscribed = true => invalidate synchronization
        else if(BooleanThreeState.TRUE == event.getSubscribed()){
            Timber.i("onNomadPlusStatusChanged to subscribed");

            //Batch: track subscribe event
			BalthazarBatchService.trackNomadPlusSubscribeEvent();

            //Single product: invalidate the whole synchronization, else only the media one
            if(DatasourceFactory.nomadPlusManager(this).isSingleProductConfigured()){

                DatasourceFactory.getAppSynchronizationService(this).invalidateLastSynchronization();
            }
            else{
                DatasourceFactory.getAppSynchronizationService(this).invalidateMediaSynchronization();
            }
        }
    }

    @Subscribe
    public void onAppSynchronizationInvalidated(AppSynchronizationInvalidated event){

        // Both the app and the dynamic synchronization are invalidated, so the next sync refetches
        // both.
        DatasourceFactory.getAppSynchronizationService(this).invalidateLastSynchronization();
		//Invalidate the dynamic synchronization too
		DatasourceFactory.getDynamicSynchronizationService(this).invalidateLastSynchronization();
    }
}
