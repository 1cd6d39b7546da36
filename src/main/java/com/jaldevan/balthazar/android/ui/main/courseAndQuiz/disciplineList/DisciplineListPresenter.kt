/*
 * Presenter that turns content categories into list items for a view and decides where a tapped
 * item leads. Each load method fetches a root category and its subcategories on the background
 * dispatcher, converts them with toDisciplineListItem, and hands the result to the view on the UI
 * scope. The home and training loads then chain into loadHomeNomadPlusDiscipline, which reads
 * quizExistsForRandomQuiz and trainingType to decide the top buttons, so those fields must be
 * written before it runs. The ad methods load two custom native ads and record display and click
 * events through the app events manager and analytics.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList

import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.ads.AdLoaderCallback
import com.jaldevan.balthazar.android.core.ads.AdsManager
import com.jaldevan.balthazar.android.core.ads.AdsType
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryDisplayType
import com.jaldevan.balthazar.android.core.model.content.CategoryHighlighTag
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgressionStatus
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.ui.main.training.TrainingType
import com.jaldevan.balthazar.android.utils.AppEventsManager
import com.jaldevan.balthazar.android.utils.ContentUtils
import com.jaldevan.balthazar.android.utils.SponsorUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every view call goes through the nullable view, so results that arrive after the view detaches
 * are dropped without error. When adsManager is null, reloadAds loads nothing.
 */
