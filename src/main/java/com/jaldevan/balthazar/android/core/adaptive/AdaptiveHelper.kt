/*
 * Estimates a learner's ability on a chapter's quizzes with a three-parameter item-response model,
 * and tracks the chain of quizzes opened during an adaptive session. getAdaptiveScore gathers
 * questions and stored progressions, pairs each scored answer with its coefficients, and runs
 * findScore's grid search for the most likely ability. It then maps that ability to a level with
 * findLevelGroup and picks that level's next-step suggestions. The path methods keep process-wide
 * state in this object: entries are appended with a LOW placeholder, their level is overwritten
 * later, and entries are popped on close.
 */
package com.jaldevan.balthazar.android.core.adaptive

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiAdaptiveNextCategory
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiQuizIRT
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.adaptive.AdaptiveUserLevelGroup
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import timber.log.Timber
import java.math.BigDecimal
import java.util.UUID
import kotlin.math.exp

object AdaptiveHelper {

    /**
     * Spacing of the ability grid that findScore walks from -4 to 4; a smaller step gives finer
     * scores but needs more likelihood evaluations.
     */
    private const val FIND_SCORE_STEP = 0.08f

    /**
     * Returns null when the category has no quizzes, has no adaptive data, or any step throws. The
     * first quiz supplies the title and IRT thresholds, while questions are pooled from every quiz
     * of the category.
     */
    fun getAdaptiveScore(
        contentDatasource: ILibraryBookContentDatasource,
        contentProgressionManager: IContentProgressionManager,
        parentCategory: Category,
        quizType: ContentType?
    ): AdaptiveResult? {
        try {
            val quizzes = contentDatasource.getCategoryQuizzesChildren(parentCategory, quizType)
            if (quizzes.isNotEmpty()) {
                val quiz = quizzes.first()
                val adaptiveForQuiz = contentDatasource.getAdaptiveForChapterCategory(parentCategory.id)
                if (adaptiveForQuiz != null) {
                    // Get all questions for this category
                    val allQuestions = quizzes.map { contentDatasource.getCompleteQuizWithQuestions(it) }
                        .mapNotNull { it?.questionList }.flatten()

                    // Get user answers from progression
                    val questionIds = allQuestions.mapNotNull { it.id() }
                    val questionProgressions =
                        contentProgressionManager.getQuestionProgressionsForCategory(parentCategory)
                    // Keys progressions by content id; entries without content share the empty
                    // key, and for duplicate ids the later entry wins.
                    val questionProgByIds =
                        questionProgressions.map { (it.content()?.id ?: "") to it }.toMap()
                    // One flag per question id, true only for a CORRECT status; questions with no
                    // progression count as wrong.
                    val answers = questionIds.map {
                        QuestionProgressionStatus.CORRECT == questionProgByIds[it]?.status()
                    }

                    // Complete when the number of answered progressions equals the number of
                    // question ids, so with no questions and no progressions the result is true (0
                    // == 0).
                    val areAllQuestionAnswered = if (questionProgByIds.isEmpty()) {
                        0
                    } else {
                        questionProgByIds.values.count { it.isAnswered() }
                    } == answers.size

                    // Get question IRT coefficients, of the questions that have an id to pair
                    // with their answer
                    val scoredQuestions = allQuestions.filter { it.id() != null && it.irt != null }
                    // Rows are [a, b, g] in the order fx takes them, and they line up with the
                    // booleans passed below because both come from scoredQuestions, whose filter
                    // keeps only questions with a non-null irt.
                    val irtQuestionsCoeffs = scoredQuestions.mapNotNull { it.irt?.run { floatArrayOf(a, b, g) } }
                        .toTypedArray()

                    Timber.i("IRT Coeff for quiz ${quiz.title} (${irtQuestionsCoeffs.size}) = ${irtQuestionsCoeffs.map { it.toList().toString() }
                        .toList()}")

                    // Compute user score (maximum likelihood)
                    val score = findScore(
                        irtQuestionsCoeffs,
                        scoredQuestions.map { question ->
                            QuestionProgressionStatus.CORRECT == question.id()?.let { questionProgByIds[it] }?.status()
                        }.toBooleanArray()
                    )

                    Timber.i("Score for quiz ${quiz.title} = ${score?.score}")

                    // Find level using quiz thresholds
                    var midResponsesArray: Map<String, Int> = mutableMapOf()
                    var bestNextSteps: MutableList<ApiAdaptiveNextCategory>? = null
                    var userLevelGroup: AdaptiveUserLevelGroup? = null
                    // Without IRT data on the first quiz, the level and next steps stay null and
                    // the mid responses stay an empty map.
                    quiz.irt?.run {
                        userLevelGroup = findLevelGroup(score?.score, this.thresholds)
                        Timber.i("User Level  for quiz ${quiz.title} = ${userLevelGroup?.name}")
                        // A null level, from a missing score or missing thresholds, gives no
                        // suggestions.
                        bestNextSteps = when (userLevelGroup) {
                            AdaptiveUserLevelGroup.LOW -> { adaptiveForQuiz.bestNextSteps.low?.toMutableList()
                            }
                            AdaptiveUserLevelGroup.MEDIUM -> { adaptiveForQuiz.bestNextSteps.mid?.toMutableList()
                            }
                            AdaptiveUserLevelGroup.HIGH -> { adaptiveForQuiz.bestNextSteps.high?.toMutableList()
                            }
                            else -> null
                        }
                        Timber.i("Best Next Steps Recommended for ${quiz.title} = ${bestNextSteps?.toString()}")
                        // Keeps the empty map when the quiz provides none.
                        midResponsesArray = this.midResponsesArray ?: midResponsesArray
                    }
                    return AdaptiveResult(
                        quiz,
                        adaptiveForQuiz,
                        areAllQuestionAnswered,
                        score?.score,
                        questionIds,
                        answers.toBooleanArray(),
                        irtQuestionsCoeffs,
                        userLevelGroup,
                        midResponsesArray,
                        sortBestNextSteps(bestNextSteps),
                        adaptiveForQuiz.bestEssential
                    )
                }
            }
        } catch (e: Exception) {
            // The exception itself is not logged, and control falls through to return null.
            Timber.e("Could not compute Adaptive Results")
        }
        return null
    }

