/*
 * Draws a ring-shaped progress indicator as three stroked arcs that share one start angle: a
 * background arc at the full sweep, then the secondary progress arc, then the primary progress
 * arc. onDraw reads the values the setters store, and the setters that call invalidate trigger a
 * redraw. max starts at 0, which makes both ratios 0 and makes setProgress clamp to 0. setMax must
 * therefore be called before setProgress for any progress to show.
 */
package com.jaldevan.balthazar.android.ui.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaldevan.balthazar.android.R;

public class CircularProgressBar extends View {

    private static final int DEFAULT_START_ANGLE = 0;
    private static final int DEFAULT_SWEEP_ANGLE = 360;
    private static final int DEFAULT_ARC_WIDTH = 0;

    private int max;
    private int progress;
    private int secondaryProgress;

    private int arcWidth;
    private float startAngle;
    private float sweepAngle;
    private int colorProgress;
    private int colorSecondaryProgress;
    private int colorBackground;

    private Paint arcPaint;
    private RectF arcRectF;

    public CircularProgressBar(Context context) {

        super(context);

        startAngle = DEFAULT_START_ANGLE;
        sweepAngle = DEFAULT_SWEEP_ANGLE;
        arcWidth = DEFAULT_ARC_WIDTH;
        colorProgress = ContextCompat.getColor(context, R.color.colorBlue);
        colorSecondaryProgress = ContextCompat.getColor(context, R.color.colorRed);
        colorBackground = ContextCompat.getColor(context, R.color.colorGreyLight);

        initView(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {

        super(context, attrs);

        readAttributes(context, attrs);
        initView(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        initView(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(context, attrs);
        initView(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray appearance = getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar);
        // Attributes are read by styleable index, and each fallback matches the value the
        // code-only constructor sets.
        startAngle = appearance.getFloat(4, DEFAULT_START_ANGLE);
        sweepAngle = appearance.getFloat(5, DEFAULT_SWEEP_ANGLE);
        arcWidth = appearance.getDimensionPixelOffset(0, DEFAULT_ARC_WIDTH);
        colorProgress = appearance.getColor(2, ContextCompat.getColor(context, R.color.colorBlue));
        colorSecondaryProgress = appearance.getColor(3, ContextCompat.getColor(context, R.color.colorRed));
        colorBackground = appearance.getColor(1, ContextCompat.getColor(context, R.color.colorGreyLight));
        appearance.recycle();
    }

    private void initView(Context context) {

        // Stroke style draws only the arc's outline, centred on the oval's edge, which is why
        // onDraw insets the oval by half the stroke width.
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcWidth);

        // Created once and reused; onDraw overwrites its edges on every draw.
        arcRectF = new RectF(0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Init params
        arcRectF.left = arcWidth / 2;
        // Every edge is inset by half the stroke, e.g. width 100 and arc 10 gives left 5 and
        // right 95.
        arcRectF.right = getWidth() - arcWidth / 2;
        // arcWidth / 2 is integer division, so an odd width such as 5 insets each side by 2.
        arcRectF.top = arcWidth / 2;
        arcRectF.bottom = getHeight() - arcWidth / 2;

        // Draw background
        arcPaint.setColor(colorBackground);
        // Drawn first at the full sweep so that the later arcs paint over it.
        canvas.drawArc(arcRectF, startAngle, sweepAngle, false, arcPaint);

        // Draw secondary progress
        arcPaint.setColor(colorSecondaryProgress);
        // With max 100, secondary 40 and sweep 360, the ratio is 0.4 and the arc spans 144
        // degrees. A max of 0 gives a zero-length arc instead of dividing by zero.
        float secondaryProgressRatio = (max != 0) ? (float) secondaryProgress / max : 0;
        canvas.drawArc(arcRectF, startAngle, secondaryProgressRatio * sweepAngle, false, arcPaint);

        // Draw progress
        arcPaint.setColor(colorProgress);
        float progressRatio = (max != 0) ? (float) progress / max : 0;
        // Drawn last, so the primary progress sits on top wherever it overlaps the secondary arc.
        canvas.drawArc(arcRectF, startAngle, progressRatio * sweepAngle, false, arcPaint);
    }

    public void setProgress(int progress) {

        // Clamps into 0..max, so with max 100 a value of 150 is stored as 100 and -5 is stored as
        // 0.
        if (progress < 0) progress = 0;
        else if (progress > max)
            progress = max;

        this.progress = progress;
        invalidate();
    }

    public void setSecondaryProgress(int secondaryProgress) {

        this.secondaryProgress = secondaryProgress;
        invalidate();
    }

    public void setMax(int max) {

        this.max = max;
        invalidate();
    }

    public void setArcWidth(int arcWidth) {

        this.arcWidth = arcWidth;
        // The paint keeps its own stroke width, so both the paint and the field that onDraw uses
        // for the insets are updated.
        arcPaint.setStrokeWidth(arcWidth);
        invalidate();
    }

    public void setStartAngle(float startAngle) {

        // The value is only stored and takes effect the next time the view is drawn.
        this.startAngle = startAngle;
    }

    public void setSweepAngle(float sweepAngle) {

        this.sweepAngle = sweepAngle;
    }
}
