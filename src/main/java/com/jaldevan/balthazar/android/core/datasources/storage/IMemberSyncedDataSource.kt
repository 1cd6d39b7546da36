/*
 * Declares the member data operations: favorites that can be listed, added, removed and checked
 * for a category, and daily coaching statistics that are read by app id and saved with a flag
 * asking for immediate sync.
 */
package com.jaldevan.balthazar.android.core.datasources.storage

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats

interface IMemberSyncedDataSource {

    /* Favorites */

    fun getFavoriteList(): List<Favorite>
    fun addFavorite(favorite: Favorite?)
    fun removeFavorite(favorite: Favorite?)
    fun isFavorite(category: Category?): Boolean

    /* Coaching */

    fun getCoachingDayStats(appId: String?): List<CoachingDayStats>
    fun saveCoachingDayStats(dayStats: CoachingDayStats?, syncNow: Boolean)
}
