package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import io.realm.RealmObject;

/**
 * A favorite waiting to be sent. The accessors carry the names Realm's bytecode enhancement gives them.
 */
public class RealmFavoriteToSynchronize extends RealmObject {

    /**
     * The same fields as RealmFavorite; with no primary key, one favorite can be queued twice.
     */
    private String id;
    private String contentType;
    private String contextId;

    public String realmGet$id() {
        return id;
    }

    public String realmGet$contentType() {
        return contentType;
    }

    public String realmGet$contextId() {
        return contextId;
    }
}
