/*
 * Checks the two paths by which a signed-in user sends a lead to a school, each passing through
 * the consent dialog in acceptSchoolContact. From a partner page, the call button's "be called"
 * choice leads to a confirmation that records a SPONSOR lead. With no phone on file, that
 * confirmation then opens the personal info form, which saves the typed number. From the school
 * basket, picking a school enables validate, and validating records a SCHOOL_BASKET lead and
 * closes the screen.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.engagement.ContactConfirmationDialogFragment;
import com.jaldevan.balthazar.android.ui.main.partners.details.SponsorInfoDetailsSingleActivity;
import com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo.EditPersonalInfoActivity;
import com.jaldevan.balthazar.android.ui.main.partners.schoolBasket.SchoolBasketActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

/** Jobs 23 and 25: contact from a partner's page (then the missing phone), the school basket; both send a lead after consent. */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    private static final String SCHOOL = "École des métiers publics";

    @After
    public void signOut() throws Exception {
        DatasourceFactory.loginDatasource(RuntimeEnvironment.getApplication()).logout();
        AppDriver.settle();
    }

    @Test
    public void partnerPageSendsCallRequestAfterConsent() throws Exception {
        AppDriver.signedIn("partner-23@example.org");
        // Cast to FragmentActivity because ScreenParts.find and acceptSchoolContact look up dialog
        // fragments in it.
        FragmentActivity sponsor = (FragmentActivity) AppDriver.openDeeplink("balthazar://app/sponsorinfos/sp_ecole");
        assertEquals(SponsorInfoDetailsSingleActivity.class, sponsor.getClass());
        assertTrue(AppDriver.visibleTexts(sponsor).contains(SCHOOL));
        assertTrue(AppDriver.visibleTexts(sponsor).contains(sponsor.getString(R.string.sponsorEventsScreen_title)));

        // The served school takes calls: its contact row shows the call button a user taps.
        assertTrue(sponsor.findViewById(R.id.btn_call).isShown());
        sponsor.findViewById(R.id.btn_call).performClick();
        // The call button opens a popup menu; its action_becalled item is chosen by calling the
        // popup's click listener directly with that item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_becalled));
        AppDriver.settle();
        // A first contact with a school asks for consent before the confirmation appears.
        acceptSchoolContact(sponsor);

        // The confirmation dialog is awaited, then must offer the edit, validate and cancel
        // buttons, matched by their string resources.
        assertTrue(AppDriver.await(() -> ScreenParts.find(sponsor, ContactConfirmationDialogFragment.class) != null));
        assertTrue(ScreenParts.texts(ScreenParts.find(sponsor, ContactConfirmationDialogFragment.class)).containsAll(Arrays.asList(
                sponsor.getString(R.string.profileUserScreen_profiling_infos_edit_button_text),
                sponsor.getString(R.string.common_validate), sponsor.getString(R.string.common_alert_cancelButton_text))));
        // A non-null progression shows that a lead of type SPONSOR was recorded for this sponsor.
        assertNotNull(DatasourceFactory.businessDataSource(sponsor)
                .getProgressionForSponsorLead("spid_ecole", null, SponsorLeadEngagmentType.SPONSOR, "sp_ecole"));

        // No phone yet: "OK" on the confirmation opens the personal info form, which sends the number.
        ScreenParts.find(sponsor, ContactConfirmationDialogFragment.class).getDialog().findViewById(R.id.btn_ok).performClick();
        AppDriver.settle();
        Activity info = AppDriver.followStartedActivities();
        assertEquals(EditPersonalInfoActivity.class, info.getClass());
        ((EditText) info.findViewById(R.id.form_field_phone_edittext)).setText("2015550123");
        AppDriver.settle();
        info.findViewById(R.id.btn_validate).performClick();
        AppDriver.settle();
        // Two seconds on the paused main looper let delayed work posted after validation run
        // before the form is checked for finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(info.isFinishing());
        // String.valueOf turns a missing value into text, so the assertion fails instead of
        // throwing; endsWith accepts a stored number with anything before the typed digits.
        assertTrue(String.valueOf(UserProfileUtils.getValueForField(DatasourceFactory.loginDatasource(info), "phone")).endsWith("2015550123"));
    }

    @Test
    public void schoolBasketSendsSelectedSchools() throws Exception {
        AppDriver.signedIn("basket-25@example.org");
        FragmentActivity basket = (FragmentActivity) AppDriver.openDeeplink("balthazar://app/schoolbasket");
        assertEquals(SchoolBasketActivity.class, basket.getClass());
        assertTrue(AppDriver.visibleTexts(basket).contains("Écoles près de chez toi"));
        assertEquals(View.GONE, basket.findViewById(R.id.list_progressbar).getVisibility());
        // Validate starts disabled with no school chosen and is enabled once "prepa" is tapped.
        assertFalse(basket.findViewById(R.id.validate_button).isEnabled());

        AppDriver.tap(basket.getWindow().getDecorView(), "prepa");
        AppDriver.settle();
        assertTrue(basket.findViewById(R.id.validate_button).isEnabled());
        AppDriver.tap(basket.getWindow().getDecorView(), basket.getString(R.string.common_validate));
        AppDriver.settle();
        acceptSchoolContact(basket);

        // The basket is polled until it is finishing, then a lead of type SCHOOL_BASKET must exist
        // for the same sponsor.
        assertTrue(AppDriver.await(basket::isFinishing));
        assertNotNull(DatasourceFactory.businessDataSource(basket)
                .getProgressionForSponsorLead("spid_ecole", null, SponsorLeadEngagmentType.SCHOOL_BASKET, "sp_ecole"));
    }

    /** Answers the consent dialog the app asks before a first contact with a school. */
    private static void acceptSchoolContact(FragmentActivity activity) throws Exception {
        // Fails with "consent dialog" if no BigDialogFragment is showing; otherwise presses its OK
        // button and settles so the next step sees the result.
        BigDialogFragment consent = ScreenParts.find(activity, BigDialogFragment.class);
        assertNotNull("consent dialog", consent);
        consent.getDialog().findViewById(R.id.btn_ok).performClick();
        AppDriver.settle();
    }
}
