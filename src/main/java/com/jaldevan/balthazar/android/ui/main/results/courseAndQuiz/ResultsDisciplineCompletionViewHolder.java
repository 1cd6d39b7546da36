/*
 * Shows one category's completion percentage as a row in a results list. newInstance inflates the
 * row and ButterKnife fills the view and color fields. update then maps the percentage onto the
 * bar's fill, a guideline position, a bar drawable and a value color. A null item leaves the row
 * exactly as it was.
 */
package com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;

public class ResultsDisciplineCompletionViewHolder extends BaseListViewHolder<CategoryWithIconContentProgression> {

	@BindView(com.facebook.R.id.progress_bar)
	ProgressBar progressBar;
	@BindView(com.jaldevan.fonctionpublique.R.id.txt_title)
	TextView txtTitle;
	@BindView(com.jaldevan.fonctionpublique.R.id.txt_value)
	TextView txtValue;
	@BindView(R.id.guideline)
	Guideline guideline;
	@BindColor(R.color.colorProgressIncorrect)
	int colorLow;
	@BindColor(R.color.aqua_marine)
	int colorHigh;
	@BindColor(R.color.greyish_5)
	int colorZero;

	private ResultsDisciplineCompletionViewHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}

	static ResultsDisciplineCompletionViewHolder newInstance(Context context, ViewGroup container) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_course_and_quiz_result_progress, container, false);
		return new ResultsDisciplineCompletionViewHolder(itemView);
	}

	@Override
	public void update(int position, CategoryWithIconContentProgression item) {
		if (item == null) {
			return;
		}
		// With the max fixed at 100, getCompletionProgression is read directly as a percentage.
		progressBar.setMax(100);
		// The guideline is clamped to 3..95 so the value label never reaches either edge; for
		// example 0 gives 0.03, 72 gives 0.72 and 100 gives 0.95.
		int progressGuideLinePercent = Math.min(Math.max(3, item.getCompletionProgression()), 95);
		guideline.setGuidelinePercent((float) progressGuideLinePercent / 100);
		// Values under 50 get the under-50 drawable, with 0 (anything below 1) in the zero color
		// and 1..49 in the low color; 50 and above get the over-50 drawable and the high color.
		if (item.getCompletionProgression() < 50) {
			progressBar.setProgressDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.progressbar_horizontal_course_and_quiz_progress_under_50));
			if (item.getCompletionProgression() < 1) {
				txtValue.setTextColor(colorZero);
			} else {
				txtValue.setTextColor(colorLow);
			}
		} else {
			progressBar.setProgressDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.progressbar_horizontal_course_and_quiz_progress_over_50));
			txtValue.setTextColor(colorHigh);
		}
		progressBar.setProgress(item.getCompletionProgression());
		txtValue.setText(item.getCompletionProgression() + "%");
		//title
		if (item.getCategory() != null && item.getCategory().getCategory() != null) {
			txtTitle.setText(item.getCategory().getCategory().getTitle());
		}
	}
}
