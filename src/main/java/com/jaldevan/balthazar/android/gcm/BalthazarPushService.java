/*
 * Turns an incoming Batch push intent into a posted notification whose tap target depends on the
 * payload's deeplink and forceSync values. Work arrives through enqueueWork under a fixed job id
 * and runs in onHandleWork. That method builds the notification, rewrites the deeplink into this
 * app's scheme or keeps it as a web URL, and picks either the launcher intent or a URL intent. The
 * title, forceSync value, postponed deeplink, content id and webview URL reach the opened screen
 * as extras under the public BATCH_ keys. A payload parsing failure is logged and no notification
 * is shown.
 */
package com.jaldevan.balthazar.android.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.WorkaroundJobIntentService;

import com.batch.android.Batch;
import com.batch.android.BatchPushPayload;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.main.DeeplinkUtils;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.IntentUtils;

import timber.log.Timber;

/**
 * Service handling incoming Batch push notifications
 */
public class BalthazarPushService extends WorkaroundJobIntentService {

    /**
     * Extra keys under which onHandleWork passes payload data to the activity opened from the
     * notification.
     */
    public static final String BATCH_FORCE_SYNCHRO = "FORCE_SYNCHRO";
    public static final String BATCH_DEEPLINK_TO_PROCESS_AFTER_SYNCHRO = "BATCH_DEEPLINK_TO_PROCESS_AFTER_SYNCHRO";
    public static final String BATCH_SYNC_CONTENT_ID = "BATCH_SYNC_CONTENT_ID";
    public static final String BATCH_URL_FOR_WEBVIEW = "BATCH_URL_FOR_WEBVIEW";
    public static final String BATCH_NOTIFICATION_TITLE = "BATCH_NOTIFICATION_TITLE";

    /**
     * Keys read from the custom push bundle; a non-empty forceSync value makes the tap open the
     * home deeplink first.
     */
    private static final String PAYLOAD_KEY_FORCE_SYNC = "forceSync";
    private static final String PAYLOAD_KEY_CONTENT_ID = "contentId";
    /**
     * Job id passed on every enqueue of this service; JobIntentService expects the same id for the
     * same service class.
     */
    static final int JOB_ID = 1002;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, BalthazarPushService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        try {
            // Batch decides whether this push should be shown; when it returns false nothing is
            // built or posted.
            if (Batch.Push.shouldDisplayPush(this, intent)) {

                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("msg");

                // Posts on the channel id default_channel; on Android versions with channels the
                // notification only appears if that channel has been created.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default_channel");

                builder.setContentTitle(title).setContentText(message).setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message)).setDefaults(Notification.DEFAULT_ALL);

