/*
 * Opens a sponsor's event list. start packs the sponsor id and the event list into the launching
 * Intent, and onCreate unpacks them in readExtras and hands both to a
 * SponsorInfoEventsListFragment placed in a single-fragment layout. The activity has no presenter
 * and only manages the toolbar, whose up arrow closes the screen.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.IToolbarActivity;

import java.util.ArrayList;

public class SponsorInfoEventListActivity extends BaseMvpActivity implements IToolbarActivity {
    /**
     * Keys shared between start and readExtras; the fragment uses the same strings as keys for its
     * own arguments.
     */
    private static final String SPONSOR_EXTRA_KEY = "sponsor_extra_key";
    private static final String EVENTS_EXTRA_KEY = "events_extra_key";


    /**
     * Holds the sponsor id string, not a sponsor object, and stays null when the extra is absent.
     */
    private String sponsor;
    private ArrayList< Event> sponsorEvents;
    private String toolbarTitle;

    /**
     * Only the id of sponsorInfos.getSponsorInfo() travels in the Intent, so both sponsorInfos and
     * its sponsor info must be non-null; events is stored as a parcelable list.
     */
    public static void start(Context context,  SponsorInfoWithMedias sponsorInfos,
                             ArrayList< Event> events) {
        Intent intent = new Intent(context, SponsorInfoEventListActivity.class);

        intent.putExtra(SPONSOR_EXTRA_KEY, sponsorInfos.getSponsorInfo().id());
        intent.putParcelableArrayListExtra(EVENTS_EXTRA_KEY, events);

        context.startActivity(intent);
    }


    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Override
    protected Mvp.IPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        // Must run before the fragment is created, because the fragment's arguments are built from
        // these fields.
        readExtras();

        toolbarTitle = getString(R.string.sponsorEventsScreen_title);
        setupToolbar();

        // Only on first creation; after recreation the fragment manager restores the fragment
        // together with its saved arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SponsorInfoEventsListFragment.newInstance(sponsor,sponsorEvents))
                    .commit();
        }
    }

    /**
     * A missing extra leaves its field at its previous value, which is null on a fresh instance,
     * and the fragment then receives null.
     */
    private void readExtras() {
        Intent intent = getIntent();

        if (intent.hasExtra(SPONSOR_EXTRA_KEY)) {
            sponsor = intent.getStringExtra(SPONSOR_EXTRA_KEY);
        }

        if (intent.hasExtra(EVENTS_EXTRA_KEY)) {
            sponsorEvents = intent.getParcelableArrayListExtra(EVENTS_EXTRA_KEY);
        }
    }

    private void setupToolbar() {
        // Setup the toolbar to apply the title and enable up icon if necessary
        Toolbar toolbar = findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTextview = (TextView) toolbar.findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar_title);
        titleTextview.setText(toolbarTitle);
        // The right padding becomes the toolbar_navigation_icon size, while the other three sides
        // keep their current padding.
        titleTextview.setPadding(titleTextview.getPaddingLeft(),
                titleTextview.getPaddingTop(),
                getResources().getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
                titleTextview.getPaddingBottom());
    }

    @Override
    public void setupToolbar(String title, boolean displayUp) {
        // The title is stored even without an action bar; the TextView and the up icon change only
        // when the action bar exists.
        toolbarTitle = title;

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            TextView titleTextview = (TextView) findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar_title_textview);

            titleTextview.setText(toolbarTitle);

            actionBar.setDisplayHomeAsUpEnabled(displayUp);
        }
    }



}
