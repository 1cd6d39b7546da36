/*
 * Builds a randomized list of quiz questions from the static content, either across all
 * disciplines under a content type's top category or within one discipline. Both public methods
 * collect QuizInCategory pairs per discipline and cap the requested count at the number of
 * questions available. They then repeat passes of doGetRandomQuestionsForCategory, which shuffles
 * the disciplines and asks pickOneQuestionInCategory for one random question from each. Every pick
 * goes through addQuestionToResult, which loads the question from contentManager and skips
 * anything already in the result list. An exception ends generation, and whatever the result list
 * holds at that point is returned.
 */
package com.jaldevan.balthazar.android.core.datasources

import android.util.Log
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.ContentType.COURSE_AND_QUIZ
import com.jaldevan.balthazar.android.core.model.content.ContentType.TESTING
import com.jaldevan.balthazar.android.core.model.content.ContentType.TRAINING
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.quiz.CompleteQuiz
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizContent
import com.jaldevan.balthazar.android.core.utils.TextUtils
import timber.log.Timber
import java.util.Collections
import java.util.EnumSet
import java.util.Random

/**
 * Keeps no state beyond contentManager, so each call starts from freshly built lists.
 */
class RandomQuizGenerator(private val contentManager: IStaticContentManager) {

    /**
     * Returns up to nbQuestions questions spread over the disciplines of the first category for
     * the content type. TRAINING and TESTING both read the TESTING category, and any other type
     * returns an empty list. Quizzes are looked up in the book's preloaded quiz map rather than
     * fetched per chapter.
     */
    fun getRandomQuestions(libraryBookId: String?,
                           nbQuestions: Int,
                           contentType: ContentType,
                           includeExtraChapters: Boolean): List<QuizContent> {
        Log.i("DB", "getRandomQuestions for $libraryBookId start")

        var results: MutableList<QuizContent> = mutableListOf()
        try {
            val parentCategory: Category? = when (contentType) {
                TRAINING, TESTING -> contentManager.getFirstCategoryForContentType(TESTING)
                COURSE_AND_QUIZ -> contentManager.getFirstCategoryForContentType(COURSE_AND_QUIZ)
                else -> null
            }
            // Without a top category there is nothing to draw from, so the empty list is returned
            // before any quizzes are loaded.
            parentCategory ?: return results


            // Maps each discipline to its quizzes that have at least one question, taken from its
            // chapters, or from the discipline itself when it has no chapters.
            val categoriesQuestions = hashMapOf<Category, MutableList<QuizInCategory>>()
            val allQuizzes = contentManager.getAllQuizzes(libraryBookId)
            val chaptersByDiscipline = contentManager.getCategoryChaptersByDiscipline(parentCategory, includeExtraChapters)

            for ((discipline, chapters) in chaptersByDiscipline) {
                //Discard the extra chapters
                if (!includeExtraChapters && !discipline.includeDisciplineInResults()) {
                    continue
                }
                //Randomize the chapters to get random questions
                Collections.shuffle(chapters)

                // The chapters were shuffled in place just above, so the list returned by
                // contentManager is reordered. Only CHAPTER-typed entries contribute quizzes.
                if (chapters.isNotEmpty()) {
                    for (chapter in chapters) {
                        if (ContentType.CHAPTER == chapter.contentType) {
                            val quizzesResult = getQuizzesForCategory(allQuizzes, chapter)
                            if (quizzesResult.isNotEmpty()) {
                                // The entry is created only on the first non-empty result, so
                                // disciplines whose chapters yield no quizzes never get a key and
                                // are never visited by the picking passes.
                                if (categoriesQuestions[discipline] == null) {
                                    categoriesQuestions[discipline] = mutableListOf()
                                }
                                categoriesQuestions[discipline]?.addAll(quizzesResult)
                            }
                        }
                    }
                } else if (contentType == TRAINING || contentType == TESTING) {
                    //We should add directly quiz in discipline
                    val quizzesResult = getQuizzesForCategory(allQuizzes, discipline)
                    // For a chapterless TRAINING or TESTING discipline, its own quiz children
                    // stand in for chapter quizzes.
                    if (quizzesResult.isNotEmpty()) {
                        categoriesQuestions[discipline] = quizzesResult
                    }
                }
            }
            // Counts the questions in all collected quizzes; for example, quizzes of 4, 6 and 10
            // questions give 20.
            var totalNbQuestions = 0
            for (value in categoriesQuestions.values) {
                var totalPerDiscipline = 0
                for (item in value) {
                    totalPerDiscipline += item.quiz.questionList.size
                }
                totalNbQuestions += totalPerDiscipline
            }
            // With 20 questions available and nbQuestions 30, finalNbQuestion is 20, so the loop
            // below aims for every available question rather than 30.
            val finalNbQuestion = totalNbQuestions.coerceAtMost(nbQuestions)
            // A single discipline is handed to getRandomQuestionsForDiscipline, which fetches its
            // chapter quizzes itself without using the map built above, with extra chapters
            // excluded.
            if (chaptersByDiscipline.keys.size == 1) {
                val category = chaptersByDiscipline.keys.first()
                results = getRandomQuestionsForDiscipline(category, nbQuestions, false).toMutableList()
            } else {
                // Each pass adds at most one question per discipline. If every remaining pick is a
                // duplicate or has no id, results stop growing and this loop stops after 20 passes
                // in a row without a new question (a single pass can miss by chance).
                var passesWithoutNewQuestion = 0
                while (results.size < finalNbQuestion && passesWithoutNewQuestion < 20) {
                    val sizeBefore = results.size
                    // nbQuestions is the limit checked inside a pass, while the loop condition
                    // uses the capped count.
                    doGetRandomQuestionsForCategory(results, nbQuestions, categoriesQuestions)
                    passesWithoutNewQuestion = if (results.size == sizeBefore) passesWithoutNewQuestion + 1 else 0
                }
            }
            Log.i("DB", "getRandomQuestions for $libraryBookId over $totalNbQuestions questions end")
        } catch (e: Exception) {
            // Any failure ends generation, and the questions already in results are still
            // returned.
            Timber.e("Error generating random quiz for libraryBook")
        }
        return results
    }

