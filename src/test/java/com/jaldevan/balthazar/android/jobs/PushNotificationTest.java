package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.webkit.WebView;

import androidx.core.app.JobIntentService;

import com.batch.android.Batch;
import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.gcm.BalthazarPushService;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.webview.WebviewDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/** Job 36: a push received by BalthazarPushReceiver is handled by BalthazarPushService, shown, and opens its deeplink or web page. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The session singleton outlives the test's Application: sign out so the next test starts signed out.
     * JobIntentService keeps the job scheduler of the first Application it served in a static map: forget it so
     * the next test's pushes reach its own.
     */
    @After
    public void signOut() throws Exception {
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
        // If this private static field is not found, getDeclaredField throws and the cleanup fails
        // the test.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /**
     * Returns the first posted notification whose title equals the given text, or null.
     * String.valueOf turns a missing title into "null".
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
        // Screens started before the tap are followed first, so the next started activity is the
        // one the notification opens.
        AppDriver.followStartedActivities();
        notification.contentIntent.send();
        return AppDriver.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A Batch push received, handled by the app and shown as a notification. */
    private static Notification receive(String title, String message, String deeplink) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The deeplink travels in the "com.batch.payload" bundle, while title and message are
        // plain extras.
        Bundle payload = new Bundle();
        payload.putString("deeplink", deeplink);
        // The push receive action is limited to the app's own package, so only its receivers get
        // the broadcast.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("msg", message).putExtra("com.batch.payload", payload);
        // Batch is configured only in builds with service keys (initBatch); this build has none, so the test turns on
        // what initBatch sets there: the app displays pushes itself.
        Batch.Push.setManualDisplay(true);
        // The broadcast must enqueue a job for the push service. Settling lets the receiver run
        // first.
        app.sendBroadcast(push);
        AppDriver.settle();

        // The last pending job is taken as the one just enqueued. An empty list makes get(-1)
        // throw.
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        JobInfo job = jobs.get(jobs.size() - 1);
        assertEquals(BalthazarPushService.class.getName(), job.getService().getClassName());
        // Pending jobs are run here by runJob, using the received push intent as the job's work.
        runJob(job, push);
        assertTrue(AppDriver.await(() -> shown(title) != null));
        // The await only checks for the notification; it is looked up again to return it.
        return shown(title);
    }

    @Test
    public void receivedPushIsShownAndOpensItsDeeplink() throws Exception {
        AppDriver.signedIn("push-36@example.org");
        // The "app/courseandquiz" deeplink must land on the main screen listing the subjects.
        Notification notification = receive("Nouveau quiz", "Testez vos accords", "app/courseandquiz");
        assertEquals("Testez vos accords", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Activity opened = tap(notification);
        assertEquals(MainActivity.class, opened.getClass());
        assertTrue(AppDriver.visibleTexts(opened).contains("Français"));
    }

    @Test
    public void pushWithWebAddressOpensItsPageOverHome() throws Exception {
        AppDriver.signedIn("push-web@example.org");
        Activity opened = tap(receive("Article", "À lire", "https://example.org/article"));
        assertEquals(WebviewDialogActivity.class, opened.getClass());
        // The web view must have loaded exactly the address carried by the push.
        assertEquals("https://example.org/article", shadowOf((WebView) opened.findViewById(R.id.webview_webview)).getLastLoadedUrl());
        // closing the page returns to the home screen, once
        assertEquals(MainActivity.class, AppDriver.back().getClass());
    }

    /** Does what the system's job scheduler does with an enqueued job: binds its service and hands it the work. */
    @SuppressWarnings("unchecked")
    private static void runJob(JobInfo job, Intent work) throws Exception {
        // The service is built from the job's class name. The unchecked cast is why the method
        // suppresses warnings.
        Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(job.getService().getClassName())).create().get();
        // There is a single work item. dequeueWork hands it out once and then returns null, which
        // ends the job's work loop.
        Deque<JobWorkItem> queue = new ArrayDeque<>();
        queue.add(new JobWorkItem(work));
        IJobCallback callback = new IJobCallback.Stub() {
            @Override public JobWorkItem dequeueWork(int jobId) { return queue.poll(); }
            // completeWork reports success. The other callbacks do nothing, because the test only
            // needs the work to run.
            @Override public boolean completeWork(int jobId, int workId) { return true; }
            @Override public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
            @Override public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
            @Override public void jobFinished(int jobId, boolean reschedule) { }
            @Override public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
            @Override public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
            @Override public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            @Override public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            @Override public void setNotification(int jobId, int id, Notification notification, int policy) { }
        };
        // Only the callback binder and the job id are meaningful here. The remaining arguments are
        // empty, false or null, and their count must match the platform's constructor.
        JobParameters params = new JobParameters(callback.asBinder(), null, job.getId(), new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null);
        // startJob is what the system calls on the service's binder once the job is due.
        IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(params);
    }
}
