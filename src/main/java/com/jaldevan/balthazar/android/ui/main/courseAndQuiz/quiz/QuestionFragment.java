/*
 * Shows one quiz question on a flip card, where one side carries the wording and choice web views
 * and the other the explanation web view, and relays user actions to a QuestionMvp presenter.
 * create packs the arguments into a Bundle and onCreate reads them back. onViewCreated hands them
 * to the presenter and then calls loadQuestion; the presenter answers through the IView callbacks,
 * which fill the three web views from one mustache item and switch the bottom buttons. The wording
 * and choices pages each report when they finish loading, and both must finish before the content
 * is shown. Swipe locks, navigation and question counts go to whichever parent fragment or
 * activity implements QuestionFragmentActivity. Timer events arrive through EventBus between
 * onStart and onStop.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.BaseApplication;
import com.jaldevan.balthazar.android.ForegroundLifecycleCallback;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.ads.AdsUtils;
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryCropType;
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryFormat;
import com.jaldevan.balthazar.android.core.cloudinary.CloudinaryManager;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.QuestionChoice;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment;
import com.jaldevan.balthazar.android.ui.core.views.AudioMediaPlayerView;
import com.jaldevan.balthazar.android.ui.core.views.CustomerBannerView;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarQuestionWebViewClient;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewClient;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;
import com.jaldevan.balthazar.android.ui.photo.PhotoViewerActivity;
import com.jaldevan.balthazar.android.utils.AnimateUtils;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.FormatUtils;
import com.jaldevan.balthazar.android.utils.IntentUtils;
import com.jaldevan.balthazar.android.utils.MediaPlayerManager;
import com.jaldevan.balthazar.android.utils.UIUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Acts as the presenter's view, as a QuestionItemFragment, and as a listener for app foreground
 * and background changes, which it passes on to the presenter.
 */
public class QuestionFragment extends BaseMvpFragment<QuestionMvp.IPresenter> implements QuestionMvp.IView, QuestionItemFragment, ForegroundLifecycleCallback.Listener {

    /**
     * These argument keys are written by create and read back in onCreate; EXTRA_QUIZ,
     * QUIZ_SESSION_ID and the literal category key are the only ones without the class-name
     * prefix.
     */
    private static final String SPONSORINFO_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionFragment.sponsorInfoId";
    private static final String TRAINING_TYPE_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionFragment.trainingType";
    private static final String RANDOM_QUESTIONS_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionFragment.isRandomQuestions";
    private static final String ADVENTURE_QUESTIONS_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionFragment.isAdventureMode";
    private static final String QUIZ_ID_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionFragment.quizId";
    private static final String QUESTION_ID_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionFragment.questionId";
    private static final String QUESTION_TOTAL_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionFragment.totalQuestions";
    private static final String QUESTION_INDEX_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuestionFragment.indexQuestion";
    /**
     * Wait in milliseconds between an answer being processed and the automatic flip to the
     * explanation side in onQuestionAnswered.
     */
    public static final int DELAY_FLIP_MS = 1000;
    public static final String EXTRA_QUIZ = "EXTRA_QUIZ";
    private static final String QUIZ_SESSION_ID = "QUIZ_SESSION_ID";
    public static final int SHOW_AD_ANIMATION_DURATION = 0;
    public static final int HIDE_AD_ANIMATION_DURATION = 0;

    /**
     * onViewCreated flips this card once at start. From then on, the side reported as BACK_SIDE is
     * the one where choices take touches and the presenter is told the explanation is hidden.
     */
    @BindView(R.id.card)
    EasyFlipView cardFlipGroup;

    @BindView(R.id.group_bottom)
    ViewGroup groupBottom;

    @BindView(R.id.bottom_overlay)
    View bottomOverlay;

    /**
     * Filled only by displayRightAnwsers, with the raw list of right choice indexes.
     */
    @BindView(R.id.debug_right_answers)
    TextView debugRightAnwsers;

    @BindView(R.id.group_audio)
    AudioMediaPlayerView audioMediaPlayerView;

    @BindView(R.id.icon_sound)
    ImageView iconSound;

    @BindView(R.id.question_wording_webview)
    BalthazarWebView questionWordingWebView;

    @BindView(R.id.question_choices_mathjaxwebview)
    BalthazarWebView questionChoicesWebView;

    @BindView(R.id.question_explanation)
    BalthazarWebView questionExplanationWebivew;

    @BindView(R.id.question_wording_exercise_button_textview)
    TextView wordingExerciseButton;

    @BindView(R.id.item_list_ad_imageview)
    ImageView imageViewAd;

    @BindView(R.id.scroll_content)
    ViewGroup scrollContent;

    @BindView(R.id.quiz_validate_current_question_textview)
    TextView validateQuestionButton;

    @BindView(R.id.quiz_toolbar_duration_textview)
    TextView examDurationTextView;

    @BindView(R.id.txt_exercice_index)
    TextView txtExerciceIndex;

    @BindView(R.id.btn_explanation)
    TextView btnExplication;

    @BindView(R.id.img_next)
    View btnNext;

    @BindView(R.id.btn_stop_exam)
    View btnEndExam;

    @BindView(R.id.btn_pause)
    View btnPauseExam;

    @BindView(R.id.btn_related_course)
    View btnCourse;

    @BindView(R.id.customer_banner_view)
    CustomerBannerView customerBannerView;

    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    @BindView(R.id.loader_view)
    View loaderView;

    @BindDimen(R.dimen.question_group_bottom_padding_bottom)
    int questionGroupBottomPaddingBottom;

