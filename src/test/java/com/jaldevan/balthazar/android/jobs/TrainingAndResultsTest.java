package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.AnnalOrEssentialActivity;
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionDetails.TrainingAnnalsCorrectionDetailsActivity;
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.subject.PostSubjectPDFFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity;
import com.jaldevan.balthazar.android.ui.main.results.ResultsFragment;
import com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz.CourseAndQuizResultsFragment;
import com.jaldevan.balthazar.android.ui.main.results.dimensionTest.DimensionTestResultsActivity;
import com.jaldevan.balthazar.android.ui.main.training.TrainingFragment;
import com.jaldevan.balthazar.android.ui.main.training.examWording.TrainingExamWordingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Jobs 15, 16 and 17: the annals screen, the training tab with its exam wording, the results screens and the dimension test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures: the tab titles and score labels are checked for breaks
public class TrainingAndResultsTest {

    @Test
    public void annalsLinkOpensTheAnnalsSubject() throws Exception {
        UserSteps.signedIn("jobsb-annals@example.org");
        // The deep link names the cat_annals category and leads straight to
        // AnnalOrEssentialActivity, without going through the main screen.
        Activity annals = AppDriver.openDeeplink("balthazar://app/annals/category/cat_annals");
        assertEquals(AnnalOrEssentialActivity.class, annals.getClass());
        assertTrue(AppDriver.visibleTexts(annals).contains("Annales"));
        // Readability is checked only inside the view pager that holds the subject and corrections
        // pages.
        assertEquals(List.of(), AppDriver.unreadable(annals.findViewById(R.id.annal_or_essential_viewpager)));
    }

    @Test
    public void annalsOpenFromTheDisciplineWithTheirSubjectAndCorrections() throws Exception {
        Activity main = UserSteps.signedIn("jobsb-annals-taps@example.org");
        UserSteps.tap(main, "Matières");
        Activity annals = UserSteps.tap(UserSteps.tap(main, "Français"), "Annales");
        assertEquals(AnnalOrEssentialActivity.class, annals.getClass());
        // The page counter appears only once the subject document has loaded, so the test waits
        // for it; here the subject has two pages.
        assertTrue(AppDriver.await(() -> AppDriver.visibleTexts(annals).contains("Page 1/2")));
        // The corrections tab has to be selected before one of its entries can be tapped.
        UserSteps.tap(annals, "Corrigés");
        Activity correction = UserSteps.tap(annals, "Corrigé 2023");
        assertEquals(TrainingAnnalsCorrectionDetailsActivity.class, correction.getClass());
        assertTrue(AppDriver.await(() -> AppDriver.visibleTexts(correction).contains("Page 1/1")));
    }

    @Test
    public void trainingTabLeadsThroughTheExamWordingToTheExam() throws Exception {
        Activity main = UserSteps.signedIn("jobsb-training@example.org");
        UserSteps.tap(main, "Entraînement");
        assertTrue(AppDriver.visibleTexts(main).contains("Examens blancs"));
        // The bottom-bar label must fit on a single line; the lookup is limited to the bottom bar
        // so that another "Entraînement" on screen is not the one measured.
        assertEquals(1, ((TextView) AppDriver.viewWithText(main.findViewById(R.id.mainscreen_bottombar), "Entraînement")).getLineCount());
        UserSteps.tap(main, "Examen blanc 2023");
        // The exam wording opens as a fragment inside main, not as a new activity; "Commencer"
        // then starts QuizActivity.
        assertNotNull(ScreenParts.find((FragmentActivity) main, TrainingExamWordingFragment.class));
        Activity exam = UserSteps.tap(main, "Commencer");
        assertEquals(QuizActivity.class, exam.getClass());
        assertTrue(AppDriver.visibleTexts(exam).contains("Examen blanc 2023"));
        // Readability is checked on the question fragment currently shown rather than on the whole
        // window.
        assertEquals(List.of(), AppDriver.unreadable(UserSteps.shownQuestion(exam).requireView()));
    }

