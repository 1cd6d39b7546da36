package com.jaldevan.balthazar.android.utils;

import android.animation.Animator;

/**
 * Animator listener doing nothing, so callers override only the steps they need.
 */
public class AnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * onAnimationEnd also runs after onAnimationCancel, so an end-only override also sees
     * cancelled animations.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
