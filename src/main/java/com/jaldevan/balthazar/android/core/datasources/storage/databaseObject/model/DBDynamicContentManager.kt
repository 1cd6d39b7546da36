/*
 * Keeps per-member app events, favorites, coaching day stats and quiz retry settings, plus local
 * notifications, in an ObjectBox store, and converts rows to and from domain models with the
 * imported mappers. One singleton holds the BoxStore and the UserSessionManager passed to init.
 * Every other method starts from these and returns early, empty or null while the store is absent.
 * Most queries filter on the logged member id, read at call time; notification queries have no
 * member condition. App events, favorites and coaching stats share one sync cycle: local changes
 * are flagged as pending, a get...ToSynchronize method lists them, and a completion method clears
 * the flag for the items it is given, while the store... methods replace the member's rows with a
 * given list.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model

import android.content.Context
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiFavorite
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.ObjectBox
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.DBAppEventInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.DBAppEventMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.DBCoachingStatsInverseMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.DBCoachingStatsMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.DBFavoriteMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.DBFavoriteMapperInverse
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.DBLocalNotificationMapper
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers.DBLocalNotificationMapperInverse
import com.jaldevan.balthazar.android.core.mappers.ListMapper
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite
import com.jaldevan.balthazar.android.core.model.content.favorite.FavoriteToSynchronize
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode
import com.jaldevan.balthazar.android.core.model.notifications.LocalNotification
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter
import com.jaldevan.balthazar.android.core.utils.TextUtils
import io.objectbox.BoxStore
import io.objectbox.query.QueryBuilder

/**
 * Shared by all callers. init must run first, because each method begins from boxStore and does
 * nothing useful until it is set.
 */
object DBDynamicContentManager {

    /**
     * Null until init. Each method gets its Box from it, so a null store turns writes into no-ops
     * and reads into empty or null results.
     */
    private var boxStore: BoxStore? = null
    /**
     * Read on every query for loggedMemberId, so the next call picks up a member change without
     * another init.
     */
    private var userSessionManager: UserSessionManager? = null

    //#region Publics methods

    fun init(context: Context, userSessionManager: UserSessionManager, initialContentDatabaseAssetFileName: String?) {
        // A store that is already open is reused; ObjectBox.init, with the optional initial asset
        // file name, runs only when no store exists yet.
        if (ObjectBox.boxStore == null) {
            ObjectBox.init(context, initialContentDatabaseAssetFileName)
        }
        this.boxStore = ObjectBox.boxStore
        this.userSessionManager = userSessionManager
    }

    //#region AppEvents

    fun storeAppsEvents(appEvents: List<AppEvent>) {
        val appsEventsBox = boxStore?.boxFor(DBAppEvent::class.java) ?: return
        // Only the member's synced rows are removed before the given list is written. Rows still
        // flagged unsynced do not match, so pending local events survive the replacement.
        appsEventsBox.query()
            ?.equal(DBAppEvent_.isSynced, true)?.and()?.equal(DBAppEvent_.member, userSessionManager?.loggedMemberId)?.build()?.find()?.apply {
                appsEventsBox.remove(this)
            }
        val dbAppEvents = ListMapper(DBAppEventMapper()).map(appEvents) ?: return
        // Flagged synced so that getAppEventsToSynchronize does not return the stored list as
        // pending work.
        dbAppEvents.forEach {
            it.isSynced = true
        }
        appsEventsBox.put(dbAppEvents)
    }

    fun addAppEvents(appEvents: List<AppEvent>) {
        val appsEventsBox = boxStore?.boxFor(DBAppEvent::class.java)

        // Duplicates are collapsed within the given list only; the result is not compared against
        // rows already in the store.
        val distinctAppEvents = AppEvent.getDistinctAppEvents(appEvents)

        val dbAppEvents = ListMapper(DBAppEventMapper()).map(distinctAppEvents) ?: return
        // Unsynced rows are the ones getAppEventsToSynchronize picks up for the logged member.
        dbAppEvents.forEach {
            it.isSynced = false
        }
        // With no store, the mapped events are dropped silently.
        appsEventsBox?.put(dbAppEvents)
    }

