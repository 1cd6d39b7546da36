package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: sign-in from the welcome screen; a wrong password is refused, the right one opens a session. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    @Test
    public void wrongPasswordIsRefusedThenRightPasswordSignsIn() throws Exception {
        AppDriver.register("lea@example.org", "secret-123");
        Activity welcome = AppDriver.launch();
        welcome.findViewById(R.id.welcome_sign_in_button).performClick();
        Activity login = AppDriver.followStartedActivities();
        assertEquals(LoginActivity.class, login.getClass());

        signIn(login, "lea@example.org", "wrong-password");
        assertTrue(AppDriver.await(() -> hasDialog((FragmentActivity) login)));
        assertTrue(!DatasourceFactory.getUserSessionManager(login).isLoggedIn());

        signIn(login, "lea@example.org", "secret-123");
        assertTrue(AppDriver.await(() -> DatasourceFactory.getUserSessionManager(login).isLoggedIn()));
        AppDriver.settle();
        assertNotEquals(LoginActivity.class, AppDriver.followStartedActivities().getClass());
    }

    private static void signIn(Activity login, String email, String password) throws Exception {
        AppDriver.editText(login.findViewById(R.id.signin_email_edittext)).setText(email);
        AppDriver.editText(login.findViewById(R.id.signin_password_edittext)).setText(password);
        login.findViewById(R.id.login_validate_button).performClick();
        AppDriver.settle();
    }

    private static boolean hasDialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return true;
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof DialogFragment) {
                    return true;
                }
            }
        }
        return false;
    }
}
