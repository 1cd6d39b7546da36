/*
 * Scores each test sphere of a dimension-test post from the user's per-dimension counts, and
 * splits the spheres into best, other and worst groups for the view. loadResultsForPost shows the
 * post content at once. It then shows progress, runs doLoadResults on the IO dispatcher, and
 * passes the three groups plus mapDimensionSorted to displayResults. doLoadResults collects counts
 * through the inherited helpers and scores each sphere with one of two algorithms. It sets
 * mapDimensionSorted as a side effect, so that field is only current after doLoadResults has run.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiScoreTerm
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.dimensionTest.ApiTestsSphere
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.quiz.Dimension
import com.jaldevan.balthazar.android.core.utils.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class ResultsDomainsPresenter constructor(
    private val contentDatasource: ILibraryBookContentDatasource,
    private val contentProgressionManager: IContentProgressionManager
) :
    BaseDimensionResultsPresenter<ResultsDomainsMvp.IView>(), ResultsDomainsMvp.IPresenter {

    /**
     * Dimension entries ordered by dimension name. This stays null until a doLoadResults call gets
     * past scoring, and it is written on the IO thread but read on the UI side after withContext
     * returns.
     */
    private var mapDimensionSorted: List<Map.Entry<Dimension, Int>>? = null

    override fun loadResultsForPost(post: Post?) {
        // A null post shows nothing at all: no content, no progress and no results.
        post?.let {
            view?.displayPostContent(it.content)
            uiScope.launch {
                view?.displayProgress()
                val results = withContext(Dispatchers.IO) {
                    doLoadResults(it)
                }
                view?.displayResults(results.first, results.second, results.third, mapDimensionSorted)
            }
        }
    }

    /**
     * Returns (best, other, worst), each mapping sphere name to a 0 to 100 score. Any exception
     * thrown inside yields three empty maps instead.
     */
    internal fun doLoadResults(post: Post): Triple<Map<String, Float>, Map<String, Float>, Map<String, Float>> {
        try {
            val dimensionsCount = hashMapOf<String, Int>()
            val dimensionsScores = hashMapOf<Dimension, Float>()
            // Both maps are filled in place by the inherited helper before they are converted into
            // per-dimension counts.
            buildDimensionsCountMapForPost(post, contentDatasource, contentProgressionManager, dimensionsCount, dimensionsScores)

            val dimensionCountMap = toScoreRawByDimension(dimensionsScores, dimensionsCount)

            val results = hashMapOf<String, Float>()

            post.testSpheres?.forEach { testSphere ->
                val result = if (isTestOrientationAlgorithm(testSphere)) {
                    computeSphereScoreTestOrientation(testSphere, dimensionCountMap)
                } else {
                    computeSphereScore(testSphere, dimensionCountMap)
                }
                // Spheres sharing a name overwrite each other, so the last one scored wins.
                results[testSphere.name] = result
            }

            // Ascending by score
            val sortedResults = results.toList()
                .sortedBy { (_, value) -> value }

            // Sorting by name gives the view a stable dimension order that does not depend on
            // hash-map iteration.
            mapDimensionSorted = dimensionCountMap.entries.sortedBy { (dimension, _) -> dimension.name }

            // This descending copy starts with every sphere, and whatever is not later removed as
            // best or worst becomes the "other" group.
            val resultsList = sortedResults
                .reversed()
                .toMutableList()

            var bestDomains = mutableListOf<Pair<String, Float>>()
            // takeLast on the ascending list picks the highest scores. Reversing puts them high to
            // low, so last() is the lowest best score. Example: A=10, B=40, C=40, D=70 with two
            // best gives [D, C] and a threshold of 40. If results are empty, last() throws and the
            // catch returns empty maps.
            val bestScoreThreshold = if (post.nbBestSpheresDisplay > 0) {
                bestDomains = sortedResults.takeLast(post.nbBestSpheresDisplay).reversed().toMutableList()
                bestDomains.last().second
            } else -1f

            var worstDomains = mutableListOf<Pair<String, Float>>()
            val worstScoreThreshold = if (post.nbWorstSpheresDisplay > 0) {
                // take picks the lowest scores and reversing puts them high to low, so first() is
                // the highest worst score, which becomes the worst threshold.
                worstDomains = sortedResults.take(post.nbWorstSpheresDisplay).reversed().toMutableList()
                worstDomains.first().second
            } else -1f

            // Domains tied with a threshold score join the best or worst group
            sortedResults.forEach {
                val domainName = it.first
                val domainScore = it.second
                // In the example, C and B both equal 40, so both are appended to best (C a second
                // time) and removed from worst. A at 10 equals the worst threshold and is
                // prepended to worst again. Best takes precedence over worst, and the repeated
                // pairs collapse in toMap.
                if (bestDomains.isEmpty() || bestScoreThreshold != domainScore) {
                    if (worstDomains.isNotEmpty() && worstScoreThreshold == domainScore) {
                        worstDomains.add(0, Pair(domainName, domainScore))
                    }
                } else {
                    bestDomains.add(Pair(domainName, domainScore))
                    worstDomains.remove(Pair(domainName, domainScore))
                }
            }

            // removeAll drops every pair equal to one in a group, leaving only the middle spheres.
            resultsList.removeAll(bestDomains)
            resultsList.removeAll(worstDomains)

            // toMap keeps one entry per name, with the order in which each name first appears.
            val bestDomainsMap = bestDomains.toMap()
            val worstDomainsMap = worstDomains.toMap()
            val otherDomainsMap = resultsList.toMap()
            return Triple(bestDomainsMap, otherDomainsMap, worstDomainsMap)
        } catch (ex: Exception) {
            // The exception itself is not logged, and control falls through to the empty result.
            Timber.e("Could not compute results")
        }
        return Triple(emptyMap(), emptyMap(), emptyMap())
    }

    /**
     * Each term earns 0 to 2 points by the third of [min, max] its count falls in. The total is a
     * percentage of 2 points per term. Terms with no matching dimension still count toward the
     * denominator.
     */
    private fun computeSphereScore(
        sphere: ApiTestsSphere,
        dimensionCountMap: Map<Dimension, Int>
    ): Float {
        // Returning 0 here also keeps the division below away from a zero term count.
        if (sphere.scoreTerms.isEmpty()) {
            return 0f
        }
        var score = 0
        sphere.scoreTerms.forEach { scoreTerm ->
            val dimension = dimensionCountMap.keys.firstOrNull { it.id == scoreTerm.dimension }
            val count = dimension?.let { dimensionCountMap[it] }
            if (dimension != null && count != null) {
                val domainCase = scoreTerm.caseAorB?.uppercase()
                // This is integer division. Example: min 0 and max 10 give a gap of 3. Case A
                // scores 1 for counts 4 to 5 and 2 for 6 or more. Case B scores 2 for counts up to
                // 3 and 1 for 4 to 5.
                val dimensionGap = (dimension.max - dimension.min) / 3
                when {
                    "A" == domainCase -> {
                        when {
                            count > dimension.min + dimensionGap && count < dimension.min + 2 * dimensionGap ->
                                score++
                            count >= dimension.min + 2 * dimensionGap ->
                                score += 2
                        }
                    }
                    "B" == domainCase -> {
                        when {
                            count <= dimension.min + dimensionGap ->
                                score += 2
                            count > dimension.min + dimensionGap && count < dimension.min + 2 * dimensionGap ->
                                score++
                        }
                    }
                    else -> {
                    }
                }
            }
        }
        // Example: two terms scoring 2 and 1 give 3 / 4 * 100 = 75.
        return score / (sphere.scoreTerms.size * 2f) * 100f
    }

    @Suppress("unused")
    private fun computeSphereScoreClever(
        sphere: ApiTestsSphere,
        dimensionCountMap: Map<Dimension, Int>
    ): Float {
        if (sphere.scoreTerms.isEmpty()) {
            return 0f
        }
        var score = 0
        sphere.scoreTerms.forEach { scoreTerm ->
            val dimension = dimensionCountMap.keys.firstOrNull { it.id == scoreTerm.dimension }
            val count = dimension?.let { dimensionCountMap[it] }
            if (dimension != null && count != null) {
                val domainCase = scoreTerm.caseAorB.uppercase()
                val dimensionGap = (dimension.max - dimension.min) / 3
                var countOption = when {
                    count <= dimension.min + dimensionGap -> -1
                    count >= dimension.min + 2 * dimensionGap -> 1
                    else -> 0
                }
                countOption = if ("A" == domainCase) countOption + 1 else 1 - countOption
                score += countOption
            }
        }
        return score / (sphere.scoreTerms.size * 2f) * 100f
    }

    private fun isTestOrientationAlgorithm(sphere: ApiTestsSphere): Boolean {
        // A single term with a non-empty sign switches the whole sphere to the orientation
        // algorithm.
        return sphere.scoreTerms.isNotEmpty() && sphere.scoreTerms.any { !TextUtils.isEmpty(it.sign) }
    }

    private fun computeSphereScoreTestOrientation(
        sphere: ApiTestsSphere,
        dimensionCountMap: Map<Dimension, Int>
    ): Float {
        if (sphere.scoreTerms.isEmpty()) {
            return 0f
        }
        var userValue = 0
        var maxValue = 0
        sphere.scoreTerms.forEach { scoreTerm ->
            val dimension = dimensionCountMap.keys.firstOrNull { it.id == scoreTerm.dimension }
            val userScore = dimension?.let { dimensionCountMap[it] }
            if (dimension != null && userScore != null) {
                // A "-" sign inverts the dimension, so the user earns max minus the count out of
                // max minus min. Example: range 0 to 10 with count 3 gives 7 of 10. Adding an
                // unsigned term of 5 out of 5 gives 12 of 15, which is 80.
                if ("-".equals(scoreTerm.sign, true)) {
                    userValue += (dimension.max - userScore)
                    maxValue += (dimension.max - dimension.min)
                } else {
                    userValue += userScore
                    maxValue += dimension.max
                }
            }
        }
        // Multiplying by 100f first makes this a float division, so the percentage keeps its
        // fractional part.
        return 100f * userValue / maxValue
    }
}
