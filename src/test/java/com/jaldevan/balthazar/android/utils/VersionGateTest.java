/*
 * Checks the app's two version comparisons: whether an update from the last checked version needs
 * the data migration, and whether the timebomb configuration targets this build. installedBefore()
 * writes the preferences an earlier install leaves behind. openLink() starts the deep-link
 * activity and returns the next activity it launched, so the migration gate is observed from where
 * a link sends the member.
 */
package com.jaldevan.balthazar.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.core.AppUpdateManager;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.network.entities.others.ApiAppConfigurations;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiAppConfigurationMapper;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.AppUpdateActivity;
import com.jaldevan.balthazar.android.ui.main.DeeplinkToMainActivity;
import com.jaldevan.balthazar.android.ui.timebomb.TimebombActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 39 and 40: ComparableVersion as the data-migration gate and the timebomb compare versions. */
@RunWith(RobolectricTestRunner.class)
public class VersionGateTest {

    /** The app was opened before, and `version` was the last one checked. */
    private static void installedBefore(Application app, String version) {
        SharedPreferencesUtils.getInstance(app).increaseAppOpened();
        // The preference file and key are written directly, so they must match what
        // AppUpdateManager reads.
        app.getSharedPreferences("APP_UPDATE_PREFS", 0).edit().putString("PREF_LAST_APP_VERSION_CHECKED", version).commit();
    }

    private static Intent openLink(Application app) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("balthazar://app/home")).setPackage(app.getPackageName());
        Robolectric.buildActivity(DeeplinkToMainActivity.class, link).setup();
        // Returns the intent the deep-link activity started, taken from the shadow application, or
        // null if it started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void updateFromBefore540MigratesOnceThroughTheUpdateScreen() throws Exception {
        AppDriver.backend();
        Application app = RuntimeEnvironment.getApplication();
        // 5.3.9 is below the 5.4.0 that the test name places the migration at.
        installedBefore(app, "5.3.9");

        Intent next = openLink(app);
        // The update screen comes first and keeps the link's URI, so the link can be followed once
        // the update is done.
        assertEquals(AppUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("balthazar://app/home", next.getDataString());

        // Running the update screen completes the migration. After that it is no longer needed,
        // and the same link no longer goes through the update screen.
        AppDriver.start(next);
        assertFalse(new AppUpdateManager(app, "5.6.5").isDataMigrationNeeded());
        assertNotEquals(AppUpdateActivity.class.getName(), openLink(app).getComponent().getClassName());
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        Application app = RuntimeEnvironment.getApplication();
        // 5.10 counts as newer than 5.4 only when the parts are compared as numbers. 5.4 itself
        // needs no migration, while a 5.4.0 pre-release and 5.3.10 are still older.
        for (String[] c : new String[][]{{"5.10", "false"}, {"5.4", "false"}, {"5.4.0-beta1", "true"}, {"5.3.10", "true"}}) {
            installedBefore(app, c[0]);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), new AppUpdateManager(app, "5.6.5").isDataMigrationNeeded());
        }
    }

    @Test
    public void timebombTargetsBuildsAtOrBelowTheConfiguredVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This build is 5.6.5; a two-part version is compared with its major.minor.
        String[][] cases = {{"5.6", "true"}, {"5.10", "true"}, {"5.6.10", "true"}, {"5.6.4", "false"}, {"5.5", "false"}};
        for (String[] c : cases) {
            // The start and end times are in the past, yet several cases still expect a timebomb,
            // so in this test the version decides. An intent for TimebombActivity means this build
            // is blocked.
            ApiAppConfigurations api = new Gson().fromJson("{\"appId\":\"a\",\"timeBomb\":{\"android\":{\"version\":\"" + c[0]
                    + "\",\"startdate\":\"2020-01-01T00:00:00.000Z\",\"enddate\":\"2020-06-30T00:00:00.000Z\"}}}", ApiAppConfigurations.class);
            // Each case overwrites the stored configuration before checkTimebomb reads it.
            DatasourceFactory.getStaticContentManager(app).storeAppConfigurations(new ApiAppConfigurationMapper().map(api));

            Intent timebomb = TimebombUtils.checkTimebomb(activity);
            if (Boolean.parseBoolean(c[1])) {
                assertNotNull(c[0], timebomb);
                assertEquals(TimebombActivity.class.getName(), timebomb.getComponent().getClassName());
            } else {
                assertNull(c[0], timebomb);
            }
        }
    }
}
