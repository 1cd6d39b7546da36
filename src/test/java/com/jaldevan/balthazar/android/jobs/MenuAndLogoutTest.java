/*
 * Drives the signed-in app through its profile and secondary menu under Robolectric. One test
 * checks that each menu row is laid out with text, and that confirming logout ends the session and
 * lands on the welcome screen. The other stops the test backend, opens the profile edit form from
 * the menu and checks the network error view. It then restarts the backend and taps the error view
 * to reload. Both tests start from openMenu, and the @After step logs the shared session out so
 * each test begins signed out.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeActivity;
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserActivity;
import com.jaldevan.balthazar.android.ui.profile.menu.ProfileAndSecondaryMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 34 (profile and secondary menu, logout) and the network error shown in ErrorView on a screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndLogoutTest {

    /**
     * Signs in with the given email, taps the user icon on the main screen and returns the
     * activity that tap started, which the tests expect to be the menu.
     */
    private static Activity openMenu(String email) throws Exception {
        Activity main = AppDriver.signedIn(email);
        main.findViewById(com.jaldevan.fonctionpublique.R.id.icon_user).performClick();
        return AppDriver.followStartedActivities();
    }

    /** The app's singletons outlive each test's Application: end the session so the next test starts signed out. */
    @After
    public void signOut() {
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void avatarOpensMenuAndConfirmedLogoutReturnsToWelcome() throws Exception {
        Activity menu = openMenu("menu-34@example.org");
        assertEquals(ProfileAndSecondaryMenuActivity.class, menu.getClass());
        assertTrue(AppDriver.visibleTexts(menu).contains(menu.getString(R.string.profileUserScreen_title_text)));
        // Each of the six rows must take height and show some text; the row's resource entry name
        // is the assertion message, so a failure names the row.
        for (int id : new int[]{R.id.family_profile_info, R.id.family_newspaper, R.id.card_share_app, R.id.card_support, R.id.card_rate_app, R.id.card_logout}) {
            View row = menu.findViewById(id);
            assertTrue(menu.getResources().getResourceEntryName(id), row.getHeight() > 0 && !AppDriver.visibleTexts(row).isEmpty());
        }

        menu.findViewById(R.id.card_logout).performClick();
        AppDriver.settle();
        // The logout card asks for confirmation in a dialog; the latest dialog Robolectric
        // recorded is that confirmation, and its positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The signed-out state is polled through AppDriver.await rather than asserted right after
        // the click.
        assertTrue(AppDriver.await(() -> !DatasourceFactory.getUserSessionManager(menu).isLoggedIn()));
        AppDriver.settle();
        assertEquals(WelcomeActivity.class, AppDriver.followStartedActivities().getClass());
    }

    @Test
    public void profileFormShowsNetworkErrorWhileBackendIsDownAndRetryLoadsIt() throws Exception {
        Activity menu = openMenu("menu-error@example.org");
        // The backend is stopped before the form opens so its load fails; the finally block
        // restarts it even when an assertion fails, so later tests get a live backend.
        AppDriver.backend().stop();
        try {
            menu.findViewById(R.id.user_profile_infos_name_container).performClick();
            Activity edit = AppDriver.followStartedActivities();
            assertEquals(EditUserActivity.class, edit.getClass());
            ErrorView error = edit.findViewById(R.id.signup_errorview);
            assertTrue(AppDriver.await(() -> edit.getString(R.string.common_webserviceError_text).equals(error.getErrorText())));
            assertEquals(View.VISIBLE, error.getVisibility());
            // After one more second on the paused main looper the error view is still fully
            // opaque, so it does not fade by itself while the backend is down.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1f, error.getAlpha(), 0f);
        } finally {
            AppDriver.backend().start();
        }
        // The edit screen is fetched again because the earlier variable lives only inside the try
        // block.
        Activity edit = AppDriver.current();
        ErrorView error = edit.findViewById(R.id.signup_errorview);
        // With the backend back, the error view's fourth child is clicked; the test then waits for
        // the view to reach alpha 0 and that child to be gone.
        error.getChildAt(3).performClick();
        assertTrue(AppDriver.await(() -> error.getAlpha() == 0f && error.getChildAt(3).getVisibility() == View.GONE));
    }
}
