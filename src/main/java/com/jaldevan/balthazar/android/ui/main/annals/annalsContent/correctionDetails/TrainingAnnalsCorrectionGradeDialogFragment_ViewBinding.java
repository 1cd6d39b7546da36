/*
 * Connects the grade dialog fragment to its layout: the constructor finds the grade text view and
 * seek bar in the given root view and stores them in the fragment's fields, and unbind clears them
 * again. Each binding can be unbound only once.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionDetails;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class TrainingAnnalsCorrectionGradeDialogFragment_ViewBinding implements Unbinder {
  private TrainingAnnalsCorrectionGradeDialogFragment target;

  public TrainingAnnalsCorrectionGradeDialogFragment_ViewBinding(
      TrainingAnnalsCorrectionGradeDialogFragment target, View source) {
    this.target = target;

    target.gradeTextView = Utils.findRequiredViewAsType(source, R.id.annals_correction_grade_dialog_grade_textview, "field 'gradeTextView'", TextView.class);
    target.gradeSeekBar = Utils.findRequiredViewAsType(source, R.id.annals_correction_grade_dialog_grade_seekbar, "field 'gradeSeekBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    TrainingAnnalsCorrectionGradeDialogFragment target = this.target;
    // The target is cleared on the first unbind, so this check makes a repeated unbind fail with
    // an exception instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gradeTextView = null;
    target.gradeSeekBar = null;
  }
}
