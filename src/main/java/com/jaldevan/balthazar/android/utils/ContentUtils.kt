/*
 * A stateless helper for categories and quizzes. It checks content types, looks up icon and avatar
 * media, and works out quiz progress by matching question progressions from
 * IContentProgressionManager against quiz content from ILibraryBookContentDatasource.
 * getQuestionsUnansweredOnly and getShuffledQuestions both start from loadQuizContent and then
 * filter its entries against progression statuses fetched for the whole category.
 * isGlobalResultDimensionsTestFinished uses findDimensionTestParentCategoryForQuiz to find each
 * dimension-test category and adds up their progression counts. The object keeps no fields, so
 * each result is computed from the arguments passed in.
 */
package com.jaldevan.balthazar.android.utils

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Question
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus
import com.jaldevan.balthazar.android.core.model.content.quiz.CompleteQuiz
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizContent
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations
import com.jaldevan.balthazar.android.core.utils.TextUtils

import java.io.File

import timber.log.Timber

object ContentUtils {

    /**
     * Counts only the direct children whose type is QUIZ and does not look inside nested
     * categories. A null category or a null childList gives 0.
     */
    fun countExercices(disciplineCategory: Category?): Int {
        var exercicesCount = 0
        disciplineCategory?.childList?.forEach { child ->
            if (ContentChildType.QUIZ == child.type) {
                exercicesCount++
            }
        }
        return exercicesCount
    }

    /**
     * True only for a non-null category whose content type is DISCIPLINE or DISCIPLINE_SUB_SECTION
     * and whose customerBaseline is not empty according to TextUtils.isEmpty.
     */
    fun isDirectQuizUnderCustomerDiscipline(parentCategory: Category?): Boolean {
        return parentCategory != null &&
                (ContentType.DISCIPLINE == parentCategory.contentType || ContentType.DISCIPLINE_SUB_SECTION == parentCategory.contentType) &&
                !TextUtils.isEmpty(parentCategory.customerBaseline)
    }

    /**
     * Reads the flag from the media info of the category's icon. The result is false when the icon
     * id is empty, when no media info is found, or when the flag is null. The !! dereferences rely
     * on the empty check having already ruled out a missing icon id.
     */
    @Deprecated("Use libraryContentDatasource")
    fun getDoNotForceColorizationForIconValue(category: Category?, contentDatasource: IContentDatasource): Boolean {
        return if (!TextUtils.isEmpty(category?.icon?.id)) {
            val mediaInfo = contentDatasource.getMediaInfo(category!!.icon!!.id)
            mediaInfo?.doNotForceColorization ?: false
        } else {
            false
        }
    }

    /**
     * Same logic as the deprecated overload, but the media comes from getMedia on the library-book
     * datasource.
     */
    fun getDoNotForceColorizationForIconValue(category: Category?, contentDatasource: ILibraryBookContentDatasource): Boolean {
        return if (!TextUtils.isEmpty(category?.icon?.id)) {
            val media = contentDatasource.getMedia(category!!.icon!!.id)
            media?.doNotForceColorization ?: false
        } else {
            false
        }
    }

    /**
     * Because && binds tighter than ||, this is true when the parent is DIMENSION_TEST or
     * VIDEO_RECORDER, or when the quiz is DIMENSION_TEST_QUIZ. Either argument alone is enough,
     * and two nulls give false.
     */
    fun isQuizWithoutCorrectStatus(parentCategory: Category?, quiz: Quiz?): Boolean {
        return parentCategory != null &&
                (ContentType.DIMENSION_TEST == parentCategory.contentType
                        || ContentType.VIDEO_RECORDER == parentCategory.contentType)
                || quiz != null &&
                ContentType.DIMENSION_TEST_QUIZ == quiz.contentType
    }