    private fun sortBestNextSteps(bestNextSteps: List<ApiAdaptiveNextCategory>?): MutableList<ApiAdaptiveNextCategory>? {
        return bestNextSteps?.shuffled()?.sortedWith { o1, o2 ->
            val score1 = o1.similarityScore?.run { BigDecimal(this.value.toString()) }
            val score2 = o2.similarityScore?.run { BigDecimal(this.value.toString()) }
            // Equal scores are ordered randomly: the list is shuffled before this stable sort
            when {
                score1 == null && score2 == null -> 0
                score1 == null -> 1
                score2 == null -> -1
                // Compares score2 to score1 so higher similarity comes first; items without a
                // score go after.
                else -> score2.compareTo(score1)
            }
        }?.toMutableList()
    }

    /**
     * Snapshot returned by getAdaptiveScore; isCompleted is the only var, so a caller can change
     * it after creation.
     */
    data class AdaptiveResult(
        val quiz: Quiz?,
        val adaptiveForQuiz: ApiChapterAdaptive?,
        var isCompleted: Boolean,
        val score: Float?,
        val questionIds: List<String>?,
        val answers: BooleanArray?,
        val irtQuestionsCoeffs: Array<FloatArray>?,
        val userLevelGroup: AdaptiveUserLevelGroup?,
        val midResponsesArray: Map<String, Int>?,
        val bestNextStepsRecommended: List<ApiAdaptiveNextCategory>?,
        val bestEssential: ApiAdaptiveNextCategory?
    )

    /**
     * score is the chosen ability (theta) and max is the likelihood reached at it.
     */
    data class AdaptiveScore(val score: Float, val max: Float)

    /**
     * Maximum likelihood by grid search: for each theta it multiplies each answer's chance of
     * being right, or 1 minus that when wrong, and keeps the theta with the largest product. It
     * returns null when there are no coefficients. answers drives the loop, so mirtCoefs needs at
     * least as many rows as there are answers.
     */
    fun findScore(mirtCoefs: Array<FloatArray>, answers: BooleanArray): AdaptiveScore? {
        if (mirtCoefs.isEmpty()) return null
        var maxL: Float = 0F
        var bestTheta: Float = -4F
        var theta: Float = -4F

        /**
         * The extra step in the bound lets the grid still reach 4 when repeated float additions
         * drift, giving roughly 101 points.
         */
        while (theta < 4 + FIND_SCORE_STEP) {
            var L = 1F
            answers.indices.forEach{ index ->
                val coeffs = mirtCoefs[index]
                val x = fx(theta, coeffs[0], coeffs[1], coeffs[2])
                L *= if (answers[index]) x else (1 - x)
            }
            // Strict comparison keeps the lowest theta on ties; if every product is 0, the result
            // stays at -4 with max 0. With one question (a=1, b=0, c=0) answered right, L rises
            // with theta, so the top of the grid wins.
            if (L > maxL) {
                bestTheta = theta
                maxL = L
            }
            theta += FIND_SCORE_STEP
        }
        /**
         * The cap keeps the score at 4 even when the last grid point lands just above it.
         */
        return AdaptiveScore(4F.coerceAtMost(bestTheta), maxL) // score is capped at 4
    }

    private fun fx(x: Float, a: Float, b: Float, c: Float): Float {
        // Three-parameter logistic: c is the floor, and at x = b the value is halfway between c
        // and 1. For a=1, b=0, c=0.2 and x=0 this gives 0.2 + 0.8 * 1/(1+1) = 0.6.
        return c + (1 - c) * 1 / (1 + exp((-a * (x - b)).toDouble()).toFloat())
    }

