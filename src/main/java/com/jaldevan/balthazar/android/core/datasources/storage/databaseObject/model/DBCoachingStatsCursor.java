/*
 * Writes DBCoachingStats objects in two collect calls. The first takes the four strings, and the
 * second, completing call takes the numbers and returns the row id, which is stored back into
 * objectId. Property ids are cached from DBCoachingStats_, whose factory creates this cursor.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DBCoachingStatsCursor extends Cursor<DBCoachingStats> {

    static final class Factory implements CursorFactory<DBCoachingStats> {

        @Override
        public Cursor<DBCoachingStats> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DBCoachingStatsCursor(tx, cursor, boxStore);
        }
    }

    // GENERATED
    private final static DBCoachingStats_.DBCoachingStatsIdGetter ID_GETTER = DBCoachingStats_.__ID_GETTER;

    /**
     * These ids do not follow declaration order (minutesPerWeek is 12, appId is 11), so they are
     * always taken from DBCoachingStats_.
     */
    private final static int __ID_member = DBCoachingStats_.member.id;
    private final static int __ID_isSynced = DBCoachingStats_.isSynced.id;
    private final static int __ID_historyDate = DBCoachingStats_.historyDate.id;
    private final static int __ID_minutes = DBCoachingStats_.minutes.id;
    private final static int __ID_streak = DBCoachingStats_.streak.id;
    private final static int __ID_globalScore = DBCoachingStats_.globalScore.id;
    private final static int __ID_objectiveValue = DBCoachingStats_.objectiveValue.id;
    private final static int __ID_minutesPerWeek = DBCoachingStats_.minutesPerWeek.id;
    private final static int __ID_appId = DBCoachingStats_.appId.id;
    private final static int __ID_totalInMinutes = DBCoachingStats_.totalInMinutes.id;


    public DBCoachingStatsCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DBCoachingStats_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DBCoachingStats entity) {
        // GENERATED
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(DBCoachingStats entity) {
        String member = entity.member;
        // A null string gets property id 0 and is skipped by the collect call.
        int __id_member = member != null ? __ID_member : 0;
        String historyDate = entity.historyDate;
        int __id_historyDate = historyDate != null ? __ID_historyDate : 0;
        String objectiveValue = entity.objectiveValue;
        int __id_objectiveValue = objectiveValue != null ? __ID_objectiveValue : 0;
        String appId = entity.appId;
        int __id_appId = appId != null ? __ID_appId : 0;

        // PUT_FLAG_FIRST starts the put, and values are only held until the PUT_FLAG_COMPLETE
        // call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id_member, member, __id_historyDate, historyDate, __id_objectiveValue, objectiveValue, __id_appId, appId);

        long id = entity.objectId;
        int __id_isSynced = __ID_isSynced;
        // Here the flag is collected as an int of 1 or 0, whereas DBAppEventCursor writes its
        // isSynced as a long.
        int __value_isSynced = entity.isSynced ? 1 : 0;

        // The string pairs are empty because the strings went in the first call. Each numeric pair
        // sits in a slot of a fixed kind: minutes, totalInMinutes and streak fill the first three,
        // minutesPerWeek and isSynced the next two, then a padding pair, globalScore in the float
        // slot, and a final padding pair. Moving a pair changes how its value is written.
        long __assignedId = collect313311(cursor, id, PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,


                __ID_minutes, entity.minutes,
                __ID_totalInMinutes, entity.totalInMinutes,
                __ID_streak, entity.streak,
                __ID_minutesPerWeek, entity.minutesPerWeek,
                __id_isSynced, __value_isSynced,

                0, 0,
                __ID_globalScore, entity.globalScore,
                0, 0);


        // Copying the id back lets the next put of this object update the same row.
        entity.objectId = __assignedId;


        return __assignedId;
    }
}
