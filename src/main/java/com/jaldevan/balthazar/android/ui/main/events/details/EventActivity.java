/*
 * Displays an event and lets the user register for it, see its address on a map, add it to the
 * calendar or share it. The presenter decides what is visible and calls back through the IView
 * methods, while the activity forwards clicks to it. Registration can require accepting school
 * contact. That step opens a dialog stored in a field, and its result arrives as an EventBus event
 * while the activity is started. That handler closes the dialog and reports success or failure to
 * the presenter.
 */
package com.jaldevan.balthazar.android.ui.main.events.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.events.EditProfilingFormValuesCompletedEvent;
import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate;
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData;
import com.jaldevan.balthazar.android.utils.ErrorUtils;
import com.jaldevan.balthazar.android.utils.IntentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Page of an event: its content and address, registration to it (through the school contact
 * acceptance), adding it to the calendar and sharing it.
 */
public class EventActivity extends BaseMvpActivity<EventsDetailsMvp.IPresenter> implements EventsDetailsMvp.IView {

    /**
     * Holds either an event id or an alias; it is passed unchanged to presenter.loadEvent.
     */
    private static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";

    /**
     * Uses the event's id, so the loaded page is looked up by id, not by alias.
     */
    public static Intent getEventStartingIntent(Context context, Event event) {
        return getEventStartingIntent(context, event.id());
    }

    public static Intent getEventStartingIntent(Context context, String eventIdOrAlias) {
        return new Intent(context, EventActivity.class).putExtra(EXTRA_EVENT_ID, eventIdOrAlias);
    }

    public static void start(Context context, String eventIdOrAlias) {
        context.startActivity(getEventStartingIntent(context, eventIdOrAlias));
    }