    /**
     * Walks the quiz's linked parents and looks up only CATEGORY links, inside the library book of
     * categoryResults. It returns the first DIMENSION_TEST category whose non-null appId equals
     * the appId of categoryResults. An unknown quiz, or a null categoryResults, makes the appId
     * match fail, so the result is null.
     */
    fun findDimensionTestParentCategoryForQuiz(contentDatasource: ILibraryBookContentDatasource, quizId: String, categoryResults: Category?): Category? {
        val quiz = contentDatasource.getQuiz(quizId)
        quiz?.linkedParentsList?.forEach { parentChild ->
            if (ContentChildType.CATEGORY == parentChild.type) {
                val category = contentDatasource.getCategory(
                    parentChild.id,
                    inLibraryBookId = categoryResults?.fromLibraryBookId
                )
                if (category != null && ContentType.DIMENSION_TEST == category.contentType
                    && category.appId != null && category.appId == categoryResults?.appId) {
                    return category
                }
            }
        }
        return null
    }

    /**
     * Returns the id of the first quiz in the order given by getCategoryQuizzesChildren, or null
     * when the category has no matching quiz.
     */
    fun getFirstQuizId(contentDatasource: ILibraryBookContentDatasource, category: Category, secondaryQuizType: ContentType?): String? {
        val completeQuizzes = contentDatasource.getCategoryQuizzesChildren(category, secondaryQuizType)
        return if (!completeQuizzes.isEmpty()) {
            completeQuizzes[0].id()
        } else null
    }

    /**
     * A quiz counts as finished when the number of answered progressions equals the size of its
     * question list. Example: 5 questions with 4 answered gives false.
     */
    fun isQuizFinished(contentProgressionManager: IContentProgressionManager, category: Category?,
                       quiz: Quiz?): Boolean {
        if (quiz == null || category == null) {
            return false
        }
        val questionCount = quiz.questionList?.size ?: 0
        // A quiz with no questions, or a null question list, is never treated as finished.
        if (questionCount <= 0) {
            return false
        }

        val answered =
            contentProgressionManager.getQuestionProgressionsForQuiz(category, quiz).count {
                it.isAnswered()
            }

        return answered == questionCount
    }

    /**
     * For each entry, collects the ids of questions whose status is INCORRECT. A null entry uses
     * the progressions of the whole category instead of one quiz. Ids follow the order of the
     * quizzes list. If the entries overlap, for example a null entry together with a quiz, the
     * same id can appear more than once.
     */
    fun getQuestionsIncorrectIds(progressionDatasource: IContentProgressionManager,
                                 category: Category, quizzes: List<Quiz?>): List<String> {

        val questionsIncorrectIds = arrayListOf<String>()
        quizzes.forEach { quiz ->
            val questionProgressions = if (quiz == null) {
                progressionDatasource.getQuestionProgressionsForCategory(category)
            } else {
                progressionDatasource.getQuestionProgressionsForQuiz(category, quiz)
            }
            questionsIncorrectIds.addAll(questionProgressions
                .filter { questionProgression -> QuestionProgressionStatus.INCORRECT == questionProgression.status() }
                .mapNotNull { questionProgression -> questionProgression.content()?.id })
        }

        return questionsIncorrectIds
    }

    /**
     * Keeps CORRECT progressions of the category whose question id appears in questionsIds. The
     * output follows progression order, not the order of questionsIds. Progressions without
     * content are dropped.
     */
    fun getQuestionsCorrectIds(contentProgressionManager: IContentProgressionManager,
                               category: Category, questionsIds: List<String>): List<String> {
        return contentProgressionManager.getQuestionProgressionsForCategory(category)
            .filter { questionProgression ->
                QuestionProgressionStatus.CORRECT == questionProgression.status() &&
                        questionProgression.content()?.id?.let { questionsIds.contains(it) } ?: false
            }.mapNotNull { questionProgression -> questionProgression.content()?.id }
            .toMutableList()
    }

    /**
     * Same filter as getQuestionsCorrectIds, but it keeps any progression for which isAnswered()
     * is true instead of requiring CORRECT.
     */
    fun getQuestionsAnsweredIds(contentProgressionManager: IContentProgressionManager,
                                category: Category, questionsIds: List<String>): List<String> {
        return contentProgressionManager.getQuestionProgressionsForCategory(category)
            .filter { questionProgression ->
                questionProgression.isAnswered() &&
                        questionProgression.content()?.id?.let { questionsIds.contains(it) } ?: false
            }.mapNotNull { questionProgression -> questionProgression.content()?.id }
            .toMutableList()
    }

