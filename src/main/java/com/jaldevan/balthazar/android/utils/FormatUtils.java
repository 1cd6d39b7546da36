/*
 * Turns second counts, scores and dates into display strings. The duration helpers split a count
 * of seconds by 60. The grade helpers format numbers in the app locale with at most one decimal
 * digit. The date helpers apply fixed patterns in the app locale, and formatEventDate combines
 * formatDate and formatTime into localized event texts. Which text it picks depends on whether the
 * event has an end and whether it stays within one calendar day.
 */
package com.jaldevan.balthazar.android.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.jaldevan.balthazar.android.BaseApplication;
import com.jaldevan.balthazar.android.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.LocalDate;

public class FormatUtils {

    /**
     * The duration is in seconds and integer division drops the remainder, so 119 gives "1"
     * followed by unit. A null duration fails on unboxing.
     */
    public static String getMinutesDurationString(Integer duration, String unit) {
        int minutes = duration/60;
        return String.valueOf(minutes) + unit;
    }

    public static String getHoursAndMinutesDurationString(Integer duration, String separator) {
        // Seconds are dropped. For 3725 seconds, minutes are 62 % 60 = 2 and hours are 62 / 60 =
        // 1, which gives "1", the separator, then "02".
        int minutes = (duration / 60) % 60;
        int hours = (duration / 60) / 60;
        return String.format("%d"+separator+"%02d", hours, minutes);
    }

    public static String getHoursMinutesAndSecondsDurationString(int duration, String hourMinutesSeparator, String minutesSecondsSeparator) {
        // Hours do not wrap at 24, so 90000 seconds gives "25". %02d only pads up to two digits,
        // so 3725 gives "01", "02" and "05" joined by the two separators.
        int seconds = duration % 60;
        int minutes = (duration / 60) % 60;
        int hours = (duration / 60) / 60;
        return String.format("%02d%s%02d%s%02d",
                hours, hourMinutesSeparator, minutes, minutesSecondsSeparator, seconds);
    }

    /**
     * Null gives grey, a ratio below one half gives red, and anything else gives green. For
     * example, 4 out of 10 is 0.4 and shows red, while 5 out of 10 is 0.5 and shows green. The
     * division is in float, so a maxScore of 0 does not throw.
     */
    public static int getGradeColor(Context context, Float score, int maxScore) {
        if (score == null) {
            return ContextCompat.getColor(context, R.color.colorGrey);
        }else if ((score / maxScore) < 0.5F) {
            return ContextCompat.getColor(context, R.color.colorRed);
        } else {
            return ContextCompat.getColor(context, R.color.colorGreen);
        }
    }

    /**
     * A dash takes the place of each missing value. showGrade hides only the score, never the
     * maximum.
     */
    public static String formatGrade(Context context, boolean showGrade, Float score, Float maxPossibleScore) {
        String scoreStr = "-";
        String maxPossibleScoreStr;

        if (score != null && showGrade) {
            scoreStr = formatGrade(score);
        }

        if (maxPossibleScore != null) {
            maxPossibleScoreStr = formatGrade(maxPossibleScore);
        } else {
            maxPossibleScoreStr = "-";
        }

        return context.getString(R.string.training_annals_annalsContentScreen_correction_grade_text, scoreStr, maxPossibleScoreStr);
    }

    /**
     * NumberFormat keeps zero minimum fraction digits, so 12.0 gives "12". The grouping and
     * decimal separators follow the app locale.
     */
    public static String formatGrade(float grade) {
        NumberFormat numberFormat = NumberFormat.getInstance(BaseApplication.getApplicationLocale());
        numberFormat.setMaximumFractionDigits(1);
        return numberFormat.format(grade);
    }

    /**
     * SHORT is the locale's compact time style, for example hours and minutes without seconds.
     */
    public static String formatTime(Date date) {
        DateFormat dateFormat =
                DateFormat.getTimeInstance(DateFormat.SHORT, BaseApplication.getApplicationLocale());
        return dateFormat.format(date);
    }

    public static String formatDate(Date date) {
        // Gives the day without padding and the full month name, with no year.
        DateFormat dateFormat = new SimpleDateFormat("d MMMM", BaseApplication.getApplicationLocale());
        return dateFormat.format(date);
    }

    public static String formatMonthDate(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy",BaseApplication.getApplicationLocale());
        return dateFormat.format(date);
    }

    /**
     * There are three cases. With no end date, the text is the start date, plus the start time if
     * times are kept. With an end on the same calendar day, it is the date, plus the start and end
     * times if times are kept. With an end on another day, it is a date range, and
     * removeTimeFromString is ignored.
     */
    public static String formatEventDate(Context context, Date fromDate, Date toDate, boolean removeTimeFromString) {
        if (toDate == null) {
            return removeTimeFromString ? formatDate(fromDate) :
                    context.getString(R.string.eventDetail_oneDayWithStartDate_text,
                            formatDate(fromDate),
                            formatTime(fromDate));
        } else {
            // Joda LocalDate keeps only the calendar day in the default time zone, so isEqual
            // ignores the time of day.
            LocalDate fromLocalDate = new LocalDate(fromDate);
            LocalDate toLocalDate = new LocalDate(toDate);
            if (fromLocalDate.isEqual(toLocalDate)) {
                return removeTimeFromString ? formatDate(fromDate) :
                        context.getString(R.string.eventDetail_oneDayWithStartAndEndDate_text,
                                formatDate(fromDate),
                                formatTime(fromDate),
                                formatTime(toDate));
            } else {
                return context.getString(R.string.eventDetail_severalDaysWithStartAndEndDate_text,
                        formatDate(fromDate),
                        formatDate(toDate));
            }
        }
    }

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static methods.
     */
    private FormatUtils() {}
}
