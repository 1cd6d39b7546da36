/*
 * Fills a results screen for a test category and drives navigation back into the test.
 * `onCategoryLoaded` takes one of two paths. A global-results category collects result posts and
 * tags each quiz with the test category it belongs to. Otherwise, one test's progression is
 * checked to choose between result posts and an empty state. Loading stores the test category in
 * `dimensionTestCategorySingle` and, on the global path, the found tests in
 * `dimensionTestCategoryList`. The reset and empty-view handlers read these fields, so they only
 * act after a category has been loaded.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.quiz.CompleteQuiz
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.ContentUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DimensionTestResultsPresenter (private val contentDatasource: ILibraryBookContentDatasource,
                                     private val contentProgressionManager: IContentProgressionManager,
                                     private val analyticsManager: IAnalyticsManager,
                                     private val libraryBookManager: LibraryBookManager,
                                     private val nomadPlusManager: INomadPlusManager) : BaseCoroutinePresenter<DimensionTestResultsMvp.IView>(),
        DimensionTestResultsMvp.IPresenter{

    /**
     * Set on every `onCategoryLoaded` call, before either path runs; stays null until then, which
     * makes the click handlers do nothing.
     */
    private var dimensionTestCategorySingle : Category? = null
    /**
     * Rebuilt inside `proceedGlobalResultDimensionTests` for each result post, so it ends holding
     * only the categories found for the last post.
     */
    private var dimensionTestCategoryList : MutableList<Category>? = null

    init {
        // Runs once per presenter instance, at construction, not on each load.
        analyticsManager.sendPage(AnalyticsPage.RESULTS)
    }

    /**
     * A null category is ignored: no toolbar, posts or empty state are shown.
     */
    override fun loadCategory(category: Category?, categoryDimensionResults: Category?) {
        category?.let {
            onCategoryLoaded(it, categoryDimensionResults)
        }
    }

    fun onCategoryLoaded(categoryDimensionTest: Category, categoryResults: Category?) {
        // The `!!` throws if the loaded category has no title.
        view?.setupToolbar(categoryDimensionTest.title!!, false)
        checkMoreFromLibraryBookButton(categoryDimensionTest)
        dimensionTestCategorySingle = categoryDimensionTest

        // A null results category has no content type, so it takes the single-test path.
        if (ContentType.GLOBAL_RESULT == categoryResults?.contentType) {
            view?.hideResetButton()
            proceedGlobalResultDimensionTests(categoryResults)
        } else {
            dimensionTestCategorySingle?.let {
                val categoryProgression = contentProgressionManager.getCategoryContentProgressionForCategory(it)
                // The test counts as completed when completed equals total, e.g. 3 of 3, and also
                // 0 of 0. It counts as in progress for 1 of 3. With 0 of 3 it is neither, so the
                // empty view gets `false`.
                val isParentCompleted = categoryProgression.numberOfContentCompleted() == categoryProgression.numberOfContentTotal
                val isParentInProgress = categoryProgression.numberOfContentCompleted() > 0
                        && categoryProgression.numberOfContentCompleted() < categoryProgression.numberOfContentTotal

                if (isParentCompleted && dimensionTestCategorySingle != null) {
                    val dimensionTestResultsPosts = mutableListOf<Post>()
                    val testQuizzes = contentDatasource.getCategoryCompleteQuizzesChildren(it, ContentType.DIMENSION_TEST_QUIZ)
                    // Only the first complete-quiz child is read; any later ones are ignored.
                    if (!testQuizzes.isEmpty() && testQuizzes[0] is CompleteQuiz) {
                        val testQuizz = (testQuizzes[0] as CompleteQuiz).quiz
                        if (!testQuizz.dimensionTestResultsPostsIds.isNullOrEmpty()) {
                            testQuizz.dimensionTestResultsPostsIds!!.forEach {
                                val post = contentDatasource.getPost(it)
                                post?.let {
                                    // A post is added only when both the post and the quiz id
                                    // exist. Each post is tagged with this test category under the
                                    // quiz id. A post with no dimension quizzes gets this single
                                    // quiz id, so the tag has a matching entry.
                                    testQuizz.id?.let { quizId ->
                                        post.quizzesWithDimensionTestParentCategory[quizId] = dimensionTestCategorySingle
                                        if (post.quizzesWithDimensions.isEmpty()) {
                                            post.quizzesWithDimensions = listOf(quizId)
                                        }
                                        dimensionTestResultsPosts.add(post)
                                    }
                                }
                            }
                        }
                    }

                    // When the quiz lists no result posts, or none of them resolve, the direct
                    // posts of the results category are shown instead.
                    if (dimensionTestResultsPosts.isNotEmpty()) {
                        view?.setupPosts(dimensionTestResultsPosts)
                    } else {
                        displayResultsPostFromParentCategory(categoryResults)
                    }
                } else {
                    view?.displayAsEmpty(isParentInProgress)
                }
            }
        }
    }

    /**
     * Does nothing when there is no results category, so the view keeps its previous content.
     */
    private fun displayResultsPostFromParentCategory(categoryResults: Category?) {
        if (categoryResults != null) {
            val resultsPosts = contentDatasource.getCategoryPostChildren(categoryResults)
            // Every quiz a post lists is tagged with the single loaded test category, whether or
            // not that quiz belongs to it.
            resultsPosts.forEach { post ->
                post.quizzesWithDimensions?.forEach {
                    post.quizzesWithDimensionTestParentCategory[it] = dimensionTestCategorySingle
                }
            }
            view?.setupPosts(resultsPosts.toMutableList())
        }
    }

    fun proceedGlobalResultDimensionTests(categoryGlobalResults: Category) {
        val resultsCategories = contentDatasource.getCategoryChildren(categoryGlobalResults)
        // The last child category of type RESULTS holds the result posts
        val resultsCategory = resultsCategories?.lastOrNull {it is Category && ContentType.RESULTS == it.contentType }
        resultsCategory?.let {
            // Posts whose quizzes resolve to no parent test keep those quizzes untagged but are
            // still displayed.
            val resultPosts = contentDatasource.getCategoryPostChildren(it as Category)
            resultPosts.forEach {post ->
                val quizzesWithDimensions = post.quizzesWithDimensions
                dimensionTestCategoryList = mutableListOf()
                quizzesWithDimensions.forEach {quizId ->
                    val dimensionTestParentCategory = ContentUtils.findDimensionTestParentCategoryForQuiz(contentDatasource, quizId, categoryGlobalResults)
                    dimensionTestParentCategory?.let {category ->
                        post.quizzesWithDimensionTestParentCategory[quizId] = category
                        dimensionTestCategoryList?.add(category)
                    }
                }
            }
            view?.setupPosts(resultPosts.toMutableList())
        }
    }

    /**
     * The button appears only when every check passes. A parent discipline must be found, and its
     * library type must be ORAL or ORIENTATION. It must not be in a force-synced library book. The
     * product must be purchasable. The manager must return a `LibraryBook` for that type.
     */
    fun checkMoreFromLibraryBookButton(category: Category) {
        contentDatasource.getParentDiscipline(category)?.let {discipline ->
            if (discipline.libraryType != null && !libraryBookManager.isInForceSyncedLibraryBook(discipline)
                            && nomadPlusManager.isNomadPlusPurchasable()
                            && (CategoryLibraryType.ORAL == discipline.libraryType || CategoryLibraryType.ORIENTATION == discipline.libraryType)) {
                (libraryBookManager.getLibraryBookForType(discipline.libraryType!!) as? LibraryBook)?.let {
                    view?.displayMoreFromLibraryBookButton(it, discipline.libraryType!!)
                }
            }
        }
    }

    override fun onOpenLibraryBookButtonClicked(libraryBookAssociated: LibraryBook) {
        view?.openLibraryBookPage(libraryBookAssociated)
    }

    /**
     * Without a loaded test category the tap has no effect.
     */
    override fun onEmptyViewActionButtonClicked() {
        if (dimensionTestCategorySingle != null) {
            openTestQuizPage()
        }
    }

    override fun onResetButtonClicked() {
        // The reset runs on the background dispatcher, and navigation waits for it to finish. If
        // `uiScope` is null, neither happens.
        uiScope?.launch {
            withContext(dispatcherBackground) {
                doReset()
            }
            openTestQuizPage()
        }
    }

    // Resets either the single dimension test or every dimension test of the global results
    private fun doReset() {
        if (dimensionTestCategorySingle != null) {
            // After clearing the answers, the test's first quiz is put back in `NORMAL` retry mode
            // with an empty list. If no first quiz is found, only the answers are cleared.
            contentProgressionManager.resetQuestionsInDimensionTest(dimensionTestCategorySingle!!)
            val firstQuizId = ContentUtils.getFirstQuizId(contentDatasource, dimensionTestCategorySingle!!, null)
            firstQuizId?.let {
                contentProgressionManager.saveQuizRetryMode(it, QuizRetryMode.NORMAL, listOf())
            }
        } else if (dimensionTestCategoryList != null) {
            dimensionTestCategoryList?.forEach {
                contentProgressionManager.resetQuestionsInDimensionTest(it)
            }
            // Every listed test is reset, but only the first test's first quiz gets its retry mode
            // set.
            val firstDimension = dimensionTestCategoryList?.firstOrNull()

            firstDimension?.let {
                val firstQuizId = ContentUtils.getFirstQuizId(contentDatasource, it, null)
                firstQuizId?.let {
                    contentProgressionManager.saveQuizRetryMode(it, QuizRetryMode.NORMAL, listOf())
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {
    }

    private fun openTestQuizPage() {
        if (dimensionTestCategorySingle != null) {
            // Video-recorder tests reopen the video review page instead of the quiz page.
            if (ContentType.VIDEO_RECORDER == dimensionTestCategorySingle!!.contentType) {
                view?.openVideoReviewPage()
            } else {
                view?.openTestQuizPage(dimensionTestCategorySingle!!)
            }
        }
        // This check is separate from the one above, so when both fields are set the view is asked
        // to open the test and then to close the page.
        if (dimensionTestCategoryList != null) {
            view?.closePage()
        }
    }
}
