/*
 * Plain ObjectBox record keyed by objectId, with four nullable string fields.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

public class DBQuizRetry {
    public long objectId;
    public String quizId;
    public String retryMode;
    public String member;
    public String questionIdsToRetryArray;
}
