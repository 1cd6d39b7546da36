/*
 * Contract for the category posts pager: the presenter loads posts and reacts to the start button,
 * and the view displays posts, hides the button, opens the test quiz or closes its modal host.
 */
package com.jaldevan.balthazar.android.ui.main.instructions

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface PagerPostsMvp {

    interface IView: Mvp.IView {
        fun displayPosts(posts: MutableList<Post>)
        fun openTestQuiz(category: Category)
        fun close()
        fun hideStartQuizButton()
    }

    interface IPresenter: Mvp.IPresenter<IView> {
        fun loadPosts(category: Category)
        fun onStartButtonClicked(isEmbedded: Boolean)
    }

}
