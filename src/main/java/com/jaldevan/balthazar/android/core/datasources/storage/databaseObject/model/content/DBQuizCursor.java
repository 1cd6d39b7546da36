/*
 * Writes DBQuiz objects through a store cursor. put carries five strings, but the first native
 * call takes only four. The write is therefore split into two calls that must run in order. The
 * first opens the record with four strings. The second adds rawJson, finishes with the object's
 * key and returns the stored key, which is then written back onto the object.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DBQuizCursor extends Cursor<DBQuiz> {

    private static final DBQuiz_.DBQuizIdGetter ID_GETTER = DBQuiz_.__ID_GETTER;

    private final static int __ID_id = DBQuiz_.id.id;
    private final static int __ID_libraryBookId = DBQuiz_.libraryBookId.id;
    private final static int __ID_title = DBQuiz_.title.id;
    private final static int __ID_contentType = DBQuiz_.contentType.id;
    private final static int __ID_rawJson = DBQuiz_.rawJson.id;

    public DBQuizCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DBQuiz_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DBQuiz entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(DBQuiz entity) {
        String id = entity.id;
        int __id = id != null ? __ID_id : 0;
        String libraryBookId = entity.libraryBookId;
        int __id2 = libraryBookId != null ? __ID_libraryBookId : 0;
        String title = entity.title;
        // A null string gets id 0, so that slot is skipped; the same holds for every field below.
        int __id7 = title != null ? __ID_title : 0;
        String contentType = entity.contentType;
        int __id3 = contentType != null ? __ID_contentType : 0;
        String rawJson = entity.rawJson;

        // FIRST without COMPLETE starts the record. Key 0 is passed here because only the closing
        // call with COMPLETE uses the object's key.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id, id, __id2, libraryBookId, __id7, title, __id3, contentType);

        int __id6 = rawJson != null ? __ID_rawJson : 0;

        // Only the first string slot carries data; every other id is 0, so those slots write
        // nothing. An objectId of 0 makes the store assign a new key.
        long __assignedId = collect313311(cursor, entity.objectId, PUT_FLAG_COMPLETE, __id6, rawJson, 0, null, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        entity.objectId = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<DBQuiz> {
        @Override
        public Cursor<DBQuiz> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DBQuizCursor(tx, cursor, boxStore);
        }
    }

}
