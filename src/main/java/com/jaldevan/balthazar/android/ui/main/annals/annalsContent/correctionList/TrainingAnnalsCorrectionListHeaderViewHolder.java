/*
 * Shows the grade summary row at the top of an exam's correction list. newInstance inflates the
 * header layout, and the constructor binds its two text views. update then fills them from a
 * header item, choosing the explanation text and the grade color from whether the grade is
 * complete and whether a total is known.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.utils.FormatUtils;

class TrainingAnnalsCorrectionListHeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_training_annals_correction_header_grade_textview)
    TextView gradeTextView;
    @BindView(R.id.item_training_annals_correction_header_nograde_explanation_textview)
    TextView noGradeExplanationTextView;

    private TrainingAnnalsCorrectionListHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    static TrainingAnnalsCorrectionListHeaderViewHolder newInstance(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_training_annals_correction_header, parent, false);
        return new TrainingAnnalsCorrectionListHeaderViewHolder(view);
    }

    void update(TrainingAnnalsCorrectionListHeaderItem item) {
        Context context = itemView.getContext();
        int textColor;
        String explanationText;

        final Integer totalGrade = item.totalGrade();
        final float grade = item.grade();
        // A complete grade gets the with-grade explanation and a color that FormatUtils derives
        // from the grade against the total. Without a total there is nothing to compare against,
        // so the color stays grey, as it does for every incomplete grade.
        if (item.isGradeComplete()) {
            explanationText = context.getString(R.string.training_annals_annalsContentScreen_correction_with_grade_explanation_text);
            textColor = totalGrade == null ? ContextCompat.getColor(context, R.color.colorGrey) : FormatUtils.getGradeColor(context, grade, totalGrade);
        }
        else {
            explanationText = context.getString(R.string.training_annals_annalsContentScreen_correction_no_grade_explanation_text);
            textColor = ContextCompat.getColor(context, R.color.colorGrey);
        }
        // The Integer total becomes a Float for formatGrade while null stays null, so an unknown
        // total reaches formatGrade as null rather than as zero.
        String gradeText = FormatUtils.formatGrade(context, item.isGradeComplete(), grade,
                totalGrade == null ? null : Float.valueOf(totalGrade.floatValue()));

        noGradeExplanationTextView.setText(explanationText);
        gradeTextView.setText(gradeText);
        gradeTextView.setTextColor(textColor);
    }
}
