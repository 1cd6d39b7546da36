/*
 * Declares the storage contract for a learner's progress through categories, quiz types, quizzes,
 * questions, exams and chapter checks, and for per-discipline result summaries. Read methods take
 * a category, quiz or sponsor info id as the scope, and matching reset and update methods change
 * progress in that same scope. A separate temporary question progression set needs no category or
 * quiz and can be read, updated, listed and cleared on its own. Quiz retry modes are saved and
 * read by quiz id, together with the question ids marked incorrect for the retry.
 */
package com.jaldevan.balthazar.android.core.datasources.storage

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.core.model.content.progression.ChapterCheckProgression
import com.jaldevan.balthazar.android.core.model.content.progression.ChapterCheckProgressionStatus
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgression
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgressionStatus
import com.jaldevan.balthazar.android.core.model.content.progression.Progression
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgression
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode

interface IContentProgressionManager {

    /* Main methods */

    fun resetLocalProgressions()
    /**
     * Returns one progression per quiz type within the chapter, where the methods below return a
     * single progression for one scope.
     */
    fun getCategoryContentProgressionByQuizType(chapterCategory: Category): List<CategoryContentProgression>
    /**
     * The return type is non-null even though the category may be null, so an implementation must
     * produce a progression value for a missing category rather than null.
     */
    fun getCategoryContentProgressionForCategory(chapterCategory: Category?): CategoryContentProgression
    fun getCategoryContentProgressionForQuizType(chapterCategory: Category?, quizContentType: ContentType?): CategoryContentProgression
    fun getCategoryContentProgressionForQuiz(chapterCategory: Category?, quiz: Quiz?): CategoryContentProgression
    /**
     * Nullable result: callers must handle a category with no stored exam progression.
     */
    fun getExamProgression(examCategory: Category?): ExamProgression?
    fun getQuestionProgression(question: Question?, parentCategory: Category?, quiz: Quiz?): QuestionProgression?
    fun getQuestionProgressionForJobTest(question: Question?, parentSponsorInfoId: String?, quiz: Quiz?): QuestionProgression?
    fun getQuestionProgressionsForCategory(parentCategory: Category): List<QuestionProgression>
    /**
     * The quiz may be null while the category is required, so the category alone is enough to pick
     * a scope here.
     */
    fun getQuestionProgressionsForQuiz(parentCategory: Category, quiz: Quiz?): List<QuestionProgression>
    fun getQuestionProgressionsForSponsorInfo(sponsorinfoId: String?, quiz: Quiz?): List<QuestionProgression>
    /**
     * Pairs with setNewChapterCheckState, which writes the status this method reads back.
     */
    fun getChapterCheckProgression(chapterCategory: Category?): ChapterCheckProgression?
    fun setNewChapterCheckState(chapterCategory: Category?, newStatus: ChapterCheckProgressionStatus)
    fun resetQuestionsInDimensionTest(parentCategory: Category?)
    /**
     * The quiz id is non-null here, while the sponsor info id may be null.
     */
    fun resetQuestionsInJobTest(sponsorInfoId: String?, quizId: String)
    /**
     * One overload resets an explicit list of question ids, and the next resets by content type
     * under the same category.
     */
    fun resetQuestions(parentCategory: Category?, questionIds: List<String>)
    fun resetQuestions(parentCategory: Category?, quizContentType: ContentType?)
    fun resetExamProgression(parentCategory: Category?)
    fun resetQuestionsForQuiz(parentCategory: Category?, quiz: Quiz?)
    /**
     * The status may be null but the elapsed time is a plain Int, so a value must always be
     * passed.
     */
    fun updateExamProgression(contentAppId: String?, parentCategory: Category?, newStatus: ExamProgressionStatus?, newTimeElapsed: Int)
    /**
     * Both overloads store nothing without a question and a context, and differ only in whether
     * the context is a Category or a ContentChild.
     */
    fun updateQuestionProgression(contentAppId: String?, question: Question?, categoryContext: Category?, newStatus: QuestionProgressionStatus?, questionAnsweredIndexes: MutableList<Int>, quiz: Quiz?)
    /**
     * Same as the overload above, but the context is a ContentChild.
     */
    fun updateQuestionProgression(contentAppId: String?, question: Question?, context: ContentChild?, newStatus: QuestionProgressionStatus?, questionAnsweredIndexes: MutableList<Int>, quiz: Quiz?)
    /**
     * Temporary progressions are keyed by the question alone, with no category or quiz context.
     */
    fun getTemporaryQuestionProgression(question: Question?): QuestionProgression?
    fun updateTemporaryQuestionProgression(question: Question?, newStatus: QuestionProgressionStatus?, questionAnsweredIndexes: MutableList<Int>)
    /**
     * Typed as the Progression supertype rather than QuestionProgression, and mutable.
     */
    fun getTemporaryQuestionProgressionList(): MutableList<Progression>
    fun clearTemporaryQuestionsProgression()
    fun getQuizzesResultsForDiscipline(disciplineCategory: Category?, chapterCategories: MutableList<Category>): MutableList<CategoryWithIconContentProgression>
    /**
     * Maps are keyed by String, one entry for each result in the library book.
     */
    fun getCourseAndQuizResultsByDiscipline(libraryBookId: String?): MutableMap<String, CategoryWithIconContentProgression>
    fun getGlobalCourseChaptersCheckedByDiscipline(libraryBookId: String): MutableMap<String, CategoryWithIconContentProgression>
    /**
     * ignoreCachedResults asks for results to be rebuilt rather than reused, and
     * invalidateCachedContentResults below drops any reused results for every caller.
     */
    fun getGlobalQuizResultsByDiscipline(libraryBookId: String?, ignoreCachedResults: Boolean): Map<String, CategoryWithIconContentProgression>
    fun getTrainingQuizResultsByDiscipline(libraryBookId: String?, contentType: ContentType): Map<String, CategoryWithIconContentProgression>
    /**
     * The ids returned here are the same kind of list that saveQuizRetryMode stores as
     * incorrectQuestionIdsForRetry.
     */
    fun getIncorrectIdsForQuizRetry(quizId: String): List<String?>
    fun saveQuizRetryMode(
        quizId: String?,
        retryModeName: QuizRetryMode,
        incorrectQuestionIdsForRetry: List<String?>?
    )
    /**
     * Null when no retry mode was saved for the quiz.
     */
    fun getSavedQuizRetryMode(quizId: String): QuizRetryMode?
    fun invalidateCachedContentResults()
}
