/*
 * Fetches the ranking on a background dispatcher, then turns it into a users list or a schools
 * list for the view. The users list is used when it is requested and non-empty. Otherwise the
 * schools ranking is shown. Nothing is displayed when the fetch returns null or the schools list
 * is empty too.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.ranking

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SchoolsFullRankingPresenter(
        private val analyticsManager: IAnalyticsManager,
        internal val statsManager: IStatsManager,
        private val contentDatasource: IContentDatasource
) : BaseCoroutinePresenter<SchoolsFullRankingMvp.IView>(), SchoolsFullRankingMvp.IPresenter {

    private var rankingInfo: ApiRanking? = null

    override fun loadData(forUserRanking: Boolean) {
        // uiScope is nullable, so nothing loads without a scope; a null ranking is dropped without
        // telling the view.
        uiScope?.launch {

            val ranking = withContext(dispatcherBackground) {
                statsManager.getRanking()
            }

            if (ranking != null) {
                onRankingReady(ranking, forUserRanking)
            }
        }
    }

    private fun onRankingReady(response: ApiRanking?, forUserRanking: Boolean) {
        rankingInfo = response

        var userRankIndex = -1

        if (forUserRanking) {
            val topUsers = response?.studiedMinutes?.topUsers

            // Without any top users, fall back to the schools ranking below
            if (response != null && !topUsers.isNullOrEmpty()) {
                // Rank 5 becomes index 4; a missing rank gives -2, which the view clamps to the
                // first row.
                val userRank = (response.studiedMinutes?.rank ?: -1) - 1  // ranks start at 1, list indexes at 0

                // Distinct avatar ids are resolved one by one on the UI scope's context, not the
                // background dispatcher; a lookup may yield null.
                val avatarsMediaIds = topUsers.mapNotNull { it.avatarId }.toSet()
                var avatarsMediasMap = avatarsMediaIds.map { mediaImageId ->
                    mediaImageId to contentDatasource.getMedia(mediaImageId)
                }.toMap()

                view?.displayUsersRanking(
                        cardTitleHTML = response.labels?.resumeContent,
                        rankInSchool = userRank,
                        topUsersOfSchool = topUsers,
                        avatarsMediasMap = avatarsMediasMap
                )
                // Returning here skips the schools fallback.
                return
            }
        }

        val topState =  response?.numberStudents?.topState
        if (response == null || topState.isNullOrEmpty()) {
            return
        }


        // Indexes count only non-null entries, matching the filtered list: for [A, null, B] with
        // the user's school B the index is 1. The first case-insensitive match wins, and -1 stays
        // when none matches.
        topState.filterNotNull().forEachIndexed { index, apiSchoolRanking ->
            if (userRankIndex == -1 && apiSchoolRanking.id.equals(response.schoolInstitutId, ignoreCase=true)) {
                userRankIndex = index
            }
        }

        val filteredTopRanking = topState.filterNotNull()   // the ranking may contain null entries

        view?.displaySchoolsRanking(schools = filteredTopRanking, userSchoolPosition = userRankIndex, cardRankingStateHTML = response.labels?.rankStateContent)
    }
}
