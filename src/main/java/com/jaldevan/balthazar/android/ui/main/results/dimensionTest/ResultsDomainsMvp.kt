/*
 * Defines the contract for the domain results screen: the view calls loadResultsForPost, and the
 * presenter answers through the IView display callbacks.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.quiz.Dimension
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface ResultsDomainsMvp {

    interface IView : Mvp.IView {
        fun displayPostContent(content: String?)
        fun displayProgress()
        /**
         * Map keys become row titles and values become percentages. The nullable list feeds only
         * the debug text.
         */
        fun displayResults(
            top: Map<String, Float>,
            medium: Map<String, Float>,
            worst: Map<String, Float>,
            mapDimensionSored: List<Map.Entry<Dimension, Int>>?
        )
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadResultsForPost(post: Post?)
    }
}
