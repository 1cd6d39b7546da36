package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.mappers;

import android.text.TextUtils;

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBLocalNotification;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.notifications.LocalNotification;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads a stored notification back; the packed object ids become a list again, empty when none.
 */
public class DBLocalNotificationMapper implements Mapper<DBLocalNotification, LocalNotification> {
    @Override
    public LocalNotification map(DBLocalNotification dbLocalNotification) {
        if (dbLocalNotification == null) {
            return null;
        }

        LocalNotification localNotification = new LocalNotification(dbLocalNotification.typeIdentifier, dbLocalNotification.triggerTime);
        // The split result is copied into an ArrayList because Arrays.asList is fixed-size and
        // callers may add ids. An id holding a comma comes back as two ids.
        localNotification.setObjectIds(TextUtils.isEmpty(dbLocalNotification.objectIds) ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(TextUtils.split(dbLocalNotification.objectIds, ","))));
        localNotification.setDescriptionLabelParameter(dbLocalNotification.descriptionLabelParameter);
        // No column keeps uniquePerHour: the stored id tells it, being the per-hour form of the id.
        localNotification.setUniquePerHour(true);
        // getId() is read while the flag is true, and then the flag is replaced by the comparison
        // result.
        localNotification.setUniquePerHour(localNotification.getId().equals(dbLocalNotification.id));
        return localNotification;
    }
}
