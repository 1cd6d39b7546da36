/*
 * Checks two member features. A quiz marked as favorite appears on the favorites tab and is later
 * sent to the backend. A chosen planning day is saved to preferences and schedules an alarm.
 * backendFavorites queries the backend with the app's API token and the member's session token,
 * and it returns text even on failure so it can serve as an assertion message.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.main.selection.challenge.planning.PlanningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Jobs 21 and 22: a quiz added to the favorites, and the training planning reminders. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndPlanningTest {

    @Test
    public void favoriteQuizShowsOnTheFavoritesTabAndReachesTheBackend() throws Exception {
        Activity main = UserSteps.signedIn("jobsb-favorite@example.org");
        // Opens the same quiz QuizTest uses, whose category is cat_french_1.
        Activity quiz = QuizTest.openQuiz(main);
        // clickMenuItem returns whether the item was handled, so a missing favorite action fails
        // here.
        assertTrue(shadowOf(quiz).clickMenuItem(R.id.action_quiz_favorite));
        AppDriver.settle();
        // Closing the quiz returns to the main screen, where the favorites tab is then opened.
        quiz.finish();
        UserSteps.tap(main, "Favoris");
        assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("Les accords"));
        // The member comes back once the member-data sync period has passed: the app sends the new favorite.
        DatasourceFactory.getDynamicSynchronizationService(main).invalidateLastSynchronization();
        // Clearing the last sync time makes this launch run the member-data sync, which uploads
        // the new favorite.
        AppDriver.launch();
        // The upload is asynchronous, so the test polls the backend until cat_french_1 appears.
        // The message shows the last response.
        assertTrue(backendFavorites(main), AppDriver.await(() -> backendFavorites(main).contains("cat_french_1")));
    }

    @Test
    public void planningSavesTheDaysAndSchedulesReminders() throws Exception {
        Activity main = UserSteps.signedIn("jobsb-planning@example.org");
        // Planning is started directly by intent rather than reached through the UI.
        Activity planning = AppDriver.start(new Intent(main, PlanningActivity.class));
        assertTrue(AppDriver.visibleTexts(planning).contains("Mon planning"));
        // its title, reminder time and "Valider" carry their words (the day toggles keep the colours their class sets)
        for (int id : new int[]{R.id.txt_title, R.id.txt_time, R.id.btn_validate}) {
            assertEquals(List.of(), AppDriver.unreadable(planning.findViewById(id)));
        }
        ((ViewGroup) planning.findViewById(R.id.group_days_row_1)).getChildAt(0).performClick();
        planning.findViewById(com.jaldevan.fonctionpublique.R.id.btn_validate).performClick();
        AppDriver.settle();
        // Validation closes the screen once the days are saved.
        assertTrue(planning.isFinishing());
        assertTrue(SharedPreferencesUtils.getInstance(main).getTrainingPlanningDays().toString(), SharedPreferencesUtils.getInstance(main).getTrainingPlanningDays().contains("2"));
        // Any scheduled alarm counts; the exact reminder time is not checked.
        assertNotNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /**
     * Any exception becomes its text, so the method never throws. Callers looking for an id in the
     * result then simply see no match.
     */
    private static String backendFavorites(Activity activity) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.backend().baseUrl() + "favorites").openConnection();
            connection.setRequestProperty("Authorization", "Basic " + activity.getString(R.string.adam_api_token));
            connection.setRequestProperty("AdamMemberToken", DatasourceFactory.getUserSessionManager(activity).getLoggedUser().token());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return e.toString();
        }
    }
}
