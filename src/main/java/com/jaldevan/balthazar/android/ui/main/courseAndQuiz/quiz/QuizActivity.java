/*
 * Hosts a quiz as pages in a ViewPager. loadQuiz reads the starting intent and hands its settings
 * to the presenter, which answers through the QuizMvp.IView methods, chiefly
 * fillViewPagerWithQuestionList to fill the pager and focusQuestion to move it. The item list is
 * one field, read by the adapter and trimmed by onAdFailedToLoad, and each change to it is
 * followed by notifyDataSetChanged, which rebuilds the pages. A main-thread Handler ticks the exam
 * timer once a second for as long as presenter.onTimerTick returns true. Confirmation dialogs
 * report back through their request codes, and calls from the question pages are mostly forwarded
 * to the presenter or to the pager.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.datasources.ContentLockedManager;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity;
import com.jaldevan.balthazar.android.ui.ads.adsQuiz.AdsQuizFragment;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.core.views.viewpager.DirectionAllowedViewPager;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.QuizSingleResultsActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity;
import com.jaldevan.balthazar.android.ui.main.results.dimensionTest.DimensionTestResultsActivity;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;
import com.jaldevan.balthazar.android.utils.ConnectivityUtils;
import com.jaldevan.balthazar.android.utils.IntentUtils;
import com.jaldevan.balthazar.android.utils.TabletUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Quiz screen: the questions of a category, a random selection, an annals quiz or a partner quiz,
 * one page each (with ad pages between them), and the exam timer. The presenter drives the pages;
 * the question pages report back through {@link QuestionFragmentActivity}.
 */
public class QuizActivity extends BaseMvpActivity<QuizMvp.IQuizPresenter> implements QuizMvp.IView, QuestionFragmentActivity {

    /**
     * Keys of the starting intent's extras, read back in loadQuiz; the adapter reads
     * EXTRA_RANDOM_QUIZ again each time it builds a question page.
     */
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    private static final String EXTRA_TRAINING_TYPE = "EXTRA_TRAINING_TYPE";
    private static final String EXTRA_QUIZ_TYPE = "EXTRA_QUIZ_TYPE";
    private static final String EXTRA_RANDOM_QUIZ = "EXTRA_RANDOM_QUIZ";
    private static final String EXTRA_DIMENSION_TEST = "EXTRA_DIMENSION_TEST";
    private static final String EXTRA_ANNALS_QUIZ = "EXTRA_ANNALS_QUIZ";
    private static final String EXTRA_QUIZ_ID = "EXTRA_QUIZ_ID";
    private static final String EXTRA_SPONSOR_INFO_ID = "EXTRA_SPONSOR_INFO_ID";

    /**
     * Request codes that tell the three confirmation dialogs apart in the button callbacks; any
     * other code goes to the superclass, so these values must not match a code it relies on.
     */
    private static final int REQUEST_CODE_PAUSE_EXAM = 30;
    private static final int REQUEST_CODE_VALIDATE_EXAM = 31;
    private static final int REQUEST_CODE_EXAM_DURATION_ELAPSED = 32;

    /**
     * Posted every second while the exam timer runs, with the seconds left.
     */
    public static class TimerElapsedEvent {
        /**
         * Stored exactly as given to updateTimerView, so it can be negative; the timer text shows
         * such a value with a leading minus.
         */
        private final int durationLeft;

        public TimerElapsedEvent(int durationLeft) {
            this.durationLeft = durationLeft;
        }

        public int getDurationLeft() {
            return durationLeft;
        }
    }

    public static Intent getQuizStartingIntent(Context context, Category category) {
        // Same as the three-argument form with no training type.
        return getQuizStartingIntent(context, category, null);
    }

    public static Intent getQuizStartingIntent(Context context, Category category, TrainingType trainingType) {
        // category and trainingType may be null; getQuizOfDayStartingIntent passes a null
        // category.
        Intent intent = new Intent(context, QuizActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_TRAINING_TYPE, trainingType);
        return intent;
    }

