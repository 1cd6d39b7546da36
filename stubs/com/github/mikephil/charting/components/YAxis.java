// Stand-in for MPAndroidChart 3.1: a y axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private int zeroLineColor = Color.GRAY;

    /**
     * Ignored, unlike the library's zero-line switch.
     */
    public void setDrawZeroLine(boolean enabled) {}
    public int getZeroLineColor() { return zeroLineColor; }
    public void setZeroLineColor(int color) { zeroLineColor = color; }
}
