/*
 * Serves as the shared base for the app's MVP screens. On creation it sends logged-out or
 * unprofiled users of connected screens to the welcome or profiling flow, colors the status bar
 * and fixes the orientation. It then attaches a BaseMvpPresenter, which it detaches and drops in
 * onDestroy. The presenter calls back into the view methods here to show the level-up, daily-goal,
 * token-expired, locked-content, rating and Play Games dialogs, and dialog button clicks route
 * back to it by request code. Lifecycle hooks forward to the Batch SDK, record notification opens,
 * replay a push web link on resume and feed coaching stats.
 */
package com.jaldevan.balthazar.android.ui.core.baseActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.batch.android.Batch;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.analytics.FirebaseCrashlyticsTracker;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView;
import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener;
import com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog.IRatingView;
import com.jaldevan.balthazar.android.ui.core.dialogs.ratingDialog.RatingDialogFragment;
import com.jaldevan.balthazar.android.ui.core.mvp.ILockedContentView;
import com.jaldevan.balthazar.android.ui.core.mvp.ISharingView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpActivity;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeActivity;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.games.PlayGamesActivity;
import com.jaldevan.balthazar.android.ui.main.partners.details.SponsorInfoDetailsSingleActivity;
import com.jaldevan.balthazar.android.ui.main.synchronization.SynchronizationProgressDialogFragment;
import com.jaldevan.balthazar.android.ui.main.webview.WebviewDialogActivity;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.IntentUtils;
import com.jaldevan.balthazar.android.utils.MediaPlayerManager;
import com.jaldevan.balthazar.android.utils.TabletUtils;
import com.jaldevan.balthazar.android.utils.TimebombUtils;
import com.jaldevan.balthazar.android.utils.UIUtils;

import java.util.MissingFormatArgumentException;

import timber.log.Timber;

