/*
 * Broadcast receiver that turns a scheduled local-notification intent into a shown notification
 * and, for repeating alarms, schedules the next occurrence. onReceive reads the request code and
 * timing extras and checks canDisplay. It builds the notification from the text and target intent
 * supplied by LocalNotificationsService, posts it with the request code as its id and logs it to
 * analytics. Finally it hands the next trigger time back to LocalNotificationsService.
 */
package com.jaldevan.balthazar.android.core.localNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to -1 when the extra is missing; only positive codes are handled, so such
        // intents are ignored.
        int requestCode = intent.getIntExtra("LOCAL_NOTIFICATION_REQUEST_CODE", -1);
        long triggerTime = intent.getLongExtra("LOCAL_NOTIFICATION_REPEAT_TRIGGER_FIRST", -1);//Case of repeating alarm

        if(requestCode > 0 && canDisplay(context, requestCode)) {
            Notification notification = notification(context, requestCode, triggerTime, intent);
            if(notification != null){
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Using the request code as id means a new notification with the same code
                // replaces the one already shown.
                notificationManager.notify(requestCode, notification);
                AnalyticsUtils.trackSendLocalNotification(DatasourceFactory.analyticsManager(context));
            }

            long repeatInterval = intent.getLongExtra("LOCAL_NOTIFICATION_REPEAT_INTERVAL", -1);//Case of repeating alarm
            // Rescheduling depends only on canDisplay, not on whether a notification was built;
            // e.g. trigger 1000 and interval 60000 schedule the next alarm at 61000.
            if(repeatInterval > 0){
                LocalNotificationsService localNotificationsService = new LocalNotificationsService(context);
                localNotificationsService.createLocalRepeatingNotification(requestCode, triggerTime + repeatInterval, repeatInterval);
            }
        }
    }

    private Notification notification(final Context context, int requestCode, long triggerTime, final Intent mainIntent) {
        String title = LocalNotificationsService.notificationTitle(context, requestCode);
        String descParam = mainIntent.getStringExtra("EXTRA_PARAMETER_FOR_DESCRIPTION_LABEL");
        String desc = LocalNotificationsService.notificationDesc(context, requestCode, descParam);
        //Can be null
        Intent openAppIntent = LocalNotificationsService.notificationIntent(context, requestCode);
        String optionnalCustomId = mainIntent.getStringExtra("EXTRA_CONTENT_ID");
        // The presence of the extra, not its value, selects the content-specific intent, so a null
        // content id still takes this path.
        if(mainIntent.hasExtra("EXTRA_CONTENT_ID")){
            openAppIntent = LocalNotificationsService.notificationIntent(context, requestCode, optionnalCustomId);
        }

        // Without a description or a target intent nothing is shown, and the caller skips posting
        // and analytics.
        if(desc == null || openAppIntent == null){
            return null;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel");
        builder.setContentTitle(title);
        builder.setContentText(desc);
        builder.setContentInfo(desc);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(desc));
        builder.setAutoCancel(true);
        builder.setChannelId("default_channel");

        // Without a positive trigger time the notification keeps the builder's default timestamp.
        if(triggerTime > 0){
            //Replace by exact time, with or without repeat
            builder.setWhen(triggerTime);
        }

        openAppIntent.putExtra("EXTRA_LOCAL_NOTIFICATION_TITLE", title);

        // Lollipop and later get the notification icon tinted with the app color; older versions
        // use the launcher icon.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification)
                    .setColor(ContextCompat.getColor(context, R.color.colorApp));
        }else{
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        // FLAG_UPDATE_CURRENT, with the request code as the pending intent's request code, makes a
        // pending intent for the same code take the newest extras, such as the title added above.
        builder.setContentIntent(PendingIntent.getActivity(context, requestCode, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        return builder.build();
    }

    /**
     * Request codes 10005 and 10014 are suppressed whenever the business data source reports
     * sponsor infos; every other code may be shown.
     */
    private boolean canDisplay(final Context context, int requestCode){
        //These local notifications are only shown in non sponsor mode
        if(10005 == requestCode
                || 10014 == requestCode){
            return !DatasourceFactory.businessDataSource(context).hasSponsorInfos();
        }
        //Other case
        return true;
    }
}