    /**
     * Opens only the quizzes of one secondary type (for example the exercises) of the category.
     */
    public static Intent getSecondaryQuizStartingIntent(Context context, Category category, TrainingType trainingType, ContentType quizType) {
        // putExtra returns the same Intent, so the quiz type is added to the intent built above.
        return getQuizStartingIntent(context, category, trainingType).putExtra(EXTRA_QUIZ_TYPE, quizType);
    }

    /**
     * Random questions taken from all the content.
     */
    public static Intent getQuizOfDayStartingIntent(Context context, TrainingType trainingType) {
        // With no category and the random flag, loadQuiz calls loadRandomQuestions(null), and the
        // adapter builds question pages with the form that takes no category.
        return getQuizStartingIntent(context, null, trainingType).putExtra(EXTRA_RANDOM_QUIZ, true);
    }

    /**
     * Random questions taken from one discipline.
     */
    public static Intent getQuizPersoStartingIntent(Context context, Category disciplineCategory) {
        // The random flag wins over the category in loadQuiz, so the discipline goes to
        // loadRandomQuestions rather than loadCategory, and pages use the form without a category.
        return getQuizStartingIntent(context, disciplineCategory, null).putExtra(EXTRA_RANDOM_QUIZ, true);
    }

    public static Intent getDimensionTestQuizStartingIntent(Context context, Category category) {
        // loadQuiz turns the flag into setDimensionTestQuiz(true) and still loads by category.
        return getQuizStartingIntent(context, category, null).putExtra(EXTRA_DIMENSION_TEST, true);
    }

    public static void startAnnalQuiz(Context context, Category category, Quiz annalsQuiz) {
        // Starts the screen itself; with no quiz id or random flag, loadQuiz passes the quiz to
        // setAnnalsQuiz and then loads the category.
        context.startActivity(getQuizStartingIntent(context, category, null).putExtra(EXTRA_ANNALS_QUIZ, annalsQuiz));
    }

    public static void startSponsorInfoQuiz(Context context, String quizId, String sponsorInfoId) {
        // Carries no category or training type; because EXTRA_QUIZ_ID is present, loadQuiz takes
        // the loadSponsorInfoQuiz branch ahead of the random and category ones.
        context.startActivity(new Intent(context, QuizActivity.class)
                .putExtra(EXTRA_QUIZ_ID, quizId)
                .putExtra(EXTRA_SPONSOR_INFO_ID, sponsorInfoId));
    }

    private DirectionAllowedViewPager viewPager;
    private ErrorView errorView;
    private TextView toolbarTitleTextView;
    private TextView timerTextView;
    private TextView questionCountTextView;
    private View relatedCourseButton;

    private Category parentCategory;
    private TrainingType trainingType;
    /**
     * Shared by the adapter (getItem, getCount) and onAdFailedToLoad; setItems replaces the
     * reference, so removals made here change the list that was passed in.
     */
    private List<IQuestionItem> questionItems = new ArrayList<>();
    private QuestionPagerAdapter adapter;
    /**
     * Set by displayToolbarMenu and hideToolbarMenu; onCreateOptionsMenu shows nothing while it is
     * false.
     */
    private boolean toolbarMenuDisplayed;

