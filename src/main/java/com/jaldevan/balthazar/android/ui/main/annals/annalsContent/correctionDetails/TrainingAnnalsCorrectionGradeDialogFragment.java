/*
 * Shows a seek bar from 0 to the total grade given in the arguments, starting at the given grade,
 * and mirrors its value into a text view while the user drags. OK reports the seek bar value to
 * the hosting activity through OnGradeSelectedListener; cancel discards it. Views are bound with
 * ButterKnife when the dialog is created and unbound in onDestroyView.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionDetails;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.utils.FormatUtils;

/**
 * Lets the user grade their own copy against the correction, from 0 to the total grade; the chosen
 * grade goes to the host activity.
 */
public class TrainingAnnalsCorrectionGradeDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * The host activity must implement this; any other host is skipped by an instanceof check, so
     * OK simply closes the dialog.
     */
    interface OnGradeSelectedListener {
        void onGradeSelected(int grade);
    }

    private static final String EXTRA_GRADE = "EXTRA_GRADE";
    private static final String EXTRA_TOTAL_GRADE = "EXTRA_TOTAL_GRADE";

    @BindView(R.id.annals_correction_grade_dialog_grade_textview)
    TextView gradeTextView;
    @BindView(R.id.annals_correction_grade_dialog_grade_seekbar)
    SeekBar gradeSeekBar;
    private Unbinder unbinder;

    /**
     * grade is expected to lie within 0..totalGrade, and the caller clamps its -1 ungraded value
     * to 0 before calling.
     */
    static TrainingAnnalsCorrectionGradeDialogFragment newInstance(int grade, int totalGrade) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_GRADE, grade);
        args.putInt(EXTRA_TOTAL_GRADE, totalGrade);
        TrainingAnnalsCorrectionGradeDialogFragment fragment = new TrainingAnnalsCorrectionGradeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is passed because the AlertDialog supplies the container for the view.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_training_annals_correction_grade, null);
        unbinder = ButterKnife.bind(this, view);
        // The max is set before the progress, because setProgress clamps against the current max;
        // setting the progress first could cut the starting grade short.
        gradeSeekBar.setMax(requireArguments().getInt(EXTRA_TOTAL_GRADE));
        gradeSeekBar.setOnSeekBarChangeListener(this);
        gradeSeekBar.setProgress(requireArguments().getInt(EXTRA_GRADE));
        // setProgress triggers the listener only when the value changes. A starting grade of 0
        // equals the default progress, so without this call the label would stay empty.
        onProgressChanged(gradeSeekBar, gradeSeekBar.getProgress(), false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.training_annals_correctionDetailsScreen_grade_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The progress is read at click time, so it reflects the last position the
                    // user dragged to.
                    if (getActivity() instanceof OnGradeSelectedListener) {
                        ((OnGradeSelectedListener) getActivity()).onGradeSelected(gradeSeekBar.getProgress());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a second call harmless and cover a dialog whose views were
        // never bound.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 12 with max 20 shows FormatUtils.formatGrade(context, true, 12f, 20f).
        gradeTextView.setText(FormatUtils.formatGrade(requireContext(), true, (float) progress, (float) seekBar.getMax()));
    }

    /**
     * The touch callbacks are empty because the label is already updated in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
