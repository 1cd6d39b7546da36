/*
 * Lets the user choose weekdays and a time of day for training reminders. Each time the fragment
 * starts, the presenter sends the stored days through setSelectedDays, which rebuilds the day
 * toggles, and sends any stored time through selectTime. The toggles keep selectedDaysOfWeek in
 * sync, and the time picker replaces targetTime. On validate, each chosen weekday becomes a
 * Calendar handed to the presenter, which answers with closeWithSuccess. That call either tells a
 * listening parent fragment or finishes the host activity with RESULT_OK.
 */
package com.jaldevan.balthazar.android.ui.main.selection.challenge.planning;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.core.dialogs.TimePickerDialogFragment;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.utils.CalendarUtils;
import com.jaldevan.balthazar.android.utils.TabletUtils;
import com.jaldevan.balthazar.android.utils.WordUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PlanningFragment extends AbstractMainFragment<PlanningMvp.IPresenter> implements PlanningMvp.IView, TimePickerDialogFragment.TimePickerDialogFragmentListener {

    /**
     * Hour used for targetTime until a stored or picked time replaces it; 19 means 19:00.
     */
    public static final int DEFAULT_HOUR_OF_DAY = 19;

    @BindView(com.jaldevan.fonctionpublique.R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_time)
    TextView txtTime;
    @BindView(R.id.group_days_row_1)
    ViewGroup groupDaysMondayToThurday;
    @BindView(R.id.group_days_row_2)
    ViewGroup getGroupDaysFridayToSunday;

    private Unbinder unbinder;
    private SimpleDateFormat dayFormat;
    private Calendar targetTime;
    /**
     * Holds the Calendar DAY_OF_WEEK constants of the toggled-on days, from SUNDAY as 1 through
     * SATURDAY as 7. initDays creates it anew.
     */
    private Set<Integer> selectedDaysOfWeek;

    private PlanningFragmentListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_planning, container, false);
        unbinder = ButterKnife.bind(this, view);
        // EEEE gives the full weekday name in the device locale; it is used only for the toggle
        // labels.
        dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

        // Default is today at 19:00:00 in the device time zone.
        targetTime = Calendar.getInstance();
        targetTime.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR_OF_DAY);
        targetTime.set(Calendar.MINUTE, 0);
        targetTime.set(Calendar.SECOND, 0);

        if (TabletUtils.isTablet(getLifecycleActivity())){
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_planning_card, 0, 0);
        }
        return view;
    }

    public static PlanningFragment newInstance() {

        return new PlanningFragment();
    }

    @Override
    protected PlanningMvp.IPresenter createPresenter() {
        return new PlanningPresenter(
                DatasourceFactory.contentDatasource(getContext()),
                DatasourceFactory.analyticsManager(getContext()),
                SharedPreferencesUtils.getInstance(getContext()),
                new LocalNotificationsService(getContext())
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen redraws the toggles from storage and
        // drops any toggles that were not validated.
        presenter.loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent fragment is checked. When the fragment sits directly in an activity,
        // mListener stays null and closeWithSuccess finishes the activity instead.
        if (getParentFragment() instanceof PlanningFragmentListener) {
            mListener = (PlanningFragmentListener) getParentFragment();
        }
    }

    @Override
    protected boolean displaySearchIcon() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Cleared after unbinding, because the binding throws if unbind is called a second time.
        unbinder = null;
    }


    /**
     * Both rows are emptied first because this runs on every load; without that, each start would
     * append another seven toggles.
     */
    private void initDays(List<String> selectedDaysOfWeekAtStart) {

        // Remove days that have been drawn
        groupDaysMondayToThurday.removeAllViews();
        getGroupDaysFridayToSunday.removeAllViews();

        selectedDaysOfWeek = new HashSet<>();

        Calendar calendar = Calendar.getInstance();

        // Monday to Thursday
        for (int dayOfWeek = Calendar.MONDAY; dayOfWeek < Calendar.FRIDAY; dayOfWeek++) {
            addDayTextViewToViewGroup(calendar, dayOfWeek, groupDaysMondayToThurday, selectedDaysOfWeekAtStart);
        }
        // Friday
        addDayTextViewToViewGroup(calendar, Calendar.FRIDAY, getGroupDaysFridayToSunday, selectedDaysOfWeekAtStart);
        // Saturday
        addDayTextViewToViewGroup(calendar, Calendar.SATURDAY, getGroupDaysFridayToSunday, selectedDaysOfWeekAtStart);
        // Sunday (placed at the end of the row to start the week from Monday)
        addDayTextViewToViewGroup(calendar, Calendar.SUNDAY, getGroupDaysFridayToSunday, selectedDaysOfWeekAtStart);
    }

    private void addDayTextViewToViewGroup(Calendar calendar, int dayOfWeek, ViewGroup viewGroup, List<String> selectedDaysOfWeekAtStart) {
        DayTextView dayTextView = new DayTextView(getContext());
        // The shared calendar is moved to this weekday only so the formatter can produce its name;
        // the date itself is not used.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        dayTextView.setText(WordUtils.upperCaseFirstLetters(dayFormat.format(calendar.getTime())).trim());
        dayTextView.setSelectionListener(new DayTextView.SelectionListener() {
            @Override
            public void onSelectionStateChanged(boolean isOn) {
                if (isOn) {
                    // Each listener captures its own dayOfWeek, so it edits only that day in the
                    // set.
                    selectedDaysOfWeek.add(dayOfWeek);
                } else {
                    selectedDaysOfWeek.remove(dayOfWeek);
                }
            }
        });
        // Stored days are strings of the Calendar constant, so Monday matches "2". setIsSelected
        // does not call the listener, so the set is updated here by hand.
        if (selectedDaysOfWeekAtStart.contains(String.valueOf(dayOfWeek))) {
            dayTextView.setIsSelected(true);
            selectedDaysOfWeek.add(dayOfWeek);
        }
        viewGroup.addView(dayTextView);
    }

    @OnClick(R.id.txt_time)
    public void onClickTime() {
        // Opens the picker at the current targetTime. The picker reports back to onTimeSet because
        // this fragment is its listener.
        TimePickerDialogFragment dialog = TimePickerDialogFragment.newInstance(targetTime.get(Calendar.HOUR_OF_DAY), targetTime.get(Calendar.MINUTE));
        dialog.setListener(this);
        dialog.show(getChildFragmentManager(), TimePickerDialogFragment.class.getSimpleName());
    }

    @OnClick(com.jaldevan.fonctionpublique.R.id.btn_validate)
    public void onButtonValidate() {
        List<Calendar> scheduleTimeForSelectedDays = new ArrayList<>();
        // HashSet order is not defined, so the list follows no weekday order. With no day
        // selected, an empty list is sent.
        for (Integer dayOfWeek : selectedDaysOfWeek) {
            Calendar nextDate = CalendarUtils.getNextDateForDayOfWeek(dayOfWeek, targetTime);
            scheduleTimeForSelectedDays.add(nextDate);
        }
        presenter.validateSelection(scheduleTimeForSelectedDays);
    }


    @Override
    public void onTimeSet(Calendar time, String formattedTime) {
        txtTime.setText(formattedTime);
        // The picker's Calendar becomes targetTime itself, so the next picker opening and the next
        // validation start from it.
        targetTime = time;
    }

    @Override
    public void setSelectedDays(List<String> selectedDays) {
        initDays(selectedDays);
    }

    @Override
    public void selectTime(Calendar timeSelected) {
        // Reuses onTimeSet so stored and picked times update the label and targetTime the same
        // way. FORMAT_SHOW_TIME formats only the time of day.
        onTimeSet(timeSelected, DateUtils.formatDateTime(getContext(), timeSelected.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public void closeWithSuccess() {
        // A listening parent fragment takes precedence. Otherwise the host activity, if still
        // attached, is finished with RESULT_OK.
        if (mListener != null) {
            mListener.onPlanningValidated();
        } else if (getLifecycleActivity() != null){
            getLifecycleActivity().setResult(Activity.RESULT_OK);
            getLifecycleActivity().finish();
        }
    }

    public interface PlanningFragmentListener {

        void onPlanningValidated();

    }
}
