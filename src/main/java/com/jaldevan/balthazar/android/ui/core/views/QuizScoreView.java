/*
 * Shows a score out of 20 in one or two text views plus an optional divider, tinted green, grey or
 * red by how high the score is. The constructor picks one of three layouts from XML attributes,
 * then binds the views and colors through the generated binding. setScore converts a raw value to
 * a mark out of 20, chooses the colors, then writes the number. In the big layout the colors and
 * the number animate and both labels pop once the count-up ends; the other layouts set them
 * directly.
 */
package com.jaldevan.balthazar.android.ui.core.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.utils.AnimateUtils;
import com.jaldevan.balthazar.android.utils.UIUtils;

import java.text.DecimalFormat;
import java.util.Locale;

import timber.log.Timber;

/**
 * The view to display the quiz score to the user
 */
public class QuizScoreView extends ConstraintLayout {

    /**
     * A mark out of 20 counts as good at 13 or above, as average at 10 or above, and as bad below
     * that.
     */
    private static final int GOOD_SCORE_THRESHOLD = 13;
    private static final int AVERAGE_SCORE_THRESHOLD = 10;
    private static final int ANIMATION_DURATION = 800;
    /**
     * At least two integer digits and at most one decimal, so 7.5 prints as 07.5 and 14.0 as 14.
     */
    public static final String DECIMAL_FORMAT_05 = "00.#";
    public static final float SCALE_ANIMATION_MAX = 1.2f;
    public static final int POP_ANIMATION_DURATION = 200;
    public static final int VALUE_ANIMATION_DURATION = 600;

    private boolean useBigLayout;
    private boolean useHorizontalMode;

    @BindView(R.id.txt_value1)
    TextView txtValue1;
    @BindView(R.id.txt_value2)
    TextView txtValue2;
    @BindView(com.jaldevan.fonctionpublique.R.id.divider)
    View divider;
    @BindColor(R.color.colorProgressCorrect)
    int colorGood;
    @BindColor(R.color.colorProgressIncorrect)
    int colorBad;
    @BindColor(R.color.greyish_5)
    int colorAverage;

    public QuizScoreView(Context context) {
        super(context);
        initView(context, null);
    }

