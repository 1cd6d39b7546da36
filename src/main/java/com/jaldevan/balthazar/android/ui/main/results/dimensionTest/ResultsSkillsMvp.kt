/*
 * Contract between the results screen and its presenter. The presenter receives a possibly null
 * Post, and the view is told to show the post content, a loader, and a map from each dimension to
 * its percentage score.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.quiz.Dimension
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface ResultsSkillsMvp {

    interface IView: Mvp.IView {
        fun displayProgress()
        fun displayPostContent(content: String)
        fun displayResults(dimensionsResultMap: Map<Dimension, Float>)
    }

    interface IPresenter: Mvp.IPresenter<IView> {
        fun loadResultsForPost(post: Post?)
    }
}
