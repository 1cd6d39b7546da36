/*
 * Describes the DBContentChild entity to ObjectBox: its names, entity id 3, its three properties,
 * which of them is the key, and how to create cursors and read keys. The singleton __INSTANCE owns
 * every Property field, and those fields serve both as query handles and as the source of the
 * property ids that the cursor uses when writing. Static fields initialize from top to bottom, so
 * the cursor factory and the ID getter exist before the instance and the properties.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DBContentChild". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DBContentChild_ implements EntityInfo<DBContentChild> {

    public static final String __DB_NAME = "DBContentChild";

    /**
     * Entity id within the ObjectBox model, returned by getEntityId.
     */
    public final static int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "DBContentChild";

    public final static Class<DBContentChild> __ENTITY_CLASS = DBContentChild.class;

    public final static CursorFactory<DBContentChild> __CURSOR_FACTORY = new DBContentChildCursor.Factory();

    static final DBContentChild_.DBContentChildIdGetter __ID_GETTER = new DBContentChild_.DBContentChildIdGetter();

    // Must be initialized before the properties below, which reference it
    public final static DBContentChild_ __INSTANCE = new DBContentChild_();

    /**
     * Arguments are owner, ordinal, model id, Java type, name, an is-id flag and the database
     * name; only objectId sets the is-id flag, which makes it the key.
     */
    public static final Property<DBContentChild> objectId = new Property<>(__INSTANCE, 0, 1, long.class, "objectId", true, "objectId");

    public static final Property<DBContentChild> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");

    public static final Property<DBContentChild> type = new Property<>(__INSTANCE, 2, 3, String.class, "type");

    /**
     * Order must match each property's ordinal (0 to 2), because the ordinal is the index into
     * this array.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DBContentChild>[] __ALL_PROPERTIES = new Property[] {
            objectId,
            id,
            type
    };

    public final static Property<DBContentChild> __ID_PROPERTY = objectId;

    @Override
    public Property<DBContentChild>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DBContentChild> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Class<DBContentChild> getEntityClass() {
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
    public CursorFactory<DBContentChild> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<DBContentChild> getIdGetter() {
        return __ID_GETTER;
    }

    static final class DBContentChildIdGetter implements IdGetter<DBContentChild> {
        @Override
        public long getId(DBContentChild object) {
            // Reads the key straight from the field, so an object that has never been put reads 0.
            return object.objectId;
        }
    }


}
