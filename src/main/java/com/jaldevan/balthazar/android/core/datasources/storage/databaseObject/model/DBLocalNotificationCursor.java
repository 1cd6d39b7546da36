/*
 * Writes DBLocalNotification objects into an ObjectBox store and reports their keys, with property
 * ids cached from DBLocalNotification_. A put sends the four strings in one native call and then
 * finishes with a second call that carries triggerTime and assigns the key. That key is stored
 * back in objectId. The Factory lets ObjectBox create this cursor per transaction.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * CURSOR: manages cursor (in tx) around a database result set, is useful for high performance queries. Note that it needs to be closed.
 */
public final class DBLocalNotificationCursor extends Cursor<DBLocalNotification> {
    private static final DBLocalNotification_.DBLocalNotificationIdGetter ID_GETTER = DBLocalNotification_.__ID_GETTER;
    private final static int __ID_id = DBLocalNotification_.id.id;
    private final static int __ID_typeIdentifier = DBLocalNotification_.typeIdentifier.id;
    private final static int __ID_objectIds = DBLocalNotification_.objectIds.id;
    private final static int __ID_triggerTime = DBLocalNotification_.triggerTime.id;
    private final static int __ID_descriptionLabelParameter = DBLocalNotification_.descriptionLabelParameter.id;


    public DBLocalNotificationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DBLocalNotification_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DBLocalNotification entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The entity ID assigned by the database.
     */
    @Override
    public final long put(DBLocalNotification entity) {
        String id = entity.id;
        int __id1 = id != null ? __ID_id : 0;
        String typeIdentifier = entity.typeIdentifier;
        int __id2 = typeIdentifier != null ? __ID_typeIdentifier : 0;
        String objectIds = entity.objectIds;
        int __id3 = objectIds != null ? __ID_objectIds : 0;
        String descriptionLabelParameter = entity.descriptionLabelParameter;
        int __id4 = descriptionLabelParameter != null ? __ID_descriptionLabelParameter : 0;

        // The four nullable strings go in the first call; each null value passes id 0, so that
        // property is left absent instead of stored.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, id,
                __id2, typeIdentifier,
                __id3, objectIds,
                __id4, descriptionLabelParameter);

        // Completing call for the single long: triggerTime is always written under its id, even
        // when it is 0, because a primitive cannot be null. The three spare long slots carry id 0.
        // An objectId of 0 yields a new key.
        long __assignedId = collect004000(cursor, entity.objectId, PUT_FLAG_COMPLETE,
                __ID_triggerTime, entity.triggerTime,
                0, 0, 0, 0,
                0, 0);
        // Storing the key back means a later put of the same object updates its record instead of
        // adding another.
        entity.objectId = __assignedId;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<DBLocalNotification> {
        @Override
        public Cursor<DBLocalNotification> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DBLocalNotificationCursor(tx, cursor, boxStore);
        }
    }
}
