package com.jaldevan.balthazar.android.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A user's taps: on a text shown, and on the choices of the quiz question shown (its page links). */
final class UserSteps {

    /** The right choices of the sample quizzes (stubs/backend/data/content.json). */
    static final List<String> RIGHT = Arrays.asList("venues", "écrites", "fini", "Elle est partie.", "Ils sont arrivés.", "20");
    /**
     * Prefix of the page links the question's WebViewClient intercepts; answer() builds its taps
     * by appending an action and its numbers to it.
     */
    private static final String PAGE_LINK = "sampleapp-sampleapp://sampleapp.example/";

    private UserSteps() {
    }

    /**
     * The main screen of a signed-in member. The session manager outlives each test's Application, so
     * after an earlier test of the class the app starts signed in, on its main screen.
     */
    static Activity signedIn(String email) throws Exception {
        Activity first = AppDriver.launch();
        // With no sign-in button, the app already started signed in on its main screen, which is
        // returned as is.
        return first.findViewById(R.id.welcome_sign_in_button) == null ? first : AppDriver.signedIn(email);
    }

    /** Taps the clickable view holding this text, then follows what the app starts. */
    static Activity tap(Activity activity, String text) throws Exception {
        View view = AppDriver.viewWithText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppDriver.visibleTexts(activity));
        }
        // The text usually sits in a plain view inside a clickable row, so the click goes to the
        // nearest clickable ancestor; one must exist.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.settle();
        return AppDriver.followStartedActivities();
    }

    /** Answers the question shown with the choices in RIGHT (or the first one), as taps on its page. */
    static void answer(Activity quiz, boolean right) throws Exception {
        View page = shownQuestion(quiz).getView();
        WebView choices = page.findViewById(R.id.question_choices_mathjaxwebview);
        // Captures each choice's trimmed text in page order, so the match index i is the position
        // the page links use.
        Matcher m = Pattern.compile("<div class=\"choice\"[^>]*>\\s*([^<]*?)\\s*</div>")
                .matcher(shadowOf(choices).getLastLoadDataWithBaseURL().data);
        List<Integer> picks = new ArrayList<>();
        for (int i = 0; m.find(); i++) {
            // With right, every choice listed in RIGHT is picked; otherwise only the first choice
            // not in RIGHT. If nothing matches, no link is sent.
            if (RIGHT.contains(m.group(1)) == right && (right || picks.isEmpty())) {
                picks.add(i);
            }
        }
        for (int k = 0; k < picks.size(); k++) {
            // The second number is the tap's order from 1; picks [0, 2] send "choiceClicked/0/1"
            // then "choiceClicked/2/2".
            shadowOf(choices).getWebViewClient().shouldOverrideUrlLoading(choices, PAGE_LINK + "choiceClicked/" + picks.get(k) + "/" + (k + 1));
        }
        AppDriver.settle();
        // Only for several picks with the validate view shown: it is clicked, then the whole
        // selection is sent at once, e.g. "choicesSelected/0,2".
        if (page.findViewById(R.id.quiz_validate_current_question_textview).getVisibility() == View.VISIBLE && picks.size() > 1) {
            page.findViewById(R.id.quiz_validate_current_question_textview).performClick();
            StringBuilder selected = new StringBuilder();
            for (int pick : picks) {
                selected.append(selected.length() > 0 ? "," : "").append(pick);
            }
            shadowOf(choices).getWebViewClient().shouldOverrideUrlLoading(choices, PAGE_LINK + "choicesSelected/" + selected);
            AppDriver.settle();
        }
    }

    /** Taps "next" (or "finish" on the last question) and follows what the app starts. */
    static Activity next(Activity quiz) throws Exception {
        View page = shownQuestion(quiz).getView();
        View finish = page.findViewById(R.id.quiz_validate_current_question_textview);
        (finish.getVisibility() == View.VISIBLE ? finish : page.findViewById(R.id.img_next)).performClick();
        AppDriver.settle();
        return AppDriver.followStartedActivities();
    }

    /** Answers every question right and returns the screen the quiz opens at its end. */
    static Activity answerAll(Activity quiz) throws Exception {
        Activity shown = quiz;
        // Stops once next() returns another activity; after 20 questions it returns the quiz
        // itself rather than loop forever.
        for (int n = 0; n < 20 && shown == quiz; n++) {
            answer(quiz, true);
            shown = next(quiz);
        }
        return shown;
    }

    static QuestionFragment shownQuestion(Activity quiz) {
        for (Fragment fragment : ((FragmentActivity) quiz).getSupportFragmentManager().getFragments()) {
            // A pager sets menu visibility only on its current page, which tells the shown
            // question from the neighbours kept alive.
            if (fragment instanceof QuestionFragment && fragment.isMenuVisible()) {
                return (QuestionFragment) fragment;
            }
        }
        throw new AssertionError("no question shown in " + AppDriver.visibleTexts(quiz));
    }
}
