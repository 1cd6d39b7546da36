/*
 * Looks up the row view holder's four views by id in the inflated row and resolves its three
 * colors. unbind clears only the view references and forbids a second call.
 */
package com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.R;

public class ResultsDisciplineCompletionViewHolder_ViewBinding implements Unbinder {

	private ResultsDisciplineCompletionViewHolder target;

	@UiThread
	public ResultsDisciplineCompletionViewHolder_ViewBinding(ResultsDisciplineCompletionViewHolder target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing or the view has another type, and the
		// quoted field name appears in that error.
		target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
		target.txtTitle = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.txt_title, "field 'txtTitle'", TextView.class);
		target.txtValue = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.txt_value, "field 'txtValue'", TextView.class);
		target.guideline = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.guideline, "field 'guideline'", Guideline.class);

		// The colors are resolved once, through the row view's own context, so they follow that
		// context's theme.
		Context context = source.getContext();
		target.colorLow = ContextCompat.getColor(context, com.jaldevan.balthazar.android.R.color.colorProgressIncorrect);
		target.colorHigh = ContextCompat.getColor(context, com.jaldevan.balthazar.android.R.color.aqua_marine);
		target.colorZero = ContextCompat.getColor(context, com.jaldevan.balthazar.android.R.color.greyish_5);
	}

	@Override
	@CallSuper
	public void unbind() {
		// The target is nulled before the fields are cleared, so a second unbind fails with the
		// exception above instead of running twice; the int color fields are left as they are.
		ResultsDisciplineCompletionViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.progressBar = null;
		target.txtTitle = null;
		target.txtValue = null;
		target.guideline = null;
	}
}