public abstract class BaseMvpActivity<T extends Mvp.IPresenter> extends MvpActivity<T> implements ISponsorFormRedirectView,
        ISharingView, BaseActivityMvp.IView, SimpleDialogFragmentListener, IRatingView, ILockedContentView {

    /**
     * The four request codes travel inside SimpleDialogFragment and come back through
     * onPositiveButtonClicked and onNegativeButtonClicked, so they must stay distinct from each
     * other to keep the switch branches apart.
     */
    private static final int LEVEL_UP_DIALOG_WITHOUT_CONTENT_SYNC_FRAGMENT_REQUEST_CODE = 778;
    private static final int TOKEN_EXPIRED_DIALOG_FRAGMENT_REQUEST_CODE = 779;
    private static final int LOCKED_CONTENT_DIALOG_FRAGMENT_REQUEST_CODE = 780;
    private static final int DAILY_GOAL_DIALOG_FRAGMENT_REQUEST_CODE = 781;

    /**
     * Non-null from the moment showPlayGamesDialog builds the dialog until one of its buttons is
     * pressed, which keeps a second copy from being built; subclasses can read it too.
     */
    protected BigDialogFragment playGamesDialog;
    /**
     * Created in onCreate and set back to null in onDestroy, so calls to it are only valid between
     * those two callbacks.
     */
    private BaseActivityMvp.IPresenter basePresenter;

    /**
     * True between onResume and onPause; isVisible exposes it to callers.
     */
    private boolean visible = false;

    /**
     * Builds the share message from the sharing type's text resources, via
     * UIUtils.getLabelWithSmiley, which gets both a smiley and a no-smiley resource. If the format
     * arguments don't fill the string, the error is logged and an empty string is returned, so
     * sharing still goes ahead with just the link part.
     */
    private static String getTextToShare(Context context, SharingType sharingType, Object[] formatParams) {
        String text = "";
        try {
            text = UIUtils.getLabelWithSmiley(context, sharingType.getSharingTextResId(), sharingType.getSharingTextNoSmileyResId(),
                    formatParams);
        } catch (MissingFormatArgumentException ex) {
            Timber.d(ex, "Impossible to create text to share with type %s and infos : %s",
                    sharingType.toString(), formatParams == null ? "" : formatParams);

        }
        return text;
    }

    /**
     * Subclasses return true for screens that need a logged-in, profiled user; onCreate then
     * enforces that, and onResume checks Play Games instead of stopping the background music.
     */
    protected abstract boolean isConnectedActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();

        // Logged-out users go to the welcome screen and logged-in users without submitted
        // profiling go to profiling. finish() only schedules the close, so the steps below still
        // run for this activity.
        if (isConnectedActivity()) {
            UserSessionManager userSessionManager = DatasourceFactory.getUserSessionManager(context);
            if (!userSessionManager.isLoggedIn()) {
                //not logged, go to welcome screen
                Intent welcomeIntent = WelcomeActivity.getStartingIntent(this, true);
                startActivity(welcomeIntent);
                //redirect deepLink to webview screen
                if (getIntent() != null && getIntent().hasExtra("BATCH_URL_FOR_WEBVIEW")) {
                    welcomeIntent.putExtra("BATCH_URL_FOR_WEBVIEW", getIntent().getStringExtra("BATCH_URL_FOR_WEBVIEW"));
                    WebviewDialogActivity.Companion.start(this, getIntent().getStringExtra("BATCH_URL_FOR_WEBVIEW"));
                    // Removing the extra keeps onResume, which checks the same key, from opening
                    // the web view a second time.
                    getIntent().removeExtra("BATCH_URL_FOR_WEBVIEW");
                }
                finish();
            } else if (!userSessionManager.isProfilingSubmitted()) {
                startActivity(LoginActivity.getProfilingStartingIntent(context));
                finish();
            }
        }

        // Status bar coloring needs API 21, so older devices keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(AppThemeManager.INSTANCE.getMainColor());
        }

        if (hasForcedOrientation()) {
            forceOrientation(TabletUtils.getRequestedOrientation(this));
        }

        // The presenter gets the content sync, login and Play Games sources for the application
        // context, so it doesn't hold onto this activity through them.
        basePresenter = new BaseMvpPresenter(DatasourceFactory.staticContentSynchronizationDatasource(context),
                DatasourceFactory.loginDatasource(context),
                DatasourceFactory.playGamesManager(context));

        basePresenter.attachView(this);

        // onNewIntent makes the same check, so a notification is tracked whether it launches a new
        // activity or reaches one that already exists.
        checkComingFromBatchPushNotification(getIntent());

    }

    /**
     * Any exception from setRequestedOrientation is logged and the current orientation stays as it
     * is.
     */
    protected void forceOrientation(int orientation) {
        try {
            setRequestedOrientation(orientation);
        } catch (Exception e) {
            Timber.d(e, "Impossible to force orientation");
        }
    }

    /**
     * Subclasses override this to return false when they manage orientation themselves.
     */
    protected boolean hasForcedOrientation() {
        return true;
    }

    /**
     * Batch gets start, stop, destroy and new-intent events so the SDK follows this activity's
     * lifecycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Batch.onStart(this);
    }

    @Override
    protected void onStop() {
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Batch.onDestroy(this);
        super.onDestroy();

        // Detach runs after super.onDestroy, and nulling the field is why onNegativeButtonClicked
        // checks it for null.
        basePresenter.detachView();
        basePresenter = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        checkComingFromBatchPushNotification(intent);
        super.onNewIntent(intent);
    }

    /**
     * Batch push opens are checked first; the local-notification extra is only looked at when
     * there is no Batch title, so one intent records at most one open.
     */
    private void checkComingFromBatchPushNotification(Intent intent) {
        if (intent != null && intent.hasExtra("BATCH_NOTIFICATION_TITLE")) {
            AnalyticsUtils.trackOpenPushNotification(DatasourceFactory.analyticsManager(getApplicationContext()),
                    intent.getStringExtra("BATCH_NOTIFICATION_TITLE"));
        } else if (intent != null && intent.hasExtra("EXTRA_LOCAL_NOTIFICATION_TITLE")) {
            AnalyticsUtils.trackOpenLocalNotification(DatasourceFactory.analyticsManager(getApplicationContext()));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clearing the flag and reporting the page as left happen on every pause; onResume reverses
     * both.
     */
    @Override
    protected void onPause() {
        super.onPause();

        visible = false;

        onContentPageLeft();
    }

    @Override
    protected void onResume() {
        super.onResume();

        visible = true;

        // Connected screens ask the presenter whether Play Games is signed in, which leads back to
        // onPlayGameSignedIn or onPlayGameNotSignedIn.
        if (isConnectedActivity()) {
            //check if Google Play games is signed in
            basePresenter.checkPlayGamesReady();
        } else {
            //always stop backgroundmusic in unconnected activities
            MediaPlayerManager.getInstance(this).stopAndReleaseBackgroundMusic();
        }

        // setIntent(null) keeps the push's web page from opening again on the next resume, and
        // getIntent() then returns null, which the null checks elsewhere allow for.
        if (getIntent() != null && getIntent().hasExtra("BATCH_URL_FOR_WEBVIEW")) {
            WebviewDialogActivity.Companion.start(this, getIntent().getStringExtra("BATCH_URL_FOR_WEBVIEW"));
            setIntent(null);
        }

        // Resuming counts as an interaction, pairing with onContentPageLeft in onPause for
        // coaching stats.
        onContentPageInteractedWith();
    }

    /**
     * Every resource and string lookup made through this activity goes through
     * BalthazarContextWrapper, since the base context is wrapped before anything else uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new BalthazarContextWrapper(newBase));
    }

    /**
     * Does nothing here; subclasses override it when they have a level screen to open.
     */
    @Override
    public void launchUserLevelScreen() {
        //implemented in concrete classes if necessary
    }

    @Override
    public void launchSponsorScreen(String sponsorId, SponsorLeadEngagmentType sponsorLeadEngagmentType) {
        SponsorInfoDetailsSingleActivity.Companion.start(this, sponsorId, sponsorLeadEngagmentType);
    }

    @Override
    public void launchSponsorScreen(String sponsorId, SponsorInfoWithMedias sponsorInfoWithMedias, SponsorLeadEngagmentType sponsorLeadEngagmentType) {
        SponsorInfoDetailsSingleActivity.Companion.start(this, sponsorId, sponsorInfoWithMedias, sponsorLeadEngagmentType);
    }

    @Override
    public void launchUrlIntent(String url) {
        IntentUtils.launchUrl(this, url);
    }

    /**
     * Builds the shared link in two steps: first an app deep link from scheme, host and a path,
     * then that link placed into the AppsFlyer template with the AppsFlyer id.
     */
    public static String getAppsflyerDeeplink(Context context, SharingType sharingType, String sharingDeeplinkParam) {
        // The path is formatted with the parameter only when the type is neither APPLICATION nor
        // APPLICATION_AS_PARENT and the parameter is non-empty; otherwise the raw path string is
        // used.
        String deeplinkPath = (SharingType.APPLICATION.equals(sharingType) || SharingType.APPLICATION_AS_PARENT.equals(sharingType) || TextUtils.isEmpty(sharingDeeplinkParam)) ?
                context.getString(sharingType.getDeeplinkPathStringFormResId()) :
                context.getString(sharingType.getDeeplinkPathStringFormResId(), sharingDeeplinkParam);
        String deeplink = context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + deeplinkPath;
        return context.getString(R.string.appsflyer_deeplink_template, context.getString(R.string.appsflyer_deeplink_id), deeplink);
    }

    @Override
    public void displayShareDialog(SharingType sharingType, String sharingDeeplinkParam, Object... infos) {
        Context context = getApplicationContext();
        // Message text, a blank line, then the AppsFlyer link, but only when the
        // isSharingWithDeeplinkEnabled resource is true and the label doesn't already hold a link;
        // otherwise the text ends with the two newlines.
        String textToShare = getTextToShare(context, sharingType, infos)
                + "\n\n"
                + (getResources().getBoolean(R.bool.isSharingWithDeeplinkEnabled) && !sharingType.isDeeplinkAlreadyInTheLabel() ?
                getAppsflyerDeeplink(context, sharingType, sharingDeeplinkParam) : "");
        Intent newIntent = IntentUtils.createShareIntent(context, sharingType.getSharingSubjectResId(), textToShare);
        // A chooser is used so the user picks the target app each time, titled with the "others"
        // sharing label.
        Intent chooser = Intent.createChooser(newIntent, getString(R.string.sharingScreen_others_button_text));
        startActivity(chooser);
    }

    /**
     * Same layout as displayShareDialog, but the given web URL always follows the blank line in
     * place of a deep link.
     */
    @Override
    public void displayWebShareDialog(SharingType sharingType, String webUrl, String... infos) {
        String textToShare = getTextToShare(getApplicationContext(), sharingType, infos)
                + "\n\n"
                + webUrl;
        Intent newIntent = IntentUtils.createShareIntent(textToShare);
        Intent chooser = Intent.createChooser(newIntent, getString(R.string.sharingScreen_others_button_text));
        startActivity(chooser);
    }


    /**
     * Only the positive button leads anywhere, to onLevelUpDialogWithoutSyncContentConfirmed; the
     * negative button is ignored.
     */
    @Override
    public void displayLevelUpDialogWithoutContentSync(String userLevelLabel) {
        SimpleDialogFragment
                .newInstance(getString(R.string.levelupPopup_title_text),
                        getString(R.string.levelupPopup_message_text, userLevelLabel),
                        getString(R.string.levelupPopup_ok_button_text),
                        getString(R.string.levelupPopup_cancel_button_text),
                        LEVEL_UP_DIALOG_WITHOUT_CONTENT_SYNC_FRAGMENT_REQUEST_CODE)
                .show(getSupportFragmentManager(), "SimpleDialogFragment");
    }

    /**
     * Both buttons of the daily goal dialog fall through to the branches that do nothing.
     */
    @Override
    public void displayDailyGoalCompletedDialog() {
        SimpleDialogFragment
                .newInstance(getString(R.string.dailyGoalDialog_title_text),
                        getString(R.string.dailyGoalDialog_message_text),
                        getString(R.string.dailyGoalDialog_ok_button_text),
                        getString(R.string.dailyGoalDialog_cancel_button_text),
                        DAILY_GOAL_DIALOG_FRAGMENT_REQUEST_CODE)
                .show(getSupportFragmentManager(), "SimpleDialogFragment");
    }

    /**
     * Uses the overload that takes a boolean, with false, and a single OK label; its positive
     * button sends onTokenExpiredDialogConfirmed to the presenter.
     */
    @Override
    public void displayTokenExpiredDialog() {
        SimpleDialogFragment
                .newInstance(getString(R.string.tokenExpiredPopup_title_text),
                        getString(R.string.tokenExpiredPopup_message_text),
                        getString(R.string.common_alert_OkButton_text),
                        false,
                        TOKEN_EXPIRED_DIALOG_FRAGMENT_REQUEST_CODE)
                .show(getSupportFragmentManager(), "SimpleDialogFragment");
    }


    /**
     * The intent comes from MainActivity.getHomeStartingIntentAsNewNavigation, and this activity
     * is not finished here.
     */
    @Override
    public void launchMainScreenAsNewNavigation() {
        Context context = getApplicationContext();
        startActivity(MainActivity.getHomeStartingIntentAsNewNavigation(context));
    }

    /**
     * A flavor with auto-login credentials goes straight to the home screen; otherwise the welcome
     * screen opens. Either way this activity finishes.
     */
    @Override
    public void redirectToWelcomeScreen() {
        //redirect to welcome screen...
        if (FlavorUtils.getAutoLoginCredentials() != null) {
            //...but check auto-login, if configured
            startActivity(MainActivity.getHomeStartingIntentForAutoLogin(getApplicationContext()));
            finish();
        } else {
            //correct user to welcome screen
            WelcomeActivity.start(this, true);
            finish();
        }
    }

    /**
     * Picks the first screen from timebomb and session state, hands it the incoming intent's data
     * and extras, and finishes.
     */
    protected void redirectToFirstActivityAndFinish(Intent incomingIntent) {
        //check intent timebomb
        Intent timebombIntent = TimebombUtils.checkTimebomb(this);
        // A timebomb intent with EXTRA_CLEAR_TASK replaces all normal routing: only that intent is
        // started.
        if (timebombIntent != null && timebombIntent.hasExtra("EXTRA_CLEAR_TASK")) {
            //timebomb cleared the app, kill activity after starting clearing intent
            startActivity(timebombIntent);
            finish();
        } else {
            //normal redirection
            Context context = getApplicationContext();
            UserSessionManager userSessionManager = DatasourceFactory.getUserSessionManager(context);
            Intent firstActivityIntent = null;
            // Logged out with auto-login goes to home and returns early; logged out without it
            // gets welcome; logged in gets profiling or home, depending on whether profiling was
            // submitted.
            if (!userSessionManager.isLoggedIn()) {
                //not logged, go to welcome screen
                //check if auto-login is configured
                if (FlavorUtils.getAutoLoginCredentials() != null) {
                    //auto login, redirect directly to home
                    startActivity(MainActivity.getHomeStartingIntentForAutoLogin(this));
                    finish();
                    return;
                }
                firstActivityIntent = WelcomeActivity.getStartingIntent(this, false);
            } else {
                if (!userSessionManager.isProfilingSubmitted()) {
                    firstActivityIntent = LoginActivity.getFirstProfilingStartingIntent(this);
                } else {
                    firstActivityIntent = MainActivity.getHomeStartingIntent(this);
                }
            }
            // Copying the data and extras lets a deep link or notification payload that opened
            // this activity reach the screen that really handles it.
            if (firstActivityIntent != null) {
                if (incomingIntent != null) {
                    //give data and extra of incoming intent
                    firstActivityIntent.setData(incomingIntent.getData());
                    if (incomingIntent.getExtras() != null) {
                        firstActivityIntent.putExtras(incomingIntent.getExtras());
                    }
                }
                startActivity(firstActivityIntent);
            }
            // A timebomb intent without the clear flag starts after the first screen, so it shows
            // on top of it.
            if (timebombIntent != null) {
                //start another activity if necessary, after start calling activity (alert dialog)
                startActivity(timebombIntent);
            }
            finish();
        }
    }


    @Override
    public void displayRatingDialog() {
        // The tag lookup stops a second rating dialog from stacking on one already shown, and a
        // failing show is only logged.
        if (getSupportFragmentManager().findFragmentByTag("RatingDialogFragment") == null) {
            try {
                RatingDialogFragment.newInstance().show(getSupportFragmentManager(), "RatingDialogFragment");
            } catch (Exception ex) {
                Timber.e("Could not display rating dialog");
            }
        }
    }


    /**
     * Its positive and negative buttons each reach their own presenter callback through
     * LOCKED_CONTENT_DIALOG_FRAGMENT_REQUEST_CODE.
     */
    @Override
    public void displayLockedContentDialog() {
        SimpleDialogFragment
                .newInstance(getString(R.string.lockedContentPopup_title_text),
                        getString(R.string.lockedContentPopup_message_text),
                        getString(R.string.lockedContentPopup_positiveButton_text),
                        getString(R.string.lockedContentPopup_negativeButton_text)
                        , LOCKED_CONTENT_DIALOG_FRAGMENT_REQUEST_CODE)
                .show(getSupportFragmentManager(), "SimpleDialogFragment");
    }


    @Override
    public void onPositiveButtonClicked(DialogInterface dialog, Integer requestCode) {
        // Unknown codes and the daily-goal code share the empty default branch, so dialogs from
        // subclasses with other codes pass through harmlessly.
        switch (requestCode) {
            case LEVEL_UP_DIALOG_WITHOUT_CONTENT_SYNC_FRAGMENT_REQUEST_CODE:
                basePresenter.onLevelUpDialogWithoutSyncContentConfirmed();
                break;
            case TOKEN_EXPIRED_DIALOG_FRAGMENT_REQUEST_CODE:
                basePresenter.onTokenExpiredDialogConfirmed();
                break;
            case LOCKED_CONTENT_DIALOG_FRAGMENT_REQUEST_CODE:
                basePresenter.onLockedContentDialogPositiveButtonClicked();
                break;
            case DAILY_GOAL_DIALOG_FRAGMENT_REQUEST_CODE:
            default:
                //do nothing
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(DialogInterface dialog, Integer requestCode) {
        switch (requestCode) {
            case LOCKED_CONTENT_DIALOG_FRAGMENT_REQUEST_CODE:
                // The presenter may already be null if the click arrives after onDestroy.
                if (basePresenter != null) {
                    basePresenter.onLockedContentDialogNegativeButtonClicked();
                }
                break;
            case TOKEN_EXPIRED_DIALOG_FRAGMENT_REQUEST_CODE:
            case LEVEL_UP_DIALOG_WITHOUT_CONTENT_SYNC_FRAGMENT_REQUEST_CODE:
            case DAILY_GOAL_DIALOG_FRAGMENT_REQUEST_CODE:
            default:
                //nothing to do
                break;
        }
    }

    /**
     * Left empty; subclasses that show ad progress override it.
     */
    @Override
    public void hideAdClickedProgress() {
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * With a signed-in account holding the Games lite scope, Play Games popups such as
     * achievements are anchored to this screen's content view. Any failure is logged and the
     * popups are simply not set up.
     */
    @Override
    public void onPlayGameSignedIn() {
        try {
            FirebaseCrashlyticsTracker.log("onPlayGameSignedIn");
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null && GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE)) {
                Games.getGamesClient(this, account).setViewForPopups(findViewById(android.R.id.content));
            }
        } catch (Exception ex) {
            Timber.d("Impossible to initialize achievements popups for Google Play Games");
        }
    }

    @Override
    public void onPlayGameNotSignedIn() {
        //nothing to do
    }

    @Override
    public void showPlayGamesDialog() {
        // Only one dialog is built at a time; a call while it is showing does nothing.
        if (playGamesDialog == null) {
            playGamesDialog = BigDialogFragment.newInstance(getString(R.string.gameSignInDialog_title),
                    getString(R.string.gameSignInDialog_text),
                    getString(R.string.gameSignInDialog_ok_button),
                    getString(R.string.common_alert_cancelButton_text),
                    R.layout.dialog_play_games);
            // Each button reports the checkbox state to the presenter, dismisses with state loss
            // allowed and clears the field, so a later call can build a new dialog; the positive
            // button also opens PlayGamesActivity.
            playGamesDialog.setListener(new BigDialogFragment.BigDialogFragmentListener() {
                @Override
                public void onPositiveButtonClicked(boolean isCheckboxChecked) {
                    basePresenter.onPlayGamesSignInConfirmed(isCheckboxChecked);
                    startActivity(PlayGamesActivity.getStartingIntent(BaseMvpActivity.this));
                    if (playGamesDialog != null) {
                        playGamesDialog.dismissAllowingStateLoss();
                    }
                    playGamesDialog = null;
                }

                @Override
                public void onNegativeButtonClicked(boolean isCheckboxChecked) {
                    basePresenter.onPlayGamesSignInCanceled(isCheckboxChecked);
                    if (playGamesDialog != null) {
                        playGamesDialog.dismissAllowingStateLoss();
                    }
                    playGamesDialog = null;
                }
            });
            // Showing can throw, for example when state is already saved, so the failure is
            // logged.
            try {
                playGamesDialog.show(getSupportFragmentManager(), "dialog-playgames");
            } catch (Exception ex) {
                Timber.e("Could not display Play Games dialog");
            }
        }
    }

    /**
     * Every touch or key event reports an interaction for coaching stats.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        onContentPageInteractedWith();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Off by default; subclasses return true to have resume, pause and user interaction reported
     * to the stats manager.
     */
    protected boolean isCoachingTrackable() {
        return false;
    }


    /**
     * Called from onResume and onUserInteraction.
     */
    protected void onContentPageInteractedWith() {
        if (isCoachingTrackable()) {
            DatasourceFactory.statsManager(getApplicationContext()).onContentPageInteractedWith();
        }
    }

    /**
     * Called from onPause.
     */
    protected void onContentPageLeft() {
        if (isCoachingTrackable()) {
            DatasourceFactory.statsManager(getApplicationContext()).onContentPageLeft();
        }
    }

    /**
     * The tag lookup keeps a second dialog from being added. The dialog can't be canceled, so it
     * stays until hideSynchronizationDialog dismisses it.
     */
    protected void displaySynchronizationDialog() {
        try {
            if (getSupportFragmentManager().findFragmentByTag("SynchronizationProgressDialogFragment") == null) {
                SynchronizationProgressDialogFragment synchronizationProgressDialogFragment = SynchronizationProgressDialogFragment.newInstance();
                synchronizationProgressDialogFragment.setCancelable(false);
                synchronizationProgressDialogFragment.show(getSupportFragmentManager(), "SynchronizationProgressDialogFragment");
            }
            // Refreshes the options menu even when the dialog was already showing, so menu items
            // can react to the sync state.
            supportInvalidateOptionsMenu();
        } catch (Exception ex) {
            Timber.e("Could not display synchronization dialog");
        }
    }

    /**
     * The instanceof check also covers the case where no fragment has the tag, where the lookup
     * returns null; dismissing allows state loss so it works after state is saved.
     */
    protected void hideSynchronizationDialog() {
        Fragment synchronizationProgressDialog = getSupportFragmentManager().findFragmentByTag("SynchronizationProgressDialogFragment");
        if (synchronizationProgressDialog instanceof SynchronizationProgressDialogFragment) {
            ((SynchronizationProgressDialogFragment) synchronizationProgressDialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Progress goes to the shown dialog through setProgressPercentage and is dropped when none is
     * showing.
     */
    protected void displaySynchronizationDialogProgress(int progress) {
        Fragment synchronizationProgressDialog = getSupportFragmentManager().findFragmentByTag("SynchronizationProgressDialogFragment");
        if (synchronizationProgressDialog instanceof SynchronizationProgressDialogFragment) {
            ((SynchronizationProgressDialogFragment) synchronizationProgressDialog).setProgressPercentage(progress);
        }
    }

}
