/*
 * Writes DBQuestion objects into the store inside a transaction. put tags each of the four string
 * fields with its property id and sends them all in one native collect call. It then stores the
 * returned key back on the object. The Factory lets DBQuestion_ hand out instances of this cursor.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DBQuestionCursor extends Cursor<DBQuestion> {

    private static final DBQuestion_.DBQuestionIdGetter ID_GETTER = DBQuestion_.__ID_GETTER;

    /**
     * Property ids are copied once from DBQuestion_ at class load, so put does no lookups.
     */
    private final static int __ID_id = DBQuestion_.id.id;
    private final static int __ID_libraryBookId = DBQuestion_.libraryBookId.id;
    private final static int __ID_quizId = DBQuestion_.quizId.id;
    private final static int __ID_rawJson = DBQuestion_.rawJson.id;

    public DBQuestionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DBQuestion_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DBQuestion entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(DBQuestion entity) {
        String id = entity.id;
        // A null string is sent with id 0, which leaves that slot empty so the property is not
        // written.
        int __id = id != null ? __ID_id : 0;
        String libraryBookId = entity.libraryBookId;
        int __id2 = libraryBookId != null ? __ID_libraryBookId : 0;
        String quizId = entity.quizId;
        int __id3 = quizId != null ? __ID_quizId : 0;
        String rawJson = entity.rawJson;
        int __id5 = rawJson != null ? __ID_rawJson : 0;

        // All four strings fit in one call, so FIRST and COMPLETE are set together. With objectId
        // 0 the store assigns a new key; otherwise it uses the given one.
        long __assignedId = collect400000(cursor, entity.objectId, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id, id, __id2, libraryBookId, __id3, quizId, __id5, rawJson);
        entity.objectId = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<DBQuestion> {
        @Override
        public Cursor<DBQuestion> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DBQuestionCursor(tx, cursor, boxStore);
        }
    }

}
