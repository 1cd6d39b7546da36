/*
 * Checks the coaching chart periods using the static helpers of CoachingStatsManager and the stats
 * manager from DatasourceFactory. Stored days are first filled into a continuous run, then grouped
 * by day, week or month. bars() walks every period given by the range helper and sums the group
 * keyed by that period's start. Days are built at local midnight from java.time, and the default
 * locale is restored after each test because one test switches it.
 */
package com.jaldevan.balthazar.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.stats.IStatsManager;
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats;
import com.jaldevan.balthazar.android.core.stats.CoachingStatsManager;
import com.jaldevan.balthazar.android.core.stats.EnumStatPeriodicity;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Job 18: the day, week and month bars of the coaching charts, built as CoachingHomePresenter builds them. */
@RunWith(RobolectricTestRunner.class)
public class CoachingPeriodsTest {

    /**
     * Captured when the instance is created, before any test changes the default. JUnit creates a
     * new instance for each test method.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Midnight of the given day in the system zone, as a java.util.Date for the stats API.
     */
    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static CoachingDayStats stats(LocalDate day, long minutes, int minutesPerWeek) {
        CoachingDayStats stats = new CoachingDayStats();
        stats.setDay(date(day));
        stats.setStudyTime(minutes);
        stats.setMinutesPerWeek(minutesPerWeek);
        return stats;
    }

    /** The bars of one chart: each period of the range and the minutes studied in it. */
    private static List<Long> bars(EnumStatPeriodicity periodicity, Date first, Map<DateTime, List<CoachingDayStats>> grouped, List<Date> range) {
        // The range runs from the given first period to the last moment of today. The dates are
        // also appended to the caller's list so the test can check which period each bar stands
        // for.
        range.addAll(CoachingStatsManager.Companion.getRangeDates(periodicity, first, CalendarUtils.getLasTimeOfDay(new Date())));
        List<Long> bars = new ArrayList<>();
        for (Date period : range) {
            List<CoachingDayStats> inPeriod = grouped.get(new DateTime(period));
            // Every period of the range must have a group, even one without study time, because
            // the stats are filled before grouping.
            assertNotNull(periodicity + " " + period, inPeriod);
            bars.add(CoachingStatsManager.Companion.sumStudyTime(inPeriod));
        }
        return bars;
    }

    /** The week's minutes are those of the stats handed in (a library book's), and a period without stats has no goal. */
    @Test
    public void currentWeekCountsTheStatsItIsGiven() {
        IStatsManager statsManager = DatasourceFactory.statsManager(RuntimeEnvironment.getApplication());
        // Only the first element of the returned pair is checked here: 30 minutes, from the single
        // stat dated today.
        assertEquals(30, (int) statsManager.getCurrentWeekStats(Arrays.asList(stats(LocalDate.now(), 30, 60)), null).first);
        assertEquals(0, CoachingStatsManager.Companion.computeGoalForPeriod(new ArrayList<>(), 90));
    }

    @Test
    public void weeksRunMondayToSundayAndEachBarFindsItsPeriod() {
        Locale.setDefault(Locale.US); // weeks start on Sunday there: the charts still start them on Monday
        IStatsManager statsManager = DatasourceFactory.statsManager(RuntimeEnvironment.getApplication());
        // Three weeks before this week's Monday. The stats fall on that week's Sunday (+6 days)
        // and on the next Monday and Tuesday. A week starting on Monday therefore puts 40 in the
        // first week and 25+15=40 in the second, whereas a Sunday start would put the Sunday
        // together with the two days after it.
        LocalDate monday3WeeksAgo = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(3);
        List<CoachingDayStats> stored = Arrays.asList(
                stats(monday3WeeksAgo.plusDays(6), 40, 120),
                stats(monday3WeeksAgo.plusWeeks(1), 25, 120),
                stats(monday3WeeksAgo.plusWeeks(1).plusDays(1), 15, 120));

        // Filling for WEEK runs the days up to this week's Sunday, and that last filled day
        // carries the latest goal of 120.
        List<CoachingDayStats> filled = CoachingStatsManager.Companion.getFilledDayStats(stored, EnumStatPeriodicity.WEEK);
        assertEquals(date(LocalDate.now().with(DayOfWeek.SUNDAY)), filled.get(filled.size() - 1).getDay());
        assertEquals(120, filled.get(filled.size() - 1).getMinutesPerWeek());

        List<Date> weeks = new ArrayList<>();
        Map<DateTime, List<CoachingDayStats>> byWeek = statsManager.groupByWeek(filled);
        // Four weekly bars: 40 and 40, then two empty weeks up to the current one. The range
        // starts at the Monday of the first filled day.
        assertEquals(Arrays.asList(40L, 40L, 0L, 0L), bars(EnumStatPeriodicity.WEEK, CalendarUtils.getMondayForWeek(filled.get(0).getDay()), byWeek, weeks));
        assertEquals(date(monday3WeeksAgo), weeks.get(0));
        // A past week keeps the goal it had; the current week takes the member's goal of now.
        assertEquals(120, CoachingStatsManager.Companion.computeGoalForPeriod(byWeek.get(new DateTime(weeks.get(1))), 90));
        assertEquals(90, CoachingStatsManager.Companion.computeGoalForPeriod(byWeek.get(new DateTime(weeks.get(3))), 90));

        List<Long> days = bars(EnumStatPeriodicity.DAY, filled.get(0).getDay(), statsManager.groupByDay(filled), new ArrayList<>());
        // One daily bar per day, from the first stored day (the Sunday) through today inclusive,
        // hence the +1.
        assertEquals(ChronoUnit.DAYS.between(monday3WeeksAgo.plusDays(6), LocalDate.now()) + 1, days.size());
        // The Sunday, Monday and Tuesday values, followed by an empty Wednesday.
        assertEquals(Arrays.asList(40L, 25L, 15L, 0L), days.subList(0, 4));

        // Expected month totals are summed straight from the stored stats, so the check holds
        // whichever month boundary the three days straddle.
        Map<YearMonth, Long> expected = new LinkedHashMap<>();
        for (CoachingDayStats s : stored) {
            expected.merge(YearMonth.from(s.getDay().toInstant().atZone(ZoneId.systemDefault())), s.getStudyTime(), Long::sum);
        }
        // Month filling starts from the week-filled list rather than from the stored days.
        List<CoachingDayStats> filledMonth = CoachingStatsManager.Companion.getFilledDayStats(filled, EnumStatPeriodicity.MONTH);
        List<Date> months = new ArrayList<>();
        List<Long> monthBars = bars(EnumStatPeriodicity.MONTH, CalendarUtils.getFirstDayOfMonth(filled.get(0).getDay()),
                statsManager.groupByMonth(filledMonth), months);
        // The last monthly bar must be the current month. Any month missing from expected must
        // have a bar of zero.
        assertEquals(YearMonth.now(), YearMonth.from(months.get(months.size() - 1).toInstant().atZone(ZoneId.systemDefault())));
        for (int i = 0; i < months.size(); i++) {
            YearMonth month = YearMonth.from(months.get(i).toInstant().atZone(ZoneId.systemDefault()));
            assertEquals(month.toString(), expected.getOrDefault(month, 0L), monthBars.get(i));
        }
    }
}
