/*
 * Plain ObjectBox record of a favorite, keyed by objectId, whose other fields are all nullable
 * strings.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

public class DBFavorite {

    public static final String SYNC_TYPE_ADD = "ADD";
    public static final String SYNC_TYPE_DELETE = "DELETE";

    public long objectId;

    public String id;
    public String member;
    public String contextId;
    public String contentType;
    public String toSyncType;

}
