/*
 * Describes the DBCoachingStats entity to ObjectBox: its eleven properties, objectId as the id
 * property, the cursor factory, the id getter, and the entity's names and number. Static fields
 * start up in declaration order: first __INSTANCE, then the properties built on it, then the array
 * filled in the static block. The EntityInfo methods only return these static values, and
 * DBCoachingStatsCursor reads property ids and __ID_GETTER from here.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DBCoachingStats". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DBCoachingStats_ implements EntityInfo<DBCoachingStats> {

    // GENERATED
    public static final Property<DBCoachingStats>[] __ALL_PROPERTIES;

    /**
     * This has to come before the Property fields, which pass it to their constructors.
     */
    public static final DBCoachingStats_ __INSTANCE = new DBCoachingStats_();

    /**
     * The second argument is the position (0 to 10, matching __ALL_PROPERTIES), and the third is
     * the id the cursor uses. They differ, so minutesPerWeek is at position 8 with id 12, and
     * appId is at position 9 with id 11.
     */
    public static final Property<DBCoachingStats> objectId = new Property<>(__INSTANCE, 0, 1, long.class, "objectId", true, "objectId");
    public static final Property<DBCoachingStats> member = new Property<>(__INSTANCE, 1, 2, String.class, "member");
    public static final Property<DBCoachingStats> isSynced = new Property<>(__INSTANCE, 2, 3, boolean.class, "isSynced");
    public static final Property<DBCoachingStats> historyDate = new Property<>(__INSTANCE, 3, 4, String.class, "historyDate");
    public static final Property<DBCoachingStats> minutes = new Property<>(__INSTANCE, 4, 5, long.class, "minutes");
    public static final Property<DBCoachingStats> streak = new Property<>(__INSTANCE, 5, 6, int.class, "streak");
    /**
     * globalScore is the only float property, and the cursor passes it in the float slot of its
     * completing collect call.
     */
    public static final Property<DBCoachingStats> globalScore = new Property<>(__INSTANCE, 6, 7, float.class, "globalScore");
    public static final Property<DBCoachingStats> objectiveValue = new Property<>(__INSTANCE, 7, 8, String.class, "objectiveValue");
    public static final Property<DBCoachingStats> minutesPerWeek = new Property<>(__INSTANCE, 8, 12, int.class, "minutesPerWeek");
    public static final Property<DBCoachingStats> appId = new Property<>(__INSTANCE, 9, 11, String.class, "appId");
    public static final Property<DBCoachingStats> totalInMinutes = new Property<>(__INSTANCE, 10, 13, long.class, "totalInMinutes");



    /**
     * objectId serves both as the first property and as the id property, and its constructor marks
     * it with true.
     */
    @SuppressWarnings("unchecked")
    public static final Property<DBCoachingStats> __ID_PROPERTY = objectId;


    public final static String __DB_NAME = "DBCoachingStats";

    static {
        //noinspection unchecked
        __ALL_PROPERTIES = new Property[] {
                objectId,
                member,
                isSynced,
                historyDate,
                minutes,
                streak,
                globalScore,
                objectiveValue,
                minutesPerWeek,
                appId,
                totalInMinutes
        };
    }

    @Override
    public Class<DBCoachingStats> getEntityClass() {
        // __ENTITY_CLASS is declared further down, but it is set by the time this is called
        // because nothing during class startup calls this method.
        return __ENTITY_CLASS;
    }

    // GENERATED
    public final static Class<DBCoachingStats> __ENTITY_CLASS = DBCoachingStats.class;

    // GENERATED
    public final static CursorFactory<DBCoachingStats> __CURSOR_FACTORY = new DBCoachingStatsCursor.Factory();

    // GENERATED
    final static DBCoachingStatsIdGetter __ID_GETTER = new DBCoachingStatsIdGetter();

    // GENERATED
    static final class DBCoachingStatsIdGetter implements IdGetter<DBCoachingStats> {

        @Override
        public long getId(DBCoachingStats object) {
            // The field is returned directly; an object that was never put still has its default
            // 0.
            return object.objectId;
        }
    }


    @Override
    public Property<DBCoachingStats>[] getAllProperties() {
        // Returns the shared static array itself, not a copy.
        return __ALL_PROPERTIES;       
    }

    @Override
    public Property<DBCoachingStats> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DBCoachingStats> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DBCoachingStats> getCursorFactory() {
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
    public final static String __ENTITY_NAME = "DBCoachingStats";

    // GENERATED
    public final static int __ENTITY_ID = 22;
}
