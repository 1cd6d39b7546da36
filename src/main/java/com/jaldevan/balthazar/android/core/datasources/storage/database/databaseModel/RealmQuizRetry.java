/*
 * One row per quiz holding its chosen retry mode as a string, together with a member id.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The retry mode chosen for a quiz, stored by QuizRetryMode name.
 */
public class RealmQuizRetry extends RealmObject {

    /**
     * As the primary key, quizId allows only one row per quiz id, shared across all members.
     */
    @PrimaryKey
    private String quizId;
    private String retryMode;
    private String memberId;

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public void setRetryMode(String retryMode) {
        this.retryMode = retryMode;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
