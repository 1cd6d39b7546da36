/*
 * Writes DBAppEvent objects to the store by passing each property to the ObjectBox cursor in a
 * fixed sequence of collect calls. The eventData map goes through the entity's converter, and the
 * final call returns the row id, which is copied back into the entity. DBAppEvent_ exposes the
 * Factory.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Map;

public final class DBAppEventCursor extends Cursor<DBAppEvent> {

    static final class Factory implements CursorFactory<DBAppEvent> {

        @Override
        public Cursor<DBAppEvent> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DBAppEventCursor(tx, cursor, boxStore);
        }
    }

    /**
     * Each cursor has one converter, which is used only for eventData on put.
     */
    private final DBAppEvent.DataMapConverter eventDataConverter = new DBAppEvent.DataMapConverter();

    // GENERATED
    private final static DBAppEvent_.DBAppEventIdGetter ID_GETTER = DBAppEvent_.__ID_GETTER;

    /**
     * Property ids are cached from DBAppEvent_ so put does not look them up on every write.
     */
    private final static int __ID_appId = DBAppEvent_.appId.id;
    private final static int __ID_appVersion = DBAppEvent_.appVersion.id;
    private final static int __ID_libraryBookId = DBAppEvent_.libraryBookId.id;
    private final static int __ID_associatedModel = DBAppEvent_.associatedModel.id;
    private final static int __ID_member = DBAppEvent_.member.id;
    private final static int __ID_contentId = DBAppEvent_.contentId.id;
    private final static int __ID_eventType = DBAppEvent_.eventType.id;

    private final static int __ID_eventData = DBAppEvent_.eventData.id;

    private final static int __ID_isSynced = DBAppEvent_.isSynced.id;
    private final static int __ID_eventDate = DBAppEvent_.eventDate.id;


    public DBAppEventCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DBAppEvent_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DBAppEvent entity) {
        // GENERATED
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(DBAppEvent entity) {
        String appId = entity.appId;
        // A null value is paired with property id 0, which makes the collect call skip that slot,
        // so null strings stay unset.
        int __id_appId = appId != null ? __ID_appId : 0;
        String appVersion = entity.appVersion;
        int __id_appVersion = appVersion != null ? __ID_appVersion : 0;
        String libraryBookId = entity.libraryBookId;
        int __id_libraryBookId = libraryBookId != null ? __ID_libraryBookId : 0;
        String associatedModel = entity.associatedModel;
        int __id_associatedModel = associatedModel != null ? __ID_associatedModel : 0;

        // PUT_FLAG_FIRST opens the put. This call and the next one only collect values, and no id
        // is assigned until the PUT_FLAG_COMPLETE call below.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id_appId, appId, __id_appVersion, appVersion, __id_libraryBookId, libraryBookId, __id_associatedModel, associatedModel);

        String member = entity.member;
        int __id_member = member != null ? __ID_member : 0;
        String contentId = entity.contentId;
        int __id_contentId = contentId != null ? __ID_contentId : 0;
        String eventType = entity.eventType;
        int __id_eventType = eventType != null ? __ID_eventType : 0;
        Map<String, Object> eventData = entity.eventData;
        int __id_eventData = eventData != null ? __ID_eventData : 0;
        // The map must be serialised first because the column holds a String.
        String eventDataStr = eventData != null ? eventDataConverter.convertToDatabaseValue(eventData) : null;
        
        collect400000(cursor, 0, 0, __id_member, member, __id_contentId, contentId, __id_eventType, eventType, __id_eventData, eventDataStr);

        String eventDate = entity.eventDate;
        int __id_eventDate = eventDate != null ? __ID_eventDate : 0;

        long id = entity.objectId;
        // isSynced always gets its real id because a boolean cannot be null. It is written as 1 or
        // 0.
        int __id_isSynced = __ID_isSynced;
        long __value_isSynced = entity.isSynced ? 1 : 0;

        // This call completes the put and returns the row id. An objectId of 0 gets a new id, and
        // a non-zero one writes to that row. After the eventDate string, the first numeric slot
        // takes isSynced, and every remaining pair is padding of 0, 0.
        long __assignedId = collect313311(cursor, id, PUT_FLAG_COMPLETE, 
                __id_eventDate, eventDate,
                0, null,
                0, null,
                0, null,

                __id_isSynced, __value_isSynced,

                0,0, 0,0, 0,0, 0,0, 0,0, 0,0, 0,0);

        // Writing the id back makes a later put of the same object update this row instead of
        // adding another.
        entity.objectId = __assignedId;


        return __assignedId;
    }
}
