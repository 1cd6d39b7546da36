/*
 * Writes DBContentChild objects in one collect call that both opens and completes the put, because
 * its two strings fit the string slots of a single call. The returned id is written back into
 * objectId.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DBContentChildCursor extends Cursor<DBContentChild> {

    static final class Factory implements CursorFactory<DBContentChild> {

        @Override
        public Cursor<DBContentChild> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DBContentChildCursor(tx, cursor, boxStore);
        }
    }

    // GENERATED
    private final static DBContentChild_.DBContentChildIdGetter ID_GETTER = DBContentChild_.__ID_GETTER;

    /**
     * Property ids are cached from DBContentChild_ so each put can reuse them.
     */
    private final static int __ID_id = DBContentChild_.id.id;
    private final static int __ID_type = DBContentChild_.type.id;

    public DBContentChildCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DBContentChild_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DBContentChild entity) {
        //GENERATED
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(DBContentChild entity) {
        String id = entity.id;
        // A null id or type is paired with property id 0 and left unset.
        int __id_id = id != null ? __ID_id : 0;
        String type = entity.type;
        int __id_type = type != null ? __ID_type : 0;

        // Because the id is assignable, the caller's objectId is passed straight through. In the
        // call below, only the first two string pairs are used and every other pair is padding
        // with id 0.
        long oid = entity.objectId;

        // single call: first and complete put at once
        long __assignedId = collect313311(cursor, oid, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id_id, id,
                __id_type, type,
                0, null,
                0, null,


                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);

        // The returned id is written back so the entity matches the stored row.
        entity.objectId = __assignedId;


        return __assignedId;
    }
}
