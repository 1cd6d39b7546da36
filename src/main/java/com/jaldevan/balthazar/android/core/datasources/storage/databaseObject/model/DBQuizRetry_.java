/*
 * Describes the DBQuizRetry entity to ObjectBox: its names, entity id 20, its five properties,
 * which of them is the key, and how to build cursors and read keys. The singleton __INSTANCE owns
 * every Property field, and those fields serve both as query handles and as the id source that
 * DBQuizRetryCursor reads when writing. Static fields initialize from top to bottom, so the
 * factory and the ID getter exist before the instance and the properties.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DBQuizRetry". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DBQuizRetry_ implements EntityInfo<DBQuizRetry> {

    public static final String __DB_NAME = "DBQuizRetry";

    /**
     * Entity id within the ObjectBox model, returned by getEntityId.
     */
    public final static int __ENTITY_ID = 20;

    public static final String __ENTITY_NAME = "DBQuizRetry";

    public final static Class<DBQuizRetry> __ENTITY_CLASS = DBQuizRetry.class;

    public final static CursorFactory<DBQuizRetry> __CURSOR_FACTORY = new DBQuizRetryCursor.Factory();

    static final DBQuizRetry_.DBQuizRetryIdGetter __ID_GETTER = new DBQuizRetry_.DBQuizRetryIdGetter();

    // Must be initialized before the properties below, which reference it
    public final static DBQuizRetry_ __INSTANCE = new DBQuizRetry_();

    /**
     * Arguments are owner, ordinal, model id, Java type, name, an is-id flag and the database
     * name; only objectId sets the is-id flag, which makes it the key.
     */
    public static final Property<DBQuizRetry> objectId = new Property<>(__INSTANCE, 0, 1, long.class, "objectId", true, "objectId");

    public static final Property<DBQuizRetry> quizId = new Property<>(__INSTANCE, 1, 2, String.class, "quizId");

    public static final Property<DBQuizRetry> retryMode = new Property<>(__INSTANCE, 2, 3, String.class, "retryMode");

    public static final Property<DBQuizRetry> member = new Property<>(__INSTANCE, 3, 4, String.class, "member");

    /**
     * The fourth and last string; the cursor passes it in the fourth string slot of its single
     * write call.
     */
    public static final Property<DBQuizRetry> questionIdsToRetryArray = new Property<>(__INSTANCE, 4, 5, String.class, "questionIdsToRetryArray");

    /**
     * Order must match each property's ordinal, from 0 to 4.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DBQuizRetry>[] __ALL_PROPERTIES = new Property[] {
            objectId,
            quizId,
            retryMode,
            member,
            questionIdsToRetryArray
    };

    public final static Property<DBQuizRetry> __ID_PROPERTY = objectId;

    @Override
    public Property<DBQuizRetry>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DBQuizRetry> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Class<DBQuizRetry> getEntityClass() {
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
    public CursorFactory<DBQuizRetry> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<DBQuizRetry> getIdGetter() {
        return __ID_GETTER;
    }

    static final class DBQuizRetryIdGetter implements IdGetter<DBQuizRetry> {
        @Override
        public long getId(DBQuizRetry object) {
            // Reads the key directly from the field, which stays 0 until a put assigns one.
            return object.objectId;
        }
    }


}
