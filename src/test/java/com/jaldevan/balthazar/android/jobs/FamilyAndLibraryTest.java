/*
 * Checks the family invitation screens and the library switcher by driving the signed-in app
 * through AppDriver under Robolectric, reading what a user sees and tapping texts rather than
 * calling screen code directly. The sample backend data is rewritten once for the whole class,
 * before any test here reaches the backend, so every test sees the extra box. Each test signs in
 * with its own address, and the signOut step after each test logs out and lets pending work
 * finish.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.ui.main.family.FamilyActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.NomadPlusLibraryFragment;
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookHome.LibraryBookHomeActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoFragment;
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.switcher.dialog.LibraryBookSwitcherDialogFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 27 and 28: the family page (a child invites a parent, an invitation code), the library of books and its switcher. */
@RunWith(RobolectricTestRunner.class)
public class FamilyAndLibraryTest {

    /** Serves the sample library with one more box, holding a single force-synced book. */
    @BeforeClass
    public static void libraryWithForceSyncedBox() throws Exception {
        // The first text must be in app.json (serveSampleDataWith asserts it) and is replaced by
        // the second, which repeats it and then adds a new box after it; String.replace changes
        // every occurrence, so the box follows each place the text appears.
        AppDriver.serveSampleDataWith("\"free\": true}\n    ]}", "\"free\": true}\n    ]},\n"
                + "    {\"id\": \"box_revisions\", \"title\": \"Fiches de révision\", \"type\": \"default\", \"children\": [{\"id\": \"lb_revisions\", \"contentType\": \"librarybook\", "
                + "\"name\": \"Fiches\", \"metaTitle\": \"Fiches du concours\", \"metaShortTitle\": \"Fiches\", \"forceSync\": true}]}");
    }

    /**
     * Logging out through the login data source, then settling, leaves no session or background
     * work running into the next test.
     */
    @After
    public void signOut() throws Exception {
        DatasourceFactory.loginDatasource(RuntimeEnvironment.getApplication()).logout();
        AppDriver.settle();
    }

    @Test
    public void childInvitesParentFromFamilyPage() throws Exception {
        AppDriver.signedIn("family-27@example.org");
        // Only the deeplink's code ABCDEF matters here; the screen it opens must be FamilyActivity
        // for the casts and ids below to hold.
        FragmentActivity family = (FragmentActivity) AppDriver.openDeeplink("balthazar://app/family/invitation/ABCDEF");
        assertEquals(FamilyActivity.class, family.getClass());

        // tap finds the visible text and clicks its nearest ancestor that has a click listener, so
        // the label need not be the button itself.
        AppDriver.tap(family.getWindow().getDecorView(), "Inviter un parent");
        AppDriver.settle();
        ((EditText) family.findViewById(R.id.edit_email)).setText("parent-27@example.org");
        family.findViewById(R.id.btn_validate).performClick();
        // The answer comes from the backend on another thread, so await polls the looper for the
        // dialog rather than relying on a single settle.
        assertTrue(AppDriver.await(() -> ScreenParts.find(family, BigDialogFragment.class) != null));
        BigDialogFragment sent = ScreenParts.find(family, BigDialogFragment.class);
        assertTrue(ScreenParts.texts(sent).contains(family.getString(R.string.family_childParentInvitation_validation)));
        sent.getDialog().findViewById(R.id.btn_ok).performClick();
        AppDriver.settle();
        // A null edit_email means the invitation form was removed from the hierarchy, not merely
        // hidden.
        assertNull(family.findViewById(R.id.edit_email));
        assertEquals(View.VISIBLE, family.findViewById(R.id.btn_invite).getVisibility());
    }

    @Test
    public void invitationLinkCodeIsShownAndAWrongOneIsRefused() throws Exception {
        AppDriver.signedIn("family-code-27@example.org");
        FragmentActivity family = (FragmentActivity) AppDriver.openDeeplink("balthazar://app/family/invitation/ABCDEF");
        // Each letter of the code is its own text view, so the six letters are checked separately;
        // a non-zero height shows the code row was actually laid out.
        assertTrue(AppDriver.visibleTexts(family).containsAll(Arrays.asList("A", "B", "C", "D", "E", "F")));
        assertTrue(family.findViewById(R.id.code_view).getHeight() > 0);

        family.findViewById(R.id.btn_join).performClick();
        assertTrue(AppDriver.await(() -> ScreenParts.find(family, BigDialogFragment.class) != null));
        // Joining with this code is refused by the backend, which shows the common error dialog.
        assertTrue(ScreenParts.texts(ScreenParts.find(family, BigDialogFragment.class)).contains(family.getString(R.string.common_errorView_title_text)));
    }

    @Test
    public void switcherAddButtonOpensTheLibraryAndItsBooks() throws Exception {
        FragmentActivity main = (FragmentActivity) AppDriver.signedIn("library-switch-28@example.org");
        AppDriver.tap(main.getWindow().getDecorView(), "+");
        AppDriver.settle();
        LibraryBookSwitcherDialogFragment switcher = ScreenParts.find(main, LibraryBookSwitcherDialogFragment.class);
        // An empty list means unreadable found no text without room, cut, broken inside a word or
        // too faint, and no control without a word or image.
        assertEquals(List.of(), AppDriver.unreadable(switcher.getDialog().getWindow().getDecorView()));
        AppDriver.tap(switcher.getDialog().getWindow().getDecorView(), "+ Ajouter à ma bibliothèque");
        AppDriver.settle();
        assertNotNull(ScreenParts.find(main, NomadPlusLibraryFragment.class));

        // The library fragment lists the sample books; tapping one that is not force-synced opens
        // its info page.
        AppDriver.tap(main.getWindow().getDecorView(), "Concours administratif B");
        AppDriver.settle();
        assertNotNull(ScreenParts.find(main, LibraryBookInfoFragment.class));
    }

    /** A library box whose only book is force-synced opens that book's home, not its info page. */
    @Test
    public void boxWithOneForceSyncedBookOpensTheBookHome() throws Exception {
        FragmentActivity main = (FragmentActivity) AppDriver.signedIn("library-box-28@example.org");
        AppDriver.tap(main.getWindow().getDecorView(), "+");
        AppDriver.settle();
        LibraryBookSwitcherDialogFragment switcher = ScreenParts.find(main, LibraryBookSwitcherDialogFragment.class);
        AppDriver.tap(switcher.getDialog().getWindow().getDecorView(), "+ Ajouter à ma bibliothèque");
        AppDriver.settle();

        // The box added in libraryWithForceSyncedBox holds only lb_revisions, with forceSync true;
        // UserSteps.tap returns the activity shown after the tap.
        Activity shown = UserSteps.tap(main, "Fiches de révision");
        assertEquals(LibraryBookHomeActivity.class, shown.getClass());
        assertNull(ScreenParts.find(main, LibraryBookInfoFragment.class));
    }

    @Test
    public void libraryBookLinkShowsTheBook() throws Exception {
        AppDriver.signedIn("library-28@example.org");
        // The deeplink names the book by id, so it opens the info screen without going through the
        // library list.
        Activity info = AppDriver.openDeeplink("balthazar://app/librarybook/lb_admin_b");
        assertEquals(LibraryBookInfoActivity.class, info.getClass());
        assertTrue(AppDriver.visibleTexts(info).contains("Concours administratif B"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_subscribe).getVisibility());
    }
}
