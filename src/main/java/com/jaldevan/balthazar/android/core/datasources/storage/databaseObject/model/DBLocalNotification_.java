/*
 * Describes the DBLocalNotification entity to ObjectBox: its names, entity id 21, its six
 * properties, which of them is the key, and how to build cursors and read keys. The singleton
 * __INSTANCE owns each Property field, and those fields serve both as query handles and as the id
 * source that DBLocalNotificationCursor reads at class load. Static fields initialize from top to
 * bottom, so the factory and the ID getter exist before the instance, and the instance exists
 * before the properties. Here every ordinal is one less than its model id.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DBLocalNotification". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DBLocalNotification_ implements EntityInfo<DBLocalNotification> {

    public static final String __DB_NAME = "DBLocalNotification";

    /**
     * Entity id within the ObjectBox model, returned by getEntityId.
     */
    public final static int __ENTITY_ID = 21;

    public static final String __ENTITY_NAME = "DBLocalNotification";

    public final static Class<DBLocalNotification> __ENTITY_CLASS = DBLocalNotification.class;

    public final static CursorFactory<DBLocalNotification> __CURSOR_FACTORY = new DBLocalNotificationCursor.Factory();

    static final DBLocalNotification_.DBLocalNotificationIdGetter __ID_GETTER = new DBLocalNotification_.DBLocalNotificationIdGetter();

    // Must be initialized before the properties below, which reference it
    public final static DBLocalNotification_ __INSTANCE = new DBLocalNotification_();

    /**
     * Arguments are owner, ordinal, model id, Java type, name, an is-id flag and the database
     * name; only objectId sets the is-id flag, which makes it the key.
     */
    public static final Property<DBLocalNotification> objectId = new Property<>(__INSTANCE, 0, 1, long.class, "objectId", true, "objectId");

    public static final Property<DBLocalNotification> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");

    public static final Property<DBLocalNotification> typeIdentifier = new Property<>(__INSTANCE, 2, 3, String.class, "typeIdentifier");

    public static final Property<DBLocalNotification> objectIds = new Property<>(__INSTANCE, 3, 4, String.class, "objectIds");

    /**
     * The only non-key long property, at ordinal 4 with model id 5; the cursor writes it in its
     * completing call.
     */
    public static final Property<DBLocalNotification> triggerTime = new Property<>(__INSTANCE, 4, 5, long.class, "triggerTime");

    public static final Property<DBLocalNotification> descriptionLabelParameter = new Property<>(__INSTANCE, 5, 6, String.class, "descriptionLabelParameter");

    /**
     * Order must match each property's ordinal, from 0 to 5.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DBLocalNotification>[] __ALL_PROPERTIES = new Property[] {
            objectId,
            id,
            typeIdentifier,
            objectIds,
            triggerTime,
            descriptionLabelParameter
    };

    public final static Property<DBLocalNotification> __ID_PROPERTY = objectId;

    @Override
    public Property<DBLocalNotification>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DBLocalNotification> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Class<DBLocalNotification> getEntityClass() {
        return __ENTITY_CLASS;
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

    @Override
    public CursorFactory<DBLocalNotification> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<DBLocalNotification> getIdGetter() {
        return __ID_GETTER;
    }

    static final class DBLocalNotificationIdGetter implements IdGetter<DBLocalNotification> {
        @Override
        public long getId(DBLocalNotification object) {
            // Reads the key directly from the field; it reads 0 until a put has assigned one.
            return object.objectId;
        }
    }


}
