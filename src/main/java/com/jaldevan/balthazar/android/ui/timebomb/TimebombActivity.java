package com.jaldevan.balthazar.android.ui.timebomb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.others.Timebomb;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.utils.IntentUtils;

/**
 * Tells the user that this version of the app expires (warning period) or has expired. Once
 * expired, the screen replaces the whole task and cannot be left for the app: the only action is
 * the link to the new version.
 */
public class TimebombActivity extends AppCompatActivity {

    private static final String EXTRA_TIMEBOMB_FINISHED = "EXTRA_TIMEBOMB_FINISHED";
    private static final String EXTRA_CLEAR_TASK = "EXTRA_CLEAR_TASK";

    /**
     * A finished timebomb clears the task, so no screen of the app stays below it.
     */
    public static Intent getTimebombIntent(Activity activity, boolean isTimebombFinished) {
        Intent intent = new Intent(activity, TimebombActivity.class);
        intent.putExtra(EXTRA_TIMEBOMB_FINISHED, isTimebombFinished);
        if (isTimebombFinished) {
            intent.putExtra(EXTRA_CLEAR_TASK, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    private boolean isFinished() {
        // A missing extra means warning only.
        return getIntent().getBooleanExtra(EXTRA_TIMEBOMB_FINISHED, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timebomb);

        // Without a timebomb in the configuration, the layout's own title and description stay.
        AppConfigurations appConfigurations = DatasourceFactory.contentDatasource(getApplicationContext()).getAppConfigurations();
        final Timebomb timebomb = appConfigurations != null ? appConfigurations.timebomb() : null;
        if (timebomb != null) {
            ((TextView) findViewById(R.id.timebomb_title_textview)).setText(timebomb.title());
            ((TextView) findViewById(R.id.timebomb_description_textview)).setText(timebomb.description());
        }

        View updateButton = findViewById(R.id.timebomb_update_button);
        // Without a url, the button opens this app's store page instead.
        if (timebomb != null && !TextUtils.isEmpty(timebomb.url())) {
            updateButton.setOnClickListener(v -> IntentUtils.launchUrl(this, timebomb.url()));
        } else {
            updateButton.setOnClickListener(v -> startActivity(IntentUtils.createStoreIntent(this, getPackageName())));
        }

        View closeButton = findViewById(R.id.timebomb_close_button);
        // Only the warning can be closed; an expired app offers just the update.
        closeButton.setVisibility(isFinished() ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(v -> finish());
    }

    /**
     * While only warning, back closes this screen; once expired, back leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (isFinished()) {
            // finishAffinity also closes any activity of the app left below in the task.
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
