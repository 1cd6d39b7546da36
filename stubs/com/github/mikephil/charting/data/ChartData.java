// Stand-in for MPAndroidChart 3.1: the data sets a chart draws, with their value ranges.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Constructed from a list, the sets are copied into a new list here, whereas MPAndroidChart keeps
 * the list it is given.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;
    private boolean highlightEnabled = true;

    protected ChartData(List<T> dataSets) { this.dataSets = new ArrayList<>(dataSets); }

    @SafeVarargs
    protected ChartData(T... dataSets) { this(Arrays.asList(dataSets)); }

    public List<T> getDataSets() { return dataSets; }

    public void addDataSet(T dataSet) { dataSets.add(dataSet); }

    public void setDrawValues(boolean enabled) { for (T set : getDataSets()) set.setDrawValues(enabled); }

    public void setValueTextSize(float size) { for (T set : getDataSets()) set.setValueTextSize(size); }

    public void setValueTypeface(Typeface typeface) { for (T set : getDataSets()) set.setValueTypeface(typeface); }

    public boolean isHighlightEnabled() { return highlightEnabled; }

    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }

    /** The smallest x (index 0), largest x, smallest y and largest y over all entries. */
    private float[] bounds() {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (IDataSet<? extends Entry> set : getDataSets()) {
            for (Entry e : set.getEntries()) {
                b[0] = Math.min(b[0], e.getX());
                b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
            }
        }
        return b;
    }

    /**
     * Each call rescans every entry here, unlike MPAndroidChart, which caches the range and
     * refreshes it on notifyDataChanged.
     */
    public float getXMin() { return bounds()[0]; }
    public float getXMax() { return bounds()[1]; }
    public float getYMin() { return bounds()[2]; }
    public float getYMax() { return bounds()[3]; }

    public int getEntryCount() {
        int count = 0;
        for (T set : getDataSets()) count += set.getEntries().size();
        return count;
    }
}
