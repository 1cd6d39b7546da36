/*
 * Hosts the planning screen. It inflates a single-fragment layout, sets up a toolbar whose back
 * arrow finishes the activity, and places a PlanningFragment in the container. The activity has no
 * presenter of its own; the fragment creates its own presenter.
 */
package com.jaldevan.balthazar.android.ui.main.selection.challenge.planning;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

public class PlanningActivity extends BaseMvpActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        setupToolbar();

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and replacing it again would lose that restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, PlanningFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        // Not null here, because setSupportActionBar was just given the toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The back arrow closes the screen without setting a result. A validated selection is
        // different: the fragment ends it with RESULT_OK.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.toolbar_navigation_icon_big), 0);
        TextView titleTextView = toolbar.findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar_title);
        titleTextView.setText(R.string.planningScreen_title);
    }

    @Override
    protected Mvp.IPresenter createPresenter() {
        return null;
    }
}
