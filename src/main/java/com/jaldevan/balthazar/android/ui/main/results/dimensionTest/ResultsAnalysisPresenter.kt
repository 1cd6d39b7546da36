/*
 * Picks the analysis messages of a test result post that fit the user's score per dimension and
 * sends them, with their icons, to the view. The post text is shown at once, while scoring and
 * selection run on the IO dispatcher and the list is delivered from uiScope. RESULTS_ANALYSIS_MAX
 * posts keep the messages whose first criterion names the top-scoring dimension. Other posts keep
 * the messages whose every criterion range holds that dimension's score.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestAnalysisCriteria
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestAnalysisMessage
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.content.quiz.Dimension
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResultsAnalysisPresenter(
    private val contentDatasource: ILibraryBookContentDatasource,
    private val contentProgressionManager: IContentProgressionManager,
    private val analyticsManager: IAnalyticsManager
)
    : BaseDimensionResultsPresenter<ResultsAnalysisMvp.IView>(), ResultsAnalysisMvp.IPresenter {

    override fun loadResultsForPost(post: Post?) {
        // A null post ends the call with nothing displayed, not even the loader.
        if (post == null) {
            return
        }
        view?.displayPostContent(post.content)

        // Each view call is null-safe because the view may be gone when the background work
        // finishes.
        uiScope.launch {
            view?.displayProgress()
            val scoresList = withContext(Dispatchers.IO) {
                doLoadResults(post)
            }
            view?.displayResults(scoresList)
        }
    }

    internal fun doLoadResults(post: Post): List<Pair<ApiTestAnalysisMessage, MediaWithFile?>> {
        // Both maps start empty and are passed to buildDimensionsCountMapForPost with the
        // datasources; toScoreRawByDimension then turns them into the integer score per dimension
        // that both filters read.
        val nbQuestionsPerDimension = hashMapOf<String, Int>()
        val scoreByDimension = hashMapOf<Dimension, Float>()
        buildDimensionsCountMapForPost(post, contentDatasource, contentProgressionManager, nbQuestionsPerDimension, scoreByDimension)
        val scoreRawByDimension = toScoreRawByDimension(scoreByDimension, nbQuestionsPerDimension)
        // take keeps the first maxAnalysisMessagesDisplay matches in the post's order, so with a
        // limit of 2 and matches m1, m3, m4, only m1 and m3 are shown.
        val processedAnalysisMessage = if (ContentType.RESULTS_ANALYSIS_MAX == post.contentType) {
            filterMessagesAnalysisMax(post, scoreRawByDimension)
        } else {
            filterMessageAnalysis(post, scoreRawByDimension)
        }.take(post.maxAnalysisMessagesDisplay)

        val scoresList = mutableListOf<Pair<ApiTestAnalysisMessage, MediaWithFile?>>()

        for (analysisMessage in processedAnalysisMessage) {
            val icon = contentDatasource.getMediaWithFile(analysisMessage.icon)
            scoresList.add(Pair(analysisMessage, icon))
        }

        return scoresList
    }

    private fun filterMessageAnalysis(post: Post, mapScoreByDimension: HashMap<Dimension, Int>): List<ApiTestAnalysisMessage> =
        post.testAnalysisMessages.filter {
            processAnalysisMessage(it, mapScoreByDimension)
        }

    private fun processAnalysisMessage(
        analysisMessage: ApiTestAnalysisMessage,
        mapScoreByDimension: Map<Dimension, Int>
    ): Boolean {
        // One failing criterion rejects the message: scores A=4 and B=3, checked against A in 3..5
        // and B in 0..2, fail on B.
        analysisMessage.criteria?.forEach {
            if (!isMatchingCriteria(mapScoreByDimension, it)) {
                return false
            }
        }
        // Reached only when no criterion failed; a message with null or empty criteria is still
        // rejected.
        return !analysisMessage.criteria.isNullOrEmpty()
    }

    private fun isMatchingCriteria(mapScoreByDimension: Map<Dimension, Int>, apiTestAnalysisCriteria: ApiTestAnalysisCriteria): Boolean {
        // The dimension is found by id, and the criterion fails when the score map has no entry
        // for it.
        val value = mapScoreByDimension.keys
            .firstOrNull { apiTestAnalysisCriteria.dimension == it.id }
            ?.let { mapScoreByDimension[it] } ?: return false

        // Both bounds are inclusive: with min 3 and max 5, scores 3 and 5 pass and 6 fails.
        return apiTestAnalysisCriteria.min <= value &&
            value <= apiTestAnalysisCriteria.max
    }

    private fun filterMessagesAnalysisMax(post: Post, mapScoreByDimension: Map<Dimension, Int>): List<ApiTestAnalysisMessage> {
        // With no scores there is no top dimension, so nothing is shown; on a tie, whichever tied
        // entry the map iterates first wins.
        val entryMaxValue = mapScoreByDimension.entries.maxByOrNull { it.value } ?: return emptyList()

        // Only the dimension id is compared in this mode; the min and max of the criteria are not
        // checked.
        return post.testAnalysisMessages?.filter { isMessageMatchingMaxDimension(entryMaxValue.key.id, it.criteria) }
                ?: emptyList()
    }

    private fun isMessageMatchingMaxDimension(
        dimensionId: String,
        criteriaList: List<ApiTestAnalysisCriteria>
    ): Boolean {
        // Only the first criterion counts, and a message with no criteria never matches.
        return if (criteriaList.isNotEmpty()) {
            criteriaList[0].dimension == dimensionId
        } else {
            false
        }
    }
}
