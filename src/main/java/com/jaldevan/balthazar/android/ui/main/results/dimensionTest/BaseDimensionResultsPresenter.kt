/*
 * Scores dimension tests from saved answer progress. For each quiz listed on a post,
 * buildDimensionsCountMapForPost finds its parent category or sponsor entry and loads the quiz.
 * Each matching question progression then adds the weight of its selected choice to a count kept
 * per dimension id. After that, the quiz's dimensions become percentages of each dimension's max.
 * The caller supplies both maps, and they are shared across every quiz of the post, so counts
 * build up. toScoreRawByDimension then pairs each scored dimension with its raw count. The view
 * and a main-thread coroutine scope exist between attachView and detachView.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.Progression
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression
import com.jaldevan.balthazar.android.core.model.content.quiz.Dimension
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BaseDimensionResultsPresenter<T : Mvp.IView> : Mvp.IPresenter<T> {

    protected var view: T? = null
    @Suppress("LeakingThis")
    val job = Job()
    /**
     * This scope is tied to job, so detachView cancels every coroutine launched in it. A coroutine
     * launched after detaching is cancelled at once, because the job stays cancelled.
     */
    @Suppress("LeakingThis")
    val uiScope = CoroutineScope(Dispatchers.Main + job)

    override fun attachView(view: T) {
        this.view = view
    }

    override fun detachView() {
        job.cancel()
        this.view = null
    }


    fun buildDimensionsCountMapForPost(post: Post, contentDatasource: ILibraryBookContentDatasource,
                                       contentProgressionManager: IContentProgressionManager,
                                       dimensionsWeightCounterMap: MutableMap<String, Int>,
                                       dimensionsResultMap: MutableMap<Dimension, Float>)
    {
        // A post with no dimension quizzes leaves both maps untouched.
        val quizzesWithDimensions = post.quizzesWithDimensions ?: return
        for (quizId in quizzesWithDimensions)
        {
            // The category map wins. Once it holds any entry, the sponsor map is never read, and a
            // quiz id missing from the category map is skipped.
            if (!post.quizzesWithDimensionTestParentCategory.isNullOrEmpty())
            {
                val category = post.quizzesWithDimensionTestParentCategory!![quizId]
                if (category != null) {
                    processQuizWithDimension(quizId, category, dimensionsWeightCounterMap,
                            dimensionsResultMap, contentDatasource, contentProgressionManager)
                }
            }
            else if (!post.quizzesWithDimensionTesttParentSponsors.isNullOrEmpty())
            {
                // The value found here picks the processQuizWithDimension overload that matches
                // its type.
                val category = post.quizzesWithDimensionTesttParentSponsors!![quizId]
                if (category != null) {
                    processQuizWithDimension(quizId, category, dimensionsWeightCounterMap,
                            dimensionsResultMap, contentDatasource, contentProgressionManager)
                }
            }
        }
    }

    fun processQuizWithDimension(quizId: String?, parentDimensionTestCategory: Category,
                                 dimensionsCountMap: MutableMap<String, Int>,
                                 dimensionsResultMap: MutableMap<Dimension, Float>,
                                 contentDatasource: ILibraryBookContentDatasource,
                                 contentProgressionManager: IContentProgressionManager)
    {
        // Process progression on questions
        val quiz = contentDatasource.getQuiz(quizId)
        val quizQuestionIds = quiz?.questionList?.map { question -> question.id }
        if (quizQuestionIds != null)
        {
            // Only progressions whose content id is one of this quiz's question ids are counted.
            // Any other entries returned are ignored.
            val questionProgressions = contentProgressionManager
                    .getQuestionProgressionsForQuiz(parentDimensionTestCategory, quiz)
            for (questionProgression in questionProgressions)
            {
                if (quizQuestionIds.contains(questionProgression.content()?.id))
                {
                    processQuestionProgression(questionProgression, dimensionsCountMap,
                            contentDatasource)
                }
            }
        }

        // This runs even when the quiz or its questions are missing, and a null quiz adds nothing.
        // dimensionsCountMap still holds counts from earlier quizzes, so each call rewrites this
        // quiz's dimensions from the running totals.
        fillDimensionsResultMap(quiz, dimensionsCountMap, dimensionsResultMap)
    }

    private fun fillDimensionsResultMap(quiz: Quiz?, dimensionsCountMap: MutableMap<String, Int>,
                                        dimensionsResultMap: MutableMap<Dimension, Float>)
    {
        // Build result
        quiz?.dimensionsList?.let { quizDimensions ->
            for (dimension in quizDimensions) {
                val dimensionCount = dimensionsCountMap[dimension.id]
                if (dimensionCount != null) {
                    // The score is a percentage of the dimension's max. For example, a count of 6
                    // with a max of 12 gives 50f, and a count above the max gives more than 100.
                    dimensionsResultMap[dimension] = dimensionCount.toFloat() * 100F / dimension.max
                } else {
                    // A dimension that no selected choice pointed to scores 0.
                    dimensionsResultMap[dimension] = 0f
                }
            }
        }
    }

    /**
     * This is the sponsor version of the public overload. The steps are the same, but progressions
     * are looked up by sponsor id instead of by category.
     */
    private fun processQuizWithDimension(quizId: String?, sponsorinfoId: String,
                                 dimensionsCountMap: MutableMap<String, Int>,
                                 dimensionsResultMap: MutableMap<Dimension, Float>,
                                 contentDatasource: ILibraryBookContentDatasource,
                                 contentProgressionManager: IContentProgressionManager)
    {
        // Process progression on questions
        val quiz = contentDatasource.getQuiz(quizId)
        val quizQuestionIds = quiz?.questionList?.map { question -> question.id }
        if (quizQuestionIds != null)
        {
            val questionProgressions = contentProgressionManager
                    .getQuestionProgressionsForSponsorInfo(sponsorinfoId, quiz)
            for (questionProgression in questionProgressions)
            {
                if (quizQuestionIds.contains(questionProgression.content()?.id))
                {
                    processQuestionProgression(questionProgression, dimensionsCountMap,
                            contentDatasource)
                }
            }
        }

        fillDimensionsResultMap(quiz, dimensionsCountMap, dimensionsResultMap)
    }

    private fun processQuestionProgression(questionProgression: Progression,
                                    dimensionsCountMap: MutableMap<String, Int>,
                                    contentDatasource: ILibraryBookContentDatasource)
    {
        // Progressions of other types are ignored, and so are questions the datasource cannot
        // find.
        val questionProgression = questionProgression as? QuestionProgression ?: return
        val question = contentDatasource.getQuestion(questionProgression.content()?.id) ?: return
        val questionChoices = question.choices
        val answerIndexes = questionProgression.questionsAnsweredIndexes()
        // Last non-negative answered index, first choice by default
        val choiceIndex = answerIndexes.lastOrNull { i -> i >= 0 } ?: 0
        // For example, answered indexes [1, 3, -1] select choice 3, while [-1] or an empty list
        // select choice 0.
        val selectedChoice = questionChoices[choiceIndex]

        // A choice without a dimension id adds nothing.
        if (!selectedChoice.dimensionId.isNullOrEmpty())
        {
            if (dimensionsCountMap[selectedChoice.dimensionId!!] == null)
            {
                dimensionsCountMap[selectedChoice.dimensionId!!] = 0
            }
            // Adds the choice weight to the running count. For example, an existing 4 plus a
            // weight of 2 gives 6.
            dimensionsCountMap[selectedChoice.dimensionId!!] = dimensionsCountMap[selectedChoice.dimensionId!!]!! + selectedChoice.weight
        }
    }

    /**
     * Pairs each dimension in the result map with its raw total weight from the count map, looked
     * up by dimension id. A dimension that no choice counted toward gets 0, and ids found only in
     * the count map are left out.
     */
    fun toScoreRawByDimension(dimensionsResultMap: Map<Dimension, Float>,
                              dimensionsWeightCounterMap: Map<String, Int>) : HashMap<Dimension, Int>
    {
        val scoreRawByDimension = HashMap<Dimension, Int>()
        for (dimensionResult in dimensionsResultMap)
        {
            val dimension = dimensionResult.key
            val dimensionWeight = dimensionsWeightCounterMap[dimension.id]
            if (dimensionWeight != null)
            {
                scoreRawByDimension[dimension] = dimensionWeight
            }
            else
            {
                scoreRawByDimension[dimension] = 0
            }
        }
        return scoreRawByDimension
    }
}
