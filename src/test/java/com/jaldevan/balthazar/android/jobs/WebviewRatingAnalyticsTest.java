/*
 * Covers three jobs with Robolectric, each test signing in its own member. The menu's press entry
 * opens a web page at the configured URL, the share and rate entries start a chooser and a store
 * page, and repeated tab visits produce app events that the test reads back from the backend over
 * HTTP. openMenu and tab find the screens and tabs to tap, backendEvents reads the member's
 * events, and signOut keeps each test's session from leaking into the next.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.main.partnership.propress.PropressActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Jobs 41 (in-app web page), 42 (sharing and rating from the menu) and 43 (app events reaching the backend's multi-appevents). */
@RunWith(RobolectricTestRunner.class)
public class WebviewRatingAnalyticsTest {

    private static Activity openMenu(String email) throws Exception {
        Activity main = AppDriver.signedIn(email);
        // The user icon is looked up through the R class as it is named here; tapping it starts
        // the menu activity, which is followed and returned.
        main.findViewById(com.jaldevan.fonctionpublique.R.id.icon_user).performClick();
        return AppDriver.followStartedActivities();
    }

    /** The bottom bar's tab showing this title. */
    private static View tab(ViewGroup bar, String title) {
        // Only the bar's direct children are searched, each through its whole subtree, and the
        // first child showing the title wins.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (AppDriver.viewWithText(bar.getChildAt(i), title) != null) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The app's singletons outlive each test's Application: end the session so the next test starts signed out. */
    @After
    public void signOut() {
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void pressEntryOpensTheNewspaperWebPage() throws Exception {
        Activity menu = openMenu("web-41@example.org");
        menu.findViewById(R.id.family_newspaper).performClick();
        Activity press = AppDriver.followStartedActivities();
        assertEquals(PropressActivity.class, press.getClass());
        assertTrue(AppDriver.visibleTexts(press).contains(press.getString(R.string.propress_title)));
        WebView page = press.findViewById(R.id.webview_webview);
        assertEquals(press.getString(R.string.propress_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void shareAndRateEntriesOpenTheChooserAndTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity menu = openMenu("share-42@example.org");
        // Followed again so starts still queued from opening the menu are consumed before the
        // intents of the share and rate taps are read.
        AppDriver.followStartedActivities();
        menu.findViewById(R.id.card_share_app).performClick();
        // Robolectric records started intents instead of running them; getNextStartedActivity
        // takes the oldest one still recorded.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));

        View rate = menu.findViewById(R.id.card_rate_app);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address must end with details?id= followed by the app's package name.
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void tabVisitsAreSentToTheBackendOnceABatchIsFull() throws Exception {
        Activity main = AppDriver.signedIn("events-43@example.org");
        ViewGroup bar = main.findViewById(R.id.mainscreen_bottombar);
        // Twenty round trips make forty tab taps; the looper is idled after each so the visit is
        // handled before the next.
        for (int visit = 0; visit < 20; visit++) {
            tab(bar, "Menu").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            tab(bar, "Matières").performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // split with limit -1 keeps trailing empty pieces, so pieces are occurrences plus one:
        // twenty eventType entries give 21 pieces, the least that passes.
        assertTrue(AppDriver.await(() -> backendEvents(main).split("\"eventType\"", -1).length > 20));
        assertTrue(backendEvents(main).contains("\"eventType\":\"subjects\""));
    }

    /** The member's app events as the backend lists them (GET appevents). */
    private static String backendEvents(Activity activity) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.backend().baseUrl() + "appevents").openConnection();
            // The request carries both the app's API token, as Basic authorization, and the
            // signed-in member's token, so the events listed are that member's.
            connection.setRequestProperty("Authorization", "Basic " + activity.getString(R.string.adam_api_token));
            connection.setRequestProperty("AdamMemberToken", DatasourceFactory.getUserSessionManager(activity).getLoggedUser().token());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any network or reading failure is rethrown as an AssertionError carrying the cause.
            throw new AssertionError(e);
        }
    }
}
