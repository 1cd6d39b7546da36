/*
 * Binds the six views that CourseAndQuizResultsFragment declares with BindView, after the
 * superclass constructor has bound errorView and progressBar. unbind reverses this: it nulls these
 * fields and then calls the superclass unbind for the base fields. Each lookup is required, so a
 * layout missing one of the ids fails when bound.
 */
package com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.ui.main.results.abstractContent.ContentResultsFragment_ViewBinding;
import com.jaldevan.fonctionpublique.R;

public class CourseAndQuizResultsFragment_ViewBinding extends ContentResultsFragment_ViewBinding {
    /**
     * Kept apart from the superclass target, so each class checks for its own repeated unbind.
     */
    private CourseAndQuizResultsFragment target;

    @UiThread
    public CourseAndQuizResultsFragment_ViewBinding(CourseAndQuizResultsFragment target, View source) {
        super(target, source);
        this.target = target;

        target.contentContainer = Utils.findRequiredView(source, R.id.content_container, "field 'contentContainer'");
        target.recyclerViewProgresses = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.progress_list_recyclerview, "field 'recyclerViewProgresses'", RecyclerView.class);
        target.cardTop = Utils.findRequiredViewAsType(source, R.id.card_top, "field 'cardTop'", ViewGroup.class);
        target.cardFlop = Utils.findRequiredViewAsType(source, R.id.card_flop, "field 'cardFlop'", ViewGroup.class);
        target.containerTopFlop = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.group_topflop, "field 'containerTopFlop'", ViewGroup.class);
        target.recyclerViewCharts = Utils.findRequiredViewAsType(source, com.jaldevan.balthazar.android.R.id.recycler_view_charts, "field 'recyclerViewCharts'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CourseAndQuizResultsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A second call throws here, before super.unbind is reached.
        this.target = null;

        target.contentContainer = null;
        target.recyclerViewProgresses = null;
        target.cardTop = null;
        target.cardFlop = null;
        target.containerTopFlop = null;
        target.recyclerViewCharts = null;

        // Base fields are cleared last; super.unbind throws as well if its own target is already
        // null.
        super.unbind();
    }
}
