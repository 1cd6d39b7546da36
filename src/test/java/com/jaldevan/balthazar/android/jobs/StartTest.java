/*
 * Checks the first start of a signed-out user under Robolectric: the running application is the
 * app's BaseApplication, launching from the launcher shows WelcomeActivity, and its sign-in button
 * leads to LoginActivity.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.BaseApplication;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.login.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 4: the app starts from its launcher and routes a signed-out user to the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutUserLandsOnWelcomeAndReachesSignIn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);

        Activity welcome = AppDriver.launch();
        assertTrue(welcome instanceof WelcomeActivity);

        welcome.findViewById(R.id.welcome_sign_in_button).performClick();
        // Robolectric only records the start a click asks for, so the next screen is taken from
        // AppDriver.followStartedActivities rather than from the click itself.
        Activity login = AppDriver.followStartedActivities();
        assertEquals(LoginActivity.class, login.getClass());
    }
}
