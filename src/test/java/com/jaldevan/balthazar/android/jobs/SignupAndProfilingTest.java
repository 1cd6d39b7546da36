/*
 * Walks through sign-up and the profiling form on LoginActivity, finding each field by its visible
 * French label. openSignupForm reaches the form from the welcome screen. signUp fills it and
 * checks that a session exists and that the first profiling step shows. signUpAndProfile then goes
 * through the concours, establishment and summary steps to MainActivity. Every click or entry ends
 * with AppDriver.settle, so the checks that follow see the updated screen. Apart from the session
 * and the validate button's enabled state, the checks read visible text.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.login.LoginActivity;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Jobs 6 and 7: sign-up, then the profiling form, from the welcome screen to the main screen; bad fields refuse. */
@RunWith(RobolectricTestRunner.class)
public class SignupAndProfilingTest {

    /** The session singleton outlives the test's Application: sign out so the next test starts signed out. */
    @After
    public void signOut() {
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void signupThenProfilingOpensMain() throws Exception {
        // The concours picked on the form shows on the main screen under its shorter name.
        Activity main = signUpAndProfile("lea-signup@example.org", "Concours administratif A");
        assertTrue(AppDriver.visibleTexts(main).contains("Concours A"));
    }

    @Test
    public void concoursBOpensItsOwnCourseAndQuiz() throws Exception {
        Activity main = signUpAndProfile("lea-concours-b@example.org", "Concours administratif B");
        assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("Concours B"));
        // Switches main to the disciplines tab; each later tap returns the screen shown after it,
        // so the calls chain through discipline, chapter and lesson.
        UserSteps.tap(main, "Matières");
        Activity chapter = UserSteps.tap(UserSteps.tap(main, "Culture générale"), "Les institutions");
        assertEquals(CourseActivity.class, UserSteps.tap(chapter, "La Ve République").getClass());
        // Returns to the chapter list so the quiz is opened from the same screen.
        AppDriver.back();
        Activity quiz = UserSteps.tap(chapter, "Quiz : les institutions");
        assertEquals(QuizActivity.class, quiz.getClass());
        // "1 / 1" shows this concours's quiz holds a single question.
        assertTrue(AppDriver.visibleTexts(quiz).contains("1 / 1"));
    }

    /** A profiling step validated without its required concours stays on screen. */
    @Test
    public void profilingStepWithoutItsConcoursStaysOnScreen() throws Exception {
        Activity login = signUp("lea-no-concours@example.org");
        UserSteps.tap(login, "Licence");
        // With a diploma but no concours, the validate button is off.
        assertFalse(login.findViewById(R.id.login_validate_button).isEnabled());
        // The click is sent anyway, so the check below is that the screen stayed on the concours
        // step and never reached the establishment step.
        validate(login);
        List<String> texts = AppDriver.visibleTexts(login);
        assertTrue(texts.toString(), texts.contains("Ton concours") && !texts.contains("Ton établissement"));
    }

    /** Signs up from the welcome screen and answers the profiling form with this concours; returns the main screen. */
    private static Activity signUpAndProfile(String email, String concours) throws Exception {
        Activity login = signUp(email);
        UserSteps.tap(login, concours);
        UserSteps.tap(login, "Licence");
        validate(login);
        // The first validate moves to the establishment step. The second validates it with nothing
        // picked and reaches the summary, which must repeat the chosen concours.
        assertTrue(AppDriver.visibleTexts(login).contains("Ton établissement"));
        validate(login);
        List<String> summary = AppDriver.visibleTexts(login);
        assertTrue(summary.toString(), summary.contains("Récapitulatif") && summary.contains(concours));
        // The third validate submits the form and starts MainActivity.
        validate(login);
        Activity main = AppDriver.followStartedActivities();
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    @Test
    public void emptyOrInvalidRequiredFieldShowsItsErrorAndSubmitsNothing() throws Exception {
        // Leaves the password and checkbox blank while setting one empty and one malformed
        // required field.
        Activity login = openSignupForm();
        fill(login, "Prénom", "");
        fill(login, "E-mail", "lea-at-example");
        fill(login, "Nom", "Martin");
        List<String> texts = AppDriver.visibleTexts(login);
        assertTrue(texts.toString(), texts.contains("Prénom requis") && texts.contains("E-mail invalide"));
        assertFalse(login.findViewById(R.id.login_validate_button).isEnabled());
        // Even with the button off, the click is sent; success would show the profiling step or
        // open a session, and both are checked to be absent.
        validate(login);
        assertFalse(AppDriver.visibleTexts(login).contains("Ton concours"));
        assertFalse(DatasourceFactory.getUserSessionManager(login).isLoggedIn());
    }

    /** Fills and validates the sign-up form; returns the login screen showing the profiling form's first step. */
    private static Activity signUp(String email) throws Exception {
        Activity login = openSignupForm();
        fill(login, "Prénom", "Léa");
        fill(login, "Nom", "Martin");
        fill(login, "E-mail", email);
        fill(login, "Mot de passe", "secret-123");
        // Settle after ticking so the form has taken the checkbox into account before validating.
        login.findViewById(R.id.form_field_checkbox_checkbox).performClick();
        AppDriver.settle();
        validate(login);
        assertTrue(AppDriver.visibleTexts(login).toString(), AppDriver.visibleTexts(login).contains("Ton concours"));
        // Sign-up opens the session by itself, before any profiling answer is given.
        assertTrue(DatasourceFactory.getUserSessionManager(login).isLoggedIn());
        return login;
    }

    private static Activity openSignupForm() throws Exception {
        Activity welcome = AppDriver.launch();
        welcome.findViewById(R.id.welcome_sign_up_button).performClick();
        Activity login = AppDriver.followStartedActivities();
        assertEquals(LoginActivity.class, login.getClass());
        // Confirms that the screen shows the sign-up form before fields are filled by label.
        assertTrue(AppDriver.visibleTexts(login).contains("Mot de passe"));
        return login;
    }

    /** Types into the field under the label, focusing it first as a tap would. */
    private static void fill(Activity activity, String label, String text) throws Exception {
        // Depends on each label and its EditText sharing a parent: the label is found by text, and
        // the field is searched for in that parent.
        View labelView = AppDriver.viewWithText(activity.getWindow().getDecorView(), label);
        EditText field = AppDriver.editText((View) labelView.getParent());
        field.requestFocus();
        field.setText(text);
        AppDriver.settle();
    }

    private static void validate(Activity login) throws Exception {
        login.findViewById(R.id.login_validate_button).performClick();
        AppDriver.settle();
    }
}
