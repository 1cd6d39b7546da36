/*
 * A Realm queue row that points at a RealmCoachingDayStats object to send, tagged with a member id
 * and its creation time.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import java.util.Date;

import io.realm.RealmObject;

/**
 * Queue entry of a member's day stats waiting to be sent.
 */
public class RealmCoachingDayStatsToSynchronize extends RealmObject {

    private String memberId;
    private Date createdAt;
    /**
     * This is a link to the stats row, not a copy; after that row is deleted, reading the link
     * gives null.
     */
    private RealmCoachingDayStats realmCoachingDayStats;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public RealmCoachingDayStats getRealmCoachingStat() {
        return realmCoachingDayStats;
    }

    public void setRealmCoachingStat(RealmCoachingDayStats realmCoachingDayStats) {
        this.realmCoachingDayStats = realmCoachingDayStats;
    }
}