    /**
     * Keys are the ObjectBox object ids, and callers pass them back to onAppEventsSynchronized.
     * Example: two pending rows with objectId 7 and 9 give {7: event, 9: event}.
     */
    fun getAppEventsToSynchronize(): Map<Long, AppEvent> {
        val appsEventsBox = boxStore?.boxFor(DBAppEvent::class.java)
        val dbAppEvents = appsEventsBox?.query()
            ?.equal(DBAppEvent_.isSynced, false)?.and()
            ?.equal(DBAppEvent_.member, userSessionManager?.loggedMemberId)?.build()?.find()
        return dbAppEvents?.let {
            if (it.isEmpty()) {
                null
            }
            else {
                val dbAppEventMapper = DBAppEventInverseMapper()
                // Rows with an empty member are skipped, in addition to the member condition in
                // the query.
                it.filter { dbAppEvent -> !TextUtils.isEmpty(dbAppEvent?.member) }
                    .map { dbAppEvent -> Pair(dbAppEvent.objectId, dbAppEventMapper.map(dbAppEvent)!!) }
            }
        }?.toMap() ?: mapOf()
    }

    /**
     * Takes the keys from getAppEventsToSynchronize. Only rows in that list that are still
     * unsynced and belong to the current member are flipped to synced; other ids are ignored. The
     * rows stay in the store until a later storeAppsEvents removes synced rows.
     */
    fun onAppEventsSynchronized(appEventsIds: List<Long>) {
        val appsEventsBox = boxStore?.boxFor(DBAppEvent::class.java)

        val dbAppEvents = appsEventsBox
            ?.query()?.`in`(DBAppEvent_.objectId, appEventsIds.toLongArray())?.and()
            ?.equal(DBAppEvent_.isSynced, false)?.and()
            ?.equal(DBAppEvent_.member, userSessionManager?.loggedMemberId)?.build()?.find() ?: return
        if (dbAppEvents.isEmpty()) {
            return
        }

        dbAppEvents.forEach {
            it.isSynced = true
        }
        appsEventsBox.put(dbAppEvents)
    }

    fun getAppEventsByTypeAndContentId(eventType: String?, contentId: String?): List<AppEvent> {
        // Both filters are required; if either is null, the store is not queried.
        if (eventType == null || contentId == null) {
            return emptyList()
        }

        val appsEventsBox = boxStore?.boxFor(DBAppEvent::class.java)
        // Ordered by eventDate descending, so the newest matching event comes first.
        val dbAppEvents = appsEventsBox?.query()
            ?.equal(DBAppEvent_.member, userSessionManager?.loggedMemberId)
            ?.and()?.equal(DBAppEvent_.contentId, contentId)
            ?.and()?.equal(DBAppEvent_.eventType, eventType)?.order(DBAppEvent_.eventDate, QueryBuilder.DESCENDING)?.build()?.find() ?: return emptyList()
        if (dbAppEvents.isEmpty()) {
            return emptyList()
        }
        return ListMapper(DBAppEventInverseMapper()).map(dbAppEvents)
    }

    /**
     * Matches any event type for the content and returns the one with the latest eventDate, or
     * null when there is none.
     */
    fun getLastAppEventForContentId(contentId: String?): AppEvent? {
        contentId ?: return null
        val appsEventsBox = boxStore?.boxFor(DBAppEvent::class.java)
        val lastAppEvent = appsEventsBox?.query()
            ?.equal(DBAppEvent_.member, userSessionManager?.loggedMemberId)?.and()
            ?.equal(DBAppEvent_.contentId, contentId)?.order(DBAppEvent_.eventDate, QueryBuilder.DESCENDING)?.build()?.findFirst()
        return lastAppEvent?.let {
            DBAppEventInverseMapper().map(it)
        }
    }

    //#endregion

    //#region Favorites

