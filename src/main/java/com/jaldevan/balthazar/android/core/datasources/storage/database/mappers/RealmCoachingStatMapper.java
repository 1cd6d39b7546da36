/*
 * Converts a stored coaching day stats row into the CoachingDayStats domain object and renames
 * fields along the way, for example minutes becomes study time and globalScore becomes percent
 * ready.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmCoachingDayStats;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats;

public class RealmCoachingStatMapper implements Mapper<RealmCoachingDayStats, CoachingDayStats> {

    @Override
    public CoachingDayStats map(RealmCoachingDayStats realmStat) {
        if(realmStat == null) {
            return null;
        }

        CoachingDayStats dayStats = null;
        // A row without a date yields null, the same result as a null row, so callers cannot tell
        // the two cases apart.
        if(realmStat.getDate() != null) {
            dayStats = new CoachingDayStats();
            dayStats.setDay(realmStat.getDate());
            dayStats.setStudyTime(realmStat.getMinutes());
            // totalInMinutes and minutesPerWeek are the columns added by the version 7 migration.
            dayStats.setTotalStudyTime(realmStat.getTotalInMinutes());
            dayStats.setUserStreak(realmStat.getStreak());
            dayStats.setUserPercentReady(realmStat.getGlobalScore());
            dayStats.setObjective(realmStat.getObjective());

            dayStats.setMinutesPerWeek(realmStat.getMinutesPerWeek());

            // App
            dayStats.setAppId(realmStat.getAppId());
        }

        return dayStats;
    }

}
