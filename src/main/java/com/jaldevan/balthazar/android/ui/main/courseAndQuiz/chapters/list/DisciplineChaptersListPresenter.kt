/*
 * Loads one discipline's chapters, sub-disciplines, essentials and annals, attaches quiz
 * progressions and score-based locks, and routes the screen's clicks to the right page.
 * loadDisciplineChapters launches on uiScope and runs loadChapters on the background dispatcher.
 * loadChapters fills the shared state: the exam, subscription and force-sync flags, the PDF
 * category list and the essentials map. The coroutine then shows the list and either the customer
 * banner with a special quiz or the daily quiz. Last, it builds pdfMediaFilesMap in the background
 * and refreshes the list. The click handlers and getPreloadedPDFMediaFile read this state, so they
 * depend on a load having completed.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list

import androidx.core.util.Pair
import com.jaldevan.balthazar.android.core.datasources.ContentLockStatus
import com.jaldevan.balthazar.android.core.datasources.ContentLockedManager
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.core.model.content.quiz.CompleteQuiz
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.ContentWithSubjectItem
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.CalculationUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.SponsorUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class DisciplineChaptersListPresenter(
    private val contentDatasource: ILibraryBookContentDatasource,
    private val contentProgressionManager: IContentProgressionManager,
    private val businessDatasource: IBusinessDatasource,
    private val libraryBookManager: LibraryBookManager,
    private val nomadPlusManager: INomadPlusManager,
    private val userSessionManager: UserSessionManager,
    private val contentLockedManager: ContentLockedManager,
    private val appEventsManager: AppEventsManager,
    private val quizOfTheDayEnabled: Boolean
) : BaseCoroutinePresenter<DisciplineChaptersListMvp.IView>(), DisciplineChaptersListMvp.IPresenter {

    /**
     * Chapter items keyed by the category that owns them: the discipline first, then each
     * sub-discipline that kept at least one valid item. mutableMapOf keeps insertion order.
     */
    private var items: Map<Category, List<ChapterListItem>>? = null
    /**
     * Annals and essentials categories that have a POST child, collected while chapters load;
     * doLoadEssentialsAnnalsMediaFiles turns them into pdfMediaFilesMap.
     */
    private var categoriesWithPDFList: MutableList<Category>? = null
    private var disciplineCategory: Category? = null
    /**
     * Keyed by category id; a value is null when the category has no post with media, and
     * onDownloadPDFClicked replaces it with the fetched file.
     */
    private var pdfMediaFilesMap: MutableMap<String?, MediaWithFile?>? = null
    /**
     * Set only when the discipline has an appId; see loadChapters for how it is derived.
     */
    private var displayNomadPlusLinksForAnnalsAndEssentialsLB = false
    /**
     * True when the discipline has an EXAM ancestor; it suppresses the daily quiz button.
     */
    private var isInExam: Boolean = false
    private var memberId: String? = null
    private var isInForceSyncedBook = false
    /**
     * Starts true and keeps that value when the loaded discipline has no appId, since it is only
     * reassigned inside that branch.
     */
    private var isUserSubcribedToProductForLibraryBook = true
    private var isInFreeZip = false
    /**
     * Sub-discipline to its essentials, holding only non-empty lists; rebuilt on every
     * loadChapters call.
     */
    private var subDisciplineWithEssentialsArrayMap: MutableMap<Category, List<ContentWithSubjectItem>>? = null

    /**
     * disciplineCategory is set here but replaced inside loadChapters by the datasource's loaded
     * copy of the discipline.
     */
    override fun loadDisciplineChapters(discipline: Category) {
        this.disciplineCategory = discipline
        view?.toggleLoading(true)

        uiScope?.launch {
            // memberId and every flag written by loadChapters are assigned on the background
            // dispatcher before the UI steps below read them.
            items = withContext(dispatcherBackground) {
                memberId = userSessionManager.loggedMemberId
                loadChapters(discipline)
            }

            view?.toggleLoading(false)

            // An empty or null result only hides the loading indicator; nothing is displayed.
            items?.let {
                if (it.isNotEmpty()) {
                    view?.displayList(
                        it,
                        discipline,
                        displayNomadPlusLinksForAnnalsAndEssentialsLB,
                        isInForceSyncedBook,
                        subDisciplineWithEssentialsArrayMap
                    )
                }
            }

            // A non-empty customer baseline shows the sponsor banner and special quiz instead of
            // the daily quiz; the two buttons are never both offered by this method.
            if (!TextUtils.isEmpty(discipline.customerBaseline)) {
                val disciplineWithIcon = contentDatasource.getCategoryWithIcon(discipline.id())
                view.displayCustomerBanner(disciplineWithIcon)
                getSpecialQuiz(discipline)
            } else {
                if (quizOfTheDayEnabled && !userSessionManager.isParentAccessType) {
                    // This reads the discipline reloaded by loadChapters, so its isContainsQuizzes
                    // comes from the datasource rather than the argument.
                    disciplineCategory.let {
                        if (it?.isContainsQuizzes == true && !isInForceSyncedBook && !isInExam) {
                            view?.displayDailyQuiz(discipline.title)
                        }
                    }
                }
            }

            // Media lookups run after the list is already shown, so the list appears first and is
            // refreshed only if at least one PDF entry exists.
            withContext(dispatcherBackground) {
                doLoadEssentialsAnnalsMediaFiles()
            }

            pdfMediaFilesMap?.let {
                if (it.isNotEmpty()) {
                    view?.refreshList()
                }
            }

        }
    }

    /**
     * Re-runs the media lookup for the categories found by the last load; before any load
     * categoriesWithPDFList is null, the map becomes null and no refresh happens.
     */
    override fun reloadEssentialsAnnalsMediaFilesState() {
        uiScope?.launch {
            withContext(dispatcherBackground) {
                doLoadEssentialsAnnalsMediaFiles()
            }

            pdfMediaFilesMap?.let {
                if (it.isNotEmpty()) {
                    view?.refreshList()
                }
            }

        }
    }

    /**
     * disciplineCategory is assigned even when the lookup returns null; on success
     * loadDisciplineChapters starts its own coroutine, so the title is shown before the chapters
     * arrive.
     */
    override fun loadDisciplineChaptersById(disciplineId: String) {
        uiScope?.launch {
            val discipline = withContext(dispatcherBackground) {
                contentDatasource.getCategoryById(disciplineId)
            }

            disciplineCategory = discipline

            if (discipline != null) {
                loadDisciplineChapters(discipline)
                view?.displayDisciplineTitle(discipline.title)
            } else {
                Timber.e("Discipline not found by id")
                view?.displayDisciplineNotFoundError()
            }
        }
    }

    /**
     * Same flow as loading by id, but the lookup is restricted to categories of DISCIPLINE type.
     */
    override fun loadDisciplineChaptersByTitle(disciplineTitle: String) {
        uiScope?.launch {
            val discipline = withContext(dispatcherBackground) {
                contentDatasource.getCategoryByTitle(disciplineTitle, ContentType.DISCIPLINE)
            }

            disciplineCategory = discipline

            if (discipline != null) {
                loadDisciplineChapters(discipline)
                view?.displayDisciplineTitle(discipline.title)
            } else {
                Timber.e("Discipline not found by title")
                view?.displayDisciplineNotFoundError()
            }
        }
    }

    /**
     * Builds the map from the discipline's children in two passes: direct chapters and annals or
     * essentials first, then one level into each sub-discipline. It then attaches quiz
     * progressions. If loadDiscipline returns null, the returned map is empty and the subscription
     * flags keep their previous values.
     */
    private fun loadChapters(parentCategory: Category): MutableMap<Category, List<ChapterListItem>> {
        disciplineCategory = contentDatasource.loadDiscipline(parentCategory.id(), parentCategory.fromLibraryBookId)

        val annalParent: Category? =
                contentDatasource.getAncestorCategoryOfContentType(parentCategory, ContentType.EXAM)
        isInExam = (annalParent != null)

        // Reset for each load so essentials from an earlier discipline do not remain.
        subDisciplineWithEssentialsArrayMap = mutableMapOf()

        val chaptersList = mutableMapOf<Category, List<ChapterListItem>>()
        val chaptersListWithQuizzes = mutableListOf<Category>()
        categoriesWithPDFList = mutableListOf()

        disciplineCategory?.let { discipline ->
            if (discipline.appId != null) {
                // The per-book product check runs only when no single product is configured.
                // Otherwise this is false, and access then depends on the global subscription, the
                // free zip or the flavor flag in isFromFreeZipOrProductSubscribed.
                isUserSubcribedToProductForLibraryBook =
                        if (!nomadPlusManager.isSingleProductConfigured()) {
                            val currentLibraryBookProductVendorId =
                                    libraryBookManager.getProductVendorIdForCategory(discipline)

                            nomadPlusManager.isUserSubscribedToProduct(
                                currentLibraryBookProductVendorId
                            )
                        } else {
                            false
                        }

                isInFreeZip = libraryBookManager.isLibraryBookDownloadedInFreeZip(parentCategory.appId)
                // Example: single product configured, user not subscribed, book not in the free
                // zip and the flavor not unlocking, so isFromFreeZipOrProductSubscribed is false
                // and the links are shown.
                displayNomadPlusLinksForAnnalsAndEssentialsLB =
                        (!isFromFreeZipOrProductSubscribed() && nomadPlusManager.isSingleProductConfigured())

                isInForceSyncedBook = libraryBookManager.isInForceSyncedLibraryBook(discipline)
            }

            val subcategories = contentDatasource.getCategorySubcategories(discipline)

            val chaptersItems = mutableListOf<ChapterListItem>()
            val subDisciplines = mutableListOf<Category>()

            // Sub-discipline, sub-section and extra children are deferred to the second pass and
            // have their essentials collected. Chapters and annals or essentials become items of
            // the discipline itself. Any other type is dropped.
            subcategories.forEach { subcategory ->
                if (ContentType.SUB_DISCIPLINE == subcategory.contentType
                        || ContentType.DISCIPLINE_SUB_SECTION == subcategory.contentType
                        || ContentType.EXTRA == subcategory.contentType) {
                    subDisciplines.add(subcategory)

                    val essentialsList = loadEssentialsForSubSection(subcategory)
                    if (essentialsList.isNotEmpty()) {
                        subDisciplineWithEssentialsArrayMap?.put(subcategory, essentialsList)
                    }

                } else if (ContentType.CHAPTER == subcategory.contentType) {
                    addChildItemWithValidContent(
                            chaptersItems,
                            subcategory,
                            discipline,
                            chaptersListWithQuizzes
                    )
                } else if (subcategory.isAnnalsOrEssential) {
                    addChildItemWithValidContent(chaptersItems, subcategory, discipline, chaptersListWithQuizzes)
                }
            }

            if (chaptersItems.isNotEmpty()) {
                chaptersList[discipline] = chaptersItems
            }

            // Only chapters and annals or essentials directly under each sub-discipline are
            // considered; deeper sub-disciplines are not descended into.
            subDisciplines.forEach { subDiscipline ->
                val subDisciplineChaptersItems = mutableListOf<ChapterListItem>()
                contentDatasource.getCategorySubcategories(subDiscipline)
                        ?.filter { contentChild ->
                            (ContentType.CHAPTER == contentChild.contentType
                                    || contentChild.isAnnalsOrEssential)
                        }
                        ?.let { subDisciplineChaptersList ->
                            if (subDisciplineChaptersList.isNotEmpty()) {
                                subDisciplineChaptersList.forEach { subDisciplineChapter ->
                                    addChildItemWithValidContent(
                                            subDisciplineChaptersItems,
                                            subDisciplineChapter,
                                            subDiscipline,
                                            chaptersListWithQuizzes
                                    )
                                }

                                if (subDisciplineChaptersItems.isNotEmpty()) {
                                    chaptersList[subDiscipline] = subDisciplineChaptersItems
                                }
                            }
                        }
            }

            // Compute and check progression
            if (FlavorUtils.canSaveProgressions()) {
                // Results are requested only for chapters that addChildItemWithValidContent
                // recorded as having quizzes.
                val progressionList =
                        contentProgressionManager.getQuizzesResultsForDiscipline(disciplineCategory, chaptersListWithQuizzes)

                // Groups progressions by chapter id; entries whose category id is null are
                // skipped.
                val contentProgressionByChapters = mutableMapOf<String, MutableList<CategoryWithIconContentProgression>>()

                progressionList.forEach { progression ->
                    val categoryId = progression.category?.category?.id()

                    categoryId?.let {
                        if (!contentProgressionByChapters.containsKey(it)) {
                            contentProgressionByChapters[it] = mutableListOf()
                        }

                        contentProgressionByChapters[it]?.add(progression)
                    }

                }

                // The index passed on is the position within that section's list, so the first
                // chapter of each section is never locked by score. The lock check also runs only
                // for chapters that have progressions.
                for (chapters in chaptersList.values) {
                    chapters.forEachIndexed { i, chapterItem ->

                        contentProgressionByChapters[chapterItem.category.id()]?.let { progressionItemList ->
                            chapterItem.quizzesProgressions = progressionItemList
                            if (FlavorUtils.isAppConcoursAvenir()) {
                                checkLockedWithPreviousChapterScore(chapters, i, contentProgressionByChapters, chapterItem)
                            }

                        }

                    }
                }
            }
        }
        return chaptersList
    }

    /**
     * Loads the essentials of one sub-discipline section through the shared subject lookup.
     */
    private fun loadEssentialsForSubSection(subDisciplineSection: Category): List<ContentWithSubjectItem> {
        return loadContentWithSubjectList(subDisciplineSection, ContentType.ESSENTIAL)
    }

    /**
     * For each essential or annal id, the category is kept only if it has a SUBJECT post with at
     * least one media. That first media's thumbnail is attached, and ids the datasource cannot
     * resolve are skipped.
     */
    private fun loadContentWithSubjectList(
        parentCategory: Category,
        type: ContentType
    ): List<ContentWithSubjectItem> {
        val contentIds = if (ContentType.ESSENTIAL == type) {
            parentCategory.essentialsIds
        } else {
            parentCategory.annalsIds
        }

        val items = mutableListOf<ContentWithSubjectItem>()

        for (contentId in contentIds) {
            contentDatasource.getCategory(contentId)?.let { category ->
                val subject = contentDatasource.getCategoryPostChildren(category)
                        .firstOrNull { post ->
                            ContentType.SUBJECT == post.contentType
                        }

                if (subject != null) {
                    val singleMediaChild = subject.mediaList().firstOrNull()

                    if (singleMediaChild != null) {
                        val mediaThumbnailWithFile = contentDatasource.getMediaThumbnailWithFile(singleMediaChild.id)
                        items.add(ContentWithSubjectItem(
                                type,
                                category,
                                subject,
                                mediaThumbnailWithFile))
                    }
                }
            }
        }

        return items
    }

    /**
     * Sums correct answers and totals across all progressions of the previous chapter in the same
     * list and scores them with CalculationUtils.getScore. Example: previous quizzes of 3/5 and
     * 4/5 give getScore(7, 10), and a result below the flavor's minimum locks this chapter. A
     * previous chapter with no progressions never locks it.
     */
    private fun checkLockedWithPreviousChapterScore(
        chapterItemList: List<ChapterListItem>,
        index: Int,
        contentProgressionByChapters: MutableMap<String, MutableList<CategoryWithIconContentProgression>>,
        chaperItem: ChapterListItem
    ) {
        val previousChapJustNavigated: ChapterListItem? = chapterItemList.getOrNull(index - 1)
        previousChapJustNavigated?.let { previousChapter ->
            contentProgressionByChapters[previousChapter.category.id]?.let {

                var prevTotalNumberOfContentAnswer = 0
                it.forEach {
                    prevTotalNumberOfContentAnswer += it.numberOfContentCorrect
                }

                var prevTotalQuestions = 0
                it.forEach {
                    prevTotalQuestions += it.numberOfContentTotal
                }

                val prevSecondaryQuizPercentage =
                        CalculationUtils.getScore(prevTotalNumberOfContentAnswer, prevTotalQuestions)
                if (prevSecondaryQuizPercentage < FlavorUtils.getMinScoreToUnlockSecondaryQuiz()) {
                    chaperItem.lockedByPreviousChapterScore = true
                }

            }
        }
    }

    /**
     * A chapter is listed when either component of the availability pair is true or it has
     * essentials ids. It is added to the quiz list only when the second component is true. An
     * annal or essential is listed, and queued for PDF lookup, only if it has a POST child.
     */
    private fun addChildItemWithValidContent(
        chaptersItems: MutableList<ChapterListItem>,
        subcategory: Category,
        parentCategory: Category,
        chaptersListWithQuizzes: MutableList<Category>
    ) {
        if (ContentType.CHAPTER == subcategory.contentType) {
            val contentAvailablePair: Pair<Boolean, Boolean> = contentDatasource.areCourseAndQuizAvailable(subcategory)
            if (contentAvailablePair.first == true || contentAvailablePair.second == true || subcategory.essentialsIds.isNotEmpty()) {
                val lockedStatus = contentLockedManager.getCategoryLockedStatus(subcategory, ContentType.CHAPTER)
                chaptersItems.add(ChapterListItem(subcategory, lockedStatus))

                if (contentAvailablePair.second == true) {
                    chaptersListWithQuizzes.add(subcategory)
                }
            }
        } else if (subcategory.isAnnalsOrEssential) {
            if (subcategory.childList.any { ContentChildType.POST == it.type }) {
                val lockedStatus = contentLockedManager.getCategoryLockedStatus(subcategory, subcategory.contentType)
                chaptersItems.add(ChapterListItem(subcategory, lockedStatus))
                categoriesWithPDFList?.add(subcategory)
            }
        }
    }

    /**
     * Maps each PDF category id to its media file; a repeated id keeps the last value, and a null
     * category list leaves the map null.
     */
    private fun doLoadEssentialsAnnalsMediaFiles() {
        pdfMediaFilesMap =
                categoriesWithPDFList?.associate { it.id to buildAnnalOrEssentialMediaFile(it) }?.toMutableMap()
    }

    /**
     * A locked item opens the locked preview when its first post's first media has a thumbnail
     * URL, and the subscription page otherwise. When no such media exists, nothing happens.
     * UNLOCKED_NO_FIRST_TRY_YET records the free use before the page opens.
     */
    override fun onEssentialOrAnnalClicked(
        essentialOrAnnalCategory: Category,
        parentSubdisciplineCategory: Category
    ) {
        val lockedStatus = contentLockedManager.getCategoryLockedStatus(
            essentialOrAnnalCategory,
            essentialOrAnnalCategory.contentType
        )

        if (ContentLockStatus.LOCKED == lockedStatus) {
            val lockedBookStoreId = libraryBookManager.getProductVendorIdForCategory(
                essentialOrAnnalCategory
            )

            val postChild = contentDatasource.getCategoryPostChildren(essentialOrAnnalCategory).firstOrNull()
            val singleMediaChild = postChild?.mediaList()?.firstOrNull()
            if (singleMediaChild != null) {
                val mediaToUnlock = contentDatasource.getMedia(singleMediaChild.id)

                if (!TextUtils.isEmpty(mediaToUnlock?.thumbnailUrl)) {
                    view?.openEssentialOrAnnalsPageAsLocked(essentialOrAnnalCategory)
                } else {
                    view?.launchSubscriptionPage(lockedBookStoreId)
                }
            }
        } else {
            if (ContentLockStatus.UNLOCKED_NO_FIRST_TRY_YET == lockedStatus) {
                contentLockedManager.saveOnAnnalsOrEssentialFreeConsumed(essentialOrAnnalCategory)
            }

            view.openEssentialOrAnnalsPage(essentialOrAnnalCategory)
        }
    }

    /**
     * Annals and essentials go through the lock-aware handler; anything else is treated as a
     * chapter.
     */
    override fun onItemClicked(item: ChapterListItem, parentSectionCategory: Category) {
        if (item.category.isAnnalsOrEssential) {
            onEssentialOrAnnalClicked(item.category, parentSectionCategory)
        } else {
            onChapterClicked(item)
        }
    }

    /**
     * A score lock shows the minimum-score dialog instead of navigating. A posts-only chapter with
     * exactly one post opens the single course, and a quizzes-only chapter with exactly one quiz
     * opens the single quiz. Null content flags fall through to the chapter page.
     */
    private fun onChapterClicked(item: ChapterListItem) {
        if (item.lockedByPreviousChapterScore) {
            view?.displayMinScoreDialogToUnlockNextChapter(
                FlavorUtils.getMinScoreToUnlockSecondaryQuiz(),
                item.getChapterTotalQuestionsCount()
            )
        } else {
            if (item.category.isContainsPosts == true && item.category.isContainsQuizzes == false) {
                val postChildrenCategories =
                    contentDatasource.getCategoryPostChildren(item.category)
                if (postChildrenCategories.size == 1) {
                    view.openSingleCoursePage(item.category)
                } else {
                    view?.openChapterPage(item.category)
                }
            } else if (item.category.isContainsPosts == false && item.category.isContainsQuizzes == true) {
                val quizChildrenCategories =
                    contentDatasource.getCategoryQuizzesChildren(item.category)
                if (quizChildrenCategories.size == 1) {
                    view.openSingleQuizPage(item.category)
                } else {
                    view?.openChapterPage(item.category)
                }
            } else {
                view.openChapterPage(item.category)
            }
        }
    }

    /**
     * True when any of the four sources grants access; the subscription and free-zip flags come
     * from the last loadChapters call.
     */
    override fun isFromFreeZipOrProductSubscribed(): Boolean {
        return nomadPlusManager.isUserSubscribed() ||
                isUserSubcribedToProductForLibraryBook ||
                isInFreeZip ||
                FlavorUtils.unlockEssentialsAndAnnals()
    }

    /**
     * Opens the library book matching the sub-discipline's library type; nothing happens when the
     * type or the book is null.
     */
    override fun onSubdisciplineAnnalsOrEssentialFooterClicked(subdisciplineCategory: Category) {
        subdisciplineCategory.libraryType?.let { libraryType ->
            libraryBookManager.getLibraryBookForType(libraryType)?.let {
                view?.openLibraryBookPage(it, nomadPlusManager.isUserSubscribed())
            }
        }
    }

    /**
     * A fetched file is cached by category id so getPreloadedPDFMediaFile returns it later. If the
     * map is still null, the file is not cached but the view is still told it downloaded.
     */
    override fun onDownloadPDFClicked(position: Int, item: ChapterListItem) {
        contentDatasource.fetchMediaFile(buildAnnalOrEssentialMediaFile(item.category)) {
            if (it != null) {
                pdfMediaFilesMap?.put(item.category.id, it)
            }

            if (it == null) {
                view?.displayPDFDownloadError()
            } else {
                view?.onPDFDownloaded(position, item)
            }
        }
    }

    /**
     * Takes the first post that has media, unlike the click handler, which takes the first post
     * whatever its media, then loads that media's file.
     */
    private fun buildAnnalOrEssentialMediaFile(category: Category): MediaWithFile? {
        val postChild = contentDatasource.getCategoryPostChildren(category)
            .firstOrNull { post ->
                post.mediaList().isNotEmpty()
            }

        val singleMediaChild = postChild?.mediaList()?.firstOrNull()

        return singleMediaChild?.let { contentDatasource.getMediaWithFile(it.id) }
    }

    /**
     * Returns null before the media lookup finishes or when the category has no cached file.
     */
    override fun getPreloadedPDFMediaFile(category: Category): MediaWithFile? {
        return pdfMediaFilesMap?.get(category.id)
    }

    /**
     * Passes the current discipline, which may still be null if no load has set it.
     */
    override fun onQuizOfTheDayButtonClicked() {
        view?.openDailyQuiz(disciplineCategory)
    }

    override fun onSpecialQuizButtonClicked() {
        disciplineCategory?.let {
            view?.openQuizPage(it)
        }
    }

    /**
     * Only the first CompleteQuiz among the discipline's EXERCISE children is offered; without
     * one, no button is shown.
     */
    private fun getSpecialQuiz(disciplineCategory: Category) {
        if (!TextUtils.isEmpty(disciplineCategory.customerBaseline)) {
            val quizCategory = contentDatasource.getCategoryCompleteQuizzesChildren(disciplineCategory, ContentType.EXERCISE)
                .filterIsInstance<CompleteQuiz>()
                .firstOrNull()

            if (quizCategory != null) {
                view.displaySpecialQuizButton(quizCategory.quiz?.title)
            }
        }
    }

    /**
     * A sponsor info id takes precedence over the web link. The banner click event is tracked in
     * every case, even when the category is null.
     */
    override fun onCustomerBannerClicked(disciplineCategory: CategoryWithIcon?) {
        val customerId = disciplineCategory?.category?.customerSponsorInfoId
        if (!android.text.TextUtils.isEmpty(customerId)) {
            SponsorUtils.onSponsorRedirect(customerId, businessDatasource, view)
        } else {
            val webLink = disciplineCategory?.category?.customerWebLink
            if (!android.text.TextUtils.isEmpty(webLink)) {
                view?.launchUrlIntent(webLink)
            }
        }

        appEventsManager.trackAppEvent(appEventsManager.createCustomerBannerClicked(disciplineCategory?.category))
    }
}