    /**
     * low is exclusive for LOW and high is inclusive for HIGH. With low = -1 and high = 1, a score
     * of -1 is MEDIUM and a score of 1 is HIGH. A null score or null thresholds give null.
     */
    fun findLevelGroup(score: Float?, quizTreasholds: ApiQuizIRT.ApiIRTThresholds?): AdaptiveUserLevelGroup? {
        return if (quizTreasholds == null || score == null) {
            null
        } else if (score < quizTreasholds.low) {
            AdaptiveUserLevelGroup.LOW
        } else if (score >= quizTreasholds.high) {
            AdaptiveUserLevelGroup.HIGH
        } else {
            AdaptiveUserLevelGroup.MEDIUM
        }
    }

    /**
     * Quiz titles visited in the current adaptive session, in order, each paired with the level
     * reached there.
     */
    private var quizzesPath: MutableList<Pair<String, AdaptiveUserLevelGroup>> = mutableListOf()
    /**
     * Suggestions the user opened, each paired with the title of the clicked content; the last one
     * names the quiz to append next.
     */
    private var quizzesSuggestionsOpened: MutableList<Pair<ApiAdaptiveNextCategory, String>> = mutableListOf()
    private var adaptiveSessionId: String? = null

    /**
     * Id of the first quiz of the chapter most recently passed to addLastFinishedQuizToPath; it is
     * reset together with the session.
     */
    private var lastQuizId: String? = null

    /**
     * Returns the title that ended the path before this call, or null when the path was empty. The
     * first call seeds the path with the chapter's first quiz title. Later calls append the most
     * recently opened suggestion's title unless it already ends the path. New entries carry LOW as
     * a placeholder for addLevelToLastFinishedQuiz to overwrite.
     */
    fun addLastFinishedQuizToPath(
        contentDatasource: ILibraryBookContentDatasource,
        chapterCategory: Category,
        quizType: ContentType?,
        libraryBookManager: LibraryBookManager
    ): String? {
        val previousLastQuizTitle = quizzesPath.lastOrNull()?.first
        val quiz = contentDatasource.getCategoryQuizzesChildren(chapterCategory, quizType).firstOrNull()
        lastQuizId = quiz?.id
        try {
            if (quizzesPath.isEmpty()) {
                quizzesPath.add(Pair(quiz?.title?.let { it } ?: "", AdaptiveUserLevelGroup.LOW))
            } else {
                val lastOpenedSuggestion = quizzesSuggestionsOpened.lastOrNull()
                if (lastOpenedSuggestion != null) {
                    lastOpenedSuggestion.first.levelOfEducation?.name
                    if (lastOpenedSuggestion.second != quizzesPath.lastOrNull()?.first) {
                        val title = lastOpenedSuggestion.second
                        quizzesPath.add(Pair(title, AdaptiveUserLevelGroup.LOW))
                    }
                }
            }
        } catch (e: Exception) {
        }
        return previousLastQuizTitle
    }

    /**
     * last() throws on an empty path, so addLastFinishedQuizToPath must have added an entry first.
     */
    fun addLevelToLastFinishedQuiz(userLevelGroup: AdaptiveUserLevelGroup) {
        val lastQuiz = quizzesPath.last()
        quizzesPath.removeAt(quizzesPath.lastIndex)
        quizzesPath.add(Pair(lastQuiz.first, userLevelGroup))
    }

    fun clearQuizzesPath() {
        quizzesPath.clear()
        quizzesSuggestionsOpened.clear()
        adaptiveSessionId = null
        lastQuizId = null
    }

    /**
     * Returns the live list rather than a copy, so later changes here are visible to the caller.
     */
    fun getQuizzesPath() = quizzesPath

    fun onQuizSuggestionOpened(parentCategory: ApiAdaptiveNextCategory, contentClickedTitle: String?) {
        // A null title is stored as an empty string.
        quizzesSuggestionsOpened.add(Pair(parentCategory, contentClickedTitle ?: ""))
    }

    /**
     * Undoes one step by dropping the latest suggestion and the latest path entry. Once the path
     * is empty, the next getCurrentAdaptiveSessionId call starts a new session id.
     */
    fun onAdaptiveQuizPageClosed() {
        try {
            val lastIndex = quizzesSuggestionsOpened.lastIndex
            if (lastIndex >= 0) quizzesSuggestionsOpened.removeAt(lastIndex)
            if (quizzesPath.lastIndex >= 0) quizzesPath.removeAt(quizzesPath.lastIndex)
            if (quizzesPath.size == 0) {
                adaptiveSessionId = null
                lastQuizId = null
            }
        } catch (e: Exception) {}
    }

    fun getCurrentAdaptiveSessionId(): String? {
        // Created lazily and reused until clearQuizzesPath runs or the path is emptied by closing
        // pages.
        if (adaptiveSessionId == null) adaptiveSessionId = UUID.randomUUID().toString()
        return adaptiveSessionId
    }
}
