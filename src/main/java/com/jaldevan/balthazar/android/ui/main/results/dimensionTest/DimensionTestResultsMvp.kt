/*
 * Defines the contract between the dimension test results screen and its presenter. The view
 * interface lists what the presenter can render or where it can navigate. The presenter interface
 * lists the lifecycle and user events the view reports back to it.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import androidx.viewpager.widget.ViewPager
import com.jaldevan.balthazar.android.core.model.CategoryLibraryType
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

/**
 * DimensionTest = BilanCompetences
 */
interface DimensionTestResultsMvp {

    interface IView : Mvp.IView {

        fun setupToolbar(toolbarTitle: String, displayUpArrow: Boolean)

        fun setupToolbar(toolbarTitle: String, displayUpArrow: Boolean, tabLayoutViewPager: ViewPager)

        fun setupPosts(posts: MutableList<Post>)

        /**
         * Declared to return Any; the fragment returns Unit.
         */
        fun openTestQuizPage(dimensionTestCategory: Category): Any

        fun openLibraryBookPage(libraryBookAssociated: LibraryBook)

        fun openVideoReviewPage()

        fun closePage()

        fun displayAsEmpty(quizStarted: Boolean)

        fun displayMoreFromLibraryBookButton(libraryBookAssociated: LibraryBook, libraryType: CategoryLibraryType)

        fun hideResetButton()
    }

    interface IPresenter : Mvp.IPresenter<IView> {

        /**
         * Either argument may be null; the fragment passes nulls when its arguments lacked the
         * category.
         */
        fun loadCategory(category: Category?, categoryDimensionResults: Category?)

        /**
         * Receives a zero-based pager index, including 0 sent by the view once posts are set.
         */
        fun onPageSelected(position: Int)

        fun onEmptyViewActionButtonClicked()

        fun onOpenLibraryBookButtonClicked(libraryBookAssociated: LibraryBook)

        fun onResetButtonClicked()
    }

}
