/*
 * Loads a post's dimension scores off the main thread and hands them to the view ordered from
 * highest to lowest. loadResultsForPost first shows the post content. It then launches on uiScope
 * to show the loader, runs doLoadResults on Dispatchers.IO, and passes the result back on uiScope.
 * The scoring is done by the inherited buildDimensionsCountMapForPost, which fills the maps it is
 * given.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.quiz.Dimension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResultsSkillsPresenter(
        private val contentDatasource: ILibraryBookContentDatasource,
        private val contentProgressionManager: IContentProgressionManager,
        private val analyticsManager: IAnalyticsManager
) : BaseDimensionResultsPresenter<ResultsSkillsMvp.IView>(), ResultsSkillsMvp.IPresenter {

    override fun loadResultsForPost(post: Post?) {
        // A null post does nothing at all, not even showing the loader.
        post?.content?.also { view?.displayPostContent(it) }
        post?.also {
            uiScope.launch {
                view?.displayProgress()
                // The view is read again after the IO work, so results are dropped if the view
                // reference is null by then.
                val dimensionsResultMap = withContext(Dispatchers.IO) {
                    doLoadResults(it)
                }
                // An empty map is shown too, so the loader started by displayProgress is hidden.
                view?.displayResults(dimensionsResultMap)
            }
        }
    }

    private fun doLoadResults(post: Post): Map<Dimension, Float> {
        // Only the scores map is returned; the string-keyed map is discarded after it is filled.
        val dimensionsCountMapTmp = hashMapOf<String, Int>()
        val scoresCountMap = hashMapOf<Dimension, Float>()

        buildDimensionsCountMapForPost(post, contentDatasource, contentProgressionManager, dimensionsCountMapTmp, scoresCountMap)
        // For example, {A=40, B=75, C=60} becomes B, C, A. toMap keeps that order, and tied scores
        // come out reversed from their hash-map order.
        return scoresCountMap.toList().sortedBy { (_, score) -> score }.reversed().toMap()
    }
}
