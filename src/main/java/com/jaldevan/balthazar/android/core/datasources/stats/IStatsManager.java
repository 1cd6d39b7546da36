package com.jaldevan.balthazar.android.core.datasources.stats;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * API to retrieve current and past stats for current application account.
 */

public interface IStatsManager {

    //region Session

    void startStudyTimer();

    void stopStudyTimer();

    void onAppForeground();

    void onAppBackground();

    void onContentPageInteractedWith();

    void onContentPageLeft();

    long getCurrentSessionDurationMillis();

    //endregion

    //region Streak

    /**
     * @return The current study streak in weeks, including the current week.
     */
    @Deprecated
    int getCurrentStreakInWeeks();

    /**
     * @return The max study streak length ever.
     */
    @Deprecated
    int getBestWeekStreak();

    //endregion

    //region Time

    /**
     *
     * @return The total study time since app installation.
     */
    long getTotalStudyTimeMillis();

    /**
     * Restricts the total to the given library book, unlike the no-argument variant.
     */
    long getTotalStudyTimeMillis(String libraryBookId);

    long getTotalStudyTimeMillisForMainContent();

    long getTotalStudyTimeMillisCompat();

    /**
     * @return The total study time on the current week.
     */
    @Deprecated
    long getCurrentWeekStudyTimeMillis();

    /**
     *
     * @return The max study time on a week.
     */
    @Deprecated
    long getBestWeekStudyTimeMillis();

    //endregion

    //region Days


    List<CoachingDayStats> getDayStats();

    /**
     * Restricts the day stats to the given library book.
     */
    List<CoachingDayStats> getDayStats(String libraryBookId);

    @Deprecated
    int getCurrentWeekStreak();

    @Deprecated
    int getSessionsCount();

    Pair<Integer,Integer> getDaysOfWeekStudied(String libraryBookId);

    /**
     * Each grouping method returns the given day stats bucketed under DateTime keys, one entry per
     * day, month or week.
     */
    Map<DateTime, List<CoachingDayStats>> groupByDay(List<CoachingDayStats> daysList);
    Map<DateTime, List<CoachingDayStats>> groupByMonth(List<CoachingDayStats> daysList);

    Map<DateTime, List<CoachingDayStats>> groupByWeek(List<CoachingDayStats> daysList);

    /**
     * Pass the map from groupByWeek over the same daysList so that both arguments describe the
     * same days.
     */
    Pair<Integer, Integer> getCurrentWeekStats(List<CoachingDayStats> daysList,
                                               Map<DateTime, List<CoachingDayStats>> daysGroupedByWeek);

    String printDuration(long duration);

    //endregion

    ApiRanking getRanking();

    float getGlobalPercentReady(boolean isMainLibraryBook);

    /**
     * The flag tells whether the given library book is the main one, so callers must keep it
     * consistent with libraryBookId.
     */
    float getGlobalPercentReady(String libraryBookId, boolean isMainLibraryBook);

    Pair<Integer,Integer> getUserRankingInSchool();

    String getReadyLabel();

    @Deprecated
    long getSessionAverageDurationMillis();

    //region Save

    void clear();

    void startTracking();

    /**
     * Per-book counterpart of startTracking.
     */
    void startTrackingForLibraryBook(String libraryBookId);

    /**
     * The three flags give the current study, content-page and foreground state; pass the live
     * values at the time of saving.
     */
    void saveOngoingDayStats(boolean isStudying, boolean isOnContentPage, boolean isAppInForeground);

    void stopTracking(boolean withSyncedData);

    void saveMainLibraryBookDayStats();

    //endregion

    int getCurrentStreakInDays();

}
