/*
 * Connects the correction list header view holder to its item layout. The constructor finds the
 * grade text view and the no-grade explanation text view and stores them in the holder, and unbind
 * sets both back to null.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class TrainingAnnalsCorrectionListHeaderViewHolder_ViewBinding implements Unbinder {
  private TrainingAnnalsCorrectionListHeaderViewHolder target;

  public TrainingAnnalsCorrectionListHeaderViewHolder_ViewBinding(
      TrainingAnnalsCorrectionListHeaderViewHolder target, View source) {
    this.target = target;

    target.gradeTextView = Utils.findRequiredViewAsType(source, R.id.item_training_annals_correction_header_grade_textview, "field 'gradeTextView'", TextView.class);
    target.noGradeExplanationTextView = Utils.findRequiredViewAsType(source, R.id.item_training_annals_correction_header_nograde_explanation_textview, "field 'noGradeExplanationTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TrainingAnnalsCorrectionListHeaderViewHolder target = this.target;
    // Unbinding clears the target, so a second unbind is reported as an error rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gradeTextView = null;
    target.noGradeExplanationTextView = null;
  }
}
