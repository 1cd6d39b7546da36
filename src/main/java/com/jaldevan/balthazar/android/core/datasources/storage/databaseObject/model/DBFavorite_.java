/*
 * Describes the DBFavorite entity to ObjectBox: its names, entity id 5, its six properties, which
 * of them is the key, and how to create cursors and read keys. The singleton __INSTANCE owns every
 * Property field, and those fields serve both as query handles and as the id source that
 * DBFavoriteCursor reads when it writes. Static fields initialize from top to bottom, so the
 * factory and the ID getter exist before the instance and the properties.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DBFavorite". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DBFavorite_ implements EntityInfo<DBFavorite> {

    public static final String __DB_NAME = "DBFavorite";

    public final static int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "DBFavorite";

    public final static Class<DBFavorite> __ENTITY_CLASS = DBFavorite.class;

    public final static CursorFactory<DBFavorite> __CURSOR_FACTORY = new DBFavoriteCursor.Factory();

    static final DBFavorite_.DBFavoriteIdGetter __ID_GETTER = new DBFavorite_.DBFavoriteIdGetter();

    // Must be initialized before the properties below, which reference it
    public final static DBFavorite_ __INSTANCE = new DBFavorite_();

    /**
     * Arguments are owner, ordinal, model id, Java type, name, an is-id flag and the database
     * name; only objectId sets the is-id flag, which makes it the key.
     */
    public static final Property<DBFavorite> objectId = new Property<>(__INSTANCE, 0, 1, long.class, "objectId", true, "objectId");

    public static final Property<DBFavorite> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");

    /**
     * Ordinal and model id differ here: member sits at index 2 of __ALL_PROPERTIES but is stored
     * under id 7.
     */
    public static final Property<DBFavorite> member = new Property<>(__INSTANCE, 2, 7, String.class, "member");

    public static final Property<DBFavorite> contextId = new Property<>(__INSTANCE, 3, 3, String.class, "contextId");

    public static final Property<DBFavorite> contentType = new Property<>(__INSTANCE, 4, 4, String.class, "contentType");

    /**
     * toSyncType has ordinal 5 but model id 10; the cursor writes it under 10.
     */
    public static final Property<DBFavorite> toSyncType = new Property<>(__INSTANCE, 5, 10, String.class, "toSyncType");

    /**
     * Order must match each property's ordinal, from 0 to 5.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DBFavorite>[] __ALL_PROPERTIES = new Property[] {
            objectId,
            id,
            member,
            contextId,
            contentType,
            toSyncType
    };

    public final static Property<DBFavorite> __ID_PROPERTY = objectId;

    @Override
    public Property<DBFavorite>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DBFavorite> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Class<DBFavorite> getEntityClass() {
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
    public CursorFactory<DBFavorite> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<DBFavorite> getIdGetter() {
        return __ID_GETTER;
    }

    static final class DBFavoriteIdGetter implements IdGetter<DBFavorite> {
        @Override
        public long getId(DBFavorite object) {
            // Reads the key directly from the field; a new DBFavorite reads 0 until a put stores
            // the assigned key.
            return object.objectId;
        }
    }


}
