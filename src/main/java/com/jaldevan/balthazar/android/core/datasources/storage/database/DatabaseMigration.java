/*
 * Upgrades the on-device Realm schema one version at a time, adding tables and columns and filling
 * new columns on existing rows. The constructor reads the logged user's id and the current app id
 * once from the session manager, and migrate later writes those captured values into the new
 * userId and appId columns. Each version block in migrate checks the running oldVersion and then
 * increments it, so a database several versions behind passes through every later block in order
 * within a single call.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database;

import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmCoachingDayStats;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmCoachingDayStatsToSynchronize;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmMedia;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmQuizRetry;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

import timber.log.Timber;

public class DatabaseMigration implements RealmMigration {

    /**
     * Set once at construction and written into rows by the version 3 step. It stays null when
     * there is no session manager or no logged user, and existing progression rows then get a null
     * userId.
     */
    private String userId = null;
    /**
     * Set together with userId, and only when a user is logged in. The version 5 step writes it
     * into the appId columns.
     */
    private String appId = null;

    public DatabaseMigration(UserSessionManager userSessionManager) {
        if(userSessionManager != null) {
            User user = userSessionManager.getLoggedUser();
            if(user != null) {
                userId = user.id();
                appId = userSessionManager.getCurrentAppId();
            }
        }
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        // For example, a database stored at version 2 and opened with target 7 skips the version 2
        // block. It then runs blocks 3 through 7, and each block increments oldVersion so that the
        // next condition holds.
        RealmSchema schema = realm.getSchema();

        // Version 2
        if (oldVersion == 1 && newVersion > 1) {
            schema.create("RealmLocalNotification")
                  .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                  .addField("typeIdentifier", String.class )
                  .addField("objectIds", String.class )
                  .addField("descriptionLabelParameter", String.class )
                  .addField("when", long.class );
            // The next block's oldVersion < 3 check only accepts a database that started at
            // version 1 because oldVersion is advanced here.
            oldVersion++;
        }

        // Version 3
        if (oldVersion < 3 && newVersion > 2) {
            Timber.i("Migrating progressions tables with user id =" + userId);

            // transform runs over every existing row of the table. It stamps each row with the
            // captured userId, so rows written before this version belong to the user who was
            // logged in when the migration ran.
            schema.get("RealmProgressionToSynchronize")
                .addField("userId", String.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.setString("userId", userId);
                    }
                });

            schema.get("RealmProgression")
                .addField("userId", String.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.setString("userId", userId);
                    }
                });

            schema.get("RealmProgressionValue")
                .addField("userId", String.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.setString("userId", userId);
                    }
                });

            oldVersion++;
        }

        // Version 4
        if (oldVersion < 4 && newVersion > 3) {
            Timber.i("Adding Coaching Stats tables");

            // User Stats
            schema.create(RealmCoachingDayStats.class.getSimpleName())
                .addField("memberId", String.class)
                .addField("date", Date.class)
                .addField("globalScore", float.class)
                .addField("streak", int.class)
                .addField("minutes", long.class)
                .addField("objective", String.class)
                .addField("daysPerWeek", int.class)
                .addField("minutesPerDay", int.class);

            schema.create(RealmCoachingDayStatsToSynchronize.class.getSimpleName())
                .addField("memberId", String.class)
                .addField("createdAt", Date.class);

            // The link field is added only after both tables exist, because addRealmObjectField
            // needs the target RealmCoachingDayStats schema object.
            schema.get(RealmCoachingDayStatsToSynchronize.class.getSimpleName())
                .addRealmObjectField("realmCoachingDayStats", schema.get(RealmCoachingDayStats.class.getSimpleName()));

            oldVersion++;
        }

        // Version 5
        if (oldVersion < 5 && newVersion > 4) {

            RealmObjectSchema progressionSchema =  schema.get("RealmProgression")
                .addField("appId", String.class)
                .transform(obj -> obj.setString("appId", appId));

            // parentId and parentModel get no transform, so existing progression rows keep them
            // null. Only appId is filled in.
            progressionSchema.addField("parentId", String.class)
                .addField("parentModel", String.class);

            schema.get(RealmCoachingDayStats.class.getSimpleName())
                .addField("appId", String.class)
                .transform(obj -> obj.setString("appId", appId));

            Timber.i("Adding Media table");
            // mediaId becomes the primary key right after it is added. appIds is stored twice: as
            // a string list and as a single flattened string column.
            schema.create(RealmMedia.class.getSimpleName())
                .addField("mediaId", String.class)
                .addPrimaryKey("mediaId")
                .addRealmListField("appIds", String.class)
                .addField("appIdsFlatten", String.class);

            oldVersion++;
        }

        // Version 6
        if (oldVersion < 6 && newVersion > 5) {

            Timber.i("Adding QuizRetry table");
            schema.create(RealmQuizRetry.class.getSimpleName())
                    .addField("quizId", String.class)
                    .addPrimaryKey("quizId")
                    .addField("retryMode", String.class)
                    .addField("memberId", String.class);

            oldVersion++;
        }

        // Version 7
        if (oldVersion < 7 && newVersion > 6) {
            // No transform fills these two primitive columns, so existing day stats rows get zero
            // for them.
            schema.get(RealmCoachingDayStats.class.getSimpleName())
                    .addField("minutesPerWeek", int.class)
                    .addField("totalInMinutes", long.class);
        }
    }
}
