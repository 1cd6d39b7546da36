package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.timebomb.TimebombActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 40: a configuration from /appconfigurations whose timebomb has expired for this version shows the expiry screen at every start. */
@RunWith(RobolectricTestRunner.class)
public class TimebombTest {

    /** Serves the sample data with the timebomb aimed at this version (5.6) and past its end date, through the backend's data setting. */
    @BeforeClass
    public static void expiredConfiguration() throws Exception {
        // Runs once per class. The backend data lasts for the whole test JVM. Only the version is
        // changed here, so the end date in the sample data stays past and the timebomb is expired.
        AppDriver.serveSampleDataWith("\"version\": \"5.0\"", "\"version\": \"5.6\"");
    }

    @Test
    public void expiredVersionShowsExpiryScreenAtEveryStart() throws Exception {
        // Sign in first, so the expiry screen is shown to a signed-in user and not just on the way
        // to the welcome screen.
        Activity main = AppDriver.signedIn("timebomb-40@example.org");
        assertEquals(MainActivity.class, main.getClass());
        AppDriver.settle();
        // Drains the activities started after the main screen before the starts below.
        AppDriver.followStartedActivities();

        // Two starts show the screen comes back on every start, not once.
        for (int start = 0; start < 2; start++) {
            Activity shown = AppDriver.launch();
            assertEquals(TimebombActivity.class, shown.getClass());
            assertTrue(AppDriver.visibleTexts(shown).containsAll(java.util.Arrays.asList(
                    "Mise à jour nécessaire", "Cette version n'est plus prise en charge.")));
            // No close button: the expired screen gives no way through.
            assertEquals(View.GONE, shown.findViewById(R.id.timebomb_close_button).getVisibility());
            // Back only finishes the screen. Following what starts next must bring the expiry
            // screen up again.
            shown.onBackPressed();
            assertTrue(shown.isFinishing());
            assertEquals(TimebombActivity.class, AppDriver.followStartedActivities().getClass());
        }
    }
}