    fun getQuestionsUnansweredOnly(libraryBookContentDatasource: ILibraryBookContentDatasource,
                                   contentProgressionManager: IContentProgressionManager,
                                   category: Category,
                                   secondaryQuizType: ContentType?,
                                   forQuizOnly: Quiz?
    ): List<QuizContent> {

        val quizzes = loadQuizContent(libraryBookContentDatasource, category, forQuizOnly, secondaryQuizType)
        // Statuses are fetched for the whole category even when forQuizOnly limits the quizzes. A
        // question with no progression entry is never counted as UNANSWERED here.
        val unansweredQuestionsIds = contentProgressionManager.getQuestionProgressionsForCategory(category)
            .filter { questionProgression -> QuestionProgressionStatus.UNANSWERED == questionProgression.status() }
            .mapNotNull { questionProgression -> questionProgression.content()?.id }

        val unansweredQuizzes = arrayListOf<QuizContent>()
        // Only CompleteQuiz entries are handled; any other QuizContent is skipped. Each quiz is
        // rebuilt with only its unanswered questions, and a quiz left with none is dropped.
        quizzes.forEach { quizOrQuestion ->
            if (quizOrQuestion is CompleteQuiz) {
                val unansweredQuestions =
                    quizOrQuestion.questionList.filter { question ->
                        unansweredQuestionsIds.contains(question.id)
                    }
                if (unansweredQuestions.isNotEmpty()) {
                    unansweredQuizzes.add(
                        CompleteQuiz(
                            quizOrQuestion.quiz,
                            unansweredQuestions
                        )
                    )
                }
            }
        }

        return unansweredQuizzes
    }

    // Answered questions come first in their original order, followed by the unanswered ones shuffled
    fun getShuffledQuestions(libraryBookContentDatasource: ILibraryBookContentDatasource,
                             contentProgressionManager: IContentProgressionManager,
                             category: Category,
                             forQuizType: ContentType?,
                             forQuizOnly: Quiz?
    ): List<QuizContent>  {

        val quizzes = loadQuizContent(libraryBookContentDatasource, category, forQuizOnly, forQuizType)
        // Only CORRECT and INCORRECT count as answered, so a question with no progression entry
        // falls into the unanswered group.
        val answeredQuestionsIds = contentProgressionManager.getQuestionProgressionsForCategory(category)
            .filter { questionProgression ->
                QuestionProgressionStatus.INCORRECT == questionProgression.status()
                        || QuestionProgressionStatus.CORRECT == questionProgression.status()
            }
            .mapNotNull { questionProgression -> questionProgression.content()?.id }

        val answeredQuestions = arrayListOf<QuizContent>()
        val unansweredQuestions = arrayListOf<QuizContent>()
        // Each answered question of a CompleteQuiz is wrapped in its own single-question
        // CompleteQuiz, so the result can be ordered one question at a time. A bare Question entry
        // is added unchanged.
        quizzes.forEach { quizOrQuestion ->
            if (quizOrQuestion is CompleteQuiz) {
                val answeredQuizQuestions =
                    quizOrQuestion.questionList.filter { question -> answeredQuestionsIds.contains(question.id()) }
                answeredQuizQuestions.forEach { question ->
                    answeredQuestions.add(
                        CompleteQuiz(
                            quizOrQuestion.quiz,
                            arrayListOf(question)
                        )
                    )
                }
            } else {
                if (quizOrQuestion is Question && answeredQuestionsIds.contains(quizOrQuestion.id())) {
                    answeredQuestions.add(quizOrQuestion)
                }
            }
        }

        // A second pass over the same list collects the complement. Example: quiz A with q1
        // correct and q2, q3 unanswered, plus a bare unanswered q4, gives answered [A:q1] and
        // unanswered [A:q2, A:q3, q4] before the shuffle.
        quizzes.forEach { quizOrQuestion ->
            if (quizOrQuestion is CompleteQuiz) {
                val unansweredQuizQuestions =
                    quizOrQuestion.questionList.filter { question ->
                        !answeredQuestionsIds.contains(question.id())
                    }
                unansweredQuizQuestions.forEach { question ->
                    unansweredQuestions.add(
                        CompleteQuiz(
                            quizOrQuestion.quiz,
                            arrayListOf(question)
                        )
                    )
                }
            } else {
                if (quizOrQuestion is Question && !answeredQuestionsIds.contains(quizOrQuestion.id())) {
                    unansweredQuestions.add(quizOrQuestion)
                }
            }
        }
        // Only the unanswered group is shuffled, using the default random source, so the order
        // differs between calls.
        unansweredQuestions.shuffle()

        // Answered items are added before unanswered ones, which keeps the answered part of the
        // sequence stable.
        val shuffledQuestions = arrayListOf<QuizContent>()
        shuffledQuestions.addAll(answeredQuestions)
        shuffledQuestions.addAll(unansweredQuestions)

        return shuffledQuestions
    }

