/*
 * Hosts a PDF fragment for one correction post, titled with the annal name taken from the intent.
 * When the exam flag is set, it adds a toolbar action for self-grading. The grade lives in an
 * activity field and is kept across recreation through the saved state. The grade dialog sets it
 * by calling onGradeSelected, and each change rebuilds the menu so the action switches from the
 * prompt text to the formatted grade.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionDetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.subject.PostSubjectPDFFragment;
import com.jaldevan.balthazar.android.utils.FormatUtils;

/**
 * Shows one correction PDF under the title of its annal. In exam mode the user can grade their
 * copy out of {@link #TOTAL_GRADE}; the grade is then shown on the grade action.
 */
public class TrainingAnnalsCorrectionDetailsActivity extends BaseMvpActivity<Mvp.IPresenter<?>>
        implements TrainingAnnalsCorrectionGradeDialogFragment.OnGradeSelectedListener {

    /**
     * Intent extra keys written by the static starter and read in onCreate and
     * onCreateOptionsMenu.
     */
    private static final String EXTRA_ANNALS_CATEGORY_ID = "EXTRA_ANNALS_CATEGORY_ID";
    private static final String EXTRA_ANNALS_CATEGORY_TITLE = "EXTRA_ANNALS_CATEGORY_TITLE";
    private static final String EXTRA_CORRECTION_POST = "EXTRA_CORRECTION_POST";
    private static final String EXTRA_IS_EXAM = "EXTRA_IS_EXAM";
    private static final String EXTRA_CORRECTION_CATEGORY = "EXTRA_CORRECTION_CATEGORY";
    private static final String STATE_GRADE = "STATE_GRADE";
    /**
     * Used as the grade dialog's seek bar maximum and as the denominator when the grade is
     * formatted.
     */
    private static final int TOTAL_GRADE = 20;

    /**
     * The annal id is used to look up the category; the correction category is passed as the
     * fallback for when that lookup fails.
     */
    public static Intent getTrainingAnnalsCorrectionDetailsStartingIntent(Context context, String annalsCategoryId,
                                                                          String postAnnalsCategoryTitle, Post postCorrection,
                                                                          boolean isExam, Category postCorrectionCategory) {
        return new Intent(context, TrainingAnnalsCorrectionDetailsActivity.class)
                .putExtra(EXTRA_ANNALS_CATEGORY_ID, annalsCategoryId)
                .putExtra(EXTRA_ANNALS_CATEGORY_TITLE, postAnnalsCategoryTitle)
                .putExtra(EXTRA_CORRECTION_POST, postCorrection)
                .putExtra(EXTRA_IS_EXAM, isExam)
                .putExtra(EXTRA_CORRECTION_CATEGORY, postCorrectionCategory);
    }

    /**
     * -1 while the user has not graded the copy.
     */
    private int grade = -1;

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Override
    protected Mvp.IPresenter<?> createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If finish was already requested during the base setup, nothing more is built.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_single_fragment);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> supportFinishAfterTransition());
        ((TextView) findViewById(R.id.activity_toolbar_title)).setText(getIntent().getStringExtra(EXTRA_ANNALS_CATEGORY_TITLE));

        // On recreation the fragment manager restores the PDF fragment, so it is added only on
        // first creation; the -1 default keeps a missing key meaning ungraded.
        if (savedInstanceState != null) {
            grade = savedInstanceState.getInt(STATE_GRADE, -1);
        } else {
            // The PDF events are sent for the annal itself when it is known, else for the correction category.
            Category category = DatasourceFactory.libraryBookContentDatasource(getApplicationContext())
                    .getCategoryById(getIntent().getStringExtra(EXTRA_ANNALS_CATEGORY_ID));
            // Falls back to the correction category when no annal matches the given id.
            if (category == null) {
                category = getIntent().getParcelableExtra(EXTRA_CORRECTION_CATEGORY);
            }
            Post correction = getIntent().getParcelableExtra(EXTRA_CORRECTION_POST);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, PostSubjectPDFFragment.newInstance(category, correction))
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the grade so a rotation or process restore keeps the label on the action.
        outState.putInt(STATE_GRADE, grade);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu, so outside exam mode there is no grade action at all.
        if (!getIntent().getBooleanExtra(EXTRA_IS_EXAM, false)) {
            return false;
        }
        // A grade of -1 shows the prompt string. A grade of 14 shows FormatUtils.formatGrade(this,
        // true, 14f, 20f).
        String title = grade < 0 ? getString(R.string.training_annals_correctionDetailsScreen_grade_action)
                : FormatUtils.formatGrade(this, true, (float) grade, (float) TOTAL_GRADE);
        menu.add(Menu.NONE, R.id.action_training_annals_correction_grade, Menu.NONE, title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_training_annals_correction_grade) {
            // An ungraded -1 opens the dialog at 0, because a seek bar's progress cannot be
            // negative; a saved 14 reopens it at 14.
            TrainingAnnalsCorrectionGradeDialogFragment.newInstance(Math.max(grade, 0), TOTAL_GRADE)
                    .show(getSupportFragmentManager(), "TrainingAnnalsCorrectionGradeDialogFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGradeSelected(int grade) {
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, relabelling the action with
        // the new grade.
        this.grade = grade;
        invalidateOptionsMenu();
    }
}
