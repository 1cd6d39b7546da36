/*
 * Works out which retry modes to offer after a quiz and, once one is picked, saves the choice,
 * resets the stored progression and reopens the right quiz screen. loadOptions stores the quiz
 * context in fields and builds the options on the background dispatcher. doLoadOptions also sets
 * firstQuizId and incorrectQuestionIds, which onOptionClicked reads later. So the option load has
 * to finish before a click, or those two values stay null. Once the resets are done, relaunchQuiz
 * picks the screen from quizMode.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.retry

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizMode
import com.jaldevan.balthazar.android.ui.main.training.TrainingType
import com.jaldevan.balthazar.android.utils.ContentUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizRetryOptionsPresenter(private val contentDatasource: ILibraryBookContentDatasource,
                                val contentProgressionManager: IContentProgressionManager): BaseCoroutinePresenter<QuizRetryOptionsMvp.IView>(),
    QuizRetryOptionsMvp.IPresenter {

    /**
     * These defaults hold only until loadOptions runs, since it overwrites all four context fields
     * even with nulls.
     */
    private var quizMode: QuizMode? = QuizMode.NORMAL
    private var parentCategory: Category? = null
    private var quizContentType: ContentType? = ContentType.EXERCISE
    private var annalsQuiz: Quiz? = null
    private var firstQuizId: String? = null
    private var incorrectQuestionIds: List<String>? = null

    override fun loadOptions(quizMode: QuizMode?, parentCategory: Category?, quizContentType: ContentType?,
                             annalsQuiz: Quiz?) {
        this.quizMode = quizMode
        this.parentCategory = parentCategory
        this.quizContentType = quizContentType
        this.annalsQuiz = annalsQuiz

        uiScope?.launch {
            val options = withContext(dispatcherBackground) { doLoadOptions() }
            view?.displayOptions(options)
        }
    }

    /**
     * NORMAL is always offered. SHUFFLED and INCORRECT_ANSWERS_ONLY are checked only when the mode
     * is not RANDOM and a parent category is set. When an annals quiz is present, it replaces the
     * category's quiz children as the source.
     */
    private fun doLoadOptions(): List<QuizRetryMode> {
        val options: MutableList<QuizRetryMode> = arrayListOf()
        options.add(QuizRetryMode.NORMAL)
        if (quizMode != QuizMode.RANDOM && parentCategory != null) {
            val quizzesChildren = annalsQuiz?.let { listOf(it) } ?: contentDatasource.
            getCategoryQuizzesChildren(parentCategory!!, quizContentType)
            // Only the first quiz decides whether shuffling is offered, and its id is the key
            // under which the retry mode is saved.
            val quiz: Quiz? = quizzesChildren.firstOrNull()
            if (quiz?.mixQuestions == true) {
                options.add(QuizRetryMode.SHUFFLED)
            }
            firstQuizId = quiz?.id()
            // If an ancestor category has type EXAM, the incorrect-answers option is skipped and
            // incorrectQuestionIds keeps whatever value it had before.
            val hasParentCategoryExam = contentDatasource.getAncestorCategoryOfContentType(parentCategory, ContentType.EXAM) != null
            if (!hasParentCategoryExam) {
                incorrectQuestionIds = ContentUtils.getQuestionsIncorrectIds(contentProgressionManager, parentCategory!!,
                    quizzesChildren)
                if (incorrectQuestionIds?.isNullOrEmpty() == false) {
                    options.add(QuizRetryMode.INCORRECT_ANSWERS_ONLY)
                }
            }
        }
        return options
    }

    /**
     * The save runs in its own coroutine, so it is not ordered against the resets launched below.
     */
    override fun onOptionClicked(option: QuizRetryMode) {
        uiScope?.launch {
            withContext(dispatcherBackground) { contentProgressionManager.saveQuizRetryMode(firstQuizId, option, incorrectQuestionIds) }
        }
        // An incorrect-only retry resets just the listed questions before reopening, and in EXAM
        // mode it resets the exam progression first.
        if (QuizRetryMode.INCORRECT_ANSWERS_ONLY == option && incorrectQuestionIds?.isNotEmpty() == true) {
            uiScope?.launch {
                withContext(dispatcherBackground) {
                    if (QuizMode.EXAM == quizMode) {
                        contentProgressionManager.resetExamProgression(parentCategory)
                    }
                    contentProgressionManager.resetQuestions(parentCategory, incorrectQuestionIds!!)
                }
                relaunchQuiz()
            }
        } else if (QuizMode.RANDOM == quizMode) {
            contentProgressionManager.clearTemporaryQuestionsProgression()
            view?.openRandomQuizPage(parentCategory)
        } else {
            uiScope?.launch {
                withContext(dispatcherBackground) {
                    if (QuizMode.EXAM == quizMode) {
                        contentProgressionManager.resetExamProgression(parentCategory)
                    }
                    // An annals quiz resets only its own questions. Otherwise questions are reset
                    // by parent category and content type.
                    annalsQuiz?.let { contentProgressionManager.resetQuestionsForQuiz(parentCategory, it) }
                            ?: run { contentProgressionManager.resetQuestions(parentCategory, quizContentType) }
                }
                relaunchQuiz()
            }
        }
    }

    /**
     * Runs only after the background resets have finished, because withContext suspends until its
     * block completes.
     */
    private fun relaunchQuiz() {
        when (quizMode) {
            QuizMode.TESTING -> {
                view?.openTestingOrExamQuizPage(parentCategory, TrainingType.TESTING)
            }
            QuizMode.EXAM -> {
                view?.openTestingOrExamQuizPage(parentCategory, TrainingType.EXAM)
            }
            QuizMode.ANNALS -> {
                view?.openAnnalsQuizPage(parentCategory, annalsQuiz)
            }
            else -> {
                view?.openQuizPage(parentCategory, quizContentType)
            }
        }
    }
}