    /**
     * When forQuizOnly is set, forQuizType is ignored, and the result holds at most one quiz; it
     * is empty if the datasource returns null. Otherwise the result holds the category's
     * complete-quiz children filtered by forQuizType.
     */
    fun loadQuizContent(libraryBookContentDatasource: ILibraryBookContentDatasource,
                        category: Category,
                        forQuizOnly: Quiz?,
                        forQuizType: ContentType?): List<QuizContent> {
        val completeQuizzes = arrayListOf<QuizContent>()
        if (forQuizOnly != null) {
            libraryBookContentDatasource.getCompleteQuizWithQuestions(forQuizOnly)
                ?.let { completeQuizWithQuestions ->
                    completeQuizzes.add(completeQuizWithQuestions)
                }
        } else {
            completeQuizzes.addAll(
                libraryBookContentDatasource.getCategoryCompleteQuizzesChildren(
                    category,
                    forQuizType
                )
            )
        }
        return completeQuizzes
    }

    fun isDimensionTestOrientation(libraryBookContentDatasource: ILibraryBookContentDatasource,
                                   contentDatasource: IContentDatasource, parentCategory: Category?): Boolean {
        return try {
            // The first check is whether the parent discipline's libraryType is ORIENTATION. If
            // not, the category's appId is compared, ignoring case, with the ORIENTATION book id
            // from the app configurations.
            if (parentCategory != null && CategoryLibraryType.ORIENTATION == libraryBookContentDatasource.getParentDiscipline(
                    parentCategory
                )?.libraryType) {
                true
            } else {
                val appId = parentCategory?.appId
                if (appId != null) {
                    val orientationDisciplineBookId =
                        contentDatasource.appConfigurations?.libraryBooksIds()?.get(CategoryLibraryType.ORIENTATION)
                    // A missing configuration or book id makes equals return false.
                    appId.equals(orientationDisciplineBookId, true)
                } else {
                    false
                }
            }
        } catch (e: Exception) {
            Timber.e("Could not check if it is a test from Tests d'orientation")
            false
        }
    }

    /**
     * Counts avatar ids whose media has a non-null mediaGroup and returns true as soon as two are
     * found. Example: for ids [a, b, c] where only a and c have a group, it returns true at c. A
     * null configuration, or fewer than two matches, gives false.
     */
    fun hasAvatarMediasDownloaded(contentDatasource: ILibraryBookContentDatasource, appConfigurations: AppConfigurations?): Boolean {
        var mediasDownloaded = 0
        appConfigurations?.avatardIds()?.forEach { mediaId ->
            val media = contentDatasource.getMedia(mediaId)
            if (media?.mediaGroup != null) {
                mediasDownloaded++
            }
            if (mediasDownloaded >= 2) {
                return true
            }
        }
        return false
    }

