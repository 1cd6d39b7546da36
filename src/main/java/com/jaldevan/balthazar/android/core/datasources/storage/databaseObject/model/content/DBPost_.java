/*
 * Describes how DBPost objects are laid out in the ObjectBox store: the entity name and id, the
 * ordered property list, which property is the key, how to read that key from an object, and which
 * factory builds cursors for it. All of this is static and shared. Each getter just returns one of
 * these constants. The store uses them with DBPostCursor when reading and writing DBPost rows.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DBPost_ implements EntityInfo<DBPost> {

    public final static String __DB_NAME = "DBPost";
    public final static int __ENTITY_ID = 23;
    public final static String __ENTITY_NAME = "DBPost";

    public final static Class<DBPost> __ENTITY_CLASS = DBPost.class;
    public final static CursorFactory<DBPost> __CURSOR_FACTORY = new DBPostCursor.Factory();
    final static DBPostIdGetter __ID_GETTER = new DBPostIdGetter();
    /**
     * The instance must be created before the Property fields below. Static fields initialize in
     * textual order and each Property receives __INSTANCE, so if it were moved after them they
     * would hold null.
     */
    public final static DBPost_ __INSTANCE = new DBPost_();

    /**
     * The arguments are ordinal, property id, Java type and name; the trailing true marks this
     * long field as the key property.
     */
    public final static Property<DBPost> objectId = new Property<DBPost>(__INSTANCE, 0, 1, long.class, "objectId", true, "objectId");
    public final static Property<DBPost> id = new Property<DBPost>(__INSTANCE, 1, 2, String.class, "id");
    public final static Property<DBPost> libraryBookId = new Property<DBPost>(__INSTANCE, 2, 3, String.class, "libraryBookId");
    /**
     * A property id need not follow the ordinal: title sits at ordinal 3 but carries id 9, and
     * contentType at ordinal 4 carries id 6.
     */
    public final static Property<DBPost> title = new Property<DBPost>(__INSTANCE, 3, 9, String.class, "title");
    public final static Property<DBPost> contentType = new Property<DBPost>(__INSTANCE, 4, 6, String.class, "contentType");
    public final static Property<DBPost> rawJson = new Property<DBPost>(__INSTANCE, 5, 10, String.class, "rawJson");
    /**
     * The order of this array matches the ordinals given to each Property, 0 through 5.
     */
    public final static Property<DBPost>[] __ALL_PROPERTIES = new Property[]{
            objectId,
            id,
            libraryBookId,
            title,
            contentType,
            rawJson
            };

    public final static Property<DBPost> __ID_PROPERTY = objectId;

    @Override
    public Class<DBPost> getEntityClass() {
        return __ENTITY_CLASS;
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
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DBPost>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DBPost> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DBPost> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DBPost> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    final static class DBPostIdGetter implements IdGetter<DBPost> {

        @Override
        public long getId(DBPost object) {
            return object.objectId;
        }
    }

}
