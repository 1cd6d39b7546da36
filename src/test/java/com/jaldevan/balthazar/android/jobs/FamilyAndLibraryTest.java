package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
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
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 27 and 28: the family page (a child invites a parent) and the library of books. */
@RunWith(RobolectricTestRunner.class)
public class FamilyAndLibraryTest {

    @After
    public void signOut() throws Exception {
        DatasourceFactory.loginDatasource(RuntimeEnvironment.getApplication()).logout();
        AppDriver.settle();
    }

    @Test
    public void childInvitesParentFromFamilyPage() throws Exception {
        AppDriver.signedIn("family-27@example.org");
        FragmentActivity family = (FragmentActivity) AppDriver.openDeeplink("balthazar://app/family/invitation/ABCDEF");
        assertEquals(FamilyActivity.class, family.getClass());

        AppDriver.tap(family.getWindow().getDecorView(), "Inviter un parent");
        AppDriver.settle();
        ((EditText) family.findViewById(R.id.edit_email)).setText("parent-27@example.org");
        family.findViewById(R.id.btn_validate).performClick();
        assertTrue(AppDriver.await(() -> ScreenParts.find(family, BigDialogFragment.class) != null));
        BigDialogFragment sent = ScreenParts.find(family, BigDialogFragment.class);
        assertTrue(ScreenParts.texts(sent).contains(family.getString(R.string.family_childParentInvitation_validation)));
        sent.getDialog().findViewById(R.id.btn_ok).performClick();
        AppDriver.settle();
        assertNull(family.findViewById(R.id.edit_email));
        assertEquals(View.VISIBLE, family.findViewById(R.id.btn_invite).getVisibility());
    }

    @Test
    public void libraryBookLinkShowsTheBook() throws Exception {
        AppDriver.signedIn("library-28@example.org");
        Activity info = AppDriver.openDeeplink("balthazar://app/librarybook/lb_admin_b");
        assertEquals(LibraryBookInfoActivity.class, info.getClass());
        assertTrue(AppDriver.visibleTexts(info).contains("Concours administratif B"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_subscribe).getVisibility());
    }
}
