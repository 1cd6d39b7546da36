/*
 * Collects up to three proposed appointment dates as rows added at runtime to a container, then
 * hands them to the presenter, which drives the screen through the IView callbacks. onCreate wires
 * the views and then calls loadData with the intent extras; the presenter answers with
 * showWithAppointments or showWithNoAppointments, which build the rows. Validation reads every row
 * and sends the dates only when all are valid. When the presenter asks for school contact
 * acceptance, a dialog is kept in a field. The answer comes back as an EventBus event while the
 * screen is started, and that event closes the dialog and reports back to the presenter.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact.appointments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.events.EditProfilingFormValuesCompletedEvent;
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.utils.ErrorUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The user proposes up to {@link #MAX_APPOINTMENT_DATES} dates, each with a morning or afternoon
 * slot, for an appointment with a partner. Ends with RESULT_OK once the request is sent.
 */
public class SponsorInfoContactAppointmentsActivity extends BaseMvpActivity<SponsorInfoContactAppointmentsMvp.IPresenter>
        implements SponsorInfoContactAppointmentsMvp.IView {

    /**
     * Keys written by getStartingIntent and read back in onCreate, so the two must stay in step.
     */
    private static final String EXTRA_SPONSOR_INFO = "EXTRA_SPONSOR_INFO";
    private static final String EXTRA_CAMPUS_ID = "EXTRA_CAMPUS_ID";
    /**
     * Caps the rows in two places: updateRows hides the add button at this count, and
     * showWithAppointments drops any dates past it.
     */
    private static final int MAX_APPOINTMENT_DATES = 3;

    public static Intent getStartingIntent(Context context, SponsorInfoWithMedias sponsorInfo, String campusId) {
        return new Intent(context, SponsorInfoContactAppointmentsActivity.class)
                .putExtra(EXTRA_SPONSOR_INFO, sponsorInfo)
                .putExtra(EXTRA_CAMPUS_ID, campusId);
    }

    /**
     * Holds only DateAndSlotAppointmentViewGroup children; updateRows and onValidateButtonClicked
     * cast every child to that type.
     */
    private ViewGroup datesContainer;
    private View addDateButton;
    /**
     * Non-null only while the acceptance dialog is open. The event handler uses this to tell
     * whether this screen is waiting for an answer.
     */
    private BigDialogFragment schoolContactAcceptanceDialog;

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Override
    protected SponsorInfoContactAppointmentsMvp.IPresenter createPresenter() {
        Context context = getApplicationContext();
        return new SponsorInfoContactAppointmentsPresenter(DatasourceFactory.businessDataSource(context),
                DatasourceFactory.loginDatasource(context), DatasourceFactory.analyticsManager(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already finished the activity, no views are set up and the
        // presenter is not asked to load.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_sponsor_info_contact_appointments);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so both calls are guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.activity_toolbar_title)).setText(R.string.sponsorContactScreen_appointment_title);

        datesContainer = findViewById(R.id.appointments_dates_container);
        addDateButton = findViewById(R.id.appointments_add_date_button);
        // Passing null adds an empty row with no preset date.
        addDateButton.setOnClickListener(v -> addDateRow(null));
        findViewById(R.id.appointments_validate_button).setOnClickListener(v -> onValidateButtonClicked());

        // Runs last because the presenter's show callbacks add rows, and updateRows needs both
        // datesContainer and addDateButton to be assigned.
        presenter.loadData(getIntent().getParcelableExtra(EXTRA_SPONSOR_INFO), getIntent().getStringExtra(EXTRA_CAMPUS_ID));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are delivered to this screen only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Result of the school contact acceptance asked before sending.
     */
    @Subscribe
    public void onSchoolContactAcceptanceChanged(EditProfilingFormValuesCompletedEvent event) {
        // No dialog means this screen did not ask for acceptance, so events posted for other
        // screens are ignored.
        if (schoolContactAcceptanceDialog == null) {
            return;
        }
        schoolContactAcceptanceDialog.hideProgress();
        // dismissAllowingStateLoss avoids an exception when the event arrives after the activity
        // state has been saved.
        schoolContactAcceptanceDialog.dismissAllowingStateLoss();
        // Cleared so that a later event of the same type is ignored.
        schoolContactAcceptanceDialog = null;
        // On success only the presenter is told. On failure the presenter is told and an error
        // dialog shows the message built from the event's error.
        if (event.isSuccessful()) {
            presenter.onSchoolContactAccepted();
        } else {
            presenter.onSchoolContactAcceptanceFailedWithNetworkError();
            SimpleDialogFragment.newInstance(ErrorUtils.getErrorMessage(this, event.error())).show(getSupportFragmentManager(), "SimpleDialogFragment");
        }
    }

    /**
     * Builds one row, presets it when a date is given, and lets the row remove itself. updateRows
     * runs after every add and remove so the remove buttons and the add button follow the new
     * count.
     */
    private void addDateRow(SponsorAppointmentDate appointmentDate) {
        DateAndSlotAppointmentViewGroup row = new DateAndSlotAppointmentViewGroup(this);
        if (appointmentDate != null && appointmentDate.getSelectedDate() != null) {
            // The second argument is true only for AM; a PM or null slot presets the afternoon.
            // For example, a date with slot PM gives setDefaultValue(date, false).
            row.setDefaultValue(appointmentDate.getSelectedDate(), SponsorAppointmentDate.AppointmentSlot.AM == appointmentDate.getSlot());
        }
        row.setListener(new DateAndSlotAppointmentViewGroup.SelectDateForRDVViewListener() {
            @Override
            public void onValueChanged(boolean isCompleted) {
            }

            @Override
            public void onRemoveButtonClicked() {
                datesContainer.removeView(row);
                updateRows();
            }
        });
        datesContainer.addView(row);
        updateRows();
    }

    /**
     * The last remaining row can't be removed, and no row can be added past the maximum.
     */
    private void updateRows() {
        // For example, with 1 row that row is not removable and the add button is visible. With 3
        // rows every row is removable and the add button is gone.
        int count = datesContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            ((DateAndSlotAppointmentViewGroup) datesContainer.getChildAt(i)).setRemovable(count > 1);
        }
        addDateButton.setVisibility(count < MAX_APPOINTMENT_DATES ? View.VISIBLE : View.GONE);
    }

    /**
     * The loop does not stop at the first invalid row, so checkValid runs on every row. The
     * presenter gets the dates in row order, and only when all rows pass.
     */
    private void onValidateButtonClicked() {
        boolean valid = true;
        List<SponsorAppointmentDate> appointmentDates = new ArrayList<>();
        for (int i = 0; i < datesContainer.getChildCount(); i++) {
            DateAndSlotAppointmentViewGroup row = (DateAndSlotAppointmentViewGroup) datesContainer.getChildAt(i);
            if (row.checkValid()) {
                Calendar date = row.getDateSelected();
                // isAM true maps to AM; any other value maps to PM.
                appointmentDates.add(new SponsorAppointmentDate(date, row.isAM() ? SponsorAppointmentDate.AppointmentSlot.AM : SponsorAppointmentDate.AppointmentSlot.PM));
            } else {
                valid = false;
            }
        }
        if (valid) {
            presenter.onButtonValidateAppointmentClicked(appointmentDates);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // SponsorInfoContactAppointmentsMvp.IView
    // ---------------------------------------------------------------------------------------------

    @Override
    public void showWithAppointments(List<SponsorAppointmentDate> appointmentDates) {
        // Rebuilds from scratch. For example, with 5 dates only the first 3 become rows, because
        // the count check fails once 3 rows exist.
        datesContainer.removeAllViews();
        for (SponsorAppointmentDate appointmentDate : appointmentDates) {
            if (datesContainer.getChildCount() < MAX_APPOINTMENT_DATES) {
                addDateRow(appointmentDate);
            }
        }
    }

    @Override
    public void showWithNoAppointments() {
        // Always leaves exactly one empty row.
        datesContainer.removeAllViews();
        addDateRow(null);
    }

    @Override
    public void showMustAcceptSchoolContactDialog(SponsorLeadEngagmentType engagementType) {
        // The dialog_with_progress layout is what lets showProgressSchoolContactAcceptance and the
        // event handler show and hide progress in this dialog.
        schoolContactAcceptanceDialog = BigDialogFragment.newInstance(null, getString(R.string.sponsorContactScreen_contactConfirmPopup_text),
                getString(R.string.common_validate), getString(R.string.common_alert_cancelButton_text), R.layout.dialog_with_progress);
        schoolContactAcceptanceDialog.setListener(new BigDialogFragment.BigDialogFragmentListener() {
            @Override
            public void onPositiveButtonClicked(boolean isCheckboxChecked) {
                // The dialog is not dismissed here. It stays open until the EventBus result closes
                // it.
                presenter.onConfirmContactButtonClicked();
            }

            @Override
            public void onNegativeButtonClicked(boolean isCheckboxChecked) {
                // Tells the presenter first, then closes the dialog and clears the field so a late
                // event is ignored.
                presenter.onConfirmContactCanceled();
                schoolContactAcceptanceDialog.dismissAllowingStateLoss();
                schoolContactAcceptanceDialog = null;
            }
        });
        schoolContactAcceptanceDialog.show(getSupportFragmentManager(), "dialog_contact");
    }

    @Override
    public void showProgressSchoolContactAcceptance() {
        // The dialog may already have been cancelled or closed by the event, in which case nothing
        // is shown.
        if (schoolContactAcceptanceDialog != null) {
            schoolContactAcceptanceDialog.showProgress();
        }
    }

    @Override
    public void finishScreen(boolean isSchoolContactAccepted, boolean isFormSent) {
        // Both flags are ignored here; the result is always RESULT_OK with an empty intent.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
