/*
 * Opens app deeplinks and checks where they lead. A course link opens the course, and a link
 * carrying a backend sign-in token logs the member in. An unknown token, after a full sign-out
 * through the profile menu, shows its error dialog exactly once. signInToken gets a real token by
 * posting credentials to the backend, as the website would. The @After logout resets the shared
 * session between tests.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 3: deeplinks open the linked content, and a sign-in token link signs a member in (an unknown token is refused). */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

    /** The session singleton outlives the test's Application: sign out so the next test starts signed out. */
    @After
    public void signOut() {
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void courseLinkOpensTheCourse() throws Exception {
        AppDriver.signedIn("deeplink-course@example.org");
        // The link names category cat_french_1 and must land directly on its course screen.
        Activity shown = AppDriver.openDeeplink("balthazar://app/course/category/cat_french_1");
        assertEquals(CourseActivity.class, shown.getClass());
        assertTrue(AppDriver.visibleTexts(shown).contains("Les accords"));
    }

    @Test
    public void authTokenLinkSignsTheMemberIn() throws Exception {
        AppDriver.register("deeplink-token@example.org", "secret-123");
        // The member must exist on the backend before a token can be issued for them.
        String token = signInToken("deeplink-token@example.org", "secret-123");
        // The app is launched signed out first, so the link itself is what signs the member in.
        AppDriver.launch();
        Activity shown = AppDriver.openDeeplink("balthazar://app/authtoken/" + token);
        // The failure message lists the screen and its texts to show where the link ended up.
        assertTrue(shown + " " + AppDriver.visibleTexts(shown), DatasourceFactory.getUserSessionManager(shown).isLoggedIn());
        assertEquals(MainActivity.class, shown.getClass());
    }

    @Test
    public void unknownTokenLinkAfterSigningOutShowsItsErrorOnce() throws Exception {
        Activity main = AppDriver.signedIn("deeplink-unknown@example.org");
        main.findViewById(com.jaldevan.fonctionpublique.R.id.icon_user).performClick();
        Activity menu = AppDriver.followStartedActivities();
        // Logout asks for confirmation, so the positive button of the latest dialog is pressed
        // next.
        menu.findViewById(R.id.card_logout).performClick();
        AppDriver.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.await(() -> !DatasourceFactory.getUserSessionManager(menu).isLoggedIn()));
        AppDriver.settle();
        // Drains the activities started by logout, so the deeplink below is the next screen
        // followed.
        AppDriver.followStartedActivities();

        FragmentActivity shown = (FragmentActivity) AppDriver.openDeeplink("balthazar://app/authtoken/no-such-token");
        // The error is shown by a BigDialogFragment that appears asynchronously, so the test waits
        // for it.
        assertTrue(AppDriver.await(() -> ScreenParts.find(shown, BigDialogFragment.class) != null));
        AppDriver.settle();
        String title = shown.getString(R.string.common_errorView_title_text);
        // Counts showing dialogs whose text includes the error title; exactly one is required, so
        // a duplicate error dialog fails the test.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && AppDriver.visibleTexts(dialog.getWindow().getDecorView()).contains(title)).count());
    }

    /** The token a sign-in link carries, as the website gets it from the backend. */
    private static String signInToken(String email, String password) throws Exception {
        // Posts to the backend's auth/local endpoint with the app's Basic API token from
        // resources.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.backend().baseUrl() + "auth/local").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", "Basic " + RuntimeEnvironment.getApplication().getString(R.string.adam_api_token));
        try (OutputStream out = connection.getOutputStream()) {
            // The email and password are placed into the JSON unescaped, so they must contain no
            // quotes or backslashes.
            out.write(("{\"identifier\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The greedy leading .* makes the capture take the last "token" field in the body. If
            // there is no match, replaceAll returns the whole body unchanged.
            return body.replaceAll("(?s).*\"token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        }
    }
}
