/*
 * Drives the ranking screen. Loading first posts any pending coaching day stats, then fetches the
 * ranking from the network, or reads the locally computed one from the stats manager if that fetch
 * fails. onRankingReady keeps the result in rankingInfo and hands the view short windows of the
 * user and school rankings around the current position. The invite button later reads its share
 * text from that stored ranking.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.ranking

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiSchoolRanking
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiUserRanking
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.SharingType
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import com.jaldevan.balthazar.android.utils.AppEventsManager

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class SchoolRankingPresenter(private val analyticsManager: IAnalyticsManager,
                             private val networkManager: NetworkManager,
                             private val statsManager: IStatsManager,
                             private val contentDatasource: IContentDatasource,
                             private val staticContentManager: IStaticContentManager,
                             private val dynamicContentManager: IDynamicContentManager,
                             val appEventsManager: AppEventsManager): BaseCoroutinePresenter<SchoolRankingMvp.IView>(), SchoolRankingMvp.IPresenter {

    /**
     * Holds the last ranking passed to onRankingReady, null included, so a failed or empty load
     * disables the invite share.
     */
    private var rankingInfo: ApiRanking? = null
    /**
     * Number of pending stat posts not yet acknowledged; each success decrements it, and reaching
     * zero starts the ranking load.
     */
    private var toProcessCount = 0

    override fun loadSchoolsRanking() {
        view?.showLoading(true)
        // The ranking is not fetched here; sendCoachingStats calls doLoadRanking once the pending
        // stats have been handled.
        sendCoachingStats()
    }

    private fun doLoadRanking() {
        networkManager.getRanking(object: NetworkCallback<ApiRanking> {
            override fun onSuccess(response: ApiRanking?) {
                onRankingReady(response)
                view?.showLoading(false)
                staticContentManager.storeRanking(response)
            }

            override fun onError(error: Error) {
                // The fallback read runs on the background dispatcher and is displayed back in the
                // UI scope; if it yields null nothing is shown, but loading is still hidden.
                uiScope?.launch {
                    withContext(dispatcherBackground) {
                        statsManager.getRanking()
                    }?.let { localRanking ->
                        onRankingReady(localRanking)
                    }
                    view?.showLoading(false)
                }
            }
        })
    }

    private fun sendCoachingStats() {
        val coachingStatsToSynchronizeList = dynamicContentManager.getCoachingStatsToSynchronizeList()
        // The loop runs over this copy rather than the list returned by the manager, while
        // successful posts remove entries from the manager.
        val tmpList: MutableList<CoachingDayStats> = coachingStatsToSynchronizeList.toMutableList()

        if (tmpList.isNotEmpty()) {
            toProcessCount = tmpList.size
            for (dayStat in tmpList) {
                networkManager.postCoachingStats(dayStat, object : NetworkCallback<Void> {
                    override fun onSuccess(response: Void?) {
                        dynamicContentManager.removeCoachingStatsToSynchronize(dayStat, true)

                        // With 3 pending stats the counter goes 3, 2, 1, 0, and only the third
                        // success triggers the load.
                        toProcessCount--
                        if (toProcessCount == 0) {
                            doLoadRanking()
                        }
                    }

                    override fun onError(error: Error?) {
                        Timber.e("Could not send pending coaching stats ! Go to next synchro steps...")
                        // A failure calls doLoadRanking directly without touching the counter, so
                        // every failed post starts its own load.
                        doLoadRanking()
                    }
                })
            }
        } else {
            doLoadRanking()
        }
    }

    override fun onInviteButtonClicked() {
        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.RANKING_SHARE)

        // Analytics has already been tracked; sharing is skipped when the engagement label is null
        // or empty.
        if (TextUtils.isEmpty(rankingInfo?.labels?.engagement)) {
            return
        }

        view?.displayShareDialog(rankingInfo?.labels?.engagement!!)
        appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(null, SharingType.MEMBER_RANKING,
            null, null))

    }

    override fun onSnapchatSharingButtonClicked(usersSharing: Boolean) {
        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.SNAP_RANKING)
        appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(null, SharingType.SNAP_RANKING,
            null, null))
    }

    override fun onMoreSchoolsRankingClicked() {
        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.RANKING_VIEW_MORE_STATE_RANKING)
        view?.openFullSchoolsRankingPage()
    }

    override fun onMoreUserRankingClicked() {
        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.RANKING_VIEW_MORE_USER_RANKING)
        view?.openFullUsersRankingPage()
    }

    fun onRankingReady(response: ApiRanking?) {
        rankingInfo = response

        if (response != null && response.studiedMinutes?.topUsers != null && response.studiedMinutes.topUsers?.isNotEmpty() == true) {
            val totalRankingList = response.studiedMinutes.topUsers!!.filterNotNull()

            // Each entry's index becomes its position in the null-filtered list, replacing any
            // value it had.
            totalRankingList.forEachIndexed{index: Int, ranking: ApiUserRanking -> ranking.index = index }

            // The server rank is 1-based, so rank 5 gives position 4; a missing rank gives -2,
            // which makes subList return an empty window.
            val userPosition = (response.studiedMinutes?.rank ?: -1) - 1

            val subListRanking: List<ApiUserRanking> = subList(totalRankingList, userPosition)

            // Only avatars in the displayed window are resolved, each distinct id once, keyed by
            // id.
            val avatarsId = subListRanking.mapNotNull { it.avatarId }.toSet()
            val avatarMapByUri = avatarsId.map { it to contentDatasource.getMedia(it) }.toMap()

            view?.displayUsersRanking(response.labels?.resumeContent,
                response.schoolInstitutName, userPosition, response.total, response.labels.rank,
                subListRanking, avatarMapByUri, response.studiedMinutes?.rankIndicator
            )
        }

        if (response != null && response.numberStudents?.topState != null && response.numberStudents.topState?.isNotEmpty() == true) {

            val totalRankingList = response.numberStudents.topState.filterNotNull()
            // The school's position is the first entry whose id matches schoolInstitutId ignoring
            // case, or -1 when absent, which still shows the first entry.
            val userPosition = totalRankingList.indexOfFirst { it.id.equals(response.schoolInstitutId, ignoreCase = true) }
            totalRankingList.forEachIndexed{ index: Int, stateRanking: ApiSchoolRanking -> stateRanking.index = index }

            val subListRanking: List<ApiSchoolRanking> = subList(totalRankingList, userPosition)
            view?.displaySchoolsRanking(response.labels?.rankNextContent, subListRanking, userPosition,
                response.labels?.rankStateContent, response.numberStudents?.total ?: totalRankingList.size,
                response.labels?.rankNumberStudents, response.numberStudents?.rankIndicator)

        } else {
            // Only the school block has a hide branch; with no top users, the user ranking display
            // is left as it was.
            view?.hideSchoolsRanking()
        }
    }

    /**
     * Compute ranking list with start and end index depending on input params
     */
    private fun <T> subList(list: List<T>, rank: Int): List<T> {
        // Centers a window of up to three entries on rank: size 10 with rank 4 gives indices 3 to
        // 5.
        var fromIndex = (rank - 1).coerceAtLeast(0)
        var toIndex = (rank + 2).coerceAtMost(list.size)
        // With at least three entries the window is shifted to stay three wide at either end: rank
        // 0 gives 0 to 2, and rank 9 of 10 gives 7 to 9.
        if (list.size >= 3) {
            if (rank == 0) {
                toIndex++
            }
            if (toIndex == list.size) {
                fromIndex--
            }
        }
        // These clamps keep fromIndex between 0 and toIndex so subList cannot throw: size 1 with
        // rank 5 gives from 4 and to 1, which clamps to an empty list.
        return list.subList(fromIndex.coerceAtLeast(0).coerceAtMost(toIndex.coerceAtMost(list.size)), toIndex.coerceAtMost(list.size))
    }
}
