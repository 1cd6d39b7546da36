/*
 * Finds the week reminder alarm that sign-in schedules and fires it through Robolectric. It then
 * checks that a notification with the day-7 title is posted, and that tapping it opens the main
 * screen on the disciplines. The shown and tap helpers read the notification manager's shadow and
 * the next started activity.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Job 35: a local reminder scheduled by the app fires through LocalNotificationReceiver, is shown, and opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * Returns the first posted notification whose title equals the given one, or null if none
     * matches. A missing title becomes the string "null" through String.valueOf.
     */
    private static Notification shown(String title) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        return null;
    }

    /** Taps the notification and returns the screen it opens. */
    private static Activity tap(Notification notification) throws Exception {
        // Clears earlier started activities, so the next one read is the one the notification
        // launched.
        AppDriver.followStartedActivities();
        notification.contentIntent.send();
        return AppDriver.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weekReminderScheduledAtSignInFiresAndOpensDisciplines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.signedIn("notif-35@example.org");
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ScheduledAlarm week = null;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are matched by the request code stored in their intent, 10001. If several
            // match, the last one is kept.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("LOCAL_NOTIFICATION_REQUEST_CODE", -1) == 10001) {
                week = alarm;
            }
        }
        assertNotNull("no week reminder scheduled", week);
        // 6 × 24 × 3600 × 1000 = 518 400 000 ms, so the reminder must be more than six days away.
        assertTrue(week.triggerAtTime > System.currentTimeMillis() + 6L * 24 * 3600 * 1000);

        // Firing delivers the alarm's intent to its receiver, which posts the notification; settle
        // lets it run.
        shadowOf(alarms).fireAlarm(week);
        AppDriver.settle();
        Notification notification = shown(app.getString(R.string.localNotification_day7_title));
        assertNotNull("reminder not shown", notification);
        Activity opened = tap(notification);
        assertEquals(MainActivity.class, opened.getClass());
        assertTrue(AppDriver.visibleTexts(opened).contains("Français"));
    }

}
