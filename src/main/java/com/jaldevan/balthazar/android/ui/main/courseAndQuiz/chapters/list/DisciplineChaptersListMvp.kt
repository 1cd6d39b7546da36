/*
 * Contract between the chapters-list screen and its presenter. The presenter loads a discipline by
 * Category, title or id and drives the view through IView: list display, loading state, errors,
 * dialogs, and navigation to chapter, quiz, annal, essential, library-book and subscription pages.
 * ChapterListViewHolder calls IPresenter directly for row clicks and for the PDF state of annal
 * and essential rows.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.library.LibraryItem
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.ContentWithSubjectItem

interface DisciplineChaptersListMvp {

    interface IView : Mvp.IView, ISponsorFormRedirectView {

        fun displayDisciplineNotFoundError()
        fun displayDisciplineTitle(title: String?)
        /**
         * itemsMap groups rows under their section category, and
         * subDisciplineSectionWithEssentialsMap may be null.
         */
        fun displayList(itemsMap: Map<Category, List<ChapterListItem>>, disciplineCategory: Category, displayNomadPlusLinksForAnnalsAndEssentialsLB: Boolean, inForceSyncedBook: Boolean, subDisciplineSectionWithEssentialsMap: Map<Category, List<ContentWithSubjectItem>>?)
        fun refreshList()
        fun toggleLoading(show: Boolean)
        fun openChapterPage(chapterCategory: Category)
        /**
         * Takes the same position and item pair that onDownloadPDFClicked receives.
         */
        fun onPDFDownloaded(position: Int, item: ChapterListItem)
        fun displayPDFDownloadError()
        fun openEssentialOrAnnalsPage(category: Category)
        fun openEssentialOrAnnalsPageAsLocked(category: Category)
        /**
         * Rows flagged lockedByPreviousChapterScore show a lock icon; this dialog is given the
         * minimum score and the chapter's total question count.
         */
        fun displayMinScoreDialogToUnlockNextChapter(minScoreToUnlockSecondaryQuiz: Float, chapterTotalQuestionsCount: Int)
        fun displayDailyQuiz(disciplineTitle: String?)
        fun openDailyQuiz(disciplineCategory: Category?)
        fun openQuizPage(disciplineCategory: Category)
        fun displaySpecialQuizButton(title: String?)
        fun openSingleCoursePage(parentCategory: Category)
        fun openSingleQuizPage(parentCategory: Category)
        fun displayCustomerBanner(disciplineCategoryWithIcon: CategoryWithIcon?)
        fun launchSubscriptionPage(productPageId: String?)
        fun openLibraryBookPage(book: LibraryItem, userSubscribed: Boolean)
    }

    interface IPresenter : Mvp.IPresenter<IView> {

        fun loadDisciplineChapters(discipline: Category)
        fun loadDisciplineChaptersByTitle(disciplineTitle: String)
        fun loadDisciplineChaptersById(disciplineId: String)
        fun reloadEssentialsAnnalsMediaFilesState()
        /**
         * A null result keeps the view holder's PDF button hidden; a non-null one selects the
         * available or download icon depending on whether the file exists.
         */
        fun getPreloadedPDFMediaFile(category: Category): MediaWithFile?
        fun onQuizOfTheDayButtonClicked()
        fun onDownloadPDFClicked(position: Int, item: ChapterListItem)
        /**
         * When false, annal and essential rows show no PDF controls at all.
         */
        fun isFromFreeZipOrProductSubscribed(): Boolean
        /**
         * The row view holder always passes the parent section.
         */
        fun onItemClicked(item: ChapterListItem, parentSectionCategory: Category)
        fun onCustomerBannerClicked(disciplineCategory: CategoryWithIcon?)
        fun onEssentialOrAnnalClicked(essentialOrAnnalCategory: Category, parentSubdisciplineCategory: Category)
        fun onSubdisciplineAnnalsOrEssentialFooterClicked(subdisciplineCategory: Category)
        fun onSpecialQuizButtonClicked()
    }
}
