/*
 * Reaches the profile page from the main screen's Menu tab and checks that it shows labelled
 * values rather than raw field keys. The test then edits the name, picks an avatar in the picker
 * and validates. Results are passed back by hand, picker to edit form and edit form to profile
 * page, so the page refreshes. Finally the new name and avatar must be saved. The @After step logs
 * out and settles.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;
import com.jaldevan.balthazar.android.ui.core.forms.views.BalthazarFormView;
import com.jaldevan.balthazar.android.ui.profile.UserProfileActivity;
import com.jaldevan.balthazar.android.ui.profile.edit.EditUserActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 33: the profile page, reached from the menu tab, its labelled fields, and its edit form saving a new name and an avatar from the picker. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void signOut() throws Exception {
        DatasourceFactory.loginDatasource(RuntimeEnvironment.getApplication()).logout();
        AppDriver.settle();
    }

    @Test
    public void editedNameAndAvatarAreSaved() throws Exception {
        Activity main = AppDriver.signedIn("profile-33@example.org");
        // The bottom bar's Menu tab is tapped, then the menu's profile row starts the profile
        // page.
        AppDriver.tap(main.findViewById(R.id.mainscreen_bottombar), "Menu");
        AppDriver.settle();
        main.findViewById(R.id.family_profile_info).performClick();
        AppDriver.settle();
        Activity profile = AppDriver.followStartedActivities();
        assertEquals(UserProfileActivity.class, profile.getClass());
        List<String> fields = AppDriver.visibleTexts(profile);
        // The page must show the email with its label and the chosen exam, and neither of the raw
        // keys "email" or "userContent".
        assertTrue(fields.toString(), fields.containsAll(List.of("profile-33@example.org", "E-mail", "Mes concours", "Concours A")));
        assertFalse(fields.toString(), fields.contains("email") || fields.contains("userContent"));

        profile.findViewById(R.id.txt_user_name).performClick();
        AppDriver.settle();
        Activity edit = AppDriver.followStartedActivities();
        assertEquals(EditUserActivity.class, edit.getClass());
        View form = edit.findViewById(R.id.formview);
        // ScreenParts.field finds each input of the form by its label.
        ScreenParts.field(form, "Prénom").setText("Camille");
        ScreenParts.field(form, "Nom").setText("Martin");
        // The avatar: a tap opens the picker, whose first avatar is picked.
        ((BalthazarFormView) form).getClickableImageView().performClick();
        AppDriver.settle();
        Activity picker = AppDriver.followStartedActivities();
        // Takes the child at index 1 of the picker's list; a zero height would mean the row is not
        // laid out.
        View avatar = ((RecyclerView) picker.findViewById(R.id.list_recyclerview)).getChildAt(1);
        assertTrue("the avatar takes room", avatar.getHeight() > 0);
        avatar.performClick();
        // Robolectric does not carry a finished activity's result back to its caller, so the
        // picker's result code and data are delivered to the edit screen here.
        shadowOf(edit).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.settle();
        edit.findViewById(R.id.btn_validate).performClick();
        AppDriver.settle();
        // The form closes 1 s after the saved answer: let that time pass on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(edit.isFinishing());
        // The edit form must end with RESULT_OK for the profile page.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Delivering that result to the profile page makes it show the new full name; the saved
        // avatar value must be the picked one.
        shadowOf(profile).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(profile).contains("Camille Martin"));
        assertEquals("med_avatar_1", UserProfileUtils.getValueForField(DatasourceFactory.loginDatasource(profile), "avatar"));
    }
}
