/*
 * Hosts EditMemberFieldsFragment inside a single-fragment layout with a custom toolbar title, and
 * creates no presenter of its own. onCreate sets the layout, reads the title string, configures
 * the toolbar and, on first creation only, places the fragment in the container. The toolbar's up
 * arrow closes the screen, and finish always reports RESULT_OK to the caller.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.contact.editInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.IToolbarActivity;

public class EditPersonalInfoActivity extends BaseMvpActivity implements IToolbarActivity {

    private String toolbarTitle;

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, EditPersonalInfoActivity.class);
    }

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Nullable
    @Override
    protected Mvp.IPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);
        toolbarTitle = getString(R.string.editUserProfileScreen_title_text);
        setupToolbar();
        // After recreation the fragment manager restores the existing fragment, so replacing it
        // again would discard its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, EditMemberFieldsFragment.newInstance())
                    .commit();
        }
    }

    private void setupToolbar() {
        // Setup the toolbar to apply the title and enable up icon if necessary
        Toolbar toolbar = findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // The built-in title is hidden so that only the custom title TextView inside the toolbar
        // shows text.
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes after any pending activity exit transition; this ends in finish(), so
                // the up arrow also yields RESULT_OK.
                supportFinishAfterTransition();
            }
        });

        TextView titleTextview = (TextView) toolbar.findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar_title);
        titleTextview.setText(toolbarTitle);
        // Only the right padding changes, set to the toolbar_navigation_icon size; left, top and
        // bottom keep their current values.
        titleTextview.setPadding(titleTextview.getPaddingLeft(),
                titleTextview.getPaddingTop(),
                getResources().getDimensionPixelSize(R.dimen.toolbar_navigation_icon),
                titleTextview.getPaddingBottom());
    }

    @Override
    public void setupToolbar(String title, boolean displayUp) {
        // The title is stored even when there is no action bar, but the TextView and the up icon
        // are only updated when one exists.
        toolbarTitle = title;

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            TextView titleTextview = (TextView) findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar_title_textview);

            titleTextview.setText(toolbarTitle);

            actionBar.setDisplayHomeAsUpEnabled(displayUp);
        }
    }

    @Override
    public void finish() {
        // Set before super.finish() so the result is attached however the screen closes, whether
        // by back press or by the up arrow.
        setResult(RESULT_OK);
        super.finish();
    }
}
