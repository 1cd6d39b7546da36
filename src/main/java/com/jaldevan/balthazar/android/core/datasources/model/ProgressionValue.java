package com.jaldevan.balthazar.android.core.datasources.model;

/**
 * One key/value entry of a progression, as the server and the local databases store it. The id is
 * the server id of the entry, null until the server knows it.
 */
public interface ProgressionValue {

    /**
     * Test for null to tell new entries from those already on the server.
     */
    String getId();

    String getKey();

    String getValue();
}
