/*
 * A ProgressBar that can animate its fill. setProgressAnimated turns the target into a fraction of
 * max between 0 and 1, then animates the progress drawable's level from the last completed
 * fraction to the new one. The animation changes only drawable levels, so getProgress keeps
 * whatever setProgress last stored. mScale holds the fraction reached by the last finished
 * animation and is reset when progress is set to zero.
 */
package com.jaldevan.balthazar.android.ui.core.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class LinearProgressBar extends ProgressBar {

    /**
     * The highest Drawable level, so a fraction of 1 maps to a full bar.
     */
    private static final int MAX_LEVEL = 10000;

    private static final int PROGRESS_ANIM_DURATION = 80;
    private static final DecelerateInterpolator PROGRESS_ANIM_INTERPOLATOR = new DecelerateInterpolator();

    private float mScale = 0;
    private float mVisualProgress;
    private int progressAnimDuration;

    public LinearProgressBar(Context context) {
        super(context);
        // Initialisation is skipped in the layout editor preview.
        if (!isInEditMode()) {
            initView(context, null);
        }
    }

    public LinearProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView(context, attrs);
        }
    }

    public LinearProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            initView(context, attrs);
        }
    }

    public LinearProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            initView(context, attrs);
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        setProgress(0);
        progressAnimDuration =  PROGRESS_ANIM_DURATION;
    }

    /**
     * Zero also resets the stored progress and the start fraction before animating, so the bar
     * empties from its current level. Negative values are ignored.
     */
    public void setProgressAnimated(int progress) {
        if (progress == 0) {
            setProgress(progress);
        }
        if (progress < 0) {
            return;
        }
        refreshAnimated(progress);
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        if (progress == 0) {
            mScale = 0;
        }
    }

    public void setProgressAnimDuration(int progressAnimDuration) {
        this.progressAnimDuration = progressAnimDuration;
    }

    @SuppressWarnings("Range")
    private void refreshAnimated(int progress) {
        int max = getMax();
        // With max 100 and progress 40 the fraction is 0.4, which setVisualProgress turns into
        // level 4000. A max of zero or less gives 0, so there is no division by zero.
        final float scale = max > 0 ? (float) progress / (float) max : 0;
        // The animation starts from mScale, the fraction reached at the end of the previous
        // animation.
        final ValueAnimator animator = ValueAnimator.ofFloat(mScale, scale);
        animator.setDuration(progressAnimDuration);
        animator.setInterpolator(PROGRESS_ANIM_INTERPOLATOR);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float Scale = (float) animation.getAnimatedValue();
                setVisualProgress(android.R.id.progress, Scale);
                mVisualProgress = Scale;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The start point for the next animation is saved only when this one completes.
                mScale = scale;
            }
        });
        animator.start();
    }

    private void setVisualProgress(int id, float progress) {
        mVisualProgress = progress;
        final Drawable d = getProgressDrawable();
        // With a layered drawable only the layer carrying the given id is levelled, so the other
        // layers keep their level. Without such a layer the whole drawable gets the level.
        if (d instanceof LayerDrawable) {
            final Drawable progressDrawable = ((LayerDrawable) d).findDrawableByLayerId(id);
            if (progressDrawable != null) {
                progressDrawable.setLevel((int) (progress * MAX_LEVEL));
            } else {
                d.setLevel((int) (progress * MAX_LEVEL));
            }
        } else if (d != null) {
            d.setLevel((int) (progress * MAX_LEVEL));
        } else {
            // With no drawable there is nothing to level, so the view is only redrawn.
            invalidate();
        }
    }

}
