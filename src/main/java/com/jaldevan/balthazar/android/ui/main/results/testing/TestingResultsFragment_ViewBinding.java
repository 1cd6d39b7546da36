/*
 * Binds the testing results fragment's seven views by id, after the base binding has bound the
 * inherited fields. unbind clears them, then hands over to the base unbind.
 */
package com.jaldevan.balthazar.android.ui.main.results.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.main.results.abstractContent.ContentResultsFragment_ViewBinding;

public class TestingResultsFragment_ViewBinding extends ContentResultsFragment_ViewBinding {

	private TestingResultsFragment target;

	@UiThread
	public TestingResultsFragment_ViewBinding(TestingResultsFragment target, View source) {
		// The base binding runs first, so fields declared in the parent fragment class are bound
		// before this class's fields.
		super(target, source);
		this.target = target;

		// Each lookup throws if its id is absent, so every layout variant this fragment inflates
		// must contain all seven views.
		target.txtSectionTitle = Utils.findRequiredViewAsType(source, R.id.txt_section_title, "field 'txtSectionTitle'", TextView.class);
		target.cardTop = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.card_top, "field 'cardTop'", ViewGroup.class);
		target.cardFlop = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.card_flop, "field 'cardFlop'", ViewGroup.class);
		target.groupTopFlop = Utils.findRequiredViewAsType(source, R.id.group_topflop, "field 'groupTopFlop'", ViewGroup.class);
		target.cardCompletion = Utils.findRequiredViewAsType(source, R.id.card_completion, "field 'cardCompletion'", ViewGroup.class);
		target.recyclerViewCharts = Utils.findRequiredViewAsType(source, R.id.recycler_view_charts, "field 'recyclerViewCharts'", RecyclerView.class);
		target.recyclerViewProgresses = Utils.findRequiredViewAsType(source, R.id.progress_list_recyclerview, "field 'recyclerViewProgresses'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		// Nulling the target first makes a repeated unbind throw rather than clear fields twice.
		TestingResultsFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.txtSectionTitle = null;
		target.cardTop = null;
		target.cardFlop = null;
		target.groupTopFlop = null;
		target.cardCompletion = null;
		target.recyclerViewCharts = null;
		target.recyclerViewProgresses = null;

		// The base unbind runs last, after this class's fields are cleared, as @CallSuper requires
		// of overriders.
		super.unbind();
	}
}
