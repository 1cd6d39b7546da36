/*
 * Supplies radar chart rows to the shared list adapter. Each item is itself a list of categories,
 * and each view holder is given the presenter held here.
 */
package com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz;

import android.view.ViewGroup;

import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter;
import com.jaldevan.balthazar.android.ui.main.results.abstractContent.ContentResultsMvp;

import java.util.List;

/**
 * One radar chart per page of disciplines; the presenter may be null.
 */
public class RadarChartsResultsAdapter extends BaseListAdapter<RadarChartsResultsViewHolder, List<CategoryWithIconContentProgression>> {

    private final ContentResultsMvp.IPresenter presenter;

    public RadarChartsResultsAdapter(ContentResultsMvp.IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public RadarChartsResultsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The presenter is forwarded as is, null included, to each new holder.
        return RadarChartsResultsViewHolder.newInstance(parent.getContext(), parent, presenter);
    }
}
