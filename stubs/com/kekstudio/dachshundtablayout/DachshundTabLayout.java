// Stand-in for DachshundTabLayout, on the material TabLayout: draws an animated indicator that runs
// from the previous tab's centre to the selected one.
package com.kekstudio.dachshundtablayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.kekstudio.dachshundtablayout.indicators.AnimatedIndicatorInterface;

public class DachshundTabLayout extends TabLayout implements TabLayout.OnTabSelectedListener {
    private AnimatedIndicatorInterface animatedIndicator;
    private int currentPosition;

    public DachshundTabLayout(Context context) { this(context, null); }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnTabSelectedListener(this);
    }

    public void setAnimatedIndicator(AnimatedIndicatorInterface indicator) {
        animatedIndicator = indicator;
        invalidate();
    }

    public int getCurrentPosition() { return currentPosition; }

    public float getChildXCenter(int position) {
        View tab = ((ViewGroup) getChildAt(0)).getChildAt(position);
        return tab == null ? 0 : tab.getX() + tab.getWidth() / 2f;
    }

    @Override
    public void onTabSelected(Tab tab) {
        int old = currentPosition;
        currentPosition = tab.getPosition();
        if (animatedIndicator == null) return;
        int from = (int) getChildXCenter(old), to = (int) getChildXCenter(currentPosition);
        // Gives the two centres for each start and end pair, while the real layout passes left
        // edges, centres and right edges.
        animatedIndicator.setIntValues(from, to, from, to, from, to);
        // Runs on time after a selection, while the real layout drives setCurrentPlayTime from the
        // pager's scroll offset.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animatedIndicator.getDuration());
        animator.addUpdateListener(a -> {
            animatedIndicator.setCurrentPlayTime(a.getCurrentPlayTime());
            invalidate();
        });
        animator.start();
    }

    @Override public void onTabUnselected(Tab tab) {}

    @Override public void onTabReselected(Tab tab) {}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animatedIndicator != null) animatedIndicator.draw(canvas);
    }
}