    /**
     * True only when every direct child is a Category flagged as annals or essentials. A category
     * with no children gives false.
     */
    fun hasOnlyEssentialsOrAnnals(category: Category, contentDatasource: ILibraryBookContentDatasource): Boolean {
        val subChildren = contentDatasource.getCategoryChildren(category)
        return subChildren.size > 0 && subChildren.count { child ->
            child is Category && (child.isSubDisciplineAnnals || child.isSubDisciplineEssentials)
        } == subChildren.size
    }

    /**
     * A null list gives false. A null contentType matches categories whose own contentType is
     * null.
     */
    fun hasCategoryOfContentType(categories: List<Category>?, contentType: ContentType?): Boolean {
        return categories?.any { contentType == it.contentType } ?: false
    }

    /**
     * Recursive depth-first pre-order walk over childrenCategories: each matching category is
     * added before its matching descendants. A null parent gives an empty list.
     */
    fun getCategoryDescendantsOfType(parentCategory: Category?, type: ContentType): List<Category> {
        val list = arrayListOf<Category>()
        parentCategory?.childrenCategories?.forEach { category ->
            if (type == category.contentType) {
                list.add(category)
            }
            list.addAll(getCategoryDescendantsOfType(category, type))
        }
        return list
    }

    /**
     * Returns null if the category, its icon, the icon id, the media or its file is missing.
     */
    fun getIconFile(category: Category?, contentDatasource: ILibraryBookContentDatasource): File? {
        return category?.icon?.id?.let { id -> contentDatasource.getMediaWithFile(id)?.mediaFile }
    }

    fun isGlobalResultDimensionsTestFinished(category: Category, contentDatasource: ILibraryBookContentDatasource, contentProgressionManager: IContentProgressionManager): Boolean {
        val children = contentDatasource.getCategoryChildren(category)
        // Uses the last child Category of type RESULTS and reads only the first of its post
        // children.
        val resultsCategory =
            children.filter { child -> child is Category }
                .map { child -> child as Category }
                .lastOrNull { child -> ContentType.RESULTS == child.contentType }
        return resultsCategory?.let { childResult ->
            val results = contentDatasource.getCategoryPostChildren(childResult)
            if (results.isNotEmpty()) {
                val result = results[0]
                var numbersToDo = 0
                var numberFinished = 0
                // Each quiz id is mapped to its dimension-test category within this category's
                // library book and appId, and that category's total and completed counts are
                // added. Ids with no matching category add nothing, and a category reached through
                // two ids is counted twice.
                result.quizzesWithDimensions?.forEach { quizId ->
                    findDimensionTestParentCategoryForQuiz(
                        contentDatasource,
                        quizId,
                        category
                    )
                        ?.let {
                            contentProgressionManager.getCategoryContentProgressionForCategory(it)
                                .let { content ->
                                    numbersToDo += content.numberOfContentTotal
                                    numberFinished += content.numberOfContentCompleted()
                                }
                        }
                }
                // Finished only when there is something to do and everything is done. Example:
                // tests at 10/10 and 4/5 give 15 to do and 14 finished, so false.
                numbersToDo > 0 && numbersToDo == numberFinished
            } else {
                false
            }
        } ?: false
    }

    /**
     * Looks only at direct subcategories. True if any of them has one of the six listed content
     * types, including the two video recorder types. An empty list gives false.
     */
    fun containsDisciplineOrSuperDisciplinesOrSectionsOrInterdisciplines(contentDatasource: ILibraryBookContentDatasource, category: Category): Boolean {
        val children =
            contentDatasource.getCategorySubcategories(category)
        return children.any { category ->
            (ContentType.DISCIPLINE == category.contentType
                    || ContentType.DISCIPLINE_SECTION == category.contentType
                    || ContentType.INTERDISCIPLINE == category.contentType
                    || ContentType.SUPER_DISCIPLINE == category.contentType
                    || ContentType.VIDEO_RECORDER == category.contentType
                    || ContentType.VIDEO_RECORDER_RESULT == category.contentType)
        }
    }
}
