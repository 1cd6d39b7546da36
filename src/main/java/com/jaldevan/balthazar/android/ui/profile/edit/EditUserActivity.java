/*
 * Hosts the user-editing screen as a single-fragment activity with a custom toolbar title. The
 * static factories build intents with optional boolean extras telling whether the launch came from
 * profiling or from the filters. onCreate reads these flags and passes them to EditUserFragment on
 * first creation. Later, setupToolbar(String, boolean) can change the title text and the up
 * button.
 */
package com.jaldevan.balthazar.android.ui.profile.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.IToolbarActivity;

public class EditUserActivity extends BaseMvpActivity implements IToolbarActivity {

    /**
     * The extra keys are private, so the flags can be set only through the static factories below.
     */
    private static final String EXTRA_LAUNCH_IS_FROM_PROFILING = "EXTRA_FROM_PROFILING";
    private static final String EXTRA_LAUNCH_IS_FROM_FILTERS = "EXTRA_FROM_FITERS";

    private String toolbarTitle;

    /**
     * Returns an intent without extras whatever showCreateUser is, so the fragment gets false for
     * both flags.
     */
    public static Intent getStartingIntent(final Context context, final boolean showCreateUser) {
        return new Intent(context, EditUserActivity.class);
    }

    public static Intent getStartingIntentFromProfiling(final Context context) {
        Intent intent = new Intent(context, EditUserActivity.class);
        intent.putExtra(EXTRA_LAUNCH_IS_FROM_PROFILING, true);
        return intent;
    }

    public static Intent getStartingIntentFromFiters(final Context context) {
        Intent intent = new Intent(context, EditUserActivity.class);
        intent.putExtra(EXTRA_LAUNCH_IS_FROM_FILTERS, true);
        return intent;
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        // The title must be stored before setupToolbar reads it.
        toolbarTitle = getString(R.string.editUserProfileScreen_title_text);
        setupToolbar();

        if (savedInstanceState == null) {
            // Only add the fragment on first creation; it is restored by the system otherwise.

            boolean isFromProfiling = false;
            boolean isFromFilters = false;
            // Missing extras default to false, so a plain launch opens the fragment with both
            // flags off.
            if (getIntent() != null) {
                isFromProfiling = getIntent().getBooleanExtra(EXTRA_LAUNCH_IS_FROM_PROFILING, false);
                isFromFilters = getIntent().getBooleanExtra(EXTRA_LAUNCH_IS_FROM_FILTERS, false);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, EditUserFragment.Companion.newInstance(isFromProfiling, isFromFilters))
                    .commit();
        }
    }

    /**
     * Must run after setContentView, because it looks up the toolbar and its title view in that
     * layout.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false);        // Hide the default toolbar title
        supportActionBar.setDisplayHomeAsUpEnabled(true);          // Enable support for the Navigation up

        // Support for the navigation in back of the activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the transition lets a shared-element return animation play
                // before the activity closes.
                supportFinishAfterTransition();
            }
        });

        // Setup custom toolbar title
        TextView txtTitle = toolbar.findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar_title);
        txtTitle.setText(toolbarTitle);
        // Only the right padding changes, set to the navigation icon size; left, top and bottom
        // padding are kept.
        txtTitle.setPadding(txtTitle.getPaddingLeft(), txtTitle.getPaddingTop(),
                getResources().getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
                txtTitle.getPaddingBottom());
    }

    @Override
    public void setupToolbar(final String title, boolean showHomeAsUp) {

        // The title is stored before the null check, so it is kept even when the early return
        // below skips the view update.
        toolbarTitle = title;

        // Get the support action bar and check if null
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            return;
        }

        // This looks up activity_toolbar_title_textview, a different id from the
        // activity_toolbar_title view set in the private setupToolbar.
        TextView titleTextView = findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar_title_textview);
        titleTextView.setText(toolbarTitle);

        supportActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    protected boolean isConnectedActivity() {
        return false;
    }

    @Override
    protected Mvp.IPresenter createPresenter() {
        return null;
    }
}
