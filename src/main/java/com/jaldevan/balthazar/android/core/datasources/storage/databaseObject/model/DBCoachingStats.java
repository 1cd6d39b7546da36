/*
 * Declares the stored coaching statistics row: a store-assigned objectId plus the string, numeric
 * and boolean values that DBCoachingStatsCursor writes on each put.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DBCoachingStats {
    @Id
    public long objectId;
    public String member;
    public boolean isSynced;
    public String historyDate;
    public long minutes;
    public int streak;
    public float globalScore;
    public String objectiveValue;
    public int minutesPerWeek;
    public String appId;
    public long totalInMinutes;
}
