package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** Job 5: sign-in from the welcome screen; a wrong password is refused, the right one opens a session. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    @Test
    public void wrongPasswordIsRefusedThenRightPasswordSignsIn() throws Exception {
        register("lea@example.org", "secret-123");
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
        editText(login.findViewById(R.id.signin_email_edittext)).setText(email);
        editText(login.findViewById(R.id.signin_password_edittext)).setText(password);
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

    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText || child instanceof ViewGroup) {
                EditText found = child instanceof EditText ? (EditText) child : findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new AssertionError("no text field in " + view);
    }

    private static EditText findEditText(ViewGroup group) {
        try {
            return editText(group);
        } catch (AssertionError e) {
            return null;
        }
    }

    /** Creates the account in the backend stand-in, as an earlier sign-up on another device would. */
    static void register(String email, String password) throws Exception {
        BackendServer server = AppDriver.backend();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "auth/local/register").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", "Basic " + RuntimeEnvironment.getApplication().getString(R.string.adam_api_token));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        assertTrue("register: " + code, code == 200 || code == 400);
    }
}
