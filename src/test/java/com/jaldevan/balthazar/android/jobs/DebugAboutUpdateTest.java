/*
 * Covers three flows that need raw input or stored state. A long press plus eight swipes on the
 * profile menu unlocks the debug options. The menu tab's about entry opens an HTML page. A launch
 * after an older recorded version migrates data and stores the new version. The touch and swipe
 * helpers build MotionEvents by hand so gestures reach the views' own detectors. The @After logout
 * keeps the session singleton from leaking into the next test.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.BuildConfig;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.debug.DebugOptionsActivity;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.about.AboutActivity;
import com.jaldevan.balthazar.android.ui.profile.UserProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 37 (debug options after the unlock gesture), 38 (about page from the menu) and 39 (data migration after an update). */
@RunWith(RobolectricTestRunner.class)
public class DebugAboutUpdateTest {

    /**
     * MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. Every event of one
     * gesture must share the same down time for detectors to treat them as one stroke.
     */
    private static void touch(View view, int action, long down, long at, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /**
     * Swipes from (400, 400) in four events over 50 ms: down, a halfway move, a full move, then up
     * at the end point. For example, dx 0 and dy -300 moves to (400, 250), then to (400, 100).
     */
    private static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t, 400, 400);
        touch(view, MotionEvent.ACTION_MOVE, t, t + 20, 400 + dx / 2, 400 + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, t, t + 40, 400 + dx, 400 + dy);
        touch(view, MotionEvent.ACTION_UP, t, t + 50, 400 + dx, 400 + dy);
    }

    /** The app's singletons outlive each test's Application: end the session so the next test starts signed out. */
    @After
    public void signOut() {
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void holdAndKonamiSwipesUnlockDebugOptions() throws Exception {
        Activity main = AppDriver.signedIn("debug-37@example.org");
        main.findViewById(com.jaldevan.fonctionpublique.R.id.icon_user).performClick();
        Activity menu = AppDriver.followStartedActivities();
        View name = menu.findViewById(R.id.user_fullname);
        long down = SystemClock.uptimeMillis();
        touch(name, MotionEvent.ACTION_DOWN, down, down, 10, 10);
        // Holds the press for 10.2 seconds of real time. The up event's timestamp also says 10 200
        // ms after the down, so both clocks agree on a long hold.
        Thread.sleep(10_200);
        touch(name, MotionEvent.ACTION_UP, down, down + 10_200, 10, 10);
        View container = menu.findViewById(R.id.user_profile_infos_name_container);
        // Each pair is a (dx, dy) swipe, with negative y going up the screen: up, up, down, down,
        // left, right, left, right.
        float[][] konami = {{0, -300}, {0, -300}, {0, 300}, {0, 300}, {-300, 0}, {300, 0}, {-300, 0}, {300, 0}};
        for (float[] move : konami) {
            swipe(container, move[0], move[1]);
        }
        // The unlock is confirmed only by the toast text, so this must come before any other
        // toast.
        assertEquals("CONGRATS !!", ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.family_profile_info).performClick();
        Activity profile = AppDriver.followStartedActivities();
        assertEquals(UserProfileActivity.class, profile.getClass());
        // The settings menu item reaches DebugOptionsActivity only after the unlock above.
        shadowOf(profile).clickMenuItem(R.id.action_settings);
        Activity debug = AppDriver.followStartedActivities();
        assertEquals(DebugOptionsActivity.class, debug.getClass());
        // The version label is built from BuildConfig, so it follows the build instead of a fixed
        // string.
        assertTrue(AppDriver.visibleTexts(debug).contains("Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"));
        assertEquals(List.of(), AppDriver.unreadable(debug.findViewById(R.id.fragment_container)));
    }

    @Test
    public void menuTabAboutEntryShowsTheAboutPage() throws Exception {
        Activity main = AppDriver.signedIn("about-38@example.org");
        // The search is scoped to the bottom bar, so only its "Menu" entry is tapped.
        AppDriver.tap(main.findViewById(R.id.mainscreen_bottombar), "Menu");
        AppDriver.settle();
        // The about entry is looked up inside the dynamic entries group that the menu tab fills.
        AppDriver.tap(main.findViewById(R.id.group_dynamic_entries), "À propos");
        Activity about = AppDriver.followStartedActivities();
        assertEquals(AboutActivity.class, about.getClass());
        assertTrue(AppDriver.visibleTexts(about).contains("À propos"));
        WebView page = about.findViewById(R.id.content_web_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("préparation aux concours de la fonction publique"));
    }

    @Test
    public void startAfterUpdateFromOldVersionMigratesThenOpensMain() throws Exception {
        AppDriver.signedIn("update-39@example.org");
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the launch below already sees 4.9.0 as the last checked
        // version and treats the start as an update.
        app.getSharedPreferences("APP_UPDATE_PREFS", Context.MODE_PRIVATE).edit()
                .putString("PREF_LAST_APP_VERSION_CHECKED", "4.9.0").commit();

        Activity shown = AppDriver.launch();
        assertEquals(MainActivity.class, shown.getClass());
        assertTrue(AppDriver.visibleTexts(shown).contains("Concours A"));
        // After migration the stored version is replaced by the current one, 5.6.5 here, so the
        // migration is recorded as done.
        assertEquals("5.6.5", app.getSharedPreferences("APP_UPDATE_PREFS", Context.MODE_PRIVATE)
                .getString("PREF_LAST_APP_VERSION_CHECKED", null));
    }
}
