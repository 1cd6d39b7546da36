/*
 * Shows counts of correct, incorrect and, optionally, remaining answers, each in a ScoreView with
 * a ScoreBarView sized to its share of the total, plus an optional labelled extra value. Counts
 * arrive through XML attributes or setAnswerResults, internalSetAnswerResults turns them into
 * fractions, and refreshView pushes counts into the score views and fractions into the bars. A
 * value of -1 hides things: a remaining count of -1 hides its score view and bar, and a fraction
 * of -1 hides its bar.
 */
package com.jaldevan.balthazar.android.ui.core.views.results;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

public class ScoreResultView extends LinearLayout {

    @BindView(R.id.view_score_correct_score_view)
    ScoreView correctScoreView;
    @BindView(R.id.view_score_incorrect_score_view)
    ScoreView incorrectScoreView;
    @BindView(R.id.view_score_remaining_score_view)
    ScoreView remainingScoreView;
    @BindView(R.id.view_score_other_score_view)
    ScoreView extraScoreView;

    @BindView(R.id.view_score_correct_score_bar_view)
    ScoreBarView correctScoreBarView;
    @BindView(R.id.view_score_incorrect_score_bar_view)
    ScoreBarView incorrectScoreBarView;
    @BindView(R.id.view_score_remaining_score_bar_view)
    ScoreBarView remainingScoreBarView;

    /**
     * Label and value for the extra score view; both stay null until setScoreExtraView is called.
     */
    private String scoreExtraViewLabel;
    private String scoreExtraViewValue;

    private int correctAnswersNumber;
    private int incorrectAnswersNumber;
    private int remainingAnswersNumber;
    /**
     * Fractions of the total from 0 to 1, or -1 when the matching bar is hidden.
     */
    private float correctAnswersPercent;
    private float incorrectAnswersPercent;
    private float remainingAnswersPercent;

    /**
     * Skips readAttributes, so every count and fraction keeps its field default of 0. The
     * remaining score view then shows "0" and all three bars are shown at zero width, while the
     * XML constructors' defaults hide them.
     */
    public ScoreResultView(Context context) {
        super(context);
        initView(context);
    }

    public ScoreResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public ScoreResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    public ScoreResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * Only stores counts and fractions, because the child views are not bound until initView runs
     * and refreshes them. Absent attributes give 0 correct, 0 incorrect and -1 remaining.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScoreResultView);

        int correctAnswersNumber = a.getInt(0, 0);
        int incorrectAnswersNumber = a.getInt(1, 0);
        int remainingAnswersNumber = a.getInt(2, -1);

        a.recycle();

        internalSetAnswerResults(correctAnswersNumber, incorrectAnswersNumber, remainingAnswersNumber);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_score_result_view, this, true);
        ButterKnife.bind(this, this);

        refreshView();
    }

    public void setAnswerResults(int correctAnswersNumber, int incorrectAnswersNumber) {
        // Passing -1 hides the remaining score view and its bar.
        setAnswerResults(correctAnswersNumber, incorrectAnswersNumber, -1);
    }

    public void setAnswerResults(int correctAnswersNumber, int incorrectAnswersNumber, int remainingAnswersNumber) {
        internalSetAnswerResults(correctAnswersNumber, incorrectAnswersNumber, remainingAnswersNumber);
        refreshView();
    }

    /**
     * Refreshes only the extra score view; counts and bars are left as they are.
     */
    public void setScoreExtraView(String label, String value) {
        this.scoreExtraViewLabel = label;
        this.scoreExtraViewValue = value;
        refreshScoreExtraView();
    }

    private void internalSetAnswerResults(int correctAnswersNumber, int incorrectAnswersNumber, int remainingAnswersNumber) {
        this.correctAnswersNumber = correctAnswersNumber;
        this.incorrectAnswersNumber = incorrectAnswersNumber;
        this.remainingAnswersNumber = remainingAnswersNumber;

        // For example, 3 correct, 1 incorrect and 4 remaining give a total of 8 and fractions of
        // 0.375, 0.125 and 0.5. With remaining at -1 the total is 4, the fractions are 0.75 and
        // 0.25, and the remaining fraction is -1.
        int totalAnswersNumber = this.correctAnswersNumber + this.incorrectAnswersNumber;

        // A negative remaining count means "not shown" and is left out of the total
        if (this.remainingAnswersNumber >= 0) {
            totalAnswersNumber += this.remainingAnswersNumber;
        }

        // A total of 0, as when all counts are 0, skips the division, which would give NaN. Every
        // fraction is marked -1 instead, so all three bars are hidden.
        if (totalAnswersNumber > 0) {
            this.correctAnswersPercent = (float) this.correctAnswersNumber / totalAnswersNumber;
            this.incorrectAnswersPercent = (float) this.incorrectAnswersNumber / totalAnswersNumber;

            if (this.remainingAnswersNumber >= 0) {
                this.remainingAnswersPercent = (float) this.remainingAnswersNumber / totalAnswersNumber;
            } else {
                this.remainingAnswersPercent = -1;
            }
        } else {
            this.correctAnswersPercent = -1;
            this.incorrectAnswersPercent = -1;
            this.remainingAnswersPercent = -1;
        }
    }

    private void refreshView() {
        refreshScoreViews();
        refreshScoreBarViews();
    }

    private void refreshScoreViews() {
        correctScoreView.setValue(String.valueOf(correctAnswersNumber));
        incorrectScoreView.setValue(String.valueOf(incorrectAnswersNumber));

        if (remainingAnswersNumber >= 0) {
            remainingScoreView.setVisibility(View.VISIBLE);
            remainingScoreView.setValue(String.valueOf(remainingAnswersNumber));
        } else {
            remainingScoreView.setVisibility(View.GONE);
        }

        // Re-applies the extra view as part of every counts refresh, so it stays in step after
        // setAnswerResults.
        refreshScoreExtraView();
    }

    private void refreshScoreExtraView() {
        // The extra view is hidden unless both label and value are non-empty according to
        // TextUtils.isEmpty.
        if (TextUtils.isEmpty(scoreExtraViewLabel) || TextUtils.isEmpty(scoreExtraViewValue)) {
            extraScoreView.setVisibility(View.GONE);
        } else {
            extraScoreView.setVisibility(View.VISIBLE);
            extraScoreView.setLabel(scoreExtraViewLabel);
            extraScoreView.setValue(scoreExtraViewValue);
        }
    }

    /**
     * Each bar is shown with its fraction when that fraction is 0 or more and hidden at -1. A zero
     * fraction keeps the bar visible but draws nothing.
     */
    private void refreshScoreBarViews() {
        if (correctAnswersPercent >= 0) {
            correctScoreBarView.setVisibility(View.VISIBLE);
            correctScoreBarView.setBarPercent(correctAnswersPercent);
        } else {
            correctScoreBarView.setVisibility(View.GONE);
        }

        if (incorrectAnswersPercent >= 0) {
            incorrectScoreBarView.setVisibility(View.VISIBLE);
            incorrectScoreBarView.setBarPercent(incorrectAnswersPercent);
        } else {
            incorrectScoreBarView.setVisibility(View.GONE);
        }

        if (remainingAnswersPercent >= 0) {
            remainingScoreBarView.setVisibility(View.VISIBLE);
            remainingScoreBarView.setBarPercent(remainingAnswersPercent);
        } else {
            remainingScoreBarView.setVisibility(View.GONE);
        }
    }
}