    private Unbinder unbinder;
    /**
     * Set by displayQuestion; when true, the choices page has its touches disabled as soon as it
     * finishes loading.
     */
    private boolean questionAnswered;
    /**
     * The explanation link fades in only while this is true and the card shows its back side.
     */
    private boolean showButtonExplanation = false;
    private int indexQuestion;
    private int totalQuestion;
    private TrainingType trainingType;
    /**
     * Together with webviewChoicesReady, this gates onWebviewContentReady; each flag is set only
     * by its own page-finished callback.
     */
    private boolean webviewWordingReady = false;
    private boolean webviewChoicesReady = false;
    private Category category;
    private String questionId;
    private String quizId;
    /**
     * Read in onViewCreated and used as the width requested for the Cloudinary ad image.
     */
    private int screenWidth;
    private String parentSponsorInfoId;
    private boolean isRandomQuizQuestion;
    private boolean isAdventureQuestion;
    /**
     * Only the first flip schedules the extra delayed scroll back to the wording.
     */
    private boolean cardFlippedOnce = false;
    /**
     * Set by displayCustomerBanner; the banner itself becomes visible only in the choices
     * page-finished callback.
     */
    private boolean customerBannerViewToDisplay;
    /**
     * Kept so that doDisplayNextButton can apply the last decision again each time the next button
     * is shown.
     */
    private boolean canDisplayRelatedCourseButton = false;
    /**
     * Held only so releaseAd can destroy it in onDestroyView.
     */
    private NativeCustomFormatAd nativeCustomFormatAd;
    private String quizSessionId;
    private MediaPlayerManager mediaPlayerManager;
    /**
     * Passed to the media player manager for every answer sound, and handed back in onDestroyView
     * so those players are stopped and released.
     */
    private List<MediaPlayer> mediaPlayerList;
    private Quiz quiz;
    /**
     * Set from displayQuestion, then overwritten by displayAnswer with CORRECT or INCORRECT.
     */
    private QuestionProgressionStatus questionStatus;

    private AnimatorSet showAdAnimation;
    /**
     * Tallest measured scroll content height seen across flips; flipCard uses it as the minimum
     * content height.
     */
    private int maxScrollHeight;
    /**
     * Last positive growth of the content height between two flips; it sets how far the view
     * scrolls back when flipping from the front side.
     */
    private int diffHeightBetweenCards;

    /**
     * Variant without a category, used for random-question quizzes. Note that this overload takes
     * addQuizId before questionIndex, while the category overload takes them in the opposite
     * order.
     */
    public static QuestionFragment newInstance(boolean isRandomQuestions,
                                               boolean isAdventureMode,
                                               Question question,
                                               Quiz quiz,
                                               boolean addQuizId,
                                               int questionIndex,
                                               int totalQuestions,
                                               TrainingType trainingType,
                                               String sponsorInfoId,
                                               String quizSessionId) {
        return create(null, question, quiz, addQuizId, questionIndex, totalQuestions, trainingType, isRandomQuestions, isAdventureMode, sponsorInfoId, quizSessionId);
    }

    /**
     * Category variant; the random-question flag is always passed as false here.
     */
    public static QuestionFragment newInstance(Category category,
                                               boolean isAdventureMode,
                                               Question question,
                                               Quiz quiz,
                                               int questionIndex,
                                               boolean addQuizId,
                                               int totalQuestions,
                                               TrainingType trainingType,
                                               String sponsorInfoId,
                                               String quizSessionId) {
        return create(category, question, quiz, addQuizId, questionIndex, totalQuestions, trainingType, false, isAdventureMode, sponsorInfoId, quizSessionId);
    }

    /**
     * Question must be non-null because its id is always read. The quiz id is stored only when a
     * quiz exists and addQuizId is true, but the quiz itself is stored even when null. Training
     * type is stored only when non-null, so onCreate can use containsKey to tell it was absent.
     * Sponsor and session ids may be null.
     */
    private static QuestionFragment create(Category category,
                                           Question question,
                                           Quiz quiz,
                                           boolean addQuizId,
                                           int questionIndex,
                                           int totalQuestions,
                                           TrainingType trainingType,
                                           boolean isRandomQuestions,
                                           boolean isAdventureMode,
                                           String sponsorInfoId, String quizSessionId) {
        Bundle bundle = new Bundle();
        if (category != null) {
            bundle.putParcelable("EXTRA_CATEGORY", category);
        }

        bundle.putString(QUESTION_ID_BUNDLE_KEY, question.id());
        if (quiz != null && addQuizId) {
            bundle.putString(QUIZ_ID_BUNDLE_KEY, quiz.id());
        }

        bundle.putParcelable(EXTRA_QUIZ, quiz);
        bundle.putInt(QUESTION_INDEX_BUNDLE_KEY, questionIndex);
        bundle.putInt(QUESTION_TOTAL_BUNDLE_KEY, totalQuestions);
        if (trainingType != null) {
            bundle.putSerializable(TRAINING_TYPE_EXTRA_KEY, trainingType);
        }
        bundle.putBoolean(RANDOM_QUESTIONS_EXTRA_KEY, isRandomQuestions);
        bundle.putBoolean(ADVENTURE_QUESTIONS_EXTRA_KEY, isAdventureMode);
        bundle.putString(SPONSORINFO_EXTRA_KEY, sponsorInfoId);
        bundle.putString(QUIZ_SESSION_ID, quizSessionId);

        QuestionFragment questionFragment = new QuestionFragment();
        questionFragment.setArguments(bundle);
        return questionFragment;
    }

    /**
     * Fields are read only when the arguments contain a question id; otherwise every field keeps
     * its default, such as null ids and zero index and total.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mediaPlayerManager = MediaPlayerManager.getInstance(getContext());
        mediaPlayerList = new ArrayList<>();
        Bundle arguments = this.getArguments();
        if (arguments != null && arguments.containsKey(QUESTION_ID_BUNDLE_KEY)) {
            category = arguments.getParcelable("EXTRA_CATEGORY");
            questionId = arguments.getString(QUESTION_ID_BUNDLE_KEY);
            quizId = arguments.getString(QUIZ_ID_BUNDLE_KEY,null);
            quiz = arguments.getParcelable(EXTRA_QUIZ);
            indexQuestion = arguments.getInt(QUESTION_INDEX_BUNDLE_KEY,0);
            totalQuestion = arguments.getInt(QUESTION_TOTAL_BUNDLE_KEY,0);
            isRandomQuizQuestion = arguments.getBoolean(RANDOM_QUESTIONS_EXTRA_KEY,false);
            isAdventureQuestion = arguments.getBoolean(ADVENTURE_QUESTIONS_EXTRA_KEY,false);
            parentSponsorInfoId = arguments.getString(SPONSORINFO_EXTRA_KEY);
            quizSessionId = arguments.getString(QUIZ_SESSION_ID);
            if (arguments.containsKey(TRAINING_TYPE_EXTRA_KEY)) {
                trainingType = (TrainingType) arguments.getSerializable(TRAINING_TYPE_EXTRA_KEY);
            }else{
                trainingType = null;
            }
        }

    }
    /**
     * Builds the presenter from DatasourceFactory sources for this context; the cheat-mode flag is
     * read once here, when the presenter is created.
     */
    @Override
    protected QuestionMvp.IPresenter createPresenter() {
        Context context = getContext();
        return new QuestionPresenter(
                DatasourceFactory.contentDatasource(context),
                DatasourceFactory.libraryBookContentDatasource(context),
                DatasourceFactory.contentProgressionManager(context),
                DatasourceFactory.businessDataSource(context),
                DatasourceFactory.analyticsManager(context),
                DatasourceFactory.adsManager(context),
                BaseApplication.isCheatMode(getContext()),
                SharedPreferencesUtils.getInstance(getContext()),
                DatasourceFactory.appEventsManager(getContext()));
    }


