/*
 * Feeds a RecyclerView with an optional grade header row followed by one row per correction. Each
 * item's class picks its view type: header items get the header holder, and every other item gets
 * the correction holder. That holder receives the presenter and the exam flag. setItemList swaps
 * in a new list and redraws every row, and the list is read again on each count, type and bind
 * call.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The optional grade header, then one row per correction.
 */
class TrainingAnnalsCorrectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any item that is not a header item maps to VIEW_TYPE_CORRECTION, so there is no third type.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CORRECTION = 1;

    private final TrainingAnnalsCorrectionListMvp.IPresenter presenter;
    private final boolean isExam;
    /**
     * Starts empty, so getItemCount returns 0 until setItemList is called.
     */
    private List<ITrainingAnnalsCorrectionListItem> itemList = new ArrayList<>();

    TrainingAnnalsCorrectionListAdapter(TrainingAnnalsCorrectionListMvp.IPresenter presenter, boolean isExam) {
        this.presenter = presenter;
        this.isExam = isExam;
    }

    void setItemList(List<ITrainingAnnalsCorrectionListItem> itemList) {
        // The given list is kept as is, not copied, and a null list becomes empty, so later calls
        // never hit a null list.
        this.itemList = itemList != null ? itemList : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // For a list of header, correction, correction, this returns 0, 1, 1.
        return itemList.get(position) instanceof TrainingAnnalsCorrectionListHeaderItem ? VIEW_TYPE_HEADER : VIEW_TYPE_CORRECTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return TrainingAnnalsCorrectionListHeaderViewHolder.newInstance(parent.getContext(), parent);
        }
        // Only correction rows get the presenter and the exam flag, and the header holder needs
        // neither.
        return TrainingAnnalsCorrectionListViewHolder.newInstance(parent.getContext(), parent, presenter, isExam);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ITrainingAnnalsCorrectionListItem item = itemList.get(position);
        // The casts below hold because the holder was created from getItemViewType of an item at
        // the same position, so a header holder always meets a header item.
        if (holder instanceof TrainingAnnalsCorrectionListHeaderViewHolder) {
            ((TrainingAnnalsCorrectionListHeaderViewHolder) holder).update((TrainingAnnalsCorrectionListHeaderItem) item);
        } else {
            ((TrainingAnnalsCorrectionListViewHolder) holder).update((TrainingAnnalsCorrectionListItem) item);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