    /**
     * Returns up to nbQuestions random questions from one discipline's chapters, fetching each
     * chapter's quizzes from contentManager. shuffled() produces a new list, so the chapter list
     * itself keeps its order.
     */
    fun getRandomQuestionsForDiscipline(parentCategory: Category?, nbQuestions: Int, includeExtraChapters: Boolean): List<QuizContent> {
        Log.i("DB", "getRandomQuestions for ${parentCategory?.title} start")

        val results = mutableListOf<QuizContent>()
        try {
            val chapters = contentManager.getCategoryChaptersForDiscipline(parentCategory, includeExtraChapters)
            //Randomize the chapters to get random questions
            val chapterShuffled = chapters.shuffled()

            val disciplineQuizzes = mutableListOf<QuizInCategory>()
            for (chapter in chapterShuffled) {
                val quizzesResult = getQuizzesForCategory(null, chapter) //We load question later in this function ==> use null to fetch quiz
                if (quizzesResult.isNotEmpty()) {
                    disciplineQuizzes.addAll(quizzesResult)
                }
            }
            // For example, chapter quizzes of 5 and 7 questions give 12, and with nbQuestions 20,
            // finalNbQuestions is 12.
            val totalNbQuestions = disciplineQuizzes.sumOf { item -> item.quiz.questionList.size }
            val finalNbQuestions = totalNbQuestions.coerceAtMost(nbQuestions)
            if (totalNbQuestions < finalNbQuestions) {
                val allQuestionsOrdered = mutableListOf<Pair<String, QuizInCategory>>()
                for (quizInCategory in disciplineQuizzes) {
                    val questionIds = quizInCategory.quiz.questionList.mapNotNull { it.id }
                    for (id in questionIds) {
                        allQuestionsOrdered.add(Pair(id, quizInCategory))
                    }
                }
                for ((second, first) in allQuestionsOrdered.shuffled()) {
                    addQuestionToResult(second, first, results)
                }
            }
            else {
                // Wraps the discipline as a one-key map so that the same pass function serves both
                // public methods. A null parentCategory throws here, and the catch below then
                // returns the still-empty list.
                val categoryAsMap = hashMapOf(Pair(parentCategory!!, disciplineQuizzes))
                // Same stopping rule as in getRandomQuestions: 20 passes in a row that add nothing
                // end the loop.
                var passesWithoutNewQuestion = 0
                while (results.size < finalNbQuestions && passesWithoutNewQuestion < 20) {
                    val sizeBefore = results.size
                    doGetRandomQuestionsForCategory(results, nbQuestions, categoryAsMap)
                    passesWithoutNewQuestion = if (results.size == sizeBefore) passesWithoutNewQuestion + 1 else 0
                }
            }
            Log.i("DB", "getRandomQuestions for ${parentCategory?.title} end")
        } catch (e: Exception) {
            Timber.e("Error generating random quiz for discipline")
        }
        return results
    }

