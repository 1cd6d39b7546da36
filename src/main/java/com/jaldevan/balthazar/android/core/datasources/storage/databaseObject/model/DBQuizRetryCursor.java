/*
 * Writes DBQuizRetry objects into an ObjectBox store and reports their keys, using property ids
 * cached from DBQuizRetry_. Because the entity has exactly four strings, a put finishes in a
 * single native call, and the assigned key is written back into objectId. The Factory lets
 * ObjectBox build this cursor for each transaction.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * CURSOR: manages cursor (in tx) around a database result set, is useful for high performance queries. Note that it needs to be closed.
 */
public final class DBQuizRetryCursor extends Cursor<DBQuizRetry> {
    private static final DBQuizRetry_.DBQuizRetryIdGetter ID_GETTER = DBQuizRetry_.__ID_GETTER;
    private final static int __ID_quizId = DBQuizRetry_.quizId.id;
    private final static int __ID_retryMode = DBQuizRetry_.retryMode.id;
    private final static int __ID_member = DBQuizRetry_.member.id;
    private final static int __ID_questionIdsToRetryArray = DBQuizRetry_.questionIdsToRetryArray.id;


    public DBQuizRetryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DBQuizRetry_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DBQuizRetry entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The entity ID assigned by the database.
     */
    @Override
    public final long put(DBQuizRetry entity) {
        String quizId = entity.quizId;
        int __id1 = quizId != null ? __ID_quizId : 0;
        String retryMode = entity.retryMode;
        int __id2 = retryMode != null ? __ID_retryMode : 0;
        String member = entity.member;
        int __id3 = member != null ? __ID_member : 0;
        String questionIdsToRetryArray = entity.questionIdsToRetryArray;
        int __id4 = questionIdsToRetryArray != null ? __ID_questionIdsToRetryArray : 0;

        // Four strings fit one collect400000 call, so the FIRST and COMPLETE flags are combined.
        // For example, a retry with a null member passes id 0 for __id3, and member is left
        // absent. An objectId of 0 gets a new key.
        long __assignedId = collect400000(cursor, entity.objectId, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, quizId,
                __id2, retryMode,
                __id3, member,
                __id4, questionIdsToRetryArray);
        // Keeping the assigned key on the object makes a repeated put update the same record.
        entity.objectId = __assignedId;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<DBQuizRetry> {
        @Override
        public Cursor<DBQuizRetry> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DBQuizRetryCursor(tx, cursor, boxStore);
        }
    }
}
