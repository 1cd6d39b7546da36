/*
 * Shows the result of a finished quiz and forwards each user action to the presenter. onCreate
 * reads the launching intent's extras and picks one loading path: a normal category, a random
 * quiz, or an annals quiz. The presenter then calls back the view methods (score, mention,
 * duration, multi-quiz rows, share and library buttons) to fill the screen, and later asks for
 * navigation through the launch and open methods. Two fields carry state between callbacks.
 * quizStepReachedBeforeLocked is saved when the lock dialog opens and read when its positive
 * button is pressed. secondaryQuizTypesAvailable is filled by displayMultiQuizScore and read by
 * the debug chooser. The static factories build intents for QuizSingleResultsActivity rather than
 * for this class.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaldevan.balthazar.android.BaseApplication;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService;
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode;
import com.jaldevan.balthazar.android.core.model.library.LibraryBook;
import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.dialogs.ProgressDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener;
import com.jaldevan.balthazar.android.ui.core.views.QuizScoreView;
import com.jaldevan.balthazar.android.ui.core.views.SnapchatStickerScoreView;
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive.debug.DebugAdaptiveResultsActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoActivity;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.FormatUtils;
import com.jaldevan.balthazar.android.utils.SnapchatUtils;
import com.jaldevan.balthazar.android.utils.UIUtils;
import com.jaldevan.fonctionpublique.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

@Deprecated
public class QuizResultsActivity extends BaseMvpActivity<QuizResultsMvp.IQuizResultsPresenter> implements QuizResultsMvp.IQuizResultsView, SimpleDialogFragmentListener {

    /**
     * Keys under which readExtras and onCreate read the launching intent; some are full
     * package-qualified strings and others are short literals, so senders must use exactly these
     * values.
     */
    private static final String EXTRA_KEY_IS_RANDOM_QUIZ = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.QuizResultsActivity.randomQuiz";
    private static final String EXTRA_KEY_RANDOM_CATEGORY = "EXTRA_KEY_RANDOM_CATEGORY";
    private static final String EXTRA_KEY_ANNALS_QUIZ = "EXTRA_KEY_ANNALS_QUIZ";
    private static final String EXTRA_KEY_ANNALS_CATEGORY = "EXTRA_KEY_ANNALS_CATEGORY";
    private static final String TRAINING_TYPE_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.QuizResultsActivity.trainingType";
    private static final String FIRST_TIME_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.QuizResultsActivity.firsTime";
    private static final String EXTRA_KEY_SECONDARY_QUIZ_TYPE = "EXTRA_KEY_SECONDARY_QUIZ_TYPE";
    private static final String EXTRA_KEY_APP_EVENT_QUIZ_ID = "EXTRA_KEY_APP_EVENT_QUIZ_ID";
    /**
     * Name handed to SnapchatUtils for the sticker image rendered from snapchatStickerView.
     */
    private static final String SNAPCHAT_STICKER_FILENAME = "snap_quiz_sticker";
    /**
     * Given to the secondary-quiz lock dialog; onPositiveButtonClicked compares against it so
     * positive clicks from other dialogs do not trigger the retry.
     */
    public static final int REQUEST_CODE = 101;

    /**
     * The bound views below are filled by ButterKnife.bind in onCreate and are null until then, so
     * no presenter callback that touches them may run before that call.
     */
    @BindView(R.id.quiz_results_toolbar_title_textview)
    TextView screenToolbarTextView;
    @BindView(R.id.quiz_results_mention)
    TextView resultMentionTextView;
    @BindView(R.id.score_view)
    QuizScoreView scoreView;
    @BindView(R.id.txt_duration)
    TextView txtDuration;
    @BindView(R.id.btn_open_book_actu)
    ViewGroup btnMoreLibraryBook;
    @BindView(R.id.btn_snapchat_kit)
    View btnSnapchat;
    @BindView(R.id.snapchat_view)
    SnapchatStickerScoreView snapchatStickerView;
    @BindView(R.id.btn_share_special)
    TextView btnShareWebLink;
    /**
     * Emptied and rebuilt with one inflated row per quiz on each displayMultiQuizScore call.
     */
    @BindView(R.id.group_multiquiz)
    ViewGroup groupMultiquiz;
    /**
     * Besides showing or hiding retry, its visibility decides which branch displayDebugAdaptive
     * takes.
     */
    @BindView(R.id.quiz_results_retry_button_textview)
    TextView btnResetButton;
    @BindView(R.id.btn_related_course)
    TextView btnRelatedCourse;

    /**
     * Read from the "EXTRA_CATEGORY" extra; it drives the normal results path only when no annals
     * category was passed.
     */
    private Category parentCategory;
    /**
     * When non-null, this also keeps the Snapchat button hidden.
     */
    private Category annalsCategory;
    private TrainingType trainingType;
    /**
     * Stays null when the extra is missing or is not a ContentType; it is only used to label rows
     * in the debug chooser.
     */
    private ContentType secondaryQuizTypeFinished;
    /**
     * Starts as an empty list so the isEmpty check in displayDebugAdaptive works before the
     * presenter sends any multi-quiz data.
     */
    private List<ContentType> secondaryQuizTypesAvailable = new ArrayList<>();
    private boolean isFirstTime;
    /**
     * Written by showSecondaryQuizLocked and passed back to the presenter when the lock dialog's
     * positive button is pressed.
     */
    private int quizStepReachedBeforeLocked;

    /**
     * A non-null trainingType selects the exam/testing intent. Otherwise the generic intent is
     * built from the category and secondaryQuizType, which may be null.
     */
    public static Intent getQuizResultStartingIntent(Context context, Category category, TrainingType trainingType, boolean isRandomQuiz, boolean isFirstTime, int score, ContentType secondaryQuizType, String quizIdForEvents) {
        if(trainingType != null) {
            return QuizSingleResultsActivity.Companion.getStartingIntentForExamOrTestingQuiz(context, category, trainingType);
        } else {
            return QuizSingleResultsActivity.Companion.getStartingIntent(context, category, secondaryQuizType);
        }
    }

    /**
     * Always builds the exam/testing intent, with trainingType passed through unchanged.
     */
    public static Intent getQuizResultStartingIntent(Context context, Category category, TrainingType trainingType) {
        return QuizSingleResultsActivity.Companion.getStartingIntentForExamOrTestingQuiz(context, category, trainingType);
    }

    @Override
    protected QuizResultsMvp.IQuizResultsPresenter createPresenter() {
        // Every collaborator is built from the application context rather than the activity.
        Context appContext = getApplicationContext();
        return new QuizResultsPresenter(DatasourceFactory.contentDatasource(appContext), DatasourceFactory.libraryBookContentDatasource(appContext), DatasourceFactory.contentProgressionManager(appContext), DatasourceFactory.ratingDialogManager(appContext), DatasourceFactory.analyticsManager(appContext), new LocalNotificationsService(appContext), DatasourceFactory.statsManager(appContext), DatasourceFactory.loginDatasource(appContext), DatasourceFactory.libraryBookManager(appContext), DatasourceFactory.nomadPlusManager(appContext), BaseApplication.isScreenshotMode(appContext), DatasourceFactory.appEventsManager(appContext));
    }


    @Override
    protected boolean isCoachingTrackable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the presenter calls below, because setTrainingType reads the
        // trainingType field that readExtras fills.
        readExtras();
        setContentView(R.layout.activity_quiz_results);
        // Binding happens before any presenter call, because callbacks such as setToolbarTitle
        // write to bound views and may run during the load calls below.
        ButterKnife.bind(this);
        setupToolbar();

        // The extra may be absent, in which case the presenter receives null.
        presenter.setQuizIdForAppEvent(getIntent().getStringExtra(EXTRA_KEY_APP_EVENT_QUIZ_ID));
        presenter.setTrainingType(trainingType);

        // Quiz secondaire terminé ?
        this.secondaryQuizTypeFinished = getIntent().getSerializableExtra(EXTRA_KEY_SECONDARY_QUIZ_TYPE) instanceof ContentType
                ? (ContentType) getIntent().getSerializableExtra(EXTRA_KEY_SECONDARY_QUIZ_TYPE) : null;

        // Defaults to false when the extra is absent, so finish-tracking is requested only when
        // the sender set it.
        this.isFirstTime = getIntent().getBooleanExtra(FIRST_TIME_EXTRA_KEY, false);
        if(isFirstTime) {
            presenter.shouldTrackFinishQuizResult();
        }

        this.annalsCategory = getIntent().getParcelableExtra(EXTRA_KEY_ANNALS_CATEGORY);

        // The branch order matters. The category path runs only when there is no annals category.
        // The random flag is checked next. The annals path needs both the annals category and the
        // annals quiz extra. If no branch matches, no results are loaded.
        if(parentCategory != null && this.annalsCategory == null) {
            presenter.onCategoryReady(parentCategory);
        }
        else if (getIntent().getBooleanExtra(EXTRA_KEY_IS_RANDOM_QUIZ, false)) {
            // A category extra means a custom random quiz. Without it, the quiz-of-the-day title
            // is shown and the presenter gets a null category.
            if(getIntent().getParcelableExtra(EXTRA_KEY_RANDOM_CATEGORY) != null) {
                setToolbarTitle(getString(R.string.challengeScreen_quizPerso_card_title_text));
                presenter.loadRandomQuizResults((Category) getIntent().getParcelableExtra(EXTRA_KEY_RANDOM_CATEGORY));
            }
            else {
                setToolbarTitle(getString(R.string.challengeScreen_quizOfDay_card_title_text));
                presenter.loadRandomQuizResults(null);
            }
        }
        else if(this.annalsCategory != null && getIntent().getParcelableExtra(EXTRA_KEY_ANNALS_QUIZ) != null) {
            // Cannot be null here, since the enclosing condition already checked this extra.
            Quiz quiz = getIntent().getParcelableExtra(EXTRA_KEY_ANNALS_QUIZ);
            setToolbarTitle(quiz.getTitle());
            presenter.loadAnnalQuizResults(annalsCategory, quiz);
        }

        scoreView.setTextSize(32);

        // Skipped if the layout has no view with this id. Otherwise the button is shown only in
        // the unique-app flavor.
        View btnShare = findViewById(R.id.btn_share);
        if(btnShare != null && !FlavorUtils.isAppUnique()) {
            btnShare.setVisibility(View.GONE);
        }
    }


    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter's subscription is released on every pause, so results still loading when
        // the screen leaves the foreground are not delivered.
        if(presenter != null) {
            presenter.releaseSubscription();
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        this.parentCategory = intent.getParcelableExtra("EXTRA_CATEGORY");

        // trainingType is explicitly null when the extra is absent; that null selects the
        // non-training paths in the presenter.
        if (intent.hasExtra(TRAINING_TYPE_EXTRA_KEY))
            this.trainingType = (TrainingType) intent.getSerializableExtra(TRAINING_TYPE_EXTRA_KEY);
        else
            this.trainingType = null;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.quiz_results_toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the title is shown in screenToolbarTextView through
        // setToolbarTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is decided by the presenter, which ends the screen through finishScreen
                // or a launch method.
                presenter.onCloseToolbarButtonClicked();
            }
        });

        // The right padding depends on debug mode: a medium spacing when debug is allowed,
        // otherwise the width of a navigation icon.
        if(DebugModeManager.Companion.getInstance(this).isDebugModeAllowed()) {
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
                    getResources().getDimensionPixelSize(R.dimen.spacing_medium), toolbar.getPaddingBottom());
        } else {
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
                    getResources().getDimensionPixelSize(R.dimen.toolbar_navigation_icon), toolbar.getPaddingBottom());
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        screenToolbarTextView.setText(title);
    }

    @Override
    public void showSecondaryQuizLocked(int score, int quizStepReachedBeforeLocked) {
        // Saved before the dialog is shown, because the positive-button callback arrives later and
        // has no access to this argument.
        this.quizStepReachedBeforeLocked = quizStepReachedBeforeLocked;

        try {
            // The score goes through FlavorUtils.getDisplayScore before it appears in the message.
            // The last argument tags the dialog with REQUEST_CODE for onPositiveButtonClicked.
            SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance(getString(R.string.courseAndQuizDisciplineListScreen_no_content_error_title),
                    getString(R.string.courseAndQuiz_quizResult_popupSecondaryQuizNotUnlocked_text, FlavorUtils.getDisplayScore(score)),
                    getString(R.string.courseAndQuiz_quizResult_restart_button_text),
                    getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button),
                    REQUEST_CODE);


                simpleDialogFragment.show(getSupportFragmentManager(), "dialog");

        }
        catch (Exception e) {
                // Any exception while showing the dialog is only logged, and the screen stays as
                // it is without the popup.
                Timber.e("Could not display Quiz lock popup");
            }

    }

    @Override
    public void hideResetButton() {
        btnResetButton.setVisibility(View.GONE);
    }


    @Override
    public void onPositiveButtonClicked(DialogInterface dialog, Integer requestCode) {
        // The base handling runs first for every dialog; the retry applies only to the lock
        // dialog's request code.
        super.onPositiveButtonClicked(dialog, requestCode);
        if (REQUEST_CODE == requestCode) {
            presenter.onRetryButtonToAccessSecondaryQuizClicked(quizStepReachedBeforeLocked);
        }
    }

    @Override
    public void setTimeElapsedToScoreExtraView(int timeElapsed) {
        String hoursSeparator = getString(R.string.common_timer_separator);
        String minutesSeparator = getString(R.string.common_timer_separator);
        // Math.abs makes a negative elapsed time display as its magnitude; the same separator
        // string is used between hours, minutes and seconds.
        String timeFormattedText = FormatUtils.getHoursMinutesAndSecondsDurationString(Math.abs(timeElapsed), hoursSeparator, minutesSeparator);
        txtDuration.setText(timeFormattedText);
        // Tints the left compound drawable of the duration text before the view is made visible.
        UIUtils.colorCompoundDrawableLeftWithColor(this, R.color.warm_grey_4, txtDuration, true);
        txtDuration.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCorrectAnswersPercentage(float correctAnswersPercentage) {
         // The cast truncates, so 87.9 is shown as 87; the Snapchat sticker receives the
         // untruncated value.
         scoreView.setScore((int) correctAnswersPercentage);

        setupSnapchatButton(correctAnswersPercentage);
    }

    private void setupSnapchatButton(float correctAnswersPercentage) {
        // The button shows only when the Snapchat feature is available, the quiz is not an annals
        // quiz and the random flag is false. Each call re-evaluates this and replaces the listener
        // with one capturing the latest percentage.
        if (SnapchatUtils.INSTANCE.isSnapchatFeatureAvailable(this) && annalsCategory == null && !getIntent().getBooleanExtra(EXTRA_KEY_IS_RANDOM_QUIZ, false)) {
            btnSnapchat.setVisibility(View.VISIBLE);
            btnSnapchat.setOnClickListener(v -> onClickButtonSnapchat(correctAnswersPercentage));
        } else {
            btnSnapchat.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMention(int mentionRes) {
        // A positive value is treated as a string resource id; zero or a negative value hides the
        // mention.
        if (mentionRes > 0) {
            // The two top mentions go through getLabelWithSmiley, which chooses between the smiley
            // and no-smiley strings. Every other mention is inserted as its plain string into the
            // same template.
            if(R.string.quizMention_100_percent == mentionRes) {
                resultMentionTextView.setText(getString(R.string.courseAndQuiz_quizResult_mention_text, UIUtils.getLabelWithSmiley(this, R.string.quizMention_100_percent, R.string.quizMention_100_percent_no_smiley)));
            } else if(R.string.quizMention_80_100_percent == mentionRes) {
                resultMentionTextView.setText(getString(R.string.courseAndQuiz_quizResult_mention_text, UIUtils.getLabelWithSmiley(this, R.string.quizMention_80_100_percent, R.string.quizMention_80_100_percent_no_smiley)));
            } else {
                resultMentionTextView.setText(getString(R.string.courseAndQuiz_quizResult_mention_text, getString(mentionRes)));
            }
            resultMentionTextView.setVisibility(View.VISIBLE);
        } else {
            resultMentionTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void launchQuizScreen(Category category, TrainingType trainingType) {
        // The results screen finishes before the quiz starts, so pressing back from the new quiz
        // does not return here; the same applies to the other launch methods.
        finish();
        startActivity(QuizActivity.getQuizStartingIntent(getApplicationContext(), category, trainingType));
    }

    @Override
    public void finishScreen() {
        finish();
    }

    @Override
    public void launchAnnalQuizScreen(Category category, Quiz quiz) {
        finish();
        QuizActivity.startAnnalQuiz(this, category, quiz);
    }

    @Override
    public void launchRandomQuizScreen() {
        finish();
        startActivity(QuizActivity.getQuizOfDayStartingIntent(getApplicationContext(), null));
    }

    @Override
    public void launchQuizPersoScreen(Category category) {
        finish();
        startActivity(QuizActivity.getQuizPersoStartingIntent(this, category));
    }

    @Override
    public void launchSecondaryQuizScreen(Category category, TrainingType trainingType, ContentType secondaryQuizType) {
        finish();
        startActivity(QuizActivity.getSecondaryQuizStartingIntent(getApplicationContext(), category, trainingType, secondaryQuizType));
    }

    @Override
    public void setAnswersDetails(CategoryWithIconContentProgression category) {
    }

    @Override
    public void showNextButton() {
    }

    @OnClick(R.id.quiz_results_retry_button_textview)
    public void onRetryButtonClicked() {
        // The retry is requested without a quiz step; rows in the multi-quiz list use the overload
        // that takes one.
        presenter.onRetryButtonClicked();
    }

    @OnClick(R.id.btn_share)
    public void onShareButtonClicked() {
        presenter.onShareButtonClicked();
    }

    @Override
    public void displayMultiQuizScore(List<Integer> secondaryQuizResults, List<ContentType> secondaryQuizAvailable, Category category) {
        // Kept so the debug chooser can list the same quiz types.
        this.secondaryQuizTypesAvailable = secondaryQuizAvailable;

        // Rows are cleared first so repeated calls do not stack duplicates.
        groupMultiquiz.removeAllViews();

        int quizNumber = 1;
        // The list must hold at least one score, because get(0) is read unconditionally. The first
        // row gets -1 as its previous score.
        addMultiQuizLine(quizNumber, secondaryQuizResults.get(0), -1);

        // Each later row also receives the score of the row before it. For example, [80, -1, -1]
        // gives rows (1, 80, -1), (2, -1, 80) and (3, -1, -1).
        for(quizNumber = 2; quizNumber <= secondaryQuizResults.size(); quizNumber++) {
            int score = secondaryQuizResults.get(quizNumber - 1);
            final int previousScore = secondaryQuizResults.get(quizNumber - 2);
            addMultiQuizLine(quizNumber, score, previousScore);
        }
    }

    @Override
    public void displaySpecialShareButton(String webShareUrl, boolean isChallenge) {
        // Outside the unique-app flavor, this method leaves the button untouched.
        if(FlavorUtils.isAppUnique()) {
            btnShareWebLink.setVisibility(View.VISIBLE);
            if(isChallenge) {
                btnShareWebLink.setText(R.string.courseAndQuiz_quizResult_share_challengeWeblink_text);
            }
            else {
                btnShareWebLink.setText(UIUtils.getLabelWithSmiley(QuizResultsActivity.this, R.string.courseAndQuiz_quizResult_share_parents_text, R.string.courseAndQuiz_quizResult_share_parents_text_no_smiley));
            }
            // The URL and challenge flag are captured per call, so a later call replaces them.
            btnShareWebLink.setOnClickListener(v -> presenter.onShareWebLinkButtonClicked(webShareUrl, isChallenge));

        }
    }

    @Override
    public void doDisplayWebShareDialog(SharingType sharingType, String shareBodyFallback, String shareBody, String shareSubject) {
        displayWebShareDialog(sharingType, shareBodyFallback, shareBody, shareSubject);
    }

    private void addMultiQuizLine(int quizNumber, int score, final int previousScore) {
        // Inflated with the container as parent only for layout params (attach false), then added
        // explicitly below.
        ViewGroup quizScoreRow = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_layout_multiquiz_score, groupMultiquiz, false);
        TextView txtTitle = quizScoreRow.findViewById(R.id.txt_title);
        txtTitle.setText(getString(R.string.courseAndQuiz_quizResult_restart_multiquiz_button_text, quizNumber));
        // This local QuizScoreView belongs to the row and hides the activity's main scoreView
        // field within this method.
        QuizScoreView scoreView = quizScoreRow.findViewById(R.id.score_view);
        TextView txtStatus = quizScoreRow.findViewById(R.id.txt_status);

        // A negative score marks a quiz not yet taken, so the status text is shown instead.
        // INVISIBLE rather than GONE keeps both views' space so rows stay aligned.
        if(score >= 0) {
            txtStatus.setVisibility(View.INVISIBLE);
            scoreView.setVisibility(View.VISIBLE);
            scoreView.setScore(score);
        } else {
            txtStatus.setVisibility(View.VISIBLE);
            scoreView.setVisibility(View.INVISIBLE);
        }

        groupMultiquiz.addView(quizScoreRow);
        // Final copy so the click lambdas can capture the step.
        final int quizStep = quizNumber;
        // Untaken quizzes from step 2 onward ask the presenter whether they can open, using the
        // previous score; row (2, -1, 80) calls onSecondaryQuizClicked(2, 80). Taken quizzes and
        // the first quiz retry at their own step.
        if(quizStep >= 2 && score < 0) {
            quizScoreRow.setOnClickListener(v -> presenter.onSecondaryQuizClicked(quizStep, previousScore));
        }
        else {
            quizScoreRow.setOnClickListener(v -> presenter.onRetryButtonClicked(quizStep));
        }

    }

    @Override
    public void displayProgressbar() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
        // The tag lookup keeps a second progress dialog from being stacked when this is called
        // repeatedly.
        if(fragment == null) {
            try {
                ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(getString(R.string.common_loading_text));
                // showNow commits synchronously, so the next findFragmentByTag already finds the
                // dialog; failures are only logged.
                progressDialogFragment.showNow(getSupportFragmentManager(), "ProgressDialogFragment");
            } catch (Exception e) {
                Timber.e("Could not display progress dialog");
            }
        }
    }

    @Override
    public void hideProgressbar() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
        // Only dismisses when the tagged fragment really is a ProgressDialogFragment; otherwise
        // nothing happens.
        if(fragment != null && fragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment)fragment).dismiss();
        }
    }

    @Override
    public void showResetButton() {
        btnResetButton.setVisibility(View.VISIBLE);
    }

    /**
     * BUTTON SNAPCHAT
     */

    private void onClickButtonSnapchat(float correctAnswersPercentage) {
        // The presenter is notified before the sticker is built.
        presenter.onButtonSnapchatClicked();

        String appUniqueLinkSnapchat = getString(R.string.appsflyer_deeplink_snapchat_app_unique);
        Category discipline = presenter.getDiscipline();

        // An empty title is used when there is no discipline or it has no title.
        snapchatStickerView.init(
                (discipline != null && discipline.getTitle() != null) ? discipline.getTitle() : "",
                correctAnswersPercentage);

        // Send the sticker once the view has been laid out
        snapchatStickerView.post(new Runnable() {
            @Override
            public void run() {
                // Availability is checked again when the posted runnable runs, because time passes
                // between the click and the layout pass.
                if(SnapchatUtils.INSTANCE.isSnapchatFeatureAvailable(QuizResultsActivity.this)) {
                    SnapchatUtils.INSTANCE.sendStickerToSnapchat(QuizResultsActivity.this, snapchatStickerView, SNAPCHAT_STICKER_FILENAME, appUniqueLinkSnapchat);
                }
            }
        });
    }


    @Override
    public void displayMoreFromLibraryBookButton(CategoryLibraryType libraryType) {
        btnMoreLibraryBook.setVisibility(View.VISIBLE);
        // The label is expected at child index 1 of the button group. Library types other than
        // CULTURE and ACTU keep the layout's default text.
        if(CategoryLibraryType.CULTURE == libraryType) {
            ((TextView)btnMoreLibraryBook.getChildAt(1)).setText(R.string.courseAndQuiz_quizResult_libraryType_culture_button_text);
        } else if(CategoryLibraryType.ACTU == libraryType) {
            ((TextView)btnMoreLibraryBook.getChildAt(1)).setText(R.string.courseAndQuiz_quizResult_libraryType_actu_button_text);
        }
        btnMoreLibraryBook.setOnClickListener(v -> presenter.onMoreFromLibraryBookButtonClicked(libraryType));
    }

    @Override
    public void displayLibraryBook(LibraryBook libraryBook) {
        startActivity(LibraryBookInfoActivity.Companion.getStartingIntent(this, libraryBook));
    }

    @Override
    public void displayButtonCourse() {
        btnRelatedCourse.setVisibility(View.VISIBLE);
        btnRelatedCourse.setOnClickListener(v -> presenter.onButtonRelatedCourseClicked());
    }

    @Override
    public void openCoursePage(Category course) {
        Intent startingIntent = CourseActivity.getCourseStartingIntent(getApplicationContext(), course);
        // REORDER_TO_FRONT brings an existing course screen in the task forward instead of
        // stacking a new one.
        startingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(startingIntent);
    }

    @Override
    public void displayRetryOptionsDialog(final List<QuizRetryMode> quizRetryModes, final int quizStep) {
        // Labels are built in a fixed order: in-order always, then shuffled, then incorrect-only,
        // each only if offered. The click handler maps the row index straight into quizRetryModes,
        // so that list must use the same order with the in-order mode first. For example, index 1
        // selects quizRetryModes.get(1).
        List<Map<String, String>> data = new ArrayList<>();
        Map<String, String> datum = new HashMap<>();
        datum.put("label", getString(R.string.courseAndQuiz_quizResult_restart_popup_option_inorder_text));
        data.add(datum);

        if (quizRetryModes.contains(QuizRetryMode.SHUFFLED)) {
            datum = new HashMap<>();
            datum.put("label", getString(R.string.courseAndQuiz_quizResult_restart_popup_option_random_text));
            data.add(datum);
        }

        if (quizRetryModes.contains(QuizRetryMode.INCORRECT_ANSWERS_ONLY)) {
            datum = new HashMap<>();
            datum.put("label", getString(R.string.courseAndQuiz_quizResult_restart_popup_option_incorrectonly_text));
            data.add(datum);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Inflated without a parent, and only its title TextView is used as the custom title.
        View headerItem = LayoutInflater.from(this).inflate(R.layout.item_dialog_header, null);
        TextView txtTitle = headerItem.findViewById(R.id.txt_title);
        txtTitle.setText(getString(R.string.courseAndQuiz_quizResult_restart_popup_title_text));
        builder.setCustomTitle(txtTitle);

        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.item_single_choice,
                new String[]{"label"},
                new int[]{android.R.id.text1});
        // -1 leaves no row preselected; choosing a row applies it at once and closes the dialog.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedIndex) {
                presenter.onRetryOptionSelected(quizRetryModes.get(selectedIndex), quizStep);
                dialog.dismiss();

            }
        });
        builder.setCancelable(true).setNegativeButton(R.string.common_alert_cancelButton_text, (dialog, id) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        // The negative button is colored in the show listener because AlertDialog creates its
        // buttons only when shown; coloring failures are only logged.
        alert.setOnShowListener(dialog -> {
            try {
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(AppThemeManager.INSTANCE.getMainColor());
            }
            catch (Exception e) {
                Timber.e("Could not color AlertDialog button");
            }
        });
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the options menu is not displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_debug_adaptive) {
            displayDebugAdaptive();
        }

        // The debug item is handled locally, and every item is still passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * DEBUG ADAPTIVE
     */
    private void displayDebugAdaptive() {
        // A visible retry button opens the debug results for the category with no secondary type.
        // Otherwise a chooser lists each available quiz, and nothing opens when that list is
        // empty.
        if(btnResetButton.getVisibility() == View.VISIBLE) {
            startActivity(DebugAdaptiveResultsActivity.Companion.getStartingIntent(QuizResultsActivity.this, parentCategory, null));
        }
        else if(!secondaryQuizTypesAvailable.isEmpty()) {
            List<Map<String, String>> data = new ArrayList<>();
            Map<String, String> datum;

            int i = 0;
            for(ContentType secondaryQuizType : secondaryQuizTypesAvailable) {
                datum = new HashMap<>();
                // Labels are numbered from 1. The entry equal to the just-finished type, including
                // a null entry when no secondary type was finished, is marked only on the first
                // display of the results.
                if(secondaryQuizTypeFinished == null && secondaryQuizType == null && isFirstTime) {
                    datum.put("label", "Quiz " + (i + 1) + " (Terminé à l'instant)");
                }
                else {
                    if(secondaryQuizType == secondaryQuizTypeFinished && isFirstTime) {
                        datum.put("label", "Quiz " + (i + 1) + " (Terminé à l'instant)");
                    }
                    else {
                        datum.put("label", "Quiz " + (i + 1) );
                    }
                }

                data.add(datum);
                i++;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View headerItem = LayoutInflater.from(this).inflate(R.layout.item_dialog_header, null);
            TextView txtTitle = headerItem.findViewById(R.id.txt_title);
            txtTitle.setText("Voir les données : ");
            builder.setCustomTitle(txtTitle);

            SimpleAdapter adapter = new SimpleAdapter(this, data,
                    R.layout.item_single_choice,
                    new String[]{"label"},
                    new int[]{android.R.id.text1});
            builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedIndex) {
                    // Rows were added one per entry in list order, so selectedIndex indexes
                    // secondaryQuizTypesAvailable directly.
                    startActivity(DebugAdaptiveResultsActivity.Companion.getStartingIntent(QuizResultsActivity.this, parentCategory, secondaryQuizTypesAvailable.get(selectedIndex)));
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true).setNegativeButton(R.string.common_alert_cancelButton_text, (dialog, id) -> dialog.dismiss());

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
