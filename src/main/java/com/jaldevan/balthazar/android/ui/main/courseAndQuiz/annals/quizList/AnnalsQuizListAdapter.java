/*
 * Builds one row per annals quiz, and BaseListAdapter handles the item list and binding.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.annals.quizList;

import android.view.ViewGroup;

import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter;

/**
 * One row per annals quiz; clicks go straight to the presenter.
 */
class AnnalsQuizListAdapter extends BaseListAdapter<AnnalsQuizListViewHolder, AnnalsQuizListItem> {

    private final AnnalsQuizListMvp.IPresenter presenter;

    AnnalsQuizListAdapter(AnnalsQuizListMvp.IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public AnnalsQuizListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets the presenter directly, so row clicks skip the adapter entirely.
        return AnnalsQuizListViewHolder.newInstance(parent.getContext(), parent, presenter);
    }
}