    fun storeFavorites(favoriteList: List<Favorite>?) {
        val favoriteMapper = ListMapper(DBFavoriteMapperInverse())
        val favoriteBox = boxStore?.boxFor(DBFavorite::class.java)

        // Every row of the member is removed, including rows still flagged "ADD" or "DELETE",
        // before the given list is written.
        favoriteBox?.query()?.equal(DBFavorite_.member, userSessionManager?.loggedMemberId)?.build()?.find()?.apply {
            favoriteBox.remove(this)
        }

        // If mapping or put throws, the exception is ignored and the removal above stays in
        // effect, which leaves the member with no stored favorites.
        try {
            val dbFavorites = favoriteMapper.map(favoriteList)
            dbFavorites.forEach {
                // Each row is tied to the current member so that the member-filtered queries find
                // it.
                it.member = userSessionManager?.loggedMemberId
            }
            favoriteBox?.put(dbFavorites)
        } catch (_: Exception) { }
    }

    fun addFavorite(favorite: Favorite?) {
        favorite ?: return
        val favoritesBox = boxStore?.boxFor(DBFavorite::class.java)
        val dbFavorite = DBFavoriteMapperInverse().map(favorite)
        dbFavorite?.let {
            it.member = userSessionManager?.loggedMemberId
            // "ADD" marks a pending add for getFavoritesToSynchronize. It stays until
            // removeFavoriteToSynchronize sets it back to null.
            it.toSyncType = "ADD"
            favoritesBox?.put(it)
        }
    }

    /**
     * True when some row matches the content type and the context id, with toSyncType compared
     * against "ADD" or null. No member condition is applied, so a row stored for any member can
     * make this true.
     */
    fun isFavorite(contextId: String?, contentType: String?): Boolean {
        val favoritesBox = boxStore?.boxFor(DBFavorite::class.java) ?: return false
        return favoritesBox.query()
            .equal(DBFavorite_.contentType, contentType)
            .and().equal(DBFavorite_.contextId, contextId)
            .equal(DBFavorite_.toSyncType, "ADD").or()
            .isNull(DBFavorite_.toSyncType).build().findFirst() != null
    }

    /**
     * Rows are not deleted here. They are flagged "DELETE" so the removal can be sent to the
     * server; removeFavoriteToSynchronize deletes them afterwards. The match uses content type
     * and context id only, across all members.
     */
    fun removeFavorite(favorite: Favorite?) {
        favorite ?: return
        val favoritesBox = boxStore?.boxFor(DBFavorite::class.java)
        val favoritesToDelete = favoritesBox?.query()
            ?.equal(DBFavorite_.contentType, favorite.contentType())
            ?.equal(DBFavorite_.contextId, favorite.contextId())?.build()?.find() ?: return
        if (favoritesToDelete.isEmpty()) {
            return
        }
        favoritesToDelete.forEach {
            it.toSyncType = "DELETE"
        }
        favoritesBox.put(favoritesToDelete)
    }

    /**
     * Any non-null toSyncType means a pending change; only "DELETE" maps to delete, and every
     * other value is sent as an add.
     */
    fun getFavoritesToSynchronize(): List<FavoriteToSynchronize> {
        var favoritesBox = boxStore?.boxFor(DBFavorite::class.java)
        val arrayFavoritesToSynchronize = favoritesBox?.query()
            ?.notNull(DBFavorite_.toSyncType)?.and()
            ?.equal(DBFavorite_.member, userSessionManager?.loggedMemberId)?.build()?.find() ?: return mutableListOf()
        return arrayFavoritesToSynchronize.map {
            // id is whatever the row holds, which updateFavoriteId may have replaced with the
            // ApiFavorite id.
            FavoriteToSynchronize(
                id = it.id,
                contentType = it.contentType,
                contextId = it.contextId,
                delete = "DELETE" == it.toSyncType
            )
        }
    }

