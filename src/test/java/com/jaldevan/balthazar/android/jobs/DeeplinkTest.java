package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 3: deeplinks open the linked content, and a sign-in token link signs a member in. */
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
        Activity shown = AppDriver.openDeeplink("balthazar://app/course/category/cat_french_1");
        assertEquals(CourseActivity.class, shown.getClass());
        assertTrue(AppDriver.visibleTexts(shown).contains("Les accords"));
    }

    @Test
    public void authTokenLinkSignsTheMemberIn() throws Exception {
        AppDriver.register("deeplink-token@example.org", "secret-123");
        String token = signInToken("deeplink-token@example.org", "secret-123");
        AppDriver.launch();
        Activity shown = AppDriver.openDeeplink("balthazar://app/authtoken/" + token);
        assertTrue(shown + " " + AppDriver.visibleTexts(shown), DatasourceFactory.getUserSessionManager(shown).isLoggedIn());
        assertEquals(MainActivity.class, shown.getClass());
    }

    /** The token a sign-in link carries, as the website gets it from the backend. */
    private static String signInToken(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.backend().baseUrl() + "auth/local").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", "Basic " + RuntimeEnvironment.getApplication().getString(R.string.adam_api_token));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"identifier\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return body.replaceAll("(?s).*\"token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        }
    }
}
