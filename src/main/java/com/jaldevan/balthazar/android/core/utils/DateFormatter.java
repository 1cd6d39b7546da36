package com.jaldevan.balthazar.android.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes calendar days as "yyyy-MM-dd", in the device time zone (appointment days).
 */
public final class DateFormatter {

    private static final String DAY_FORMAT = "yyyy-MM-dd";

    private DateFormatter() {
    }

    /**
     * Null gives null.
     */
    public static String formatDate(Date date) {
        // A new formatter per call, since SimpleDateFormat is not thread safe.
        return date == null ? null : new SimpleDateFormat(DAY_FORMAT, Locale.US).format(date);
    }

    /**
     * Reads the day part of an ISO string ("2024-05-03" or "2024-05-03T00:00:00.000Z") as that day
     * at midnight; null, empty or unreadable strings give null.
     */
    public static Date parseISOString(String isoString) {
        // A string of fewer than ten characters cannot hold a full day, so it gives null before
        // any parsing.
        if (TextUtils.isEmpty(isoString) || isoString.length() < DAY_FORMAT.length()) {
            return null;
        }
        try {
            // The time and zone are dropped: "2024-05-03T23:00:00Z" gives 3 May at local midnight,
            // whatever day that is in UTC.
            return new SimpleDateFormat(DAY_FORMAT, Locale.US).parse(isoString.substring(0, DAY_FORMAT.length()));
        } catch (ParseException e) {
            return null;
        }
    }
}