    /**
     * Clearing toSyncType marks the change as sent. A row that was flagged "DELETE" is removed
     * from the store instead.
     */
    fun removeFavoriteToSynchronize(contextId: String?, contentType: String?) {
        var favoritesBox = boxStore?.boxFor(DBFavorite::class.java)
        val favoritesToSynchronize = favoritesBox?.query()
            ?.equal(DBFavorite_.contentType, contentType)
            ?.and()?.equal(DBFavorite_.contextId, contextId)
            ?.and()?.equal(DBFavorite_.member, userSessionManager?.loggedMemberId)?.build()?.find() ?: return
        if (favoritesToSynchronize.isEmpty()) {
            return
        }
        // Example: matched rows flagged "DELETE", "ADD" and null put the first into
        // deletedFavorites and the other two into addedFavorites.
        val (deletedFavorites, addedFavorites) = favoritesToSynchronize.partition { "DELETE" == it.toSyncType }
        favoritesBox.remove(deletedFavorites)
        addedFavorites.forEach {
            it.toSyncType = null
        }
        // Rows whose toSyncType was already null are written back unchanged.
        favoritesBox.put(addedFavorites)
    }

    fun updateFavoriteId(apiFavorite: ApiFavorite?) {
        apiFavorite ?: return
        // Any exception from the lookup or the put is ignored, and the stored id stays as it was.
        try {
            val favoritesBox = boxStore?.boxFor(DBFavorite::class.java)
            val favoriteToUpdate = favoritesBox
                ?.query()
                ?.equal(DBFavorite_.contentType, apiFavorite.contentType)
                ?.and()?.equal(DBFavorite_.contextId, apiFavorite.contextId)
                ?.and()?.equal(DBFavorite_.member, userSessionManager?.loggedMemberId)?.build()?.findFirst() ?: return
            // Only the first matching row of the member receives the id from apiFavorite.
            favoriteToUpdate.id = apiFavorite.id
            favoritesBox.put(favoriteToUpdate)
        } catch (_: Exception) { }
    }

    fun getFavorites(): List<Favorite> {
        val favoritesBox = boxStore?.boxFor(DBFavorite::class.java)
        // Restricted to the member, with toSyncType compared against "ADD" or null, as in
        // isFavorite.
        val favorites = favoritesBox
            ?.query()
            ?.equal(DBFavorite_.member, userSessionManager?.loggedMemberId)
            ?.equal(DBFavorite_.toSyncType, "ADD")?.or()
            ?.isNull(DBFavorite_.toSyncType)?.build()?.find() ?: return mutableListOf()
        val dbFavoriteMapper = DBFavoriteMapper()
        // Each row goes through DBFavoriteMapper. A missing store returns an empty list.
        return favorites.map { dbFavoriteMapper.map(it) }
    }

    //#endregion

    //#region CoachingStats

    fun addCoachingStat(dayStats: CoachingDayStats?) {
        // The whole body is guarded, so any exception discards the stat silently.
        try {
            // appId is part of the key that identifies a day row, so a stat without it is not
            // stored.
            if (dayStats == null || dayStats.appId == null) {
                return
            }

            val coachingStatsBox = boxStore?.boxFor(DBCoachingStats::class.java)

            // Keeps one row per formatted day, app and member: a stored row with the same key is
            // deleted before the new one is inserted.
            coachingStatsBox?.query()
                ?.equal(DBCoachingStats_.historyDate, ISO8601DateFormatter.formatDate(dayStats.day))?.and()
                ?.equal(DBCoachingStats_.appId, dayStats.appId!!)?.and()
                ?.equal(DBCoachingStats_.member, userSessionManager?.loggedMemberId)?.build()?.find()?.apply {
                    coachingStatsBox.remove(this)
                }

            val dbStat = DBCoachingStatsInverseMapper().map(dayStats)
            dbStat?.member = userSessionManager?.loggedMemberId
            // Unsynced so that getCoachingStatsToSynchronizeList returns it.
            dbStat?.isSynced = false
            dbStat?.let {
                coachingStatsBox?.put(it)
            }
        } catch (exception: Exception) {
        }
    }

