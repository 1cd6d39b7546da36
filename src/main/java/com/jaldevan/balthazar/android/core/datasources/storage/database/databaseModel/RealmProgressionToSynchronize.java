package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import java.util.Date;

import io.realm.RealmObject;

/**
 * Queue entry of a stored progression waiting to be sent; createdAt gives the sending order.
 */
public class RealmProgressionToSynchronize extends RealmObject {

    /**
     * A link to a separate row; deleting this entry keeps the progression.
     */
    private RealmProgression progression;
    private Date createdAt;
    /**
     * No primary key, so one progression can be queued more than once.
     */
    private String userId;

    public RealmProgression getProgression() {
        return progression;
    }

    public void setProgression(RealmProgression progression) {
        this.progression = progression;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
