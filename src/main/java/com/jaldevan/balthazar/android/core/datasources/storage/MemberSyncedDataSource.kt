/*
 * Implements the member data source over IDynamicContentManager, using NetworkManager only to push
 * coaching statistics. Favorites are limited to the "chapter" content type both when listing and
 * when checking a category. Null inputs are dropped, or answered with an empty list or false.
 * Saving a coaching stat writes it locally. When syncNow is set, it also posts every stat still
 * waiting for sync, and each one is removed from that pending list only after its own post
 * succeeds.
 */
package com.jaldevan.balthazar.android.core.datasources.storage

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats

class MemberSyncedDataSource private constructor(private val databaseManager: IDynamicContentManager,
                                                 private val networkManager: NetworkManager)
    : IMemberSyncedDataSource {

    /* Favorites */

    override fun getFavoriteList(): List<Favorite> {
        val favoriteList = databaseManager.favoriteList
        // Null entries and favorites of any other content type are filtered out, and a null list
        // becomes an empty one.
        return favoriteList?.filter {
            it?.contentType() == "chapter"
        } ?: emptyList()
    }

    override fun addFavorite(favorite: Favorite?) {
        favorite?.let {
            databaseManager.addFavorite(favorite)
        }
    }

    override fun removeFavorite(favorite: Favorite?) {
        favorite?.let {
            databaseManager.removeFavorite(favorite)
        }
    }

    override fun isFavorite(category: Category?): Boolean {
        category?.id?.let {
            // A category without an id is reported as not a favorite.
            return databaseManager.isFavorite(it, "chapter")
        }
        return false
    }

    /* Coaching */

    override fun getCoachingDayStats(appId: String?): List<CoachingDayStats> {
        val coachingStats = databaseManager.getCoachingStats(appId)
        return coachingStats?.filterNotNull() ?: emptyList()
    }

    override fun saveCoachingDayStats(dayStats: CoachingDayStats?, syncNow: Boolean) {
        dayStats?.let{
            // A stat with no appId is neither stored nor synced.
            if (dayStats.appId != null) {
                databaseManager.addCoachingStat(dayStats)
                if (syncNow) {
                    val coachingStatsToSynchronizeList = databaseManager.coachingStatsToSynchronizeList
                    // Sends every stat still pending, not only the one just saved, with one
                    // request for each stat.
                    coachingStatsToSynchronizeList.forEach { statToSync ->
                        networkManager.postCoachingStats(statToSync, object : NetworkCallback<Void>{

                            override fun onSuccess(response: Void?) {
                                databaseManager.removeCoachingStatsToSynchronize(statToSync, false)
                            }

                            // On failure the stat stays in the pending list, so the next save with
                            // syncNow posts it again.
                            override fun onError(error: Error) {
                            }

                        })
                    }
                }
            }
        }
    }

    companion object {

        private var sInstance: MemberSyncedDataSource? = null

        /**
         * The managers from the first call are kept, and arguments passed on later calls are
         * ignored.
         */
        fun getInstance(databaseManager: IDynamicContentManager, networkManager: NetworkManager): MemberSyncedDataSource {
            if (sInstance == null) {
                sInstance = MemberSyncedDataSource(databaseManager, networkManager)
            }
            return sInstance as MemberSyncedDataSource
        }
    }
}
