/*
 * Turns a Timebomb model into the API entity. Its text, URL, version and icon fields are copied
 * into one platform section, and its start and end dates are formatted as ISO 8601 strings.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers;

import com.jaldevan.balthazar.android.core.datasources.network.entities.others.ApiTimebomb;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.others.Timebomb;
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter;

/**
 * Writes the timebomb back as its android section, the only one ApiTimebombMapper reads.
 */
public class ApiTimebombInverseMapper implements Mapper<Timebomb, ApiTimebomb> {

    @Override
    public ApiTimebomb map(Timebomb item) {
        if (item == null) {
            return null;
        }
        ApiTimebomb.ApiTimebombPlatform android = new ApiTimebomb.ApiTimebombPlatform();
        android.cloudinary = item.cloudinaryIcon();
        android.title = item.title();
        android.description = item.description();
        android.url = item.url();
        android.version = item.version();
        // A missing date stays null and is never passed to the formatter. The same rule applies to
        // the end date below.
        android.startdate = item.startDate() != null ? ISO8601DateFormatter.formatDate(item.startDate()) : null;
        android.enddate = item.endDate() != null ? ISO8601DateFormatter.formatDate(item.endDate()) : null;

        // The platform section is filled first and then attached to a new wrapper.
        ApiTimebomb ret = new ApiTimebomb();
        ret.android = android;
        return ret;
    }
}
