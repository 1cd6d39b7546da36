/*
 * Schedules and cancels the app's local reminder notifications through AlarmManager, and maps each
 * integer request code to a title, a message and a tap target. Each alarm is a broadcast to
 * LocalNotificationReceiver whose PendingIntent is keyed by the request code, so one type has one
 * live alarm and arming it again replaces the earlier one. manageLocalNotifications is the startup
 * entry point: on an I/O thread it creates the notification channel, re-arms the fixed-delay
 * reminders and restores the content-based reminders stored through RealmManager. The public
 * schedule and remove pairs keep those stored records, each a list of content ids for one type and
 * fire time, in step with the armed alarms. Every method that sets an alarm first checks one
 * boolean resource that can switch the whole feature off.
 */
package com.jaldevan.balthazar.android.core.localNotifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.counter.CounterManager;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.storage.database.RealmManager;
import com.jaldevan.balthazar.android.core.model.notifications.LocalNotification;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.IntentUtils;
import com.jaldevan.balthazar.android.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Holds a Context and its AlarmManager for the instance methods, while the static helpers only
 * need a Context passed in and can be called without an instance.
 */
public class LocalNotificationsService {

    /**
     * Channel id used by createDefaultChannel; it is public so code that builds the notification
     * can post to the same channel.
     */
    public static final String CHANNEL_DEFAULT = "default_channel";

    //constants
    private static final int LOCAL_NOTIFICATION_TRAINING_REMINDER_CODE = 3001;
    /**
     * Codes from LOCAL_NOTIFICATION_TRAINING_REMINDER_CODE to this value inclusive, 3001 to 3008,
     * form one range of eight codes that the title and message helpers treat alike and that
     * scheduleLocalNotificationsForTraining walks through.
     */
    private static final int LOCAL_NOTIFICATION_TRAINING_REMINDER_CODE_RANGE_END = 3008;
    /**
     * Each code below is both the PendingIntent request code of its alarm and the key that
     * notificationTitle, notificationDesc and notificationDeeplink switch on, so the values must
     * stay distinct and outside the 3001 to 3008 range.
     */
    private static final int LOCAL_NOTIFICATION_WELCOME_REQUEST_CODE = 10000;
    private static final int LOCAL_NOTIFICATION_DAY7_REQUEST_CODE = 10001;
    private static final int LOCAL_NOTIFICATION_DAY14_REQUEST_CODE = 10002;
    private static final int LOCAL_NOTIFICATION_DAY30_REQUEST_CODE = 10003;
    private static final int LOCAL_NOTIFICATION_TEST_NOT_FINISHED = 6000;
    private static final int LOCAL_NOTIFICATION_QUIZ_NOT_FINISHED = 5000;
    private static final int LOCAL_NOTIFICATION_PROFILING_NOT_FINISHED_REQUEST_CODE = 10006;
    public static final int LOCAL_NOTIFICATION_PARTNER_REQUEST_CODE = 10005;
    public static final int LOCAL_NOTIFICATION_PARTNER_AGENDA_REQUEST_CODE = 10014;
    public static final int INCOMING_LEVELUP_UP_POINTS = 50;
    private static final int LOCAL_NOTIFICATION_JOB_TEST_REQUEST_CODE = 10007;
    private static final int LOCAL_NOTIFICATION_PODCAST_REQUEST_CODE = 10008;
    private static final int LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY2 = 10009;
    private static final int LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY4 = 10010;
    private static final int LOCAL_NOTIFICATION_VIEW_SPONSOR_WITHOUT_RGPD = 10011;
    private static final int LOCAL_NOTIFICATION_SHARE = 10012;
    private static final int LOCAL_NOTIFICATION_INCOMING_LEVELUP = 10013;
    private static final int LOCAL_NOTIFICATION_QUIZ_FIELD_ALMOST_FINISHED = 7000;
    private static final int LOCAL_NOTIFICATION_COURSE_FIELD_ALMOST_FINISHED = 8000;

    /**
     * Delays below are in seconds, because createLocalNotification adds them with Calendar.SECOND;
     * 86400 seconds is 24 hours.
     */
    private int ONE_DAY_TIME_INTERVAL = 86400;
    private int LOCAL_NOTIFICATION_WELCOME_TIME_INTERVAL = 1 * ONE_DAY_TIME_INTERVAL;
    /**
     * 4 days is 4 * 86400 = 345600 seconds; this delay is not passed to any scheduling call in
     * this class.
     */
    private int LOCAL_NOTIFICATION_DAY4_TIME_INTERVAL = 4 * ONE_DAY_TIME_INTERVAL;
    /**
     * 7 * 86400 = 604800 seconds, added to the current time when the day 7 reminder is armed.
     */
    private int LOCAL_NOTIFICATION_DAY7_TIME_INTERVAL = 7 * ONE_DAY_TIME_INTERVAL;
    private int LOCAL_NOTIFICATION_DAY14_TIME_INTERVAL = 14 * ONE_DAY_TIME_INTERVAL;
    private int LOCAL_NOTIFICATION_DAY30_TIME_INTERVAL = 30 * ONE_DAY_TIME_INTERVAL;
    /**
     * The partner reminder fires 10 days, 864000 seconds, after it is armed, and the agenda
     * reminder below 15 days, 1296000 seconds.
     */
    private int LOCAL_NOTIFICATION_PARTNER_TIME_INTERVAL = 10 * ONE_DAY_TIME_INTERVAL;
    private int LOCAL_NOTIFICATION_PARTNER_AGENDA_TIME_INTERVAL = 15 * ONE_DAY_TIME_INTERVAL;
    /**
     * 13 minutes converted to seconds gives 780, cast to int to match the other delays.
     */
    private int LOCAL_NOTIFICATION_PROFILING_NOT_FINISHED_TIME_INTERVAL = (int) TimeUnit.MINUTES.toSeconds(13);

