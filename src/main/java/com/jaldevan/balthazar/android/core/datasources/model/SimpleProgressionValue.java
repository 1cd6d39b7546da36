package com.jaldevan.balthazar.android.core.datasources.model;

/**
 * Plain progression entry, built before being written to the server or a database.
 */
public class SimpleProgressionValue implements ProgressionValue {

    /**
     * All fields start null; set id only once the server returned it, so a new entry stays
     * recognisable.
     */
    private String id;
    private String key;
    private String value;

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
}