                // From Lollipop the notification icon is tinted with the theme's main color; older
                // versions use the launcher icon instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Set the small icon depending on the SDK version
                    builder.setSmallIcon(R.drawable.ic_notification)
                            .setColor(AppThemeManager.INSTANCE.getMainColor());
                } else {
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                }

                // Throws ParsingException when the intent holds no valid Batch payload, which
                // skips the rest of this method.
                BatchPushPayload payload = BatchPushPayload.payloadFromReceiverIntent(intent);

                String forceSync = null;
                String contentId = null;
                // Without a custom bundle both values stay null, so no sync extras are added
                // later.
                if (payload.getPushBundle() != null) {
                    forceSync = payload.getPushBundle().getString(PAYLOAD_KEY_FORCE_SYNC);
                    contentId = payload.getPushBundle().getString(PAYLOAD_KEY_CONTENT_ID);
                    if (!TextUtils.isEmpty(forceSync)) {
                        Timber.d("Notification has forceSync payload info : %s", forceSync);
                    }
                }

                // Empty strings mean no tap target and no webview URL; later checks use
                // TextUtils.isEmpty, so empty and null are treated alike.
                String uriToUse = "";
                String urlForWebview = "";

                // The app's deeplink host, used both to recognise bare host deeplinks and to build
                // the home deeplink.
                String deepLinkUrl = getApplicationContext().getString(R.string.app_deeplink_host);
                if(payload.hasDeeplink()){
                    uriToUse = payload.getDeeplink();

                    if (!TextUtils.isEmpty(uriToUse)
                                    && uriToUse.startsWith(deepLinkUrl)) {
                        uriToUse = getString(R.string.app_deeplink_scheme) + "://" + uriToUse;
                    } else if(!TextUtils.isEmpty(uriToUse)
                            && (uriToUse.startsWith("https://") || uriToUse.startsWith("http") || uriToUse.startsWith("www."))) {
                        urlForWebview = uriToUse.startsWith("www") ? "https://" + uriToUse : uriToUse;
                        uriToUse = getString(R.string.app_deeplink_scheme) + "://" + deepLinkUrl + getString(R.string.app_deeplink_home);
                    } else if(!TextUtils.isEmpty(uriToUse) && uriToUse.startsWith(getApplicationContext().getString(R.string.app_deeplink_scheme_prefix))) {
                        // Links starting with the configured scheme prefix are converted by
                        // DeeplinkUtils; any other deeplink is used unchanged.
                        uriToUse = DeeplinkUtils.INSTANCE.transformNomadSchemeDeeplinkToCurrentAppScheme(getApplicationContext(), uriToUse);
                    }
                }

                Intent notifIntent;
                String uriToProcessAfterSync = null;
                // With neither a target nor a sync request the tap just launches the app;
                // getLaunchIntentForPackage may return null, which skips the extras below.
                if (TextUtils.isEmpty(uriToUse) && TextUtils.isEmpty(forceSync)) {
                    notifIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                } else {

                    // A sync request always opens the home deeplink first, and the resolved
                    // deeplink, possibly empty, is kept so it can be handled after the sync.
                    if(!TextUtils.isEmpty(forceSync)) {
                        uriToProcessAfterSync = uriToUse;
                        uriToUse = getString(R.string.app_deeplink_scheme) + "://" + deepLinkUrl + getString(R.string.app_deeplink_home);
                    }

                    notifIntent = IntentUtils.createUrlIntent(uriToUse);
                }

                if(notifIntent != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BATCH_NOTIFICATION_TITLE, title);
                    if(!TextUtils.isEmpty(forceSync)) {
                        bundle.putString(BATCH_FORCE_SYNCHRO, forceSync);

                        // The content id is passed only together with a postponed deeplink.
                        if (!TextUtils.isEmpty(uriToProcessAfterSync)) {
                            bundle.putString(BATCH_DEEPLINK_TO_PROCESS_AFTER_SYNCHRO, uriToProcessAfterSync);
                            bundle.putString(BATCH_SYNC_CONTENT_ID, contentId);
                        }
                    }
                    if (!TextUtils.isEmpty(urlForWebview)) {
                        bundle.putString(BATCH_URL_FOR_WEBVIEW, urlForWebview);
                    }
                    notifIntent.putExtras(bundle);
                }
                // Copies Batch's data from the push intent onto the tap intent.
                Batch.Push.appendBatchData(intent, notifIntent);
                // A random id gives each push its own notification slot and PendingIntent request
                // code, so with FLAG_UPDATE_CURRENT a new push neither replaces an earlier
                // notification nor overwrites its extras, barring a rare collision.
                int notificationId = (int) (Math.random() * Integer.MAX_VALUE);
                PendingIntent intentPending = PendingIntent.getActivity(this, notificationId, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(intentPending);
                NotificationManagerCompat.from(this).notify(notificationId, builder.build());
                // Reports the display to Batch only after the notification has been posted.
                Batch.Push.onNotificationDisplayed(this, intent);
            }
        } catch (BatchPushPayload.ParsingException e) {
            // Only parsing errors are caught here; the push is then dropped without a
            // notification.
            Timber.e("Could not parse Batch Notification ");
        }
    }
}