class DisciplineListPresenter constructor(
    private val contentDatasource: ILibraryBookContentDatasource,
    private val contentProgressionManager: IContentProgressionManager,
    private val businessDatasource: IBusinessDatasource,
    val libraryBookManager: LibraryBookManager,
    val nomadPlusManager: INomadPlusManager,
    private val userSessionManager: UserSessionManager,
    private val analyticsManager: IAnalyticsManager,
    val appEventsManager: AppEventsManager,
    val adsManager: AdsManager?,
    private val sharedPreferencesUtils: SharedPreferencesUtils
) :
    BaseCoroutinePresenter<DisciplineListMvp.IView>(),
    DisciplineListMvp.IPresenter {

    /**
     * Set by loadHomeNomadPlusDiscipline when any home item is tagged or typed ACTU. It becomes
     * the first flag of displayTopButtons.
     */
    private var actuQuizExists: Boolean = false
    /**
     * Overwritten by the home and main-tab training loads just before they chain into
     * loadHomeNomadPlusDiscipline, which then ANDs it with "not a parent account". A direct call
     * to loadHomeNomadPlusDiscipline reuses whatever value the last load left.
     */
    private var quizExistsForRandomQuiz: Boolean = false
    /**
     * Remembered from the last loadTrainingDisciplines call and null until then. It hides the
     * random-quiz button only when it is EXAM, and it is forwarded to the quiz of the day page.
     */
    private var trainingType: TrainingType? = null
    /**
     * Makes onAdAutoPromoVisible send its display events once per presenter instance.
     */
    private var isAutoPromoAppEventSent: Boolean = false

    /**
     * The home display count goes up right away, before the asynchronous load finishes and even if
     * that load finds no content.
     */
    override fun loadDataForCurrentLibraryBookHome() {
        loadDisciplines(libraryBookManager.getCurrentLibraryBookDisplayed(), true)
        sharedPreferencesUtils.increaseHomeDisplayedCount()
    }

    /**
     * If uiScope is null, nothing is launched and nothing is displayed.
     */
    override fun loadDisciplines(libraryBookId: String?, loadNomadPlusHome: Boolean) {
        uiScope?.launch {
            // Starts as DEFAULT but is replaced by the root's displayType, which becomes null when
            // no root category is found.
            var displayType: CategoryDisplayType? = CategoryDisplayType.DEFAULT
            // Datasource lookups and item conversion run off the main thread. The list then
            // returns to uiScope, so the view is only touched there.
            val disciplineList = withContext(dispatcherBackground) {
                val courseAndQuizRootCategory =
                    contentDatasource
                        .getFirstCategoryOfContentTypeForLibraryBook(
                            ContentType.COURSE_AND_QUIZ,
                            libraryBookId
                        )
                displayType = courseAndQuizRootCategory?.displayType
                toDisciplineListItem(
                    contentDatasource.getCategorySubcategoriesWithIcon(courseAndQuizRootCategory),
                    courseAndQuizRootCategory
                )
            }
            // An empty list shows the no-content error and skips the home chain, so the top
            // buttons are never shown in that case.
            if (disciplineList.isNotEmpty()) {
                view?.displayDisciplinesList(disciplineList, displayType)

                if (loadNomadPlusHome) {
                    // True if at least one top-level item's category has isContainsQuizzes true.
                    // Items whose category is null count as false.
                    quizExistsForRandomQuiz = disciplineList.any {
                        it.category.category?.isContainsQuizzes == true
                    }
                    loadHomeNomadPlusDiscipline()
                }
            } else {
                onNoContentToDisplay()
            }
        }
    }

    /**
     * Variant for one parent level: it shows progress, never chains into the home section, and
     * does nothing visible on an empty result instead of showing the error.
     */
    override fun loadDisciplines(parentCategory: Category) {
        uiScope?.launch {
            var displayType: CategoryDisplayType? = CategoryDisplayType.DEFAULT
            view?.toggleProgress(true)
            val disciplineList = withContext(dispatcherBackground) {
                displayType = parentCategory.displayType
                toDisciplineListItem(
                    contentDatasource.getCategorySubcategoriesWithIcon(parentCategory),
                    parentCategory
                )
            }
            // Progress is hidden before the emptiness check, so the spinner stops in both
            // outcomes.
            view?.toggleProgress(false)
            if (disciplineList.isNotEmpty()) {
                view?.displayDisciplinesList(disciplineList, displayType)
            }
        }
    }

    /**
     * Loads the NOMAD_PLUS_HOME section, then updates the top buttons using the flags computed
     * here and by the calling load.
     */
    override fun loadHomeNomadPlusDiscipline() {
        uiScope?.launch {
            var displayType: CategoryDisplayType? = CategoryDisplayType.DEFAULT
            val firstNomadPlusListItem = withContext(dispatcherBackground) {
                val nomadPlusFirstCategory = contentDatasource
                    .getFirstCategoryForContentType(
                        ContentType.NOMAD_PLUS_HOME
                    )
                displayType = nomadPlusFirstCategory?.displayType
                toDisciplineListItem(
                    contentDatasource.getCategorySubcategoriesWithIcon(nomadPlusFirstCategory),
                    nomadPlusFirstCategory
                )
            }
            // This is computed even for an empty list, where any() gives false.
            actuQuizExists =
                firstNomadPlusListItem
                    .any {
                        it.category.category?.highlightTag == CategoryHighlighTag.ACTU
                                || it.category.category?.libraryType == CategoryLibraryType.ACTU
                    }

            if (firstNomadPlusListItem.isNotEmpty()) {
                // toDisciplineListItem gives top-level items the root category as their
                // parentCategory, so this is the section root's description. Flattened
                // interdiscipline children carry a different parent, but only the first item is
                // read here.
                val description = firstNomadPlusListItem.first().parentCategory?.description
                view?.displayHomeNomadPlusList(description, firstNomadPlusListItem, displayType)
            }

            // Parent-access accounts never get the random quiz. Because the field itself is
            // overwritten, it stays false until a load recomputes it.
            quizExistsForRandomQuiz =
                quizExistsForRandomQuiz && !userSessionManager.isParentAccessType

            // This runs even when the home section is empty. For example, if trainingType is EXAM,
            // the second flag is false whatever the quiz flag says.
            view
                ?.displayTopButtons(
                    actuQuizExists,
                    trainingType != TrainingType.EXAM && quizExistsForRandomQuiz
                )
        }

    }

    /**
     * trainingType is stored and progress is shown synchronously, before the coroutine starts.
     */
    override fun loadTrainingDisciplines(trainingType: TrainingType, asMainTab: Boolean) {
        this.trainingType = trainingType
        view?.toggleProgress(true)
        uiScope?.launch {
            var displayType: CategoryDisplayType? = CategoryDisplayType.DEFAULT
            val disciplineList = withContext(dispatcherBackground) {

                // EXAM maps to ContentType.EXAM, and every other training type maps to TESTING.
                val trainingContentType = if (TrainingType.EXAM == trainingType)
                    ContentType.EXAM
                else ContentType.TESTING
                val trainingRootCategory =
                    contentDatasource
                        .getFirstCategoryForContentType(trainingContentType)
                displayType = trainingRootCategory?.displayType
                val disciplineCategories = contentDatasource
                    .getCategorySubcategoriesWithIcon(trainingRootCategory)
                val disciplineItems = toDisciplineListItem(disciplineCategories, trainingRootCategory)
                // Tagging each item with trainingType is what later sends onItemClicked to the
                // training branch.
                disciplineItems.forEach { item ->
                    item.trainingType = trainingType
                    // A category whose child list has no CATEGORY child, including an empty list,
                    // is treated as a single quiz. A null childList leaves the item's default
                    // values unchanged.
                    val itemCategory = item.category.category
                    val childList = itemCategory?.childList
                    // The category is a quiz
                    if (itemCategory != null && childList != null
                        && childList.none { it.type == ContentChildType.CATEGORY }
                    ) {
                        item.containsChapters = false
                        item.contentProgression = contentProgressionManager
                            .getCategoryContentProgressionForCategory(itemCategory)

                        // Exam progression and duration are filled only for EXAM content, so
                        // TESTING items keep examProgression unset here.
                        if (ContentType.EXAM == trainingContentType) {
                            item.examProgression = contentProgressionManager.getExamProgression(
                                itemCategory
                            )
                            item.examDuration = itemCategory.annalsInfo?.duration()
                        }
                    }
                }
                disciplineItems
            }
            view?.toggleProgress(false)
            if (disciplineList.isNotEmpty()) {
                view?.displayDisciplinesList(disciplineList, displayType)

                // Only the main-tab training screen recomputes the random-quiz flag and loads the
                // home section.
                if (asMainTab) {
                    quizExistsForRandomQuiz = disciplineList.any {
                        it.category.category?.isContainsQuizzes == true
                    }
                    loadHomeNomadPlusDiscipline()
                }
            } else {
                onNoContentToDisplay()
            }
        }
    }

    /**
     * Converts categories into items in input order and recurses into interdisciplines to flatten
     * them. Entries with a null category are dropped. A category is kept only if it has courses,
     * quizzes or a non-empty deeplink.
     */
    internal fun toDisciplineListItem(
        disciplineList: List<CategoryWithIcon>,
        parentCategory: Category?
    ): List<DisciplineListItem> {
        val itemList = ArrayList<DisciplineListItem>()
        disciplineList.forEach {
            it.category?.let { category ->
                val courseAndQuizAvailability = contentDatasource
                    .areCourseAndQuizAvailable(category)
                // Null parts of the availability pair count as unavailable.
                val areCourseAvailable = courseAndQuizAvailability.first == true
                val areQuizAvailable = courseAndQuizAvailability.second == true
                if (areQuizAvailable || areCourseAvailable
                    || !category.deeplink.isNullOrEmpty()
                ) {

                    // The interdiscipline header is added only if the recursion returns at least
                    // one child. The header keeps the caller's parent, while its children get the
                    // interdiscipline as their parent. For example, three subcategories of which
                    // one passes the filter give the header plus one item.
                    if (ContentType.INTERDISCIPLINE == category.contentType) {
                        val interDiscItem =
                            DisciplineListItem(
                                it,
                                null,
                                parentCategory,
                                null
                            )
                        val interDiscSubcategories =
                            contentDatasource.getCategorySubcategoriesWithIcon(category)
                        if (interDiscSubcategories.isNotEmpty()) {
                            val children = toDisciplineListItem(interDiscSubcategories, category)
                            if (children.isNotEmpty()) {
                                itemList.add(interDiscItem)
                                itemList.addAll(children)
                            }
                        }

                    } else {

                        val isDisciplineOrSection =
                            ContentType.DISCIPLINE == category.contentType
                                    || ContentType.DISCIPLINE_SECTION == category.contentType
                        var singleChapterWithQuiz: Category? = null
                        var singleChapterWithPost: Category? = null
                        // For a quiz-only discipline or section with exactly one CHAPTER
                        // descendant, that chapter is stored so a tap opens the quiz directly. Two
                        // or more chapters leave it null.
                        if (isDisciplineOrSection && areQuizAvailable
                            && !areCourseAvailable
                        ) {
                            contentDatasource.loadDiscipline(
                                category.id(),
                                category.fromLibraryBookId
                            )?.let { discipline ->
                                val chapters = ContentUtils
                                    .getCategoryDescendantsOfType(
                                        discipline,
                                        ContentType.CHAPTER,
                                    )
                                if (chapters.size == 1) {
                                    singleChapterWithQuiz = chapters.first()
                                }
                            }
                        } else if (isDisciplineOrSection && !areQuizAvailable
                            && areCourseAvailable
                        ) {
                            contentDatasource.loadDiscipline(
                                category.id(),
                                category.fromLibraryBookId
                            )?.let { discipline ->
                                val chapters = ContentUtils
                                .getCategoryDescendantsOfType(discipline, ContentType.CHAPTER)
                                singleChapterWithPost =
                                    if (chapters.size == 1) {
                                        if (chapters.first().essentialsIds.isEmpty()) {
                                            chapters.first()
                                        } else null
                                    } else null
                            }
                        }

                        // The arguments are, in order: the icon wrapper, the quiz shortcut
                        // chapter, the parent and the course shortcut chapter. At most one of the
                        // two shortcuts is non-null, because the branches above exclude each
                        // other.
                        val disciplineListItem =
                            DisciplineListItem(
                                it,
                                singleChapterWithQuiz,
                                parentCategory,
                                singleChapterWithPost
                            )
                        when (category.contentType) {
                            // The result entry stays locked while no oral video path is saved in
                            // preferences.
                            ContentType.VIDEO_RECORDER_RESULT -> {
                                // Verify that a video recording has already been done
                                if (TextUtils.isEmpty(sharedPreferencesUtils.lastOralVideoSaved)) {
                                    disciplineListItem.isLocked = true
                                }
                            }

                            // The recorder stays open, but it warns that a recording already
                            // exists.
                            ContentType.VIDEO_RECORDER -> {
                                // Verify that a video recording has already been done
                                if (!TextUtils.isEmpty(sharedPreferencesUtils.lastOralVideoSaved)) {
                                    disciplineListItem.warningMessageResId =
                                        R.string.nomadplus_oralTraining_videoRecorder_alert_alreadyDone_text
                                }
                            }

                            ContentType.GLOBAL_RESULT -> {
                                // The result is locked and given a warning until the dimension
                                // tests under this category count as finished.
                                val isResultLocked = !ContentUtils
                                    .isGlobalResultDimensionsTestFinished(
                                        category,
                                        contentDatasource,
                                        contentProgressionManager
                                    )
                                if (isResultLocked) {
                                    disciplineListItem.isLocked = true
                                    disciplineListItem.warningMessageResId =
                                        R.string
                                            .courseAndQuizDisciplineListScreen_globalResult_testsNoFinished_text
                                }
                            }

                            else -> {}
                        }
                        // Every item that passes the filter and is not an interdiscipline is
                        // added, locked or not.
                        itemList.add(disciplineListItem)

                    }
                }

            }
        }
        return itemList
    }

    private fun onNoContentToDisplay() {
        view?.displayNoContentError()
    }

    /**
     * Tracks the click in app events and analytics first, then routes the tap. A deeplink wins,
     * then training leaves, then the single-chapter shortcuts, then special display and content
     * types, and finally a discipline list or a discipline page. An item with a null category does
     * nothing.
     */
    override fun onItemClicked(item: DisciplineListItem) {
        val category = item.category.category
        category?.let {
            appEventsManager
                .trackAppEvent(appEventsManager.createDisciplineClickedAppEvent(category))
            AnalyticsUtils.trackOpenDisciplineEvent(analyticsManager, category.title)
            if (!category.deeplink.isNullOrEmpty()) {
                view?.launchCategoryDeeplink(category)
            } else {
                // Activite de quiz pour Training
                if (item.trainingType != null && !item.containsChapters) {
                    val examProgression = item.examProgression
                    // A FINISHED exam opens its results. Within this presenter only EXAM items get
                    // a progression, so TESTING leaves always go to the quiz.
                    if (ExamProgressionStatus.FINISHED == examProgression?.status()) {
                        this.view?.launchTrainingQuizResultsPage(category, item.trainingType!!)
                    }
                    // Cas d'un quiz de training
                    else {
                        // An exam with non-empty content opens its wording page before the quiz.
                        if (TrainingType.EXAM == item.trainingType
                            && !TextUtils.isEmpty(category.content)
                        ) {
                            this.view?.launchExamWordingPage(category, item.trainingType!!)
                        } else {
                            this.view?.launchTrainingQuizPage(category, item.trainingType!!)
                        }
                    }
                } else if (item.singleChapterWithQuiz != null) {
                    view?.openSingleQuizPage(item.singleChapterWithQuiz!!)
                } else if (item.singleChapterWithPost != null) {
                    view?.openSingleCoursePage(item.singleChapterWithPost!!)
                } else if (CategoryDisplayType.DIMENSION_TEST_AND_RESULT == category.displayType) {
                    // The first DIMENSION_TEST subcategory is opened. If there is none, the tap
                    // does nothing.
                    val firstDimensionTest =
                        contentDatasource.getCategorySubcategories(category)
                            .firstOrNull { it.contentType == ContentType.DIMENSION_TEST }
                    firstDimensionTest?.let {
                        this.view?.openDimensionTestPage(it)
                    }
                } else if (ContentType.GLOBAL_RESULT == category.contentType) {
                    // The same category is passed as both arguments.
                    view?.openDimensionTestResults(category, category)
                } else if (ContentType.VIDEO_RECORDER == category.contentType) {
                    val videoRecorderPost =
                        contentDatasource.getCategoryPostChildren(category).firstOrNull()
                    view?.openVideoRecorderPage(category, videoRecorderPost)
                } else if (ContentType.VIDEO_RECORDER_RESULT == category.contentType) {
                    // The category's appId is used as the library book id to find the matching
                    // VIDEO_RECORDER category. If none is found, the tap does nothing.
                    val videoRecorderCategory =
                        contentDatasource.getFirstCategoryOfContentTypeForLibraryBook(
                            ContentType.VIDEO_RECORDER,
                            category.appId
                        )
                    videoRecorderCategory?.let { view?.openVideoRecorderResultPage(category, it) }
                } else if (ContentUtils
                        .containsDisciplineOrSuperDisciplinesOrSectionsOrInterdisciplines(
                            contentDatasource,
                            category
                        )
                ) {
                    // A category that contains disciplines, super disciplines, sections or
                    // interdisciplines opens another list level. Any other category opens the
                    // discipline page.
                    view?.openDisciplineListPage(category)
                } else {
                    view?.openDisciplinePage(category, item)
                }
            }
        }
    }

    /**
     * trainingType is null unless a training load ran first.
     */
    override fun onQuizOfTheDayButtonClicked() {
        this.view?.openQuizOfTheDayPage(trainingType)
    }

    /**
     * Sends two independent requests, one for the top slot and one for the center slot. Their
     * callbacks may arrive in any order.
     */
    override fun reloadAds() {
        adsManager
            ?.loadAd(
                AdsType.AUTO_PROMO_SALON_VIRTUEL,
                false,
                object : AdLoaderCallback {
                    override fun onCustomFormatAdLoaded(nativeCustomFormatAd: NativeCustomFormatAd?) {
                        // A null ad is skipped, and a failed load is ignored without any view
                        // call.
                        nativeCustomFormatAd?.let {
                            this@DisciplineListPresenter.view?.displayAdTop(
                                AdsType.AUTO_PROMO_SALON_VIRTUEL,
                                nativeCustomFormatAd
                            )
                        }
                    }

                    override fun onAdFailedToLoad() {
                    }

                })
        adsManager
            ?.loadAd(
                AdsType.AUTO_PROMO_NOMAD_PLUS,
                false,
                object : AdLoaderCallback {
                    override fun onCustomFormatAdLoaded(nativeCustomFormatAd: NativeCustomFormatAd?) {
                        nativeCustomFormatAd?.let {
                            this@DisciplineListPresenter.view?.displayAdCenter(
                                nativeCustomFormatAd
                            )
                        }
                    }

                    override fun onAdFailedToLoad() {
                    }

                })
    }

    /**
     * The ad link is launched before the click event is tracked.
     */
    override fun onAdClicked(
        adTypr: AdsType,
        nativeCustomFormatAd: NativeCustomFormatAd
    ) {
        this@DisciplineListPresenter.view?.launchAdLink(nativeCustomFormatAd)

        appEventsManager
            .trackAppEvent(
                appEventsManager.createAdClickedAppEvent(nativeCustomFormatAd, adTypr)
            )
    }

    override fun onAdTopVisible(
        adType: AdsType,
        nativeCustomFormatAd: NativeCustomFormatAd?
    ) {
        // Only a non-null ad is tracked, and it is tracked on every visibility call, with no
        // once-only guard.
        nativeCustomFormatAd?.let {
            appEventsManager
                .trackAppEvent(
                    appEventsManager.createAdDisplayedAppEvent(nativeCustomFormatAd, adType)
                )

            AnalyticsUtils
                .trackAdDisplayedEvent(
                    analyticsManager,
                    businessDatasource,
                    adType.analyticsValue(),
                    SponsorUtils.getSponsorInfoId(nativeCustomFormatAd)
                )
        }
    }

    override fun onAdAutoPromoVisible(nativeCustomFormatAd: NativeCustomFormatAd?) {
        // Unlike onAdTopVisible, the ad is not checked for null, so a null ad is still passed to
        // the event and sponsor helpers.
        if (!isAutoPromoAppEventSent) {
            appEventsManager
                .trackAppEvent(
                    appEventsManager.createAdDisplayedAppEvent(
                        nativeCustomFormatAd,
                        AdsType.AUTO_PROMO_NOMAD_PLUS
                    )
                )

            AnalyticsUtils
                .trackAdDisplayedEvent(
                    analyticsManager,
                    businessDatasource,
                    AdsType.AUTO_PROMO_NOMAD_PLUS.analyticsValue(),
                    SponsorUtils.getSponsorInfoId(nativeCustomFormatAd)
                )
            isAutoPromoAppEventSent = true
        }

    }

}
