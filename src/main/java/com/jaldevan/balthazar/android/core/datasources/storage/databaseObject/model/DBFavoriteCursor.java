/*
 * Writes DBFavorite objects into an ObjectBox store and reports their keys, using property ids
 * read from DBFavorite_ when the class loads. A put packs the five strings into two native collect
 * calls, gives each null value id 0 so it stays absent, and writes the assigned key back into
 * objectId. The Factory lets ObjectBox build this cursor for a transaction through
 * DBFavorite_.__CURSOR_FACTORY.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * CURSOR: manages cursor (in tx) around a database result set, is useful for high performance queries. Note that it needs to be closed.
 */
public final class DBFavoriteCursor extends Cursor<DBFavorite> {
    private static final DBFavorite_.DBFavoriteIdGetter ID_GETTER = DBFavorite_.__ID_GETTER;
    /**
     * These cache model ids, not ordinals, to tag each value; for example, member is written under
     * id 7.
     */
    private final static int __ID_id = DBFavorite_.id.id;
    private final static int __ID_member = DBFavorite_.member.id;
    private final static int __ID_contextId = DBFavorite_.contextId.id;
    private final static int __ID_contentType = DBFavorite_.contentType.id;
    private final static int __ID_toSyncType = DBFavorite_.toSyncType.id;


    public DBFavoriteCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DBFavorite_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DBFavorite entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The entity ID assigned by the database.
     */
    @Override
    public final long put(DBFavorite entity) {
        String id = entity.id;
        int __id1 = id != null ? __ID_id : 0;
        String member = entity.member;
        int __id2 = member != null ? __ID_member : 0;
        String contextId = entity.contextId;
        int __id3 = contextId != null ? __ID_contextId : 0;
        String contentType = entity.contentType;
        int __id4 = contentType != null ? __ID_contentType : 0;

        // First of two calls: this overload takes at most four strings, so toSyncType needs a
        // second call. The key argument is 0 here because only the completing call uses it.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, id,
                __id2, member,
                __id3, contextId,
                __id4, contentType);

        String toSyncType = entity.toSyncType;
        int __id5 = toSyncType != null ? __ID_toSyncType : 0;

        // Completing call: only the first slot pair carries data, and every other pair has id 0
        // and is skipped. An objectId of 0 makes the store assign a new key; any other value
        // writes over the object with that key.
        long __assignedId = collect313311(cursor, entity.objectId, PUT_FLAG_COMPLETE,
                __id5, toSyncType,
                0, null, 0, null, 0, null, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0);
        entity.objectId = __assignedId;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<DBFavorite> {
        @Override
        public Cursor<DBFavorite> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DBFavoriteCursor(tx, cursor, boxStore);
        }
    }
}
