/*
 * Drives a dimension-test screen for one category. loadData stores the category and chooses a
 * not-started, finished or in-progress display from the count of completed contents, showing the
 * instructions tutorial once on a first start. The click handlers reuse that stored category, so
 * loadData must run before them. Reset clears progress on an IO thread inside a main-thread scope,
 * then reopens the quiz, and detachView cancels that scope's job.
 */
package com.jaldevan.balthazar.android.ui.main.test

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SingleTestPresenter(private val analyticsManager: IAnalyticsManager, private val contentDatasource: ILibraryBookContentDatasource, private val contentProgressionManager: IContentProgressionManager, private val sharedPreferenceUtils: SharedPreferencesUtils) : BasePresenter<SingleTestMvp.IView>(), SingleTestMvp.IPresenter {

    private var category: Category? = null

    /**
     * Parent of uiScope: cancelling it in detachView stops a pending reset before it can touch the
     * view again.
     */
    val job: Job = Job()
    val uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    init {
        analyticsManager.sendPage(AnalyticsPage.DIMENSION_TEST)
    }

    override fun loadData(category: Category) {
        this.category = category
        val progress = contentProgressionManager.getCategoryContentProgressionForCategory(category)
        // The zero-completed branch is checked first, so a category with no content at all shows
        // as not started rather than finished.
        when {
            progress.numberOfContentCompleted() == 0 -> {
                view?.displayAsNotStarted()
                checkTutorialDisplay()
            }
            progress.numberOfContentCompleted() == progress.numberOfContentTotal -> view?.displayAsFinished()
            else -> view?.displayAsInProgress()
        }
    }

    override fun detachView() {
        job.cancel()
        super.detachView()
    }

    private fun checkTutorialDisplay() {
        // The flag is set only when an instructions category exists, so if none is found the
        // tutorial is tried again on a later first-start load.
        if (!sharedPreferenceUtils.isInstructionsPopupDisplayed()) {
            val instructionsCategory = contentDatasource.getFirstCategoryForContentType(ContentType.INSTRUCTIONS)
            instructionsCategory?.let {
                view?.displayTutorial(it)
                sharedPreferenceUtils.setInstructionsPopupDisplayed(true)
            }
        }
    }

    override fun onStartOrContinueTestClicked() {
        // category!! throws if loadData has not been called.
        view?.openDimensionTestQuizPage(category!!)
    }

    override fun onResultsButtonClicked() {
        view?.openResultsPage(category!!)
    }

    override fun onResetButtonClicked() {
        view?.toggleProgress(true)
        // The coroutine is dispatched to the main thread, so when this is called from there the
        // analytics loop below runs first and the quiz reopens afterwards.
        uiScope.launch {
            withContext(Dispatchers.IO) {
                contentProgressionManager.resetQuestionsInDimensionTest(category)
            }
            view?.toggleProgress(false)
            onStartOrContinueTestClicked()
        }
        // Analytics errors are logged and swallowed so they never stop the reset.
        try {
            val quizzes = contentDatasource.getCategoryChildren(category)
            quizzes.forEach { content -> if (content is Quiz) AnalyticsUtils.trackResetDimensionTestQuiz(analyticsManager, category, content.title) }
        } catch (e: Exception) {
            Timber.e("Error sending analytics")
        }
    }

    override fun onShareAppClicked() {
        AnalyticsUtils.trackShareActionFrom(analyticsManager, "app_home")
        view?.displayShareAppDialog()
    }
}