    fun getCoachingStats(appId: String?): List<CoachingDayStats> {
        appId ?: return mutableListOf()

        val coachingStatsBox = boxStore?.boxFor(DBCoachingStats::class.java)
        // Sorted by historyDate in ascending order, the builder's default.
        val allLocalStats = coachingStatsBox?.query()
            ?.equal(DBCoachingStats_.member, userSessionManager?.loggedMemberId)?.and()
            ?.equal(DBCoachingStats_.appId, appId)?.order(DBCoachingStats_.historyDate)?.build()?.find() ?: return mutableListOf()
        val dbStatsMapper = DBCoachingStatsMapper()

        // Rows the mapper turns into null are left out.
        return allLocalStats.mapNotNull { dbStatsMapper.map(it) }
    }

    fun storeCoachingStats(statsList: List<CoachingDayStats>) {
        val coachingStatsMapper = ListMapper(DBCoachingStatsInverseMapper())
        val coachingStatsBox = boxStore?.boxFor(DBCoachingStats::class.java)

        // Removes every row of the member, including unsynced ones, then writes the given list
        // flagged as synced.
        coachingStatsBox?.query()?.equal(DBCoachingStats_.member, userSessionManager?.loggedMemberId)?.build()?.find()?.apply {
            coachingStatsBox.remove(this)
        }

        // An exception during mapping or put is ignored after the removal has already happened.
        try {
            val dbStats = coachingStatsMapper.map(statsList)
            dbStats.forEach {
                it.member = userSessionManager?.loggedMemberId
                it.isSynced = true
            }
            coachingStatsBox?.put(dbStats)
        } catch (_: Exception) { }
    }

    fun getCoachingStatsToSynchronizeList(): List<CoachingDayStats> {
        val coachingStatsList = mutableListOf<CoachingDayStats>()
        val coachingStatsBox = boxStore?.boxFor(DBCoachingStats::class.java)

        // Rows not yet synced for the current member; rows that map to null are skipped below.
        val coachingStatsToSynchronize = coachingStatsBox
            ?.query()?.equal(DBCoachingStats_.isSynced, false)?.and()
            ?.equal(DBCoachingStats_.member, userSessionManager?.loggedMemberId)?.build()?.find() ?: return coachingStatsList
        if (coachingStatsToSynchronize.isEmpty()) {
            return coachingStatsList
        }
        val mapper = DBCoachingStatsMapper()
        coachingStatsToSynchronize.forEach {
            mapper.map(it)?.let { dayStats -> coachingStatsList.add(dayStats) }
        }

        return coachingStatsList
    }

    fun removeCoachingStatsToSynchronize(coachingDayStats: CoachingDayStats?) {
        val coachingStatsBox = boxStore?.boxFor(DBCoachingStats::class.java)

        // A null stat or a null day does nothing.
        coachingDayStats ?: return
        coachingDayStats.day ?: return
        // Without an appId, the rows of every app for that day are matched; with one, only that
        // app's row is matched.
        val coachingStatsToSynchronize = when (val appId = coachingDayStats.appId) {
            null -> {
                coachingStatsBox
                    ?.query()
                    ?.equal(DBCoachingStats_.historyDate, ISO8601DateFormatter.formatDate(coachingDayStats.day))?.and()
                    ?.equal(DBCoachingStats_.member, userSessionManager?.loggedMemberId)?.build()?.find() ?: return
            }
            else -> {
                coachingStatsBox
                    ?.query()
                    ?.equal(DBCoachingStats_.historyDate, ISO8601DateFormatter.formatDate(coachingDayStats.day))?.and()
                    ?.equal(DBCoachingStats_.appId, appId)?.and()
                    ?.equal(DBCoachingStats_.member, userSessionManager?.loggedMemberId)?.build()?.find() ?: return
            }
        }
        if (coachingStatsToSynchronize.isEmpty()) {
            return
        }
        // Rows are only flagged synced, never deleted, so getCoachingStats still returns them.
        coachingStatsToSynchronize.forEach {
            it.isSynced = true
        }
        coachingStatsBox.put(coachingStatsToSynchronize)

    }


    //#endregion

    //#region QuizRetry