    public QuizScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public QuizScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        // Any existing children are removed so only the inflated layout remains.
        removeAllViews();
        useBigLayout = false;
        useHorizontalMode = false;

        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.QuizScoreView);
            useBigLayout = array.getBoolean(R.styleable.QuizScoreView_bigEnabled, false);
            useHorizontalMode = array.getBoolean(R.styleable.QuizScoreView_horizontalEnabled, false);
            array.recycle();
        }

        // Horizontal mode wins when both flags are set. useBigLayout still stays true in that
        // case, so the animated behaviour is kept.
        if (useHorizontalMode) {
            LayoutInflater.from(context).inflate(R.layout.view_quiz_score_horizontal, this, true);
        } else if (useBigLayout) {
            LayoutInflater.from(context).inflate(R.layout.view_quiz_score_big, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_quiz_score, this, true);
        }

        // Binding must follow inflation, because the binding looks the views up in the inflated
        // hierarchy and fails if a required one is absent.
        ButterKnife.bind(this, this);
    }


    /**
     * Treats value as a score out of 100 and shows it out of 20. For example, 72 becomes 14.4,
     * which counts as good and prints as 14.4.
     */
    public void setScore(float value) {
        // Layouts without a divider get the /20 suffix written here.
        if (divider == null) {
            txtValue2.setText("/20");
        }
        float finalScore = value / 5;
        setColors(finalScore >= GOOD_SCORE_THRESHOLD, finalScore >= AVERAGE_SCORE_THRESHOLD);
        setValue(txtValue1, finalScore);
    }

    private void setValue(TextView value, float count) {
        DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMAT_05);
        if (useBigLayout) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, count);
            animator.setDuration(VALUE_ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateInterpolator());
            // Each frame formats the animated value again, so the number counts up from 0 to the
            // final score.
            animator.addUpdateListener(valueAnimator -> value.setText(decimalFormat.format(valueAnimator.getAnimatedValue())));
            addScaleAnimation(value, animator);
            animator.start();
        } else {
            txtValue1.setText(decimalFormat.format(count));
        }

    }

    public void setTextSize(float newSize){
        txtValue1.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
        txtValue2.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
    }

    /**
     * Rounds to a whole mark. For example, 62 gives 12.4, which rounds to 12, counts as average
     * and prints as 12.
     */
    public void setScore(int value) {
        if (divider == null) {
            txtValue2.setText("/20");
        }
        int finalScore = Math.round(value / 5f);
        setColors(finalScore >= GOOD_SCORE_THRESHOLD, finalScore >= AVERAGE_SCORE_THRESHOLD);
        setValue(txtValue1, finalScore);
    }

    private void setValue(TextView value, int count) {
        if (useBigLayout) {
            // Counts up through whole numbers from 0 to the rounded mark.
            ValueAnimator animator = ValueAnimator.ofInt(0, count);
            animator.setDuration(VALUE_ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(valueAnimator -> value.setText(String.format("%02d", valueAnimator.getAnimatedValue(), Locale.getDefault())));
            addScaleAnimation(value, animator);
            animator.start();
        } else {
            // Pads to two digits, so 7 appears as 07.
            txtValue1.setText(String.format("%02d", count, Locale.getDefault()));
        }
    }

    /**
     * good is tested first, so a score that is both good and average gets the good color.
     */
    private void setColors(boolean good, boolean average) {
        if (good) {
            setTextColor(txtValue1, colorGood);
            setTextColor(txtValue2, colorGood);
            setSeparatorColor(colorGood);
        } else if (average) {
            setTextColor(txtValue1, colorAverage);
            setTextColor(txtValue2, colorAverage);
            setSeparatorColor(colorAverage);

        } else {
            setTextColor(txtValue1, colorBad);
            setTextColor(txtValue2, colorBad);
            setSeparatorColor(colorBad);
        }
    }

    /**
     * When the count-up ends, the value label and the second label each pop to 1.2 times their
     * size over 200 ms. Any failure is logged and not rethrown.
     */
    private void addScaleAnimation(final TextView textView, ValueAnimator animator) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                try {
                    if (textView != null) {
                        AnimatorSet animatorSet = AnimateUtils.createPopAnimation(textView, SCALE_ANIMATION_MAX, null);
                        animatorSet.setDuration(POP_ANIMATION_DURATION);
                        animatorSet.start();
                    }
                    if (txtValue2 != null) {
                        AnimatorSet animatorSet = AnimateUtils.createPopAnimation(txtValue2, SCALE_ANIMATION_MAX, null);
                        animatorSet.setDuration(POP_ANIMATION_DURATION);
                        animatorSet.start();
                    }
                } catch (Exception e) {
                    Timber.e("Could not pop animate values");
                }
            }
        });
    }

    private void setTextColor(TextView textView, int color) {
        if (useBigLayout) {
            // The big layout fades the textColor property from the average grey to the target, so
            // every change starts from grey whatever the current color is.
            ObjectAnimator animator = ObjectAnimator.ofInt(textView, "textColor", colorAverage, color);
            animator.setDuration(ANIMATION_DURATION);
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
        } else {
            textView.setTextColor(color);
        }
    }

    private void setSeparatorColor(int color) {
        if (useBigLayout) {
            // The divider tint uses the same fade from grey to the target and is reapplied on each
            // frame.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), colorAverage, color);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(valueAnimator -> UIUtils.tintBackground(divider, (int) valueAnimator.getAnimatedValue()));
            animator.start();
        } else {
            UIUtils.tintBackground(divider, color);
        }
    }

}
