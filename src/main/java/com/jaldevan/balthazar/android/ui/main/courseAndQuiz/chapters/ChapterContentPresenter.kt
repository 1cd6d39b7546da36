/*
 * Backs the chapter screen by loading a chapter's quizzes, posts, essentials and annals and
 * turning user clicks into view navigation or stored progress. loadChapter stores the chapter and
 * reads its favorite status, then starts four separate coroutines. Each one fetches a single list
 * on dispatcherBackground and passes it to the view on the UI side, but only when the list is not
 * empty. Two loaders also set fields that later calls depend on: loadPosts sets the course-checked
 * flag, and loadQuizzes caches the progression list that onQuizClicked reads. Click handlers pass
 * chapterCategory to the view, so loadChapter has to run first, and the four sections may appear
 * in any order.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters

import com.jaldevan.balthazar.android.core.datasources.ContentCallback
import com.jaldevan.balthazar.android.core.datasources.ContentLockStatus
import com.jaldevan.balthazar.android.core.datasources.ContentLockedManager
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.datasources.storage.IMemberSyncedDataSource
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression
import com.jaldevan.balthazar.android.core.model.content.progression.ChapterCheckProgressionStatus
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgressionStatus
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizMode
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.CalculationUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChapterContentPresenter(private val analyticsManager: IAnalyticsManager,
                              private val contentDatasource: ILibraryBookContentDatasource,
                              private val contentProgressionManager: IContentProgressionManager,
                              private val memberSyncedDataSource: IMemberSyncedDataSource,
                              val libraryBookManager: LibraryBookManager,
                              val appEventsManager: AppEventsManager,
                              val nomadPlusManager: INomadPlusManager,
                              private val userSessionManager: UserSessionManager,
                              private val contentLockedManager: ContentLockedManager)
    : BaseCoroutinePresenter<ChapterContentMvp.IView>(),
        ChapterContentMvp.IPresenter {

    /**
     * Null until loadChapter runs; until then click handlers pass null to the view.
     */
    private var chapterCategory: Category? = null
    private var isFavorite: Boolean = false
    /**
     * Written by loadQuizzes from a background coroutine and read by onQuizClicked, so it stays
     * null until the quiz load finishes.
     */
    private var quizzesContentProgressionList: List<CategoryContentProgression>? = null
    /**
     * Starts from the stored check state read in loadPosts and is then flipped locally by
     * onChapterCourseCheckboxClicked.
     */
    private var isChapterCourseChecked: Boolean = false
    private var isUserSubcribedToProductForLibraryBook = false
    private var isInFreeZip = false
    private var memberId: String? = null

    override fun loadChapter(chapter: Category) {
        chapterCategory = chapter

        // Must come after the assignment above, because refreshFavoriteStatus reads
        // chapterCategory.
        refreshFavoriteStatus()
        memberId = userSessionManager.loggedMemberId

        // If uiScope is null, none of the four loads start. Each block does its data work off the
        // UI thread and touches the view only after withContext returns.
        uiScope?.launch {
            val quizzesList = withContext(dispatcherBackground) {
                loadQuizzes(chapter)
            }
            // An empty result makes no view call, so that section is left as it was.
            if (quizzesList.isNotEmpty()) {
                view?.displayQuizzes(quizzesList)
            }
        }

        uiScope?.launch {
            val postsList = withContext(dispatcherBackground) {
                loadPosts(chapter)
            }
            if (postsList.isNotEmpty()) {
                view?.displayPostsList(postsList)
            }
        }

        uiScope?.launch {
            val essentialsPair = withContext(dispatcherBackground) {
                loadEssentials(chapter)
            }
            // first is the parent of the first essential's category; its title, which may be null,
            // is passed along as the section header.
            if (essentialsPair.second.isNotEmpty()) {
                view?.displayEssentials(essentialsPair.first?.title, essentialsPair.second)
            }
        }

        uiScope?.launch {
            val annalsPair = withContext(dispatcherBackground) {
                loadAnnals(chapter)
            }
            if (annalsPair.second.isNotEmpty()) {
                view?.displayAnnals(annalsPair.first?.title, annalsPair.second)
            }
        }

        // True only when no single product is configured and the chapter has an appId whose vendor
        // product the user subscribes to; a null appId falls back to false through the elvis
        // operator.
        isUserSubcribedToProductForLibraryBook = !nomadPlusManager.isSingleProductConfigured() && chapter.appId?.let {
            nomadPlusManager.isUserSubscribedToProduct(libraryBookManager.getProductVendorIdForCategory(chapter))
        } ?: false

        // Unlike the lists, this check runs synchronously on the calling thread.
        isInFreeZip = libraryBookManager.isLibraryBookDownloadedInFreeZip(chapter.appId)

    }

    /**
     * Posts
     */

    fun loadPosts(chapterCategory: Category): List<Post> {
        val chapterCheckProgression = contentProgressionManager.getChapterCheckProgression(chapterCategory)
        // A missing progression gives a null status, which counts as unchecked.
        this.isChapterCourseChecked = ChapterCheckProgressionStatus.CHECKED == chapterCheckProgression?.status()
        return contentDatasource.getCategoryPostChildren(chapterCategory)
    }

    /**
     * Quizzes
     */

    fun loadQuizzes(chapterCategory: Category): List<QuizItem> {
        val quizzes = contentDatasource.getCategoryQuizzesChildren(chapterCategory)
        // Grouped so that each progression's quizType can find a quiz title, which is the first
        // quiz of that type.
        val quizzesByQuizType = quizzes.groupBy { it.contentType }
        // Quiz types with no content are dropped before indexing, so positions and the count below
        // refer only to the remaining quizzes.
        val quizzesContentProgressionList = contentProgressionManager.getCategoryContentProgressionByQuizType(chapterCategory)
                .filter { it.numberOfContentTotal > 0 }
        // Having any EXAM ancestor is enough to attach exam progression to every item.
        val isChapterPartOfExam = contentDatasource.getAncestorCategoryOfContentType(chapterCategory, ContentType.EXAM) != null
        val quizzesItems = ArrayList<QuizItem>()
        val quizzesCount = quizzesContentProgressionList.size
        quizzesContentProgressionList.forEachIndexed { index, progression ->
            val quizTitle = quizzesByQuizType[progression.quizType]?.firstOrNull()?.title
            // A quiz after the first stays locked while the previous one scores below the minimum.
            val previousProgression = quizzesContentProgressionList.getOrNull(index - 1)
            val isLocked = previousProgression != null && CalculationUtils.getScore(previousProgression) < FlavorUtils.getMinScoreToUnlockSecondaryQuiz()
            // position is the index in the filtered list, and isExam stays false even when exam
            // progression is attached.
            val quizItem = QuizItem(index, quizTitle, progression, isLocked = isLocked, quizItemsCount = quizzesCount, isExam = false)
            if (isChapterPartOfExam) {
                quizItem.examProgression = contentProgressionManager.getExamProgression(chapterCategory)
            }
            quizzesItems.add(quizItem)
        }
        // Cached after the loop so that onQuizClicked can look at the quiz before a locked one.
        this.quizzesContentProgressionList = quizzesContentProgressionList
        return quizzesItems
    }

    /**
     * Essentiels
     */

    fun loadEssentials(chapterCategory: Category): Pair<Category?, List<ContentWithSubjectItem>> {
        val essentialsList = loadContentWithSubjectList(chapterCategory, ContentType.ESSENTIAL)
        // For an empty list this passes null to getParentCategory.
        val parentCategory = contentDatasource.getParentCategory(essentialsList.firstOrNull()?.category)
        return Pair(parentCategory, essentialsList)
    }

    /**
     * Sujets Type
     */

    fun loadAnnals(chapterCategory: Category): Pair<Category?, List<ContentWithSubjectItem>> {
        val annalsList = loadContentWithSubjectList(chapterCategory, ContentType.ANNALS)
        val parentCategory = contentDatasource.getParentCategory(annalsList.firstOrNull()?.category)
        return Pair(parentCategory, annalsList)
    }

    /**
     * An id is skipped when its category is missing, when the category has no SUBJECT post, or
     * when that post has no media. Only the first media's thumbnail is used.
     */
    private fun loadContentWithSubjectList(chapterCategory: Category, type: ContentType): List<ContentWithSubjectItem> {
        // Every type other than ESSENTIAL reads annalsIds.
        val ids = if (ContentType.ESSENTIAL == type) {
            chapterCategory.essentialsIds
        } else {
            chapterCategory.annalsIds
        }
        val list = ArrayList<ContentWithSubjectItem>()
        ids?.forEach { id ->
            val category = contentDatasource.getCategory(id)
            category?.let {
                val subjectPost = contentDatasource.getCategoryPostChildren(it).firstOrNull { it.contentType == ContentType.SUBJECT }
                subjectPost?.let { post ->
                    val firstMediaFile = post.mediaList().firstOrNull()
                    firstMediaFile?.let {
                        // The thumbnail may lack a local file; the view can then ask for it
                        // through getMissingThumbnailFile.
                        val thumbnail = contentDatasource.getMediaThumbnailWithFile(it.id)
                        list.add(ContentWithSubjectItem(type, category, post, thumbnail))
                    }

                }
            }
        }
        return list
    }

    override fun getMissingThumbnailFile(mediaFile: MediaWithFile?, callback: ContentCallback<MediaWithFile>) {
        // When mediaFile is null no fetch starts and the callback is never called.
        mediaFile?.let {
            contentDatasource.fetchMediaThumbnailFile(it, callback)
        }
    }

    /**
     * Common list actions
     */

    override fun onPostClicked(post: Post) {
        view?.openPostPage(post, chapterCategory)
    }

    override fun onQuizClicked(quizItem: QuizItem) {
        if (quizItem.isLocked) {
            // Looks at the quiz just before this one. The retry button is offered only when that
            // quiz has at least one completed item and all its items are completed; a missing
            // cache or index gives null, which means no button.
            val isExamAlreadyStarted = quizzesContentProgressionList?.getOrNull(quizItem.position - 1)?.let {
                it.numberOfContentCompleted() > 0 && it.numberOfContentCompleted() == it.numberOfContentTotal
            }
            // view!! throws if the view is detached, unlike the view?. calls elsewhere.
            view!!.displayQuizLockedDialog(quizItem.position, quizItem.contentProgression.quizType, displayRetryPreviousQuizButton = isExamAlreadyStarted == true)
        } else {
            // If quiz is finished, let's display the results. Otherwise display the quiz.
            if (quizItem.contentProgression.numberOfContentCompleted() == quizItem.contentProgression.numberOfContentTotal || ExamProgressionStatus.FINISHED == quizItem.examProgression?.status()) {
                // For example, 10 of 10 completed opens results, while 7 of 10 falls through to
                // the quiz page unless the exam status is FINISHED.
                view!!.openQuizResultsPage(chapterCategory, quizType = quizItem.contentProgression.quizType, exam = quizItem.isExam)
            } else {
                // A progression without a quizType opens as EXERCISE.
                view?.openQuizPage(quizItem.contentProgression.quizType
                        ?: ContentType.EXERCISE, chapterCategory, exam = quizItem.isExam)
            }
        }
    }

    override fun onEssentialOrAnnalClicked(item: ContentWithSubjectItem) {
        // Every status except LOCKED opens the content.
        val categoryLockedStatus = contentLockedManager.getCategoryLockedStatus(item.category, item.category.contentType)
        if (ContentLockStatus.LOCKED != categoryLockedStatus) {
            if (ContentLockStatus.UNLOCKED_NO_FIRST_TRY_YET == categoryLockedStatus) {
                // The free first try is recorded before opening, so the next click may read a
                // different status.
                contentLockedManager.saveOnAnnalsOrEssentialFreeConsumed(item.category)
            }
            view!!.openEssentialOrAnnal(item.category)
        } else {
            view?.openEssentialOrAnnalsLocked(item.category)
        }
    }

    /**
     * Secondary quiz clicked
     */

    override fun onRetryButtonToAccessSecondaryQuizClicked(quizStepReachedBeforeLocked: Int) {
        // A step index maps to a quiz type: 0 is EXERCISE, 1 is SECONDARY_EXERCICE, 2 is
        // THIRD_EXERCICE, and so on up to 4.
        val quizTypesMap = listOf(ContentType.EXERCISE, ContentType.SECONDARY_EXERCICE, ContentType.THIRD_EXERCICE, ContentType.FOURTH_EXERCICE, ContentType.FIFTH_EXERCICE)
        // An index outside 0..4, negative ones included, falls back to EXERCISE.
        val quizTypeReached = quizTypesMap.getOrNull(quizStepReachedBeforeLocked) ?: ContentType.EXERCISE
        view?.displayRetryOptionsDialog(QuizMode.NORMAL, chapterCategory, quizTypeReached)
    }

    /**
     * Chapter check : Cours consult√©
     */

    override fun onChapterCourseCheckboxClicked() {
        // The local flag is flipped first and then saved, so it depends on loadPosts having read
        // the stored state; otherwise it toggles from false.
        isChapterCourseChecked = !isChapterCourseChecked
        val newCheckState = if (isChapterCourseChecked) ChapterCheckProgressionStatus.CHECKED else ChapterCheckProgressionStatus.UNCHECKED
        contentProgressionManager.setNewChapterCheckState(chapterCategory, newCheckState)
    }

    override fun isChapterCourseChecked() = isChapterCourseChecked

    /**
     * Favorite
     */

    private fun refreshFavoriteStatus() {
        // Runs from loadChapter after chapterCategory is set; the result stays cached until a
        // favorite click flips it.
        isFavorite = memberSyncedDataSource.isFavorite(chapterCategory)
    }

    override fun isChapterFavorite() = isFavorite

    override fun onAddFavoriteButtonClicked() {
        // Does nothing while no chapter is loaded.
        chapterCategory?.let {
            if (isFavorite) {
                // The same kind of Favorite is built for both add and remove: a null first
                // argument, the chapter id and the "chapter" kind.
                memberSyncedDataSource.removeFavorite(Favorite.create(null, it.id(), "chapter"))
            } else {
                memberSyncedDataSource.addFavorite(Favorite.create(null, it.id(), "chapter"))
            }
            // The flag is flipped locally after the call and not read again from the data source.
            isFavorite = !isFavorite
            view?.refreshFavoriteButtons()
        }
    }
}
