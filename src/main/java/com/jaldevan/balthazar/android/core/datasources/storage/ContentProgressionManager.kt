/*
 * Computes and records a learner's quiz, exam and chapter-check progressions for library book
 * content by joining the content tree from the library datasource with progression records held by
 * the dynamic content manager. Read methods look up quizzes and questions, fetch the matching
 * progressions and fold them into total, correct and incorrect counts per chapter, per exercise
 * type and per discipline. Write methods have the dynamic content manager build each new
 * progression, then hand it to postOrPutProgression, which queues it for synchronisation and, when
 * syncing is on, posts the whole pending queue through the network manager. A per-discipline
 * results cache is filled by getGlobalQuizResultsByDiscipline and cleared whenever a question
 * progression is written or all progressions are reset. A separate in-memory list holds temporary
 * answers, which this class neither stores nor queues.
 */
package com.jaldevan.balthazar.android.core.datasources.storage

import android.util.Log

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.MultiProgressionCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.content.ContentChild
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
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
import com.jaldevan.balthazar.android.core.model.error.Error

/**
 * Instances are built only through getInstance, and the four collaborators are kept for the
 * instance's whole life. syncProgressions decides whether each write also posts the pending queue
 * to the network, or only adds to that queue.
 */
class ContentProgressionManager private constructor(
    private val contentDatasource: ILibraryBookContentDatasource,
    private val progressionDatabaseManager: IDynamicContentManager,
    private val networkManager: NetworkManager,
    private val syncProgressions: Boolean
) : IContentProgressionManager {

    companion object {

        /**
         * Holds the instance built by the first getInstance call, typed as the interface so
         * callers only see IContentProgressionManager.
         */
        private var sInstance: IContentProgressionManager? = null

        fun getInstance(
            contentDatasource: ILibraryBookContentDatasource,
            dynamicContentManager: IDynamicContentManager,
            networkManager: NetworkManager,
            syncProgressions: Boolean
        ): IContentProgressionManager {
            // Only the first call uses its arguments. Later calls return the existing instance
            // even when they pass a different datasource, manager or sync flag, so settings cannot
            // be changed by calling again.
            if (sInstance == null) {
                sInstance =
                    ContentProgressionManager(
                        contentDatasource,
                        dynamicContentManager,
                        networkManager,
                        syncProgressions
                    )
            }
            return sInstance as IContentProgressionManager
        }
    }

    /*
    TEMPORARY RESULTS AND PROGRESSION
     */

    private val temporaryQuestionProgressionList = mutableListOf<Progression>()

    /**
     * Global results keyed by discipline id, as last built by getGlobalQuizResultsByDiscipline
     * when it was not told to ignore the cache. Null means nothing is cached;
     * invalidateCachedContentResults sets it back to null. getQuizzesResultsForDiscipline reuses
     * chapter entries from it.
     */
    private var cachedGlobalResultsByDiscipline: MutableMap<String, CategoryWithIconContentProgression>? =
        null

    /**
     * The library book id whose results are held in cachedGlobalResultsByDiscipline.
     */
    private var cachedGlobalResultsLibraryBookId: String? = null

    /*
    QUESTION PROGRESSION
     */

    override fun getQuestionProgressionsForCategory(parentCategory: Category): List<QuestionProgression> {
        // Questions are reached through the quizzes under the category: the quiz ids become the
        // parents to search, and the category itself is the context.
        val quizzesForCategory =
            contentDatasource.getCategoryQuizzesChildren(parentCategory)
        // Quizzes with a null id are dropped so they add no parent to the query.
        val quizzesIdsForCategory = quizzesForCategory.mapNotNull { it.id() }
        val parentContentChild = ContentChild(parentCategory)
        // Only question progressions are kept; any other progression type found under these
        // parents is discarded, and a null answer from the manager becomes an empty list.
        return progressionDatabaseManager.getProgressionsForParentsOrContext(
            quizzesIdsForCategory,
            parentContentChild
        )?.filterIsInstance<QuestionProgression>() ?: emptyList()
    }

    override fun getQuestionProgressionsForQuiz(
        parentCategory: Category,
        quiz: Quiz?
    ): List<QuestionProgression> {
        // A missing quiz widens the query to every quiz under the category rather than returning
        // nothing.
        if (quiz == null) {
            return getQuestionProgressionsForCategory(parentCategory)
        }

        val parentContentChild = ContentChild(parentCategory)
        // Ids of the questions currently in the quiz, used below so that progressions stored under
        // this quiz for questions no longer in its list are left out. Questions with a null id are
        // skipped.
        val quizQuestionsIds = quiz.questionList.mapNotNull { it.id }
        return progressionDatabaseManager.getProgressionsForParentsOrContext(
            listOf(quiz.id()),
            parentContentChild
        )?.filterIsInstance<QuestionProgression>()?.filter {
            quizQuestionsIds.contains(it.content()?.id)
        } ?: emptyList()
    }

    override fun getQuestionProgressionsForSponsorInfo(
        sponsorinfoId: String?,
        quiz: Quiz?
    ): List<QuestionProgression> {
        // Both the sponsor id and the quiz are needed to build the query, so either one missing
        // yields an empty list.
        if (quiz == null || sponsorinfoId == null) {
            return emptyList()
        }

        // The context here is the sponsor, not a category, so these progressions stay apart from
        // those recorded for the same quiz inside a chapter. Unlike
        // getQuestionProgressionsForQuiz, no filtering by the quiz's current questions is done.
        val parentContentChild = ContentChild(sponsorinfoId, ContentChildType.SPONSOR)
        return progressionDatabaseManager.getProgressionsForParentsOrContext(
            listOf(quiz.id()),
            parentContentChild
        )?.filterIsInstance<QuestionProgression>() ?: emptyList()
    }


    /*
    NUMBER OF CORRECT AND INVALID QUESTIONS
     */

    override fun getCategoryContentProgressionForCategory(chapterCategory: Category?): CategoryContentProgression {
        // Counts every question under the category whatever the quiz type, since
        // buildContentProgression is given a null type.
        val chapterQuizzes = contentDatasource.getCategoryQuizzesChildren(chapterCategory)
        // Quizzes with a null id all share the empty key and associate keeps the last of them, so
        // at most one such quiz can be counted.
        val chapterQuizzesMapById =
            chapterQuizzes.associate { Pair(it.id() ?: "", it) }
        val parentContextContentChild =
            ContentChild(chapterCategory)
        val allQuestionProgressionsList =
            progressionDatabaseManager.getProgressionsForParentsOrContext(
                chapterQuizzesMapById.keys.toList(),
                parentContextContentChild
            )
        // Keyed by question id. When several progressions share a question id, associate keeps the
        // last one, so that one decides the count. A progression with no content id lands under
        // the empty key and matches no real question.
        val allQuestionProgressionsListAsMap = allQuestionProgressionsList?.associate {
            Pair(it.content()?.id ?: "", it)
        } ?: emptyMap()
        // Passing the preloaded map makes buildContentProgression walk chapterCategory.childList
        // instead of asking the datasource for quizzes again.
        return buildContentProgression(
            chapterCategory,
            chapterQuizzesMapById,
            allQuestionProgressionsListAsMap,
            null
        )
    }

    override fun getCategoryContentProgressionForQuiz(
        chapterCategory: Category?,
        quiz: Quiz?
    ): CategoryContentProgression {
        val quizContentId = quiz?.id()
        // A quiz without an id cannot be looked up, so it falls back to the whole-category count,
        // just like a null quiz.
        if (quiz == null || quizContentId == null) {
            return getCategoryContentProgressionForCategory(chapterCategory)
        }

        // For simplicity, build a map with only the quiz we're interested in
        val chapterQuizzesMapById = mapOf(quizContentId to quiz)
        val parentContextContentChild =
            ContentChild(chapterCategory)
        val allQuestionProgressionsList =
            progressionDatabaseManager.getProgressionsForParentsOrContext(
                chapterQuizzesMapById.keys.toList(),
                parentContextContentChild
            )
        val allQuestionProgressionsListAsMap = allQuestionProgressionsList?.associate {
            Pair(it.content()?.id ?: "", it)
        } ?: emptyMap()
        // The single-quiz map is still matched against chapterCategory.childList, so the quiz is
        // counted only if the category lists it as a QUIZ child under the same id; with a null
        // category the total is 0.
        return buildContentProgression(
            chapterCategory,
            chapterQuizzesMapById,
            allQuestionProgressionsListAsMap,
            null
        )
    }

    /**
     * Gathers the same data as getCategoryContentProgressionForCategory, but the private overload
     * below splits the counts into one result per exercise type.
     */
    override fun getCategoryContentProgressionByQuizType(chapterCategory: Category): List<CategoryContentProgression> {
        val chapterQuizzes = contentDatasource.getCategoryQuizzesChildren(chapterCategory)
        val chapterQuizzesMapById =
            chapterQuizzes.associate { Pair(it.id() ?: "", it) }

        val parentContextContentChild =
            ContentChild(chapterCategory)
        val allQuestionProgressionsList =
            progressionDatabaseManager.getProgressionsForParentsOrContext(
                chapterQuizzesMapById.keys.toList(),
                parentContextContentChild
            )
        val allQuestionProgressionsListAsMap = allQuestionProgressionsList?.associate {
            Pair(it.content()?.id ?: "", it)
        } ?: emptyMap()
        return getCategoryContentProgressionByQuizType(
            chapterCategory,
            chapterQuizzesMapById,
            allQuestionProgressionsListAsMap
        )
    }

    /**
     * Counts only questions in quizzes of the given content type; a null type counts all quizzes,
     * exactly as getCategoryContentProgressionForCategory does.
     */
    override fun getCategoryContentProgressionForQuizType(
        chapterCategory: Category?,
        quizContentType: ContentType?
    ): CategoryContentProgression {
        val chapterQuizzes = contentDatasource.getCategoryQuizzesChildren(chapterCategory)
        val chapterQuizzesMapById =
            chapterQuizzes.associate { Pair(it.id() ?: "", it) }

        val parentContextContentChild =
            ContentChild(chapterCategory)
        val allQuestionProgressionsList =
            progressionDatabaseManager.getProgressionsForParentsOrContext(
                chapterQuizzesMapById.keys.toList(),
                parentContextContentChild
            )
        val allQuestionProgressionsListAsMap = allQuestionProgressionsList?.associate {
            Pair(it.content()?.id ?: "", it)
        } ?: emptyMap()
        return buildContentProgression(
            chapterCategory,
            chapterQuizzesMapById,
            allQuestionProgressionsListAsMap,
            quizContentType
        )
    }

    /*
        Build a CategoryContentProgression for each ContentType : Exercice, SecondaryExercice, etc ...
     */
    private fun getCategoryContentProgressionByQuizType(
        chapterCategory: Category,
        chapterQuizzes: Map<String, Quiz>,
        progressionsByContentId: Map<String, Progression>
    ): List<CategoryContentProgression> {
        val result = mutableListOf<CategoryContentProgression>()
        // The five exercise types are tried in this fixed order, which is also the order of the
        // returned list. Quizzes of any other type are never counted here.
        val quizTypes = listOf(
            ContentType.EXERCISE,
            ContentType.SECONDARY_EXERCICE,
            ContentType.THIRD_EXERCICE,
            ContentType.FOURTH_EXERCICE,
            ContentType.FIFTH_EXERCICE
        )
        for (quizType in quizTypes) {
            val progression = buildContentProgression(
                chapterCategory,
                chapterQuizzes,
                progressionsByContentId,
                quizType
            )
            // Types with no questions in this chapter are left out, so the list can be shorter
            // than five or empty. Example: a chapter whose quizzes are only EXERCISE and
            // THIRD_EXERCICE yields two entries, in that order.
            if (progression.numberOfContentTotal > 0) {
                result.add(progression)
            }
        }
        return result
    }


    /**
     * Turns a list of question ids into counts. The total is the number of ids, so an id listed in
     * two quizzes counts twice, and only answered question progressions add to the correct or
     * incorrect counts.
     */
    private fun buildContentProgression(
        chapterCategory: Category?,
        preloadedQuizzes: Map<String, Quiz>?,
        progressionsByContentId: Map<String, Progression>,
        quizType: ContentType?
    ): CategoryContentProgression {
        val questionsIdsForQuiz = getQuestionsIdsForQuiz(
            preloadedQuizzes,
            chapterCategory,
            quizType
        )
        val numberOfContentTotal = questionsIdsForQuiz.size
        var numberOfQuestionsCorrect = 0
        var numberOfQuestionsIncorrect = 0

        questionsIdsForQuiz.forEach { questionId ->
            val questionProgression = progressionsByContentId[questionId]

            // Progressions of other types, or questions not yet answered, leave both counters
            // untouched, so total minus correct minus incorrect is the number of questions still
            // open.
            if (questionProgression is QuestionProgression && questionProgression.isAnswered()) {

                // Example: ids q1 to q5 with q1 and q2 CORRECT, q3 INCORRECT, q4 answered with a
                // null status and q5 without any progression give total 5, correct 2, incorrect 2.
                // Any other status adds to neither count.
                when (questionProgression.status()) {
                    // an answered question without status counts as an INCORRECT answer
                    null, QuestionProgressionStatus.INCORRECT -> numberOfQuestionsIncorrect++
                    QuestionProgressionStatus.CORRECT -> numberOfQuestionsCorrect++
                    else -> {
                    }
                }
            }
        }
        return CategoryContentProgression(
            chapterCategory,
            numberOfContentTotal = numberOfContentTotal,
            numberOfContentCorrect = numberOfQuestionsCorrect,
            numberOfContentIncorrect = numberOfQuestionsIncorrect
        ).apply {
            // The quiz type is set after construction so results can be told apart per exercise
            // type; it stays null for all-type counts.
            this.quizType = quizType
        }
    }

    /**
     * Collects the ids of the questions to count. With a preloaded map, the category's own child
     * list decides order and membership; without one, the datasource is asked for the category's
     * quizzes of the given type.
     */
    private fun getQuestionsIdsForQuiz(
        preloadedQuizzes: Map<String, Quiz>?,
        chapterCategory: Category?,
        quizContentType: ContentType?
    ): List<String> {
        val result = mutableListOf<String?>()

        // A QUIZ child whose id is missing from the map, or whose quiz is of another type, is
        // skipped, so a partial map yields partial counts. A null category yields no ids.
        if (preloadedQuizzes != null) {
            // If we got a map of Quizzes already loaded
            chapterCategory?.childList?.forEach { contentChild ->
                if (ContentChildType.QUIZ == contentChild.type) {
                    val quiz = preloadedQuizzes[contentChild.id]
                    if (quiz != null &&
                        (quizContentType == null || quiz.isOfContentType(quizContentType))
                    ) {
                        quiz.questionList.forEach { question ->
                            result.add(question.id)
                        }
                    }
                }
            }
        } else {
            // On this path the type filter is left to the datasource, and questions with a null id
            // are dropped at once.
            val quizzesForCategory =
                contentDatasource.getCategoryQuizzesChildren(chapterCategory, quizContentType)
            quizzesForCategory.forEach { quiz ->
                result.addAll(quiz.questionList.mapNotNull { it.id })
            }
        }

        // Null ids gathered on the preloaded path are removed only here, at the end.
        return result.filterNotNull()
    }

    /**
     * Get the first Progression object for each contentId
     */
    private fun firstProgressionsByContentId(allProgressions: Map<String, List<Progression>>): Map<String, Progression> {
        // Content ids whose list is empty are dropped rather than mapped to null. Which
        // progression comes first depends on the order the manager returns, and it may belong to
        // any context.
        return allProgressions.mapNotNull { entry ->
            entry.value.firstOrNull()?.let { entry.key to it }
        }.toMap()
    }

    /**
     * Builds per-chapter entries for one discipline, reusing cached chapter entries where present
     * and computing the rest. The caller's chapterCategories list is changed in place: chapters
     * already answered from the cache are removed from it.
     */
    override fun getQuizzesResultsForDiscipline(
        disciplineCategory: Category?,
        chapterCategories: MutableList<Category>
    ): MutableList<CategoryWithIconContentProgression> {
        val result = mutableListOf<CategoryWithIconContentProgression>()
        // Without a discipline there is nothing to look up, so an empty list is returned and
        // chapterCategories is left unchanged.
        if (disciplineCategory == null) {
            return result
        }
        // Get cached quizzes results if available
        val chapterIdsForPreviousResults: MutableSet<String> = mutableSetOf()
        val previousResults = cachedGlobalResultsByDiscipline
        if (!previousResults.isNullOrEmpty()) {
            Log.i("TEST", "using cached global results")
            // Only cached chapter entries whose category and id are both present are reused; those
            // ids are remembered so the chapters are not computed a second time.
            previousResults[disciplineCategory.id()]?.let {
                it.childrenCategoryProgressions?.forEach { ccp ->
                    val categoryWithIcon = ccp.category
                    val category = categoryWithIcon?.category
                    val categoryId = category?.id()
                    if (category != null && categoryId != null) {
                        result.add(ccp)
                        chapterIdsForPreviousResults.add(categoryId)
                    }
                }
            }
        }
        // Chapters with a null id are never removed and are therefore always recomputed.
        chapterCategories.removeAll { category ->
            category.id()?.let { chapterIdsForPreviousResults.contains(it) } ?: false
        }

        // The datasource lookup for an exam ancestor is skipped when no chapter is left to
        // compute, and is done once for the whole list rather than per chapter.
        val hasExam = chapterCategories.isNotEmpty()
                && contentDatasource.getAncestorCategoryOfContentType(
            disciplineCategory,
            ContentType.EXAM
        ) != null

        // Each chapter can add up to five entries, one per exercise type that has questions, all
        // pointing at the same chapter category.
        chapterCategories.forEach { chapterCategory ->
            getCategoryContentProgressionByQuizType(chapterCategory).forEach { ccp ->
                // Compute global results for each chapter
                val chapterContentProgression =
                    CategoryWithIconContentProgression(
                        CategoryWithIcon(chapterCategory, null), // icon will be null
                        ccp.numberOfContentCorrect, ccp.numberOfContentIncorrect,
                        ccp.numberOfContentTotal
                    )

                // Check if an Exam is present on the hierarchy. if not, no point to fetch an ExamProgression
                if (hasExam) {
                    // Get the ExamProgression and extract data
                    val examProgression = getExamProgression(chapterCategory)
                    // -1 marks that the chapter has no exam progression; when the discipline has
                    // no exam ancestor these fields are not set at all.
                    chapterContentProgression.elapsedTime =
                        examProgression?.timeElapsed() ?: -1
                    chapterContentProgression.isProgressionFinished =
                        (ExamProgressionStatus.FINISHED == examProgression?.status())
                }

                result.add(chapterContentProgression)
            }
        }
        return result
    }

    override fun getGlobalQuizResultsByDiscipline(
        libraryBookId: String?,
        ignoreCachedResults: Boolean
    ): Map<String, CategoryWithIconContentProgression> {
        val previousResults = cachedGlobalResultsByDiscipline
        // The cache is keyed by the discipline id and holds the results of a single library book.
        // A cached map is returned only for that same libraryBookId.
        if (previousResults != null && !ignoreCachedResults &&
            cachedGlobalResultsLibraryBookId == libraryBookId
        ) {
            return previousResults
        }
        // Results from three sources are merged in a fixed order: courses and quizzes, then
        // training, then exams. putAll overwrites, so for a discipline id present in several
        // sources the later one wins, with exams taking precedence.
        val result: MutableMap<String, CategoryWithIconContentProgression> = mutableMapOf()

        // Get courses and quizzes results
        val courseAndQuizResults =
            getCourseAndQuizResultsByDiscipline(libraryBookId)
        if (courseAndQuizResults.isNotEmpty()) {
            result.putAll(courseAndQuizResults)
        }

        // Get training results
        val trainingQuizzesResults =
            getTrainingQuizResultsByDiscipline(
                libraryBookId,
                ContentType.TESTING
            )
        if (trainingQuizzesResults.isNotEmpty()) {
            result.putAll(trainingQuizzesResults)
        }

        // Get exams results

        val examResults = getTrainingQuizResultsByDiscipline(
            libraryBookId,
            ContentType.EXAM
        )
        if (examResults.isNotEmpty()) {
            result.putAll(examResults)
        }

        // When the caller asked to ignore the cache, fresh results are returned but the cache and
        // the library book id stored with it are left as they were.
        if (!ignoreCachedResults) {
            cachedGlobalResultsByDiscipline = result
            cachedGlobalResultsLibraryBookId = libraryBookId
        }

        return result
    }

    /**
     * Builds one aggregated entry per discipline from the course-and-quiz tree of the library
     * book. It returns an empty map when the book has no such root or when no question progression
     * exists at all.
     */
    override fun getCourseAndQuizResultsByDiscipline(libraryBookId: String?): MutableMap<String, CategoryWithIconContentProgression> {

        Log.i("DBCPM", "getCourseAndQuizResultsByDiscipline for $libraryBookId start")
        val result = mutableMapOf<String, CategoryWithIconContentProgression>()

        val coursesRootCategory =
            contentDatasource.getFirstCategoryOfContentTypeForLibraryBook(
                ContentType.COURSE_AND_QUIZ,
                libraryBookId
            ) ?: return result

        // All question progressions are loaded once, grouped by content id, instead of querying
        // per chapter; only the first of each group is used below, whatever its context.
        val allQuestionProgressionsByContentId: Map<String, List<Progression>> =
            progressionDatabaseManager.getAllProgressionsForContentTypeByContentId(QuestionProgression.CONTENT_TYPE)

        // No question progression at all: nothing to compute
        if (allQuestionProgressionsByContentId.isEmpty()) {
            return result
        }
        val firstQuestionProgressionByContentId =
            firstProgressionsByContentId(allQuestionProgressionsByContentId)
        // Disciplines map to their chapter lists; all quizzes of the book are then fetched into
        // one map so buildContentProgression can resolve each chapter's QUIZ children without
        // further datasource calls.
        val disciplinesAndChapters = contentDatasource.getAllChaptersByDiscipline(
            libraryBookId,
            coursesRootCategory,
            false
        )

        // Retrieve and map all quizzes
        val mapOfAllQuizzesAndIds: Map<String, Quiz> =
            contentDatasource.getAllQuizzesById(libraryBookId)

        disciplinesAndChapters.forEach { entry ->
            val disciplineCategory = entry.key
            // Disciplines excluded by includeDisciplineInResults are skipped entirely and get no
            // key in the result.
            if (!disciplineCategory.includeDisciplineInResults()) {
                return@forEach
            }
            val disciplineChapters = entry.value

            // Compute quizzes progressions for each chapter
            val chaptersContentProgressionList =
                mutableListOf<CategoryWithIconContentProgression>()
            // Each chapter contributes one entry per exercise type that has questions; the entries
            // are then summed into the discipline total and kept as its children.
            disciplineChapters.forEach { chapterCategory ->
                getCategoryContentProgressionByQuizType(
                    chapterCategory,
                    mapOfAllQuizzesAndIds,
                    firstQuestionProgressionByContentId
                ).forEach { ccp ->
                    val contentProgression =
                        CategoryWithIconContentProgression(
                            CategoryWithIcon(
                                chapterCategory, null
                            ), // icon will be null
                            ccp.numberOfContentCorrect, ccp.numberOfContentIncorrect,
                            ccp.numberOfContentTotal,
                            ccp.numberOfExercicesFullyCorrect
                        )
                    chaptersContentProgressionList.add(contentProgression)
                }
            }

            // Compute global quiz results for discipline
            val globalResultsForDiscipline =
                buildDisciplineCategoryContentProgression(
                    disciplineCategory,
                    chaptersContentProgressionList
                )
            // A discipline whose chapters hold no questions gets null from the builder, and one
            // with a null id is dropped, so neither appears in the map.
            globalResultsForDiscipline?.let {
                disciplineCategory.id()?.let { disciplineCategoryId ->
                    result[disciplineCategoryId] = it
                }
            }
        }

        Log.i("DBCPM", "getCourseAndQuizResultsByDiscipline for $libraryBookId end")
        return result
    }

    /**
     * Sums chapter counts into one discipline entry. Example: chapters with (total 10, correct 4,
     * incorrect 2) and (total 5, correct 5, incorrect 0) give total 15, correct 9, incorrect 2.
     * The chapter list is passed on as the entry's children.
     */
    private fun buildDisciplineCategoryContentProgression(
        disciplineCategory: Category,
        chaptersContentProgressionList: MutableList<CategoryWithIconContentProgression>
    ): CategoryWithIconContentProgression? {
        var disciplineCategoryContentProgression: CategoryWithIconContentProgression? = null
        var disciplineProgressionNumberOfQuestionsTotal = 0
        var disciplineProgressionNumberOfQuestionsCorrect = 0
        var disciplineProgressionNumberOfQuestionsIncorrect = 0
        var disciplineProgressionNumberOfExercicesFullyCorrect = 0

        chaptersContentProgressionList.forEach {
            disciplineProgressionNumberOfQuestionsTotal += it.numberOfContentTotal
            disciplineProgressionNumberOfQuestionsCorrect += it.numberOfContentCorrect
            disciplineProgressionNumberOfQuestionsIncorrect += it.numberOfContentIncorrect
            disciplineProgressionNumberOfExercicesFullyCorrect += it.numberOfExercicesFullyCorrect
        }
        // A zero total, including an empty chapter list, gives null instead of an empty entry,
        // which keeps empty disciplines out of the results.
        if (disciplineProgressionNumberOfQuestionsTotal > 0) {
            disciplineCategoryContentProgression =
                CategoryWithIconContentProgression(
                    CategoryWithIcon(disciplineCategory, null), // icon will be null
                    disciplineProgressionNumberOfQuestionsCorrect, disciplineProgressionNumberOfQuestionsIncorrect,
                    disciplineProgressionNumberOfQuestionsTotal,
                    disciplineProgressionNumberOfExercicesFullyCorrect,
                    chaptersContentProgressionList
                )
        }
        return disciplineCategoryContentProgression
    }

    /**
     * Builds per-discipline results for one kind of training, picked by content type under the
     * library book's TRAINING root, for example TESTING or EXAM. Only the first subcategory of
     * that type is used; others of the same type are ignored.
     */
    override fun getTrainingQuizResultsByDiscipline(
        libraryBookId: String?,
        contentType: ContentType
    ): Map<String, CategoryWithIconContentProgression> {

        Log.i("DBCPM", "getTrainingQuizResultsByDiscipline for $libraryBookId start")
        val result = mutableMapOf<String, CategoryWithIconContentProgression>()
        val rootCategory =
            contentDatasource.getFirstCategoryOfContentTypeForLibraryBook(
                ContentType.TRAINING,
                libraryBookId
            )
                ?: return result

        val subCategories = contentDatasource.getCategorySubcategories(rootCategory)

        // Subcategories are matched on their content type; with no match the result is empty.
        val filteredSubCategories = subCategories.filter {
            contentType == it.contentType
        }

        if (filteredSubCategories.isEmpty()) {
            return result
        }

        val chapterCategory: Category = filteredSubCategories.first()

        val disciplinesAndChapters = contentDatasource.getAllChaptersByDiscipline(
            libraryBookId,
            chapterCategory,
            false
        )

        // Retrieve and map all quizzes
        val mapOfAllQuizzesAndIds: Map<String, Quiz> =
            contentDatasource.getAllQuizzesById(libraryBookId)

        // Unlike getCourseAndQuizResultsByDiscipline, an empty set of question progressions does
        // not end early here, so disciplines still get totals with zero correct and zero incorrect
        // answers.
        val allQuestionProgressionsByContentId: Map<String, List<Progression>> =
            progressionDatabaseManager.getAllProgressionsForContentTypeByContentId(QuestionProgression.CONTENT_TYPE)
        val firstQuestionProgressionByContentId: Map<String, Progression> =
            firstProgressionsByContentId(allQuestionProgressionsByContentId)

        // For an exam, load the exam progressions to get their elapsed time and status
        val allQuizProgressionsByContentId: MutableMap<String, List<Progression>> =
            mutableMapOf()
        // Exam progressions are loaded only for exams, keyed by content id, and looked up below by
        // chapter or discipline id.
        if (ContentType.EXAM == contentType) {
            allQuizProgressionsByContentId.putAll(
                progressionDatabaseManager.getAllProgressionsForContentTypeWithKeyValue(
                    ExamProgression.CONTENT_TYPE,
                    "timeElapsed"
                )
            )
        }

        disciplinesAndChapters.forEach { entry ->
            val discipline = entry.key
            if (!discipline.includeDisciplineInResults()) {
                return@forEach
            }
            val disciplineChapters = entry.value
            // A discipline with chapters is summed chapter by chapter; one without chapters is
            // counted as a single unit of its own in the else branch.
            if (disciplineChapters.isNotEmpty()) {
                // Compute quizzes progressions for each chapter
                val chaptersContentProgressionList =
                    mutableListOf<CategoryWithIconContentProgression>()
                disciplineChapters.forEach { chapterCategory ->
                    getCategoryContentProgressionByQuizType(
                        chapterCategory,
                        mapOfAllQuizzesAndIds,
                        firstQuestionProgressionByContentId
                    ).forEach { ccp ->
                        val contentProgression = CategoryWithIconContentProgression(
                            CategoryWithIcon(
                                chapterCategory, null
                            ), // icon will be null
                            ccp.numberOfContentCorrect,
                            ccp.numberOfContentIncorrect,
                            ccp.numberOfContentTotal,
                            ccp.numberOfExercicesFullyCorrect,
                            parentCategory = discipline
                        )
                        // Only the first exam progression stored for the chapter id is read; with
                        // none, elapsedTime and isProgressionFinished are not set.
                        if (ContentType.EXAM == contentType) {
                            val examProgressions: List<ExamProgression>? =
                                allQuizProgressionsByContentId[chapterCategory.id()]?.filterIsInstance<ExamProgression>()
                            val examProgression = examProgressions?.firstOrNull()
                            if (examProgression != null) {
                                contentProgression.elapsedTime = examProgression.timeElapsed()
                                contentProgression.isProgressionFinished =
                                    (ExamProgressionStatus.FINISHED == examProgression.status())
                            }
                        }
                        chaptersContentProgressionList.add(contentProgression)
                    }
                }

                // Compute global quiz results for discipline
                val globalResultsForDiscipline =
                    buildDisciplineCategoryContentProgression(
                        discipline,
                        chaptersContentProgressionList
                    )
                globalResultsForDiscipline?.let {
                    discipline.id()?.let { disciplineId ->
                        result[disciplineId] = it
                    }
                }
            } else {
                // Quiz results for Discipline
                val chapterContentProgression = getCategoryContentProgressionForCategory(discipline)
                // This branch queries progressions by the discipline's quizzes and context instead
                // of using the preloaded first-per-question map, so when several progressions
                // share a question id the last one returned decides. Disciplines with no questions
                // are left out.
                if (chapterContentProgression.numberOfContentTotal > 0) {
                    val contentProgression =
                        CategoryWithIconContentProgression(
                            CategoryWithIcon(
                                discipline, null
                            ), // icon will be null
                            chapterContentProgression.numberOfContentCorrect,
                            chapterContentProgression.numberOfContentIncorrect,
                            chapterContentProgression.numberOfContentTotal,
                            chapterContentProgression.numberOfExercicesFullyCorrect
                        )
                    if (ContentType.EXAM == contentType) {
                        val examProgressions: List<ExamProgression>? =
                            allQuizProgressionsByContentId[discipline.id()]?.filterIsInstance<ExamProgression>()
                        val examProgression = examProgressions?.firstOrNull()
                        if (examProgression != null) {
                            contentProgression.elapsedTime = examProgression.timeElapsed()
                            contentProgression.isProgressionFinished =
                                (ExamProgressionStatus.FINISHED == examProgression.status())
                        }
                    }

                    // The id is asserted non-null here, so a discipline with a null id and at
                    // least one question throws instead of being skipped as in the chapter branch.
                    result[discipline.id()!!] = contentProgression
                }
            }
        }
        Log.i("DBCPM", "getTrainingQuizResultsByDiscipline for $libraryBookId end")
        return result
    }

    /**
     * Counts, per discipline, how many eligible chapters the learner has marked as checked. A
     * chapter is eligible when it has at least one POST child with a non-null id and the
     * datasource reports course and quiz as available.
     */
    override fun getGlobalCourseChaptersCheckedByDiscipline(libraryBookId: String): MutableMap<String, CategoryWithIconContentProgression> {

        val result = mutableMapOf<String, CategoryWithIconContentProgression>()
        // Chapter-check progressions are grouped by content id, which is matched against chapter
        // ids below; this read happens even when the book has no course root.
        val allChapterCheckProgressionsByContentId: Map<String, List<Progression>> =
            progressionDatabaseManager.getAllProgressionsForContentType(ChapterCheckProgression.CONTENT_TYPE)

        val coursesRootCategory =
            contentDatasource.getFirstCategoryOfContentTypeForLibraryBook(
                ContentType.COURSE_AND_QUIZ,
                libraryBookId
            ) ?: return result

        val disciplinesAndChapters = contentDatasource.getAllChaptersByDiscipline(
            libraryBookId,
            coursesRootCategory, false
        )

        disciplinesAndChapters.forEach { entry ->
            val discipline = entry.key
            if (!discipline.includeDisciplineInResults()) {
                return@forEach
            }
            val disciplineChapters = entry.value
            var chaptersChecked = 0
            var chaptersTotal = 0
            disciplineChapters.forEach { chapterCategory ->

                val hasLesson =
                    (chapterCategory.childList?.filter { ContentChildType.POST == it.type }
                        ?.mapNotNull { it.id }?.isNotEmpty() == true)
                // Both conditions must hold; a chapter without a lesson is never asked about
                // availability because && stops early. Only a true first value of the availability
                // pair counts, so null or false excludes the chapter.
                if (hasLesson &&
                    contentDatasource.areCourseAndQuizAvailable(chapterCategory).first == true
                ) {
                    val chapterCheckStatus =
                        allChapterCheckProgressionsByContentId[chapterCategory.id()]
                            ?.filterIsInstance<ChapterCheckProgression>()
                            ?.firstOrNull()
                    if (chapterCheckStatus != null && ChapterCheckProgressionStatus.CHECKED == chapterCheckStatus.status()) {
                        chaptersChecked += 1
                    }
                    chaptersTotal += 1
                }
            }
            // Disciplines with no eligible chapter get no entry.
            if (chaptersTotal > 0) {
                // The checked count goes in the correct slot and the eligible count in the total
                // slot. Example: three eligible chapters of which two have a first chapter-check
                // progression with status CHECKED give correct 2, incorrect 0, total 3.
                val disciplineProgress = CategoryWithIconContentProgression(
                    CategoryWithIcon(discipline, null),
                    chaptersChecked,
                    0,
                    chaptersTotal,
                    0
                )
                val category = disciplineProgress.category?.category
                category?.id()?.let {
                    result[it] = disciplineProgress
                }
            }
        }
        return result
    }


    /*
    CHAPTER CHECK PROGRESSION
     */

    override fun getChapterCheckProgression(chapterCategory: Category?): ChapterCheckProgression? {
        // The chapter is both the context and the content of its check progression; a result of
        // any other progression type is returned as null.
        if (chapterCategory == null) return null

        val parentContextContentChild =
            ContentChild(chapterCategory)
        val chapterId = ContentChild(chapterCategory)
        return progressionDatabaseManager.getProgressionForContentType(
            parentContextContentChild, chapterId, ContentType.CHAPTER
        ) as? ChapterCheckProgression
    }

    override fun setNewChapterCheckState(
        chapterCategory: Category?,
        newStatus: ChapterCheckProgressionStatus
    ) {
        if (chapterCategory == null) {
            return
        }

        val parentContextContentChild =
            ContentChild(chapterCategory)
        val chapterId = ContentChild(chapterCategory)
        // The manager builds and records the new state; a null result means nothing is queued or
        // sent.
        val newProgression = progressionDatabaseManager.setNewChapterProgression(
            chapterCategory.appId,
            parentContextContentChild,
            chapterId,
            newStatus
        )

        newProgression?.let {
            // Chapter-check writes leave the results cache in place, because postOrPutProgression
            // clears it only for question progressions.
            postOrPutProgression(listOf(it))
        }
    }


    /*
    QUESTION PROGRESSION
     */

    override fun getQuestionProgression(
        question: Question?,
        parentCategory: Category?,
        quiz: Quiz?
    ): QuestionProgression? {
        // The question is looked up in its category context with the quiz as parent; the quiz may
        // be null and is passed on wrapped as it is.
        if (question == null || parentCategory == null) return null

        return progressionDatabaseManager.getProgressionForContentAndContextOrParent(
            ContentChild(question),
            ContentChild(parentCategory),
            ContentChild(quiz)
        ) as? QuestionProgression
    }

    override fun getQuestionProgressionForJobTest(
        question: Question?,
        parentSponsorInfoId: String?,
        quiz: Quiz?
    ): QuestionProgression? {
        // Same lookup as getQuestionProgression, but the context is the sponsor id, matching how
        // job-test answers are stored and reset.
        if (question == null || parentSponsorInfoId == null) return null

        return (progressionDatabaseManager.getProgressionForContentAndContextOrParent(
            ContentChild(question),
            ContentChild(parentSponsorInfoId, ContentChildType.SPONSOR),
            ContentChild(quiz)
        ) as? QuestionProgression)
    }

    /*
        EXAM PROGRESSION
     */

    override fun getExamProgression(examCategory: Category?): ExamProgression? {
        // An exam's progression uses the exam category as both content and context, the same
        // pairing updateExamProgression and resetExamProgression use.
        if (examCategory == null) return null

        return progressionDatabaseManager.getProgressionForContent(
            ContentChild(examCategory),
            ContentChild(examCategory)
        ) as? ExamProgression
    }


    override fun invalidateCachedContentResults() {
        // Only the map is cleared; the stored library book id stays, which
        // getGlobalQuizResultsByDiscipline never reaches alone because it checks the map for null
        // first.
        cachedGlobalResultsByDiscipline = null
    }

    override fun resetLocalProgressions() {
        // Stored progressions go first, then the cache, so no result computed from the deleted
        // data is served again. The in-memory temporary answers are not cleared here.
        progressionDatabaseManager.deleteAllProgressions()
        invalidateCachedContentResults()
    }

    override fun updateQuestionProgression(
        contentAppId: String?,
        question: Question?,
        categoryContext: Category?,
        newStatus: QuestionProgressionStatus?,
        questionAnsweredIndexes: MutableList<Int>,
        quiz: Quiz?
    ) {
        if (question == null || categoryContext == null) {
            return
        }

        // The category's own appId wins; contentAppId is used only when the category has none.
        updateQuestionProgression(
            categoryContext.appId ?: contentAppId,
            question,
            ContentChild(categoryContext),
            newStatus,
            questionAnsweredIndexes,
            quiz
        )
    }

    override fun updateQuestionProgression(
        contentAppId: String?,
        question: Question?,
        context: ContentChild?,
        newStatus: QuestionProgressionStatus?,
        questionAnsweredIndexes: MutableList<Int>,
        quiz: Quiz?
    ) {

        // No progression is written without a question and a context.
        if (question == null || context == null) {
            return
        }

        // The quiz becomes the parent only when given; a null quiz stays null rather than being
        // wrapped.
        val newQuestionProgression =
            progressionDatabaseManager.setNewQuestionProgression(
                contentAppId,
                ContentChild(question),
                context,
                quiz?.let { ContentChild(it) },
                newStatus,
                questionAnsweredIndexes,
            )

        newQuestionProgression?.let {
            // Queuing a question progression also clears the cached global results, so the next
            // call to getGlobalQuizResultsByDiscipline recomputes them.
            postOrPutProgression(listOf(it))
        }
    }

    override fun updateExamProgression(
        contentAppId: String?,
        parentCategory: Category?,
        newStatus: ExamProgressionStatus?,
        newTimeElapsed: Int
    ) {
        // A null status writes nothing, even when a new elapsed time was passed.
        if (parentCategory == null || newStatus == null) {
            return
        }

        // The appId is the category's, or contentAppId when the category has none; the category is
        // both content and context.
        val newChapterCheckProgression =
            progressionDatabaseManager.setNewExamProgression(
                parentCategory.appId ?: contentAppId,
                ContentChild(parentCategory),
                ContentChild(parentCategory),
                newStatus,
                newTimeElapsed
            )

        newChapterCheckProgression?.let {
            postOrPutProgression(
                listOf(it)
            )
        }

    }

    /**
     * Queues each progression for synchronisation and, when syncing is on, posts the whole pending
     * queue, including entries left from earlier calls. An empty list queues nothing but still
     * triggers a post of whatever is pending.
     */
    private fun postOrPutProgression(progressions: List<Progression>) {
        progressions.forEach { progression ->
            if (progression is QuestionProgression) {
                invalidateCachedContentResults()
            }
            progressionDatabaseManager.addProgressionToSynchronize(progression)
        }
        // Network
        if (syncProgressions) {
            // A null pending list means there is nothing to post.
            progressionDatabaseManager.getProgressionToSynchronizeList()?.let {
                networkManager.postProgressionList(it,
                    object :
                        MultiProgressionCallback {

                        // Entries the server has processed leave the pending queue; a failed batch
                        // stays queued and goes out again with the next post.
                        override fun onProgressionBatchSuccess(progressionProcessedList: List<Progression>) {
                            progressionDatabaseManager.deleteProgressionToSynchronize(
                                progressionProcessedList
                            )
                        }

                        override fun onProgressionBatchError(
                            progressionProcessedList: List<Progression>,
                            error: Error
                        ) {
                        }

                        override fun onAllProgressionsProcessed() {
                        }
                    })
            }
        }
    }

    /**
     * Sets every question progression under the category's quizzes, optionally limited to one quiz
     * type, back to UNANSWERED.
     */
    override fun resetQuestions(parentCategory: Category?, quizContentType: ContentType?) {
        val parentContextContentChild =
            ContentChild(parentCategory)
        val quizzesForCategory =
            contentDatasource.getCategoryQuizzesChildren(parentCategory, quizContentType)
        val questions = mutableListOf<ContentChild>()
        quizzesForCategory.forEach { quiz ->
            questions.addAll(quiz.questionList)
        }
        val questionsIds = questions.mapNotNull { it.id }
        // With no question ids at all, nothing is reset and nothing is posted.
        if (questionsIds.isNotEmpty()) {
            val progressionsForContext =
                progressionDatabaseManager.getProgressionsForParentsOrContext(
                    quizzesForCategory.map { it.id() },
                    parentContextContentChild
                )?.filterIsInstance<QuestionProgression>()?.filter {
                    // Progressions for questions no longer in these quizzes are left as they are.
                    questionsIds.contains(it.content()?.id)
                }
            doResetQuestionsProgressions(
                progressionsForContext,
                QuestionProgressionStatus.UNANSWERED
            )
        }
    }

    override fun resetQuestionsForQuiz(parentCategory: Category?, quiz: Quiz?) {
        val parentContextContentChild =
            ContentChild(parentCategory)
        // Unlike the other reset methods, null question ids are kept here, so a progression whose
        // content id is null would also be reset.
        val questionsIds = quiz?.questionList?.map { it.id }
        // A null quiz or a quiz without questions resets nothing.
        if (!questionsIds.isNullOrEmpty()) {
            val progressionsForContext =
                progressionDatabaseManager.getProgressionsForParentsOrContext(
                    listOf(quiz?.id()),
                    parentContextContentChild
                )?.filterIsInstance<QuestionProgression>()?.filter {
                    questionsIds.contains(it.content()?.id)
                }
            doResetQuestionsProgressions(
                progressionsForContext,
                QuestionProgressionStatus.UNANSWERED
            )
        }
    }

    /**
     * Resets only the listed question ids, across all quizzes of the category whatever their type;
     * an empty list resets and posts nothing.
     */
    override fun resetQuestions(parentCategory: Category?, questionIds: List<String>) {
        val parentContextContentChild =
            ContentChild(parentCategory)
        val quizzesForCategory =
            contentDatasource.getCategoryQuizzesChildren(parentCategory)
        val quizzesIds = quizzesForCategory.map { it.id() }
        if (questionIds.isNotEmpty()) {
            val progressionsForContext =
                progressionDatabaseManager.getProgressionsForParentsOrContext(
                    quizzesIds,
                    parentContextContentChild
                )?.filterIsInstance<QuestionProgression>()?.filter {
                    questionIds.contains(it.content()?.id)
                }
            doResetQuestionsProgressions(
                progressionsForContext,
                QuestionProgressionStatus.UNANSWERED
            )
        }
    }

    /**
     * Resets every question progression in the category's quizzes to a null status rather than
     * UNANSWERED, and runs even when there are none, which still triggers the sync post.
     */
    override fun resetQuestionsInDimensionTest(parentCategory: Category?) {
        val parentContextContentChild =
            ContentChild(parentCategory)
        val quizzesForCategory =
            contentDatasource.getCategoryQuizzesChildren(parentCategory)
        val progressionsForContext =
            progressionDatabaseManager.getProgressionsForParentsOrContext(
                quizzesForCategory.map { it.id() },
                parentContextContentChild
            )?.filterIsInstance<QuestionProgression>()

        doResetQuestionsProgressions(
            progressionsForContext,
            null
        )
    }

    /**
     * Resets the job-test answers stored under the sponsor context for one quiz, also to a null
     * status.
     */
    override fun resetQuestionsInJobTest(sponsorInfoId: String?, quizId: String) {
        val parentContextContentChild =
            ContentChild(sponsorInfoId, ContentChildType.SPONSOR)

        val progressionsForContext =
            progressionDatabaseManager.getProgressionsForParentsOrContext(
                listOf(quizId),
                parentContextContentChild
            )?.filterIsInstance<QuestionProgression>()

        doResetQuestionsProgressions(
            progressionsForContext,
            null
        )
    }

    /**
     * Does nothing when the exam has no progression yet, so resetting never creates one.
     */
    override fun resetExamProgression(parentCategory: Category?) {
        val parentContextContentChild =
            ContentChild(parentCategory)
        val examProgression = progressionDatabaseManager.getProgressionForContent(
            parentContextContentChild, parentContextContentChild
        ) as? ExamProgression
        if (examProgression == null) {
            // No progression to reset
            return
        }

        // The appId comes only from the category here, with no fallback. The new state is
        // NOT_STARTED with zero elapsed time, and it is also written with updateProgression before
        // being queued.
        val newExamProgression =
            progressionDatabaseManager.setNewExamProgression(
                parentCategory?.appId,
                parentContextContentChild,
                parentContextContentChild,
                ExamProgressionStatus.NOT_STARTED,
                0
            )

        newExamProgression?.let {
            progressionDatabaseManager.updateProgression(it)
            postOrPutProgression(
                listOf(it)
            )
        }

    }

    /**
     * Rebuilds each progression with the same appId, content, context, id map and parent, the
     * given status and answered indexes set to the single value -1, stores it, then queues the
     * whole batch in one postOrPutProgression call.
     */
    private fun doResetQuestionsProgressions(
        progressionsForContext: List<QuestionProgression>?,
        withQuestionProgressionStatus: QuestionProgressionStatus?
    ) {
        val resetProgressions = mutableListOf<Progression>()

        progressionsForContext?.forEach { questionProgression ->
            val newQuestionProgression = QuestionProgression.create(
                questionProgression.appId(),
                questionProgression.content(),
                questionProgression.context(),
                questionProgression.idsMap(),
                withQuestionProgressionStatus,
                listOf(-1),
                questionProgression.parent()
            )
            resetProgressions.add(newQuestionProgression)
            progressionDatabaseManager.updateProgression(newQuestionProgression)
        }

        postOrPutProgression(resetProgressions)
    }

    /**
     * Keeps an answer in memory only, without storing or queuing it. The entry has no appId,
     * context, id map or parent.
     */
    override fun updateTemporaryQuestionProgression(
        question: Question?,
        newStatus: QuestionProgressionStatus?,
        questionAnsweredIndexes: MutableList<Int>
    ) {
        // A null question is ignored.
        question?.let {
            val newQuestionProgression = QuestionProgression.create(
                null,
                ContentChild(question),
                null,
                null,
                newStatus,
                questionAnsweredIndexes,
                null
            )
            // Any earlier entry for the same question is replaced, so each question appears once.
            temporaryQuestionProgressionList.removeAll { it.content()?.id == question.id() }
            temporaryQuestionProgressionList.add(newQuestionProgression)
        }
    }

    override fun getTemporaryQuestionProgression(question: Question?): QuestionProgression? {
        // Each question has at most one entry, holding its latest answer. A null question matches
        // entries whose content id is null.
        return temporaryQuestionProgressionList.firstOrNull {
            it.content()?.id == question?.id()
        } as? QuestionProgression
    }

    override fun clearTemporaryQuestionsProgression() {
        // Drops all temporary answers; nothing stored or queued is affected.
        temporaryQuestionProgressionList.clear()
    }


    override fun getTemporaryQuestionProgressionList(): MutableList<Progression> {
        // The live list is returned, so changes made by the caller change this manager's state
        // too.
        return temporaryQuestionProgressionList
    }

    /**
     * Save the chosen mode for a quiz with the non-null ids of the incorrect questions.
     * Nothing is saved when the list of ids is null.
     */
    override fun saveQuizRetryMode(
        quizId: String?,
        retryModeName: QuizRetryMode,
        incorrectQuestionIdsForRetry: List<String?>?
    ) {
        // An empty list is non-null and is still saved, which records the mode with no question
        // ids.
        val filteredIncorrectQuestionIdsForRetry =
            incorrectQuestionIdsForRetry?.filterNotNull()
        if (filteredIncorrectQuestionIdsForRetry != null) {
            progressionDatabaseManager.updateQuizRetryModeForQuiz(
                quizId,
                retryModeName,
                filteredIncorrectQuestionIdsForRetry
            )
        }
    }

    override fun getSavedQuizRetryMode(quizId: String): QuizRetryMode? {
        return progressionDatabaseManager.getQuizRetryMode(quizId)
    }

    /**
     * A null answer from the manager becomes an empty list, and null entries are dropped.
     */
    override fun getIncorrectIdsForQuizRetry(quizId: String): List<String> {
        return progressionDatabaseManager.getIncorrectIdsForQuizRetry(quizId)?.filterNotNull()
            ?: listOf()
    }
}
