package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.timebomb.TimebombActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 1 and 40: while a timebomb only warns, the start opens the main screen and the warning on top
 * of it, both at once. Its own class: the backend's data and the app's stored configuration last for
 * the test JVM, and TimebombTest serves an expired one.
 */
@RunWith(RobolectricTestRunner.class)
public class TimebombWarningTest {

    /** Serves the sample data with the timebomb aimed at this version (5.6), started and not ended. */
    @BeforeClass
    public static void warningConfiguration() throws Exception {
        // Pairs of text to find and its replacement: the version, then the end date moved far
        // ahead, so the timebomb has started and not ended and only warns.
        AppDriver.serveSampleDataWith("\"version\": \"5.0\"", "\"version\": \"5.6\"", "\"enddate\": \"2020-06-30", "\"enddate\": \"2099-06-30");
    }

    @After
    public void signOut() {
        // Sign out, as the session outlives each test's Application.
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void startShowsTheWarningOverTheMainScreenUntilClosed() throws Exception {
        AppDriver.signedIn("timebomb-warning@example.org");
        AppDriver.settle();

        // The start shows the warning first, over the main screen.
        Activity shown = AppDriver.launch();
        assertEquals(TimebombActivity.class, shown.getClass());
        assertTrue(AppDriver.visibleTexts(shown).contains("Mise à jour nécessaire"));
        View close = shown.findViewById(R.id.timebomb_close_button);
        // The close button is visible when the timebomb only warns. In TimebombTest, with an
        // expired one, it is gone.
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Closing the warning leaves the main screen started with it.
        assertEquals(MainActivity.class, AppDriver.followStartedActivities().getClass());
    }
}
