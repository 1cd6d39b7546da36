package com.jaldevan.balthazar.android.core.utils.comparators;

import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats;

import java.util.Comparator;

/**
 * Orders day stats by day, oldest first; stats with no day sort after all dated ones.
 */
public class DayStatsComparator implements Comparator<CoachingDayStats> {

    @Override
    public int compare(CoachingDayStats stats1, CoachingDayStats stats2) {
        if (stats1.getDay() == null && stats2.getDay() == null) {
            return 0;
        } else if (stats1.getDay() == null) {
            // Undated stats sort after dated ones, so a sorted list ends with them; two undated
            // stats compare equal.
            return 1;
        } else if (stats2.getDay() == null) {
            return -1;
        }
        return stats1.getDay().compareTo(stats2.getDay());
    }
}
