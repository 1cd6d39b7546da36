/*
 * Drives a quiz screen. It turns loaded quiz content into an ordered page list of content pages,
 * questions and ad slots, restores saved progress to choose the page to focus, and sends the end
 * of a quiz to the matching results or closing screen. Content arrives through onCategoryLoaded
 * (chapter quizzes, resolved on an I/O thread), loadRandomQuestions (also I/O) or
 * loadSponsorInfoQuiz (synchronous), and each path ends in toQuestionsItemList and the view pager.
 * Answer, page, timer and lifecycle callbacks from the view update shared state such as
 * questionItemList, questionCorrectIds and the exam status. Start, leave and finish app events
 * share one session id and the time-spent value stored by the TimeSpentTimer listener.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

import android.os.Handler;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.core.ads.AdLoaderCallback;
import com.jaldevan.balthazar.android.core.ads.AdsManager;
import com.jaldevan.balthazar.android.core.ads.AdsUtils;
import com.jaldevan.balthazar.android.core.counter.CounterManager;
import com.jaldevan.balthazar.android.core.datasources.ContentLockStatus;
import com.jaldevan.balthazar.android.core.datasources.ContentLockedManager;
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsConstants;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IMemberSyncedDataSource;
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService;
import com.jaldevan.balthazar.android.core.model.content.AnnalsInfo;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Content;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.quiz.CompleteQuiz;
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizContent;
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode;
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager;
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.stats.TimeSpentTimer;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;
import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryPresenter;
import com.jaldevan.balthazar.android.ui.debug.DebugQuizUtils;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.ContentUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

/**
 * Serves as the view's presenter and also as the listener of its own TimeSpentTimer. The tick,
 * pause and stop callbacks all store the latest elapsed milliseconds in appEventTimeSpentInMs,
 * which the leave and finish events then report.
 */