    fun updateQuizRetryModeForQuiz(quizId: String?, quizRetryMode: QuizRetryMode, incorrectQuestionIdsForRetry: List<String>?) {
        // Keeps one row per quiz and member: it is updated in place when found and created
        // otherwise.
        val quizRetryBox = boxStore?.boxFor(DBQuizRetry::class.java) ?: return
        quizId ?: return
        val quizRetry = quizRetryBox
            .query()
            .equal(DBQuizRetry_.quizId, quizId)?.and()
            ?.equal(DBQuizRetry_.member, userSessionManager?.loggedMemberId)
            ?.build()?.findFirst()
        if (quizRetry != null) {
            // The mode is stored as its enum name, which the readers below turn back into the enum
            // with valueOf.
            quizRetry.retryMode = quizRetryMode.name
            // A null or empty list leaves the stored ids unchanged on update and unset on
            // creation. Example: ["q3", "q7"] is stored as "q3,q7".
            if (!incorrectQuestionIdsForRetry.isNullOrEmpty()) {
                quizRetry.questionIdsToRetryArray = android.text.TextUtils.join(",", incorrectQuestionIdsForRetry)
            }
            quizRetryBox.put(quizRetry)
        } else {
            val newQuizRetry = DBQuizRetry()
            newQuizRetry.apply {
                this.quizId = quizId
                retryMode = quizRetryMode.name
                member = userSessionManager?.loggedMemberId
                if (!incorrectQuestionIdsForRetry.isNullOrEmpty()) {
                    questionIdsToRetryArray = android.text.TextUtils.join(",", incorrectQuestionIdsForRetry)
                }
            }
            quizRetryBox.put(newQuizRetry)
        }
    }

    fun getQuizRetryMode(quizId: String?): QuizRetryMode? {
        val quizRetryBox = boxStore?.boxFor(DBQuizRetry::class.java) ?: return null
        quizId ?: return null
        val quizRetry = quizRetryBox
            .query()
            .equal(DBQuizRetry_.quizId, quizId)?.and()
            ?.equal(DBQuizRetry_.member, userSessionManager?.loggedMemberId)
            ?.build()?.findFirst()
        quizRetry?.let {
            // valueOf accepts only an exact QuizRetryMode name, such as the one written by
            // updateQuizRetryModeForQuiz; any other string makes it throw
            // IllegalArgumentException.
            return QuizRetryMode.valueOf(it.retryMode)
        }
        return null
    }

    fun getIncorrectIdsForQuizRetry(quizId: String?): List<String>? {
        quizId ?: return null
        val quizRetryBox = boxStore?.boxFor(DBQuizRetry::class.java) ?: return null
        val quizRetry = quizRetryBox
            .query()
            .equal(DBQuizRetry_.quizId, quizId)?.and()
            ?.equal(DBQuizRetry_.member, userSessionManager?.loggedMemberId)
            ?.build()?.findFirst() ?: return null
        val questionMode = QuizRetryMode.valueOf(quizRetry.retryMode)
        // Ids are returned only in INCORRECT_ANSWERS_ONLY mode. Ids stored by earlier calls are
        // ignored under any other mode, although they stay in the row.
        if (questionMode != QuizRetryMode.INCORRECT_ANSWERS_ONLY) {
            return null
        }
        if (quizRetry.questionIdsToRetryArray.isNullOrEmpty()) {
            return null
        }
        // Splits on commas, so "q3,q7" becomes ["q3", "q7"], returned as a mutable list.
        return android.text.TextUtils.split(quizRetry.questionIdsToRetryArray, ",").toMutableList()
    }

    //#endregion

    //#region Notifications

    fun storeLocalNotiication(localNotification: LocalNotification?) {
        localNotification ?: return
        val localNotificationBox = boxStore?.boxFor(DBLocalNotification::class.java) ?: return

        // Any stored notification with the same id is removed first, so the store holds one row
        // per id. There is no member filter.
        val previousDbLocalNotifications = localNotificationBox
            .query()?.equal(DBLocalNotification_.id, localNotification.id)?.build()?.find()
        previousDbLocalNotifications?.let {
            if (it.isNotEmpty()) {
                localNotificationBox.remove(it)
            }
        }

        val dbLocalNotification = DBLocalNotificationMapperInverse().map(localNotification)
        dbLocalNotification?.let {
            localNotificationBox.put(it)
        }
    }