    /**
     * Bound to the main looper, so timer ticks run on the UI thread alongside the rest of this
     * activity's calls.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Elapsed seconds: seeded by startTimer, raised by one on each tick, left as is by pauseTimer.
     */
    private int timerSeconds;
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: startTimer(120) posts the first tick one second later; that tick raises the
            // count to 121 and passes it to onTimerTick. The next tick is posted only while the
            // presenter exists and returns true, so a false return ends the chain until startTimer
            // runs again.
            timerSeconds++;
            if (presenter != null && presenter.onTimerTick(timerSeconds)) {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Override
    protected QuizMvp.IQuizPresenter createPresenter() {
        // Datasources get the application context, which outlives this activity; only
        // TabletUtils.isTablet is given the activity itself.
        Context context = getApplicationContext();
        return new QuizPresenter(DatasourceFactory.contentDatasource(context),
                DatasourceFactory.libraryBookContentDatasource(context),
                DatasourceFactory.contentProgressionManager(context),
                DatasourceFactory.adsManager(context),
                DatasourceFactory.analyticsManager(context),
                DatasourceFactory.counterManager(context),
                DatasourceFactory.getMemberSyncedDataSource(context),
                DatasourceFactory.loginDatasource(context),
                DatasourceFactory.appEventsManager(context),
                TabletUtils.isTablet(this),
                new LocalNotificationsService(context),
                SharedPreferencesUtils.getInstance(context),
                DatasourceFactory.libraryBookManager(context),
                new ContentLockedManager(context),
                DatasourceFactory.nomadPlusManager(context),
                DatasourceFactory.getUserSessionManager(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If super.onCreate has already finished the activity, the layout is not set and no
        // presenter calls are made.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_quiz);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation icon and onBackPressed both go to onBackOrCloseClicked, so the presenter
        // decides whether and how to leave.
        toolbar.setNavigationOnClickListener(v -> presenter.onBackOrCloseClicked());
        toolbarTitleTextView = findViewById(R.id.activity_toolbar_title);
        timerTextView = findViewById(R.id.quiz_timer_textview);
        questionCountTextView = findViewById(R.id.quiz_question_count_textview);
        errorView = findViewById(R.id.quiz_error_view);
        relatedCourseButton = findViewById(R.id.quiz_related_course_button);
        relatedCourseButton.setOnClickListener(v -> presenter.onRelatedCourseButtonClicked());

        viewPager = findViewById(R.id.quiz_viewpager);
        // The adapter is in place before loadQuiz runs, since the presenter may answer with
        // fillViewPagerWithQuestionList.
        adapter = new QuestionPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem to a new position, but not when the
                // position is already current; focusQuestion covers that case.
                presenter.onQuestionFocused(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Reported once at the start of a drag, not for settling or idle states.
                    presenter.onStartDraggingQuestion();
                }
            }
        });

        // Runs last, after every view and listener above is set, because the presenter answers
        // through them.
        loadQuiz(getIntent());
    }

