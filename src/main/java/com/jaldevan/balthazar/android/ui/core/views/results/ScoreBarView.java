/*
 * Draws one horizontal bar that starts at the left edge, spans the full height and fills a
 * fraction of the width, in a colour from XML or code. The attribute read runs before paint setup,
 * so the paint starts with the XML colour. Both setters store their value and call invalidate, so
 * onDraw repaints with it.
 */
package com.jaldevan.balthazar.android.ui.core.views.results;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jaldevan.balthazar.android.R;

public class ScoreBarView extends View {

    private float barPercent;
    private int barColor = Color.TRANSPARENT;
    private Paint barPaint;

    public ScoreBarView(Context context) {
        super(context);
        initView(context);
    }

    public ScoreBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public ScoreBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    public ScoreBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * Reads the colour at styleable index 0 and falls back to transparent when the attribute is
     * absent.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScoreBarView);
        barColor = a.getColor(0, Color.TRANSPARENT);
        a.recycle();
    }

    private void initView(Context context) {
        barPaint = new Paint();
        barPaint.setColor(barColor);
    }

    public void setBarPercent(float barPercent){
        this.barPercent = barPercent;
        invalidate();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        barPaint.setColor(barColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 200-pixel-wide view with barPercent 0.375 gives a width of 75, so the
        // rectangle covers x 0 to 75. The default of 0 draws nothing.
        float width = getWidth() * barPercent;
        float height = getHeight();
        canvas.drawRect(0, 0, Math.round(width), height, barPaint);
    }
}