    @Test
    public void coachingResultsLinkShowsTheResultsOfAFinishedQuiz() throws Exception {
        // Finishing a quiz first gives the results screen data to show before the deep link opens
        // it.
        UserSteps.answerAll(QuizTest.openQuiz(UserSteps.signedIn("jobsb-results2@example.org")));
        Activity main = AppDriver.openDeeplink("balthazar://app/coaching/results");
        assertNotNull(ScreenParts.find((FragmentActivity) main, ResultsFragment.class));
        CourseAndQuizResultsFragment results = ScreenParts.find((FragmentActivity) main, CourseAndQuizResultsFragment.class);
        // Waits until the Français row has loaded before its texts are read.
        assertTrue(AppDriver.await(() -> AppDriver.visibleTexts(results.requireView()).contains("Français")));
        // 1 of 3: the quiz chapter done, the 2 lessons of Français not yet checked
        List<String> texts = AppDriver.visibleTexts(results.requireView());
        assertTrue(texts.toString(), texts.contains("33%"));
    }

    @Test
    public void dimensionTestEndsOnItsResults() throws Exception {
        Activity main = UserSteps.signedIn("jobsb-dimension@example.org");
        UserSteps.tap(main, "Matières");
        Activity quiz = UserSteps.tap(main, "Mon profil");
        assertEquals(QuizActivity.class, quiz.getClass());
        Activity shown = quiz;
        // Answers false and moves on until next returns another screen. The bound of 5 keeps a
        // test that never ends from looping forever. With three questions, the third next returns
        // DimensionTestResultsActivity and the loop stops at n=3.
        for (int n = 0; n < 5 && shown == quiz; n++) {
            UserSteps.answer(quiz, false);
            shown = UserSteps.next(quiz);
        }
        // If five answers never lead to the results, shown is still the quiz and this check fails.
        assertEquals(DimensionTestResultsActivity.class, shown.getClass());
        Activity results = shown;
        assertTrue(AppDriver.await(() -> AppDriver.visibleTexts(results).contains("Méthode")));
        List<String> texts = AppDriver.visibleTexts(results);
        assertTrue(texts.toString(), texts.containsAll(List.of("Méthode", "100%", "Contact", "50%")));
        // the "100%" label stands whole on one line inside its row, and the reset button carries its word
        TextView full = (TextView) AppDriver.viewWithText(results.getWindow().getDecorView(), "100%");
        // getRight is measured in the parent's coordinates, so comparing it with the parent's
        // width checks the label is not cut at the row's edge.
        assertTrue(full.getLineCount() == 1 && full.getRight() <= ((View) full.getParent()).getWidth());
        assertEquals(List.of(), AppDriver.unreadable(results.findViewById(R.id.btn_reset)));
    }

    /** The training tab, handed an annals subcategory beside its exams, shows both pages and the annals page lists the annals. */
    @Test
    public void trainingTabShowsAnAnnalsPageBesideTheExams() throws Exception {
        Activity main = UserSteps.signedIn("jobsb-training-annals@example.org");
        UserSteps.tap(main, "Entraînement");
        TrainingFragment training = ScreenParts.find((FragmentActivity) main, TrainingFragment.class);
        ILibraryBookContentDatasource content = DatasourceFactory.libraryBookContentDatasource(main);
        // the subcategories the training screen keeps when its category holds annals too
        training.displayTrainingCategories(new ArrayList<>(List.of(content.getCategoryById("cat_exam"), content.getCategoryById("cat_annals"))));
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).containsAll(List.of("Examens blancs", "Annales")));
        // The tap is limited to the tab layout, so only the tab labelled "Annales" is hit.
        AppDriver.tap(main.findViewById(R.id.mainscreen_tablayout), "Annales");
        AppDriver.settle();
        // "Corrigés" only appears once the annals page is showing its annals.
        assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("Corrigés"));
    }

    /** Downloading the annals subject, with no storage permission asked, opens the copy for viewing through the app's file provider, with the subject's type. */
    @Test
    public void annalsSubjectDownloadOpensTheCopyForViewing() throws Exception {
        UserSteps.signedIn("jobsb-annals-download@example.org");
        Activity annals = AppDriver.openDeeplink("balthazar://app/annals/category/cat_annals");
        assertTrue(AppDriver.await(() -> AppDriver.visibleTexts(annals).contains("Page 1/2")));
        // The download button is looked up inside the subject fragment's own view.
        ScreenParts.find((FragmentActivity) annals, PostSubjectPDFFragment.class).requireView()
                .findViewById(R.id.training_annals_subject_download_button).performClick();
        AppDriver.settle();
        // Robolectric records started intents instead of running them; null here means the
        // download started nothing.
        Intent open = shadowOf(annals).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A content scheme shows the file is shared through a provider URI, not a file path.
        assertEquals("content", open.getData().getScheme());
        assertEquals("application/pdf", open.getType());
        // Without the read grant flag, the viewer receiving the intent could not open the content
        // URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
