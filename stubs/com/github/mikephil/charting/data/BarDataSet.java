// Stand-in for MPAndroidChart 3.1: a set of bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) { super(entries, label); }

    public void setHighLightAlpha(int alpha) {}
}
