/*
 * Describes how DBQuiz objects are laid out in the ObjectBox store: name, entity id 25, six
 * properties, objectId as key, a getter that reads that key, and the factory for DBQuizCursor.
 * Everything is a static constant, and the overridden methods return these constants as they are.
 * DBQuizCursor reads the Property ids and __ID_GETTER from here at class load.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DBQuiz_ implements EntityInfo<DBQuiz> {

    public final static String __DB_NAME = "DBQuiz";
    public final static int __ENTITY_ID = 25;
    public final static String __ENTITY_NAME = "DBQuiz";

    public final static Class<DBQuiz> __ENTITY_CLASS = DBQuiz.class;
    public final static CursorFactory<DBQuiz> __CURSOR_FACTORY = new DBQuizCursor.Factory();
    final static DBQuizIdGetter __ID_GETTER = new DBQuizIdGetter();
    /**
     * Created before the Property fields because each one is constructed with __INSTANCE. Static
     * initialization follows textual order, so a later position would give them null.
     */
    public final static DBQuiz_ __INSTANCE = new DBQuiz_();

    /**
     * The arguments are ordinal 0, property id 1, type long and name; true marks it as the key
     * property.
     */
    public final static Property<DBQuiz> objectId = new Property<DBQuiz>(__INSTANCE, 0, 1, long.class, "objectId", true, "objectId");
    public final static Property<DBQuiz> id = new Property<DBQuiz>(__INSTANCE, 1, 2, String.class, "id");
    public final static Property<DBQuiz> libraryBookId = new Property<DBQuiz>(__INSTANCE, 2, 3, String.class, "libraryBookId");
    public final static Property<DBQuiz> title = new Property<DBQuiz>(__INSTANCE, 3, 7, String.class, "title");
    /**
     * Ordinal and id differ: contentType has ordinal 4 but id 5, while title at ordinal 3 has id
     * 7.
     */
    public final static Property<DBQuiz> contentType = new Property<DBQuiz>(__INSTANCE, 4, 5, String.class, "contentType");
    public final static Property<DBQuiz> rawJson = new Property<DBQuiz>(__INSTANCE, 5, 8, String.class, "rawJson");
    /**
     * Array order matches the ordinals 0 to 5 given above.
     */
    public final static Property<DBQuiz>[] __ALL_PROPERTIES = new Property[]{
            objectId,
            id,
            libraryBookId,
            title,
            contentType,
            rawJson
            };

    public final static Property<DBQuiz> __ID_PROPERTY = objectId;

    @Override
    public Class<DBQuiz> getEntityClass() {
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
    public Property<DBQuiz>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DBQuiz> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DBQuiz> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DBQuiz> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    final static class DBQuizIdGetter implements IdGetter<DBQuiz> {
        @Override
        public long getId(DBQuiz object) {
            return object.objectId;
        }
    }

}
