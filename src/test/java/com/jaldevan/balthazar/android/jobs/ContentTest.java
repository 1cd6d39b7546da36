/*
 * Follows a member from sign-in through the sample content. The disciplines tab lists synchronized
 * subjects, a discipline opens its chapter list, and a chapter opens its course and quiz. The
 * course screen loads its text into a WebView. Each test signs in through the disciplines helper
 * and then taps visible labels, so every test depends on the synchronized sample data. The @After
 * step logs out so the next test does not inherit a session.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.ChapterContentActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list.DisciplineChaptersListActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList.DisciplineListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Jobs 8 to 11: synchronized sample content, discipline list, chapters, course reading. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /** The session singleton outlives the test's Application: sign out so the next test starts signed out. */
    @After
    public void signOut() {
        // Without this logout, the next test's sign-in would find a member already logged in.
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void signInSynchronizesTheSampleContent() throws Exception {
        // Synchronization happens during sign-in, so the discipline "Français" must already be
        // visible when the tab opens.
        Activity main = disciplines("content-sync@example.org");
        assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("Français"));
        // the list is shown: its loader is gone, and its buttons carry their words
        View list = ScreenParts.find((FragmentActivity) main, DisciplineListFragment.class).requireView();
        // A GONE progress view means loading has finished, rather than the list merely being drawn
        // over a spinner.
        assertEquals(View.GONE, list.findViewById(R.id.progress).getVisibility());
        assertEquals(List.of(), AppDriver.unreadable(list));
        // Reads the datasource directly to prove the category was stored locally, not only shown
        // on screen.
        assertEquals("Les accords", DatasourceFactory.libraryBookContentDatasource(main).getCategoryById("cat_french_1").getTitle());
    }

    @Test
    public void disciplineOpensItsChapterList() throws Exception {
        // UserSteps.tap returns the activity the tap leads to, so the result is the chapter list
        // screen.
        Activity chapters = UserSteps.tap(disciplines("content-discipline@example.org"), "Français");
        assertEquals(DisciplineChaptersListActivity.class, chapters.getClass());
        assertTrue(AppDriver.visibleTexts(chapters).contains("Les accords"));
    }

    @Test
    public void chapterShowsItsCourseAndQuiz() throws Exception {
        // Two taps in a row: discipline, then chapter, each returning the next screen.
        Activity chapter = UserSteps.tap(UserSteps.tap(disciplines("content-chapter@example.org"), "Français"), "Les accords");
        assertEquals(ChapterContentActivity.class, chapter.getClass());
        List<String> texts = AppDriver.visibleTexts(chapter);
        assertTrue(texts.toString(), texts.contains("L'accord du participe passé") && texts.contains("Quiz : les accords"));
        assertEquals(List.of(), AppDriver.unreadable(chapter.findViewById(R.id.fragment_container)));
    }

    @Test
    public void courseShowsItsText() throws Exception {
        Activity chapter = UserSteps.tap(UserSteps.tap(disciplines("content-course@example.org"), "Français"), "Les accords");
        Activity course = UserSteps.tap(chapter, "L'accord du participe passé");
        assertEquals(CourseActivity.class, course.getClass());
        assertTrue(AppDriver.visibleTexts(course).contains("Les accords"));
        WebView page = course.findViewById(R.id.single_course_content_webview);
        // The WebView content is read from Robolectric's record of the last loadDataWithBaseURL
        // call, since no real page renders.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Avec être") && html.contains("elles sont venues"));
    }

    /** Signs in and taps the disciplines tab of the main screen. */
    private static Activity disciplines(String email) throws Exception {
        // Returns the activity reached by tapping "Matières" on the signed-in main screen.
        return UserSteps.tap(AppDriver.signedIn(email), "Matières");
    }
}
