/*
 * Hosts PlayGamesFragment full-screen under a custom toolbar whose navigation icon closes the
 * screen. It creates no presenter.
 */
package com.jaldevan.balthazar.android.ui.main.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.fonctionpublique.R;

public class PlayGamesActivity extends BaseMvpActivity {

    /**
     * Builds a plain intent with no extras.
     */
    public static Intent getStartingIntent(Context context) {
        return new Intent(context, PlayGamesActivity.class);
    }

    @BindView(R.id.activity_toolbar)
    Toolbar toolbar;
    @BindView(R.id.activity_toolbar_title)
    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.jaldevan.balthazar.android.R.layout.activity_single_fragment_centered);

        setupToolbar();

        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.jaldevan.balthazar.android.R.id.fragment_container, PlayGamesFragment.newInstance())
                    .commit();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The default title is hidden because the toolbar's own TextView displays the title
        // string.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The navigation icon finishes the activity instead of performing parent navigation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView textView = toolbar.findViewById(R.id.activity_toolbar_title);
        textView.setText(com.jaldevan.balthazar.android.R.string.menuScreen_gameCell_title_android);
    }

    @Override
    protected Mvp.IPresenter createPresenter() {
        return null;
    }

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

}
