/*
 * Plain ObjectBox record of a local notification, keyed by objectId, with triggerTime as a long.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

public class DBLocalNotification {

    public long objectId;
    public String id;
    public String typeIdentifier;
    public String objectIds;
    public long triggerTime;
    public String descriptionLabelParameter;

}