public class QuizPresenter extends GetCategoryPresenter<QuizMvp.IView> implements QuizMvp.IQuizPresenter
        , TimeSpentTimer.TimeSpentTimerListener {

    /**
     * Question count requested from the datasource for every random or per-discipline quiz,
     * whether or not a category is given.
     */
    private static final int NB_RANDOM_QUIZ_QUESTIONS = 10;
    private static final boolean RANDOM_QUIZ_INCLUDE_EXTRA_CHAPTERS = false;

    private final IContentProgressionManager contentProgressionManager;
    private final AdsManager adsManager;
    private final IAnalyticsManager analyticsManager;
    private final CounterManager counterManager;
    private final boolean isTablet;
    private final LocalNotificationsService localNotificationService;
    private final SharedPreferencesUtils sharedPrefencesUtils;
    private final ILoginDatasource loginDatasource;
    private final IMemberSyncedDataSource memberSyncedDatasource;
    private final ContentLockedManager contentLockedManager;
    private final LibraryBookManager libraryBookManager;
    private final AppEventsManager appEventManager;
    private final INomadPlusManager nomadPlusManager;
    private final UserSessionManager userSessionManager;

    private Disposable subscription;

    private TrainingType trainingType;

    private Quiz firstQuiz;

    private String quizId, quizTitle;
    private String parentSponsorInfoId, realFirstQuizId;
    private List<String> quizRegroupedIds;
    private int questionsCount;

    /**
     * Starts at one ad per four items, but the constructor replaces it with the configured
     * interstitial interval. A value of zero or less turns off ad insertion in both
     * toQuestionsItemList and addAdsToItemList.
     */
    private int adInterval = 4;

    private final String userMemberId;
    private int timeElapsed = 0;
    /**
     * Stays at -1 until the first page is selected. onReportContentCliked checks that it is
     * non-negative before reading the list.
     */
    private int currentItemPosition = -1;

    /**
     * One-shot flag, so the quiz-not-finished reminder is scheduled at most once per presenter,
     * either on an answer or when a started quiz is resumed.
     */
    private boolean scheduledNotfication = false;
    /**
     * Holds only the real questions in display order, with no content or ad pages. The debug
     * helpers fill progressions from this list.
     */
    private List<Question> questionsLists;

    private boolean isCurrentItemAd;
    private boolean hasSecondaryQuizzes = false;
    private boolean isRandomQuiz;
    private Category disciplineForQuizPerso;
    private ContentType secondaryQuizType;
    private boolean isAdventureQuiz;
    private boolean isDimensionTestQuiz;
    private boolean isSponsorInfoJobTestQuiz;

    /**
     * No code here reads or writes this flag.
     */
    private boolean isUserSubcribedToProductForLibraryBook;

    private ExamProgressionStatus examProgressionStatus;
    private Integer examDuration;
    private Category disciplineCategory;
    private List<IQuestionItem> questionItemList;
    private QuizRetryMode quizRetryMode;
    /**
     * Set only when the saved list is non-empty. Its size goes into savedIncorrectIdForRetryCount,
     * and the app-event counters test that count for being above zero before using retry figures.
     */
    private List<String> savedIncorrectIdForRetry;
    private int savedIncorrectIdForRetryCount;
    /**
     * Links a start event to the later leave or finish events. It is regenerated when no question
     * has been answered yet, and otherwise taken from the last leave event of the quiz.
     */
    private String appEventSessionId;
    private float appEventTimeSpentInMs;
    private final TimeSpentTimer appEventTimer;

    /**
     * Ids of questions whose latest answer was correct. A later wrong answer removes the id, so
     * the size of the set is the good-answer count sent in app events.
     */
    private Set<String> questionCorrectIds = new HashSet<>();

    private Category randomParentCategory;
    private int questionIndexToFocus;
    private boolean isFavorite;
    /**
     * Question count of the whole quiz when only earlier incorrect answers are replayed; it stays
     * -1 otherwise. onQuizFinished then falls back to questionsCount.
     */
    private int realQuizQuestionsCount = -1;
    private Quiz annalsQuiz;
    private String quizAnnalId;

    public QuizPresenter(IContentDatasource contentDatasource,
                         ILibraryBookContentDatasource lbContentDataSource,
                         IContentProgressionManager contentProgressionManager,
                         AdsManager adsManager,
                         IAnalyticsManager analyticsManager,
                         CounterManager counterManager,
                         IMemberSyncedDataSource memberSyncedDatasource,
                         ILoginDatasource loginDatasource,
                         AppEventsManager appEventManager,
                         boolean isTablet,
                         LocalNotificationsService localNotificationService,
                         SharedPreferencesUtils sharedPrefencesUtils,
                         LibraryBookManager libraryBookManager,
                         ContentLockedManager contentLockedManager,
                         INomadPlusManager nomadPlusManager,
                         UserSessionManager userSessionManager) {
        super(lbContentDataSource, contentDatasource);
        this.contentProgressionManager = contentProgressionManager;
        this.adsManager = adsManager;
        this.analyticsManager = analyticsManager;
        this.counterManager = counterManager;
        this.isTablet = isTablet;
        this.localNotificationService = localNotificationService;
        this.sharedPrefencesUtils = sharedPrefencesUtils;
        this.loginDatasource = loginDatasource;
        this.memberSyncedDatasource = memberSyncedDatasource;
        this.contentLockedManager = contentLockedManager;
        this.libraryBookManager = libraryBookManager;
        this.appEventManager = appEventManager;
        this.nomadPlusManager = nomadPlusManager;
        this.userSessionManager = userSessionManager;
        // getLoggedUser() must return a user here, because memberId() is called on it directly
        // while the presenter is built.
        userMemberId = loginDatasource.getLoggedUser().memberId();
        // Ad spacing and the position of the first ad come from the app configurations; both are
        // read later by addAdsToItemList.
        adInterval = AdsUtils.getAdQuizInterstitialInterval(contentDatasource.getAppConfigurations());
        adStartIndex = AdsUtils.getAdQuizInterstitialStartIndex(contentDatasource.getAppConfigurations());
        // The timer reports back to this presenter, which keeps appEventTimeSpentInMs current for
        // the app events.
        this.appEventTimer = new TimeSpentTimer(this);
    }

    @Override
    public void setTrainingType(TrainingType trainingType) {
        this.trainingType = trainingType;
    }

    @Override
    public void onStartDraggingQuestion() {
        // Both are locked while a page is being dragged. onQuestionFocused turns interaction with
        // the question back on once a page is focused.
        view.disableSwipingNextQuestion();
        view.disableInteractionWithCurrentQuestion();
    }

    @Override
    public void onQuestionFocused(int questionNumber) {
        // Positions outside the item list are ignored, so no page state changes for them.
        if (questionNumber < 0 || questionNumber >= questionItemList.size()) {
            return;
        }

        // The flavor may require signing up before a given question of this training type. In that
        // case the signup page replaces the question, and the page is not recorded as selected.
        if (FlavorUtils.checkMustSignupBeforeContinuingQuiz(questionNumber, trainingType, sharedPrefencesUtils)) {
            view.showSignupMandatoryPage();
        } else {
            view.refreshBottomButton();
            view.enableInteractionWithCurrentQuestion();
            onPageSelected(questionNumber);
        }
    }

    @Override
    public void onPageSelected(int position) {

        // In a random quiz each question can come from a different chapter. The toolbar title and
        // course button are therefore refreshed only when the position actually changes.
        if (isRandomQuiz && currentItemPosition != position && questionItemList != null) {
            initForRandomQuestion(position);
            currentItemPosition = position;
        }
        currentItemPosition = position;

        // Records whether an ad slot is showing, so the option menu can be rebuilt for it through
        // isCurrentItemAd().
        if (questionItemList != null && currentItemPosition < questionItemList.size()) {
            isCurrentItemAd = questionItemList.get(currentItemPosition) instanceof QuestionAdItem;
            view.refreshOptionMenu();
        }
    }

    @Override
    public void setAnnalsQuiz(Quiz annalsQuiz) {
        // Storing the annal's id makes toQuestionsItemList keep only that quiz. It also makes the
        // retry-mode and incorrect-id lookups use this id instead of quizId.
        this.annalsQuiz = annalsQuiz;
        if (annalsQuiz != null) {
            this.quizAnnalId = annalsQuiz.id();
        }
    }

    @Override
    public Quiz getQuiz(String quizId) {
        return lbContentDataSource.getQuiz(quizId);
    }

    @Override
    public void onReportContentCliked() {
        // Only question pages can be reported; ad pages and out-of-range positions do nothing. The
        // discipline title falls back to the parent category title and then to an empty string,
        // and the quiz title falls back the same way.
        if (questionItemList != null && currentItemPosition < questionItemList.size() && currentItemPosition >= 0) {
            String disciplineTitle;
            if (disciplineCategory != null) {
                disciplineTitle = disciplineCategory.getTitle();
            } else {
                disciplineTitle = parentCategory != null ? parentCategory.getTitle() : "";
            }
            IQuestionItem itemObj = questionItemList.get(currentItemPosition);
            if (itemObj instanceof QuestionItem) {
                QuestionItem item = (QuestionItem) itemObj;
                String quizTitle = item.getQuiz() != null ? item.getQuiz().getTitle() : parentCategory != null ? parentCategory.getTitle() : "";
                String questionItemFirstLine = item.getQuestion() != null ? item.getQuestion().getName() : "";
                view.openEmailToReportContent(disciplineTitle, parentCategory != null ? parentCategory.getTitle() : "",
                        quizTitle, questionItemFirstLine, UserProfileUtils.extractUserInfoForReportingContent(loginDatasource),
                        annalsQuiz != null);
            }
        }
    }

    @Override
    public void setQuizType(ContentType assessmentType) {
        this.secondaryQuizType = assessmentType;
    }

    private void initForRandomQuestion(int position) {
        // Ad slots carry no category, so the title is cleared on them and the course button keeps
        // its previous state.
        IQuestionItem questionItemObj = questionItemList.get(position);
        if (questionItemObj instanceof QuestionItem) {
            QuestionItem questionItem = (QuestionItem) questionItemObj;
            Category category = questionItem.getParentCategory();
            if (category != null) {
                // The first element of the availability pair is the course flag used for the
                // button.
                Boolean isCourseAvailable = (Boolean) lbContentDataSource.areCourseAndQuizAvailable(category).first;
                view.displayRelatedCourseButton(isCourseAvailable);
                view.setToolbarTitle(category.getTitle());
            }
        } else {
            view.setToolbarTitle("");
        }
    }

    @Override
    public void onQuizFinished(boolean allQuestionsFinished) {
        // The finished counter is incremented on every call, including the exam case that only
        // opens the confirmation dialog and returns.
        counterManager.addQuizFinished();
        // Three exits. A validated exam opens results right away. A fully answered exam that is
        // not yet validated only opens the dialog, and its finish event waits until the confirmed
        // validation calls back with FINISHED. Every other case sends analytics, routes the screen
        // and tracks the finish event at the end.
        if (isExam() && allQuestionsFinished && (examProgressionStatus != null && examProgressionStatus == ExamProgressionStatus.FINISHED)) {
            // The early return skips the tracking call at the end, so the finish event is sent
            // only once on this path.
            trackAppEventQuizFinished(allQuestionsFinished);
            view.launchQuizResultsScreen(parentCategory, trainingType, allQuestionsFinished, secondaryQuizType, realFirstQuizId);
            return;
        } else if (isExam() && allQuestionsFinished) {
            // The exam is validated only once the user confirms it
            view.displayConfirmValidateExamDialog();
            return;
        } else {

            // Dimension-test quizzes report either an orientation-test finish or a dimension-test
            // finish. Other quizzes report a plain finish only when they are fully answered, tied
            // to a discipline and not an annal.
            if (isDimensionTestQuiz) {
                if (ContentUtils.INSTANCE.isDimensionTestOrientation(lbContentDataSource, contentDatasource, parentCategory)) {
                    AnalyticsUtils.trackFinishQuizTestOrientationEvent(analyticsManager, quizTitle);
                } else {
                    AnalyticsUtils.trackFinishDimensionTestQuizEvent(analyticsManager, parentCategory, quizTitle);
                }
            } else {
                if (disciplineCategory != null && allQuestionsFinished && annalsQuiz == null) {
                    AnalyticsUtils.trackFinishQuizEvent(analyticsManager, disciplineCategory, parentCategory);
                }
            }

            // Routing order: sponsor quizzes just close; chapter quizzes go to results, close, or
            // go to dimension results; annals open annal results; the remaining case is the random
            // quiz.
            if (parentSponsorInfoId != null) {
                view.finishScreen();
            } else if (!isRandomQuiz && annalsQuiz == null) {
                // Example: retrying 3 incorrect answers of a 10-question quiz gives questionsCount
                // 3 but realQuizQuestionsCount 10. The single-question check therefore uses 10 and
                // opens results.
                int realSize = realQuizQuestionsCount > 0 ? realQuizQuestionsCount : questionsCount;
                if (realSize == 1 && ContentUtils.INSTANCE.isDirectQuizUnderCustomerDiscipline(parentCategory)) {
                    view.finishScreen();
                } else {
                    if (isDimensionTestQuiz) {
                        onDimensionTestQuizFinished();
                    } else {
                        view.launchQuizResultsScreen(parentCategory, trainingType, allQuestionsFinished, secondaryQuizType, realFirstQuizId);
                    }
                }

                // Reminder cleanup is keyed by quizId. Plain quizzes also refresh the
                // last-quiz-in-discipline reminder and record the first finished quiz, while
                // testing sessions only drop their own reminder.
                if (trainingType == null && !TextUtils.isEmpty(quizId)) {
                    localNotificationService.removeQuizNotFinishedNotification(quizId);
                    checkIsSecondLastQuizInDiscipline();
                    sharedPrefencesUtils.setReadyAppOpenedCountAfterFirstQuizFinished();
                } else if (trainingType == TrainingType.TESTING && !TextUtils.isEmpty(quizId)) {
                    localNotificationService.removeTestNotFinishedNotification(quizId);
                }
            } else if (annalsQuiz != null) {
                view.launchAnnalsQuizResultsScreen(parentCategory, annalsQuiz, quizAnnalId);
                AnalyticsUtils.trackFinishAnnalQuizEvent(analyticsManager, disciplineCategory, parentCategory);
            } else {
                view.launchRandomQuizResultsScreen(realFirstQuizId);
                if (disciplineForQuizPerso == null) {
                    AnalyticsUtils.trackFinishRandomQuizEvent(analyticsManager);
                }
            }
        }
        trackAppEventQuizFinished(allQuestionsFinished);
    }

    private void trackAppEventQuizFinished(boolean allQuestionsFinished) {
        // Only complete quizzes produce a finish event. Random quizzes report against the random
        // category and others against parentCategory, with retry-adjusted counts and the time
        // spent so far.
        if (allQuestionsFinished) {
            AppEvent appEvent;
            if (randomParentCategory != null) {
                appEvent = appEventManager.createQuizFinishedEvent(realFirstQuizId, randomParentCategory,
                        parentSponsorInfoId, appEventSessionId, getTotalQuestionsForAppEvent(),
                        getGoodAnswersCountForAppEvent(),
                        quizRetryMode, getUpdatedCorrectCountAfterRetryModeIncorrectForAppEvent(),
                        getUpdatedTotalQuestionsAfterRetryModeIncorrectForAppEvent(),
                        appEventTimeSpentInMs);
            } else {
                appEvent = appEventManager.createQuizFinishedEvent(realFirstQuizId, parentCategory,
                        parentSponsorInfoId, appEventSessionId, getTotalQuestionsForAppEvent(),
                        getGoodAnswersCountForAppEvent(),
                        quizRetryMode, getUpdatedCorrectCountAfterRetryModeIncorrectForAppEvent(),
                        getUpdatedTotalQuestionsAfterRetryModeIncorrectForAppEvent(),
                        appEventTimeSpentInMs);
            }
            appEventManager.trackAppEvent(appEvent);
        }
    }

    private void onDimensionTestQuizFinished() {
        // The quiz screen is closed first, and any results screen is started after it.
        view.finishScreen();

        // For VIDEO_RECORDER parents, the discipline's subcategories are searched and the first
        // VIDEO_RECORDER_RESULT opens; if none exists, no results screen opens. Otherwise the
        // first RESULTS child of the parent discipline is used, and the results screen is started
        // even when none is found, with null.
        if (!FlavorUtils.isAppBilanCompetences()) {
            if (ContentType.VIDEO_RECORDER == parentCategory.getContentType()) {
                AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.NOMAD_PLUS_ORAL_DIMENSION_TEST_FINISHED);
                List<Category> categories = lbContentDataSource.getCategorySubcategories(disciplineCategory);
                for (Category content : categories) {
                    if (ContentType.VIDEO_RECORDER_RESULT == content.getContentType()) {
                        view.startDimensionTestResultsScreen(parentCategory, (Category) content);
                        return;
                    }
                }
            } else {
                Category testCategory = lbContentDataSource.getParentDiscipline(parentCategory);
                List<Category> testCategoryChildren = lbContentDataSource.getCategorySubcategories(testCategory);
                Category subcategoryResult = null;
                for (Category subcontent : testCategoryChildren) {
                    if (ContentType.RESULTS == subcontent.getContentType()) {
                        subcategoryResult = (Category) subcontent;
                        break;
                    }
                }
                view.startDimensionTestResultsScreen(parentCategory, subcategoryResult);
            }
        }
    }

    @Deprecated
    private void checkIsSecondLastQuizInDiscipline() {
        // Schedules a reminder naming a quiz still missing in the discipline. When none is
        // missing, it removes that discipline's reminder.
        if (disciplineCategory != null) {
            QuizContent missingQuizContent = contentDatasource.getMissingQuizContent(disciplineCategory);
            if (missingQuizContent != null) {
                localNotificationService.scheduleLastQuizInFieldNotification(missingQuizContent.id(), disciplineCategory.getTitle());
            } else {
                localNotificationService.removeLastQuizInDisiciplineNotFinishedNotification(disciplineCategory.getTitle());
            }
        }
    }


    private Question lastQuestionAnswered;
    private Question nextQuestionToAnswer;
    private int nextQuestionPosition;

    @Override
    public void onQuestionAnswered(Question question, boolean isCorrect) {
        // The correct-id set keeps only the latest outcome for each question.
        lastQuestionAnswered = question;
        if (isCorrect) {
            questionCorrectIds.add(question.id());
        } else {
            questionCorrectIds.remove(question.id());
        }

        // Works out the page to unlock next. With [Q0, Q1, Ad, Q2], answering Q1 at index 1 skips
        // the ad and gives 3. With [Q0, Q1, Ad], index 3 is past the end, so it falls back to 2.
        // Answering the last item keeps its own index, and a question not found leaves 0.
        int firstUnansweredQuestionIndex = 0;
        int listSize = questionItemList.size();
        for (int i = 0; i < listSize; i++) {
            IQuestionItem questionItemObj = questionItemList.get(i);
            if (questionItemObj instanceof QuestionItem) {
                QuestionItem questionItem = (QuestionItem) questionItemObj;
                Question questionToCheck = questionItem.getQuestion();

                if (questionToCheck != null && question.id() != null && question.id().equals(questionToCheck.id())) {
                    firstUnansweredQuestionIndex = i + 1;
                    if (listSize > firstUnansweredQuestionIndex) {
                        IQuestionItem nextQuestion = questionItemList.get(firstUnansweredQuestionIndex);
                        if (!(nextQuestion instanceof QuestionItem)) {
                            firstUnansweredQuestionIndex++;
                            if (listSize <= firstUnansweredQuestionIndex) {
                                firstUnansweredQuestionIndex = firstUnansweredQuestionIndex - 1;
                            }
                        }
                    } else {
                        // Answered question is the last item: stay on it
                        firstUnansweredQuestionIndex = i;
                    }
                    break;
                }
            }
        }

        // Exams do not move the unlock index; onProgressionForCategoryCompleted already sets it to
        // the last page for them.
        if (!isExam()) {
            shouldScheduleNotificationForQuizStarted();
            view.setFirstUnansweredQuestionIndex(firstUnansweredQuestionIndex);
        }

        // When the last item was answered, the next question becomes the answered one itself.
        // onBackOrCloseClicked uses that equality to treat leaving as finishing. Exceptions are
        // only logged, and the previous values are kept.
        try {
            if (firstUnansweredQuestionIndex >= 0) {
                IQuestionItem nexItem = questionItemList.get(firstUnansweredQuestionIndex);
                if (nexItem instanceof QuestionItem) {
                    nextQuestionToAnswer = ((QuestionItem) nexItem).getQuestion();
                    nextQuestionPosition = ((QuestionItem) nexItem).getQuestionPosition();
                }
            }
        } catch (Exception e) {
            Timber.e("Error computing nextQuestionToAnswer");
        }
    }

    @Override
    public void onAdsNextButtonClicked() {
        view.displayNextQuestion();
    }

    @Override
    public void onScreenResumed() {
        // Resuming an unfinished exam restarts the countdown from the stored elapsed seconds. The
        // time-spent timer restarts for every kind of quiz.
        if (parentCategory != null && isExam() && !ExamProgressionStatus.FINISHED.equals(examProgressionStatus)) {
            view.pauseTimer();
            view.startTimer(timeElapsed);
        }
        appEventTimer.startTimer();
    }

    @Override
    public void onScreenPaused() {
        // While the signup gate applies at the current page, no exam progression is saved.
        // Otherwise an unfinished exam is stored as IN_PROGRESS with its elapsed seconds, so a
        // later load resumes from there.
        if (parentCategory != null && isExam()) {
            view.pauseTimer();
            if (FlavorUtils.checkMustSignupBeforeContinuingQuiz(currentItemPosition, trainingType, sharedPrefencesUtils)) {
                return;
            }

            if (!ExamProgressionStatus.FINISHED.equals(examProgressionStatus)) {
                contentProgressionManager.updateExamProgression(sharedPrefencesUtils.getAdamAppId(), parentCategory,
                        ExamProgressionStatus.IN_PROGRESS, timeElapsed);
                examProgressionStatus = ExamProgressionStatus.IN_PROGRESS;
            }
        }
    }

    @Override
    public void onScreenDestroyed() {
        try {
            // Ad resources are released one second later through a Handler on the calling thread's
            // Looper, and failures are only logged. The app-event timer is stopped and detached
            // right away.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                try {
                    adsManager.releaseQuizAds();
                } catch (Exception e) {
                    Timber.e("Error releasing Ads resources");
                }
            }, 1000);
        } catch (Exception e) {
            Timber.e("Error releasing Ads resources");
        }
        appEventTimer.stopTimerAndRemoveListener();
    }

    @Override
    public void onBackOrCloseClicked() {
        // Without a parent category the screen always closes. Leaving right after answering the
        // last item counts as finishing, and any other exit sends a leave event. With a category,
        // exams ask for pause confirmation instead.
        if (parentCategory == null) {
            if (!isExam() &&
                    lastQuestionAnswered != null &&
                    nextQuestionToAnswer != null &&
                    lastQuestionAnswered.id() != null &&
                    lastQuestionAnswered.id().equalsIgnoreCase(nextQuestionToAnswer.id())) {
                trackAppEventQuizFinished(true);

                Timber.w("Quit after last question answer. Track as finished quiz");
            } else {
                onQuizLeftByUser();
            }
            view.finishScreen();
        } else {
            if (isExam()) {
                view.displayConfirmPauseExamDialog();
            } else {
                if (lastQuestionAnswered != null &&
                        nextQuestionToAnswer != null &&
                        lastQuestionAnswered.id() != null &&
                        lastQuestionAnswered.id().equalsIgnoreCase(nextQuestionToAnswer.id())) {
                    trackAppEventQuizFinished(true);

                    Timber.w("Quit after last question answer. Track as finished quiz");
                } else {
                    onQuizLeftByUser();
                }
                view.finishScreen();
            }
        }
    }

    private void onQuizLeftByUser() {
        // The timer is stopped before the event is built. The time reported is whatever the
        // listener callbacks last stored. Random quizzes report against their random category.
        appEventTimer.stopTimer();
        if (randomParentCategory != null) {
            appEventManager.trackAppEvent(appEventManager.createQuizLeftEvent(realFirstQuizId, randomParentCategory,
                    parentSponsorInfoId, appEventSessionId,
                    nextQuestionToAnswer, getFirstQuestionUnansweredForAppEventLeft(),
                    getTotalQuestionsForAppEvent(), getGoodAnswersCountForAppEvent(),
                    appEventTimeSpentInMs));
        } else {
            appEventManager.trackAppEvent(appEventManager.createQuizLeftEvent(realFirstQuizId, parentCategory,
                    parentSponsorInfoId, appEventSessionId,
                    nextQuestionToAnswer, getFirstQuestionUnansweredForAppEventLeft(),
                    getTotalQuestionsForAppEvent(), getGoodAnswersCountForAppEvent(),
                    appEventTimeSpentInMs));
        }
    }

    @Override
    public void onRelatedCourseButtonClicked() {
        // In random quizzes the course of the current question's own chapter opens; on an ad page
        // nothing happens.
        if (!isRandomQuiz) {
            view.launchCourseScreen(parentCategory);
        } else {
            if (questionItemList != null) {
                IQuestionItem questionItem = questionItemList.get(currentItemPosition);
                if (questionItem instanceof QuestionItem) {
                    view.launchCourseScreen(((QuestionItem) questionItem).getParentCategory());
                }
            }
        }
    }

    @Override
    public boolean onTimerTick(int timeInSeconds) {
        // Stores the seconds and shows the remaining time. Reaching the duration exactly shows the
        // elapsed dialog and returns false; otherwise true is returned. Example: with duration
        // 3600, tick 3599 shows 1, and tick 3600 shows 0 and returns false. Without a duration the
        // tick only stores the time.
        timeElapsed = timeInSeconds;

        if (examDuration != null) {
            view.updateTimerView(examDuration - timeElapsed);
            if (examDuration.equals(timeElapsed)) {
                view.displayExamDurationElapsedDialog();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPauseExamConfirmed() {
        // Pausing saves IN_PROGRESS with the current elapsed seconds, closes the screen and sends
        // a leave event.
        view.pauseTimer();
        examProgressionStatus = ExamProgressionStatus.IN_PROGRESS;
        contentProgressionManager.updateExamProgression(sharedPrefencesUtils.getAdamAppId(), parentCategory, examProgressionStatus, timeElapsed);
        view.finishScreen();
        onQuizLeftByUser();
    }

    @Override
    public void onPauseExamCanceled() {
    }

    @Override
    public void onValidateExamConfirmed() {
        internalValidateExam();
    }

    @Override
    public void onValidateExamCanceled() {
    }

    @Override
    public void onKeepGoingAfterExamDurationElapsed() {
        // Keeping going restarts the countdown from the current elapsed value. Ticks beyond the
        // duration no longer match the equality in onTimerTick.
        view.pauseTimer();
        view.startTimer(timeElapsed);
    }

    @Override
    public void onStopAfterExamDurationElapsed() {
        // Both validation paths store FINISHED before calling onQuizFinished(true), which then
        // takes the results branch.
        internalValidateExam();
    }

    @Override
    public void onShareButtonClicked() {
        SharingType sharingType = null;
        // Annal shares use the "category : quiz" title and send no share app event, since
        // sharingType stays null. Other shares map no training type to QUIZ, EXAM to EXAM, and any
        // other type to TESTING.
        if (annalsQuiz != null && parentCategory != null) {
            view.displayShareDialog(SharingType.ANNALS_QUIZ, annalsQuiz.id(), parentCategory.getTitle() + " : " + annalsQuiz.getTitle());
            AnalyticsUtils.trackShareAnnalContentEvent(analyticsManager, contentDatasource, parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.ANNAL_QUIZ);
        } else {
            if (trainingType == null) {
                sharingType = SharingType.QUIZ;
            } else {
                if (TrainingType.EXAM.equals(trainingType)) {
                    sharingType = SharingType.EXAM;
                } else {
                    sharingType = SharingType.TESTING;
                }
            }
            view.displayShareDialog(sharingType, parentCategory.id(), parentCategory.getTitle());
            AnalyticsUtils.trackShareContentEvent(analyticsManager, contentDatasource, loginDatasource, parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.QUIZ);
        }
        if (sharingType != null) {
            appEventManager.trackAppEvent(appEventManager.createShareAppEvent(realFirstQuizId, sharingType, parentCategory, disciplineCategory));
        }
    }

    private Favorite categoryToFavorite(Category category) {
        // Stored as a "chapter" favorite keyed by the category id, with no favorite id of its own.
        return Favorite.create(null, category.id(), "chapter");
    }

    private void getFavoriteStatus() {
        if (parentCategory == null) {
            return;
        }
        onFavoriteStatusReceived(memberSyncedDatasource.isFavorite(parentCategory));
    }

    @Override
    public void onFavoriteButtonClicked() {
        if (parentCategory == null) {
            return;
        }
        // The local flag is flipped after the add or remove call without being read back from the
        // datasource.
        if (isFavorite) {
            memberSyncedDatasource.removeFavorite(categoryToFavorite(parentCategory));
        } else {
            memberSyncedDatasource.addFavorite(categoryToFavorite(parentCategory));
            AnalyticsUtils.trackFavoritesAddedEvent(analyticsManager, contentDatasource, parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.QUIZ);
        }
        isFavorite = !isFavorite;
        view.refreshOptionMenu();
    }

    @Override
    public boolean isFavorite() {
        return isFavorite;
    }

    @Override
    public void loadRandomQuestions(Category category) {
        // Random quizzes skip the work in onCategoryLoaded, and onPageSelected updates the title
        // for each question. The category is null for a fully random quiz; the course button is
        // then left as it was.
        isRandomQuiz = true;
        randomParentCategory = category;
        loadRandomQuestionsList(category);
        if (category != null) {
            Boolean isCourseAvailable = (Boolean) lbContentDataSource.areCourseAndQuizAvailable(randomParentCategory).first;
            onCourseAvailabilityRetrieved(isCourseAvailable);
        }
        view.hideToolbarMenu();
    }

    @Override
    protected void onCategoryLoaded(Category category) {
        // Time spent is reset on every load, even before the random-quiz early return.
        appEventTimeSpentInMs = 0;

        if (isRandomQuiz) {
            return;
        }
        // When the flavor cannot save progressions, temporary question progress is cleared at each
        // load.
        if (!FlavorUtils.canSaveProgressions()) {
            contentProgressionManager.clearTemporaryQuestionsProgression();
        }
        if (category == null) {
            view.setToolbarTitle(null);
            view.hideToolbarMenu();
            view.hideContentView();
            view.disableSwipingNextQuestion();
            view.displayNoCategoryErrorView();
        } else {
            disciplineCategory = lbContentDataSource.getParentDiscipline(parentCategory);

            view.hideContentView();
            view.hideErrorView();
            loadQuizAsync(category);
            analyticsManager.sendPage(AnalyticsPage.VIEW_QUIZ, category.getTitle());
            view.displayToolbarMenu();
            view.hideErrorView();
            initExamDuration();
            view.setToolbarTitle(category.getTitle());

            // For exams, the stored progression restores the status and elapsed time and starts
            // the countdown.
            if (isExam()) {
                onGetProgressionForContentCompleted(contentProgressionManager.getExamProgression(category));
            }

            // The course button is offered only for plain chapter quizzes.
            if (trainingType == null && quizAnnalId == null) {
                Boolean isCourseAvailable = (Boolean) lbContentDataSource.areCourseAndQuizAvailable(category).first;
                onCourseAvailabilityRetrieved(isCourseAvailable);
            } else {
                //Disable Course button for training and annals
                view.displayRelatedCourseButton(false);
            }
            getFavoriteStatus();
        }
    }

    @Override
    public void loadSponsorInfoQuiz(String quizId, String parentSponsorInfoId) {
        // Runs synchronously on the calling thread, unlike loadQuizAsync. The sponsor id is set
        // before the list is built, so the items carry it and ad insertion is skipped. If the quiz
        // or its complete version is missing, nothing is shown.
        Quiz quiz = lbContentDataSource.getQuiz(quizId);
        contentProgressionManager.clearTemporaryQuestionsProgression();
        this.parentSponsorInfoId = parentSponsorInfoId;

        if (quiz != null) {
            CompleteQuiz completeQuiz = lbContentDataSource.getCompleteQuizWithQuestions(quiz);
            if (completeQuiz != null) {
                this.quizRetryMode = contentProgressionManager.getSavedQuizRetryMode(quizId);
                extractRealFirstQuizAndContatenatedIds(Collections.singletonList(completeQuiz));
                onQuizContentListLoaded(Collections.singletonList(completeQuiz));

                if (completeQuiz.getQuiz().getTitle() != null && view != null) {
                    view.setToolbarTitle(completeQuiz.getQuiz().getTitle());
                }
            }
        }
    }

    private void loadQuizAsync(final Category category) {
        // The quiz id and retry mode are resolved on an I/O thread, and the result reaches
        // onQuizReady on the main thread. The disposable is kept so releaseSubscription can cancel
        // it.
        Observable.<Category>create(observableEmitter -> {

            // Priority order: the annal id, then an existing quizId, then the first quiz of the
            // category for the secondary type.
            if (this.quizAnnalId != null) {
                this.quizRetryMode = contentProgressionManager.getSavedQuizRetryMode(this.quizAnnalId);
            } else if (this.quizId != null) {
                this.quizRetryMode = contentProgressionManager.getSavedQuizRetryMode(this.quizId);
            } else {
                this.quizId = ContentUtils.INSTANCE.getFirstQuizId(lbContentDataSource, category, secondaryQuizType);
                this.quizRetryMode = contentProgressionManager.getSavedQuizRetryMode(this.quizId);
            }

            // When no type is given and the chapter has several exercises, the last partially done
            // exercise wins, because the loop never breaks. Example: progressions 3/3, 1/4 and 0/5
            // leave only index 1 in progress, giving SECONDARY_EXERCICE. If none is in progress,
            // EXERCISE is used.
            if (secondaryQuizType == null) {
                hasSecondaryQuizzes = lbContentDataSource.isChapterContainsSecondaryQuizzes(category);

                if (hasSecondaryQuizzes) {
                    List<CategoryContentProgression> categoryContentProgressions =
                            contentProgressionManager.getCategoryContentProgressionByQuizType(category);

                    ContentType quizType = ContentType.EXERCISE;
                    for (int i = 0; i < categoryContentProgressions.size(); i++) {
                        CategoryContentProgression categoryContentProgression = categoryContentProgressions.get(i);

                        if (categoryContentProgression.numberOfContentCompleted() > 0 &&
                                categoryContentProgression.numberOfContentCompleted() < categoryContentProgression.getNumberOfContentTotal()) {
                            switch (i) {
                                case 0:
                                    quizType = ContentType.EXERCISE;
                                    break;
                                case 1:
                                    quizType = ContentType.SECONDARY_EXERCICE;
                                    break;
                                case 2:
                                    quizType = ContentType.THIRD_EXERCICE;
                                    break;
                                case 3:
                                    quizType = ContentType.FOURTH_EXERCICE;
                                    break;
                                case 4:
                                    quizType = ContentType.FIFTH_EXERCICE;
                                    break;
                                default:
                                    quizType = ContentType.EXERCISE;
                                    break;
                            }
                        }
                    }
                    // Get quizType from uncompleted exercise
                    secondaryQuizType = quizType;
                }
            } else {
                // An explicit quiz type always counts as a multi-quiz chapter, so the toolbar
                // shows the exercise number.
                hasSecondaryQuizzes = true;
            }
            observableEmitter.onNext(category);
            observableEmitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Category>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(Category category) {
                        onQuizReady(category);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors still go on to onQuizReady with the original category, so the
                        // screen loads with whatever was resolved before the failure.
                        releaseSubscription();
                        onQuizReady(category);
                    }

                    @Override
                    public void onComplete() {
                        releaseSubscription();
                    }
                });
    }

    private void onQuizReady(Category category) {

        // Toolbar numbering: SECONDARY to FIFTH map to 2 to 5, and any other type, including
        // EXERCISE, maps to 1.
        if (hasSecondaryQuizzes && secondaryQuizType != null) {
            switch (secondaryQuizType) {
                case SECONDARY_EXERCICE:
                    view.setToolbarTitleForMultiQuiz(category.getTitle(), 2);
                    break;
                case THIRD_EXERCICE:
                    view.setToolbarTitleForMultiQuiz(category.getTitle(), 3);
                    break;
                case FOURTH_EXERCICE:
                    view.setToolbarTitleForMultiQuiz(category.getTitle(), 4);
                    break;
                case FIFTH_EXERCICE:
                    view.setToolbarTitleForMultiQuiz(category.getTitle(), 5);
                    break;
                default:
                    view.setToolbarTitleForMultiQuiz(category.getTitle(), 1);
                    break;
            }
        } else {
            view.setToolbarTitle(category.getTitle());
        }

        List<QuizContent> completeQuizWithContent = null;

        // quizId is resolved again from the secondary type that may have just been chosen,
        // replacing any value set in loadQuizAsync.
        if (this.quizAnnalId != null) {
            this.quizRetryMode = contentProgressionManager.getSavedQuizRetryMode(this.quizAnnalId);
        } else {
            this.quizId = ContentUtils.INSTANCE.getFirstQuizId(lbContentDataSource, category, secondaryQuizType);
            this.quizRetryMode = contentProgressionManager.getSavedQuizRetryMode(this.quizId);
        }

        // The annal quiz takes the library-book origin of its category before content is loaded.
        if (this.annalsQuiz != null) {
            this.annalsQuiz.setFromLibraryBookId(category.getFromLibraryBookId());
            this.quizAnnalId = this.annalsQuiz.id();
        }

        // SHUFFLED loads the questions in shuffled order. INCORRECT_ANSWERS_ONLY first builds the
        // whole quiz only to count questions into realQuizQuestionsCount, records the saved
        // incorrect ids, then loads only the questions still unanswered. Other modes load the full
        // content.
        if (QuizRetryMode.SHUFFLED == quizRetryMode) {
            completeQuizWithContent = ContentUtils.INSTANCE.getShuffledQuestions(lbContentDataSource, contentProgressionManager, category, secondaryQuizType, this.annalsQuiz);
            extractRealFirstQuizAndContatenatedIds(completeQuizWithContent);
        } else if (QuizRetryMode.INCORRECT_ANSWERS_ONLY == quizRetryMode) {
            List<QuizContent> completeQuiz = ContentUtils.INSTANCE.loadQuizContent(lbContentDataSource, category, annalsQuiz, secondaryQuizType);
            // In this branch showContent evaluates to false, so the returned count covers
            // questions only.
            this.realQuizQuestionsCount = toQuestionsItemList(completeQuiz, QuizRetryMode.NORMAL == this.quizRetryMode || this.quizRetryMode == null);

            extractRealFirstQuizAndContatenatedIds(completeQuiz);

            List<String> savedIds = contentProgressionManager.getIncorrectIdsForQuizRetry(this.quizAnnalId != null ? this.quizAnnalId : this.quizId);
            if (!savedIds.isEmpty()) {
                this.savedIncorrectIdForRetry = savedIds;
                this.savedIncorrectIdForRetryCount = this.savedIncorrectIdForRetry.size();
            }

            completeQuizWithContent = ContentUtils.INSTANCE.getQuestionsUnansweredOnly(lbContentDataSource, contentProgressionManager, category, secondaryQuizType, this.annalsQuiz);
        } else {
            completeQuizWithContent = ContentUtils.INSTANCE.loadQuizContent(lbContentDataSource, category, annalsQuiz, secondaryQuizType);
            extractRealFirstQuizAndContatenatedIds(completeQuizWithContent);
        }

        // An empty selection, such as a retry with nothing left, falls back to loading the whole
        // quiz.
        if (completeQuizWithContent.isEmpty()) {
            completeQuizWithContent = ContentUtils.INSTANCE.loadQuizContent(lbContentDataSource, category, annalsQuiz, secondaryQuizType);
            extractRealFirstQuizAndContatenatedIds(completeQuizWithContent);
        }

        // Temporary question progress is cleared before progress is restored for direct quizzes
        // under a customer discipline.
        if (ContentUtils.INSTANCE.isDirectQuizUnderCustomerDiscipline(parentCategory)) {
            contentProgressionManager.clearTemporaryQuestionsProgression();
        }
        onQuizContentListLoaded(completeQuizWithContent);
    }

    private boolean isDirectQuizUnderDiscipline() {
        return parentCategory != null && ContentType.DISCIPLINE == parentCategory.getContentType();
    }

    private void loadRandomQuestionsList(final Category category) {

        if (category != null) {
            // Per-discipline and whole-book random quizzes report different pages and events.
            analyticsManager.sendPage(AnalyticsPage.QUIZ_PERSO, category.getTitle());
            AnalyticsUtils.trackQuizPersoEvent(analyticsManager, category);
        } else {
            analyticsManager.sendPage(AnalyticsPage.RANDOM_QUIZ);
            AnalyticsUtils.trackRandomQuizEvent(analyticsManager);
        }

        // Null means a whole-book random quiz; onQuizFinished sends the random-quiz finish event
        // only in that case.
        disciplineForQuizPerso = category; // cat can be null

        contentProgressionManager.clearTemporaryQuestionsProgression();
        final ContentType randomQuestionsContentType;
        // Training flows draw TRAINING questions; all others draw COURSE_AND_QUIZ questions.
        if (trainingType != null) {
            randomQuestionsContentType = ContentType.TRAINING;
        } else {
            randomQuestionsContentType = ContentType.COURSE_AND_QUIZ;
        }
        Observable.<List<QuizContent>>create(observableEmitter -> {
            List<QuizContent> list;
            if (category == null) {
                list =
                        lbContentDataSource.getRandomQuestions(libraryBookManager.getCurrentLibraryBookDisplayed(),
                                NB_RANDOM_QUIZ_QUESTIONS,
                                randomQuestionsContentType,
                                RANDOM_QUIZ_INCLUDE_EXTRA_CHAPTERS);
            } else {
                list = lbContentDataSource.getRandomQuestionsForDiscipline(category,
                        NB_RANDOM_QUIZ_QUESTIONS,
                        RANDOM_QUIZ_INCLUDE_EXTRA_CHAPTERS);
            }

            observableEmitter.onNext(list);
            observableEmitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QuizContent>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(List<QuizContent> quizContents) {
                        // A non-empty draw gets a fresh correct-id set, a new session id and a
                        // fixed quiz id. It is built without content pages and is never locked,
                        // and both focus and unlock index go to the first page. A null or empty
                        // draw shows the no-questions error, and onError only releases the
                        // subscription.
                        if (quizContents != null && quizContents.size() != 0) {
                            questionCorrectIds = new HashSet<>();
                            appEventSessionId = UUID.randomUUID().toString();
                            realFirstQuizId = "quizDuJour";

                            questionsCount = toQuestionsItemList(quizContents, false);

                            AppEvent appEvent = appEventManager.createQuizStartEvent(realFirstQuizId, randomParentCategory,
                                    randomParentCategory, appEventSessionId,
                                    questionsCount, Collections.emptyList(), parentSponsorInfoId,
                                    quizRetryMode, getTotalQuestionsForAppEvent(), true);
                            if (appEvent != null) {
                                appEventManager.trackAppEvent(appEvent);
                            }

                            view.fillViewPagerWithQuestionList(parentCategory, questionItemList, questionsCount,
                                    false, nomadPlusManager.isSingleProductConfigured());
                            view.hideToolbarMenu();
                            view.setFirstUnansweredQuestionIndex(0);
                            view.focusQuestion(0);
                        } else {
                            view.displayNoQuestionsErrorView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        releaseSubscription();
                    }

                    @Override
                    public void onComplete() {
                        releaseSubscription();
                    }
                });
    }

    @Override
    public void releaseSubscription() {
        // Disposes the subscription only while it is still live, then clears the field. Both
        // loaders store into this same field, so the latest load is the one released.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * Get quiz id and all quizIds
     */
    private void extractRealFirstQuizAndContatenatedIds(List<QuizContent> quizContentList) {
        // Rebuilt on every call, collecting each complete quiz's id unless an annal is open.
        // realFirstQuizId is set only while empty, so the first id seen stays through reloads and
        // keys the app events.
        quizRegroupedIds = new ArrayList<>();

        for (QuizContent quizContent : quizContentList) {
            if (TextUtils.isEmpty(quizAnnalId) && quizContent instanceof CompleteQuiz) {
                quizRegroupedIds.add(((CompleteQuiz) quizContent).getQuiz().id());
            }

            if (TextUtils.isEmpty(realFirstQuizId)) {
                realFirstQuizId = quizContent.id();
            }
        }
    }

    private void onQuizContentListLoaded(List<QuizContent> completeQuizWithContentList) {
        // This first build fills the list that progress restoration walks.
        questionsCount = toQuestionsItemList(completeQuizWithContentList,
                QuizRetryMode.NORMAL == quizRetryMode || quizRetryMode == null);

        Quiz firstQuiz = null;
        // quizId, the title and firstQuiz come from the first element only.
        if (!completeQuizWithContentList.isEmpty()) {
            QuizContent completeQuiz = completeQuizWithContentList.get(0);
            if (completeQuiz != null) {
                quizId = completeQuiz.id();
                if (completeQuiz instanceof CompleteQuiz && ((CompleteQuiz) completeQuiz).getQuiz() != null) {
                    quizTitle = ((CompleteQuiz) completeQuiz).getQuiz().getTitle();
                    firstQuiz = ((CompleteQuiz) completeQuiz).getQuiz();
                    this.firstQuiz = ((CompleteQuiz) completeQuiz).getQuiz();
                }
            }
        }
        // Progress source: chapter quizzes use category progressions; sponsor dimension tests use
        // sponsor progressions; other sponsor quizzes get an empty list and always start at their
        // first question.
        if (questionItemList.size() > 0) {
            if (parentSponsorInfoId == null) {
                onProgressionForCategoryCompleted(contentProgressionManager.getQuestionProgressionsForCategory(parentCategory));
            } else if (firstQuiz != null && ContentType.DIMENSION_TEST_QUIZ == firstQuiz.getContentType()) {
                isSponsorInfoJobTestQuiz = true;
                onProgressionForCategoryCompleted(contentProgressionManager.getQuestionProgressionsForSponsorInfo(parentSponsorInfoId, firstQuiz));
            } else {
                if (parentSponsorInfoId != null) {
                    onProgressionForCategoryCompleted(new ArrayList<>());
                }
            }

            // The list is rebuilt and handed to the pager. isLocked may record a free try as
            // consumed while computing the lock flag.
            questionsCount = toQuestionsItemList(completeQuizWithContentList,
                    QuizRetryMode.NORMAL == quizRetryMode || quizRetryMode == null);
            view.fillViewPagerWithQuestionList(parentCategory, questionItemList, questionsCount,
                    isLocked(parentCategory), nomadPlusManager.isSingleProductConfigured());
            // The next question starts as the focused page, so a leave event before any answer
            // reports that position.
            view.focusQuestion(questionIndexToFocus);
            try {
                IQuestionItem nexItem = questionItemList.get(questionIndexToFocus);
                if (nexItem instanceof QuestionItem) {
                    nextQuestionToAnswer = ((QuestionItem) nexItem).getQuestion();
                    nextQuestionPosition = ((QuestionItem) nexItem).getQuestionPosition();
                }
            } catch (Exception e) {
                Timber.e("Error initializing nextQuestionToAnswer");
            }
        } else {
            view.hideContentView();
            // With nothing to show, an annal quiz that is already finished goes through the finish
            // flow with allQuestionsFinished false; anything else shows the error.
            if (annalsQuiz != null
                    && ContentUtils.INSTANCE.isQuizFinished(contentProgressionManager, parentCategory, annalsQuiz)) {
                onQuizFinished(false);
            } else {
                view.displayNoQuestionsErrorView();
            }
        }
    }

    private void shouldScheduleNotificationForQuizStarted() {
        // Only chapter quizzes and testing sessions get reminders; random and annal quizzes never
        // do.
        if (!isRandomQuiz && !scheduledNotfication && annalsQuiz == null) {
            if (trainingType == null && !TextUtils.isEmpty(quizId)) {
                localNotificationService.scheduleQuizNotFinishedNotification(quizId);
                scheduledNotfication = true;
            } else if (trainingType == TrainingType.TESTING && !TextUtils.isEmpty(quizId)) {
                localNotificationService.scheduleTestNotFinishedNotification(quizId);
                scheduledNotfication = true;
            }
        }
    }

    /**
     * showContent puts a content page before a quiz's questions. questionPosition counts only
     * questions across all quizzes and is returned. Example: two quizzes with content and 3 and 2
     * questions give 7 items, positions 0 to 4, and a return of 5.
     */
    private int toQuestionsItemList(List<QuizContent> completeQuizList, boolean showContent) {
        questionItemList = new ArrayList<>();
        questionsLists = new ArrayList<>();

        int questionPosition = 0;

        for (int i = 0; i < completeQuizList.size(); i++) {
            QuizContent quizContent = completeQuizList.get(i);
            if (quizContent instanceof CompleteQuiz) {
                CompleteQuiz completeQuiz = (CompleteQuiz) quizContent;
                boolean hasContent = !TextUtils.isEmpty(completeQuiz.getQuiz().getContent());

                if (quizAnnalId != null && !quizAnnalId.equalsIgnoreCase(completeQuiz.getQuiz().id())) {
                    // skip quizzes other than the one opened from the annals screen
                    continue;
                }

                if (hasContent && showContent) {
                    questionItemList.add(new QuestionItem(completeQuiz.getQuiz()));
                }

                List<Question> questionList = completeQuiz.getQuestionList();
                int questionCount = questionList.size();

                for (int j = 0; j < questionCount; j++) {
                    QuestionItem questionItem;
                    if (hasContent) {
                        questionItem = new QuestionItem(completeQuiz.getQuiz(), questionList.get(j),
                                questionPosition, parentSponsorInfoId, appEventSessionId, hasContent);
                    } else {
                        questionItem = new QuestionItem(completeQuiz.getQuiz(), questionList.get(j),
                                questionPosition, parentSponsorInfoId, appEventSessionId, hasContent);
                    }
                    questionItemList.add(questionItem);
                    questionsLists.add(questionList.get(j));
                    questionPosition++;
                }
            }
        }

        // Ads need ads enabled, no sponsor, a positive interval, a connection, and at least one
        // full interval of questions. With interval 4, three questions get no ads and four pass on
        // to the category checks.
        if (adsManager.isAdsEnabled() && parentSponsorInfoId == null && adInterval > 0 && view.checkOnline() && adInterval <= questionPosition) {
            // Random quizzes on the main content skip the category restrictions
            boolean randomMainContentQuiz = isRandomQuiz && libraryBookManager.isCurrentLibraryBookDisplayedMainContent()
                    && (randomParentCategory == null || !libraryBookManager.isInForceSyncedLibraryBook(randomParentCategory));
            // Outside random main-content quizzes, a parent category is required; it must not be
            // DIMENSION_TEST or VIDEO_RECORDER_RESULT, and its app id must be absent or the
            // current one. A discipline with a customer baseline never gets ads.
            if ((randomMainContentQuiz || !(parentCategory == null
                    || ContentType.DIMENSION_TEST == parentCategory.getContentType() || ContentType.VIDEO_RECORDER_RESULT == parentCategory.getContentType()
                    || (parentCategory.getAppId() != null && !parentCategory.getAppId().equalsIgnoreCase(sharedPrefencesUtils.getAdamAppId()))))
                    && (disciplineCategory == null || TextUtils.isEmpty(disciplineCategory.getCustomerBaseline()))) {

                addAdsToItemList();
            }
        }

        // Reflects the showContent flag of the last build, not whether any content page was
        // actually added.
        hasWordingExercise = showContent;
        return questionPosition;
    }

    /**
     * Index of the first ad from the configuration; each later ad comes after another adInterval
     * items.
     */
    private int adStartIndex;

    private void addAdsToItemList() {
        // first remove previously existing ad items
        for (int i = 0; i < questionItemList.size(); i++) {
            IQuestionItem item = questionItemList.get(i);
            if (item instanceof QuestionAdItem) {
                questionItemList.remove(i);
                // Stepping i back after a removal rechecks the item that shifted into that slot.
                i--;
            }
        }

        // The count covers the whole list, content pages included. Example: 10 items, interval 4
        // and start 4 give 2 ads at positions 4 and 9, laid out as q0-q3, ad0, q4-q7, ad1, q8, q9.
        int questionPosition = questionItemList.size();
        if (adInterval > 0) {
            int adCount = questionPosition / adInterval;

            List<QuizAdLoaderCallback> lstAdLoaderCallback = new ArrayList<>();
            for (int i = 0; i < adCount; i++) {
                QuizAdLoaderCallback quizAdLoaderCallback = new QuizAdLoaderCallback(i, this);
                lstAdLoaderCallback.add(quizAdLoaderCallback);
            }
            for (int i = 0; i < adCount; i++) {
                int position = i * (adInterval + 1) + adStartIndex;
                QuestionAdItem questionAdItem = QuestionAdItem.create(i);
                questionItemList.add(position, questionAdItem);
            }
        }

        try {
            // The first interstitial is preloaded three seconds later through a Handler, and
            // failures are only logged.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                try {
                    adsManager.preloadNextQuizInterstitialAd();
                } catch (Exception e) {
                    Timber.e("Error preloading first interstial Ad resource");
                }
            }, 3000);
        } catch (Exception e) {
            Timber.e("Error preloading first interstial Ad resource");
        }
    }

    private void onProgressionForCategoryCompleted(List<QuestionProgression> progressionList) {
        // The correct-id set is rebuilt entirely from stored progress.
        questionCorrectIds = new HashSet<>();

        questionIndexToFocus = 0;
        boolean foundProgression = true;
        int questionCount = 0;
        int answeredQuestions = 0;
        // Walks the pages while every question so far is answered; content and ad pages do not
        // stop the walk. It stops at the first unanswered question, or at the last index if all
        // are answered. Example: [content A, Q1 answered, Q2 answered, content B, Q3 unanswered]
        // stops at 4, and the preceding content page moves focus to 3.
        for (int i = 0, z = questionItemList.size(); i < z && foundProgression; i++) {
            questionIndexToFocus = i;
            IQuestionItem item = questionItemList.get(i);
            if (item instanceof QuestionItem) {
                QuestionItem questionItem = (QuestionItem) item;
                Question question = null;
                if (questionItem.getQuestion() != null) {
                    question = questionItem.getQuestion();
                    questionCount++;
                }

                if (question != null) {
                    foundProgression = false;
                    for (Progression progression : progressionList) {
                        if (progression instanceof QuestionProgression && progression.content().getId().equals(question.id())) {
                            foundProgression = true;
                            QuestionProgression questionProgression = (QuestionProgression) progression;
                            boolean isAnswered = questionProgression.isAnswered();
                            foundProgression = isAnswered;
                            if (isAnswered) {
                                answeredQuestions++;
                                // For dimension tests and sponsor job tests every answered
                                // question counts as correct; other quizzes count only the CORRECT
                                // status.
                                if (isDimensionTestQuiz || isSponsorInfoJobTestQuiz || QuestionProgressionStatus.CORRECT == questionProgression.status()) {
                                    questionCorrectIds.add(question.id());
                                }
                            }
                            break;
                        }
                    }

                    if (!foundProgression && questionItem.getQuiz() != null && i > 0) {
                        IQuestionItem prevItem = questionItemList.get(i - 1);
                        if (prevItem instanceof QuestionItem && ((QuestionItem) prevItem).getQuiz() != null &&
                                ((QuestionItem) prevItem).getQuestion() == null) {
                            // Case of last item for previous quiz
                            // Move Empty quiz to previous position
                            questionIndexToFocus = i - 1;
                        }
                    }
                }
            }
        }
        // Exams unlock every page, while other quizzes unlock only up to the focused one.
        if (isExam()) {
            view.setFirstUnansweredQuestionIndex(questionItemList.size() - 1);
        } else {
            view.setFirstUnansweredQuestionIndex(questionIndexToFocus);
        }

        // Start analytics fire only when the quiz opens on its first page.
        if (questionIndexToFocus == 0 && disciplineCategory != null && !isAdventureQuiz) {
            if (annalsQuiz == null) {
                if (libraryBookManager.isInForceSyncedLibraryBook(parentCategory)) {
                    AnalyticsUtils.trackNomadPlusContent(analyticsManager, AnalyticsAction.NOMAD_PLUS_START_QUIZ, parentCategory);
                } else {
                    AnalyticsUtils.trackStartQuizEvent(analyticsManager, disciplineCategory, parentCategory);
                }
            } else {
                AnalyticsUtils.trackStartAnnalQuizEvent(analyticsManager, disciplineCategory, parentCategory);
            }
        }

        if (isAdventureQuiz && questionIndexToFocus == 0) {
            AnalyticsUtils.trackStartAdventureQuizEvent(analyticsManager, parentCategory.getTitle());
        } else if (isDimensionTestQuiz && questionIndexToFocus == 0) {
            if (ContentUtils.INSTANCE.isDimensionTestOrientation(lbContentDataSource, contentDatasource, parentCategory)) {
                AnalyticsUtils.trackStartQuizTestOrientationEvent(analyticsManager, quizTitle);
            } else {
                AnalyticsUtils.trackStartDimensionTestQuizEvent(analyticsManager, parentCategory, quizTitle);
            }
        }

        // Resuming a partly done chapter quiz schedules the not-finished reminder.
        if (questionIndexToFocus > 0 && annalsQuiz == null) {
            shouldScheduleNotificationForQuizStarted();
        }

        // A fresh quiz gets a new session and a start event; if no event is created, the last
        // leave session is reused. A partly answered quiz continues its last leave session, so
        // later events join it.
        if (answeredQuestions == 0) {
            appEventSessionId = UUID.randomUUID().toString();
            Category discipline = null;
            if (parentCategory != null) {
                discipline = ContentType.DISCIPLINE == parentCategory.getContentType() ? parentCategory : lbContentDataSource.getParentDiscipline(parentCategory);
            }
            AppEvent appEvent = appEventManager.createQuizStartEvent(realFirstQuizId, parentCategory, discipline,
                    appEventSessionId, questionsCount, quizRegroupedIds, parentSponsorInfoId,
                    quizRetryMode, getTotalQuestionsForAppEvent(), (parentSponsorInfoId != null && !isSponsorInfoJobTestQuiz));
            if (appEvent != null) {
                appEventManager.trackAppEvent(appEvent);
            } else {
                initAppEventSessionIdForQuizAlreadyStarted(quizId);
            }
        } else {
            initAppEventSessionIdForQuizAlreadyStarted(quizId);
        }

        // Equal counts mean the walk reached the end with every question answered. The quiz is
        // then treated as finished, except for direct quizzes under a customer discipline.
        if (questionCount == answeredQuestions && questionCount > 0 &&
                !ContentUtils.INSTANCE.isDirectQuizUnderCustomerDiscipline(parentCategory)) {
            onQuizFinished(false);
        }
    }

    private void initAppEventSessionIdForQuizAlreadyStarted(String quizId) {
        // A new UUID is used when no leave event exists for the quiz.
        String sessionId = appEventManager.getLastQuizLeftEventSessionId(quizId);
        if (sessionId != null) {
            appEventSessionId = sessionId;
        } else {
            appEventSessionId = UUID.randomUUID().toString();
        }
    }

    private void onCourseAvailabilityRetrieved(Boolean isCourseAvailable) {
        // Direct quizzes under a customer discipline never show the course button.
        view.displayRelatedCourseButton(isCourseAvailable &&
                !ContentUtils.INSTANCE.isDirectQuizUnderCustomerDiscipline(parentCategory));
    }

    private void onGetProgressionForContentCompleted(Progression progression) {
        if (isExam()) {
            // With no stored exam progression, the exam starts as NOT_STARTED from 0 seconds.
            int timeElapsed = 0;
            examProgressionStatus = ExamProgressionStatus.NOT_STARTED;
            if (progression instanceof ExamProgression) {
                timeElapsed = ((ExamProgression) progression).timeElapsed();
                examProgressionStatus = ((ExamProgression) progression).status();
            }
            initTimer(timeElapsed);
        }
    }

    private void initTimer(int timeElapsed) {
        this.timeElapsed = timeElapsed;
        // Example: duration 3600 and elapsed 1200 show 2400 and restart the count from 1200.
        // Without a duration no countdown starts.
        if (examDuration != null) {
            view.pauseTimer();
            view.updateTimerView(examDuration - this.timeElapsed);
            view.startTimer(this.timeElapsed);
        }
    }

    private void initExamDuration() {
        // Reset on every load; a duration comes only from the category's annals info.
        examDuration = null;
        AnnalsInfo annalsInfo = parentCategory.getAnnalsInfo();
        if (annalsInfo != null) {
            Integer duration = annalsInfo.duration();
            if (duration != null) {
                examDuration = duration;
            }
        }
    }

    private void internalValidateExam() {
        // FINISHED is stored before onQuizFinished runs, so that method sees it and opens the
        // results.
        view.pauseTimer();
        examProgressionStatus = ExamProgressionStatus.FINISHED;
        contentProgressionManager.updateExamProgression(sharedPrefencesUtils.getAdamAppId(), parentCategory, examProgressionStatus, timeElapsed);
        onQuizFinished(true);
    }

    private boolean isExam() {
        // Only EXAM counts as an exam; a null training type does not.
        return trainingType != null && TrainingType.EXAM.equals(trainingType);
    }

    private void onAdFailedToLoad(int adIndex) {
        // The view may already be gone when an ad fails, hence the null check.
        if (view != null) {
            view.onAdFailedToLoad(adIndex);
        }
    }

    private void onFavoriteStatusReceived(boolean isFavorite) {
        this.isFavorite = isFavorite;
        view.refreshOptionMenu();
    }

    @Override
    public boolean isCurrentItemAd() {
        return isCurrentItemAd;
    }

    @Override
    public void setIsAdventureQuiz(boolean isAdventureQuiz) {
        this.isAdventureQuiz = isAdventureQuiz;
    }

    @Override
    public void setDimensionTestQuiz(boolean isDimensionTestQuiz) {
        this.isDimensionTestQuiz = isDimensionTestQuiz;
    }

    private boolean hasWordingExercise;

    @Override
    public boolean hasWordingExercise() {
        return this.hasWordingExercise;
    }

    @Override
    public boolean canFavorite() {
        // Only chapter quizzes can be favorites: never random, annal, sponsor or direct
        // customer-discipline quizzes.
        return !isRandomQuiz && quizAnnalId == null && parentSponsorInfoId == null &&
                !ContentUtils.INSTANCE.isDirectQuizUnderCustomerDiscipline(parentCategory);
    }

    public void debugFinishDimensionTestQuiz(int index, boolean isAlternate) {
        String adamAppId = sharedPrefencesUtils.getAdamAppId();
        // The alternate fill, the indexed fill (index at least 0) or the random fill stores
        // progressions, then the page at the question count minus one gets focus.
        if (isAlternate) {
            DebugQuizUtils.INSTANCE.fillDimensionTestQuizAlternate(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questionsLists, index);
        } else if (index >= 0) {
            DebugQuizUtils.INSTANCE.fillDimensionTestQuiz(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questionsLists, index);
        } else {
            DebugQuizUtils.INSTANCE.fillDimensionTestQuizRandom(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questionsLists);
        }
        view.focusQuestion(questionsLists.size() - 1);
    }

    public void debugFinishQuizForAdaptive(int mode) {
        String adamAppId = sharedPrefencesUtils.getAdamAppId();

        // Mode 2 marks all answers correct and mode 1 fills up to the adaptive mid threshold,
        // finishing only if some are correct. Any other mode marks all answers incorrect. The
        // returned sets replace questionCorrectIds, so the finish event counts match.
        if (mode == 2) {
            questionCorrectIds = DebugQuizUtils.INSTANCE.fillQuestionsAllCorrect(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questionsLists);
            onQuizFinished(true);
        } else if (mode == 1) {
            questionCorrectIds = DebugQuizUtils.INSTANCE.fillQuestionsCorrectForMidResponsesAdaptiveThreshold(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questionsLists);
            if (!questionCorrectIds.isEmpty()) {
                onQuizFinished(true);
            }
        } else {
            questionCorrectIds = DebugQuizUtils.INSTANCE.fillQuestionsAllIncorrect(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questionsLists);
            onQuizFinished(true);
        }
    }

    private int getTotalQuestionsForAppEvent() {
        // Example: a retry with 3 saved incorrect ids reports 3 as the total; otherwise
        // questionsCount is used.
        if (QuizRetryMode.INCORRECT_ANSWERS_ONLY == quizRetryMode
                && savedIncorrectIdForRetryCount > 0) {
            return savedIncorrectIdForRetryCount;
        }
        return questionsCount;
    }

    private int getGoodAnswersCountForAppEvent() {
        // During a non-sponsor retry, adds the GoodResponses stored in the last leave event of the
        // same quiz and session. Example: 2 current plus 1 stored gives 3. A non-number value or
        // an exception falls back to the current count.
        if (QuizRetryMode.INCORRECT_ANSWERS_ONLY == quizRetryMode
                && savedIncorrectIdForRetry != null && savedIncorrectIdForRetryCount > 0 &&
                parentSponsorInfoId == null) {
            try {
                Object eventProperty = appEventManager.getLastQuizLeftEventData(realFirstQuizId, appEventSessionId,
                        "GoodResponses");
                if (eventProperty instanceof Number) {
                    int leftCount = ((Number) eventProperty).intValue();
                    return questionCorrectIds.size() + leftCount;
                }
            } catch (Exception e) {
                Timber.e("Error while computing Good Answers Count");
            }
        }
        return questionCorrectIds.size();
    }

    private int getUpdatedTotalQuestionsAfterRetryModeIncorrectForAppEvent() {
        // Stays -1 outside incorrect-answers retry mode.
        return realQuizQuestionsCount;
    }

    private int getUpdatedCorrectCountAfterRetryModeIncorrectForAppEvent() {
        // During a retry, the correct count comes from the category progression for the quiz type,
        // so it covers the whole quiz. Errors fall back to the current count.
        if (QuizRetryMode.INCORRECT_ANSWERS_ONLY == quizRetryMode && savedIncorrectIdForRetryCount > 0) {
            try {
                CategoryContentProgression ccp =
                        contentProgressionManager.getCategoryContentProgressionForQuizType(parentCategory, secondaryQuizType);
                return ccp.getNumberOfContentCorrect();
            } catch (Exception e) {
                Timber.e("Error while computing Updated Good Answers Count");
            }
        }
        return questionCorrectIds.size();
    }

    private int getFirstQuestionUnansweredForAppEventLeft() {
        // During a retry, a stored QuestionNumber above zero is offset by nextQuestionPosition and
        // capped by the saved count: 2 plus 1 with 3 saved gives 3. Otherwise the 0-based position
        // becomes 1-based and is capped by questionsCount: position 4 of 10 gives 5.
        if (QuizRetryMode.INCORRECT_ANSWERS_ONLY == quizRetryMode
                && savedIncorrectIdForRetry != null && savedIncorrectIdForRetryCount > 0 &&
                parentSponsorInfoId == null) {
            try {
                Object eventProperty = appEventManager.getLastQuizLeftEventData(realFirstQuizId, appEventSessionId,
                        "QuestionNumber");
                if (eventProperty instanceof Number) {
                    int leftIndex = ((Number) eventProperty).intValue();
                    if (leftIndex > 0) {
                        return Math.min(leftIndex + nextQuestionPosition, savedIncorrectIdForRetryCount);
                    }
                }
            } catch (Exception e) {
                Timber.e("Error while computing getFirstQuestionUnansweredForAppEventLeft");
            }
        }
        return Math.min(questionsCount, nextQuestionPosition + 1);
    }

    private boolean isLocked(Category contentCategory) {
        // A null category is never locked. UNLOCKED_NO_FIRST_TRY_YET records the free try as used
        // for this chapter and quiz type, so calling this has a side effect. Only LOCKED returns
        // true.
        if (contentCategory == null) {
            return false;
        }
        ContentLockStatus contentLockStatus = contentLockedManager.getQuizLockedStatus(contentCategory);
        if (ContentLockStatus.UNLOCKED_NO_FIRST_TRY_YET == contentLockStatus) {
            contentLockedManager.saveQuizChapterFreeConsumedId(contentCategory, secondaryQuizType);
        }
        return ContentLockStatus.LOCKED == contentLockStatus;
    }

    @Override
    public void onSubscribeToUnlockButtonClicked() {
        if (view != null) {
            // A single-product setup opens the product tab; otherwise the subscription page for
            // the category's vendor id opens.
            if (nomadPlusManager.isSingleProductConfigured()) {
                view.redirectToNomadPlusTab();
            } else {
                view.openSubscriptionPage(libraryBookManager.getProductVendorIdForCategory(parentCategory));
            }
        }
    }

    @Override
    public void onActivityBecameForeground() {
    }

    @Override
    public void onActivityBecameBackground() {
        // Every move to the background sends a leave event; coming back to the foreground does
        // nothing.
        onQuizLeftByUser();
    }

    @Override
    public void onTimeSpentTimerTick(float appEventTimeSpentInMs) {
        this.appEventTimeSpentInMs = appEventTimeSpentInMs;
    }

    @Override
    public void onTimeSpentTimerStopped(float appEventTimeSpentInMs) {
        this.appEventTimeSpentInMs = appEventTimeSpentInMs;
    }

    @Override
    public void onTimeSpentTimerPaused(float appEventTimeSpentInMs) {
        this.appEventTimeSpentInMs = appEventTimeSpentInMs;
    }

    /**
     * Holds the presenter only weakly, so pending ad callbacks do not keep it alive. A failed load
     * is forwarded with its slot index while the presenter still exists, and successful loads are
     * ignored.
     */
    private static class QuizAdLoaderCallback implements AdLoaderCallback {

        private final int indexAd;
        private final WeakReference<QuizPresenter> presenterWeak;

        private QuizAdLoaderCallback(int index, QuizPresenter presenter) {
            this.indexAd = index;
            presenterWeak = new WeakReference<>(presenter);
        }

        @Override
        public void onCustomFormatAdLoaded(NativeCustomFormatAd customFormatAd) {
        }

        @Override
        public void onAdFailedToLoad() {
            QuizPresenter presenter = presenterWeak.get();
            if (presenter != null) {
                presenter.onAdFailedToLoad(indexAd);
            }
        }
    }
}