    /**
     * Steps run in this order: theme colours, padding, showing the loader, attaching the web view
     * clients, the first flip, blocking touches, then pushing the arguments to the presenter.
     * loadQuestion comes last, after every setter has run, so the presenter already holds all
     * values when loading starts.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        screenWidth = UIUtils.getScreenWidth(getContext());

        // Recolours the overlay only when its background is a GradientDrawable, going from the
        // lighter theme colour to fully transparent (alpha 00).
        Drawable backgroundDrawable = bottomOverlay.getBackground();
        if (backgroundDrawable instanceof GradientDrawable) {
            int lighterColor = AppThemeManager.INSTANCE.getLighterMainColor();
            int transparentColor = Color.parseColor("#00FFFFFF");
            GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable;
            gradientDrawable.setColors(new int[]{lighterColor, transparentColor});
        }
        bottomOverlay.setBackground(backgroundDrawable);

        groupBottom.setBackgroundTintList(ColorStateList.valueOf(AppThemeManager.INSTANCE.getLighterMainColor()));

        // When nested inside a parent fragment, the wording container copies the scroll view's
        // side and bottom padding but takes the large spacing as its top.
        if(getParentFragment()!=null) {
            view.findViewById(R.id.question_wording_container).setPadding(scrollView.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.spacing_large), scrollView.getPaddingRight(), scrollView.getPaddingBottom());
        }

        if (loaderView != null) {
            loaderView.setVisibility(View.VISIBLE);
        }

        // Clients are attached before loadQuestion so the page-finished callbacks of the first
        // load reach the listeners.
        questionWordingWebView.setWebViewClient(new BalthazarWebViewClient(wordingWebviewListener));
        questionChoicesWebView.setWebViewClient(new BalthazarQuestionWebViewClient(choiceSelectionListener));
        questionExplanationWebivew.setWebViewClient(new BalthazarQuestionWebViewClient(explanationWebviewListener));

        cardFlipGroup.flipTheView();

        // With isFlipping false, this also tells the presenter the question disappeared and stops
        // audio; the choices page ignores touches until enableInteraction runs.
        disableInteraction(false);

        presenter.setTrainingType(trainingType);
        presenter.setQuestionIndex(indexQuestion);
        presenter.setTotalNumberOfQuestion(totalQuestion);
        presenter.onCategoryReady(category);
        presenter.setIsRandomQuizQuestion(isRandomQuizQuestion);
        presenter.setQuizId(quizId, quizSessionId);
        presenter.setQuestionId(questionId);
        presenter.setQuiz(quiz);
        presenter.setParentSponsorInfo(parentSponsorInfoId);
        presenter.loadQuestion();

        // The sound toggle icon exists only for this app flavour, and refreshIconSound shows it
        // only for adventure questions.
        if (FlavorUtils.isAppCahier()) {
            refreshIconSound();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binds the annotated fields to this root view; the returned Unbinder is
        // released in onDestroyView.
        View rootView = inflater.inflate(R.layout.fragment_question, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getLifecycleActivity()!=null) {
            // Registered here and removed in onDestroyView, so foreground and background changes
            // reach the presenter only while the view exists.
            ForegroundLifecycleCallback.get(getLifecycleActivity().getApplication()).addListener(this);
        }
    }

    /**
     * Sounds and the audio view are released before unbinding. After unbind, ButterKnife sets the
     * bound view fields back to null, which is why delayed runnables and late callbacks check the
     * views or getView before using them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayerManager != null) {
            mediaPlayerManager.stopAndReleaseCurrentPlayingSounds(mediaPlayerList);
        }
        if (audioMediaPlayerView != null) {
            audioMediaPlayerView.release();
        }
        unbinder.unbind();
        unbinder = null;
        if (presenter != null) {
            presenter.questionDisappeared();
        }
        ForegroundLifecycleCallback.get(getLifecycleActivity().getApplication()).removeListener(this);
        releaseAd();
    }

     //---------
    // INTERFACE
    //---------

    @Override
    public void displayQuizWordingButton() {
        // For a random quiz question the button text is replaced with the quiz-of-the-day label;
        // otherwise the layout's own text stays.
        wordingExerciseButton.setVisibility(View.VISIBLE);
        if(isRandomQuizQuestion){
            wordingExerciseButton.setText(R.string.courseAndQuiz_quizOfDay_wording_exercise_button_text);
        }
    }

    @Override
    public void displayQuestion(Question question, List<Integer> rightAnswerIndexes, QuestionProgressionStatus questionStatus, List<Integer> preSelectedChoices, boolean displayAnswer, boolean forceDisplayStatus) {
        // One mustache item feeds all three templates. It carries asset base URLs, localized right
        // and wrong titles, the answer and preselection lists as JavaScript array literals, and
        // the correct-answer sentence.
        QuestionMustacheItem mustacheItem = QuestionMustacheItem.create("file:///android_asset/MathJax",
                "file:///android_res/font",
                question,
                getString(R.string.courseAndQuiz_quizScreen_answer_right_title_text),
                getString(R.string.courseAndQuiz_quizScreen_answer_wrong_title_text), "",
                questionStatus,
                getJavascriptArray(rightAnswerIndexes),
                getJavascriptArray(preSelectedChoices),
                displayAnswer,
                getCorrectAnswerWording(question, rightAnswerIndexes));

        this.questionStatus = questionStatus;
        // A question counts as already answered when its status is CORRECT or INCORRECT, the
        // status is not being forced into view, and the app is not the bilan flavour. For example,
        // status INCORRECT with forceDisplayStatus false gives true; with forceDisplayStatus true
        // it gives false, except in the next case.
        this.questionAnswered = !forceDisplayStatus && !FlavorUtils.isAppBilanCompetences() && (QuestionProgressionStatus.CORRECT==questionStatus || QuestionProgressionStatus.INCORRECT==questionStatus);

        // In the puissance-alpha flavour, a forced display of a CORRECT or INCORRECT status still
        // marks the question as answered.
        if(FlavorUtils.isAppPuissanceAlpha() && forceDisplayStatus &&
                (QuestionProgressionStatus.CORRECT==questionStatus || QuestionProgressionStatus.INCORRECT==questionStatus)){
            this.questionAnswered = true;
        }

        // Each web view stays invisible while its page loads; onWebviewContentReady later reveals
        // the wording and choices.
        questionChoicesWebView.setVisibility(View.INVISIBLE);
        questionChoicesWebView.loadMustacheTemplate(BalthazarWebViewTemplate.QUESTION_CHOICES, mustacheItem);
        questionChoicesWebView.setBackgroundColor(Color.TRANSPARENT);

        questionWordingWebView.setVisibility(View.INVISIBLE);
        questionWordingWebView.loadMustacheTemplate(BalthazarWebViewTemplate.QUESTION_WORDING, mustacheItem);
        questionWordingWebView.setBackgroundColor(Color.TRANSPARENT);

        questionExplanationWebivew.setVisibility(View.INVISIBLE);
        questionExplanationWebivew.loadMustacheTemplate(BalthazarWebViewTemplate.QUESTION_EXPLANATION, mustacheItem);
        questionExplanationWebivew.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Builds the correct-answer sentence from the choice contents. For indexes [0, 2] and choices
     * A, B, C, the result is the plural prefix, a space, then "A / C"; a single index uses the
     * single prefix. A null or empty list gives "". If an index is out of range, the exception is
     * logged and only the prefix and its space are returned, because the failing append never
     * assigns.
     */
    private String getCorrectAnswerWording(Question question, List<Integer> rightAnswerIndexes) {
        //Indexes de réponses correctes
        String correctAnswer = "";
        if (rightAnswerIndexes!=null) {
            try{
                if(rightAnswerIndexes.size() > 1){
                    correctAnswer = getString(R.string.courseAndQuiz_quizScreen_correct_answer_prefix_plural_text) + " ";
                    List<String> correctAnswerContentList = new ArrayList<>(rightAnswerIndexes.size());
                    for (Integer rightAnswerIndex : rightAnswerIndexes) {
                        correctAnswerContentList.add(question.getChoices().get(rightAnswerIndex).getContent());
                    }
                    correctAnswer += android.text.TextUtils.join(" / ", correctAnswerContentList);
                } else if(rightAnswerIndexes.size() == 1){
                    correctAnswer = getString(R.string.courseAndQuiz_quizScreen_correct_answer_prefix_single_text) + " ";
                    correctAnswer += question.getChoices().get(rightAnswerIndexes.get(0)).getContent();
                }
            }catch (Exception e){
                Timber.e("Right answer indexes do not match questions choices !");
            }
        }
        return correctAnswer;
    }

