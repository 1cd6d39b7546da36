/*
 * Presenter for a quiz results screen: it computes correct and total question counts for a
 * finished quiz, turns them into a score and a mention, and drives the view's buttons for
 * retrying, sharing and related content. onCategoryLoaded, called by the GetCategoryPresenter base
 * once the category is known, picks the data source: saved category progressions read on an io
 * thread in getResultsAsync, or the temporary question progression list in loadTemporaryResults.
 * loadRandomQuizResults and loadAnnalQuizResults are separate entry points for random and annals
 * quizzes. The counters, the quiz-kind flags and parentCategory are shared state that the later
 * share, retry and app-event handlers read, so setTrainingType, setIsAdventureQuiz and
 * shouldTrackFinishQuizResult must be called before results load to affect them. Retrying runs
 * buildRetryOptions, then the view's dialog, onRetryOptionSelected and resetQuizAsync, which
 * resets stored progressions before onResetQuestionsCompleted relaunches the quiz.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results;

import android.text.TextUtils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsConstants;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService;
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryHighlighTag;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizContent;
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode;
import com.jaldevan.balthazar.android.core.model.library.LibraryBook;
import com.jaldevan.balthazar.android.core.model.library.LibraryItem;
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager;
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager;
import com.jaldevan.balthazar.android.core.ratingDialog.RatingDialogManager;
import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryPresenter;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.CalculationUtils;
import com.jaldevan.balthazar.android.utils.ContentUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
class QuizResultsPresenter extends GetCategoryPresenter<QuizResultsMvp.IQuizResultsView> implements QuizResultsMvp.IQuizResultsPresenter{

    private final IContentProgressionManager contentProgressionManager;
    private final RatingDialogManager ratingDialogManager;
    private final IAnalyticsManager analyticsManager;
    private final LocalNotificationsService localNotificationService;
    private final IStatsManager statsManager;
    /**
     * When true, doUpdateViews replaces the computed score with a fixed value before it is
     * displayed and used for the mention and buttons.
     */
    private final boolean isScreenshotMode;
    private final ILoginDatasource loginDatasource;
    private final LibraryBookManager libraryBookManager;
    private final INomadPlusManager nomadPlusManager;
    private final AppEventsManager appEventsManager;

    /**
     * Holds the Disposable of the async chain subscribed last. Only one is tracked: starting the
     * reset chain overwrites the reference taken by the results chain.
     */
    private Disposable subscription;

    /**
     * Discipline at the top of the loaded category, set in onCategoryLoaded. It stays null until a
     * non-null category arrives, and analytics, the share buttons, the library book offer and the
     * last-quiz notification all read it.
     */
    private Category disciplineCategory;
    /**
     * Written on the io thread inside getResultsAsync; true switches the aggregation to one
     * progression per quiz type.
     */
    private boolean hasSecondaryQuiz;
    private boolean isAnnalsQuiz;
    private boolean isRandomQuiz;
    private boolean isAdventureQuiz;
    /**
     * Set only by loadTemporaryResults from the temporary question progressions.
     */
    private List<Progression> progressionList;
    /**
     * When non-empty, it takes precedence over every other source in getQuizForAppEvent.
     */
    private String appEventFromQuizId;
    /**
     * The counters below are shared by every loading path and by the share dialogs. Each path
     * fills them differently, so their meaning depends on which path ran.
     */
    private int numberOfQuestionTotal;
    private int numberOfQuestionsCorrect;
    private int numberOfQuestionsIncorrect;
    private int numberOfExercicesFullyCorrect;
    /**
     * A null value is treated as neither exam nor testing, because the checks call
     * TrainingType.EXAM.equals(trainingType), which returns false for null.
     */
    private TrainingType trainingType;
    /**
     * When non-null, retry and reset target this single quiz instead of the quiz children of
     * parentCategory.
     */
    private Quiz annalsQuiz;
    /**
     * Stays null unless an exam progression with a time was found, and doUpdateViews skips the
     * time display when it is null.
     */
    private Integer timeElapsed;
    /**
     * One-shot flag: doUpdateViews sends the finish-result analytics event once, then clears it.
     */
    private boolean trackResult;
    /**
     * The course button appears only for a score strictly below this value: 49.5 shows it, 50 does
     * not.
     */
    private static final float MAX_SCORE_DISPLAY_COURSE_BUTTON = 50f;
    /**
     * First non-empty challenge link among the category's quizzes. It is offered as a share button
     * in doUpdateViews when the parents link does not apply.
     */
    private String challengeWebLink;
    /**
     * For non-ACTU disciplines, a score of at least this value (75 or 92, not 74.9) offers the
     * parents share button.
     */
    private static final float MIN_SCORE_SHARING_PARENTS = 75f;
    /**
     * Computed in buildRetryOptions and consumed later in resetQuizAsync. It is nulled at the
     * start of each build so ids from another quiz position are not reused.
     */
    private List<String> incorrectQuestionIdsForRetry;
    /**
     * Offered through displaySpecialShareButton with false as its second argument when the
     * parents-share threshold is reached.
     */
    private static final String LINK_SHARE_PARENT_GOOD_SCHORE = "https://quiz-results.example/";
    /**
     * With isRandomQuiz set, a non-null value means a custom quiz on this discipline and null
     * means the quiz of the day. This choice steers both retry and sharing.
     */
    private Category randomQuizDisciplineCategory;
    /**
     * Set in doUpdateViews when the library offer is displayed; onMoreFromLibraryBookButtonClicked
     * shows it and passes null if no offer was made.
     */
    private LibraryBook libraryBookAssociated;

    QuizResultsPresenter(final IContentDatasource datasource,
                         final ILibraryBookContentDatasource libraryBookContentDatasource,
                         final IContentProgressionManager contentProgressionManager,
                         final RatingDialogManager ratingDialogManager,
                         final IAnalyticsManager analyticsManager,
                         final LocalNotificationsService localNotificationService,
                         final IStatsManager statsManager,
                         final ILoginDatasource loginDatasource,
                         final LibraryBookManager libraryBookManager,
                         final INomadPlusManager nomadPlusManager,
                         final boolean isScreenshotMode,
                         final AppEventsManager appEventsManager){
        // The two content datasources go to the base class, whose fields contentDatasource and
        // lbContentDataSource are used throughout.
        super(libraryBookContentDatasource, datasource);
        this.contentProgressionManager = contentProgressionManager;
        this.ratingDialogManager = ratingDialogManager;
        this.analyticsManager = analyticsManager;
        this.localNotificationService = localNotificationService;
        this.statsManager = statsManager;
        this.isScreenshotMode = isScreenshotMode;
        this.loginDatasource = loginDatasource;
        this.libraryBookManager = libraryBookManager;
        this.nomadPlusManager = nomadPlusManager;
        this.appEventsManager = appEventsManager;
    }

    @Override
    protected void onCategoryLoaded(Category category) {
        if (category != null) {
            if (ContentType.DISCIPLINE == category.getContentType()) {
                disciplineCategory = category;
            }
            else {
                disciplineCategory = lbContentDataSource.getParentDiscipline(category);
            }
            // Flavors that cannot save progressions read the temporary list with a null
            // discipline. Direct quizzes under a customer discipline also use the temporary list
            // but store the category. All other quizzes read saved progressions asynchronously.
            if(FlavorUtils.canSaveProgressions() == false){
                loadTemporaryResults(null);
            }
            else if(ContentUtils.INSTANCE.isDirectQuizUnderCustomerDiscipline(category) == true){
                loadTemporaryResults(category);
            } else {
                getResultsAsync(category);
            }

            // The view may be detached here, so the title is set only while one is attached.
            if (view != null) {
                view.setToolbarTitle(category.getTitle());
            }
        }
    }

    /**
     * The work block runs on Schedulers.io() and fills the counters and flags as side effects. It
     * emits one list of progressions, and onNext on the main thread then renders from those shared
     * fields.
     */
    private void getResultsAsync(final Category category) {
        Observable.create((ObservableEmitter<List<CategoryContentProgression>> emitter) -> {
            // Fetched inside the io block so challengeWebLink is ready when doUpdateViews reads it
            // in onNext.
            getChallengeWebLink(category);
            List<CategoryContentProgression> categoryContentProgressionList = new ArrayList<>();
            hasSecondaryQuiz = lbContentDataSource.isChapterContainsSecondaryQuizzes(category);
            if(hasSecondaryQuiz){
                List<CategoryContentProgression> progressionsByQuizType = contentProgressionManager.getCategoryContentProgressionByQuizType(category);
                categoryContentProgressionList.addAll(progressionsByQuizType);
                // Only quiz types whose completed count equals their total are added to the
                // counters. For example, a type with 10 of 10 done and 7 correct adds 7 correct
                // and 10 total, while a type with 5 of 10 done adds nothing. The values are added
                // with +=, onto whatever the fields already hold.
                for (CategoryContentProgression categoryProgression : progressionsByQuizType) {
                    if (categoryProgression != null) {
                        if (categoryProgression.numberOfContentCompleted() == categoryProgression.getNumberOfContentTotal()) {
                            numberOfQuestionsCorrect += categoryProgression.getNumberOfContentCorrect();
                            numberOfQuestionsIncorrect += categoryProgression.getNumberOfContentIncorrect();
                            numberOfQuestionTotal += categoryProgression.getNumberOfContentTotal();
                            numberOfExercicesFullyCorrect += categoryProgression.getNumberOfExercicesFullyCorrect();
                        }
                    }
                }
            }
            else {
                // Single-quiz chapter: total and correct are assigned, while incorrect and
                // fully-correct exercises are added onto the current values.
                CategoryContentProgression categoryContentProgression = contentProgressionManager.getCategoryContentProgressionForCategory(category);
                numberOfQuestionTotal = categoryContentProgression.getNumberOfContentTotal();
                numberOfQuestionsCorrect = categoryContentProgression.getNumberOfContentCorrect();
                numberOfQuestionsIncorrect += categoryContentProgression.getNumberOfContentIncorrect();
                numberOfExercicesFullyCorrect += categoryContentProgression.getNumberOfExercicesFullyCorrect();
                // The exam time comes from the progression of parentCategory, not of the category
                // argument. It is kept only when such a progression exists.
                if (isExam()) {
                    // get Exam progression in order to get time on screen
                    ExamProgression examProgression = contentProgressionManager.getExamProgression(parentCategory);
                    if (examProgression != null) {
                        timeElapsed = examProgression.timeElapsed();
                    }
                }
                categoryContentProgressionList.add(categoryContentProgression);
            }

            // The list holds one entry in single mode and one per quiz type otherwise; onNext uses
            // its size to choose the layout.
            emitter.onNext(categoryContentProgressionList);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CategoryContentProgression>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        releaseSubscription();
                    }

                    @Override
                    public void onComplete() {
                        releaseSubscription();
                    }

                    @Override
                    public void onNext(List<CategoryContentProgression> categoryContentProgressionList) {
                        // Renders score, mention and buttons from the counters first. Then more
                        // than one progression switches to the per-quiz score display and hides
                        // reset, while a single one shows reset.
                        doUpdateViews();

                        if(categoryContentProgressionList.size() > 1){
                            List<Integer> scores = new ArrayList<>();
                            List<ContentType> contentTypeListForScore = new ArrayList<>();
                            for(CategoryContentProgression categoryContentProgression : categoryContentProgressionList){
                                // Types with no content are skipped. scores and
                                // contentTypeListForScore are appended together, so each index in
                                // one matches the same index in the other.
                                if (categoryContentProgression != null && categoryContentProgression.getNumberOfContentTotal() > 0) {
                                    scores.add(getScoreForSecondaryQuiz(categoryContentProgression));
                                    contentTypeListForScore.add(categoryContentProgression.getQuizType());
                                }
                            }

                            view.displayMultiQuizScore(scores, contentTypeListForScore, parentCategory);
                            view.hideResetButton();
                        }
                        else{
                            view.showResetButton();
                        }
                    }
                });
    }

    /**
     * The first quiz with a non-empty link wins and the loop stops. If none has one, the field
     * keeps its previous value.
     */
    private void getChallengeWebLink(Category category) {
        List<Quiz> quizList = lbContentDataSource.getCategoryQuizzesChildren(category);
        for(Quiz quiz : quizList){
            if(TextUtils.isEmpty(quiz.getChallengeWebLink()) == false){
                challengeWebLink = quiz.getChallengeWebLink();
                break;
            }
        }
    }

    /**
     * Returns a score only for a fully completed quiz type; any unfinished type yields -1, for
     * example 8 of 10 completed.
     */
    private int getScoreForSecondaryQuiz(CategoryContentProgression categoryContentProgression) {
        if(categoryContentProgression.numberOfContentCompleted() == categoryContentProgression.getNumberOfContentTotal()){
            return CalculationUtils.getScore(categoryContentProgression.getNumberOfContentCorrect(), categoryContentProgression.getNumberOfContentTotal());
        }

        return -1;
    }

    @Override
    public void releaseSubscription() {
        if(subscription != null && subscription.isDisposed() == false){
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void setTrainingType(TrainingType trainingType) {
        this.trainingType = trainingType;
    }

    @Override
    public void onRetryButtonClicked() {
        if (parentCategory != null && isRandomQuiz == false) {
           // Position -1 flows through as a main quiz: resetQuizAsync uses a null content type for
           // positions up to 0, and onResetQuestionsCompleted launches the main quiz screen for
           // positions below 1.
           buildRetryOptions(-1);

            if(isAnnalsQuiz == false) {
                Category discipline = lbContentDataSource.getParentDiscipline(parentCategory);
                if (discipline != null) {
                    AnalyticsUtils.trackResetQuizEvent(analyticsManager, discipline, parentCategory);
                }
            }
        } else if(isRandomQuiz == true){
            if(randomQuizDisciplineCategory != null){
                view.launchQuizPersoScreen(randomQuizDisciplineCategory);
            }
            else{
                view.launchRandomQuizScreen();
            }
        }
    }

    private void buildRetryOptions(final int quizPosition) {
        // NORMAL is always offered. For quizzes not directly under a customer discipline, SHUFFLED
        // is added when the first quiz mixes questions, and INCORRECT_ANSWERS_ONLY is added when
        // any incorrect question id was found.
        incorrectQuestionIdsForRetry = null;
        List<Quiz> quizList = getQuiz(quizPosition);
        List<QuizRetryMode> quizRetryModeList = new ArrayList<>();
        quizRetryModeList.add(QuizRetryMode.NORMAL);
        if(ContentUtils.INSTANCE.isDirectQuizUnderCustomerDiscipline(parentCategory) == false){
            if (quizList != null && quizList.isEmpty() == false &&  quizList.get(0) != null && quizList.get(0).getMixQuestions() == true) {
                quizRetryModeList.add(QuizRetryMode.SHUFFLED);
            }

            incorrectQuestionIdsForRetry = ContentUtils.INSTANCE.getQuestionsIncorrectIds(contentProgressionManager, parentCategory, quizList);
            if (incorrectQuestionIdsForRetry != null && incorrectQuestionIdsForRetry.isEmpty() == false) {
                quizRetryModeList.add(QuizRetryMode.INCORRECT_ANSWERS_ONLY);
            }
        }

        view.displayRetryOptionsDialog(quizRetryModeList, quizPosition);
    }

    /**
     * An annals quiz is wrapped as a one-element list. Otherwise the children of parentCategory of
     * the type for that position are used, and positions outside 1..5 map to EXERCISE.
     */
    private List<Quiz> getQuiz(int quizPosition) {
        List<Quiz> quizList;
        if (annalsQuiz != null) {
            quizList = Collections.singletonList(annalsQuiz);
        } else {
            quizList = lbContentDataSource.getCategoryQuizzesChildren(parentCategory, getContentTypeForQuiz(quizPosition));
        }
        return quizList;
    }

    @Override
    public void onShareButtonClicked() {
        SharingType sharingType;
        if (isAnnalsQuiz == true && this.parentCategory != null && this.annalsQuiz != null) {
            sharingType = SharingType.RESULT_ANNALS_QUIZ;
            view.displayShareDialog(
                    sharingType,
                    this.annalsQuiz.id(),
                    this.parentCategory.getTitle() + " : " + this.annalsQuiz.getTitle(),
                    String.valueOf(numberOfQuestionsCorrect),
                    String.valueOf(numberOfQuestionTotal)
            );

            AnalyticsUtils.trackShareAnnalContentEvent(analyticsManager, contentDatasource, this.parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.ANNAL_QUIZ_RESULT);
        } else {
            if (isRandomQuiz == true) {
                if(randomQuizDisciplineCategory != null){
                    sharingType = SharingType.RESULT_QUIZ_CUSTOM;
                }
                else{
                    sharingType = SharingType.RESULT_QUIZ_OF_DAY;
                }
            } else if (TrainingType.EXAM.equals(trainingType)) {
                sharingType = SharingType.RESULT_EXAM;
            } else if (TrainingType.TESTING.equals(trainingType)) {
                sharingType = SharingType.RESULT_TESTING;
            } else {
                sharingType = SharingType.RESULT_QUIZ;
            }

            if(parentCategory != null) {
                view.displayShareDialog(
                        sharingType,
                        this.parentCategory.id(),
                        this.parentCategory.getTitle(),
                        FlavorUtils.getDisplayScore(CalculationUtils.getScore(numberOfQuestionsCorrect, numberOfQuestionTotal)));
            }
            else{
                view.displayShareDialog(
                        sharingType,
                        null,
                        null,
                        FlavorUtils.getDisplayScore(CalculationUtils.getScore(numberOfQuestionsCorrect, numberOfQuestionTotal)));
            }
            AnalyticsUtils.trackShareContentEvent(analyticsManager, contentDatasource, loginDatasource, this.parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.QUIZ_RESULT);
        }

        // Runs on both paths, so every share records an app event. The discipline is looked up
        // again from parentCategory rather than taken from disciplineCategory.
        Category discipline = lbContentDataSource.getParentDiscipline(this.parentCategory);
        appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(getQuizForAppEvent(), sharingType, this.parentCategory, discipline));
    }

    @Override
    public void onCloseToolbarButtonClicked() {
        view.finishScreen();
    }

    @Override
    public void shouldTrackFinishQuizResult() {
        trackResult = true;
    }

    /**
     * This load the resuls for the random quiz
     */
    @Override
    public void loadRandomQuizResults(Category disciplineForQuiz) {
        // The flag is set before loading so later retry and share handlers treat the screen as a
        // random quiz.
        isRandomQuiz = true;
        loadTemporaryResults(disciplineForQuiz);
    }

    /**
     * Counts question progressions only: each one adds to the total, including those with a null
     * status, and only CORRECT adds to the correct count. The rounded percentage example: 2
     * correct of 3 gives 66.67, which rounds to 67, and an empty list gives 0. It renders only the
     * percentage and mention, not the answer details or share buttons built in doUpdateViews.
     */
    private void loadTemporaryResults(final Category quizDisciplineForRandomQuiz) {
        view.showResetButton(); //For the moment we show always button

        this.randomQuizDisciplineCategory = quizDisciplineForRandomQuiz;

        progressionList = contentProgressionManager.getTemporaryQuestionProgressionList();
        numberOfQuestionsCorrect = 0;
        numberOfQuestionTotal = 0;
        // count the questions and the correct answers
        for (int i = 0, progressionListSize = progressionList.size(); i < progressionListSize; i++) {
            Progression progression = progressionList.get(i);
            if (progression instanceof QuestionProgression) {
                QuestionProgression questionProgression = (QuestionProgression) progression;
                final QuestionProgressionStatus status = questionProgression.status();
                if(status != null){
                    switch (status){
                        case CORRECT:
                            numberOfQuestionsCorrect++;
                            break;
                    }
                }

                numberOfQuestionTotal++;
            }
        }

        int percentage = 0;
        if (numberOfQuestionTotal > 0) {
            percentage =  Math.round(((float)numberOfQuestionsCorrect / numberOfQuestionTotal) * 100);
        }
        view.setCorrectAnswersPercentage(percentage);

        updateMention(percentage);

        // The temporary progressions are cleared right after being counted, so this read consumes
        // them.
        contentProgressionManager.clearTemporaryQuestionsProgression();
    }

    @Override
    public void onSecondaryQuizClicked(int quizNumber, int percentageCorrectAnswers) {
        AnalyticsUtils.trackClickSecondaryQuiz(analyticsManager, disciplineCategory);
        if(percentageCorrectAnswers >= FlavorUtils.getMinScoreToUnlockSecondaryQuiz()) {
            view.launchSecondaryQuizScreen(parentCategory, trainingType, getContentTypeForQuiz(quizNumber));
        }
        else {
            view.showSecondaryQuizLocked((int) FlavorUtils.getMinScoreToUnlockSecondaryQuiz(), quizNumber - 1);
            AnalyticsUtils.trackPopinSecondaryQuizLocked(analyticsManager, disciplineCategory);
        }
    }

    /**
     * Maps quiz numbers 1 to 5 to content types; any other number, such as 0, -1 or 6, falls back
     * to EXERCISE.
     */
    private ContentType getContentTypeForQuiz(int quizNumber){
        ContentType contentType = ContentType.EXERCISE;
        switch (quizNumber){
            case 1:
                contentType = ContentType.EXERCISE;
                break;
            case 2:
                contentType = ContentType.SECONDARY_EXERCICE;
                break;
            case 3:
                contentType = ContentType.THIRD_EXERCICE;
                break;
            case 4:
                contentType = ContentType.FOURTH_EXERCICE;
                break;
            case 5:
                contentType = ContentType.FIFTH_EXERCICE;
                break;
        }

        return contentType;
    }

    @Override
    public void onRetryButtonClicked(int quizPosition) {
        buildRetryOptions(quizPosition);
    }

    @Override
    public void onRetryButtonToAccessSecondaryQuizClicked(int quizPosition) {
        AnalyticsUtils.trackPopinSecondaryQuizLockedRetry(analyticsManager, disciplineCategory);

        buildRetryOptions(quizPosition);
    }

    @Override
    public void setIsAdventureQuiz(boolean isAdventureQuiz) {
        this.isAdventureQuiz = isAdventureQuiz;
    }

    @Override
    public void onNextButtonClicked() {
        view.finishScreen();
    }

    @Override
    public void onButtonSnapchatClicked() {
        AnalyticsUtils.trackSnapQuizEvent(analyticsManager, contentDatasource, loginDatasource, parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.QUIZ_RESULT);
        appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(getQuizForAppEvent(), SharingType.SNAP_QUIZ_RESULTS, parentCategory, disciplineCategory));
    }

    @Override
    public void onShareWebLinkButtonClicked(final String webLink, final boolean isActuQuiz) {
        if (view != null) {
            if (isActuQuiz == true) {
                view.doDisplayWebShareDialog(SharingType.QUIZ_WEB_LINK, webLink, parentCategory.getTitle(), FlavorUtils.getDisplayScore(CalculationUtils.getScore(numberOfQuestionsCorrect, numberOfQuestionTotal)));
                AnalyticsUtils.trackShareActuQuizWithParents(analyticsManager, parentCategory);
            } else {
                view.doDisplayWebShareDialog(SharingType.QUIZ_PARENTS_GOOD_SCORE, webLink, parentCategory.getTitle(), FlavorUtils.getDisplayScore(CalculationUtils.getScore(numberOfQuestionsCorrect, numberOfQuestionTotal)));
                AnalyticsUtils.trackShareResultsWithParentsEvent(analyticsManager, contentDatasource, loginDatasource, parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.QUIZ_RESULT);
            }
        }

        appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(getQuizForAppEvent(), SharingType.QUIZ_WEB_LINK, parentCategory, disciplineCategory));
    }

    @Override
    public Category getDiscipline() {
        return disciplineCategory;
    }

    private void resetQuizAsync(final QuizRetryMode quizRetryMode, final int quizPosition) {
        // Direct quizzes under a customer discipline skip storage and relaunch at once. Otherwise,
        // on an io thread, the retry mode is saved for the quiz id (the annals quiz, or the first
        // child of the position's type). Then either only the incorrect ids, the whole annals
        // quiz, or all questions of the type are reset. Errors still relaunch the quiz.
        if(ContentUtils.INSTANCE.isDirectQuizUnderCustomerDiscipline(parentCategory) == true){
            onResetQuestionsCompleted(quizPosition);
        }
        else {
            view.displayProgressbar();

            Observable.create((ObservableEmitter<Boolean> emitter) -> {
                // Positions up to 0 pass a null content type to the datasource and to
                // resetQuestions.
                final ContentType contentTypeQuiz = (quizPosition > 0) ? getContentTypeForQuiz(quizPosition) : null;
                String quizId = (annalsQuiz != null) ? annalsQuiz.id() : null;
                if (quizId == null) {
                    List<Quiz> quizList = lbContentDataSource.getCategoryQuizzesChildren(parentCategory, contentTypeQuiz);
                    if (quizList != null && quizList.isEmpty() == false) {
                        quizId = quizList.get(0).id();
                    }
                }

                contentProgressionManager.saveQuizRetryMode(quizId, quizRetryMode, incorrectQuestionIdsForRetry);
                // Incorrect-only mode needs the ids gathered in buildRetryOptions; with null ids
                // it falls through to the full reset branches.
                if (QuizRetryMode.INCORRECT_ANSWERS_ONLY == quizRetryMode && incorrectQuestionIdsForRetry != null) {
                    contentProgressionManager.resetQuestions(parentCategory, incorrectQuestionIdsForRetry);
                } else if (annalsQuiz != null) {
                    contentProgressionManager.resetQuestionsForQuiz(parentCategory, annalsQuiz);
                } else {
                    contentProgressionManager.resetQuestions(parentCategory, contentTypeQuiz);
                }
                emitter.onNext(true);
                emitter.onComplete();
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            subscription = d;
                        }

                        @Override
                        public void onNext(Boolean reset) {
                            onResetQuestionsCompleted(quizPosition);
                        }

                        @Override
                        public void onError(Throwable e) {
                            releaseSubscription();
                            onResetQuestionsCompleted(quizPosition);
                        }

                        @Override
                        public void onComplete() {
                            releaseSubscription();
                        }
                    });
        }

    }

    private void updateProgressionViews() {
        numberOfQuestionsCorrect = 0;
        numberOfQuestionsIncorrect = 0;

        // count the correct and incorrect answers
        for (int i = 0, progressionListSize = progressionList.size(); i < progressionListSize; i++) {
            Progression progression = progressionList.get(i);
            if (progression instanceof QuestionProgression) {
                QuestionProgression questionProgression = (QuestionProgression) progression;
                final QuestionProgressionStatus status = questionProgression.status();
                if(status != null){
                    switch (status){
                        case CORRECT:
                            numberOfQuestionsCorrect++;
                            break;
                        case INCORRECT:
                            numberOfQuestionsIncorrect++;
                            break;
                    }
                }
            }
        }

        doUpdateViews();
    }

    /**
     * Update the views after getting results
     */
    private void doUpdateViews() {
        // In exams the incorrect count is derived, so unanswered questions count as incorrect: for
        // 20 total and 12 correct, 8 are incorrect. The score comes from FlavorUtils only when the
        // total is positive and is 0 otherwise.
        if (isExam()) {
            numberOfQuestionsIncorrect = numberOfQuestionTotal - numberOfQuestionsCorrect;
        }

        CategoryWithIconContentProgression categoryWithIconContentProgression =   new CategoryWithIconContentProgression(
                new CategoryWithIcon(parentCategory, null),
                numberOfQuestionsCorrect,
                numberOfQuestionsIncorrect,
                numberOfQuestionTotal,
                null,
                null
        );
        categoryWithIconContentProgression.setProgressionFinished(true);

        // The elapsed time is shown and attached to the progression only for exams where a time
        // was found.
        if (isExam() && timeElapsed != null) {
            view.setTimeElapsedToScoreExtraView(timeElapsed);
            categoryWithIconContentProgression.setElapsedTime(timeElapsed);
        }

        float score = 0;
        if(numberOfQuestionTotal > 0) {
            score = FlavorUtils.getScore(categoryWithIconContentProgression);
        }

        if (isScreenshotMode) {
            score = 83;
        }

        view.setCorrectAnswersPercentage(score);
        // The cast truncates, so the mention for 66.9 uses 66.
        Quiz.QUIZ_MENTION mention = updateMention((int) score);

        if (trackResult == true) {
            if (isAdventureQuiz == false) {
                AnalyticsUtils.trackFinishQuizResult(analyticsManager, parentCategory, (int)score);
            } else {
                AnalyticsUtils.trackFinishAdventureQuizResult(analyticsManager, (int)score);
            }
            trackResult = false;
        }

        // Adventure quizzes get a Next button unless the mention is REPEAT_A_YEAR.
        if (isAdventureQuiz && mention != Quiz.QUIZ_MENTION.REPEAT_A_YEAR) {
            view.showNextButton();
        }

        // Overwrites the percentage with -1 after the mention was computed from the real score, so
        // the mention is unaffected.
        if (FlavorUtils.isAppPuissanceAlpha() && isExam() == false) {
            view.setCorrectAnswersPercentage(-1);
        }

        view.setAnswersDetails(categoryWithIconContentProgression);

        // For a known non-ACTU discipline, the parents link takes precedence at or above the
        // threshold, and the challenge link is the fallback. For ACTU or a null discipline, only
        // the challenge link can be offered.
        if(this.disciplineCategory != null && CategoryHighlighTag.ACTU != this.disciplineCategory.getHighlightTag()){
            if (score >= MIN_SCORE_SHARING_PARENTS) {
                view.displaySpecialShareButton(LINK_SHARE_PARENT_GOOD_SCHORE, false);
            } else if (TextUtils.isEmpty(challengeWebLink) == false) {
                view.displaySpecialShareButton(challengeWebLink, true);
            }
        }
        else if(TextUtils.isEmpty(challengeWebLink) == false){
            view.displaySpecialShareButton(challengeWebLink, true);
        }

        // The library offer applies only when Nomad Plus is purchasable, the discipline is not in
        // a force-synced book, and it has a CULTURE or ACTU library type with a LibraryBook for
        // that type.
        if(libraryBookManager.isInForceSyncedLibraryBook(this.disciplineCategory) == false && nomadPlusManager.isNomadPlusPurchasable()){
            if(disciplineCategory != null && disciplineCategory.getLibraryType() != null) {
                if(disciplineCategory.getLibraryType() == CategoryLibraryType.CULTURE
                        || disciplineCategory.getLibraryType() == CategoryLibraryType.ACTU) {
                    final LibraryItem libraryItem = libraryBookManager.getLibraryBookForType(disciplineCategory.getLibraryType());
                    if(libraryItem instanceof LibraryBook){
                        libraryBookAssociated = (LibraryBook) libraryItem;
                        view.displayMoreFromLibraryBookButton(disciplineCategory.getLibraryType());
                    }
                }
            }
        }

        if(parentCategory != null && score < MAX_SCORE_DISPLAY_COURSE_BUTTON) {
            // Reads the first element of the returned pair as a Boolean; null counts as not
            // available.
            Boolean isCourseAvailable = (Boolean) lbContentDataSource.areCourseAndQuizAvailable(parentCategory).first;
            if (isCourseAvailable != null && isCourseAvailable == true) {
                view.displayButtonCourse();
            }
        }
    }

    @Override
    public void loadAnnalQuizResults(final Category category, final Quiz quiz) {
        view.showResetButton();

        this.isAnnalsQuiz = true;
        this.parentCategory = category;
        this.annalsQuiz = quiz;

        if (category != null && quiz != null) {
            quiz.setFromLibraryBookId(category.getFromLibraryBookId());

            final CategoryContentProgression categoryProgression = contentProgressionManager.getCategoryContentProgressionForQuiz(parentCategory, quiz);
            numberOfQuestionsCorrect = categoryProgression.getNumberOfContentCorrect();
            numberOfQuestionTotal = categoryProgression.getNumberOfContentTotal();

            int percentage =  Math.round(((float)numberOfQuestionsCorrect / numberOfQuestionTotal) * 100);
            view.setCorrectAnswersPercentage(percentage);

            updateMention(percentage);
        }
    }

    /**
     * @return the mention related to the score (SET IN FLAVORS)
     */
    private Quiz.QUIZ_MENTION updateMention(int score) {
        // FlavorUtils decides the mention; only the string resource depends on the flavor. The
        // cahier flavor uses three texts, with every other mention falling to the default. Other
        // flavors use six, with the remaining mention as the default. The mention is returned so
        // doUpdateViews can test it for the adventure Next button.
        Quiz.QUIZ_MENTION mention = FlavorUtils.getMention(score);
        int mentionTextResId;

        if(FlavorUtils.isAppCahier()) {
            switch (mention) {
                case VERY_WELL:
                    mentionTextResId = R.string.cahier_quizMention_50_70_percent;
                    break;
                case PERFECT:
                    mentionTextResId = R.string.cahier_quizMention_80_100_percent;
                    break;
                default:
                    mentionTextResId = R.string.cahier_quizMention_0_40_percent;
                    break;
            }
        }
        else{
            switch (mention) {
                case REPEAT_A_YEAR:
                    mentionTextResId = R.string.quizMention_0_25_percent;
                    break;
                case RETAKE:
                    mentionTextResId = R.string.quizMention_25_50_percent;
                    break;
                case GOOD_ENOUGH:
                    mentionTextResId = R.string.quizMention_50_60_percent;
                    break;
                case WELL:
                    mentionTextResId = R.string.quizMention_60_80_percent;
                    break;
                case PERFECT:
                    mentionTextResId = R.string.quizMention_100_percent;
                    break;
                default:
                    mentionTextResId = R.string.quizMention_80_100_percent;
                    break;
            }
        }

        view.setMention(mentionTextResId);

        return mention;
    }

    private void onResetQuestionsCompleted(final int quizPosition) {
        // Does nothing without a view. Annals quizzes reopen the same annals quiz. Others first
        // update the last-quiz notification, then open the main quiz for positions below 1 or the
        // secondary quiz of that position.
        if(view != null) {
            view.hideProgressbar();

            if (isAnnalsQuiz == true) {
                view.launchAnnalQuizScreen(parentCategory, annalsQuiz);
            } else {
                checkIsSecondLastQuizInDiscipline();
                if(quizPosition < 1) {
                    view.launchQuizScreen(parentCategory, trainingType);
                }
                else{
                    view.launchSecondaryQuizScreen(parentCategory, trainingType, getContentTypeForQuiz(quizPosition));
                }
            }
        }
    }

    /**
     * Schedules or removes the notification about the missing quiz of the discipline.
     */
    @Deprecated
    private void checkIsSecondLastQuizInDiscipline() {
        // Applies only to regular quizzes with a known discipline. If the datasource returns
        // missing quiz content, a notification is scheduled for it; otherwise any pending one for
        // the discipline is removed.
        if (isAnnalsQuiz == false && isRandomQuiz == false && disciplineCategory != null) {
            final QuizContent lastQuizContent = contentDatasource.getMissingQuizContent(disciplineCategory);
            if (lastQuizContent != null) {
                localNotificationService.scheduleLastQuizInFieldNotification(lastQuizContent.id(), disciplineCategory.getTitle());
            } else {
                localNotificationService.removeLastQuizInDisiciplineNotFinishedNotification(disciplineCategory.getTitle());
            }
        }
    }

    private boolean isExam() {
        return TrainingType.EXAM.equals(trainingType);
    }

    @Override
    public void onMoreFromLibraryBookButtonClicked(final CategoryLibraryType libraryType) {
        view.displayLibraryBook(libraryBookAssociated);
    }

    @Override
    public void onButtonRelatedCourseClicked() {
        if(parentCategory != null) {
            view.openCoursePage(parentCategory);
        }
    }

    @Override
    public void onRetryOptionSelected(final QuizRetryMode quizRetryMode, final int quizPosition) {
        resetQuizAsync(quizRetryMode, quizPosition);
    }

    @Override
    public void setQuizIdForAppEvent(String quizIdForAppEvent){
        this.appEventFromQuizId = quizIdForAppEvent;
    }

    /**
     * Precedence for the app-event quiz id: the id set through setQuizIdForAppEvent, then the
     * annals quiz id, then the first quiz id under parentCategory.
     */
    private String getQuizForAppEvent(){
        if(TextUtils.isEmpty(appEventFromQuizId) == false){
            return appEventFromQuizId;
        }

        if(annalsQuiz != null){
            return annalsQuiz.id();
        }

        return ContentUtils.INSTANCE.getFirstQuizId(lbContentDataSource, parentCategory, null);
    }
}
