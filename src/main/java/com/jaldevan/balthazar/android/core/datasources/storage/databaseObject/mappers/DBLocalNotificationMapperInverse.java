/*
 * Turns a LocalNotification into its row, copying the id, type, trigger time and label parameter
 * one to one. The object ids are joined into one string with commas, and DBLocalNotificationMapper
 * splits them back on the same separator.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers;

import android.text.TextUtils;

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBLocalNotification;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.notifications.LocalNotification;

/**
 * Writes a notification as a row; its object ids are packed into one comma-separated string.
 */
public class DBLocalNotificationMapperInverse implements Mapper<LocalNotification, DBLocalNotification> {
    @Override
    public DBLocalNotification map(LocalNotification localNotification) {
        if (localNotification == null) {
            return null;
        }

        DBLocalNotification dbLocalNotification = new DBLocalNotification();
        // This id is the one DBLocalNotificationMapper compares with the id of its rebuilt
        // notification to find uniquePerHour again.
        dbLocalNotification.id = localNotification.getId();
        dbLocalNotification.typeIdentifier = localNotification.getTypeIdentifier();
        // A null list stays null and an empty list becomes an empty string, and both read back as
        // an empty list. An id that contains a comma comes back as several ids.
        dbLocalNotification.objectIds = localNotification.getObjectIds() != null ? TextUtils.join(",", localNotification.getObjectIds()) : null;
        dbLocalNotification.triggerTime = localNotification.getWhen();
        dbLocalNotification.descriptionLabelParameter = localNotification.getDescriptionLabelParameter();
        return dbLocalNotification;
    }
}
