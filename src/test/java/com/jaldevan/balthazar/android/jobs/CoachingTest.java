/*
 * Drives the coaching part of the main screen for a freshly signed-in member. It covers the home
 * tab's study stats and rank tile, the weekly-goal sheet and the value it stores in the session,
 * and the ranking page reached by deeplink. Every screen is also checked with
 * AppDriver.unreadable, which must return an empty list. Native graphics mode makes text
 * measurement match drawing, so a truncated name in the ranking would show.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity;
import com.jaldevan.balthazar.android.ui.main.coaching.CoachingHomeFragment;
import com.jaldevan.balthazar.android.ui.main.coaching.goal.CoachingGoalSheetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Jobs 18, 19 and 20: the coaching home and its stats, the weekly goal, and the ranking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a ranking name cut short shows
public class CoachingTest {

    @Test
    public void coachingHomeShowsTheStudyStats() throws Exception {
        Activity main = UserSteps.signedIn("jobsb-coaching@example.org");
        UserSteps.tap(main, "Accueil");
        CoachingHomeFragment home = ScreenParts.find((FragmentActivity) main, CoachingHomeFragment.class);
        List<String> texts = AppDriver.visibleTexts(main);
        // A new member has no progress yet, so the readiness figure is expected at 0%.
        assertTrue(texts.toString(), texts.contains("de révision") && texts.contains("Prêt pour le concours") && texts.contains("0%"));
        // the ranking tile: the member's rank as read ("1er", "2e"), then its label
        assertTrue(texts.toString(), texts.get(texts.indexOf("Classement") - 1).matches("\\d+(er|e)"));
        assertEquals(List.of(), AppDriver.unreadable(home.requireView()));
    }

    @Test
    public void goalChosenIsStored() throws Exception {
        Activity main = UserSteps.signedIn("jobsb-goal@example.org");
        UserSteps.tap(main, "Accueil");
        // Tapping the objective title opens the goal sheet as a dialog fragment.
        main.findViewById(R.id.txt_title_objective).performClick();
        AppDriver.settle();
        CoachingGoalSheetFragment sheet = ScreenParts.find((FragmentActivity) main, CoachingGoalSheetFragment.class);
        assertTrue(ScreenParts.texts(sheet).contains("Intensif"));
        assertEquals(List.of(), AppDriver.unreadable(sheet.requireView()));
        // The options live in the dialog's own window, so the search starts from its decor view
        // and not from the activity.
        AppDriver.viewWithText(sheet.getDialog().getWindow().getDecorView(), "Régulier").performClick();
        sheet.requireView().findViewById(R.id.btn_validate).performClick();
        AppDriver.settle();
        // The sheet is gone once the fragment manager no longer finds it, which happens after
        // validation dismisses it.
        assertTrue(AppDriver.await(() -> ScreenParts.find((FragmentActivity) main, CoachingGoalSheetFragment.class) == null));
        // The label "Régulier" is stored as "regular" in the session's coaching objective.
        assertEquals("regular", DatasourceFactory.getUserSessionManager(main).getUserCoachingObjective().getValue());
        assertTrue(AppDriver.visibleTexts(main).contains("Objectif : Régulier"));
        // the week's progress towards the goal, not a loading ring
        assertFalse(((ProgressBar) main.findViewById(R.id.progress_bar_objective)).isIndeterminate());
        assertEquals(List.of(), AppDriver.unreadable(ScreenParts.find((FragmentActivity) main, CoachingHomeFragment.class).requireView()));
    }

    @Test
    public void rankingListsTheMember() throws Exception {
        // a member of the same school (none), with a pseudo and a level of education
        AppDriver.register("jobsb-ranking-mate@example.org", "secret-123", "displayName", "Nina Duval-Lefèvre", "levelOfEducation", "licence");
        UserSteps.signedIn("jobsb-ranking@example.org");
        // The ranking deeplink opens in the generic SimpleFragmentActivity rather than a dedicated
        // screen.
        Activity ranking = AppDriver.openDeeplink("balthazar://app/ranking");
        assertEquals(SimpleFragmentActivity.class, ranking.getClass());
        List<String> texts = AppDriver.visibleTexts(ranking);
        // A school entry ranked first must appear, matched by its "1. " prefix.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("1. Lycée Victor Hugo")));
        // The other member registered above appears with any rank, hence endsWith. Their level of
        // education "licence" shows capitalised and in brackets.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(". Nina Duval-Lefèvre")) && texts.contains("(Licence)"));
        assertEquals(List.of(), AppDriver.unreadable(ranking.getWindow().getDecorView()));
    }
}
