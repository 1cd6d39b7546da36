/*
 * Connects the planning view to stored settings. loadData logs the planning page to analytics and
 * passes the saved days, and the saved time if there is one, to the view. validateSelection stores
 * the chosen dates, asks the notification service to schedule training reminders, and then tells
 * the view to close.
 */
package com.jaldevan.balthazar.android.ui.main.selection.challenge.planning;

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import java.util.Calendar;
import java.util.List;

public class PlanningPresenter extends BasePresenter<PlanningMvp.IView> implements PlanningMvp.IPresenter {

    private final IContentDatasource contentDatasource;
    private final IAnalyticsManager analyticsManager;
    private final SharedPreferencesUtils sharedPrefencesManager;
    private final LocalNotificationsService localNotificationService;

    PlanningPresenter(
            IContentDatasource contentDatasource,
            IAnalyticsManager analyticsManager,
            SharedPreferencesUtils sharedPreferencesUtils,
            LocalNotificationsService localNotificationService) {
        this.contentDatasource = contentDatasource;
        this.analyticsManager = analyticsManager;
        this.sharedPrefencesManager = sharedPreferencesUtils;
        this.localNotificationService = localNotificationService;
    }

    @Override
    public void loadData() {
        analyticsManager.sendPage(AnalyticsPage.PLANNING);
        // Load the data needed to setup the UI.
        List<String> selectedDaysStrings = sharedPrefencesManager.getTrainingPlanningDays();
        view.setSelectedDays(selectedDaysStrings);
        Calendar selectedScheduledTime = sharedPrefencesManager.getTrainingPlanningTime();
        // When no time is stored, the view keeps its own default of 19:00.
        if (selectedScheduledTime != null) {
            view.selectTime(selectedScheduledTime);
        }
    }

    @Override
    public void validateSelection(List<Calendar> scheduleTimeForSelectedDays) {
        // Saving comes before scheduling and closing comes last, so the view closes only after
        // both calls have returned.
        sharedPrefencesManager.saveTrainingPlanningDays(scheduleTimeForSelectedDays);
        localNotificationService.scheduleLocalNotificationsForTraining();
        view.closeWithSuccess();
    }
}
