/*
 * Turns the Android block of the Gson-bound timebomb into a Timebomb model, parsing its start and
 * end strings as ISO 8601 dates.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers;

import com.jaldevan.balthazar.android.core.datasources.network.entities.others.ApiTimebomb;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.others.Timebomb;
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.Date;

public class ApiTimebombMapper implements Mapper<ApiTimebomb, Timebomb> {

    @Override
    public Timebomb map(ApiTimebomb item) {
        // No result without an android block, since every value comes from it.
        if (item == null || item.android == null) {
            return null;
        }

        // Each bound is parsed only when TextUtils.isEmpty reports the string has content;
        // otherwise that date is null.
        Date dateStart = !TextUtils.isEmpty(item.android.startdate) ? ISO8601DateFormatter.parseISOString(item.android.startdate) : null;
        Date dateEnd = !TextUtils.isEmpty(item.android.enddate) ? ISO8601DateFormatter.parseISOString(item.android.enddate) : null;

        return Timebomb.create(item.android.cloudinary,
                item.android.title,
                item.android.description,
                item.android.url,
                item.android.version,
                dateStart,
                dateEnd);
    }
}
