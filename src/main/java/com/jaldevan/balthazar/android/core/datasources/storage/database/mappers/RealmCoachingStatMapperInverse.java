/*
 * Copies one day of coaching stats into a new Realm row, one field at a time, with no conversion
 * of any value. A null day gives null. The member id is left unset here.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmCoachingDayStats;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats;

public class RealmCoachingStatMapperInverse implements Mapper<CoachingDayStats, RealmCoachingDayStats> {

    @Override
    public RealmCoachingDayStats map(CoachingDayStats dayStats) {
        if(dayStats == null) {
            return null;
        }

        // The member id is set by the caller, RealmCoachingStatMapper reads back every other field.
        RealmCoachingDayStats realmStat = new RealmCoachingDayStats();
        realmStat.setDate(dayStats.getDay());
        realmStat.setMinutes(dayStats.getStudyTime());
        realmStat.setTotalInMinutes(dayStats.getTotalStudyTime());
        realmStat.setStreak(dayStats.getUserStreak());
        // The domain names differ from the column names: getUserPercentReady is stored as
        // globalScore, getStudyTime as minutes and getTotalStudyTime as totalInMinutes.
        realmStat.setGlobalScore(dayStats.getUserPercentReady());
        realmStat.setObjective(dayStats.getObjective());
        realmStat.setMinutesPerWeek(dayStats.getMinutesPerWeek());
        realmStat.setAppId(dayStats.getAppId());

        return realmStat;
    }

}