    /**
     * Notification channels exist only from Android O (API 26), so older versions skip this and
     * post without a channel; the channel is high importance with lights, a red light colour, a
     * badge and vibration.
     */
    private static void createDefaultChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.notificationSettings_channel_default_name);
            String channelDescription = context.getString(R.string.notificationSettings_channel_default_description);
            final NotificationChannel channel = new NotificationChannel(CHANNEL_DEFAULT, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);

            // getSystemService may return null, so the channel is registered only when a
            // NotificationManager is found.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Maps a request code to a localized title; the whole training range shares one title and any
     * unlisted code yields null, so callers must handle a missing title.
     */
    static protected String notificationTitle(Context context, int localNotificationRequestCode) {
        // Range check comes before the switch because a switch cannot match a span of values; for
        // example 3005 lies in the range and gets the reminder title.
        if (localNotificationRequestCode >= LOCAL_NOTIFICATION_TRAINING_REMINDER_CODE &&
                localNotificationRequestCode <= LOCAL_NOTIFICATION_TRAINING_REMINDER_CODE_RANGE_END) {
            return context.getString(R.string.localNotification_training_planning_reminder_title);
        } else {
            switch (localNotificationRequestCode) {
                case LOCAL_NOTIFICATION_WELCOME_REQUEST_CODE:
                    // The welcome title is a format string filled with the app label read from the
                    // PackageManager, so it follows whatever label the installed package has.
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    return context.getString(R.string.localNotification_welcomeNotif_title, context.getPackageManager().getApplicationLabel(applicationInfo));
                case LOCAL_NOTIFICATION_DAY7_REQUEST_CODE:
                    return context.getString(R.string.localNotification_day7_title);
                case LOCAL_NOTIFICATION_DAY14_REQUEST_CODE:
                    return context.getString(R.string.localNotification_day14_title);
                case LOCAL_NOTIFICATION_DAY30_REQUEST_CODE:
                    return context.getString(R.string.localNotification_day30_title);
                case LOCAL_NOTIFICATION_QUIZ_NOT_FINISHED:
                    return context.getString(R.string.localNotification_quizNotFinished_title);
                case LOCAL_NOTIFICATION_TEST_NOT_FINISHED:
                    return context.getString(R.string.localNotification_testNotFinished_title);
                case LOCAL_NOTIFICATION_QUIZ_FIELD_ALMOST_FINISHED:
                    return context.getString(R.string.localNotification_disciplineQuizzesAlmostCompleted_title);
                case LOCAL_NOTIFICATION_COURSE_FIELD_ALMOST_FINISHED:
                    return context.getString(R.string.localNotification_disciplineCoursesAlmostCompleted_title);
                case LOCAL_NOTIFICATION_PROFILING_NOT_FINISHED_REQUEST_CODE:
                    return context.getString(R.string.localNotification_profiling_not_finished_title);
                case LOCAL_NOTIFICATION_PARTNER_REQUEST_CODE:
                    return context.getString(R.string.localNotification_partner_title);
                case LOCAL_NOTIFICATION_PARTNER_AGENDA_REQUEST_CODE:
                    return context.getString(R.string.localNotification_events_title);
                case LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY2:
                    return context.getString(R.string.localNotification_profiling_without_schoolContactAcceptance_day2_title);
                case LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY4:
                    return context.getString(R.string.localNotification_profiling_without_schoolContactAcceptance_day4_title);
                case LOCAL_NOTIFICATION_VIEW_SPONSOR_WITHOUT_RGPD:
                    return context.getString(R.string.localNotification_view_sponsor_without_schoolContactAcceptance_title);
                case LOCAL_NOTIFICATION_SHARE:
                    return context.getString(R.string.localNotification_share_title);
                case LOCAL_NOTIFICATION_INCOMING_LEVELUP:
                    return context.getString(R.string.localNotification_incomingLevelUp_title);
                // Codes with no title, such as an unknown value, fall here and return null.
                default:
                    return null;
            }
        }
    }

    /**
     * Builds the message for a code in the same way as notificationTitle;
     * descriptionFormatParameter is used only by the two field-almost-finished cases, where it
     * fills the format argument of the string, and is ignored for every other code.
     */
    static protected String notificationDesc(Context context, int localNotificationRequestCode, String descriptionFormatParameter) {
        if (localNotificationRequestCode >= LOCAL_NOTIFICATION_TRAINING_REMINDER_CODE &&
                localNotificationRequestCode <= LOCAL_NOTIFICATION_TRAINING_REMINDER_CODE_RANGE_END) {
            return context.getString(R.string.localNotification_training_planning_reminder_message);
        } else {
            // Apart from the training range, each case passes two string resources, a plain one
            // and a no_smiley one, to UIUtils.getLabelWithSmiley, which chooses which one to
            // return.
            switch (localNotificationRequestCode) {
                case LOCAL_NOTIFICATION_WELCOME_REQUEST_CODE:
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_welcomeNotif_message, R.string.localNotification_welcomeNotif_message_no_smiley, context.getPackageManager().getApplicationLabel(applicationInfo));
                case LOCAL_NOTIFICATION_DAY7_REQUEST_CODE:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_day7_message, R.string.localNotification_day7_message_no_smiley);
                case LOCAL_NOTIFICATION_DAY14_REQUEST_CODE:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_day14_message, R.string.localNotification_day14_message_no_smiley);
                case LOCAL_NOTIFICATION_DAY30_REQUEST_CODE:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_day30_message, R.string.localNotification_day30_message_no_smiley);
                case LOCAL_NOTIFICATION_QUIZ_NOT_FINISHED:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_quizNotFinished_message, R.string.localNotification_quizNotFinished_message_no_smiley);
                case LOCAL_NOTIFICATION_TEST_NOT_FINISHED:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_testNotFinished_message, R.string.localNotification_testNotFinished_message_no_smiley);
                // Here the discipline label stored with the notification becomes the format
                // argument of the message.
                case LOCAL_NOTIFICATION_QUIZ_FIELD_ALMOST_FINISHED:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_disciplineQuizzesAlmostCompleted_message, R.string.localNotification_disciplineQuizzesAlmostCompleted_message_no_smiley, descriptionFormatParameter);
                case LOCAL_NOTIFICATION_COURSE_FIELD_ALMOST_FINISHED:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_disciplineCoursesAlmostCompleted_message, R.string.localNotification_disciplineCoursesAlmostCompleted_message_no_smiley, descriptionFormatParameter);
                case LOCAL_NOTIFICATION_PROFILING_NOT_FINISHED_REQUEST_CODE:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_profiling_not_finished, R.string.localNotification_profiling_not_finished_no_smiley);
                case LOCAL_NOTIFICATION_PARTNER_REQUEST_CODE:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_partner_message, R.string.localNotification_partner_message_no_smiley);
                case LOCAL_NOTIFICATION_PARTNER_AGENDA_REQUEST_CODE:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_events_message, R.string.localNotification_events_message);
                case LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY2:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_profiling_without_schoolContactAcceptance_day2_message, R.string.localNotification_profiling_without_schoolContactAcceptance_day2_message_no_smiley);
                case LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY4:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_profiling_without_schoolContactAcceptance_day4_message, R.string.localNotification_profiling_without_schoolContactAcceptance_day4_message_no_smiley);
                case LOCAL_NOTIFICATION_VIEW_SPONSOR_WITHOUT_RGPD:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_view_sponsor_without_schoolContactAcceptance_message, R.string.localNotification_view_sponsor_without_schoolContactAcceptance_message_no_smiley);
                case LOCAL_NOTIFICATION_SHARE:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_share_message, R.string.localNotification_share_message_no_smiley);
                case LOCAL_NOTIFICATION_INCOMING_LEVELUP:
                    return UIUtils.getLabelWithSmiley(context, R.string.localNotification_incomingLevelUp_message, R.string.localNotification_incomingLevelUp_message_no_smiley);
                // Unknown codes yield null, the same as in notificationTitle.
                default:
                    return null;
            }
        }
    }

    /**
     * Builds a deep link as scheme "://" host path from string resources; a null result makes
     * notificationIntent fall back to opening the app's launch activity.
     */
    private static String notificationDeeplink(Context context, int localNotificationRequestCode) {
        switch (localNotificationRequestCode) {
            case LOCAL_NOTIFICATION_DAY7_REQUEST_CODE:
            case LOCAL_NOTIFICATION_DAY14_REQUEST_CODE:
            case LOCAL_NOTIFICATION_DAY30_REQUEST_CODE:
            // Of the training range only its first code, 3001, is listed here, so codes 3002 to
            // 3008 reach the default case and return null.
            case LOCAL_NOTIFICATION_TRAINING_REMINDER_CODE:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_course_and_quiz_path);
            case LOCAL_NOTIFICATION_QUIZ_NOT_FINISHED:
                // This path is a format string; notificationIntent fills its placeholder with the
                // course id before building the intent.
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_quiz_path_string_format);
            case LOCAL_NOTIFICATION_TEST_NOT_FINISHED:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_testing_path_string_format);
            case LOCAL_NOTIFICATION_QUIZ_FIELD_ALMOST_FINISHED:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_quiz_path_string_format);
            case LOCAL_NOTIFICATION_COURSE_FIELD_ALMOST_FINISHED:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_course_path_string_format);
            // Returns null on purpose so that tapping this reminder just opens the app.
            case LOCAL_NOTIFICATION_PROFILING_NOT_FINISHED_REQUEST_CODE:
                return null;
            case LOCAL_NOTIFICATION_PARTNER_REQUEST_CODE:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_sponsorinfos_path);
            case LOCAL_NOTIFICATION_PARTNER_AGENDA_REQUEST_CODE:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_events_path);
            case LOCAL_NOTIFICATION_INCOMING_LEVELUP:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_course_and_quiz_path);
            case LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY2:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_sponsorinfos_path);
            case LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY4:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_profile_path);
            case LOCAL_NOTIFICATION_VIEW_SPONSOR_WITHOUT_RGPD:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_profile_path);
            case LOCAL_NOTIFICATION_SHARE:
                return context.getString(R.string.app_deeplink_scheme) + "://" + context.getString(R.string.app_deeplink_host) + context.getString(R.string.app_deeplink_appShare_path);
            // Codes not listed, including the welcome code, return null and so open the launch
            // activity.
            default:
                return null;
        }
    }

    /**
     * Resolves the deep link for a code and, when the link contains one of the three format paths
     * (quiz, course or testing), formats it with formatParameter; for example a quiz-not-finished
     * link gets the course id put into its placeholder.
     */
    static protected Intent notificationIntent(Context context, int localNotificationRequestCode, String formatParameter) {

        String deeplinkUrl = notificationDeeplink(context, localNotificationRequestCode);
        // The check looks for the unformatted path text inside the built URL, which only matches
        // the cases that appended that same resource, so plain paths are never passed to
        // String.format.
        if (deeplinkUrl != null && (deeplinkUrl.contains(context.getString(R.string.app_deeplink_quiz_path_string_format)) || deeplinkUrl.contains(context.getString(R.string.app_deeplink_course_path_string_format)) || deeplinkUrl.contains(context.getString(R.string.app_deeplink_testing_path_string_format))))
            deeplinkUrl = String.format(deeplinkUrl, formatParameter);

        // A null or empty link falls back to the package launch intent; otherwise IntentUtils
        // turns the URL into an intent.
        if (TextUtils.isEmpty(deeplinkUrl))
            return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        else
            return IntentUtils.createUrlIntent(deeplinkUrl);
    }


    /**
     * Extra key under which createNotificationIntent stores the request code, so the broadcast
     * receiver can tell which reminder fired.
     */
    protected static final String LOCAL_NOTIFICATION_REQUEST_CODE = "LOCAL_NOTIFICATION_REQUEST_CODE";
    public static final String EXTRA_LOCAL_NOTIFICATION_TITLE = "EXTRA_LOCAL_NOTIFICATION_TITLE";
    /**
     * Extras set only by createLocalRepeatingNotification, holding the first trigger time and the
     * interval in milliseconds.
     */
    protected static final String LOCAL_NOTIFICATION_REPEAT_INTERVAL = "LOCAL_NOTIFICATION_REPEAT_INTERVAL";
    protected static final String LOCAL_NOTIFICATION_REPEAT_TRIGGER_FIRST = "LOCAL_NOTIFICATION_REPEAT_TRIGGER_FIRST";
    /**
     * Content id extra, set for content-based reminders to the first id in the stored record.
     */
    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    /**
     * Extra holding the discipline label that notificationDesc uses as the format argument of the
     * message.
     */
    public static final String EXTRA_PARAMETER_FOR_DESCRIPTION_LABEL = "EXTRA_PARAMETER_FOR_DESCRIPTION_LABEL";
    private Context context;
    private AlarmManager alarmManager;

    /**
     * The AlarmManager is fetched once here and reused by every method that arms or cancels an
     * alarm.
     */
    public LocalNotificationsService(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Cancels any alarm for this code and arms a new one that fires the given number of seconds
     * from now.
     */
    private void scheduleLocalNotification(int localNotificationRequestCode, int seconds) {
        if (!isLocalNotificationEnabled(localNotificationRequestCode)) {
            return;
        }

        // Cancelling first leaves one alarm for this code; the following create would replace a
        // matching alarm anyway.
        deleteLocalNotificationAlarm(localNotificationRequestCode);

        createLocalNotification(localNotificationRequestCode, seconds);
    }

    /**
     * Arms a one-shot alarm a relative number of seconds from now, carrying only the request code
     * extra.
     */
    private void createLocalNotification(int localNotificationRequestCode, int seconds) {
        if (!isLocalNotificationEnabled(localNotificationRequestCode)) {
            return;
        }

        // Alarme système
        Intent systemAlarmIntent = createNotificationIntent(localNotificationRequestCode);
        // The request code doubles as the PendingIntent identity, and FLAG_UPDATE_CURRENT updates
        // the extras of an existing matching PendingIntent instead of making a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localNotificationRequestCode, systemAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Heure déclenchement
        Calendar calendar = Calendar.getInstance();
        // Fire time is the current wall-clock time plus the delay; for example 604800 seconds
        // gives the same time of day seven days later.
        calendar.add(Calendar.SECOND, seconds);

        // From API 19 set() may be batched and delayed by the system, so setExact is used to fire
        // close to the requested time; RTC_WAKEUP takes wall-clock milliseconds and wakes the
        // device.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Same as createLocalNotification but takes an absolute fire time in milliseconds since the
     * epoch; a time already in the past makes AlarmManager fire right away.
     */
    private void createLocalNotificationForTime(int localNotificationRequestCode, long time) {
        if (!isLocalNotificationEnabled(localNotificationRequestCode)) {
            return;
        }

        // Alarme système
        Intent systemAlarmIntent = createNotificationIntent(localNotificationRequestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localNotificationRequestCode, systemAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * Called on each run of doManageLocalNotifications, so the day 7 and day 14 alarms are pushed
     * forward to 7 and 14 days after the latest run.
     */
    private void scheduleLocalNotificationsForInactivity() {
        scheduleLocalNotificationForDay7();
        scheduleLocalNotificationForDay14();
    }

    /**
     * Runs doManageLocalNotifications once on an RxJava I/O thread and logs the outcome on the
     * main thread; the call returns at once and the Disposable is not kept, so the work cannot be
     * cancelled from here.
     */
    public void manageLocalNotifications(boolean scheduleTrainingReminders) {
        // Work runs inside Observable.create, so an exception thrown by doManageLocalNotifications
        // reaches onError instead of the caller.
        final Observable<Boolean> ob = Observable.create(emitter -> {
            doManageLocalNotifications(scheduleTrainingReminders);
            emitter.onNext(true);
            emitter.onComplete();
        });

        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Boolean aBoolean) {

                    }

                    // Only a fixed message is logged; the Throwable is not passed to Timber.
                    @Override
                    public void onError(Throwable throwable) {
                        Timber.e("Error while initializing local notifications");
                    }

                    @Override
                    public void onComplete() {
                        Timber.i("Finished initializing local notifications");
                    }
                });
    }

    /**
     * Order matters: the channel is created before any alarm so posts on API 26+ have a channel,
     * the feature switch is checked next, then fixed-delay reminders are re-armed, and stored
     * content reminders are restored after the first-launch set.
     */
    private void doManageLocalNotifications(boolean scheduleTrainingReminders) {
        // Channel creation happens even when local notifications are switched off, because it
        // comes before the enabled check.
        createDefaultChannel(context);

        // The code passed here plays no part in the result, which comes only from the boolean
        // resource.
        if (!isLocalNotificationEnabled(0)) {
            return;
        }

        scheduleLocalNotificationsForInactivity();
        // The day 30 alarm is cancelled on every run and re-armed below only when the first-launch
        // flag is false.
        deleteLocalNotificationForDay30AfterFirstInstalling();

        // Reads the first-launch flag directly by its preference key with false as default; this
        // method only reads it, so whatever sets it decides when the first-launch reminders stop
        // being armed.
        Boolean hasLaunchedOnce = SharedPreferencesUtils.getSharedPreferences(context).getBoolean("com.jaldevan.balthazar.android.core.application.HasLaunchedOnce", false);
        if (!hasLaunchedOnce) {
            scheduleLocalNotificationForWelcome();
            scheduleLocalNotificationForDay30AfterFirstInstalling();
            scheduleLocalNotificationForPartner();
        }

        // Runs on every call; each branch inside depends on CounterManager state and the sponsor
        // data.
        scheduleLocalNotificationProifilingWithoutContactAcceptance();

        restoreLocalNotificationsFromDatabase();
        // Fires the share reminder right away only when the open count matches exactly, as checked
        // in scheduleLocalNotificationForSharing.
        scheduleLocalNotificationForSharing();

        // When false, the alarms for the training range are left as they are.
        if (scheduleTrainingReminders) {
            scheduleLocalNotificationsForTraining();
        }
    }

    /**
     * Arms the welcome reminder one day, 86400 seconds, from now, after cancelling any earlier
     * welcome alarm.
     */
    private void scheduleLocalNotificationForWelcome() {
        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_WELCOME_REQUEST_CODE);
        createLocalNotification(LOCAL_NOTIFICATION_WELCOME_REQUEST_CODE, LOCAL_NOTIFICATION_WELCOME_TIME_INTERVAL);
    }


    /**
     * Cancels the three alarms tied to the contact-acceptance flow; stored records are not touched
     * because these reminders have none.
     */
    public void deleteLocalNotificationsWithoutContactAcceptance() {
        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY2);
        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY4);
        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_VIEW_SPONSOR_WITHOUT_RGPD);
    }

    /**
     * Skipped entirely for the flavor where FlavorUtils.isAppTestsConcours() is true.
     */
    public void scheduleLocalNotificationSponsorViewedWithoutContactAcceptance() {
        if (FlavorUtils.isAppTestsConcours()) {
            return;
        }

        // The stored value is used as an absolute fire time in milliseconds, and 0 or below means
        // there is nothing to arm.
        if (CounterManager.getInstance(context).profilingRGPDCounterManager().getLastSponsorViewSchoolContactAcceptance() > 0) {
            deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_VIEW_SPONSOR_WITHOUT_RGPD);
            // Reads the timestamp from CounterManager a second time and passes it as the alarm
            // time.
            createLocalNotificationForTime(LOCAL_NOTIFICATION_VIEW_SPONSOR_WITHOUT_RGPD, CounterManager.getInstance(context).profilingRGPDCounterManager().getLastSponsorViewSchoolContactAcceptance());
        }
    }

    /**
     * For each of the day 2 and day 4 reminders, arms an alarm at the timestamp held by the
     * counter manager and then calls its consume method, provided the counter says to consume and
     * there is no sponsor info.
     */
    public void scheduleLocalNotificationProifilingWithoutContactAcceptance() {
        if (FlavorUtils.isAppTestsConcours()) {
            return;
        }

        // True when hasSponsorInfos() returns false; both branches below require it.
        boolean isLocalSponsor = !DatasourceFactory.businessDataSource(context).hasSponsorInfos();

        if (CounterManager.getInstance(context).profilingRGPDCounterManager().shouldConsumeCounterDay2() && isLocalSponsor) {
            deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY2);
            createLocalNotificationForTime(LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY2, CounterManager.getInstance(context).profilingRGPDCounterManager().getLastProfilingWithoutSchoolContactAcceptanceTimestamp2());
            // Consume is called only after the alarm is armed, so it marks a counter that has
            // already produced an alarm.
            CounterManager.getInstance(context).profilingRGPDCounterManager().consumeCounterDay2();
        }
        // Checked on its own, so the day 2 and day 4 reminders can both be armed in one call.
        if (CounterManager.getInstance(context).profilingRGPDCounterManager().shouldConsumeCounterDay4() && isLocalSponsor) {
            deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY4);
            createLocalNotificationForTime(LOCAL_NOTIFICATION_PROFILING_WITHOUT_RGPD_DAY4, CounterManager.getInstance(context).profilingRGPDCounterManager().getLastProfilingWithoutSchoolContactAcceptanceTimestamp4());
            CounterManager.getInstance(context).profilingRGPDCounterManager().consumeCounterDay4();
        }
    }

    /**
     * Re-arms the day 7 inactivity reminder 604800 seconds from now.
     */
    private void scheduleLocalNotificationForDay7() {
        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_DAY7_REQUEST_CODE);
        createLocalNotification(LOCAL_NOTIFICATION_DAY7_REQUEST_CODE, LOCAL_NOTIFICATION_DAY7_TIME_INTERVAL);
    }

    /**
     * Re-arms the day 14 inactivity reminder 1209600 seconds from now.
     */
    private void scheduleLocalNotificationForDay14() {
        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_DAY14_REQUEST_CODE);
        createLocalNotification(LOCAL_NOTIFICATION_DAY14_REQUEST_CODE, LOCAL_NOTIFICATION_DAY14_TIME_INTERVAL);
    }

    /**
     * Arms the day 30 reminder 2592000 seconds from now, except in the flavor excluded by
     * FlavorUtils.
     */
    private void scheduleLocalNotificationForDay30AfterFirstInstalling() {
        if (FlavorUtils.isAppTestsConcours()) {
            return;
        }

        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_DAY30_REQUEST_CODE);
        createLocalNotification(LOCAL_NOTIFICATION_DAY30_REQUEST_CODE, LOCAL_NOTIFICATION_DAY30_TIME_INTERVAL);
    }

    /**
     * Cancels only the alarm; no stored record exists for this type.
     */
    private void deleteLocalNotificationForDay30AfterFirstInstalling() {
        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_DAY30_REQUEST_CODE);
    }

    /**
     * Arms two reminders at 10 and 15 days from now, one per code, each after cancelling its
     * earlier alarm; skipped for the excluded flavor.
     */
    private void scheduleLocalNotificationForPartner() {
        if (FlavorUtils.isAppTestsConcours()) {
            return;
        }

        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_PARTNER_REQUEST_CODE);
        createLocalNotification(LOCAL_NOTIFICATION_PARTNER_REQUEST_CODE, LOCAL_NOTIFICATION_PARTNER_TIME_INTERVAL);

        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_PARTNER_AGENDA_REQUEST_CODE);
        createLocalNotification(LOCAL_NOTIFICATION_PARTNER_AGENDA_REQUEST_CODE, LOCAL_NOTIFICATION_PARTNER_AGENDA_TIME_INTERVAL);
    }

    /**
     * Replaces any pending profiling reminder with one 780 seconds from now, so each call pushes
     * it back to 13 minutes after the latest call.
     */
    public void scheduleLocalNotificationForProfilingNotFinished() {
        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_PROFILING_NOT_FINISHED_REQUEST_CODE);
        createLocalNotification(LOCAL_NOTIFICATION_PROFILING_NOT_FINISHED_REQUEST_CODE, LOCAL_NOTIFICATION_PROFILING_NOT_FINISHED_TIME_INTERVAL);
    }

    /**
     * Builds the broadcast intent for an alarm: an action made from the package name, an explicit
     * receiver class, the default category and the request code extra.
     */
    private Intent createNotificationIntent(int localNotificationRequestCode) {
        // Action, class and category must match the intent built in deleteLocalNotificationAlarm,
        // because PendingIntent matching compares these fields and ignores extras.
        Intent systemAlarmIntent = new Intent(context.getPackageName() + ".DISPLAY_NOTIFICATION");
        systemAlarmIntent.setClass(context, LocalNotificationReceiver.class);
        systemAlarmIntent.addCategory(Intent.CATEGORY_DEFAULT);
        systemAlarmIntent.putExtra(LOCAL_NOTIFICATION_REQUEST_CODE, localNotificationRequestCode);
        return systemAlarmIntent;
    }

    /**
     * Arms one exact alarm at triggerFirst, an absolute time in milliseconds; the interval is only
     * stored as an extra and no repeating AlarmManager API is used here.
     */
    public void createLocalRepeatingNotification(int localNotificationRequestCode, long triggerFirst, long repeatInterval) {
        if (!isLocalNotificationEnabled(localNotificationRequestCode)) {
            return;
        }

        Intent notificationIntent = createNotificationIntent(localNotificationRequestCode);
        notificationIntent.putExtra(LOCAL_NOTIFICATION_REPEAT_TRIGGER_FIRST, triggerFirst);
        notificationIntent.putExtra(LOCAL_NOTIFICATION_REPEAT_INTERVAL, repeatInterval);
        // Shares the request code identity with the other methods, so this replaces any pending
        // alarm for the same code.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, localNotificationRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerFirst, broadcast);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerFirst, broadcast);
    }

    /**
     * Resolves the tap intent like the three-argument overload but without filling a format
     * placeholder in the link.
     */
    static protected Intent notificationIntent(Context context, int localNotificationRequestCode) {

        String deeplinkUrl = notificationDeeplink(context, localNotificationRequestCode);
        if (TextUtils.isEmpty(deeplinkUrl))
            return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        else
            return IntentUtils.createUrlIntent(deeplinkUrl);
    }


    /**
     * Cancels the 13-minute profiling reminder if it is still pending.
     */
    public void deleteLocalNotificationForProfilingNotFinished() {
        deleteLocalNotificationAlarm(LOCAL_NOTIFICATION_PROFILING_NOT_FINISHED_REQUEST_CODE);
    }

    /**
     * Reads how many times the app was opened since the first quiz was finished and arms the share
     * reminder for the current time when that count is 3.
     */
    public void scheduleLocalNotificationForSharing() {

        int appOpenedSinceFirstQuizFinishedCount = SharedPreferencesUtils.getInstance(context).getAppOpenedSinceFirstQuizFinishedCount();

        if (appOpenedSinceFirstQuizFinishedCount == 3) {
            // The fire time is the current time, so AlarmManager delivers it right away instead of
            // at a later moment.
            createLocalNotificationForTime(LOCAL_NOTIFICATION_SHARE, System.currentTimeMillis());
        }
    }

    /**
     * Walks every code from 3001 to 3008 and cancels its alarm; no new alarms are armed in this
     * method.
     */
    public void scheduleLocalNotificationsForTraining() {
        for (int i = LOCAL_NOTIFICATION_TRAINING_REMINDER_CODE; i <= LOCAL_NOTIFICATION_TRAINING_REMINDER_CODE_RANGE_END; i++) {
            deleteLocalNotificationAlarm(i);
        }
    }

    /**
     * Cancels the alarm for a code by rebuilding a matching PendingIntent; the intent needs no
     * extras since extras play no part in PendingIntent matching.
     */
    private void deleteLocalNotificationAlarm(int localNotificationRequestCode) {

        Intent systemAlarmIntent = new Intent(context.getPackageName() + ".DISPLAY_NOTIFICATION");
        systemAlarmIntent.setClass(context, LocalNotificationReceiver.class);
        systemAlarmIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // getBroadcast creates a PendingIntent if none exists yet, so this also works, with
        // nothing to cancel, for a code that was never armed.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localNotificationRequestCode, systemAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Drops one course from the quiz-not-finished record for the fire time one day from now, the
     * same time its scheduling method passes.
     */
    public void removeQuizNotFinishedNotification(String courseObjectId) {
        removeLocalNotification(LOCAL_NOTIFICATION_QUIZ_NOT_FINISHED, courseObjectId, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1), null);
    }

    public void removeTestNotFinishedNotification(String courseObjectId) {
        removeLocalNotification(LOCAL_NOTIFICATION_TEST_NOT_FINISHED, courseObjectId, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1), null);
    }

    /**
     * Passes a null course id, so removeLocalNotification deletes the whole record for the
     * discipline and cancels its alarm.
     */
    public void removeLastQuizInDisiciplineNotFinishedNotification(String disciplineObjectLabel) {
        removeLocalNotification(LOCAL_NOTIFICATION_QUIZ_FIELD_ALMOST_FINISHED, null, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1), disciplineObjectLabel);
    }

    public void removeLastCourseInDisciplineNotFinishedNotification(String disciplineObjectLabel) {
        removeLocalNotification(LOCAL_NOTIFICATION_COURSE_FIELD_ALMOST_FINISHED, null, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1), disciplineObjectLabel);
    }

    /**
     * Removes a content id from the stored record of this type and fire time, then either re-arms
     * the alarm for the next id or deletes the record and cancels the alarm.
     */
    private void removeLocalNotification(int localNotificationRequestCode, String courseObjectId, long when, String disciplineObjectLabel) {
        if (!isLocalNotificationEnabled(localNotificationRequestCode)) {
            return;
        }

        // Only the two field-almost-finished types are looked up as unique per hour, and the same
        // flag is passed here as in scheduleLocalNotification so both find the same record.
        boolean uniquePerHour = false;
        if (LOCAL_NOTIFICATION_COURSE_FIELD_ALMOST_FINISHED == localNotificationRequestCode || LOCAL_NOTIFICATION_QUIZ_FIELD_ALMOST_FINISHED == localNotificationRequestCode)
            uniquePerHour = true;

        LocalNotification dbNotification = RealmManager.getInstance(DatasourceFactory.getUserSessionManager(context), DatasourceFactory.getDynamicDatabaseContentManager(context)).getLocalNotification(localNotificationRequestCode, when, uniquePerHour, disciplineObjectLabel);
        // With no record or no id list there is nothing to remove and no alarm is touched.
        if (dbNotification == null || dbNotification.getObjectIds() == null) {
            return;
        }

        // Removing a null or absent id leaves the list as it was.
        dbNotification.getObjectIds().remove(courseObjectId);
        // When ids remain and a real id was removed, the alarm is re-armed to carry the new first
        // id and the shortened list is stored; for example removing "a" from ["a","b"] re-arms
        // with "b".
        if (!dbNotification.getObjectIds().isEmpty() && courseObjectId != null) {
            createLocalNotificationForTime(localNotificationRequestCode, dbNotification.getObjectIds().get(0), when, dbNotification.getDescriptionLabelParameter());
            RealmManager.getInstance(DatasourceFactory.getUserSessionManager(context), DatasourceFactory.getDynamicDatabaseContentManager(context)).storeLocalNotiication(dbNotification);
        } else {
            // A null id or an emptied list lands here: the record is deleted and the alarm is
            // cancelled from the record's own values.
            RealmManager.getInstance(DatasourceFactory.getUserSessionManager(context), DatasourceFactory.getDynamicDatabaseContentManager(context)).deleteLocalNotification(localNotificationRequestCode, when, uniquePerHour, disciplineObjectLabel);
            deleteLocalNotificationAlarm(dbNotification);
        }
    }


    /**
     * Schedules the reminder for one day from now, 86400000 milliseconds added to the current
     * time.
     */
    public void scheduleQuizNotFinishedNotification(String courseObjectId) {
        scheduleLocalNotification(LOCAL_NOTIFICATION_QUIZ_NOT_FINISHED, courseObjectId, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1), null);
    }

    public void scheduleTestNotFinishedNotification(String courseObjectId) {
        scheduleLocalNotification(LOCAL_NOTIFICATION_TEST_NOT_FINISHED, courseObjectId, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1), null);
    }

    /**
     * Schedules the discipline reminder one hour, 3600000 milliseconds, from now with the
     * discipline name as message parameter.
     */
    public void scheduleLastQuizInFieldNotification(String courseObjectId, String disciplineName) {
        scheduleLocalNotification(LOCAL_NOTIFICATION_QUIZ_FIELD_ALMOST_FINISHED, courseObjectId, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1), disciplineName);
    }

    /**
     * Skipped for the flavor excluded by FlavorUtils; the quiz variant above has no such check.
     */
    public void scheduleLastCourseInFieldNotification(String courseObjectId, String disciplineName) {
        if (FlavorUtils.isAppTestsConcours()) {
            return;
        }

        scheduleLocalNotification(LOCAL_NOTIFICATION_COURSE_FIELD_ALMOST_FINISHED, courseObjectId, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1), disciplineName);
    }

    /**
     * Stores the content id under the record for this type and fire time, creating the record and
     * arming the alarm when none exists or its list is empty, or adding the id to an existing
     * record without re-arming.
     */
    private void scheduleLocalNotification(int localNotificationRequestCode, String courseObjectId, long when, String disciplineObjectLabel) {
        if (!isLocalNotificationEnabled(localNotificationRequestCode)) {
            return;
        }

        // Same unique-per-hour rule as removeLocalNotification, so the lookup key matches on both
        // paths.
        boolean uniquePerHour = false;
        if (LOCAL_NOTIFICATION_COURSE_FIELD_ALMOST_FINISHED == localNotificationRequestCode || LOCAL_NOTIFICATION_QUIZ_FIELD_ALMOST_FINISHED == localNotificationRequestCode)
            uniquePerHour = true;

        LocalNotification dbNotification = RealmManager.getInstance(DatasourceFactory.getUserSessionManager(context), DatasourceFactory.getDynamicDatabaseContentManager(context)).getLocalNotification(localNotificationRequestCode, when, uniquePerHour, disciplineObjectLabel);
        // A new record is made when none is found or its id list is empty; its type identifier is
        // the code as a string, which later paths parse back with Integer.valueOf.
        if (dbNotification == null || (dbNotification.getObjectIds() != null && dbNotification.getObjectIds().isEmpty())) {
            LocalNotification notification = new LocalNotification(String.valueOf(localNotificationRequestCode), when);
            notification.setDescriptionLabelParameter(disciplineObjectLabel);
            notification.setObjectIds(new ArrayList<String>());
            notification.getObjectIds().add(courseObjectId);
            notification.setUniquePerHour(uniquePerHour);
            RealmManager.getInstance(DatasourceFactory.getUserSessionManager(context), DatasourceFactory.getDynamicDatabaseContentManager(context)).storeLocalNotiication(notification);
            createLocalNotificationForTime(localNotificationRequestCode, courseObjectId, when, disciplineObjectLabel);
        } else {
            // Adding an id already present changes nothing, so repeated calls for one course leave
            // one entry.
            if (!dbNotification.getObjectIds().contains(courseObjectId)) {
                // The list is copied into a new ArrayList before adding, and the copy is set back
                // on the record before it is stored.
                List<String> dbIds = new ArrayList<>(dbNotification.getObjectIds());
                dbIds.add(courseObjectId);
                dbNotification.setObjectIds(dbIds);
                RealmManager.getInstance(DatasourceFactory.getUserSessionManager(context), DatasourceFactory.getDynamicDatabaseContentManager(context)).storeLocalNotiication(dbNotification);
            }
        }
    }

    /**
     * Re-arms alarms for stored reminders still in the future, and clears old ones first, so
     * alarms match the stored records after a restart of the app.
     */
    private void restoreLocalNotificationsFromDatabase() {
        if (!isLocalNotificationEnabled(0)) {
            return;
        }

        try {
            // Old records are deleted before the list is read so they are not re-armed.
            RealmManager.getInstance(DatasourceFactory.getUserSessionManager(context), DatasourceFactory.getDynamicDatabaseContentManager(context)).deleteOldNotifications();

            final long now = System.currentTimeMillis();
            List<LocalNotification> fromCache = RealmManager.getInstance(DatasourceFactory.getUserSessionManager(context), DatasourceFactory.getDynamicDatabaseContentManager(context)).getLocalNotificationList();
            for (LocalNotification notification : fromCache) {
                // A record is re-armed only when its fire time is later than now and it holds at
                // least one id; the first id becomes the content extra.
                if (notification.getWhen() > now && !notification.getObjectIds().isEmpty()) {
                    String courseId = notification.getObjectIds().get(0);
                    // The alarm is cancelled from the record before it is created again with the
                    // same time and extras.
                    deleteLocalNotificationAlarm(notification);
                    // Integer.valueOf throws for a non-numeric identifier; here that is caught by
                    // the surrounding try and only logged, which stops the rest of the loop.
                    createLocalNotificationForTime(Integer.valueOf(notification.getTypeIdentifier()), courseId, notification.getWhen(), notification.getDescriptionLabelParameter());
                }
            }
        } catch (Exception ex) {
            Timber.e("Error restoring local notifications from database");
        }
    }

    /**
     * Arms an alarm at an absolute time whose intent also carries the content id and the
     * discipline label, for the receiver to build the notification.
     */
    private void createLocalNotificationForTime(int localNotificationRequestCode, String objectId, long when, String disciplineObjectLabel) {
        if (!isLocalNotificationEnabled(localNotificationRequestCode)) {
            return;
        }

        // Alarme système
        Intent systemAlarmIntent = createNotificationIntent(localNotificationRequestCode);
        // Both extras may be null, for example when the sharing or profiling flows call the
        // two-argument variant; those calls never reach this method.
        systemAlarmIntent.putExtra(EXTRA_CONTENT_ID, objectId);
        systemAlarmIntent.putExtra(EXTRA_PARAMETER_FOR_DESCRIPTION_LABEL, disciplineObjectLabel);

        // FLAG_UPDATE_CURRENT writes the new extras into any matching PendingIntent, so the
        // pending alarm for this code carries the latest id and label.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localNotificationRequestCode, systemAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
    }

    /**
     * Cancels the alarm for a stored record; the extras copied from the record do not affect which
     * PendingIntent matches, since matching ignores extras.
     */
    private void deleteLocalNotificationAlarm(LocalNotification notification) {
        // Parses the stored type identifier back into the request code; a non-numeric value throws
        // NumberFormatException.
        int localNotificationRequestCode = Integer.valueOf(notification.getTypeIdentifier());
        Intent systemAlarmIntent = createNotificationIntent(localNotificationRequestCode);

        // The record may lack ids, so the content extra is added only when there is at least one.
        if (notification.getObjectIds() != null && !notification.getObjectIds().isEmpty()) {
            systemAlarmIntent.putExtra(EXTRA_CONTENT_ID, notification.getObjectIds().get(0));
        }

        if (notification.getDescriptionLabelParameter() != null) {
            systemAlarmIntent.putExtra(EXTRA_PARAMETER_FOR_DESCRIPTION_LABEL, notification.getDescriptionLabelParameter());
        }

        // With FLAG_UPDATE_CURRENT the matching PendingIntent gets these extras before the cancel
        // removes its alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localNotificationRequestCode, systemAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Master switch read by the arming methods; the argument is not used, so every code gets the
     * same answer.
     */
    private boolean isLocalNotificationEnabled(int localNotificationRequestCode) {

        // The value comes from a boolean resource, so it can differ by build flavor or resource
        // qualifier rather than at runtime.
        return context.getResources().getBoolean(R.bool.isLocalNotificationEnabled);
    }
}
