/*
 * Decides from the app configurations whether to show the timebomb screen, and if so builds its
 * intent; otherwise it returns null. The timebomb applies only once its start date has passed.
 * When a version is configured, it applies only to app versions at or below that version.
 */
package com.jaldevan.balthazar.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.ui.timebomb.TimebombActivity;

public class TimebombUtils {

    public static Intent checkTimebomb(Activity activity) {
        AppConfigurations appConfigurations = DatasourceFactory.contentDatasource(activity.getApplicationContext())
                .getAppConfigurations();

        if (appConfigurations != null
                && appConfigurations.timebomb() != null
                && appConfigurations.timebomb().startDate() != null
                && System.currentTimeMillis() > appConfigurations.timebomb().startDate().getTime()) {

            boolean shouldDisplayTimebomb;
            if (appConfigurations.timebomb().version() != null) {
                // When the configured version has two parts, the local version is cut to
                // major.minor. For example, a configured "5.6" then compares equal to the local
                // "5.6" and the screen shows, while a configured "5.5" compares lower and it does
                // not.
                String version = "5.6.5";

                String timebombVersion = appConfigurations.timebomb().version();
                if (timebombVersion.split("\\.").length == 2) {
                    String[] split = version.split("\\.");
                    version = split[0] + "." + split[1];
                }

                ComparableVersion comparableVersion = new ComparableVersion(version);

                int compareResult = comparableVersion.compareTo(new ComparableVersion(timebombVersion));
                Log.i("TEST", "compare result = " + compareResult);
                shouldDisplayTimebomb = compareResult <= 0;

            } else {
                // No configured version means every app version is targeted.
                shouldDisplayTimebomb = true;
            }

            // Tells the screen whether the timebomb has expired or is still active; a null end
            // date means it never finishes.
            boolean isTimebombFinished = appConfigurations.timebomb().endDate() != null &&
                    System.currentTimeMillis() >= appConfigurations.timebomb().endDate().getTime();

            if (shouldDisplayTimebomb) {
                return TimebombActivity.getTimebombIntent(activity, isTimebombFinished);
            }
        }

        return null;
    }

}
