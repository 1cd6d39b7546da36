/*
 * Starts the app signed in through AppDriver and checks the main screen's bottom bar: its six tab
 * titles in order, the fragment each tab puts in fragment_container, and that selecting a tab from
 * code also moves the bar's selection. It then clears the profiling flag in the user session and
 * launches again, which must land on LoginActivity showing a ProfilingFragment.
 */
package com.jaldevan.balthazar.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.ui.core.views.bottombar.BottomBar;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.login.profiling.ProfilingFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList.DisciplineListFragment;
import com.jaldevan.balthazar.android.ui.main.training.TrainingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 and 2: a signed-in member starts on the main screen, whose bottom tabs switch the content; without profiling, on the profiling form. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void signedInMemberStartsOnMainScreenWhoseBottomTabsSwitchTheContent() throws Exception {
        AppDriver.signedIn("ui-main@example.org");
        MainActivity main = (MainActivity) AppDriver.launch();
        BottomBar bar = main.findViewById(R.id.mainscreen_bottombar);
        List<String> tabs = new ArrayList<>();
        // Tab titles are read from each bar child's title view, in child order, so the expected
        // list also fixes the tab order.
        for (int i = 0; i < bar.getChildCount(); i++) {
            tabs.add(((TextView) bar.getChildAt(i).findViewById(R.id.view_bottom_bar_item_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Accueil", "Matières", "Entraînement", "Favoris", "Bibliothèque", "Menu"), tabs);
        assertEquals(0, bar.getSelectedTabIndex());

        bar.getChildAt(1).performClick();
        AppDriver.settle();
        assertTrue(shown(main) instanceof DisciplineListFragment);
        // Français is expected among the disciplines listed once the subjects tab is shown.
        assertTrue(AppDriver.visibleTexts(main).contains("Français"));

        // selectMainBottomTab takes a content type, and TRAINING must both show TrainingFragment
        // and select the third tab, index 2.
        main.selectMainBottomTab(ContentType.TRAINING);
        AppDriver.settle();
        assertTrue(shown(main) instanceof TrainingFragment);
        assertEquals(2, bar.getSelectedTabIndex());

        DatasourceFactory.getUserSessionManager(main).unsetProfilingSubmitted();
        LoginActivity login = (LoginActivity) AppDriver.launch();
        assertTrue(login.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProfilingFragment));
    }

    /**
     * The fragment currently held by the main container, or null when it holds none.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
