// Stand-in for MPAndroidChart 3.1: a data set as charts read it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {
    List<T> getEntries();

    /** The colours cycle over the entries. */
    int getColor(int index);

    void setDrawValues(boolean enabled);

    void setValueTextSize(float size);

    void setValueTypeface(Typeface typeface);
}
