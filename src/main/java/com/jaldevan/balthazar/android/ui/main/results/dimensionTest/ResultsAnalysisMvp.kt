/*
 * Contract between the results-analysis screen and its presenter: the presenter takes a possibly
 * null post, and the view receives the post text, a progress signal, then the chosen messages with
 * icons that may be null.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestAnalysisMessage
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import kotlin.Pair

interface ResultsAnalysisMvp {

    interface IView : Mvp.IView {
        fun displayPostContent(content: String?)
        fun displayProgress()
        fun displayResults(messagesList: List<Pair<ApiTestAnalysisMessage, MediaWithFile?>>)
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadResultsForPost(post: Post?)
    }
}
