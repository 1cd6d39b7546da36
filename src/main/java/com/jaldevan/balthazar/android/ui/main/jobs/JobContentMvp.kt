package com.jaldevan.balthazar.android.ui.main.jobs

import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorContent
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

/**
 * JobContent page MVP contract with Presenter and views interfaces definitions.
 */
interface JobContentMvp {

    /**
     * Presenter for a job page: loads its content and quiz state, and handles the quiz button.
     */
    interface IPresenter: Mvp.IPresenter<IView> {
        /**
         * Load all contents for a job.
         * @param content JobContent
         */
        fun loadData(content: ApiSponsorContent)

        /**
         * Starts a new test or continues one in progress.
         */
        fun onStartJobTestClicked()

        /**
         * Starts the test again after results were shown.
         */
        fun onRestartedJobTestClicked()
    }

    interface IView: Mvp.IView {
        fun displayContent(content: ApiSponsorContent)
        /**
         * sponsorinfoId may be null when the content has no sponsor info.
         */
        fun openJobQuizPage(quiz: String, sponsorinfoId: String?)
        fun displayJobQuizResultPosts(resultPosts: List<Post>)
        /**
         * started picks continue over start wording and hides old result containers.
         */
        fun displayStartOrContinueQuizButton(started: Boolean)
        fun displayQuizTitle(title: String)
        fun displayRestartTestQuizButton()
    }
}
