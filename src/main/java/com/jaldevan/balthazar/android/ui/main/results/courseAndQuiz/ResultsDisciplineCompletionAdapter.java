/*
 * Creates one completion view holder per category item; all list handling stays in
 * BaseListAdapter.
 */
package com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz;

import android.view.ViewGroup;

import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter;

/**
 * One completion bar per discipline.
 */
public class ResultsDisciplineCompletionAdapter extends BaseListAdapter<ResultsDisciplineCompletionViewHolder, CategoryWithIconContentProgression> {

    @Override
    public ResultsDisciplineCompletionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder needs only the parent's context and the parent itself.
        return ResultsDisciplineCompletionViewHolder.newInstance(parent.getContext(), parent);
    }
}
