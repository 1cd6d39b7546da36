/*
 * A Realm row for one pair that exposes id, key and value through the ProgressionValue interface,
 * so code written against ProgressionValue can read it directly.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel;

import com.jaldevan.balthazar.android.core.datasources.model.ProgressionValue;

import io.realm.RealmObject;

/**
 * One key/value pair of a stored progression, with the server id of the pair.
 */
public class RealmProgressionValue extends RealmObject implements ProgressionValue {

    private String id;
    private String key;
    private String value;
    private String userId;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * This setter is not part of ProgressionValue, so it can only be called through this concrete
     * class.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
