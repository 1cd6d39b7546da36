/*
 * Builds the coaching results screen for one library book. On loadResults it gathers finished quiz
 * results on a background dispatcher for three content types, grouped by discipline. Back on the
 * UI scope it sends a global score, radar charts and a top/flop card to the view.
 * doGetQuizFinishedResults turns each discipline into a progression whose correct count is its
 * rounded average percent out of 100, and stores the unrounded average in
 * averageScoreQuizFinished. getGlobalScore averages that field, so the field must be set first.
 * onCardTopFlopClicked sends a tapped chapter to either the annals page or the plain quiz page.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.results

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.CalculationUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class CoachingResultsPresenter(
    private val contentProgressionManager: IContentProgressionManager,
    private val contentDatasource: ILibraryBookContentDatasource,
    internal val libraryBookManager: LibraryBookManager,
    val isMainContentIsSchoolYear: Boolean
) : BaseCoroutinePresenter<CoachingResultsMvp.IView>(), CoachingResultsMvp.IPresenter {

    override fun loadResults() {
        // If uiScope is null nothing loads. The book lookup and the result building run inside
        // withContext(dispatcherBackground), and the view calls after it run on uiScope's context.
        uiScope?.launch {
            val quizResults = withContext(dispatcherBackground) {
                // When isMainContentIsSchoolYear is true the main content book is used, otherwise
                // the book currently displayed.
                val libraryBookId = if (isMainContentIsSchoolYear) libraryBookManager.getMainContentLibraryBookId() else libraryBookManager.getCurrentLibraryBookDisplayed()
                getAllFinishedQuizResults(libraryBookId)
            }
            view?.displayGlobalScore(getGlobalScore(quizResults))
            // Only content types with more than two disciplines are charted. A type with 3
            // disciplines is kept and one with 2 is dropped; if none remain, the card is hidden.
            val quizzesResultsRadarCharts = quizResults.filter { stringCategoryWithIconContentProgressionMap ->
                stringCategoryWithIconContentProgressionMap.value.size > 2
            }
            if(quizzesResultsRadarCharts.isNotEmpty()) view?.displayRadarChartsResults(quizzesResultsRadarCharts)
            else view?.hideRadarChartsCard()

            // This uses the unfiltered results, so chapters from types with one or two disciplines
            // still compete for top and flop.
            getTopAndFlop(quizResults)
        }
    }

    override fun onCardTopFlopClicked(chapter: CategoryWithIconContentProgression) {
        // A chapter without a category does nothing. An annals chapter without a parent category
        // falls through to openQuizPage.
        chapter.category?.category?.let { category ->
            val parentCategory = chapter.parentCategory
            if ((ContentType.ANNALS == chapter.getContentType()) && (parentCategory != null)) {
                view?.openAnnalsQuizPage(parentCategory, contentDatasource.getQuiz(category.id()))
            } else {
                view?.openQuizPage(category)
            }
        }
    }

    internal fun getAllFinishedQuizResults(libraryBookId: String?): Map<Category, MutableMap<String, CategoryWithIconContentProgression>> {
        val quizzesResults = mutableMapOf<Category, MutableMap<String, CategoryWithIconContentProgression>>()
        // mutableMapOf keeps insertion order, so result entries follow this list. A type is left
        // out when it has no first category or no finished results, so the map may be empty.
        val contentTypes = listOf(ContentType.COURSE_AND_QUIZ, ContentType.TESTING, ContentType.EXAM)
        contentTypes.forEach { everyContentType ->
            val firstCategoryOfContentType =
                contentDatasource.getFirstCategoryOfContentTypeForLibraryBook(contentType = everyContentType, libraryBookId = libraryBookId)
            if (firstCategoryOfContentType != null) {
                val resultsForEveryContent = doGetQuizFinishedResults(libraryBookId, everyContentType)
                if (resultsForEveryContent.isNotEmpty()) {
                    quizzesResults[firstCategoryOfContentType] = resultsForEveryContent
                }
            }
        }
        return quizzesResults
    }

    private fun doGetQuizFinishedResults(libraryBookId: String?, contentType: ContentType): MutableMap<String, CategoryWithIconContentProgression> {
        val quizResultsByDiscipline = if (ContentType.COURSE_AND_QUIZ == contentType) {
            // Course-and-quiz results come from one progression query. The other two types use the
            // training query filtered by content type.
            contentProgressionManager.getCourseAndQuizResultsByDiscipline(libraryBookId).toMutableMap()
        } else {
            contentProgressionManager.getTrainingQuizResultsByDiscipline(libraryBookId, contentType)
        }
        val finishedQuizResults = mutableMapOf<String, CategoryWithIconContentProgression>()
        quizResultsByDiscipline.forEach { (key, value) ->
            val finishedChildren = value.childrenCategoryProgressions.filter { it.isFinished() }
            val averageScorePercent = getAverageScorePercent(finishedChildren)
            // For an average of 66.4 the rounded score is 66, giving 66 correct, 34 incorrect and
            // a total of 100.
            val scorePercent = averageScorePercent.roundToInt()
            val newContentProgression = CategoryWithIconContentProgression(
                category = value.category,
                numberOfContentCorrect = scorePercent,
                numberOfContentIncorrect = 100 - scorePercent,
                numberOfContentTotal = 100,
                childrenCategoryProgressions = finishedChildren,
                parentCategory = value.parentCategory,
                elapsedTime = value.elapsedTime
            )
            // Holds the unrounded average so getGlobalScore can average it, while the correct and
            // incorrect counts carry the rounded percent out of 100.
            newContentProgression.averageScoreQuizFinished = averageScorePercent
            if (newContentProgression.childrenCategoryProgressions.isNotEmpty()) {
                finishedQuizResults[key] = newContentProgression
            }
        }
        return finishedQuizResults
    }

    private fun getAverageScorePercent(childrenProgressions: List<CategoryWithIconContentProgression>): Float {
        // The -1f returned for an empty list never reaches the results, because such disciplines
        // are skipped by the caller.
        return if (childrenProgressions.isNotEmpty()) {
            var total = 0
            childrenProgressions.forEach { childProgression ->
                total += CalculationUtils.getScore(childProgression)
            }
            // The integer total is divided by the integer count before the float conversion.
            // Scores 70 and 75 give 145 / 2 = 72, which becomes 72.0.
            total / childrenProgressions.size * 1f
        } else {
            -1f
        }
    }

    /**
     * Returns -1f when there are no results. Otherwise it returns the mean of
     * averageScoreQuizFinished over every discipline of every content type; 80.0 and 65.5 give
     * 72.75.
     */
    private fun getGlobalScore(quizResults: Map<Category, MutableMap<String, CategoryWithIconContentProgression>>): Float {
        val progressionsByDiscipline = quizResults.values.flatMap { it.values }
        return if (progressionsByDiscipline.isNotEmpty()) {
            var total = 0.0
            progressionsByDiscipline.forEach { progressionByDiscipline ->
                total += progressionByDiscipline.averageScoreQuizFinished.toDouble()
            }
            (1f * total / progressionsByDiscipline.size).toFloat()
        } else {
            -1f
        }
    }

    private fun getTopAndFlop(quizzesByDisciplineResults: Map<Category, MutableMap<String, CategoryWithIconContentProgression>>) {
        val quizzesByDiscipline = quizzesByDisciplineResults.values.flatMap { it.values }.toList()
        val quizzesByChapterResultsList = quizzesByDiscipline.flatMap { quizCategory -> quizCategory.childrenCategoryProgressions }.toList()
        val quizzesByChapterFinishedResults = quizzesByChapterResultsList.filter { it.isFinished() }
        // On equal scores maxByOrNull and minByOrNull keep the first chapter in discipline order.
        val scoreHigh = quizzesByChapterFinishedResults.maxByOrNull { it.getScore() }
        val scoreLow = quizzesByChapterFinishedResults.minByOrNull { it.getScore() }
        // The card needs both a best and a worst chapter, and the best chapter's category id must
        // be non-null and differ from the worst's. With a single finished chapter both are the
        // same object, so the card is hidden.
        val displayCard = scoreHigh != null && scoreLow != null && scoreHigh.category?.category?.id()?.let { it != scoreLow.category?.category?.id } == true

        if (displayCard) {
            view?.displayTopAndFlopCard(scoreHigh!!, scoreLow!!)
        } else {
            view?.hideTopAndFlopCard()
        }
    }

    private fun getCompletionByDiscipline(
        quizzesByDisciplineResults: MutableMap<String, CategoryWithIconContentProgression>,
        coursesByDisciplineResults: MutableMap<String, CategoryWithIconContentProgression>
    ): List<CategoryWithIconContentProgression> {
        // Merges course and quiz counts into one completion progression per discipline key.
        val completionsByDiscipline = HashMap<String, CategoryWithIconContentProgression>()

        //add courses
        coursesByDisciplineResults.map {
            completionsByDiscipline[it.key] = it.value
        }

        //add quizzes
        quizzesByDisciplineResults.map {
            // A quiz discipline with no course entry starts from 0 completed out of 0.
            val completedCourses = completionsByDiscipline[it.key]?.numberOfContentCompleted() ?: 0
            val completedCoursesTotal = completionsByDiscipline[it.key]?.numberOfContentTotal ?: 0

            // A quiz counts as completed only when its completed count equals its total.
            val completedQuizzes = it.value.childrenCategoryProgressions.count { quiz -> quiz.numberOfContentCompleted() == quiz.numberOfContentTotal }
            val completedQuizzesTotal = it.value.childrenCategoryProgressions.size
            // Given 3 of 5 courses and 2 of 4 quizzes completed, this gives 5 correct and a total
            // of 9, with no children.
            val completionQuizzes = CategoryWithIconContentProgression(
                category = it.value.category,
                numberOfContentCorrect = completedCourses + completedQuizzes,
                numberOfContentIncorrect = 0,
                numberOfContentTotal = completedCoursesTotal + completedQuizzesTotal,
                childrenCategoryProgressions = null,
                parentCategory = it.value.parentCategory
            )

            // This replaces the course-only entry. Disciplines that have courses but no quizzes
            // keep their course progression unchanged.
            completionsByDiscipline[it.key] = completionQuizzes

        }

        val completion = completionsByDiscipline.values
        // Orders disciplines by completion progression, highest first.
        return completion.toList().sortedByDescending { it.getCompletionProgression() }
    }
}