    private BigDialogFragment schoolContactAcceptanceDialog;
    private TextView registerButton;

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Override
    protected EventsDetailsMvp.IPresenter createPresenter() {
        // The data sources get the application context, so the presenter's collaborators hold no
        // reference to this activity.
        Context context = getApplicationContext();
        return new EventsDetailsPresenter(DatasourceFactory.businessDataSource(context), DatasourceFactory.analyticsManager(context),
                DatasourceFactory.loginDatasource(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity; returning here skips building
        // the layout and loading the event.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_event);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The built-in title is hidden because displayEventContent writes the event title into
            // a separate toolbar TextView.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        registerButton = findViewById(R.id.event_register_button);
        // This initial listener is also re-set by showRegisterButton, because
        // setRegisterButtonAsDetails swaps it for the details action.
        registerButton.setOnClickListener(v -> presenter.onRegisterButtonClicked());
        findViewById(R.id.event_address_textview).setOnClickListener(v -> presenter.onAddressClicked());
        findViewById(R.id.event_calendar_button).setOnClickListener(v -> presenter.onAddToCalendarButtonClicked());
        findViewById(R.id.event_share_button).setOnClickListener(v -> presenter.onShareButtonClicked());

        // The extra may be null if the intent was not built by getEventStartingIntent.
        presenter.loadEvent(getIntent().getStringExtra(EXTRA_EVENT_ID));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so acceptance results posted while the
        // activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Result of the school contact acceptance asked before a registration.
     */
    @Subscribe
    public void onSchoolContactAcceptanceChanged(EditProfilingFormValuesCompletedEvent event) {
        // Ignores profiling events that arrive when no acceptance dialog is pending.
        if (schoolContactAcceptanceDialog == null) {
            return;
        }
        // The dialog is dismissed and the field cleared before the presenter is told, so any later
        // event is ignored.
        schoolContactAcceptanceDialog.hideProgress();
        schoolContactAcceptanceDialog.dismissAllowingStateLoss();
        schoolContactAcceptanceDialog = null;
        if (event.isSuccessful()) {
            presenter.onSchoolContactAccepted();
        } else {
            presenter.onSchoolContactAcceptanceFailedWithNetworkError();
            // On failure the presenter is notified and the error is also shown to the user.
            SimpleDialogFragment.newInstance(ErrorUtils.getErrorMessage(this, event.error())).show(getSupportFragmentManager(), "SimpleDialogFragment");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // EventsDetailsMvp.IView
    // ---------------------------------------------------------------------------------------------

    @Override
    public void toggleProgresBar(boolean visible) {
        findViewById(R.id.progress_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void displayEventContent(Event event, String content) {
        ((TextView) findViewById(R.id.activity_toolbar_title)).setText(event.getTitle());
        ((BalthazarWebView) findViewById(R.id.content_web_view)).loadMustacheTemplate(BalthazarWebViewTemplate.EVENT_DETAILS,
                SimpleMustacheData.create(event.getTitle(), content));
    }

    @Override
    public void displayEmptyContent() {
        ((TextView) findViewById(R.id.event_address_textview)).setText(R.string.eventScreen_noEvent_error_text);
    }

    @Override
    public void setAddressText(String address) {
        TextView addressTextView = findViewById(R.id.event_address_textview);
        addressTextView.setText(address);
        addressTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAddress() {
        findViewById(R.id.event_address_textview).setVisibility(View.GONE);
    }

    @Override
    public void showRegisterButton() {
        registerButton.setText(R.string.eventScreen_register_button);
        // Restores the register action, since the same button may have been switched to details
        // mode.
        registerButton.setOnClickListener(v -> presenter.onRegisterButtonClicked());
        registerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRegisterButton() {
        registerButton.setVisibility(View.GONE);
    }

    @Override
    public void setRegisterButtonAsDetails() {
        registerButton.setText(R.string.eventScreen_details_button);
        // Reuses the register button with a different label and action; showRegisterButton
        // switches it back.
        registerButton.setOnClickListener(v -> presenter.onDetailsButtonClicked());
        registerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAddToCalendarButton() {
        findViewById(R.id.event_calendar_button).setVisibility(View.VISIBLE);
    }

    @Override
    public void showCampusListMenu(List<SponsorCampus> campusList) {
        // Anchored to the register button so the menu opens where the user tapped.
        PopupMenu popupMenu = new PopupMenu(this, registerButton);
        for (int i = 0; i < campusList.size(); i++) {
            // Each item's id is its index in campusList, so the click handler maps it straight
            // back; the third campus, for example, gets id 2 and returns campusList.get(2).
            popupMenu.getMenu().add(0, i, i, campusList.get(i).getName());
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            presenter.onCampusSelectedForRegister(campusList.get(item.getItemId()));
            return true;
        });
        popupMenu.show();
    }

    @Override
    public void showMustAcceptSchoolContactDialog(SponsorLeadEngagmentType engagementType) {
        // Kept in a field so showProgressSchoolContactAcceptance and the EventBus handler can
        // reach the same dialog.
        schoolContactAcceptanceDialog = BigDialogFragment.newInstance(null, getString(R.string.sponsorContactScreen_contactConfirmPopup_text),
                getString(R.string.common_validate), getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button), R.layout.dialog_with_progress);
        schoolContactAcceptanceDialog.setListener(new BigDialogFragment.BigDialogFragmentListener() {
            @Override
            public void onPositiveButtonClicked(boolean isCheckboxChecked) {
                // This listener does not dismiss the dialog; it stays open until
                // onSchoolContactAcceptanceChanged closes it.
                presenter.onConfirmContactButtonClicked();
            }

            @Override
            public void onNegativeButtonClicked(boolean isCheckboxChecked) {
                presenter.onConfirmContactCanceled();
                // Cancelling closes the dialog here and clears the field, so a late acceptance
                // event is ignored.
                schoolContactAcceptanceDialog.dismissAllowingStateLoss();
                schoolContactAcceptanceDialog = null;
            }
        });
        schoolContactAcceptanceDialog.show(getSupportFragmentManager(), "dialog_contact");
    }

    @Override
    public void showProgressSchoolContactAcceptance() {
        // Does nothing when no acceptance dialog is open.
        if (schoolContactAcceptanceDialog != null) {
            schoolContactAcceptanceDialog.showProgress();
        }
    }

    @Override
    public void showLeadSentConfirmationDialog() {
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(getString(R.string.eventScreen_leadSent_text));
        dialog.show(getSupportFragmentManager(), "lead-dialog");
        // The presenter is told right after show, not when the user actually closes the dialog.
        presenter.onShowLeadSentConfirmationDialogDismissed();
    }

    @Override
    public void showToastMessageConfirmation() {
        Toast.makeText(this, R.string.eventScreen_leadSent_text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSharingCard() {
        findViewById(R.id.event_share_button).setVisibility(View.VISIBLE);
    }

    @Override
    public void launchViewLocationIntent(String address) {
        try {
            // Any failure to start the map, such as no app handling the intent, is only logged.
            startActivity(IntentUtils.createGeolocationIntent(address));
        } catch (Exception e) {
            Timber.e("Could not open a map app");
        }
    }

    @Override
    public void launchAddToCalendarIntent(String title, Date dateStart, Date dateEnd, String address, boolean entireDays) {
        try {
            startActivity(IntentUtils.createInsertCalendarIntent(title, dateStart, dateEnd, address, entireDays));
        } catch (Exception e) {
            Timber.e("Could not open a calendar app");
        }
        // Reported right after the launch attempt, whether or not a calendar app was opened.
        presenter.onAddToCalendarDialogDismissed();
    }
}