    fun getLocalNotification(typeIdentifier: Int, triggerTime: Long, isUniquePerHour: Boolean, descriptionLabelParam: String?): LocalNotification? {
        val localNotificationBox = boxStore?.boxFor(DBLocalNotification::class.java) ?: return null
        // A temporary LocalNotification is built from the type and trigger time only to obtain the
        // id that the query compares against; the id is read after uniquePerHour is set.
        val localNotification = LocalNotification(typeIdentifier.toString(), triggerTime)
        localNotification.uniquePerHour = isUniquePerHour

        // With a null parameter, any descriptionLabelParameter matches; otherwise it must also be
        // equal. The first match is returned.
        val dbLocalNotification = when (descriptionLabelParam) {
            null -> {
                localNotificationBox
                    .query()?.equal(DBLocalNotification_.id, localNotification.id)?.build()?.findFirst()
            }
            else -> {
                localNotificationBox
                    .query()?.equal(DBLocalNotification_.id, localNotification.id)?.and()
                    ?.equal(DBLocalNotification_.descriptionLabelParameter, descriptionLabelParam)?.build()?.findFirst()
            }
        }
        dbLocalNotification?.let {
            return DBLocalNotificationMapper().map(it)
        }
        return null
    }

    fun getLocalNotificationList(): List<LocalNotification> {
        val localNotificationBox = boxStore?.boxFor(DBLocalNotification::class.java) ?: return mutableListOf()
        val localNotificationList = mutableListOf<LocalNotification>()
        // Covers every member, ordered by id. Rows the mapper turns into null are skipped.
        val dbLocalNotificationList = localNotificationBox.query()?.order(DBLocalNotification_.id)?.build()?.find() ?: return mutableListOf()
        if (dbLocalNotificationList.isEmpty()) {
            return localNotificationList
        }

        val dbLocalNotificationMapper = DBLocalNotificationMapper()
        dbLocalNotificationList.forEach {
            dbLocalNotificationMapper.map(it)?.let { localNotification ->
                localNotificationList.add(localNotification)
            }
        }

        return localNotificationList
    }

    fun deleteOldNotifications() {
        val localNotificationBox = boxStore?.boxFor(DBLocalNotification::class.java) ?: return
        // triggerTime is compared with System.currentTimeMillis(), so trigger times are epoch
        // milliseconds. Only rows strictly earlier than now are removed.
        localNotificationBox.query()?.less(DBLocalNotification_.triggerTime, System.currentTimeMillis())?.build()?.find()?.apply {
            if (this.isNotEmpty()) {
                localNotificationBox.remove(this)
            }
        }
    }

    fun deleteLocalNotification(typeIdentifier: Int, triggerTime: Long, isHourly: Boolean, paramName: String?) {
        val localNotificationBox = boxStore?.boxFor(DBLocalNotification::class.java) ?: return
        // Built only to get the id used for matching, in the same way as getLocalNotification.
        val localNotification = LocalNotification(typeIdentifier.toString(), triggerTime)
        localNotification.uniquePerHour = isHourly
        // With paramName, only rows whose descriptionLabelParameter equals it are deleted. The run
        // branch handles the case where paramName is null, so a name that matches nothing does not
        // fall back to deleting by id alone.
        val deletableLocalNotifications = paramName?.let { name ->
            localNotificationBox
                .query()?.equal(DBLocalNotification_.id, localNotification.id)?.and()
                ?.equal(DBLocalNotification_.descriptionLabelParameter, name)?.build()?.find()
        } ?: run {
            localNotificationBox
                .query()?.equal(DBLocalNotification_.id, localNotification.id)?.build()?.find()
        }
        deletableLocalNotifications?.apply {
            if (this.isNotEmpty()) {
                localNotificationBox.remove(this)
            }
        }
    }

    //#endregion

    //#endregion
}
