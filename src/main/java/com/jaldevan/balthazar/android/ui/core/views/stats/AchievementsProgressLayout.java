/*
 * Shows a horizontal row of circular number badges and marks the leading ones as reached by
 * tinting their backgrounds one after another. addViews rebuilds the row from an int array, one
 * centred white TextView per value, and setValue then schedules a delayed tint for each child
 * whose index is below currentValue. Both tint colours are read once in init, and addViews must
 * have run before setValue for any badge to change.
 */
package com.jaldevan.balthazar.android.ui.core.views.stats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldevan.balthazar.android.R;

/**
 * This view handles the display of achievements and their progression status.
 *
 */

public class AchievementsProgressLayout extends LinearLayout {

    /**
     * Passed to setTextSize, which treats a bare number as scaled pixels.
     */
    private static final int TEXT_SIZE = 12;
    /**
     * Delay step per badge: badge i is tinted after (i + 1) times this value, so the third badge
     * (i = 2) turns at 1800 ms.
     */
    private static final int ANMATION_COLOR_DURATION_MS = 600;

    private int colorReached;
    private int colorDefault;

    public AchievementsProgressLayout(Context context) {
        super(context);
        init();
    }

    public AchievementsProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AchievementsProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // The divider is drawn only between children, which spaces the badges apart without
        // padding the row's ends.
        setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_12dp));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        colorReached = ContextCompat.getColor(getContext(), R.color.colorStatsAnimationEnd);
        colorDefault = ContextCompat.getColor(getContext(), R.color.greyish);
    }

    /**
     * Builds one badge showing the number as text on the circle drawable that setValue later
     * tints.
     */
    private void addView(int value) {

        TextView textView = new TextView(getContext());
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.shape_circle_stats);
        textView.setText(String.valueOf(value));

        this.addView(textView);
    }

    public void addViews(int[] values) {
        // Clearing first makes each call replace the row rather than append to it; an empty array
        // leaves the row empty.
        this.removeAllViews();

        for (int value : values) {
            addView(value);
        }
    }


    public void setValue(int currentValue, int maxValue) {

        // A negative maxValue skips the loop, so no badge is tinted.
        if (maxValue >= 0) {
            // The loop runs to maxValue inclusive and colours the children below currentValue;
            // getChildAt returns null past the last child, and the instanceof check skips it.
            for (int i = 0 ; i<= maxValue ; i++) {
                View view = this.getChildAt(i);
                // if this is a TextView
                if (view instanceof TextView && view.getBackground() != null && i < currentValue) {

                    changeBackgroundColorWithAnimation((TextView) view, i);
                }
            }
        }
    }

    private void changeBackgroundColorWithAnimation(TextView textView, int orderNumber) {

        // Badge 0 waits 600 ms and each later badge waits one more step, so the tints appear in
        // order from left to right.
        int animationDuration = (orderNumber + 1) * ANMATION_COLOR_DURATION_MS;

        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
              // SRC_IN keeps the circle's shape and alpha and fills it with colorReached.
              textView.getBackground().setColorFilter(colorReached, PorterDuff.Mode.SRC_IN);
            }
        }, animationDuration);
    }

}
