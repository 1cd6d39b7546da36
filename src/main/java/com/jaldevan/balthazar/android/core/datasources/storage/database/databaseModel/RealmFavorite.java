package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import io.realm.RealmObject;

/**
 * A favorite content of the user.
 */
public class RealmFavorite extends RealmObject {

    /**
     * No primary key, so the same id can be stored more than once.
     */
    private String id;
    private String contextId;
    private String contentType;
}
