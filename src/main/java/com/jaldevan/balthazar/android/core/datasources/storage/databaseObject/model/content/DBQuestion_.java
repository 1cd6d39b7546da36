/*
 * Describes how DBQuestion objects are laid out in the ObjectBox store: name, entity id 24, five
 * properties in ordinal order, objectId as key, an id getter that reads that field directly, and
 * the cursor factory. Every value is a static constant that the overridden getters return
 * unchanged. DBQuestionCursor reads __ID_GETTER and the Property ids from here during class setup.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DBQuestion_ implements EntityInfo<DBQuestion> {

    public final static String __DB_NAME = "DBQuestion";
    public final static int __ENTITY_ID = 24;
    public final static String __ENTITY_NAME = "DBQuestion";

    public final static Class<DBQuestion> __ENTITY_CLASS = DBQuestion.class;
    public final static CursorFactory<DBQuestion> __CURSOR_FACTORY = new DBQuestionCursor.Factory();
    final static DBQuestionIdGetter __ID_GETTER = new DBQuestionIdGetter();
    /**
     * Must come before the Property fields, which pass __INSTANCE to their constructors. Static
     * initialization runs top to bottom, so placing it later would leave them pointing at null.
     */
    public final static DBQuestion_ __INSTANCE = new DBQuestion_();

    /**
     * The arguments are ordinal 0, property id 1, type long and name; true flags it as the key
     * property.
     */
    public final static Property<DBQuestion> objectId = new Property<DBQuestion>(__INSTANCE, 0, 1, long.class, "objectId", true, "objectId");
    public final static Property<DBQuestion> id = new Property<DBQuestion>(__INSTANCE, 1, 2, String.class, "id");
    public final static Property<DBQuestion> libraryBookId = new Property<DBQuestion>(__INSTANCE, 2, 4, String.class, "libraryBookId");
    public final static Property<DBQuestion> quizId = new Property<DBQuestion>(__INSTANCE, 3, 5, String.class, "quizId");
    /**
     * rawJson has ordinal 4 but property id 9; the cursor writes with the id, not the ordinal.
     */
    public final static Property<DBQuestion> rawJson = new Property<DBQuestion>(__INSTANCE, 4, 9, String.class, "rawJson");

    /**
     * Array positions equal the ordinals above, 0 to 4.
     */
    public final static Property<DBQuestion>[] __ALL_PROPERTIES = new Property[]{
            objectId,
            id,
            libraryBookId,
            quizId,
            rawJson
            };

    public final static Property<DBQuestion> __ID_PROPERTY = objectId;

    @Override
    public Class<DBQuestion> getEntityClass() {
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
    public Property<DBQuestion>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DBQuestion> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DBQuestion> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DBQuestion> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    final static class DBQuestionIdGetter implements IdGetter<DBQuestion> {
        @Override
        public long getId(DBQuestion object) {
            return object.objectId;
        }
    }

}
