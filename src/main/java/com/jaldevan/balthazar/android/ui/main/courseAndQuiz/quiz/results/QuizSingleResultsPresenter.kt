/*
 * Drives a quiz results screen: it turns question progressions into a score, then tells the view
 * which score, title and action buttons to show, and handles those buttons by opening pages, share
 * dialogs and tracking events. Progressions come from the saved progression manager when the
 * flavor can save them, otherwise from the temporary in-memory list. Each load method fills shared
 * state (score, parentCategory, disciplineCategory, quiz type or annals quiz) that the click
 * handlers read later. setQuizMode should come before a load, because button choices depend on
 * quizMode. Some lookups run on a background dispatcher inside uiScope, so titles and buttons can
 * appear after a load method returns.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results

import android.text.TextUtils
import androidx.core.util.component1

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsConstants
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryHighlighTag
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizMode
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.CalculationUtils
import com.jaldevan.balthazar.android.utils.ContentUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizSingleResultsPresenter(
    internal val contentDatasource: ILibraryBookContentDatasource,
    private val contentProgressionManager: IContentProgressionManager,
    internal val libraryBookManager: LibraryBookManager,
    private val nomadPlusManager: INomadPlusManager,
    private val appEventsManager: AppEventsManager,
    private val analyticsManager: IAnalyticsManager,
    private val loginDatasource: ILoginDatasource,
    private val userSessionManager: UserSessionManager,
    private val datasource: IContentDatasource
) : BaseCoroutinePresenter<QuizSingleResultsMvp.IView>(), QuizSingleResultsMvp.IPresenter {

    /**
     * Thresholds compared with the integer score in initButtons: a score of 49 can show the course
     * button, and a score of 75 or more can show the share-with-parents button.
     */
    private val MAX_SCORE_DISPLAY_COURSE_BUTTON = 50f
    private val MIN_SCORE_SHARING_PARENTS = 75f
    /**
     * Passed unchanged to the web share dialog in onShareWithParentsButtonClicked.
     */
    private val LINK_SHARE_PARENT_GOOD_SCORE = "https://learning-app.example/"
    /**
     * Set by initCommonScore or loadRandomQuizScore; read by initButtons and by every share
     * handler.
     */
    private var score = 0
    private var quizMode = QuizMode.NORMAL
    /**
     * Assigned only inside the non-ConcoursAvenir branch of loadScore, so it stays null after
     * exam, annals and random loads.
     */
    private var quizChallengeWebLink: String? = null
    private var parentCategory: Category? = null
    internal var disciplineCategory: Category? = null
    /**
     * Filled asynchronously by initButtons; until that lookup ends, onMoreFromLibraryButtonClicked
     * does nothing.
     */
    private var associatedLibraryBook: LibraryBook? = null
    /**
     * Kept for the retry dialog and for resolving the quiz id of app events.
     */
    private var secondaryQuizType: ContentType? = null
    private var annalsQuiz: Quiz? = null

    override fun setQuizMode(quizMode: QuizMode?) {
        // A null mode falls back to NORMAL.
        this.quizMode = quizMode ?: QuizMode.NORMAL
    }

    override fun loadScore(parentCategory: Category?, quizType: ContentType?) {
        secondaryQuizType = quizType
        // The score is computed and shown synchronously here; the title and buttons follow from
        // the coroutine below.
        initCommonScore(parentCategory, if (FlavorUtils.canSaveProgressions()) contentProgressionManager.getCategoryContentProgressionForQuizType(parentCategory, quizType) else getTemporaryQuestionProgressionsAsContentProgression(parentCategory, quizType))
        uiScope?.launch {
            if (FlavorUtils.isAppConcoursAvenir()) {
                // Fetches the sibling subcategories of the chapter on the background dispatcher,
                // giving an empty list when the category has no parent.
                val categorySubcategories = withContext(dispatcherBackground) {
                    val chapterCategory = contentDatasource.getParentCategory(parentCategory)
                    return@withContext chapterCategory?.let { contentDatasource.getCategorySubcategories(it) } ?: emptyList()
                }
                // A next button is shown when the current category is not the last in its chapter;
                // the type is null because this flavor closes the page on click.
                if (categorySubcategories.size > 1) {
                    val lastId = categorySubcategories.last().id
                    if (lastId != parentCategory?.id) {
                        view?.displayNextQuizButton(null)
                    }
                }
                // No initButtons call in this branch, and initButtons does nothing for this flavor
                // anyway.
                view?.displayQuizTitle(parentCategory?.title ?: "")
            } else {
                val quizTypes = Quiz.ALL_QUIZ_TYPES
                val quizzes = withContext(dispatcherBackground) {
                    contentDatasource.getCategoryQuizzesChildren(parentCategory)
                }

                //Get any quiz webLink to share results with parents
                quizChallengeWebLink = quizzes
                    .firstOrNull { !TextUtils.isEmpty(it.challengeWebLink) }
                    ?.challengeWebLink

                // Keyed by content type, with a missing type counted as EXERCISE; when two quizzes
                // share a type, the later one wins the entry.
                val quizzesByQuizType = quizzes.associateBy { it.contentType ?: ContentType.EXERCISE }
                if (quizzesByQuizType.size > 1) {
                    // The next type is the one after the current type in ALL_QUIZ_TYPES. If
                    // quizType is absent, lastIndexOf returns -1, so index 0 (the first type) is
                    // tried. The button appears only when a quiz of that type exists.
                    val indexOfCurrentQuizType = quizTypes.lastIndexOf(quizType)
                    val nextQuizType = quizTypes.getOrNull(indexOfCurrentQuizType + 1)
                    if (nextQuizType != null && quizzesByQuizType[nextQuizType] != null) {
                        view?.displayNextQuizButton(nextQuizType)
                    }
                }
                // Runs after quizChallengeWebLink is assigned, so the challenge link button check
                // can see it.
                initButtons()
                val quiz = quizzesByQuizType[quizType]
                // Falls back to the category title when no quiz of the current type is found.
                val quizTitle = quiz?.title ?: parentCategory?.title
                view?.displayQuizTitle(quizTitle)
            }
        }
    }

    override fun loadExamScore(parentCategory: Category?) {
        initCommonScore(parentCategory, if (FlavorUtils.canSaveProgressions()) contentProgressionManager.getCategoryContentProgressionForCategory(parentCategory) else getTemporaryQuestionProgressionsAsContentProgression(parentCategory, null))
        // Elapsed time is shown only when an exam progression exists for the category.
        val examProgression = contentProgressionManager.getExamProgression(parentCategory)
        if (examProgression != null) {
            view?.displayExamTimeElapsed(examProgression.timeElapsed())
        }
        initButtons()
    }

    override fun loadAnnalsQuizScore(parentCategory: Category?, annalsQuiz: Quiz?) {
        this.annalsQuiz = annalsQuiz
        // Saved progression is scoped to the specific annals quiz; the temporary fallback passes
        // no quiz type.
        initCommonScore(parentCategory, if (FlavorUtils.canSaveProgressions()) contentProgressionManager.getCategoryContentProgressionForQuiz(parentCategory, annalsQuiz) else getTemporaryQuestionProgressionsAsContentProgression(parentCategory, null))
        initButtons()
    }

    private fun initCommonScore(parentCategory: Category?, contentProgression: CategoryContentProgression) {
        this.parentCategory = parentCategory
        // The discipline lookup runs on the calling thread, before the score is displayed.
        disciplineCategory = contentDatasource.getParentDiscipline(parentCategory)

        score = CalculationUtils.getScoreOverTotal(contentProgression)
        if (FlavorUtils.isAppConcoursAvenir()) {
            view?.displayScoreDetailed(contentProgression)
        } else {
            val mention = FlavorUtils.getMention(score)
            view?.displayScoreAndMention(score, mention)
        }
    }

    override fun loadRandomQuizScore(disciplineCategory: Category?) {
        // A random quiz uses the discipline as both parent and discipline category.
        parentCategory = disciplineCategory
        this.disciplineCategory = disciplineCategory

        var correctAnswers = 0
        var answeredQuestions = 0
        val temporaryQuestionProgressionList = contentProgressionManager.getTemporaryQuestionProgressionList()
        // Entries that are not QuestionProgression, or not answered, count toward neither total.
        // For example, 2 correct and 1 wrong out of 3 answered entries plus 1 unanswered gives
        // getScore(2, 3).
        for (questionProgression in temporaryQuestionProgressionList) {
            if (questionProgression is QuestionProgression) {
                if (questionProgression.isAnswered) {
                    if (QuestionProgressionStatus.CORRECT == questionProgression.status()) {
                        correctAnswers++
                    }
                    answeredQuestions++
                }
            }
        }

        score = CalculationUtils.getScore(correctAnswers, answeredQuestions)
        val mention = FlavorUtils.getMention(score)

        view?.displayScoreAndMention(score, mention)
        initButtons()
    }

    override fun getRandomQuestionsIds(): List<String> {
        // Entries with no content are dropped, so the list can be shorter than the progression
        // list.
        return contentProgressionManager.getTemporaryQuestionProgressionList().mapNotNull { it.content()?.id }
    }

    private fun getTemporaryQuestionProgressionsAsContentProgression(category: Category?, quizType: ContentType?): CategoryContentProgression {
        val questionProgressions = contentProgressionManager.getTemporaryQuestionProgressionList()
        // Wrong answers are answered minus correct. For example, 10 entries with 6 answered and 4
        // correct give correct 4, wrong 2, total 10. The total counts every entry, including
        // unanswered ones.
        val answeredQuestions = questionProgressions.count { it is QuestionProgression && it.isAnswered }
        val correctQuestions = questionProgressions.count { it is QuestionProgression && it.isAnswered && QuestionProgressionStatus.CORRECT == it.status() }

        return CategoryContentProgression(category, null, correctQuestions, answeredQuestions - correctQuestions, questionProgressions.size, 0, quizType)
    }

    private fun initButtons() {
        // Every button choice below is skipped for the ConcoursAvenir flavor.
        if (!FlavorUtils.isAppConcoursAvenir()) {
            val studentAccessType =  userSessionManager.isStudentAccessType

            if (QuizMode.NORMAL == quizMode && studentAccessType) {
                view?.displaySnapchatButton()
            }
            if (studentAccessType) {
                view?.displayShareResultsButton()
            }
            // The course button needs a parent category, a score under 50 and NORMAL mode. It is
            // shown only when the first value of the availability pair is true.
            if (parentCategory != null && score < MAX_SCORE_DISPLAY_COURSE_BUTTON && QuizMode.NORMAL == quizMode) {
                val (first) = contentDatasource.areCourseAndQuizAvailable(parentCategory!!)
                if (first == true) {
                    view?.displayCourseButton()
                }
            }
            // The challenge link button and the share-with-parents button exclude each other. The
            // parents button also needs a score of 75 or more, a discipline not tagged ACTU,
            // student access and a flavor other than NomadSchool.
            if (!TextUtils.isEmpty(quizChallengeWebLink) && studentAccessType && !FlavorUtils.isAppNomadSchool()) {
                view?.displayShareChallengeWeblinkButton()
            } else {
                if (score >= MIN_SCORE_SHARING_PARENTS && CategoryHighlighTag.ACTU != disciplineCategory?.highlightTag && studentAccessType && !FlavorUtils.isAppNomadSchool()) {
                    view?.displayShareWithParentsButton()
                }
            }
            val libraryType = disciplineCategory?.libraryType
            // The library button needs a library type on the discipline, NomadPlus to be
            // purchasable and the category not to be in a force-synced library book. The book is
            // then fetched in the background, and the button appears only if a LibraryBook comes
            // back.
            if (libraryType != null && nomadPlusManager.isNomadPlusPurchasable() && !libraryBookManager.isInForceSyncedLibraryBook(parentCategory)) {
                uiScope?.launch {
                    associatedLibraryBook = withContext(dispatcherBackground) {
                        libraryBookManager.getLibraryBookForType(disciplineCategory?.libraryType!!) as? LibraryBook
                    }
                    if (associatedLibraryBook != null) {
                        view?.displayMoreFromLibraryButton(disciplineCategory?.libraryType!!)
                    }
                }
            }
        }
    }

    override fun onRetryButtonClicked() {
        view?.displayRetryOptionsDialog(quizMode, parentCategory, secondaryQuizType, annalsQuiz)
    }

    override fun onShareButtonClicked() {
        // RANDOM mode splits on parentCategory: a set category means a custom quiz, a null one the
        // quiz of the day.
        val type = when (quizMode) {
            QuizMode.EXAM -> SharingType.RESULT_EXAM
            QuizMode.ANNALS -> SharingType.RESULT_ANNALS_QUIZ
            QuizMode.TESTING -> SharingType.RESULT_TESTING
            QuizMode.RANDOM -> if (parentCategory != null) SharingType.RESULT_QUIZ_CUSTOM else SharingType.RESULT_QUIZ_OF_DAY
            else -> SharingType.RESULT_QUIZ
        }

        // The integer score is converted through getDisplayScore before it reaches the dialog.
        view?.displayShareDialog(type, parentCategory?.id(), parentCategory?.title, FlavorUtils.getDisplayScore(score.toFloat()))
        appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(getQuizIdForAppEvent(), type, parentCategory, disciplineCategory))
        AnalyticsUtils.trackShareContentEvent(analyticsManager,datasource, loginDatasource, parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.QUIZ_RESULT)
    }

    override fun onSnapchatButtonClicked() {
        // Both tracking calls run before the sticker is displayed.
        appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(getQuizIdForAppEvent(), SharingType.SNAP_QUIZ_RESULTS, parentCategory, disciplineCategory))
        AnalyticsUtils.trackSnapQuizEvent(analyticsManager, datasource,loginDatasource, parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.QUIZ_RESULT)
        view?.displaySnapchatSticker(disciplineCategory?.title, score)
    }

    override fun onMoreFromLibraryButtonClicked() {
        associatedLibraryBook?.let { view?.openLibraryBookPage(it) }
    }

    override fun onCourseButtonClicked() {
        parentCategory?.let { view?.openCoursePage(it) }
    }

    override fun onNextQuizButtonClicked(nextQuizType: ContentType?) {
        if (FlavorUtils.isAppConcoursAvenir()) {
            view?.closePage()
        } else {
            view?.openNextQuizPage(parentCategory, nextQuizType)
        }
    }

    override fun onShareWithParentsButtonClicked() {
        view?.displayWebShareDialog(SharingType.QUIZ_PARENTS_GOOD_SCORE, LINK_SHARE_PARENT_GOOD_SCORE, parentCategory?.title, FlavorUtils.getDisplayScore(score.toFloat()))

        appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(getQuizIdForAppEvent(), SharingType.QUIZ_PARENTS_GOOD_SCORE, parentCategory, disciplineCategory))
        AnalyticsUtils.trackShareResultsWithParentsEvent(analyticsManager, datasource, loginDatasource, parentCategory, AnalyticsConstants.STUDY_CONTENT_TYPE.QUIZ_RESULT)
    }

    override fun onShareChallengeWebLinkButtonClicked() {
        // The dialog opens only when a link exists, but the events below are tracked either way.
        quizChallengeWebLink?.let { view?.displayWebShareDialog(SharingType.QUIZ_WEB_LINK, it, parentCategory?.title, FlavorUtils.getDisplayScore(score.toFloat())) }

        appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(getQuizIdForAppEvent(), SharingType.QUIZ_WEB_LINK, parentCategory, disciplineCategory))
        AnalyticsUtils.trackShareActuQuizWithParents(analyticsManager, parentCategory)
    }

    private fun getQuizIdForAppEvent(): String? {
       // The event id is the annals quiz id if present. Otherwise it is the first quiz id of the
       // parent category for secondaryQuizType, or "quizDuJour" for a random quiz without a
       // category, or null.
       return if (annalsQuiz?.id != null) {
           annalsQuiz?.id
        } else {
            if (parentCategory != null) ContentUtils.getFirstQuizId(contentDatasource, parentCategory!!, secondaryQuizType) else if (QuizMode.RANDOM == quizMode) "quizDuJour" else null
        }
    }
}
