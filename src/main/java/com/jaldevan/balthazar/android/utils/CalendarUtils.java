package com.jaldevan.balthazar.android.utils;

import org.joda.time.DateTime;

import java.util.Calendar;
import java.util.Date;

/**
 * Day, week and month arithmetic in the device time zone. Weeks start on Monday whatever the
 * locale. Methods taking a null date return null (or false).
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    public static Date resetToMidnight(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = calendarOf(date);
        resetToMidnight(calendar);
        return calendar.getTime();
    }

    public static void resetToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The last millisecond of the date's day, 23:59:59.999.
     */
    public static Date getLasTimeOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = calendarOf(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Monday of the date's week, at midnight.
     */
    public static Date getMondayForWeek(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = calendarOf(date);
        // Midnight first, so the days removed below land on Monday 00:00. Sunday (1) goes back (1
        // + 5) % 7 = 6 days; Monday (2) goes back 0.
        resetToMidnight(calendar);
        // Days since Monday: 0 on Monday ... 6 on Sunday.
        calendar.add(Calendar.DAY_OF_YEAR, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return calendar.getTime();
    }

    /**
     * Sunday of the date's week, at its last millisecond.
     */
    public static Date getLastDayOfWeek(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = calendarOf(getMondayForWeek(date));
        // Monday midnight plus six days is Sunday, then moved to its last millisecond.
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        return getLasTimeOfDay(calendar.getTime());
    }

    /**
     * First day of the date's month, at midnight.
     */
    public static Date getFirstDayOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = calendarOf(date);
        resetToMidnight(calendar);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Last day of the date's month, at its last millisecond.
     */
    public static Date getLastDayOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = calendarOf(date);
        // getActualMaximum follows the month and leap years: 31 for January, 28 or 29 for
        // February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getLasTimeOfDay(calendar.getTime());
    }

    public static boolean areInSameWeek(Date date1, Date date2) {
        // Two dates share a week when their Mondays are equal; a null never matches.
        return date1 != null && date2 != null && getMondayForWeek(date1).equals(getMondayForWeek(date2));
    }

    public static boolean areInSameMonth(Date date1, Date date2) {
        return date1 != null && date2 != null && getFirstDayOfMonth(date1).equals(getFirstDayOfMonth(date2));
    }

    /**
     * True when the date is in the current week.
     */
    public static boolean isSameWeek(DateTime dateTime) {
        // Compared with now, in the device time zone.
        return dateTime != null && areInSameWeek(dateTime.toDate(), new Date());
    }

    public static boolean isSameDay(DateTime dateTime1, DateTime dateTime2) {
        return dateTime1 != null && dateTime2 != null
                && resetToMidnight(dateTime1.toDate()).equals(resetToMidnight(dateTime2.toDate()));
    }

    public static boolean isToday(Date date) {
        return date != null && resetToMidnight(date).equals(resetToMidnight(new Date()));
    }

    public static boolean isYesterday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar yesterday = Calendar.getInstance();
        // Calendar arithmetic rather than 24 hours back, so a daylight-saving change still lands
        // on yesterday.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return resetToMidnight(date).equals(resetToMidnight(yesterday.getTime()));
    }

    /**
     * The next time, from now, that falls on dayOfWeek (a Calendar.MONDAY... constant) at the hour
     * and minute of time: today if that time is still to come, else within the next seven days.
     */
    public static Calendar getNextDateForDayOfWeek(int dayOfWeek, Calendar time) {
        Calendar now = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        // Only the hour and minute come from time; its date is ignored.
        next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Calendar numbers Sunday 1 to Saturday 7. From Friday (6) to Monday (2): (2 - 6 + 7) % 7
        // = 3 days.
        int daysAhead = (dayOfWeek - next.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        next.add(Calendar.DAY_OF_YEAR, daysAhead);
        // The right day but with the time already passed, or exactly now, moves a week ahead.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_YEAR, 7);
        }
        return next;
    }

    /**
     * Default time zone and locale. DAY_OF_WEEK values do not depend on the locale, which keeps
     * weeks starting on Monday.
     */
    private static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
