package com.jaldevan.balthazar.android.ui.main.selection.challenge.planning;

import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.Calendar;
import java.util.List;

/**
 * Contract of the challenge planning: the days and time of the reminders.
 */
interface PlanningMvp {

    interface IView extends Mvp.IView {
        /**
         * Days are given as strings, in the form the presenter supplies.
         */
        void setSelectedDays(List<String> selectedDays);
        void selectTime(Calendar timeSelected);
        void closeWithSuccess();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        void loadData();
        /**
         * One Calendar per selected day, each carrying the chosen time.
         */
        void validateSelection(List<Calendar> scheduleTimeForSelectedDays);
    }
}
