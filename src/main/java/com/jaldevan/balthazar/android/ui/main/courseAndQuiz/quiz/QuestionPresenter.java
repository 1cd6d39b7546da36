/*
 * Drives a single quiz question page. It loads the question, either directly or through its quiz,
 * from the content data source and restores the saved progression. It may shuffle the choices
 * before telling the view what to draw. A tapped or validated answer goes through
 * onQuestionAnswered, which updates the view, emits an app event and stores the progression in
 * either temporary or persistent storage depending on random mode, flavor, sponsor and category.
 * The setters for quiz id, question id, index, total, training type and sponsor must run before
 * loadQuestion, because loading reads all of them. Banner ads are requested per question slot.
 * Visibility, focus and foreground callbacks pair enter and exit app events.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.jaldevan.balthazar.android.core.ads.AdLoaderCallback;
import com.jaldevan.balthazar.android.core.ads.AdsManager;
import com.jaldevan.balthazar.android.core.ads.AdsType;
import com.jaldevan.balthazar.android.core.ads.AdsUtils;
import com.jaldevan.balthazar.android.core.datasources.ContentCallback;
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource;
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentChildType;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.QuestionChoice;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent;
import com.jaldevan.balthazar.android.core.model.content.media.MediaType;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.core.contentCallback.ProgressionForContentCallbackCaller;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryPresenter;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.ContentUtils;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.LastAppEventSessionType;
import com.jaldevan.balthazar.android.utils.SponsorUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

class QuestionPresenter extends GetCategoryPresenter<QuestionMvp.IView> implements QuestionMvp.IPresenter, ProgressionForContentCallbackCaller {

    /**
     * When answers are hidden, the view moves to the next question by itself this many
     * milliseconds after an answer.
     */
    private static final int ADDITIONAL_DELAY_BEFORE_JUMPING_TO_NEXT_QUESTION_IN_MILLIS = 600;

    private final IContentProgressionManager contentProgressionManager;
    private final IBusinessDatasource businessDatasource;
    private final IAnalyticsManager analyticsManager;
    private final AppEventsManager appEventsManager;
    /**
     * When true, the right choices are sent to the view as 1-based display positions each time the
     * progression is restored.
     */
    private final boolean isCheatModeEnabled;
    private final SharedPreferencesUtils sharedPreferences;

    private Quiz quiz;

    /**
     * Zero-based position of this question in the quiz. It must be set before loadQuestion,
     * because the ad slot check runs inside onGetQuestionCompleted. The next/end button choice
     * also depends on it.
     */
    private int indexQuestion;
    private int totalNumberOfQuestion;

    /**
     * When non-empty, loadQuestion loads the quiz before the question. onGetQuestionCompleted may
     * fill it in from the question itself.
     */
    private String quizId;
    private String questionId;
    /**
     * Passed unchanged into every app event built here, so that all events of one quiz run share
     * it.
     */
    private String appEventQuizSessionId;
    private String parentCategoryId;
    /**
     * Non-null puts the question in a sponsor context. Ads are suppressed, and persistent
     * progression is stored under a SPONSOR content child instead of the category.
     */
    private String parentSponsorInfoId;
    private TrainingType trainingType;

    /**
     * Random mode keeps progression temporary and reports a fixed quiz id in app events.
     */
    private boolean isRandomQuiz = false;

    /**
     * Replaced by a copy with a reordered choice list when shuffling happens. From then on,
     * positions exchanged with the view are display positions, not original ones.
     */
    private Question question;

    private boolean hasAudio;
    private MediaWithFile audioMedia;

    // Ads
    private final AdsManager adsManager;
    /**
     * Overwritten from app configurations in the constructor, so the initial value only applies
     * until then.
     */
    private int adInterval = 4;
    private final int adStartIndex;
    /**
     * Impressions are recorded only while this is true. Ads that load earlier wait in
     * pendingBannerAdToTrack.
     */
    private boolean isPageVisible;
    /**
     * Holds at most one ad that loaded while the page was hidden. It is tracked and cleared on the
     * next onFragmentBecameVisible.
     */
    private NativeCustomFormatAd pendingBannerAdToTrack;

    // App event tracking
    private boolean questionIsCurrentlyFocused = false;
    private boolean isDisplayingExplanation;
    /**
     * Last session event sent, ENTER or EXIT, or null before any. It stops repeated appearance
     * callbacks from sending duplicate view events.
     */
    private LastAppEventSessionType lastAppEventSent = null;

    // State
    private boolean multichoiceWithSelectedNodes;
    /**
     * UNANSWERED or ANSWERED. It is set from restored progression and again on answer, and it
     * drives refreshBottomButton and the two roles of the validate button.
     */
    private QuestionState questionState;

    QuestionPresenter(IContentDatasource lbContentDataSource,
                      ILibraryBookContentDatasource lbContentDatasource,
                      IContentProgressionManager contentProgressionManager,
                      IBusinessDatasource businessDatasource,
                      IAnalyticsManager analyticsManager,
                      AdsManager adsManager,
                      boolean isCheatModeEnabled,
                      SharedPreferencesUtils sharedPreferences,
                      AppEventsManager appEventsManager) {
        super(lbContentDatasource, lbContentDataSource);
        this.contentProgressionManager = contentProgressionManager;
        this.businessDatasource = businessDatasource;
        this.analyticsManager = analyticsManager;
        this.isCheatModeEnabled = isCheatModeEnabled;
        this.adsManager = adsManager;
        this.sharedPreferences = sharedPreferences;
        this.appEventsManager = appEventsManager;
        // Ad cadence comes from remote app configurations, so the slot arithmetic in
        // loadAdForQuestion depends on both values.
        this.adInterval = AdsUtils.getAdQuizBannerInterval(lbContentDataSource.getAppConfigurations());
        this.adStartIndex = AdsUtils.getAdQuizBannerStartIndex(lbContentDataSource.getAppConfigurations());
    }

    @Override
    public void loadCategory(String categoryId) {
        super.loadCategory(categoryId);
        // Recorded after the superclass starts loading; onCategoryLoaded fills parentCategory
        // separately.
        parentCategoryId = categoryId;
    }

    @Override
    protected void onCategoryLoaded(Category category) {
        parentCategory = category;
        if(parentCategory != null) {
            Category disciplineCategory;
            if(ContentType.DISCIPLINE.equals(parentCategory.getContentType())) {
                disciplineCategory = parentCategory;
            } else {
                disciplineCategory = lbContentDataSource.getParentDiscipline(parentCategory);
            }
            if(disciplineCategory != null && !TextUtils.isEmpty(disciplineCategory.getCustomerBaseline())) {
                CategoryWithIcon categoryWithIcon = lbContentDataSource.getCategoryWithIcon(disciplineCategory.id());
                view.displayCustomerBanner(categoryWithIcon);
            }
        }
    }

    private void loadAdForQuestion(int index) {
        // Prefers the question's own parent category, so a question reached from elsewhere is
        // matched against its real owner.
        Category disciplineCategory = question.getParentCategory() != null ? question.getParentCategory() : parentCategory;
        Category parentDiscipline = lbContentDataSource.getParentDiscipline(this.parentCategory);

        // Ads run only if they are enabled, there is no sponsor context, and the category belongs
        // to this app, where a null app id counts as this app and the comparison ignores case. The
        // parent discipline must also have no customer baseline, since customer disciplines show
        // their own banner instead.
        if (adsManager.isAdsEnabled() && parentSponsorInfoId == null && (disciplineCategory == null || disciplineCategory.getAppId() == null || disciplineCategory.getAppId().equalsIgnoreCase(sharedPreferences.getAdamAppId())) && (parentDiscipline == null || com.jaldevan.balthazar.android.core.utils.TextUtils.isEmpty(parentDiscipline.getCustomerBaseline()))) {
            int questionNumber = indexQuestion + 1;
            // The question number is 1-based. Example: with start index 2 and interval 4, numbers
            // 2, 6 and 10 get a slot, while number 4 gives (4-2)%4=2 and gets none.
            if(questionNumber >= adStartIndex && (questionNumber - adStartIndex)% adInterval == 0) {
                // Tells the ads manager whether a further slot still fits. With 10 questions at
                // number 6, 6+4=10 ≤ 10 gives true; at number 10, 14 > 10 gives false.
                boolean loadNewAd = questionNumber + adInterval <= totalNumberOfQuestion;
                adsManager.loadQuizBannerAd(new AdLoaderCallback() {
                    @Override
                    public void onCustomFormatAdLoaded(NativeCustomFormatAd customFormatAd) {
                        // The ad arrives asynchronously, so the view may already be detached.
                        if (!isAdAlreadyDisplayed(customFormatAd) && view != null) {
                            view.displayAdImage(customFormatAd, index);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad() {
                        // Do nothing
                    }
                }, loadNewAd);
            }
        }
    }

    @Override
    public void onAdClicked(NativeCustomFormatAd customFormatAd) {
        // A click redirects to the sponsor through SponsorUtils and is then logged as an app event
        // for the quiz banner type.
        SponsorUtils.onSponsorRedirect(analyticsManager, businessDatasource, customFormatAd, view, AdsType.QUIZ_QUESTION_BANNER.analyticsValue());
        appEventsManager.trackAppEvent(appEventsManager.createAdClickedAppEvent(customFormatAd, AdsType.QUIZ_QUESTION_BANNER));
    }

    @Override
    public void setQuiz(Quiz quiz) {
        this.quiz = quiz;
    }

    @Override
    public void onAdImageLoaded(NativeCustomFormatAd customFormatAd) {
        // The view reports when the ad image is actually drawn. The impression is counted only if
        // the page is visible, otherwise it is deferred.
        if (isPageVisible) {
            trackAdBannerDisplayed(customFormatAd);
        } else {
            pendingBannerAdToTrack = customFormatAd;
        }
    }

    private void trackAdBannerDisplayed(NativeCustomFormatAd customFormatAd) {
        // Tracking failures are only logged, so an analytics or ad SDK error cannot break the
        // question page.
        try {
            AnalyticsUtils.trackAdDisplayedEvent(analyticsManager, this.businessDatasource, AdsType.QUIZ_QUESTION_BANNER.analyticsValue(), SponsorUtils.getSponsorInfoId(customFormatAd));
            customFormatAd.recordImpression();
            appEventsManager.trackAppEvent(appEventsManager.createAdDisplayedAppEvent(customFormatAd, AdsType.QUIZ_QUESTION_BANNER));
        } catch (Exception e) {
            Timber.e("Error tracking Ad Banner displayed");
        }
    }

    @Override
    public String getQuestionId() {
        return questionId;
    }

    @Override
    public void setQuizId(String quizId, String appEventQuizSessionId) {
        // Clears the previous quiz so a stale one is not used before loadQuestion reloads it for
        // the new id.
        quiz = null;
        this.quizId = quizId;
        this.appEventQuizSessionId = appEventQuizSessionId;
    }

    @Override
    public void setQuestionId(String questionId) {
        // Clears the previous question for the same reason; the next loadQuestion fetches it by
        // the new id.
        question = null;
        this.questionId = questionId;
    }

    @Override
    public void setTrainingType(TrainingType trainingType) {
        this.trainingType = trainingType;
    }

    @Override
    public void loadQuestion() {
        // The sound button stays hidden until the media lookup in onGetMediaCompleted decides
        // whether audio exists.
        view.setQuestionQuizSoundButtonVisible(false);
        // With a quiz id, the quiz is loaded first so quiz-level options such as answer mixing
        // apply; otherwise only the question is fetched.
        if (!com.jaldevan.balthazar.android.core.utils.TextUtils.isEmpty(quizId)) {
            Quiz quiz = lbContentDataSource.getQuiz(quizId);
            onGetQuizCompleted(quiz);
        } else {
            Question question = lbContentDataSource.getQuestion(questionId);
            onGetQuestionCompleted(question);
        }
    }

    private void onGetQuizCompleted(Quiz quiz) {
        this.quiz = quiz;
        // Every loaded quiz except dimension tests gets the wording button.
        if(quiz != null && !quiz.isOfContentType(ContentType.DIMENSION_TEST_QUIZ)) {
            view.displayQuizWordingButton();
        }
        Question question = lbContentDataSource.getQuestion(questionId);
        onGetQuestionCompleted(question);
        // Runs after the question is handled, so positions reflect the quiz just stored.
        setExerciceDetails(quiz);
    }

    private void setExerciceDetails(Quiz quiz) {
        // Computes two 1-based positions: the quiz among the QUIZ children of the parent category,
        // and the question among the QUESTION children of the quiz. Ids are compared ignoring
        // case. Example: children [QUIZ a, COURSE x, QUIZ b, QUIZ c] with quiz b give index 1 and
        // count 3, shown as 2 of 3.
        if (isExercicesCountEnabled()) {
            int exerciceNumberIndex = -1;
            int exerciceNumber = 0;
            if (quiz != null && parentCategory != null && parentCategory.getChildList() != null) {
                for (ContentChild contentChild : parentCategory.getChildList()) {
                    if (ContentChildType.QUIZ.equals(contentChild.getType())) {
                        if (contentChild.getId() != null && contentChild.getId().equalsIgnoreCase(quiz.id())) {
                            exerciceNumberIndex = exerciceNumber;
                        }
                        exerciceNumber++;
                    }
                }
            }

            // Stays -1 when the quiz is not among the category's children, and then no quiz
            // position is shown.
            if (exerciceNumberIndex >= 0) {
                view.displayExerciceIndex(exerciceNumberIndex + 1, exerciceNumber);
            }

            if (quiz != null && quiz.getQuestionList() != null) {
                exerciceNumberIndex = 0;
                exerciceNumber = 0;
                for (ContentChild contentChild : quiz.getQuestionList()) {
                    if (ContentChildType.QUESTION.equals(contentChild.getType())) {
                        if (contentChild.getId() != null && contentChild.getId().equalsIgnoreCase(questionId)) {
                            exerciceNumberIndex = exerciceNumber;
                        }
                        exerciceNumber++;
                    }
                }
                // Shown only when the quiz has at least one QUESTION child.
                if (exerciceNumberIndex >= 0 && exerciceNumber > 0) {
                    view.displayPositionInExercice(exerciceNumberIndex + 1, exerciceNumber);
                }
            }
        }
    }

    private boolean isExercicesCountEnabled() {
        // Exercise counting is limited to these three app flavors.
        return FlavorUtils.isAppTestsConcours() || FlavorUtils.isAppPuissanceAlpha() || FlavorUtils.isAppPasserelle();
    }

    @Override
    public void onChoiceClicked(int questionNumber, int choiceNumber) {
        // For multichoice questions the second argument is the number of selected choices, not an
        // index. The answer is only submitted later through the validate button.
        if (question.isMultichoice()) {
            int size = choiceNumber;
            if (size > 0) {
                multichoiceWithSelectedNodes = true;
                view.enableBottomButton();
            } else {
                view.disableBottomButton();
                multichoiceWithSelectedNodes = false;
            }
        } else {
            List<QuestionChoice> choiceList = question.getChoices();
            final int size = choiceList.size();
            // In single choice, the first argument is the tapped display position, and
            // out-of-range taps are ignored.
            if (questionNumber >= 0 && questionNumber < size) {
                boolean isRight = choiceList.get(questionNumber).isRight();

                final List<Integer> selectedList = new ArrayList<>();
                selectedList.add(questionNumber);
                final List<Integer> rightChoiceList = new ArrayList<>();
                // Collects only the first right choice; that single position is what
                // highlightRightAnswer receives for a single-choice question.
                for (int i = 0; i < size; i++) {
                    QuestionChoice questionChoice = choiceList.get(i);
                    if (questionChoice.isRight()) {
                        rightChoiceList.add(i);
                        break;
                    }
                }
                if (shouldDisplayAnswer()) {
                    view.highlightRightAnswer(rightChoiceList, selectedList);
                }
                onQuestionAnswered(isRight, selectedList);
            }
        }
    }

    /**
     * Returns positions of right choices in the question's current order, in ascending order
     * because of the loop. After a shuffle these are display positions. onChoiceSelected relies on
     * the ascending order for its equality check.
     */
    private List<Integer> getRightChoicesList(Question question) {
        List<Integer> rightChoiceList = new ArrayList<>();
        List<QuestionChoice> choiceList = question.getChoices();
        final int size = choiceList.size();
        for (int i = 0; i < size; i++) {
            QuestionChoice questionChoice = choiceList.get(i);
            if (questionChoice.isRight()) {
                rightChoiceList.add(i);
            }
        }
        return rightChoiceList;
    }


    private void onQuestionAnswered(boolean isQuestionRight, List<Integer> originalChoiceSelectedIndex) {
        // Reveals the verdict and locks input only when answers are shown. Exam questions in the
        // PuissanceAlpha flavor are also locked.
        if (shouldDisplayAnswer()) {
            view.displayAnswer(isQuestionRight);
            view.disableTouchOnQuestion();
        }
        if (isExam() && FlavorUtils.isAppPuissanceAlpha()) {
            view.disableTouchOnQuestion();
        }
        questionState = QuestionState.ANSWERED;
        refreshBottomButton();

        // A quiz without a correct status stores a null status instead of correct or incorrect.
        final QuestionProgressionStatus status = !isQuizWithoutCorrectStatus()
                ? (isQuestionRight ? QuestionProgressionStatus.CORRECT : QuestionProgressionStatus.INCORRECT)
                : null;
        // Such quizzes are reported to the view and to events as a success whatever was picked.
        view.onQuestionAnswered(question, shouldDisplayAnswer(), isQuestionRight || isQuizWithoutCorrectStatus());

        List<Integer> fixedOriginalPositions = new ArrayList<>();
        // Selections arrive as display positions and are mapped back to original indexes, so
        // stored progression and events do not depend on the shuffle. Example: original choice 0
        // displayed at position 2, so selecting 2 stores 0.
        for(Integer index : originalChoiceSelectedIndex) {
            fixedOriginalPositions.add(findOriginalChoicePositionBeforeShuffle(index));
        }

        AppEvent questionAnsweredAppEvent = appEventsManager.createQuestionAnsweredAppEvent(questionId, parentCategory, parentSponsorInfoId, getAppEventQuizId(), appEventQuizSessionId, fixedOriginalPositions, isQuestionRight || isQuizWithoutCorrectStatus());
        appEventsManager.trackAppEvent(questionAnsweredAppEvent);

       // The storage choice must mirror the read branches in onGetQuestionCompleted so a restored
       // question finds its answer. Random or non-saving flavors use temporary storage. Sponsor
       // context stays temporary when answers are shown, else persists under the sponsor child.
       // Direct quizzes under a customer discipline stay temporary, and everything else persists
       // under the category.
       if (isRandomQuiz || !FlavorUtils.canSaveProgressions()) {
            contentProgressionManager.updateTemporaryQuestionProgression(question, status, fixedOriginalPositions);
        } else if (parentSponsorInfoId != null) {
            if (shouldDisplayAnswer()) {
                contentProgressionManager.updateTemporaryQuestionProgression(question, status, fixedOriginalPositions);
            } else {
                contentProgressionManager.updateQuestionProgression(sharedPreferences.getAdamAppId(), question, new ContentChild(parentSponsorInfoId, ContentChildType.SPONSOR), status, fixedOriginalPositions, quiz);
            }
        } else {
            if (ContentUtils.INSTANCE.isDirectQuizUnderCustomerDiscipline(parentCategory)) {
                contentProgressionManager.updateTemporaryQuestionProgression(question, status, fixedOriginalPositions);
            } else {
                // The persistent write runs on the io scheduler, off the main thread. Only its
                // side effect matters here, and the observer's handlers do nothing.
                Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    contentProgressionManager.updateQuestionProgression(sharedPreferences.getAdamAppId(), question, parentCategory, status, fixedOriginalPositions, quiz);
                    emitter.onNext(true);
                    emitter.onComplete();

                })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Do nothing
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Do nothing
                    }

                    @Override
                    public void onComplete() {
                        // Do nothing
                    }
                });
            }
        }

        // With answers hidden there is no explanation to read, so the page advances itself. new
        // Handler() binds to the calling thread's Looper, and the view is rechecked because the
        // page may be gone after the delay.
        if(!shouldDisplayAnswer()) {
            new Handler().postDelayed(() -> {
                if(view != null) {
                    view.jumpToNextQuestion();
                }
            }, ADDITIONAL_DELAY_BEFORE_JUMPING_TO_NEXT_QUESTION_IN_MILLIS);
        }

    }

    @Override
    public void onChoiceSelected(List<Integer> selectedList) {
        // Multichoice submission. The list is sorted in place, so the caller's list is reordered,
        // and it must equal the right list exactly. Example: right [0,2] with selection [2,0]
        // sorts to [0,2] and is right, while [0] or [0,1,2] is wrong.
        List<Integer> rightChoiceList = getRightChoicesList(question);

        Collections.sort(selectedList);
        boolean isQuestionRight = selectedList.equals(rightChoiceList);
        if (shouldDisplayAnswer()) {
            view.highlightRightAnswer(rightChoiceList, selectedList);
        }
        onQuestionAnswered(isQuestionRight, selectedList);
    }

    /**
     * Order matters here. The question is stored before the ad request, which reads its parent
     * category. Indexes are reset before progression is restored, because restoring shuffles and
     * displays. A null question skips all of this.
     */
    public void onGetQuestionCompleted(Question question) {
        if (question != null) {
            this.question = question;
            loadAdForQuestion(indexQuestion);
            int index = 0;
            // Real and display index start equal, so both mappings are identity until
            // shuffleAnswersIfAllowed reorders the choices.
            for (QuestionChoice questionChoice : question.getChoices()) {
                questionChoice.setRealIndex(index);
                questionChoice.setDisplayIndex(index);
                index++;
            }
            List<MediaWithFile> mediaList = lbContentDataSource.getMediaFiles(question);
            onGetMediaCompleted(mediaList);
            // Same branching as the writes in onQuestionAnswered, so each question reads from the
            // store it was saved to.
            if (isRandomQuiz || !FlavorUtils.canSaveProgressions()) {
                onGetProgressionForContentCompleted(contentProgressionManager.getTemporaryQuestionProgression(question));
            } else if (parentSponsorInfoId != null) {
                if(shouldDisplayAnswer()) {
                    onGetProgressionForContentCompleted(contentProgressionManager.getTemporaryQuestionProgression(question));
                } else {
                    onGetProgressionForContentCompleted(contentProgressionManager.getQuestionProgressionForJobTest(question, parentSponsorInfoId, quiz));
                }
            } else {
                if(ContentUtils.INSTANCE.isDirectQuizUnderCustomerDiscipline(parentCategory)) {
                    onGetProgressionForContentCompleted(contentProgressionManager.getTemporaryQuestionProgression(question));
                } else {
                    onGetProgressionForContentCompleted(contentProgressionManager.getQuestionProgression(question, parentCategory, quiz));
                }
            }
        }

        // For counting flavors, a question opened without a quiz id looks up its quiz to show
        // positions. This also sets quizId, so a later loadQuestion takes the quiz path.
        if (isExercicesCountEnabled() && com.jaldevan.balthazar.android.core.utils.TextUtils.isEmpty(quizId) && question != null) {
            quizId = question.getQuizzId();
            if (quizId != null) {
                Quiz quiz = lbContentDataSource.getQuiz(quizId);
                this.quiz = quiz;
                if (quiz != null) {
                    setExerciceDetails(quiz);
                }
            }
        }
    }


    /**
     * Forwards an asynchronous question result to a weakly held presenter. A pending callback
     * therefore does not keep the presenter alive, and the result is dropped once the presenter
     * has been collected.
     */
    private static class QuestionCallback implements ContentCallback<Question> {

        private final WeakReference<QuestionPresenter> callerWeak;

        public QuestionCallback(QuestionPresenter caller) {
            callerWeak = new WeakReference<>(caller);
        }

        @Override
        public void onContentRetrieved(Question content) {
            final QuestionPresenter caller = callerWeak.get();
            if (caller != null) {
                caller.onGetQuestionCompleted(content);
            }
        }
    }

    /**
     * Same weak forwarding for the media list, ending in onGetMediaCompleted.
     */
    private static class MediaCallback implements ContentCallback<List<MediaWithFile>> {

        private final WeakReference<QuestionPresenter> callerWeak;

        public MediaCallback(QuestionPresenter caller) {
            callerWeak = new WeakReference<>(caller);
        }

        @Override
        public void onContentRetrieved(List<MediaWithFile> content) {
            final QuestionPresenter caller = callerWeak.get();
            if (caller != null) {
                caller.onGetMediaCompleted(content);
            }
        }
    }

    @Override
    public void onGetProgressionForContentCompleted(Progression progression) {
        List<Integer> rightChoiceList = null;
        List<Integer> selectedChoiceList = null;
        QuestionProgressionStatus status = null;
        if (progression instanceof QuestionProgression) {
            QuestionProgression questionProgression = (QuestionProgression) progression;
            selectedChoiceList = questionProgression.questionsAnsweredIndexes();
            status = questionProgression.status();
        }
        if (progression == null || !((QuestionProgression) progression).isAnswered()) {
            status = QuestionProgressionStatus.UNANSWERED;
        } else if (status == null && ((QuestionProgression) progression).isAnswered()) {
            status = QuestionProgressionStatus.CORRECT;
        }

        // Every status except UNANSWERED, INCORRECT included, counts as answered, which makes
        // refreshBottomButton offer next instead of validate.
        questionState = QuestionState.ANSWERED;
        if(QuestionProgressionStatus.UNANSWERED.equals(status)) {
            questionState = QuestionState.UNANSWERED;
        }

        boolean isExam = isExam();
        boolean displayExplanationButton = shouldDisplayAnswer();
        if(shouldDisplayAnswer()) {
            rightChoiceList = getRightChoicesList(question);
        } else {
            // Answers are hidden: the previous selection is passed as the first list and nothing as selected
            rightChoiceList = selectedChoiceList;
            selectedChoiceList = new ArrayList<>();
        }

        // Runs after both lists are built from original indexes and before they are remapped, so
        // both end up in display positions. Each restore shuffles again when mixing is enabled.
        shuffleAnswersIfAllowed();

        List<Integer> fixedRightChoiceList = new ArrayList<>();
        List<Integer> fixedSelectedChoiceList = new ArrayList<>();

        if(rightChoiceList != null) {
            for(Integer correctChoicePosition : rightChoiceList) {
                // Example: if the choice with original index 1 now sits at display position 3,
                // then right [1] becomes [3]. An index with no match is kept as it is.
                fixedRightChoiceList.add(findNewChoicePositionAfterShuffle(correctChoicePosition));
            }
        }
        if(selectedChoiceList != null) {
            for(Integer selectedChoicePosition : selectedChoiceList) {
                fixedSelectedChoiceList.add(findNewChoicePositionAfterShuffle(selectedChoicePosition));
            }
        }

        view.displayQuestion(question, fixedRightChoiceList, status, fixedSelectedChoiceList, displayExplanationButton, isExam);

        // Exam pages get their own layout, and an answered exam question stays locked in the
        // PuissanceAlpha flavor, as it was right after answering.
        if(isExam()) {
            view.displayExamMode();
            if(FlavorUtils.isAppPuissanceAlpha() && questionState == QuestionState.ANSWERED) {
                view.disableTouchOnQuestion();
            }
        }

        // Uses the possibly shuffled question, so the numbers are display positions plus one.
        // Example: right choices at display 0 and 2 are sent as 1 and 3.
        if (isCheatModeEnabled) {
            List<Integer> rightAnwsers = new ArrayList<>();
            List<Integer> rightChoiceList2 = getRightChoicesList(question);
            if (rightChoiceList2 != null) {
                for(Integer rightChoiceIndex : rightChoiceList2) {
                    rightAnwsers.add(rightChoiceIndex + 1);
                }
                view.displayRightAnwsers(rightAnwsers);
            }
        }
    }

    /**
     * Shuffles only when the quiz allows mixed answers. The list is copied before shuffling, and
     * only display indexes are renumbered, so each choice keeps the real index set in
     * onGetQuestionCompleted.
     */
    private void shuffleAnswersIfAllowed() {
        if(quiz != null && quiz.getMixAnswers() && question != null) {
            List<QuestionChoice> choiceList = new ArrayList<>(question.getChoices());
            Collections.shuffle(choiceList);
            question = question.copyWithNewChoiceList(choiceList);
            int index = 0;
            for(QuestionChoice choice : question.getChoices()) {
                choice.setDisplayIndex(index);
                index++;
            }
        }
    }

    /**
     * Maps an original index to its display position. It returns the input unchanged when there is
     * no question, no choices or no match.
     */
    private int findNewChoicePositionAfterShuffle(int choicePosition) {
        int newPosition = choicePosition;
        if(question != null && question.getChoices() != null) {
            for(QuestionChoice choice : question.getChoices()) {
                if(choice.getRealIndex() == choicePosition) {
                    newPosition = choice.getDisplayIndex();
                    break;
                }
            }
        }

        return newPosition;
    }

    /**
     * Inverse of findNewChoicePositionAfterShuffle, mapping a display position to the original
     * index with the same fallback.
     */
    private int findOriginalChoicePositionBeforeShuffle(int choicePosition) {
        int newPosition = choicePosition;
        if(question != null && question.getChoices() != null) {
            for(QuestionChoice choice : question.getChoices()) {
                if(choice.getDisplayIndex() == choicePosition) {
                    newPosition = choice.getRealIndex();
                    break;
                }
            }
        }

        return newPosition;
    }

    private boolean isExam() {
        return trainingType != null && TrainingType.EXAM.equals(trainingType);
    }

    private boolean isQuizWithoutCorrectStatus() {
        return ContentUtils.INSTANCE.isQuizWithoutCorrectStatus(parentCategory, quiz);
    }

    private boolean shouldDisplayAnswer() {
        // Answers are shown only outside exams and for quizzes that have a correct status. This
        // one flag drives highlighting, locking, auto-advance, explanation visibility and the
        // sponsor storage choice.
        return !isQuizWithoutCorrectStatus() && !isExam();
    }

    @Override
    public void onValidateButtonClicked() {
        // The same button has two roles. For an unanswered multichoice question it asks the view
        // for the current selection; otherwise it acts as next, stopping audio and closing the
        // view session first.
        if (question.isMultichoice() && QuestionState.UNANSWERED.equals(questionState)) {
            view.getSelectedIndexes();
        } else {
            stopAudioMedia();
            questionDisappeared();
            view.displayNextQuestion();
        }

    }

    @Override
    public void onEndExamButtonClicked() {
        view.validateExam();
    }

    @Override
    public void setParentSponsorInfo(String sponsorInfoId) {
        parentSponsorInfoId = sponsorInfoId;
    }

    @Override
    public void onNextButtonClicked() {
        // questionDisappeared runs before moving on so the exit events are sent for this question.
        stopAudioMedia();
        questionDisappeared();
        view.displayNextQuestion();
    }


    @Override
    public void setIsRandomQuizQuestion(boolean random) {
        isRandomQuiz = random;
    }



    private void onGetMediaCompleted(List<MediaWithFile> mediaList) {
        // Resets audio and hides the button, then keeps only the first AUDIO media. Later audio
        // entries are ignored because of the early return, and the list must not be null.
        audioMedia = null;
        refreshQuestionQuizAudio();
        if (view != null) {
            view.setQuestionQuizSoundButtonVisible(false);
        }
        final int n = mediaList.size();
        for (int i = 0; i < n; i++) {
            MediaWithFile mediaFile = mediaList.get(i);
            if (MediaType.AUDIO == mediaFile.getMedia().getTypeName()) {
                audioMedia = mediaFile;
                refreshQuestionQuizAudio();
                return;
            }
        }
    }

    private void refreshQuestionQuizAudio() {
        // hasAudio is cached so stopAudioMedia calls the view only when audio was set.
        hasAudio = audioMedia != null;
        if (hasAudio) {
            view.setAudioMedia(audioMedia);
        }
        if(view != null) {
            view.setQuestionQuizSoundButtonVisible(hasAudio);
        }
    }

    @Override
    public void onShowQuizWordingButtonClicked() {
        stopAudioMedia();
        view.displayQuizWordingDialog(quiz);
    }

    @Override
    public void refreshBottomButton() {
        if(view == null) {
            return;
        }
        if (isExam()) {
            if (question != null && question.isMultichoice()) {
                view.displayValidateQuestionButton();
                if(!multichoiceWithSelectedNodes) {
                    view.disableBottomButton();
                }
            }
            if(indexQuestion < totalNumberOfQuestion - 1) {
                view.displayNextButton();
            } else {
                view.hideNextButton();
            }
            view.displayValidateExamButton();
        } else if (QuestionState.ANSWERED.equals(questionState)){
            if(indexQuestion < totalNumberOfQuestion - 1) {
                view.displayNextButton();
            } else {
                view.displayEndQuizButton(shouldDisplayAnswer());
            }
            // The explanation button only makes sense when the quiz has correct answers to
            // explain.
            if(!isQuizWithoutCorrectStatus()) {
                view.displayExplanationButton();
                view.hideValidateButon();
            }
        } else {
            if (question != null && question.isMultichoice()) {
                view.displayValidateQuestionButton();
                if(!multichoiceWithSelectedNodes) {
                    view.disableBottomButton();
                }
            } else {
                view.hideBottomButton();
            }
        }
    }

    @Override
    public void stopAudioMedia() {
        if (hasAudio) {
            view.stopAudioMedia();
        }
    }

    @Override
    public void setQuestionIndex(int questionIndex) {
        indexQuestion = questionIndex;
    }

    @Override
    public void setTotalNumberOfQuestion(int nbQuestions) {
        totalNumberOfQuestion = nbQuestions;
    }

    // An ad is never treated as already displayed
    private boolean isAdAlreadyDisplayed(NativeCustomFormatAd ad) {
        return false;
    }

    @Override
    public void onCustomerBannerClicked(CategoryWithIcon categoryWithIcon) {
        // The sponsor id takes precedence over the web link. The click event is tracked whenever
        // the banner is non-null, even if no redirect happens.
        if(categoryWithIcon != null && categoryWithIcon.getCategory() != null && !TextUtils.isEmpty(categoryWithIcon.getCategory().getCustomerSponsorInfoId())) {
            SponsorUtils.onSponsorRedirect(categoryWithIcon.getCategory().getCustomerSponsorInfoId(), businessDatasource, view);
        } else  if(categoryWithIcon != null && categoryWithIcon.getCategory() != null && !TextUtils.isEmpty(categoryWithIcon.getCategory().getCustomerWebLink()) && view != null){
            view.launchUrlIntent(categoryWithIcon.getCategory().getCustomerWebLink());
        }
        if(categoryWithIcon != null) {
            appEventsManager.trackAppEvent(appEventsManager.createCustomerBannerClicked(categoryWithIcon.getCategory()));
        }
    }

    @Override
    public void onFragmentBecameVisible() {
        isPageVisible = true;

        // Tracks at most the one ad deferred while hidden, then clears it so it is counted once.
        if(pendingBannerAdToTrack != null) {
            trackAdBannerDisplayed(pendingBannerAdToTrack);
            pendingBannerAdToTrack = null;
        }
    }

    @Override
    public void onFragmentBecameNotVisible() {
        isPageVisible = false;
    }

    @Override
    public void questionAppeared() {
        // A view event is sent only if the last event was not ENTER, so repeated appearance
        // callbacks count once. If the explanation is already open, its session starts too.
        questionIsCurrentlyFocused = true;
        if(LastAppEventSessionType.ENTER != lastAppEventSent) {
            trackQuestionViewAppEvent();
            lastAppEventSent = LastAppEventSessionType.ENTER;
            if(isDisplayingExplanation) {
                trackCorrectionAppEvent(false);
            }
        }
    }

    @Override
    public void onFragmentIsVisibleChanged(boolean isVisible) {
    }

    @Override
    public void questionDisappeared() {
        // The correction session is closed only if it was opened, that is when the last event was
        // ENTER and the explanation is showing.
        questionIsCurrentlyFocused = false;
        if(LastAppEventSessionType.ENTER == lastAppEventSent && isDisplayingExplanation) {
            trackCorrectionAppEvent(true);
        }
        lastAppEventSent = LastAppEventSessionType.EXIT;
    }

    @Override
    public void onFragmentBecameForeground() {
        if(questionIsCurrentlyFocused) {
            lastAppEventSent = LastAppEventSessionType.ENTER;
            trackQuestionViewAppEvent();
            if(isDisplayingExplanation) {
                trackCorrectionAppEvent(false);
            }
        }
    }

    @Override
    public void onFragmentBecameBackground() {
        // Closes the correction session when leaving while focused; marking EXIT lets the next
        // foreground or appearance reopen the session.
        if(questionIsCurrentlyFocused && isDisplayingExplanation) {
            trackCorrectionAppEvent(true);
        }
        lastAppEventSent = LastAppEventSessionType.EXIT;
    }

    @Override
    public void onExplanationVisibilityChanged(boolean isDisplayingExplanation) {
        this.isDisplayingExplanation = isDisplayingExplanation;

        // While entered, toggling the explanation starts or ends a correction session. Otherwise
        // only the flag is stored, and questionAppeared uses it later.
        if(LastAppEventSessionType.ENTER == lastAppEventSent) {
            trackCorrectionAppEvent(!this.isDisplayingExplanation);
        }
    }

    @Override
    public String getAppEventQuizSessionId() {
        return appEventQuizSessionId;
    }

    private String getAppEventQuizId() {
        // Random quizzes report a fixed identifier instead of a real quiz id. The result is null
        // when no quiz is loaded.
        if(isRandomQuiz) {
            return "quizDuJour";
        } else if(quiz != null) {
            return quiz.id();
        } else {
            return null;
        }
    }

    private void trackQuestionViewAppEvent() {
        AppEvent appEvent = appEventsManager.createQuestionViewAppEvent(questionId, parentCategory, parentSponsorInfoId, getAppEventQuizId(), appEventQuizSessionId);
        appEventsManager.trackAppEvent(appEvent);
    }

    /**
     * Chooses between the start and the exit correction event; both carry the same question,
     * category, sponsor, quiz and session ids.
     */
    private void trackCorrectionAppEvent(boolean isExit) {
        if(!isExit) {
            appEventsManager.trackAppEvent(appEventsManager.createQuestionCorrectionViewStartAppEvent(questionId, parentCategory, parentSponsorInfoId, getAppEventQuizId(), appEventQuizSessionId));
        } else {
            appEventsManager.trackAppEvent(appEventsManager.createQuestionCorrectionViewExitAppEvent(questionId, parentCategory, parentSponsorInfoId, getAppEventQuizId(), appEventQuizSessionId));
        }
    }
}
