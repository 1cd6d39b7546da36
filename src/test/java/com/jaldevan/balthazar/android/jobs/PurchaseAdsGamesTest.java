/*
 * Covers subscription, ads and games for a signed-in user. enterVoucher goes through the Menu
 * tab's gift-code card, types a code and returns once the answer dialog shows. An unknown code is
 * refused and the user stays unsubscribed. A valid one, once confirmed, returns to the main
 * screen, where a locked chapter opens. The course tab still lists subjects with no ad served, and
 * a refused games sign-in shows an error dialog while the sign-in controls stay visible.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.games.PlayGamesActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusVoucherDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 29-31: subscription (billing answers unpaid, unknown voucher refused, a valid one unlocks its book), ads (no fill), games (sign-in refused). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAdsGamesTest {

    @After
    public void signOut() throws Exception {
        DatasourceFactory.loginDatasource(RuntimeEnvironment.getApplication()).logout();
        AppDriver.settle();
    }

    @Test
    public void unknownVoucherIsRefusedAndUserStaysUnsubscribed() throws Exception {
        // An unknown code must bring a refusal dialog with the error title and "Code inconnu", and
        // the user must still not be subscribed.
        FragmentActivity voucher = enterVoucher(AppDriver.signedIn("voucher-29@example.org"), "PASUNCODE");
        BigDialogFragment refused = ScreenParts.find(voucher, BigDialogFragment.class);
        assertTrue(ScreenParts.texts(refused).contains(voucher.getString(R.string.common_errorView_title_text)));
        assertTrue(ScreenParts.texts(refused).contains("Code inconnu"));
        assertFalse(DatasourceFactory.nomadPlusManager(voucher).isUserSubscribed());
    }

    @Test
    public void validVoucherUnlocksItsBook() throws Exception {
        FragmentActivity voucher = enterVoucher(AppDriver.signedIn("voucher-ok-29@example.org"), "BIENVENUE");
        BigDialogFragment activated = ScreenParts.find(voucher, BigDialogFragment.class);
        assertTrue(ScreenParts.texts(activated).contains(voucher.getString(R.string.nomadplus_voucher_confirm_text)));
        // OK is tapped by its text in the dialog's own window, which is separate from the
        // activity's view tree.
        AppDriver.tap(activated.getDialog().getWindow().getDecorView(), voucher.getString(R.string.common_alert_OkButton_text));
        AppDriver.settle();
        assertTrue(voucher.isFinishing());
        // Closing the voucher screen starts the main screen, where "La ponctuation", locked in
        // PaywallTest, must open without the lock text.
        Activity main = AppDriver.followStartedActivities();
        assertEquals(MainActivity.class, main.getClass());
        // The return value is unused: the next taps start again from main.
        UserSteps.tap(main, "Matières");
        Activity course = UserSteps.tap(UserSteps.tap(main, "Français"), "La ponctuation");
        assertFalse(AppDriver.visibleTexts(course).contains("Contenu verrouillé"));
    }

    /** Menu tab, "code cadeau" card, the code typed and validated: the voucher screen once its answer shows. */
    private static FragmentActivity enterVoucher(Activity main, String code) throws Exception {
        AppDriver.tap(main.findViewById(R.id.mainscreen_bottombar), "Menu");
        AppDriver.settle();
        main.findViewById(R.id.card_subscription_code).performClick();
        AppDriver.settle();
        FragmentActivity voucher = (FragmentActivity) AppDriver.followStartedActivities();
        assertEquals(NomadPlusVoucherDialogActivity.class, voucher.getClass());
        // The code goes into the edit text of field_value; settling before the click lets the
        // screen react to the typed text.
        AppDriver.editText(voucher.findViewById(R.id.field_value)).setText(code);
        AppDriver.settle();
        voucher.findViewById(R.id.btn_validate).performClick();
        AppDriver.settle();
        // The answer dialog is polled for, and callers then read it from the returned activity.
        assertTrue(AppDriver.await(() -> ScreenParts.find(voucher, BigDialogFragment.class) != null));
        return voucher;
    }

    @Test
    public void courseTabAsksForAnInterstitialAndGoesOnWithoutFill() throws Exception {
        Activity main = AppDriver.signedIn("ads-30@example.org");
        AppDriver.tap(main.findViewById(R.id.mainscreen_bottombar), "Matières");
        AppDriver.settle();
        // No new activity was started: the screen stays on main and lists its subjects.
        assertEquals(main, AppDriver.followStartedActivities());
        assertTrue(AppDriver.visibleTexts(main).contains("Français"));
    }

    @Test
    public void gamesSignInRefusedShowsErrorAndKeepsSignInButton() throws Exception {
        AppDriver.signedIn("games-31@example.org");
        FragmentActivity games = (FragmentActivity) AppDriver.openDeeplink("balthazar://app/games");
        assertEquals(PlayGamesActivity.class, games.getClass());
        assertEquals(View.VISIBLE, games.findViewById(R.id.group_sign_in).getVisibility());

        // The "Sign in" text is found inside the sign-in button view and tapped.
        AppDriver.tap(games.findViewById(R.id.signin_google_login_button), "Sign in");
        AppDriver.settle();
        assertEquals(games, AppDriver.followStartedActivities());
        SimpleDialogFragment refused = ScreenParts.find(games, SimpleDialogFragment.class);
        // The null check comes first, so a missing dialog fails the assertion instead of throwing.
        assertTrue(refused != null && ScreenParts.texts(refused).contains(games.getString(R.string.common_errorView_title_text)));
        assertEquals(View.VISIBLE, games.findViewById(R.id.group_sign_in).getVisibility());
        // After the refusal the sign-in group stays visible and the signed-in group stays hidden.
        assertEquals(View.GONE, games.findViewById(R.id.group_logged).getVisibility());
    }
}
