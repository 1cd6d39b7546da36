/*
 * Tests the chapter quiz flow under Robolectric: openQuiz takes a signed-in main screen through
 * Matières, Français and the chapter to its quiz, and three of the tests start from there. They
 * answer through UserSteps, then check what is stored in the progression manager, what the results
 * screen and its adaptive fragment show, and that their texts are readable. One test changes the
 * stored categories directly before opening the quiz of the day, and the last one checks
 * QuestionProgression alone, without any screen.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBContentManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentChildType;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.ChapterContentActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive.AdaptiveNextFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.QuizSingleResultsActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.retry.QuizRetryOptionsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Jobs 12, 13 and 14: taking a chapter quiz, its results screen, and the adaptive next steps below them. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Each UserSteps.tap returns the activity shown after the tap, so the nested calls move from
     * one screen to the next; the first tap only switches a tab on main, which is why its result
     * is not kept.
     */
    static Activity openQuiz(Activity main) throws Exception {
        UserSteps.tap(main, "Matières");
        Activity quiz = UserSteps.tap(UserSteps.tap(UserSteps.tap(main, "Français"), "Les accords"), "Quiz : les accords");
        assertEquals(QuizActivity.class, quiz.getClass());
        return quiz;
    }

    @Test
    public void answeringAQuestionStoresItAndMovesToTheNext() throws Exception {
        Activity quiz = openQuiz(UserSteps.signedIn("jobsb-quiz@example.org"));
        assertTrue(AppDriver.visibleTexts(quiz).contains("1 / 4"));

        // false gives a wrong answer, so the single progression stored for the chapter must be
        // INCORRECT.
        UserSteps.answer(quiz, false);
        UserSteps.next(quiz);
        assertTrue(AppDriver.visibleTexts(quiz).toString(), AppDriver.visibleTexts(quiz).contains("2 / 4"));
        Category chapter = DatasourceFactory.libraryBookContentDatasource(quiz).getCategoryById("cat_french_1");
        // The progression is written off the main thread, so await polls until exactly one is
        // stored for cat_french_1.
        assertTrue(AppDriver.await(() -> DatasourceFactory.contentProgressionManager(quiz).getQuestionProgressionsForCategory(chapter).size() == 1));
        assertEquals("INCORRECT", DatasourceFactory.contentProgressionManager(quiz).getQuestionProgressionsForCategory(chapter).get(0).status().name());
    }

    @Test
    public void allRightAnswersShowAPerfectScore() throws Exception {
        Activity results = UserSteps.answerAll(openQuiz(UserSteps.signedIn("jobsb-results@example.org")));
        assertEquals(QuizSingleResultsActivity.class, results.getClass());
        List<String> texts = AppDriver.visibleTexts(results);
        assertTrue(texts.toString(), texts.contains("20"));
        assertTrue(texts.toString(), texts.contains("Mention : Parfait ★★★"));
        assertEquals(List.of(), AppDriver.unreadable(results.findViewById(R.id.fragment_container)));
        // the retry choices can be left with the dialog's cancel button
        AppDriver.tap(results.findViewById(R.id.fragment_container), "Recommencer");
        AppDriver.settle();
        QuizRetryOptionsDialogFragment retry = ScreenParts.find((FragmentActivity) results, QuizRetryOptionsDialogFragment.class);
        AppDriver.tap(retry.getDialog().getWindow().getDecorView(), "Annuler");
        AppDriver.settle();
        assertNull(ScreenParts.find((FragmentActivity) results, QuizRetryOptionsDialogFragment.class));
    }

    @Test
    public void adaptiveNextStepsFollowTheResults() throws Exception {
        // half the answers right: an average score, 10 / 20
        Activity quiz = openQuiz(UserSteps.signedIn("jobsb-adaptive@example.org"));
        Activity results = quiz;
        // The answers are right only for n equal to 0 and 3, so two of four are right. The loop
        // ends early if next returns a screen other than the quiz, and after four answers at most.
        for (int n = 0; n < 4 && results == quiz; n++) {
            UserSteps.answer(quiz, n == 0 || n == 3);
            results = UserSteps.next(quiz);
        }
        assertTrue(AppDriver.visibleTexts(results).toString(), AppDriver.visibleTexts(results).contains("10"));
        assertEquals(List.of(), AppDriver.unreadable(results.findViewById(R.id.fragment_container)));
        AdaptiveNextFragment adaptive = ScreenParts.find((FragmentActivity) results, AdaptiveNextFragment.class);
        assertNotNull(adaptive);
        // the next chapter of the discipline not answered yet, and the annals the chapter links, each under its heading
        List<String> steps = AppDriver.visibleTexts(adaptive.requireView());
        // indexOf finds the first of each text, so "La ponctuation" must directly follow the
        // heading in layout order.
        assertTrue(steps.toString(), steps.indexOf("Pour aller plus loin") == steps.indexOf("La ponctuation") - 1);
        // The last two "Annales" texts are the heading and the annals entry beneath it; if the
        // text appears only once the sublist differs, and if it is absent the negative start index
        // makes subList throw.
        assertEquals(steps.toString(), List.of("Annales", "Annales"), steps.subList(steps.lastIndexOf("Annales") - 1, steps.lastIndexOf("Annales") + 1));
        Activity next = UserSteps.tap(results, "La ponctuation");
        assertEquals(ChapterContentActivity.class, next.getClass());
    }

    @Test
    public void quizOfTheDayAsksEachQuestionOnceWhenTwoDisciplinesShareAChapter() throws Exception {
        Activity main = UserSteps.signedIn("jobsb-random@example.org");
        // "Les accords" is a chapter of Mathématiques as well as of Français, stored as the content sync stores it.
        DBContentManager database = (DBContentManager) DatasourceFactory.getDatabaseContentManager(main);
        List<Category> categories = database.getStoredCategories();
        categories.stream().filter(category -> "cat_maths".equals(category.id())).findFirst().get()
                .getChildList().add(new ContentChild("cat_french_1", ContentChildType.CATEGORY));
        // The edited list is stored again with the library book id of the first category, then
        // course and quiz availability are recomputed from it, so the quiz of the day sees the
        // shared chapter.
        database.storeCategoryList(categories, categories.get(0).getFromLibraryBookId(), false);
        database.updateCourseAndQuizAvailabilityForCategories(categories.get(0).getFromLibraryBookId());

        UserSteps.tap(main, "Matières");
        Activity quiz = UserSteps.tap(main, "Quiz du jour");
        assertEquals(QuizActivity.class, quiz.getClass());
        // the four questions of "Les accords", each once, and no endless search for more
        assertTrue("no \"1 / 4\" on the quiz of the day", AppDriver.await(() -> AppDriver.visibleTexts(quiz).contains("1 / 4")));
    }

    /** A question the backend keeps as "unanswered" but with a chosen answer counts as answered; one reset to [-1] does not. */
    @Test
    public void anUnansweredStatusWithAChosenAnswerCountsAsAnswered() {
        ContentChild question = new ContentChild("q_accords_1", ContentChildType.QUESTION);
        // The status alone says unanswered, but a chosen answer index of 1 makes isAnswered true,
        // while a list holding only -1 leaves it false.
        assertTrue(QuestionProgression.create("app", question, null, null, QuestionProgressionStatus.UNANSWERED, List.of(1), null).isAnswered());
        assertFalse(QuestionProgression.create("app", question, null, null, QuestionProgressionStatus.UNANSWERED, List.of(-1), null).isAnswered());
    }
}
