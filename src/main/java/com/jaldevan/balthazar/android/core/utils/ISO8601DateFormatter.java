package com.jaldevan.balthazar.android.core.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes the ISO 8601 dates of the server, e.g. "2024-05-03T12:30:00.000Z". Dates are
 * written in UTC with milliseconds; reading also takes a time zone offset ("+02:00", "+0200"),
 * no milliseconds, no zone (read as UTC), or a plain day ("2024-05-03", midnight UTC).
 */
public final class ISO8601DateFormatter {

    private static final String FORMAT_OUT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Tried in this order, most precise first; the first one that reads the whole string wins.
     */
    private static final String[] FORMATS_IN = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private ISO8601DateFormatter() {
    }

    /**
     * Null gives null.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        // 'Z' is a literal and holds only because the formatter is in UTC. 14:30 at +02:00 is
        // written 12:30:00.000Z.
        return utcFormat(FORMAT_OUT).format(date);
    }

    /**
     * Null, empty or unreadable strings give null.
     */
    public static Date parseISOString(String isoString) {
        if (TextUtils.isEmpty(isoString)) {
            return null;
        }
        // "Z" and "+hh:mm" become "+0000" and "+hhmm", the form SimpleDateFormat reads with Z.
        String normalized = isoString.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String format : FORMATS_IN) {
            ParsePosition position = new ParsePosition(0);
            Date date = utcFormat(format).parse(normalized, position);
            // A form is taken only when it reads the whole string.
            if (date != null && position.getIndex() == normalized.length()) {
                return date;
            }
        }
        return null;
    }

    private static SimpleDateFormat utcFormat(String format) {
        // A new formatter each time, as SimpleDateFormat is not thread safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        // UTC makes zoneless strings read as UTC and makes the literal 'Z' in the output true.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict reading, so "2024-02-30" gives null instead of rolling over into March.
        dateFormat.setLenient(false);
        return dateFormat;
    }
}
