/*
 * Shows one correction in the list as its post title and forwards a tap on the row to the
 * presenter. The click listener is set once per holder in the constructor, while update swaps in
 * the item each time the row is rebound. A tap therefore reports the post of the most recently
 * bound item.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.Post;

class TrainingAnnalsCorrectionListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.item_training_annals_correction_title_textview)
    TextView titleTextView;
    private final TrainingAnnalsCorrectionListMvp.IPresenter presenter;

    private TrainingAnnalsCorrectionListViewHolder(View itemView,
                                                   TrainingAnnalsCorrectionListMvp.IPresenter presenter,
                                                   boolean isExam) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.presenter = presenter;
        itemView.setOnClickListener(this);
    }

    /**
     * This is null until the first update. The holder is reused across rows, so it must be
     * reassigned on every bind for taps to report the right post.
     */
    private TrainingAnnalsCorrectionListItem currentItem;

    static TrainingAnnalsCorrectionListViewHolder newInstance(Context context,
                                                              ViewGroup parent,
                                                              TrainingAnnalsCorrectionListMvp.IPresenter presenter,
                                                              boolean isExam) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_training_annals_correction, parent, false);
        return new TrainingAnnalsCorrectionListViewHolder(view, presenter, isExam);
    }

    void update(TrainingAnnalsCorrectionListItem newItem) {
        this.currentItem = newItem;
        Context context = this.itemView.getContext();
        Post correctionPost = newItem.correction();
        titleTextView.setText(correctionPost.getTitle());
    }

    @Override
    public void onClick(View v) {
        // A tap that arrives before any item has been bound is ignored.
        if (currentItem != null) {
            presenter.onCorrectionItemClicked(currentItem.correction());
        }
    }

}
