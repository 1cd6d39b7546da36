/*
 * Drives the screen shown after a chapter quiz in adaptive mode: loadData records the finished
 * quiz, then starts two coroutines, one scoring the user and showing best next steps, the other
 * picking another quiz type of the same chapter to suggest. Click handlers look the suggested
 * content up in the local datasource and ask the view to open it. When it is missing and its
 * library book is not on the device, the book is registered and synchronized, and the open is
 * retried once with download turned off. pendingCallbackAfterDownload carries that retry from the
 * click to onSynchronizationCompleted, and analytics events are sent on display, on each click and
 * on closing without a click.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.adaptive

import android.os.Handler

import com.jaldevan.balthazar.android.core.adaptive.AdaptiveHelper
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiAdaptiveNextCategory
import com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive.ApiChapterAdaptive
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.synchronization.ISynchronizationCallback
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationService
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.LocalDate

/**
 * Holds per-screen state filled by loadData and read by the click and close handlers, and receives
 * progress of the downloads it starts as the ISynchronizationCallback.
 */
class AdaptiveNextPresenter(
    val contentDatasource: ILibraryBookContentDatasource,
    private val contentProgressionManager: IContentProgressionManager,
    private val synchronizationService: SynchronizationService,
    private val libraryBookManager: LibraryBookManager,
    private val appEventManager: AppEventsManager
) : BaseCoroutinePresenter<AdaptiveNextMvp.IView>(), AdaptiveNextMvp.IPresenter, ISynchronizationCallback {

    /**
     * Retry to run once a synchronization started by downloadMissingAdaptiveLibraryBook completes;
     * a new download request replaces it, and onSynchronizationCompleted clears it after running
     * it.
     */
    private var pendingCallbackAfterDownload: (() -> Unit)? = null
    // the root category (chapter only)
    private var parentCategory: Category? = null
    /**
     * Last adaptive score, null until getNextSteps finishes or when scoring threw; its
     * userLevelGroup is attached to click and close events.
     */
    private var adaptiveResult: AdaptiveHelper.AdaptiveResult? = null
    /**
     * Set by either click handler and never reset, so onPageClosed sends its left-without-click
     * event only if no suggestion was clicked during this presenter's life.
     */
    private var suggestedContentClicked = false
    /**
     * Passed to the view with the adaptive result; getSecondaryQuizRecommandation sets it false
     * when it found another quiz type to suggest.
     */
    private var suggestBestNextSteps = true

    override fun loadData(chapterCategory: Category, quizType: ContentType?) {
        parentCategory = chapterCategory

        var lastFinishedQuizId: String? = null
        // If recording the finished quiz fails, the error is printed and lastFinishedQuizId stays
        // null, so next steps still load and the viewed event carries no quiz id.
        try {
            lastFinishedQuizId = AdaptiveHelper.addLastFinishedQuizToPath(contentDatasource, chapterCategory, quizType, libraryBookManager)
        } catch (ex: Exception) {
            println("Exception : $ex")
        }

        // Both calls only launch coroutines and return at once, so this catch sees failures in
        // starting them, not exceptions thrown later inside the coroutine bodies.
        try {
            getNextSteps(chapterCategory, quizType, lastFinishedQuizId)
            getSecondaryQuizRecommandation(chapterCategory, quizType)
        } catch(ex: Exception) {
            println("Exception : $ex")
        }
    }

    private fun getNextSteps(chapterCategory: Category, type: ContentType?, lastFinishedQuizId: String?) {
        // Nothing runs when uiScope is null.
        uiScope?.launch {

            val result = withContext(dispatcherBackground) {
                // Any exception from scoring becomes a null result, which still reaches the view
                // as an empty adaptive result.
                try {
                    AdaptiveHelper.getAdaptiveScore(contentDatasource, contentProgressionManager, chapterCategory, type)
                } catch (ex: Exception) {
                    null
                }
            }
            adaptiveResult = result
            // The level is attached to the last finished quiz in the helper's path before that
            // path is read for display below.
            result?.userLevelGroup?.let {
                AdaptiveHelper.addLevelToLastFinishedQuiz(it)
            }

            // suggestBestNextSteps is read when this coroutine resumes, so it holds the secondary
            // coroutine's choice only if that one finished first; otherwise it keeps the value it
            // had before.
            view?.displayAdaptiveResult(adaptiveResult, suggestBestNextSteps, AdaptiveHelper.getQuizzesPath())

            // track event if suggestions made
            if (result != null && result.adaptiveForQuiz != null) {
                appEventManager.trackAppEvent(appEventManager.createAdaptiveRecommandationsViewed(
                    getAdaptiveSessionId(), chapterCategory, result.bestNextStepsRecommended, lastFinishedQuizId, result.userLevelGroup))
            }
        }
    }

    /**
     * Read at send time for every tracked event, so each event carries whatever session id
     * AdaptiveHelper holds at that moment.
     */
    private fun getAdaptiveSessionId() = AdaptiveHelper.getCurrentAdaptiveSessionId()

    override fun onNextCategoryClicked(adaptiveNextCategory: ApiAdaptiveNextCategory?, positionInList: Int, listSize: Int, type: ApiChapterAdaptive.AdaptiveNextStepType) {
        // Opening is attempted even for a null suggestion, which does nothing, while the click is
        // tracked and counted only for a non-null one.
        doFetchAndOpenCategory(adaptiveNextCategory, true)

        if (adaptiveNextCategory != null) {
            suggestedContentClicked = true
            appEventManager.trackAppEvent(appEventManager.createAdaptiveSuggestionClicked(
                getAdaptiveSessionId(), parentCategory, null, adaptiveNextCategory, type, positionInList, listSize, adaptiveResult?.userLevelGroup))
        }
    }

    /**
     * downloadLibraryBookIfMissing is true on a user click and false on the retry after
     * synchronization, which bounds each click to one download; a null categoryId does nothing at
     * all.
     */
    private fun doFetchAndOpenCategory(adaptiveNextCategory: ApiAdaptiveNextCategory?,
                                                downloadLibraryBookIfMissing: Boolean) {
        adaptiveNextCategory?.categoryId?.let {
            contentDatasource.getCategoryById(it)?.also { cat ->
                if (ContentType.CHAPTER.apiValue() == adaptiveNextCategory.categoryType) {
                    AdaptiveHelper.onQuizSuggestionOpened(adaptiveNextCategory, adaptiveNextCategory.categoryTitle)
                    view?.openChapterPage(cat)

                } else if (ContentType.ESSENTIAL.apiValue() == adaptiveNextCategory.categoryType || ContentType.ANNALS.apiValue() == adaptiveNextCategory.categoryType) {
                    view?.openEssentialOrAnnalPage(cat)
                }
            } ?: run {
                // Download happens only when allowed, the suggestion names a library book, and
                // that book's content is not on the device; otherwise the view is told the
                // category is unavailable.
                if (downloadLibraryBookIfMissing
                    && adaptiveNextCategory.app != null
                    && !libraryBookManager.isLibraryBookContentAvailable(adaptiveNextCategory.app)) {
                    downloadMissingAdaptiveLibraryBook(adaptiveNextCategory, {
                        doFetchAndOpenCategory(adaptiveNextCategory, false)
                    })

                } else { // library book already downloaded
                    view?.onCategoryNotAvailable()
                }
            }
        }
    }

    /**
     * Picks at most one other quiz type of the chapter to suggest, based on the finish events and
     * scores kept by the events manager.
     */
    private fun getSecondaryQuizRecommandation(chapterCategory: Category, initialRequestedQuizType: ContentType?) {
        uiScope?.launch {

            val secondaryRecommendations = withContext(dispatcherBackground) {
                // A null requested type is treated as exercise, matching how quizzes without a
                // type are keyed below.
                val quizType = initialRequestedQuizType ?: ContentType.EXERCISE

                // Quizzes are keyed by type, a null type counting as exercise, and toMap keeps the
                // last quiz for a repeated type; the LinkedHashMap keeps this order for the loop,
                // so the first never-finished type in datasource order wins.
                val allQuizzesMap = contentDatasource.getCategoryQuizzesChildren(chapterCategory).map{quiz -> Pair(quiz.contentType ?: ContentType.EXERCISE, quiz)}.toMap()
                val allQuizzesMapWithoutInitialType = LinkedHashMap<ContentType, Quiz>()
                allQuizzesMap.forEach { entry ->
                    if (entry.key != quizType) {
                        allQuizzesMapWithoutInitialType[entry.key] = entry.value
                    }
                }

                val secondaryRecommendationsForQuizTypes = mutableListOf<Pair<ContentType, String>>()
                val oldFinishedQuizzes = mutableMapOf<ContentType, Pair<AppEvent, Float>>()
                // The loop stops at the first type with no finished event and suggests it; types
                // seen before it still land in oldFinishedQuizzes but go unused, since the list is
                // then no longer empty.
                for (entry in allQuizzesMapWithoutInitialType) {
                    val lastFinishedEvent = appEventManager.getLastQuizFinishedEventWithScore(entry.value.id)
                    if (lastFinishedEvent == null) {
                        secondaryRecommendationsForQuizTypes.add(Pair(entry.key, entry.value.title ?: ""))
                        break
                    }
                    // Negative scores are kept out of both fallbacks below.
                    if  (lastFinishedEvent.second.toFloat() >= 0.0f) {
                        oldFinishedQuizzes[entry.key] = lastFinishedEvent
                    }
                }

                if (secondaryRecommendationsForQuizTypes.isEmpty() && oldFinishedQuizzes.isNotEmpty()) { // all were already finished: suggest again one finished more than a month ago, otherwise the one with the lowest non-perfect score
                    // Example: type A scored 0.8 ten days ago and type B scored 0.5 forty days
                    // ago; B is older than 31 days and is chosen. Had B been five days old, no
                    // entry is old and the lowest score under 1, B's 0.5, picks B again.
                    val minusOneMonthDate = LocalDate().minusDays(31)
                    // find returns the first old entry in map order, not the oldest one; an entry
                    // without an event date never counts as old.
                    val oldFinishedQuizOverOneMonth = oldFinishedQuizzes.entries.find { entry -> entry.value.first.eventDate?.let { LocalDate(it) }?.isBefore(minusOneMonthDate) == true}
                    if (oldFinishedQuizOverOneMonth != null) {
                        secondaryRecommendationsForQuizTypes.add(Pair(oldFinishedQuizOverOneMonth.key, allQuizzesMapWithoutInitialType[oldFinishedQuizOverOneMonth.key]?.title ?: ""))
                        return@withContext secondaryRecommendationsForQuizTypes
                    }
                    // When every kept score is 1.0 or more, nothing is suggested and the list
                    // stays empty.
                    oldFinishedQuizzes.entries.filter { entry -> entry.value.second.toFloat() >= 0.0f && entry.value.second.toFloat() < 1.0f}.minByOrNull { entry -> entry.value.second.toFloat() }?.let {
                        secondaryRecommendationsForQuizTypes.add(Pair(it.key, allQuizzesMapWithoutInitialType[it.key]?.title ?: ""))
                    }
                }
                secondaryRecommendationsForQuizTypes
            }

            if (!secondaryRecommendations.isEmpty()) {
                // Best next steps are hidden when another quiz type is suggested. This runs on the
                // UI thread, after the background work.
                suggestBestNextSteps = false
                view?.displayOtherQuizzesRecommandations(secondaryRecommendations)

            } else {
                suggestBestNextSteps = true
            }
        }
    }

    /**
     * Does nothing before loadData has set parentCategory; the quiz page is opened by chapter and
     * quiz type, not by a quiz id.
     */
    override fun onSecondaryQuizRecommandationClicked(secondaryQuizType: ContentType) {
        parentCategory?.let {
            view?.openQuizPage(it, secondaryQuizType)
        }
    }

    override fun onChapterChildContentClicked(parentAdaptiveCategory: ApiAdaptiveNextCategory, childContent: ApiAdaptiveNextCategory.ApiAdaptiveChapterChild, contentType: ContentChildType?,
                                              positionInList: Int, listSize: Int) {
        // The click is tracked with step type BEST and the given child content type, and counts as
        // a suggestion click for onPageClosed.
        doFetchAndOpenChapterContent(parentAdaptiveCategory, contentType, childContent, true)

        suggestedContentClicked = true
        appEventManager.trackAppEvent(appEventManager.createAdaptiveSuggestionClicked(
            getAdaptiveSessionId(), parentCategory, contentType, parentAdaptiveCategory, ApiChapterAdaptive.AdaptiveNextStepType.BEST, positionInList, listSize, adaptiveResult?.userLevelGroup))
    }

    override fun onPageClosed() {
        if (!suggestedContentClicked) {
            appEventManager.trackAppEvent(appEventManager.createAdaptiveLeftWithoutClickEvent(
                getAdaptiveSessionId(), parentCategory, adaptiveResult?.userLevelGroup))
        }
    }

    private fun doFetchAndOpenChapterContent(
        parentAdaptiveCategory: ApiAdaptiveNextCategory,
        contentType: ContentChildType?,
        childContent: ApiAdaptiveNextCategory.ApiAdaptiveChapterChild,
        downloadLibraryBookIfMissing: Boolean) {

        // Shared by the three failure paths, a missing chapter, post or quiz, with the same
        // download rules as doFetchAndOpenCategory.
        val onContentNotAvailable = {
            if (downloadLibraryBookIfMissing
                && parentAdaptiveCategory.app != null
                && !libraryBookManager.isLibraryBookContentAvailable(parentAdaptiveCategory.app)) {

                // create synchronization service callback
                downloadMissingAdaptiveLibraryBook(parentAdaptiveCategory, {
                    doFetchAndOpenChapterContent(parentAdaptiveCategory, contentType, childContent, false)
                })
            } else { // library book already downloaded
                view?.onCategoryNotAvailable()
            }
        }

        // A found chapter with a content type other than post or quiz, including null, opens
        // nothing and does not report unavailability.
        contentDatasource.getCategoryById(parentAdaptiveCategory.categoryId)?.also { chapterCategory ->
            if (ContentChildType.POST == contentType) {
                val post = contentDatasource.getPost(childContent.id)
                if (post != null) {
                    view?.openPostPage(chapterCategory, post)
                } else {
                    onContentNotAvailable()
                }

            } else if (ContentChildType.QUIZ == contentType) {
                contentDatasource.getQuiz(childContent.id)?.let {
                    // The quiz page is opened by the found quiz's type within the chapter; the
                    // suggestion is then recorded with the quiz title, or an empty title when it
                    // has none.
                    view?.openQuizPage(chapterCategory, it.contentType)
                    AdaptiveHelper.onQuizSuggestionOpened(parentAdaptiveCategory, it.title ?: "")
                } ?: run {
                    onContentNotAvailable()
                }
            }
        } ?: run {
            onContentNotAvailable()
        }
    }

    /**
     * Shows the progress dialog, then starts the download after 2000 ms when the service reports
     * it had to stop a running synchronization, otherwise as soon as the posted message is
     * handled.
     */
    private fun downloadMissingAdaptiveLibraryBook(nextCategory: ApiAdaptiveNextCategory, onLibraryBookDownloaded: (() -> Unit)? = null) {
        pendingCallbackAfterDownload = onLibraryBookDownloaded
        view?.toggleSynchronizationDialog(true)

        var harcodedDelay = if (synchronizationService.stopCurrentSynchronizationBeforeNewSynchronization()) {
            2000L
        } else {
            0L
        }
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, as the click handlers calling it do.
        Handler().postDelayed({
            doStartSynchro(nextCategory.app)
        }, harcodedDelay)
    }

    /**
     * Registration comes first; only its success starts synchronization with this presenter as
     * callback, so progress and completion arrive in the methods below. A failed registration
     * hides the dialog and reports failure without syncing.
     */
    private fun doStartSynchro(libraryBookId: String) {
        // register library book
        libraryBookManager.addAdaptiveLibraryBook(libraryBookId, object : NetworkCallback<Void?> {
            override fun onSuccess(response: Void?) {
                synchronizationService.startSynchronizationForAdaptiveLibraryBook(libraryBookId, this@AdaptiveNextPresenter)
            }

            override fun onError(error: Error) {
                view?.toggleSynchronizationDialog(false)
                view?.onDownloadLibraryBookFailed()
            }
        })
    }

    override fun onSynchronizationProgressChanged(progressPercentage: Int) {
        view?.setSynchronizationDialogProgress(progressPercentage)
    }

    override fun onSynchronizationCompleted() {
        view?.toggleSynchronizationDialog(false)
        // Cleared after running; the retry passes false, so it never stores a new callback that
        // this clearing would erase.
        pendingCallbackAfterDownload?.let {
            it.invoke()
            pendingCallbackAfterDownload = null
        }
    }

    /**
     * Hides the dialog and reports failure; the pending retry is not run.
     */
    override fun onSynchronizationFailed(error: Error?) {
        view?.toggleSynchronizationDialog(false)
        view?.onDownloadLibraryBookFailed()
    }

}
