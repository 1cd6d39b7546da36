package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import io.realm.RealmObject;

/**
 * A sponsor contact waiting to be sent.
 */
public class RealmSponsorToSynchronize extends RealmObject {

    /**
     * Only the id is kept, and with no primary key the same id can be queued twice.
     */
    private String id;
}
