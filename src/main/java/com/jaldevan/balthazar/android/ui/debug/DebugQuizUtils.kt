/*
 * Writes a saved progression for every question of a list, each time through fillWithChoices. The
 * public methods differ only in how the answered choice is picked: a fixed, shifting or random
 * index, or the first choice whose rightness matches a wanted result. The methods that pick by
 * wanted result also return the ids meant to be correct. Each question is saved with the quiz
 * looked up from its own quizzId, under the same parent category and app id.
 */
package com.jaldevan.balthazar.android.ui.debug

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus

/**
 * Debug shortcuts of the quiz screen: answer every question of the quiz at once and save the
 * progressions as if the user had answered them.
 */
object DebugQuizUtils {

    /**
     * Every question answered with the choice at index (the last one when it has fewer).
     */
    fun fillDimensionTestQuiz(adamAppId: String?, lbContentDataSource: ILibraryBookContentDatasource, contentProgressionManager: IContentProgressionManager,
                              parentCategory: Category?, questions: List<Question>, index: Int) {
        // With 3 choices, index 5 gives 2 and index 1 gives 1; a negative index stays negative, so
        // getOrNull finds nothing and the question is saved unanswered and INCORRECT.
        fillWithChoices(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questions) { question, _ ->
            index.coerceAtMost(question.choices.size - 1)
        }
    }

    /**
     * The chosen index moves one choice further at each question, starting at index.
     */
    fun fillDimensionTestQuizAlternate(adamAppId: String?, lbContentDataSource: ILibraryBookContentDatasource, contentProgressionManager: IContentProgressionManager,
                                       parentCategory: Category?, questions: List<Question>, index: Int) {
        // With index 1 and three choices per question, positions 0 to 3 pick 1, 2, 0, 1; a
        // negative index starts at 0. Questions without choices never reach this lambda, so the
        // modulo never divides by zero.
        fillWithChoices(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questions) { question, position ->
            (index.coerceAtLeast(0) + position) % question.choices.size
        }
    }

    fun fillDimensionTestQuizRandom(adamAppId: String?, lbContentDataSource: ILibraryBookContentDatasource, contentProgressionManager: IContentProgressionManager,
                                    parentCategory: Category?, questions: List<Question>) {
        fillWithChoices(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questions) { question, _ ->
            question.choices.indices.random()
        }
    }

    fun fillQuestionsAllCorrect(adamAppId: String?, lbContentDataSource: ILibraryBookContentDatasource, contentProgressionManager: IContentProgressionManager,
                                parentCategory: Category?, questions: List<Question>): MutableSet<String> {
        return fillWithStatus(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questions) { true }
    }

    fun fillQuestionsAllIncorrect(adamAppId: String?, lbContentDataSource: ILibraryBookContentDatasource, contentProgressionManager: IContentProgressionManager,
                                  parentCategory: Category?, questions: List<Question>): MutableSet<String> {
        return fillWithStatus(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questions) { false }
    }

    /**
     * Answers as the quiz's midResponsesArray says (question id to 1 for a right answer), which
     * lands on the medium adaptive level. Without that array nothing is answered and the set is
     * empty.
     */
    fun fillQuestionsCorrectForMidResponsesAdaptiveThreshold(adamAppId: String?, lbContentDataSource: ILibraryBookContentDatasource, contentProgressionManager: IContentProgressionManager,
                                                             parentCategory: Category?, questions: List<Question>): MutableSet<String> {
        // The array is read from the quiz of the first question only and then applied to every
        // question; an empty question list also returns an empty set.
        val midResponses = questions.firstOrNull()?.let { lbContentDataSource.getQuiz(it.quizzId)?.irt?.midResponsesArray }
        if (midResponses.isNullOrEmpty()) {
            return mutableSetOf()
        }
        // An entry above 0 means the question should be correct; a missing entry counts as 0, so
        // the question is answered wrong.
        return fillWithStatus(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questions) { question ->
            (midResponses[question.id] ?: 0) > 0
        }
    }

    private fun fillWithStatus(adamAppId: String?, lbContentDataSource: ILibraryBookContentDatasource, contentProgressionManager: IContentProgressionManager,
                               parentCategory: Category?, questions: List<Question>, isCorrect: (Question) -> Boolean): MutableSet<String> {
        // Ids are added before any choice is looked up. A question that should be correct but has
        // no right choice is still listed, although it is saved INCORRECT, and questions without
        // an id are never listed.
        val correctIds = mutableSetOf<String>()
        fillWithChoices(adamAppId, lbContentDataSource, contentProgressionManager, parentCategory, questions) { question, _ ->
            val correct = isCorrect(question)
            if (correct) {
                question.id?.let { correctIds.add(it) }
            }
            // Picks the first choice whose isRight() equals the wanted result; if none does, the
            // result is -1, which fillWithChoices saves as no answer.
            question.choices.indexOfFirst { it.isRight() == correct }
        }
        return correctIds
    }

    /**
     * Saves for each question the choice given by chooseIndex (no choice when it gives -1).
     */
    private fun fillWithChoices(adamAppId: String?, lbContentDataSource: ILibraryBookContentDatasource, contentProgressionManager: IContentProgressionManager,
                                parentCategory: Category?, questions: List<Question>, chooseIndex: (Question, Int) -> Int) {
        questions.forEachIndexed { position, question ->
            val index = if (question.choices.isEmpty()) -1 else chooseIndex(question, position)
            val choice = question.choices.getOrNull(index)
            // The status comes from the saved choice, not from what the chooser meant, so an index
            // outside the choices gives INCORRECT with an empty answer list.
            val status = if (choice?.isRight() == true) QuestionProgressionStatus.CORRECT else QuestionProgressionStatus.INCORRECT
            val answeredIndexes = if (choice != null) mutableListOf(index) else mutableListOf()
            contentProgressionManager.updateQuestionProgression(adamAppId, question, parentCategory, status, answeredIndexes,
                    lbContentDataSource.getQuiz(question.quizzId))
        }
    }
}