    @Override
    public void highlightRightAnswer(List<Integer> rightAnswerIndexes, List<Integer> preSelectedChoices) {
        // For rights [1, 3] and selection [1], the page runs highlightRightAnswer([1, 3], [1]); a
        // null list becomes [].
        String rightAnswersJsArray = getJavascriptArray(rightAnswerIndexes);
        String selectedChoicesJsArray = getJavascriptArray(preSelectedChoices);
        String js = String.format("highlightRightAnswer(%s, %s)", rightAnswersJsArray, selectedChoicesJsArray);

        questionChoicesWebView.evaluateJavascriptCompat(js);
    }

    @Override
    public void displayValidateQuestionButton() {
        // Swiping to the next question stays blocked while a validate action is pending.
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().disableSwipingNextQuestion();
        }
        doDisplayValidateQuestionButton();
    }

    @Override
    public void disableTouchOnQuestion() {
        String js = "disableTouchOnQuestion()";
        questionChoicesWebView.evaluateJavascriptCompat(js);
    }

    @Override
    public void displayAnswer(boolean isRight) {
        // %b gives displayAnswer(true) or displayAnswer(false), which runs in the explanation
        // page, not the choices page.
        String js = String.format("displayAnswer(%b)", isRight);
        questionExplanationWebivew.evaluateJavascriptCompat(js);

        if(isRight){
            questionStatus = QuestionProgressionStatus.CORRECT;
        }else{
            questionStatus = QuestionProgressionStatus.INCORRECT;
        }

        playSound(isRight);
    }

    /**
     * Plays a sound only for adventure questions, and only when both the right and the wrong sound
     * lists are non-empty. The index is the question index modulo the number of right sounds; for
     * example, question 7 with three right sounds picks entry 1. The wrong-answer sound is taken
     * at that same index.
     */
    private void playSound(boolean isRight) {
        if(isAdventureQuestion && !FlavorUtils.getQuizAnwserRightSounds().isEmpty() && !FlavorUtils.getQuizAnwserWrongSounds().isEmpty()) {
            int index = indexQuestion % FlavorUtils.getQuizAnwserRightSounds().size();
            if (isRight) {
                mediaPlayerManager.playSound(FlavorUtils.getQuizAnwserRightSounds().get(index), mediaPlayerList);
            } else {
                mediaPlayerManager.playSound(FlavorUtils.getQuizAnwserWrongSounds().get(index), mediaPlayerList);
            }
        }
    }

    /**
     * Hiding the bottom buttons also blocks swiping to the next question.
     */
    @Override
    public void hideBottomButton() {
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().disableSwipingNextQuestion();
        }
        doHideBottomButton();
    }

    /**
     * Like hideBottomButton, this blocks swiping, but only the next button is hidden.
     */
    @Override
    public void hideNextButton() {
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().disableSwipingNextQuestion();
        }
        doHideNextButton();
    }


    /**
     * Shows the list's toString form, such as [0, 2], after a fixed label; a null list leaves the
     * view untouched.
     */
    @Override
    public void displayRightAnwsers(List<Integer> rightAnswerIndexes){
        if(rightAnswerIndexes!=null){
            debugRightAnwsers.setVisibility(View.VISIBLE);
            debugRightAnwsers.setText("Réponses : " + rightAnswerIndexes.toString());
        }
    }

    /**
     * Prefers a parent fragment that implements QuestionFragmentActivity, then the hosting
     * activity, and returns null when neither does. Every caller checks for null before calling
     * the host.
     */
    private QuestionFragmentActivity getQuestionFragmentParent(){
        if(getParentFragment()!=null && getParentFragment() instanceof QuestionFragmentActivity){
            return (QuestionFragmentActivity) getParentFragment();
        }else if(getLifecycleActivity() !=null && getLifecycleActivity() instanceof QuestionFragmentActivity){
            return (QuestionFragmentActivity) getLifecycleActivity();
        }
        return null;
    }

    /**
     * Enabling the validate button and allowing the swipe always go together; disableBottomButton
     * does the reverse.
     */
    @Override
    public void enableBottomButton() {
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().allowSwipingNextQuestion();
        }
        validateQuestionButton.setEnabled(true);
    }

    @Override
    public void disableBottomButton() {
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().disableSwipingNextQuestion();
        }
        validateQuestionButton.setEnabled(false);
    }

    /**
     * Allows swiping, shows the next button, and applies the related-course decision again.
     */
    @Override
    public void displayNextButton() {
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().allowSwipingNextQuestion();
        }
        doDisplayNextButton();
    }

    @Override
    public void displayQuizWordingDialog(Quiz quiz) {
        // Opens the quiz wording as a dialog through the fragment manager, under a fixed tag.
        QuizWordingFragment.newInstance(quiz, true).show(getFragmentManager(), "QuizWordingFragment");
    }

    @Override
    public void displayNextQuestion() {
        // Plain request for the next question; jumpToNextQuestion instead passes this fragment to
        // the host's automatic advance.
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().displayNextQuestion();
        }
    }

    @Override
    public void jumpToNextQuestion(){
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().autoDisplayNextQuestion(this);
        }
    }


    @Override
    public void hideValidateButon() {
        // Hides the button only while it shows the validate label, compared ignoring case, so the
        // end-quiz label set by doDisplayEndQuizButton stays visible.
        if (getString(R.string.courseAndQuiz_quizScreen_validate_question_button_text).equalsIgnoreCase(validateQuestionButton.getText().toString())) {
            validateQuestionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void displayEndQuizButton(boolean displayExplanationButton) {
        // The host is told first, then the button is relabelled. The flag is stored before
        // onWebviewContentReady runs, so the explanation link can appear on this same call.
        if (getQuestionFragmentParent() != null) {
            getQuestionFragmentParent().onDisplayEndQuizButton();
        }
        doDisplayEndQuizButton();
        this.showButtonExplanation = displayExplanationButton;
        onWebviewContentReady();
    }

    @Override
    public void displayValidateExamButton() {
        doDisplayValidateExamButton();
    }

    @Override
    public void validateExam() {
        if (getQuestionFragmentParent() != null) {
            getQuestionFragmentParent().onValidateExamClicked();
        }
    }

    /**
     * The presenter recomputes the buttons, and the host gets this fragment's own index and total
     * from its arguments.
     */
    @Override
    public void refreshBottomButton() {
        if (presenter != null) {
            presenter.refreshBottomButton();
        }
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().refreshQuestionCount(indexQuestion,totalQuestion);
        }
    }

    @Override
    public void onBottomButtonClicked() {
        // The click sound only plays for adventure questions; validation is then left to the
        // presenter.
        playClickSound();
        presenter.onValidateButtonClicked();
    }

    @Override
    public void displayExplanationButton() {
        // Sets the flag and re-runs the readiness check, which fades the explanation link in if
        // the card shows its back side.
        showButtonExplanation = true;
        onWebviewContentReady();
    }

    @Override
    public void getSelectedIndexes() {
        // Only runs the page function getSelectedIndexes(); this method returns nothing to its
        // caller.
        questionChoicesWebView.evaluateJavascriptCompat("getSelectedIndexes()");
    }

    @Override
    public void onQuestionAnswered(Question question, boolean flippToExplanation, boolean answerRight) {
        // The host always hears about the answer. The flip to the explanation is delayed by
        // DELAY_FLIP_MS on a Handler of the calling thread, and is skipped if the view was unbound
        // in the meantime. Without a flip, the explanation link is removed.
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().onQuestionAnswered(question, answerRight);
        }
        if(flippToExplanation){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(cardFlipGroup!=null) {
                        flipCard();
                    }
                }
            }, DELAY_FLIP_MS);
        } else {
            btnExplication.setVisibility(View.GONE);
        }
    }

    @Override
    public void enableInteraction(boolean isFlipping) {
        // Does nothing once the view is gone. Clearing the touch listener lets the choices page
        // receive touches again. A flip-driven call (isFlipping true) does not report the question
        // as appeared again.
        if(getView()!=null) {
            questionChoicesWebView.setOnTouchListener(null);
            wordingExerciseButton.setEnabled(true);
            if (!isFlipping) {
                presenter.questionAppeared();
            }
        }
    }

    @Override
    public void disableInteraction(boolean isFlipping) {
        if(getView()!=null){
            // A listener that returns true consumes every touch, so the choices page gets none.
            // Audio is stopped whether or not a flip caused this call.
            questionChoicesWebView.setOnTouchListener((v, event) -> true);
            wordingExerciseButton.setEnabled(false);
            if (!isFlipping) {
                presenter.questionDisappeared();
            }
            if (presenter != null) {
                presenter.stopAudioMedia();
            }
        }
    }


    //---------
    // LISTENERS
    //---------

    private void onWebviewContentReady(){
        // Runs after either page finishes and after the explanation flags change; the wording and
        // choices are shown and the loader hidden only once both page flags are true.
        if(getView()!=null && webviewChoicesReady && webviewWordingReady){
            questionWordingWebView.setVisibility(View.VISIBLE);
            questionChoicesWebView.setVisibility(View.VISIBLE);

            if (loaderView != null) {
                loaderView.setVisibility(View.GONE);
            }
        }
        // Checked separately from page readiness. Every call that passes adds underline styling
        // and starts another 500 ms fade-in of the explanation link.
        if(showButtonExplanation && cardFlipGroup.isBackSide()){
            btnExplication.setPaintFlags(btnExplication.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            AnimateUtils.showFadeIn(btnExplication, 500);
        }
    }

    /**
     * Listener for the choices page: clicks and selections go to the presenter when it exists, and
     * page completion drives readiness, touch locking and the customer banner.
     */
    private BalthazarQuestionWebViewClient.QuestionChoiceSelectionListener choiceSelectionListener =
            new BalthazarQuestionWebViewClient.QuestionChoiceSelectionListener() {
                @Override
                public void onChoiceClicked(int choiceIndex, int pictureIndex) {
                    if(presenter!=null){
                        ((QuestionMvp.IPresenter)presenter).onChoiceClicked(choiceIndex, pictureIndex);
                    }
                }

                @Override
                public void onChoiceSelected(List<Integer> choiceIndexes) {
                    if(presenter!=null){
                        ((QuestionMvp.IPresenter)presenter).onChoiceSelected(choiceIndexes);
                    }
                }

                @Override
                public void onBackClicked() {
                    //nothing
                }

                @Override
                public void launchUrlIntent(String url) {
                    // Empty or null URLs are ignored; otherwise a view intent is started for the
                    // URL.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = IntentUtils.createUrlIntent(url);
                        startActivity(intent);
                    }
                }

                @Override
                public void openImageUrl(String imageUrl) {
                    PhotoViewerActivity.start(getLifecycleActivity(), imageUrl);
                }
                @Override
                public void onPageFinishedLoading() {
                    // Ignored once the view is gone. An already answered question gets its touches
                    // disabled right after the page loads, so earlier answers can't be changed.
                    if(getView()!=null) {
                        webviewChoicesReady = true;
                        onWebviewContentReady();

                        if(questionAnswered){
                            disableTouchOnQuestion();
                        }

                        if (customerBannerView!=null && customerBannerViewToDisplay) {
                            customerBannerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };

    /**
     * The explanation page ignores choice and load events; its back action plays the click sound
     * and flips the card back.
     */
    private BalthazarQuestionWebViewClient.QuestionChoiceSelectionListener explanationWebviewListener =
            new BalthazarQuestionWebViewClient.QuestionChoiceSelectionListener() {
                @Override
                public void onPageFinishedLoading() {
                    //Nothing to do !
                }

                @Override
                public void onChoiceClicked(int choiceIndex, int pictureIndex) {
                    //Nothing to do !
                }

                @Override
                public void onChoiceSelected(List<Integer> choiceIndexes) {
                    //Nothing to do !
                }

                @Override
                public void onBackClicked() {
                    playClickSound();
                    flipCard();
                }

                @Override
                public void launchUrlIntent(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = IntentUtils.createUrlIntent(url);
                        startActivity(intent);
                    }
                }

                @Override
                public void openImageUrl(String imageUrl) {
                    PhotoViewerActivity.start(getLifecycleActivity(), imageUrl);
                }
            };

    /**
     * Listener for the wording page; links go through the base fragment's launchUrlIntent instead
     * of building an intent here.
     */
    private BalthazarWebViewClient.WebViewClientListener wordingWebviewListener =
            new BalthazarWebViewClient.WebViewClientListener() {
                @Override
                public void launchUrlIntent(String url) {
                    QuestionFragment.super.launchUrlIntent(url);
                }

                @Override
                public void openImageUrl(String imageUrl) {
                    PhotoViewerActivity.start(getLifecycleActivity(), imageUrl);
                }

                @Override
                public void onPageFinishedLoading() {
                    if(getView()!=null){
                        // Marks only the wording side as ready; content stays hidden until the
                        // choices page reports as well.
                        webviewWordingReady = true;
                        onWebviewContentReady();
                    }
                }
            };

    private boolean canScroll(){
        // True when the content plus the scroll view's vertical padding is taller than the
        // viewport. For example, viewport 800, content 700 and padding 60 + 60 give 820 > 800, so
        // it can scroll.
        int viewheight = scrollContent.getHeight();
        int scrollHeight = scrollView.getHeight();
        return scrollHeight < viewheight + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
    }

    //---------
    // CLICKS
    //---------

    @OnClick(R.id.btn_explanation)
    public void onButtonExplicationClicked() {
        // Flips between the question and the explanation; flipCard decides the scroll position
        // from the side showing before the flip.
        playClickSound();
        flipCard();
    }

    @OnClick(R.id.question_wording_exercise_button_textview)
    public void onShowQuizWordingButtonClicked() {
        // The presenter decides what to show, and may answer with displayQuizWordingDialog.
        presenter.onShowQuizWordingButtonClicked();
    }

     //---------
    // HELPER
    //---------

    private <T> String getJavascriptArray(List<T> list){
        // Builds a JavaScript array literal: null gives [], [1, 2] gives [1, 2], and the strings a
        // and b give ['a', 'b']. String elements are placed between single quotes as they are; any
        // other element is appended through its toString.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        if(list!=null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    stringBuilder.append(", ");
                }
                T object = list.get(i);
                if (object instanceof String) {
                    stringBuilder.append("'");
                    stringBuilder.append(object);
                    stringBuilder.append("'");
                } else {
                    stringBuilder.append(object);
                }
            }
        }
        stringBuilder.append("]");

        return stringBuilder.toString();
    }

    // ---------
    // QUIZ SOUND
    // ---------

    @Override
    public void setQuestionQuizSoundButtonVisible(boolean visible) {
        // Hiding uses GONE, so the audio player takes no layout space.
        if(visible){
            audioMediaPlayerView.setVisibility(View.VISIBLE);
        } else {
            audioMediaPlayerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Audio stops as soon as the page is no longer user-visible. The presenter null check
        // covers a call that comes before the presenter exists.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopAudioMedia();
        }
        if (presenter != null) {
            presenter.onFragmentIsVisibleChanged(isVisibleToUser);
        }
    }


    private void initMediaPlayer(Uri audioMediaUri) {
        // The view only receives the URI here; playback is left to AudioMediaPlayerView.
        audioMediaPlayerView.setAudioMediaUri(audioMediaUri);
    }

    @Override
    public void stopAudioMedia() {
        if (audioMediaPlayerView != null) {
            audioMediaPlayerView.stopAudio();
        }
    }

    @Override
    public void setAudioMedia(MediaWithFile mediaWithFile) {
        // Only an existing file is loaded; a null or missing file leaves the audio view with
        // whatever it had before.
        File soundMedia = mediaWithFile.getMediaFile();
        if (soundMedia != null && soundMedia.exists()) {
            initMediaPlayer(Uri.fromFile(soundMedia));
        }
    }


    @OnClick(R.id.img_next)
    public void onNextButtonClicked() {
        // Click sound for adventure questions, then navigation is left to the presenter.
        playClickSound();
        presenter.onNextButtonClicked();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register and unregister are paired with onStart and onStop, so timer events only reach a
        // started fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        // onResume and onPause are paired: the presenter hears each visibility change, and audio
        // stops on pause.
        super.onResume();
        if (presenter != null) {
            presenter.onFragmentBecameVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAudioMedia();
        if (presenter != null) {
            presenter.onFragmentBecameNotVisible();
        }
    }

    /**
     * Delivered on the main thread, so the timer view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeEvent(QuizActivity.TimerElapsedEvent event) {
        updateTimerView(event.getDurationLeft());
    }

    private void updateTimerView(int durationLeftMs) {
        // Skipped when detached, since the colour and string lookups need a context.
        if (getContext() == null) return;

        // A negative remaining time means overtime: the text turns red and the absolute value is
        // formatted, so -65000 and 65000 give the same text and differ only in colour.
        int textColorRes = durationLeftMs >= 0 ? R.color.colorWhite : R.color.colorRed;
        examDurationTextView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));

        String separator = getString(R.string.common_timer_separator);
        String durationString = FormatUtils.getHoursMinutesAndSecondsDurationString(Math.abs(durationLeftMs), separator, separator);
        examDurationTextView.setText(durationString);

        examDurationTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayExamMode() {
        // Shows the pause and end-exam controls; the end-exam click action is set separately in
        // doDisplayValidateExamButton.
        btnPauseExam.setVisibility(View.VISIBLE);
        btnEndExam.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_pause)
    public void onPauseExamClicked() {
        // Pausing is handled entirely by the host.
        if (getQuestionFragmentParent() != null) {
            getQuestionFragmentParent().onPauseExamClicked();
        }
    }


    //---------
    // ANIMATION
    //---------
    private void flipCard() {

        // Returns early once the views are unbound. Each flip records the measured content height:
        // a first flip measuring 1200 with a maximum of 0 sets the difference to 1200 and the
        // maximum to 1200, and a later 1500 sets the difference to 300 and the maximum to 1500. A
        // shrinking height leaves both values unchanged.
        if(scrollContent==null || questionChoicesWebView==null){return;}

        int hDiff = scrollContent.getMeasuredHeight() - maxScrollHeight;
        if(hDiff>0){
            diffHeightBetweenCards = hDiff;
        }
        maxScrollHeight = Math.max(maxScrollHeight, scrollContent.getMeasuredHeight());

        // Leaving the back side hides the explanation link and scrolls up to the wording.
        if(cardFlipGroup.isBackSide()){
            btnExplication.setVisibility(View.INVISIBLE);
            scrollToWordingForExplanation();
        }
        boolean explicationisTaller = questionExplanationWebivew.getMeasuredHeight()>questionChoicesWebView.getMeasuredHeight();
        // When the explanation is taller and the content scrolls, the content is kept at least as
        // tall as the tallest height seen.
        if(explicationisTaller && canScroll()){
            scrollContent.setMinimumHeight(maxScrollHeight);
        }

        // Leaving the front side: with a difference of 300 and a 40 px link, it scrolls by -300 +
        // 30, i.e. up 270 px; otherwise it scrolls to the link's bottom edge.
        if(cardFlipGroup.isFrontSide()){
            //shift view to the Bottom and ajust it so that the answer title  button is at the top.
            if(diffHeightBetweenCards>0 && explicationisTaller){
                scrollView.smoothScrollBy(0, (int) (-diffHeightBetweenCards + btnExplication.getHeight()*0.75));
            }else{
                scrollView.smoothScrollTo(0, btnExplication.getBottom());
            }
        }

        cardFlipGroup.flipTheView(true);
        // Only the first flip adds a second scroll to the wording 200 ms later, after the flip has
        // started.
        if(!cardFlippedOnce){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getView()!=null) {
                        scrollToWordingForExplanation();
                    }
                }
            }, 200);
            cardFlippedOnce = true;
        }


        // The listener is replaced on every flip. Arriving on the back side re-enables touches
        // without reporting a new appearance and tells the presenter the explanation is hidden;
        // arriving on the front side reports it visible and blocks touches.
        cardFlipGroup.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
            @Override
            public void onViewFlipCompleted(EasyFlipView easyFlipView, EasyFlipView.FlipState newCurrentSide) {
                if(EasyFlipView.FlipState.BACK_SIDE==newCurrentSide) {
                    enableInteraction(true);
                    if (presenter != null) {
                        presenter.onExplanationVisibilityChanged(false);
                    }
                }else{
                    if (presenter != null) {
                        presenter.onExplanationVisibilityChanged(true);
                    }
                    disableInteraction(true);
                }
            }
        });

    }

    private void scrollToWordingForExplanation(){
        if(getView()!=null) {
            // Scrolls so the top of the wording page is at the top of the viewport; skipped once
            // the view is gone.
            scrollView.smoothScrollTo(0, questionWordingWebView.getTop());
        }
    }

    private void playClickSound() {
        // Click sounds are limited to adventure questions, the same rule as for the answer sounds.
        if (isAdventureQuestion) {
            mediaPlayerManager.playClickSound();
        }
    }

    @OnClick(R.id.quiz_validate_current_question_textview)
    public void onValidateButtonClicked() {
        // ButterKnife binds this click, and doDisplayValidateQuestionButton later sets a listener
        // on the same view that also calls it.
        onBottomButtonClicked();
    }

    //---------
    // DO DISPLAY BUTTONS
    //---------
    private void doHideNextButton(){
        // INVISIBLE keeps the button's layout space, so the bottom row does not shift.
        btnNext.setVisibility(View.INVISIBLE);
    }

    void displayRelatedCourseButton(boolean canDisplay){
        // Package-private, so the host can call it; it returns early once the view is unbound. The
        // flag is stored so doDisplayNextButton can repeat the choice, and clicks go to the host.
        if(btnCourse==null){return;}
        canDisplayRelatedCourseButton = canDisplay;
        if(canDisplayRelatedCourseButton){
            btnCourse.setVisibility(View.VISIBLE);
            btnCourse.setOnClickListener(v -> {
                if(getQuestionFragmentParent()!=null) {
                    getQuestionFragmentParent().onRelatedCourseButtonClicked();
                }
            });
        }else{
            btnCourse.setVisibility(View.INVISIBLE);
        }
    }

    private void doHideBottomButton(){
       // Hides both bottom controls but keeps their space.
       validateQuestionButton.setVisibility(View.INVISIBLE);
       btnNext.setVisibility(View.INVISIBLE);
    }

    private void doDisplayValidateQuestionButton(){
        // This label is the one hideValidateButon compares against before hiding the button.
        validateQuestionButton.setText(R.string.courseAndQuiz_quizScreen_validate_question_button_text);
        validateQuestionButton.setVisibility(View.VISIBLE);
        validateQuestionButton.setOnClickListener(v -> onValidateButtonClicked());
        btnNext.setVisibility(View.VISIBLE);
    }

    private void doDisplayNextButton(){
        btnNext.setVisibility(View.VISIBLE);
        displayRelatedCourseButton(canDisplayRelatedCourseButton);
    }

    private void doDisplayEndQuizButton(){
        // After this relabel, hideValidateButon leaves the button visible.
        validateQuestionButton.setText(R.string.courseAndQuiz_quizScreen_finish_question_button_text);
        validateQuestionButton.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
    }

    private void doDisplayValidateExamButton () {
        // The click is handled by the presenter's onEndExamButtonClicked.
        btnEndExam.setVisibility(View.VISIBLE);
        btnEndExam.setOnClickListener(
                v-> ( (QuestionMvp.IPresenter) presenter ).onEndExamButtonClicked()
        );
    }

    private void refreshIconSound() {
        // The icon is shown only for adventure questions and mirrors the sound-enabled state of
        // the shared MediaPlayerManager.
        if(isAdventureQuestion){
            iconSound.setVisibility(View.VISIBLE);

            if (MediaPlayerManager.getInstance(getContext()).isSoundEnabled()) {
                iconSound.setImageResource(R.drawable.icon_quiz_sound_on);
            } else {
                iconSound.setImageResource(R.drawable.icon_quiz_sound_off);
            }
        }
    }

    @OnClick(R.id.icon_sound)
    public void onToggleSound() {
        // The click sound is played before the toggle, then the icon is redrawn from the new
        // state.
        MediaPlayerManager.getInstance(getContext()).playClickSound();
        MediaPlayerManager.getInstance(getContext()).toggleSound();
        refreshIconSound();
    }

    @Override
    public void displayExerciceIndex(int index, int total) {
        // With a total of 1 or less, the index text stays hidden; for example, 2 and 5 fill the
        // localized index string with 2 and 5.
        if (total > 1) {
            txtExerciceIndex.setVisibility(View.VISIBLE);
            txtExerciceIndex.setText(getString(R.string.courseAndQuiz_quizScreen_wording_exercise_index_text, index, total));
        }
    }

    @Override
    public void displayPositionInExercice(int index, int total) {
        // The index is 1-based here while the host takes a 0-based one; the total is sent as given.
        if(getQuestionFragmentParent()!=null) {
            getQuestionFragmentParent().refreshQuestionCount(index - 1,total);
        }
    }

    @Override
    public void displayAdImage(NativeCustomFormatAd adImage, int totalQuestions) {
        // Needs both the ad and the bound image view. The ad is stored for release even if no
        // image loads. Only ads with a Cloudinary id get a PNG URL, scaled to the screen width; on
        // a Picasso error the image view is left as it was.
        if(adImage!=null && imageViewAd!=null){
            nativeCustomFormatAd = adImage;
            // -> if the ad is Cloudinary based.
            CharSequence id = AdsUtils.getCloudinaryId(adImage);
            if (!TextUtils.isEmpty(id)) {
                CloudinaryManager cloudinaryManager = CloudinaryManager.getInstance(getContext());
                String urlString = cloudinaryManager.getListUrl(id.toString(), CloudinaryFormat.PNG, screenWidth, CloudinaryCropType.SCALE);
                try {
                    Picasso.get()
                            .load(urlString)
                            .into(imageViewAd, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Called only after Picasso has set the image, which showAd
                                    // checks through the drawable.
                                    showAd(adImage);
                                }

                                @Override
                                public void onError(Exception e) {
                                    //Nothing to do here !
                                }
                            });
                } catch (Exception exception) {
                    Timber.e("Error displaying Banner Ad Image");
                }
            }
        }
    }

    private void showAd(NativeCustomFormatAd adImage) {
        // The ad becomes visible only once a drawable is present. Clicks and the loaded notice go
        // to the presenter with this same ad object.
        if(adImage!=null && imageViewAd!=null && imageViewAd.getDrawable()!=null){
            imageViewAd.setVisibility(View.VISIBLE);
            imageViewAd.setOnClickListener(v -> {
                ((QuestionMvp.IPresenter) presenter).onAdClicked(adImage);
            });
            presenter.onAdImageLoaded(adImage);
        }
    }

    private void releaseAd() {
        if(nativeCustomFormatAd!=null) {
            // Any exception from destroying the ad is logged and swallowed, so the rest of view
            // teardown is unaffected.
            try {
                nativeCustomFormatAd.destroy();
            } catch (Exception exception) {
                Timber.e("Could not release Ad");
            }
        }
    }

    String getQuizSessiondId() {
        // Package-private accessor; it returns null before a presenter exists.
        if(presenter != null){
            return presenter.getAppEventQuizSessionId();
        }
        return null;
    }

    String getQuestionId() {
        // Like getQuizSessiondId, this delegates to the presenter and returns null without one.
        if(presenter != null){
            return presenter.getQuestionId();
        }
        return null;
    }

    @Override
    public void onBecameForeground() {
        // Foreground and background changes come from the listener registered in onActivityCreated
        // and go only to the presenter.
        if(presenter!=null){
            presenter.onFragmentBecameForeground();
        }
    }

    @Override
    public void onBecameBackground() {
        if(presenter!=null){
            presenter.onFragmentBecameBackground();
        }
    }

    @Override
    public void displayCustomerBanner(CategoryWithIcon categoryWithIcon) {
        // Only prepares the banner and its click action; it becomes visible in the choices
        // page-finished callback.
        if (customerBannerView!=null) {
            customerBannerViewToDisplay = true;
            customerBannerView.initForDiscipline(categoryWithIcon);
            customerBannerView.setOnClickListener(v ->
                    presenter.onCustomerBannerClicked(categoryWithIcon));
        }
    }

    @Override
    public void hideQuestionCounter() {
        // The counter lives in the host, so without a host nothing happens.
        if (getQuestionFragmentParent() != null) {
            getQuestionFragmentParent().hideQuestionCount();
        }
    }


}
