// Stand-in for MPAndroidChart 3.1: a chart with an x axis and two y axes, showing at most the
// visible x range from where the view was moved.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float visibleXRangeMaximum;
    private float viewLeftX = -Float.MAX_VALUE;
    /** The shown value window: x from, x to, y from, y to. */
    protected final float[] window = new float[4];

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    /**
     * These three setters are ignored here, whereas the library turns drag, scaling and pinch zoom
     * gestures on or off.
     */
    public void setDragEnabled(boolean enabled) {}
    public void setScaleEnabled(boolean enabled) {}
    public void setPinchZoom(boolean enabled) {}

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    public void moveViewToX(float xValue) {
        viewLeftX = xValue;
        invalidate();
    }

    /** Works out the window for the data, to map values to pixels with px() and py(). */
    protected void computeWindow(T data) {
        float xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : data.getXMin() - xAxis.getSpaceMin();
        float xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : data.getXMax() + 0.5f;
        if (visibleXRangeMaximum > 0 && xMax - xMin > visibleXRangeMaximum) {
            xMin = Math.max(xMin, Math.min(viewLeftX, xMax - visibleXRangeMaximum));
            xMax = xMin + visibleXRangeMaximum;
        }
        float yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
        float yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : data.getYMax();
        window[0] = xMin;
        window[1] = xMax > xMin ? xMax : xMin + 1;
        window[2] = yMin;
        window[3] = yMax > yMin ? yMax : yMin + 1;
    }

    protected float px(float x) { return (x - window[0]) / (window[1] - window[0]) * getWidth(); }

    protected float py(float y) { return getHeight() - (y - window[2]) / (window[3] - window[2]) * getHeight(); }
}
