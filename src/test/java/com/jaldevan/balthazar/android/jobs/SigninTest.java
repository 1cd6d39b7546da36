/*
 * Drives sign-in through Robolectric: each test registers an account with AppDriver, launches the
 * welcome screen, clicks through to LoginActivity and fills its fields by view id. Sign-in and
 * reset requests finish asynchronously, so each check first waits with AppDriver.await or
 * AppDriver.settle. Dialogs are found with ScreenParts.find and read as text lists. The theme test
 * registers through raw JSON instead and checks the main screen's color.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.utils.AppThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Job 5: sign-in from the welcome screen (a wrong password is refused, the right one opens a session); forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    /**
     * Runs after every test and logs out through the session manager from the test Application, so
     * a session opened here never carries into the next test.
     */
    @After
    public void signOut() {
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void wrongPasswordIsRefusedThenRightPasswordSignsIn() throws Exception {
        // The account exists before launch, so both the refused and the accepted attempt below are
        // judged against this password.
        AppDriver.register("lea@example.org", "secret-123");
        Activity welcome = AppDriver.launch();
        // Comparing with List.of() rather than checking isEmpty makes a failure print each
        // unreadable view found.
        assertEquals(List.of(), AppDriver.unreadable(welcome.getWindow().getDecorView()));
        welcome.findViewById(R.id.welcome_sign_in_button).performClick();
        // Turns the activity started by the click into the live screen that the next checks
        // inspect.
        Activity login = AppDriver.followStartedActivities();
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(List.of(), AppDriver.unreadable(login.getWindow().getDecorView()));
        // "Valider" stands apart from the title, at the end of the toolbar
        assertTrue(login.findViewById(R.id.login_validate_button).getLeft() > login.findViewById(R.id.activity_toolbar_title).getRight());

        signIn(login, "lea@example.org", "wrong-password");
        // The wait is asserted, so a dialog that never shows fails here instead of as a null in
        // the text check.
        assertTrue(AppDriver.await(() -> ScreenParts.find((FragmentActivity) login, DialogFragment.class) != null));
        assertTrue(ScreenParts.texts(ScreenParts.find((FragmentActivity) login, DialogFragment.class)).contains("Identifiant ou mot de passe incorrect"));
        // The refused attempt must leave no session; otherwise the next attempt would prove
        // nothing.
        assertTrue(!DatasourceFactory.getUserSessionManager(login).isLoggedIn());

        signIn(login, "lea@example.org", "secret-123");
        // Login is asynchronous: wait for the session, then settle so the navigation it triggers
        // has started before it is followed.
        assertTrue(AppDriver.await(() -> DatasourceFactory.getUserSessionManager(login).isLoggedIn()));
        AppDriver.settle();
        assertNotEquals(LoginActivity.class, AppDriver.followStartedActivities().getClass());
    }

    /** A member whose profile theme color does not parse signs in to the main screen, in the app's default color. */
    @Test
    public void profileThemeColorThatDoesNotParseKeepsTheDefaultColor() throws Exception {
        // A 200 answer shows the malformed appColor was stored, not rejected, so the fallback is
        // exercised on the app's side.
        assertEquals(200, AppDriver.registerJson("{\"email\":\"theo-theme@example.org\",\"password\":\"secret-123\",\"theme\":{\"appColor\":\"not-a-color\"}}"));

        Activity main = AppDriver.signedIn("theo-theme@example.org");
        assertEquals(MainActivity.class, main.getClass());
        // The theme still comes back as a Map, so the default color below is due to the failed
        // parse, not to a missing theme.
        assertTrue(UserProfileUtils.getValueForField(DatasourceFactory.getUserSessionManager(main).getLoggedUser(), "theme") instanceof Map);
        assertEquals(AppThemeManager.INSTANCE.getAppDefaultColor(), AppThemeManager.INSTANCE.getMainColor());
    }

    @Test
    public void forgottenPasswordSendsTheMailOrSaysTheAddressIsUnknown() throws Exception {
        AppDriver.register("nina@example.org", "secret-123");
        Activity welcome = AppDriver.launch();
        welcome.findViewById(R.id.welcome_sign_in_button).performClick();
        Activity login = AppDriver.followStartedActivities();
        login.findViewById(R.id.btn_forgotten_password).performClick();
        AppDriver.settle();
        assertEquals(List.of(), AppDriver.unreadable(login.getWindow().getDecorView()));

        // An unknown address yields "" because askReset only returns text when the success message
        // is shown.
        assertEquals("", askReset(login, "nobody@example.org"));
        DialogFragment error = ScreenParts.find((FragmentActivity) login, DialogFragment.class);
        assertTrue(error != null && !ScreenParts.texts(error).contains(login.getString(R.string.signInForgotPasswordScreen_popupSuccess_text)));
        // The error dialog must go before the next request; askReset would otherwise find this
        // stale dialog and read its text.
        error.dismiss();
        AppDriver.settle();

        assertEquals(login.getString(R.string.signInForgotPasswordScreen_popupSuccess_text), askReset(login, "nina@example.org"));
    }

    /** Types the address on the forgotten-password screen and validates; returns the success text shown, if any. */
    private static String askReset(Activity login, String email) throws Exception {
        ((android.widget.EditText) login.findViewById(R.id.txt_edit)).setText(email);
        // The await result is ignored: if no dialog ever shows, the find below returns null and ""
        // is returned.
        login.findViewById(R.id.login_validate_button).performClick();
        AppDriver.await(() -> ScreenParts.find((FragmentActivity) login, DialogFragment.class) != null);
        DialogFragment dialog = ScreenParts.find((FragmentActivity) login, DialogFragment.class);
        String success = login.getString(R.string.signInForgotPasswordScreen_popupSuccess_text);
        return dialog != null && ScreenParts.texts(dialog).contains(success) ? success : "";
    }

    /**
     * Overwrites both fields, so the same screen can take a second attempt; settle lets the
     * request start before callers wait on it.
     */
    private static void signIn(Activity login, String email, String password) throws Exception {
        AppDriver.editText(login.findViewById(R.id.signin_email_edittext)).setText(email);
        AppDriver.editText(login.findViewById(R.id.signin_password_edittext)).setText(password);
        login.findViewById(R.id.login_validate_button).performClick();
        AppDriver.settle();
    }

}
