/*
 * One row of the annals quiz list: it shows the quiz title and then either an in-progress label or
 * a score, depending on the item's progress counts. update stores the item, styles the row and
 * calls updateStatus, which picks one of three states. A tap sends the stored item's quiz to the
 * presenter. scoreView is looked up by hand in the constructor; the other fields are filled by
 * ButterKnife.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.annals.quizList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;
import com.jaldevan.balthazar.android.ui.core.views.QuizScoreView;
import com.jaldevan.balthazar.android.utils.CalculationUtils;
import com.jaldevan.balthazar.android.utils.UIUtils;

class AnnalsQuizListViewHolder extends BaseListViewHolder<AnnalsQuizListItem> implements View.OnClickListener {

    //region ATTRIBUTES

    @BindView(R.id.item_course_chapter_label_textview)
    TextView txtTitle;
    @BindView(R.id.item_course_chapter_progression_textview)
    TextView txtStatus;
    @BindView(R.id.item_course_chapter_fav_button)
    ImageView btnFavorite;
    /**
     * Not filled by ButterKnife; the constructor finds it with an id from
     * com.jaldevan.fonctionpublique.R.
     */
    QuizScoreView scoreView;

    @BindColor(R.color.colorChapterChecked)
    int colorStatusInProgress;
    @BindColor(R.color.colorChapterQuizStatus)
    int colorStatusFinished;
    @BindDimen(R.dimen.spacing_small)
    int paddingTitle;

    private AnnalsQuizListItem currentItem;
    private final AnnalsQuizListMvp.IPresenter presenter;
    //endregion


    //region CONSTRUCTORS

    public AnnalsQuizListViewHolder(View view, AnnalsQuizListMvp.IPresenter presenter) {
        super(view);
        this.presenter = presenter;
        // Fills the annotated views, colors and padding through
        // AnnalsQuizListViewHolder_ViewBinding.
        ButterKnife.bind(this, view);
        scoreView = view.findViewById(com.jaldevan.fonctionpublique.R.id.score_view);
    }

    static AnnalsQuizListViewHolder newInstance(Context context, ViewGroup parent, AnnalsQuizListMvp.IPresenter presenter) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_quiz_chapter, parent, false);
        return new AnnalsQuizListViewHolder(view, presenter);
    }

    //endregion


    //region Extends BaseListViewHolder

    @Override
    public void update(int position, AnnalsQuizListItem item) {
        currentItem = item;
        // With a null item, only currentItem changes and nothing is drawn.
        if (currentItem != null) {
            UIUtils.setViewBackground(itemView.getContext(), itemView, R.drawable.border_card_pale_grey_radius_8dp);
            txtTitle.setText(item.quiz().getTitle());
            txtTitle.setPadding(paddingTitle, 0, paddingTitle, 0);
            updateStatus(item);
            // The holder itself is the listener, so onClick reads whatever currentItem was stored
            // last.
            itemView.setOnClickListener(this);
            // Annals rows never show the favorite button.
            btnFavorite.setVisibility(View.GONE);
        }
    }

    //endregion


    //region PRIVATE METHODS

    private void updateStatus(AnnalsQuizListItem item) {
        if (null == item)
            return;


        // No completed content hides both status views; 0 of 0 also lands here.
        if (item.numberOfContentCompleted() == 0) {
            scoreView.setVisibility(View.INVISIBLE);

            txtStatus.setVisibility(View.INVISIBLE);

        } else if (item.numberOfContentCompleted() < item.numberOfContentTotal()) {
            scoreView.setVisibility(View.INVISIBLE);


            txtStatus.setVisibility(View.VISIBLE);
            txtStatus.setText(R.string.common_progression_in_progress_label);
            txtStatus.setTextColor(colorStatusInProgress);


        } else {
            // Completed at or above the total, e.g. 10 of 10 with 7 correct, gives
            // CalculationUtils.getScore(7, 10) for the score view.
            int score = CalculationUtils.getScore(item.getNumberOfContentCorrect(), item.numberOfContentTotal());

            txtStatus.setVisibility(View.INVISIBLE);
            scoreView.setVisibility(View.VISIBLE);
            scoreView.setScore(score);

        }

    }

    //endregion


    //region Implementation of View.OnClickListener

    @Override
    public void onClick(View v) {
        // Uses the item from the last update call.
        presenter.onQuizClicked(currentItem.quiz());
    }

    //endregion

}
