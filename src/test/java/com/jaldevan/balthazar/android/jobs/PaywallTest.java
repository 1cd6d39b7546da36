/*
 * Checks the paywall from a signed-in, unsubscribed user's side. A course in the first chapter
 * opens with its pager, while one in a later chapter shows the lock message and offer link
 * instead. The free course stays free when reopened. A simulated finger tap on the annals
 * paywall's subscribe button starts the purchase screen. The @After step logs the session out so
 * each test starts fresh.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.main.annals.locked.AnnalOrEssentialLockedActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Error path (jobs 10, 11, 15): past the free first chapter, locked content shows the paywall; the free one stays free; the annals paywall leads to the offer. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @After
    public void signOut() {
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void secondChapterCourseShowsThePaywall() throws Exception {
        // Each UserSteps.tap taps a text and returns the screen the test goes on with: home, then
        // the subjects tab, then the Français chapters.
        Activity chapters = UserSteps.tap(UserSteps.tap(AppDriver.signedIn("paywall@example.org"), "Matières"), "Français");
        // Opens a course in the first chapter; its pager shows and no lock text appears.
        Activity free = UserSteps.tap(UserSteps.tap(chapters, "Les accords"), "L'accord du participe passé");
        assertEquals(View.VISIBLE, free.findViewById(R.id.course_viewpager).getVisibility());
        assertFalse(AppDriver.visibleTexts(free).contains("Contenu verrouillé"));

        // A later chapter opened from the same chapters screen shows the lock message and offer
        // link in place of the pager; texts.toString is the failure message.
        Activity locked = UserSteps.tap(chapters, "La ponctuation");
        assertEquals(CourseActivity.class, locked.getClass());
        List<String> texts = AppDriver.visibleTexts(locked);
        assertTrue(texts.toString(), texts.contains("Contenu verrouillé") && texts.contains("Découvrir l'offre"));
        assertEquals(View.GONE, locked.findViewById(R.id.course_viewpager).getVisibility());
    }

    /** The free chapter is stored as "categoryId-postId" and read back by splitting on "-": the sample ids hold none. */
    @Test
    public void freeChapterIsStillFreeWhenOpenedAgain() throws Exception {
        Activity chapter = UserSteps.tap(UserSteps.tap(UserSteps.tap(AppDriver.signedIn("paywall-again@example.org"), "Matières"), "Français"), "Les accords");
        // The free course is opened and closed, then opened again, and must still be free.
        UserSteps.tap(chapter, "L'accord du participe passé").finish();
        Activity again = UserSteps.tap(chapter, "L'accord du participe passé");
        assertEquals(CourseActivity.class, again.getClass());
        assertFalse(AppDriver.visibleTexts(again).contains("Contenu verrouillé"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.course_viewpager).getVisibility());
    }

    @Test
    public void annalsPaywallSubscribeTapOpensThePurchaseScreen() throws Exception {
        Activity main = AppDriver.signedIn("paywall-annals@example.org");
        // The annals category is read from the datasource and passed to the locked screen's
        // starting intent.
        Category annals = DatasourceFactory.libraryBookContentDatasource(main).getCategoryById("cat_annals");
        Activity locked = AppDriver.start(AnnalOrEssentialLockedActivity.Companion.getStartingIntent(main, annals));
        // a finger's tap on "S'abonner": down and up at its centre, through the window
        View button = AppDriver.viewWithText(locked.getWindow().getDecorView(), "S'abonner");
        // Window coordinates of the button's centre: for a button at (100, 400) that is 200 by 50
        // in size, the tap lands at (200, 425).
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t, and the up is dated 50 ms later, as in a short tap.
        locked.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        locked.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle();
        // The tap must start the purchase screen.
        assertEquals(NomadPlusPurchaseActivity.class, AppDriver.followStartedActivities().getClass());
    }
}