    /**
     * A deeplink carries the category id, or the annals quiz id, in its path.
     */
    private void loadQuiz(Intent intent) {
        // Fixed order: training type, quiz type and dimension flag go to the presenter first, then
        // the annals quiz, then exactly one load call.
        parentCategory = intent.getParcelableExtra(EXTRA_CATEGORY);
        trainingType = (TrainingType) intent.getSerializableExtra(EXTRA_TRAINING_TYPE);
        presenter.setTrainingType(trainingType);
        presenter.setQuizType((ContentType) intent.getSerializableExtra(EXTRA_QUIZ_TYPE));
        presenter.setDimensionTestQuiz(intent.getBooleanExtra(EXTRA_DIMENSION_TEST, false));

        Quiz annalsQuiz = intent.getParcelableExtra(EXTRA_ANNALS_QUIZ);
        String categoryId = parentCategory != null ? parentCategory.id() : null;
        Uri deeplinkUri = intent.getData();
        // A deeplink adds to the extras: an annals quiz id found in it replaces the extra's quiz,
        // and when no id is found the extra is kept.
        if (deeplinkUri != null) {
            String annalsQuizId = IntentUtils.getAnnalsQuizIdFromDeeplinkUri(this, deeplinkUri);
            if (annalsQuizId != null) {
                annalsQuiz = presenter.getQuiz(annalsQuizId);
            }
            // Overwrites the category id from the extra whenever a deeplink is present, even when
            // the deeplink yields null.
            categoryId = IntentUtils.getCategoryIdFromDeeplinkUri(this, deeplinkUri);
        }
        // Set before any load call, possibly to null.
        presenter.setAnnalsQuiz(annalsQuiz);

        // Branch priority is a quiz id extra first, then the random flag, then the category.
        // Example: an intent with both EXTRA_QUIZ_ID and EXTRA_RANDOM_QUIZ loads the sponsor quiz.
        if (intent.hasExtra(EXTRA_QUIZ_ID)) {
            presenter.loadSponsorInfoQuiz(intent.getStringExtra(EXTRA_QUIZ_ID), intent.getStringExtra(EXTRA_SPONSOR_INFO_ID));
        } else if (intent.getBooleanExtra(EXTRA_RANDOM_QUIZ, false)) {
            presenter.loadRandomQuestions(parentCategory);
        } else {
            presenter.loadCategory(categoryId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen and foreground callbacks both fire on every resume, and their counterparts
        // below both fire on every pause.
        presenter.onScreenResumed();
        presenter.onActivityBecameForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onScreenPaused();
        presenter.onActivityBecameBackground();
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed first, so none reaches onTimerTick after the presenter has
        // been torn down.
        timerHandler.removeCallbacks(timerRunnable);
        // presenter is null-checked here, as it is in the tick.
        if (presenter != null) {
            presenter.onScreenDestroyed();
            presenter.releaseSubscription();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isCoachingTrackable() {
        return true;
    }

    @Override
    public void onBackPressed() {
        presenter.onBackOrCloseClicked();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu: until displayToolbarMenu has run, and while the presenter
        // reports an ad as the current item. Each supportInvalidateOptionsMenu call re-runs this
        // check.
        if (!toolbarMenuDisplayed || presenter.isCurrentItemAd()) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_quiz, menu);
        MenuItem favoriteItem = menu.findItem(R.id.action_quiz_favorite);
        // The favorite item is always inflated but hidden when the presenter disallows it; its
        // title switches between favorite and unfavorite.
        favoriteItem.setVisible(presenter.canFavorite());
        favoriteItem.setTitle(presenter.isFavorite() ? R.string.quizScreen_menu_unfavorite : R.string.quizScreen_menu_favorite);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_quiz_share) {
            presenter.onShareButtonClicked();
        } else if (itemId == R.id.action_quiz_favorite) {
            presenter.onFavoriteButtonClicked();
        } else if (itemId == R.id.action_quiz_report) {
            presenter.onReportContentCliked();
        } else {
            // Items other than the three quiz actions go to the superclass.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPositiveButtonClicked(DialogInterface dialog, Integer requestCode) {
        // requestCode is a boxed Integer, so each branch checks for null before comparing;
        // comparing a null Integer with an int constant would throw NullPointerException on
        // unboxing.
        if (requestCode != null && requestCode == REQUEST_CODE_PAUSE_EXAM) {
            presenter.onPauseExamConfirmed();
        } else if (requestCode != null && requestCode == REQUEST_CODE_VALIDATE_EXAM) {
            presenter.onValidateExamConfirmed();
        } else if (requestCode != null && requestCode == REQUEST_CODE_EXAM_DURATION_ELAPSED) {
            presenter.onStopAfterExamDurationElapsed();
        } else {
            // Codes not listed above, including null, are passed to the superclass.
            super.onPositiveButtonClicked(dialog, requestCode);
        }
    }

    @Override
    public void onNegativeButtonClicked(DialogInterface dialog, Integer requestCode) {
        if (requestCode != null && requestCode == REQUEST_CODE_PAUSE_EXAM) {
            presenter.onPauseExamCanceled();
        } else if (requestCode != null && requestCode == REQUEST_CODE_VALIDATE_EXAM) {
            presenter.onValidateExamCanceled();
        } else if (requestCode != null && requestCode == REQUEST_CODE_EXAM_DURATION_ELAPSED) {
            // In the duration dialog the negative button is the keep-going choice.
            presenter.onKeepGoingAfterExamDurationElapsed();
        } else {
            super.onNegativeButtonClicked(dialog, requestCode);
        }
    }

    private void showDialog(int titleRes, int messageRes, int positiveRes, int negativeRes, int requestCode) {
        try {
            SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(getString(titleRes), getString(messageRes),
                    getString(positiveRes), getString(negativeRes), requestCode);
            // Not cancelable, so it closes only through one of its two buttons, and one of the
            // callbacks above runs.
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "SimpleDialogFragment");
        } catch (Exception e) {
            Timber.e("Could not display quiz dialog");
        }
    }

    private QuestionItemFragment getCurrentItemFragment() {
        if (adapter == null || adapter.getCount() == 0) {
            return null;
        }
        // With FragmentStatePagerAdapter, instantiateItem for the current position returns the
        // fragment already held for it, so this reads the page on screen rather than a new one.
        // Pages that are not a QuestionItemFragment give null.
        Object item = adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        return item instanceof QuestionItemFragment ? (QuestionItemFragment) item : null;
    }

    // ---------------------------------------------------------------------------------------------
    // QuizMvp.IView
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean checkOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbarTitleTextView.setText(title);
    }

    @Override
    public void setToolbarTitleForMultiQuiz(String title, int quizNumber) {
        // The format string receives the title and the quiz number.
        toolbarTitleTextView.setText(getString(R.string.quizScreen_multiQuiz_title, title, quizNumber));
    }

    @Override
    public void displayToolbarMenu() {
        toolbarMenuDisplayed = true;
        // The flag is set before invalidating, so the rebuilt menu sees the new value.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void hideToolbarMenu() {
        toolbarMenuDisplayed = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void refreshOptionMenu() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Locked content keeps the questions out and offers the subscription instead.
     */
    @Override
    public void fillViewPagerWithQuestionList(Category parentCategory, List<IQuestionItem> questionItemList, int questionsCount,
                                              boolean isLocked, boolean isSingleProductConfigured) {
        // A null category keeps the one from the intent.
        if (parentCategory != null) {
            this.parentCategory = parentCategory;
        }
        // Locked content reuses the error view with a subscription button, and the adapter is not
        // filled in this case.
        if (isLocked) {
            viewPager.setVisibility(View.GONE);
            errorView.setErrorTitle(getString(R.string.lockedContentPopup_title_text));
            errorView.setErrorText(getString(R.string.lockedContentPopup_message_text));
            errorView.setErrorButtonListener(getString(R.string.lockedContentPopup_positiveButton_text), () -> presenter.onSubscribeToUnlockButtonClicked());
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // The error view is hidden and the pager shown only after the new items are set.
        adapter.setItems(questionItemList, questionsCount);
        errorView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void focusQuestion(int questionIndex) {
        // Out-of-range indexes are ignored; with no items yet, getCount is 0 and every index is
        // out of range.
        if (questionIndex < 0 || questionIndex >= adapter.getCount()) {
            return;
        }
        // setCurrentItem to the current index does not fire onPageSelected, so the presenter is
        // told directly, posted to run after the current message. Otherwise the listener set in
        // onCreate does it, so either way onQuestionFocused is reached.
        if (viewPager.getCurrentItem() == questionIndex) {
            viewPager.post(() -> presenter.onQuestionFocused(questionIndex));
        } else {
            viewPager.setCurrentItem(questionIndex, false);
        }
    }

    /**
     * The pager is moved by focusQuestion; nothing else here depends on the first unanswered one.
     */
    @Override
    public void setFirstUnansweredQuestionIndex(int questionIndex) {
    }

    /**
     * After the last page, the quiz is finished.
     */
    @Override
    public void displayNextQuestion() {
        // Positions count ad and wording pages. Example: with 5 pages and index 3 on screen, next
        // is 4 and the pager scrolls; on index 4, next is 5, which is not below 5, so
        // onQuizFinished(true) runs.
        int next = viewPager.getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            viewPager.setCurrentItem(next, true);
        } else {
            presenter.onQuizFinished(true);
        }
    }

    @Override
    public void refreshBottomButton() {
        // Only the page on screen is refreshed, and nothing happens when it is not a
        // QuestionItemFragment.
        QuestionItemFragment current = getCurrentItemFragment();
        if (current != null) {
            current.refreshBottomButton();
        }
    }

    @Override
    public void disableSwipingNextQuestion() {
        // NONE blocks swiping in both directions; ALL, below, restores it.
        viewPager.setAllowedSwipeDirection(DirectionAllowedViewPager.SwipeDirection.NONE);
    }

    @Override
    public void allowSwipingNextQuestion() {
        viewPager.setAllowedSwipeDirection(DirectionAllowedViewPager.SwipeDirection.ALL);
    }

    @Override
    public void enableInteractionWithCurrentQuestion() {
        // Affects only the page on screen; other pages keep their own state.
        QuestionItemFragment current = getCurrentItemFragment();
        if (current != null) {
            current.enableInteraction(false);
        }
    }

    @Override
    public void disableInteractionWithCurrentQuestion() {
        QuestionItemFragment current = getCurrentItemFragment();
        if (current != null) {
            current.disableInteraction(false);
        }
    }

    @Override
    public void displayRelatedCourseButton(boolean display) {
        relatedCourseButton.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideContentView() {
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void displayNoCategoryErrorView() {
        displayErrorView(R.string.quizScreen_noCategory_error_text);
    }

    @Override
    public void displayNoQuestionsErrorView() {
        displayErrorView(R.string.quizScreen_noQuestions_error_text);
    }

    /**
     * Shared by the two error cases: it hides the pager and shows the sad icon with the given
     * text.
     */
    private void displayErrorView(int textRes) {
        viewPager.setVisibility(View.GONE);
        errorView.setErrorIcon(R.drawable.sad);
        errorView.setErrorText(getString(textRes));
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * The page of an ad that could not load is taken out of the quiz.
     */
    @Override
    public void onAdFailedToLoad(int adIndex) {
        // Only the first ad item with that index is removed, and nothing happens when none
        // matches. Example: [Q0, Q1, Ad 0, Q2] with adIndex 0 becomes [Q0, Q1, Q2], and Q2 moves
        // from position 3 to 2; the notify call then rebuilds the pages through getItemPosition.
        for (int i = 0; i < questionItems.size(); i++) {
            IQuestionItem item = questionItems.get(i);
            if (item instanceof QuestionAdItem && ((QuestionAdItem) item).adIndex() == adIndex) {
                questionItems.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void startTimer(int timeElapsedInSeconds) {
        // Pending ticks are removed first, so a second startTimer call does not run two chains,
        // which would count two seconds every second.
        timerHandler.removeCallbacks(timerRunnable);
        // Counting resumes from the given elapsed value, not from zero.
        timerSeconds = timeElapsedInSeconds;
        timerTextView.setVisibility(View.VISIBLE);
        timerHandler.postDelayed(timerRunnable, 1000);
    }

    @Override
    public void pauseTimer() {
        // timerSeconds is kept, but startTimer sets it anew from its argument.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void updateTimerView(int durationLeftInSeconds) {
        // Minutes are not wrapped into hours. Examples: 75 gives 01:15, -5 gives -00:05, 3725
        // gives 62:05. Each call also posts a TimerElapsedEvent with the signed value on the
        // default EventBus.
        int seconds = Math.abs(durationLeftInSeconds);
        timerTextView.setText(String.format(Locale.getDefault(), "%s%02d:%02d", durationLeftInSeconds < 0 ? "-" : "", seconds / 60, seconds % 60));
        EventBus.getDefault().post(new TimerElapsedEvent(durationLeftInSeconds));
    }

    @Override
    public void displayConfirmPauseExamDialog() {
        showDialog(R.string.quizScreen_pauseExam_title, R.string.quizScreen_pauseExam_message,
                R.string.common_alert_yesButton_text, R.string.common_alert_cancelButton_text, REQUEST_CODE_PAUSE_EXAM);
    }

    @Override
    public void displayConfirmValidateExamDialog() {
        showDialog(R.string.quizScreen_validateExam_title, R.string.quizScreen_validateExam_message,
                R.string.common_alert_yesButton_text, R.string.common_alert_cancelButton_text, REQUEST_CODE_VALIDATE_EXAM);
    }

    @Override
    public void displayExamDurationElapsedDialog() {
        // Here the positive button means stop and the negative means keep going, matching the
        // callbacks above.
        showDialog(R.string.quizScreen_examDurationElapsed_title, R.string.quizScreen_examDurationElapsed_message,
                R.string.quizScreen_examDurationElapsed_stop, R.string.quizScreen_examDurationElapsed_keepGoing, REQUEST_CODE_EXAM_DURATION_ELAPSED);
    }

    @Override
    public void launchQuizResultsScreen(Category parentCategory, TrainingType trainingType, boolean allQuestionsFinished,
                                        ContentType secondaryQuizType, String quizIdForEvents) {
        // A training type selects the exam or testing results; otherwise the results are for the
        // category and the secondary quiz type. The activity finishes after starting them, as do
        // the other results launchers below.
        if (trainingType != null) {
            startActivity(QuizSingleResultsActivity.Companion.getStartingIntentForExamOrTestingQuiz(this, parentCategory, trainingType));
        } else {
            startActivity(QuizSingleResultsActivity.Companion.getStartingIntent(this, parentCategory, secondaryQuizType));
        }
        finish();
    }

    @Override
    public void launchRandomQuizResultsScreen(String quizIdForEvents) {
        // Uses the field, which is null for a quiz of the day unless the presenter passed a
        // category into fillViewPagerWithQuestionList.
        startActivity(QuizSingleResultsActivity.Companion.getStartingIntentForRandomQuiz(this, parentCategory));
        finish();
    }

    @Override
    public void launchAnnalsQuizResultsScreen(Category parentCategory, Quiz annalsQuiz, String quizAnnalId) {
        startActivity(QuizSingleResultsActivity.Companion.getStartingIntentForAnnalsQuiz(this, parentCategory, annalsQuiz));
        finish();
    }

    @Override
    public void startDimensionTestResultsScreen(Category dimensionTestCategory, Category resultCategory) {
        startActivity(DimensionTestResultsActivity.Companion.getStartingIntent(this, dimensionTestCategory, resultCategory));
        finish();
    }

    @Override
    public void launchCourseScreen(Category category) {
        // A null category opens nothing, and the quiz stays open.
        if (category != null) {
            startActivity(CourseActivity.getCourseStartingIntent(this, category));
        }
    }

    @Override
    public void openEmailToReportContent(String disciplineTitle, String categoryTitle, String quizTitle, String questionFirstLine,
                                         String userInfo, boolean isAnnalsQuiz) {
        // The formatted text holds the discipline, category and quiz titles and the first line of
        // the question; userInfo is handed to the email intent separately.
        String issueText = getString(R.string.quizScreen_reportContent_text, disciplineTitle, categoryTitle, quizTitle, questionFirstLine);
        try {
            startActivity(IntentUtils.createReportContentEmailIntent(this, issueText, userInfo));
        } catch (Exception e) {
            Timber.e("Could not open email app");
        }
    }

    @Override
    public void openSubscriptionPage(String productVendorId) {
        startActivity(NomadPlusPurchaseActivity.Companion.getStartingIntent(this, productVendorId));
    }

    @Override
    public void redirectToNomadPlusTab() {
        // Opens the home screen on the NOMAD_PLUS tab and closes the quiz.
        startActivity(MainActivity.getHomeStartingIntentToTab(this, ContentType.NOMAD_PLUS));
        finish();
    }

    @Override
    public void showSignupMandatoryPage() {
        startActivity(SimpleFragmentActivity.Companion.getStartingIntent(this, getString(R.string.lateSignUpScreen_navbar_title)));
        finish();
    }

    @Override
    public void finishScreen() {
        finish();
    }

    // ---------------------------------------------------------------------------------------------
    // QuestionFragmentActivity
    // ---------------------------------------------------------------------------------------------

    @Override
    public void autoDisplayNextQuestion(QuestionItemFragment currentItem) {
        // Compared by reference with the page on screen, so a request from a page that is not on
        // screen, such as a neighbour the pager keeps alive, is ignored.
        if (currentItem == getCurrentItemFragment()) {
            displayNextQuestion();
        }
    }

    @Override
    public void refreshQuestionCount(int questionIndex, int totalQuestions) {
        // questionIndex is zero-based: index 0 of 10 shows 1 and 10.
        questionCountTextView.setText(getString(R.string.quizScreen_questionCount_text, questionIndex + 1, totalQuestions));
    }

    @Override
    public void hideQuestionCount() {
        questionCountTextView.setVisibility(View.GONE);
    }

    @Override
    public void onQuestionAnswered(Question question, boolean answerRight) {
        presenter.onQuestionAnswered(question, answerRight);
    }

    @Override
    public void onDisplayEndQuizButton() {
        // Showing the end button lifts any swipe block set by disableSwipingNextQuestion.
        allowSwipingNextQuestion();
    }

    @Override
    public void onValidateExamClicked() {
        // The page's buttons only open the confirmation dialogs; the answer reaches the presenter
        // through onPositiveButtonClicked or onNegativeButtonClicked.
        displayConfirmValidateExamDialog();
    }

    @Override
    public void onPauseExamClicked() {
        displayConfirmPauseExamDialog();
    }

    @Override
    public void onRelatedCourseButtonClicked() {
        presenter.onRelatedCourseButtonClicked();
    }

    @Override
    public void displayAdsNextButton() {
        allowSwipingNextQuestion();
    }

    @Override
    public void onInterstitialAdNextButtonClicked() {
        presenter.onAdsNextButtonClicked();
    }

    /**
     * Called by an ad page whose ad could not load: the quiz moves on past it.
     */
    public void skipAdFragment() {
        // Takes the same step as displayNextQuestion, so an ad on the last page ends the quiz.
        displayNextQuestion();
    }

    /**
     * One page per item: a question page, the wording page of a quiz exercise, or an ad page.
     */
    private class QuestionPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The total passed to each question page, which differs from getCount because getCount
         * also counts ad and wording pages.
         */
        private int questionsCount;

        QuestionPagerAdapter() {
            super(getSupportFragmentManager());
        }

        void setItems(List<IQuestionItem> items, int questionsCount) {
            // The presenter's own list: both keep the same positions when an ad page is removed.
            questionItems = items != null ? items : new ArrayList<>();
            this.questionsCount = questionsCount;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            IQuestionItem item = questionItems.get(position);
            if (item instanceof QuestionAdItem) {
                // Ad pages are built from the ad index alone.
                return AdsQuizFragment.newInstance(((QuestionAdItem) item).adIndex());
            }
            // Every item that is not an ad must be a QuestionItem, or this cast throws
            // ClassCastException.
            QuestionItem questionItem = (QuestionItem) item;
            if (questionItem.getQuestion() == null) {
                return QuizWordingFragment.newInstance(questionItem.getQuiz(), false);
            }
            // Random quizzes and quizzes with no category use the first form, and the other form
            // passes parentCategory. The two forms take the position and a boolean in swapped
            // order, so arguments must follow each form's own order.
            if (parentCategory == null || getIntent().getBooleanExtra(EXTRA_RANDOM_QUIZ, false)) {
                return QuestionFragment.newInstance(true, false, questionItem.getQuestion(), questionItem.getQuiz(), true,
                        questionItem.getQuestionPosition(), questionsCount, trainingType,
                        questionItem.getParentSponsorInfoId(), questionItem.getQuizSessionId());
            }
            return QuestionFragment.newInstance(parentCategory, false, questionItem.getQuestion(), questionItem.getQuiz(),
                    questionItem.getQuestionPosition(), true, questionsCount, trainingType,
                    questionItem.getParentSponsorInfoId(), questionItem.getQuizSessionId());
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page through
            // getItem, so a replaced list or a removed ad page shows at once, at the cost of
            // recreating the fragments.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Reads the shared field, so the count follows both setItems and onAdFailedToLoad.
            return questionItems.size();
        }
    }
}
