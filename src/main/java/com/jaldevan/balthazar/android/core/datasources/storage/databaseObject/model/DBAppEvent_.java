/*
 * Describes the DBAppEvent entity to ObjectBox: one Property per stored field, the id property,
 * the cursor factory, the id getter, and the entity's names and number. eventData is declared as a
 * String column that carries the converter class and Map as its entity type. Static fields start
 * up in declaration order, so __INSTANCE exists before the properties that use it, and the static
 * block fills the array after them. The EntityInfo methods only return these static values.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Map;

/**
 * Properties for entity "DBAppEvent". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DBAppEvent_ implements EntityInfo<DBAppEvent> {

    // GENERATED
    public static final Property<DBAppEvent>[] __ALL_PROPERTIES;

    /**
     * This must stay above the Property fields, which pass it to their constructors; if it were
     * declared later it would still be null when they are built.
     */
    public static final DBAppEvent_ __INSTANCE = new DBAppEvent_();

    /**
     * The second argument runs from 0 to 10 in array order, and the third is the id that the
     * cursor reads through .id. The two differ, so appVersion is at position 2 but has id 10, and
     * ids cannot be inferred from position.
     */
    public static final Property<DBAppEvent> objectId = new Property<>(__INSTANCE, 0, 1, long.class, "objectId", true, "objectId");
    public static final Property<DBAppEvent> appId = new Property<>(__INSTANCE, 1, 2, String.class, "appId");
    public static final Property<DBAppEvent> appVersion = new Property<>(__INSTANCE, 2, 10, String.class, "appVersion");
    public static final Property<DBAppEvent> libraryBookId = new Property<>(__INSTANCE, 3, 11, String.class, "libraryBookId");
    public static final Property<DBAppEvent> associatedModel = new Property<>(__INSTANCE, 4, 3, String.class, "associatedModel");
    public static final Property<DBAppEvent> member = new Property<>(__INSTANCE, 5, 4, String.class, "member");
    public static final Property<DBAppEvent> contentId = new Property<>(__INSTANCE, 6, 5, String.class, "contentId");
    public static final Property<DBAppEvent> eventType = new Property<>(__INSTANCE, 7, 6, String.class, "eventType");


    // GENERATED
    public static final Property<DBAppEvent> eventData = new Property<>(__INSTANCE, 8, 7, String.class, "eventData", false, "eventData", DBAppEvent.DataMapConverter.class, Map.class);

    public static final Property<DBAppEvent> eventDate = new Property<>(__INSTANCE, 9, 8, String.class, "eventDate");

    public static final Property<DBAppEvent> isSynced = new Property<>(__INSTANCE, 10, 9, boolean.class, "isSynced");


    @SuppressWarnings("unchecked")
    public static final Property<DBAppEvent> __ID_PROPERTY = objectId;


    public final static String __DB_NAME = "DBAppEvent";

    static {
        //noinspection unchecked
        __ALL_PROPERTIES = new Property[] {
                objectId,
                appId,
                appVersion,
                libraryBookId,
                associatedModel,
                member,
                contentId,
                eventType,
                eventData,
                eventDate,
                isSynced,
        };
    }

    @Override
    public Class<DBAppEvent> getEntityClass() {
        // __ENTITY_CLASS is declared further down, but it is already set when this runs because
        // nothing during class startup calls this method.
        return __ENTITY_CLASS;
    }

    // GENERATED
    public final static Class<DBAppEvent> __ENTITY_CLASS = DBAppEvent.class;

    // GENERATED
    public final static CursorFactory<DBAppEvent> __CURSOR_FACTORY = new DBAppEventCursor.Factory();

    // GENERATED
    final static DBAppEventIdGetter __ID_GETTER = new DBAppEventIdGetter();

    // GENERATED
    static final class DBAppEventIdGetter implements IdGetter<DBAppEvent> {

        @Override
        public long getId(DBAppEvent object) {
            // The id is read straight from the field; an object that was never put still has its
            // default 0.
            return object.objectId;
        }
    }


    @Override
    public Property<DBAppEvent>[] getAllProperties() {
        // Returns the shared static array itself, not a copy.
        return __ALL_PROPERTIES;       
    }

    @Override
    public Property<DBAppEvent> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DBAppEvent> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DBAppEvent> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    // GENERATED
    public final static String __ENTITY_NAME = "DBAppEvent";

    // GENERATED
    public final static int __ENTITY_ID = 4;
}
