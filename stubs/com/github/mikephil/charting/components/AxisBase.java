// Stand-in for MPAndroidChart 3.1: an axis with its range, grid and label settings.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The grid, axis-line and limit-line switches are ignored here, unlike the library, which keeps
 * them.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean drawLabels = true;
    private int gridColor = Color.GRAY;
    private Float axisMinimum;
    private Float axisMaximum;
    private float granularity = 1f;
    private float spaceMin;
    private int labelCount = 6;
    private ValueFormatter valueFormatter = new ValueFormatter() {};

    public void setDrawGridLines(boolean enabled) {}
    public void setDrawAxisLine(boolean enabled) {}
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public void setDrawLimitLinesBehindData(boolean enabled) {}
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }
    public boolean isAxisMinCustom() { return axisMinimum != null; }
    /**
     * Reads 0 when unset; the library returns the computed range.
     */
    public float getAxisMinimum() { return axisMinimum == null ? 0f : axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public boolean isAxisMaxCustom() { return axisMaximum != null; }
    public float getAxisMaximum() { return axisMaximum == null ? 0f : axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public float getGranularity() { return granularity; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public float getSpaceMin() { return spaceMin; }
    public void setSpaceMin(float spaceMin) { this.spaceMin = spaceMin; }
    public int getLabelCount() { return labelCount; }
    public void setLabelCount(int count) { labelCount = count; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
}