    /**
     * Runs one pass that visits the disciplines in random order and adds at most one new question
     * to each. A discipline gets as many random tries as it has questions, so quizzes of 3 and 5
     * questions allow 8 tries, and the first try that adds something ends its turn. Because random
     * tries can repeat, a discipline may gain nothing in a pass even while unused questions
     * remain.
     */
    private fun doGetRandomQuestionsForCategory(result: MutableList<QuizContent>, limit: Int, quizzesByDiscipline: Map<Category, List<QuizInCategory>>) {
        val disciplines = quizzesByDiscipline.keys.shuffled()
        for (discipline in disciplines) {
            val quizzesForCategory = quizzesByDiscipline[discipline] ?: continue
            val nbQuizzes = quizzesByDiscipline[discipline]?.sumOf { item -> item.quiz.questionList.size } ?: 0
            for (i in 0 until nbQuizzes) {
                val chosen = pickOneQuestionInCategory(result, quizzesForCategory)
                if (chosen) {
                    break
                }
            }
            // This is checked after each discipline, and each discipline adds at most one
            // question, so a pass that starts below limit never takes result past it.
            if (result.size >= limit) {
                break
            }
        }
    }

    /**
     * Picks one random question of a random quiz in the list and adds it to the result
     * Returns true if the question was added
     */
    private fun pickOneQuestionInCategory(result: MutableList<QuizContent>, quizzesForCategory: List<QuizInCategory>): Boolean {
        // A one-element list uses index 0 directly, and a larger list draws a uniform index from a
        // new Random. The same rule picks the question inside the chosen quiz.
        val maxIndex = quizzesForCategory.size - 1
        val useMax = quizzesForCategory.size <= 1
        val quizIndex = if (useMax) maxIndex else Random().nextInt(quizzesForCategory.size)
        val quizInCategory = quizzesForCategory[quizIndex]
        val quizQuestions = quizInCategory.quiz.questionList
        if (!quizQuestions.isNullOrEmpty()) {
            val maxQuestionIndex = quizInCategory.quiz.questionList.size - 1
            val randomQuestionIndex = if (quizInCategory.quiz.questionList.size <= 1) maxQuestionIndex else Random().nextInt(quizInCategory.quiz.questionList.size)
            // The id list keeps null ids so that its indices line up with questionList.
            val questionsIds = quizInCategory.quiz.questionList.map { it.id }
            val questionId = questionsIds[randomQuestionIndex]
            // A question without an id cannot be loaded, so the try returns false and counts as a
            // miss.
            questionId?.let {
                return addQuestionToResult(it, quizInCategory, result)
            }
        }
        return false
    }

    /**
     * Loads the question and tags it with the quiz's category. A question with non-empty content
     * is wrapped with its quiz in a CompleteQuiz, and otherwise the bare question is used. Either
     * way, it is added only if result holds no equal entry. The return is true only when something
     * was added, which is what ends a discipline's tries in a pass.
     */
    private fun addQuestionToResult(questionId: String, quizInCategory: QuizInCategory, result: MutableList<QuizContent>): Boolean {
        val question = contentManager.getQuestion(questionId)
        question.categoryParent = quizInCategory.parentCategory
        if (!TextUtils.isEmpty(question.content)) {
            val completeQuiz = CompleteQuiz(quizInCategory.quiz, listOf(question).filterNotNull())
            completeQuiz.setParentCategory(quizInCategory.parentCategory)
            if (!result.contains(completeQuiz)) {
                return result.add(completeQuiz)
            }
        } else if (!result.contains(question)) {
            return result.add(question)
        }
        return false
    }

    /**
     * Returns the quizzes among the category's QUIZ children that have at least one question, each
     * paired with the category. When preloadedQuizzes is null they are fetched from
     * contentManager, and the child ids only decide whether to fetch at all. Otherwise the ids are
     * looked up in the map, and ids missing from it are dropped. A null category, or one with no
     * QUIZ children, gives an empty list.
     */
    private fun getQuizzesForCategory(preloadedQuizzes: Map<String, Quiz>?, category: Category?): MutableList<QuizInCategory> {
        val quizIds = category?.childList?.filter { ContentChildType.QUIZ == it.type }?.map { it.id }
        if (!quizIds.isNullOrEmpty()) {
            if (preloadedQuizzes == null) {
                //Fetch the quizzes of the category
                val list = contentManager.getCategoryChildren(category, EnumSet.of(ContentChildType.QUIZ))
                return list.filterIsInstance(Quiz::class.java)
                    .filter { !it.questionList.isNullOrEmpty() }
                    .map { QuizInCategory(it, category) }
                    .toMutableList()
            } else {
                return quizIds.mapNotNull { quizId ->
                    val quiz = preloadedQuizzes[quizId]
                    quiz?.let {
                        // A null or empty questionList is dropped here, as the fetch branch above
                        // does.
                        val hasQuestions = !it.questionList.isNullOrEmpty()
                        if (hasQuestions) QuizInCategory(it, category) else null
                    }
                }.toMutableList()
            }
        }
        return mutableListOf()
    }

    /**
     * Pairs a quiz with the category whose child list it came from, and that category becomes the
     * parent of every question picked from the quiz.
     */
    private data class QuizInCategory(val quiz: Quiz, var parentCategory: Category)
}
