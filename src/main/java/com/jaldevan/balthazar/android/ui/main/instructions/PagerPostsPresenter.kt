/*
 * Loads a category's child posts and decides whether the start button leads to the dimension test
 * quiz.
 */
package com.jaldevan.balthazar.android.ui.main.instructions

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter

class PagerPostsPresenter(private val contentDatasource: ILibraryBookContentDatasource,
                          private val contentProgressionManager: IContentProgressionManager)
    : BasePresenter<PagerPostsMvp.IView>(), PagerPostsMvp.IPresenter {

    /**
     * Set by loadPosts and read on button clicks; it stays null until posts are loaded, or when no
     * dimension test category exists.
     */
    private var categoryDimensionTest: Category? = null

    override fun loadPosts(category: Category) {
        val posts = contentDatasource.getCategoryPostChildren(category)
        view?.displayPosts(posts.toMutableList())
        categoryDimensionTest = contentDatasource.getFirstCategoryForContentType(ContentType.DIMENSION_TEST)
        if (categoryDimensionTest != null) {
            //check if test quiz seen
            val progressionForTestQuiz = contentProgressionManager.getCategoryContentProgressionForCategory(categoryDimensionTest!!)
            // The button is hidden only when the test is fully completed with at least one item: 3
            // of 3 hides it, while 2 of 3 or 0 of 0 keep it visible.
            if (progressionForTestQuiz.numberOfContentCompleted() > 0 &&
                    progressionForTestQuiz.numberOfContentCompleted() == progressionForTestQuiz.numberOfContentTotal) {
                //quiz already seen, hide test
                view?.hideStartQuizButton()
            }
        }
    }

    override fun onStartButtonClicked(isEmbedded: Boolean) {
        // A nested view is closed before the quiz opens; if no test category is known, an embedded
        // click only closes.
        if (isEmbedded) {
            view?.close()
        }
        if (categoryDimensionTest != null) {
            view?.openTestQuiz(categoryDimensionTest!!)
        }
    }
}
