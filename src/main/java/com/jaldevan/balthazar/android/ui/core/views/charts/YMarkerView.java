/*
 * Marker inflated from view_chart_marker, whose first child holds the text. Each time the chart
 * highlights an entry, refreshContent writes the entry's y value through the given formatter, then
 * lets the base class size the marker.
 */
package com.jaldevan.balthazar.android.ui.core.views.charts;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.jaldevan.balthazar.android.R;

/**
 * Bubble over a clicked value showing its y value, written by the given axis formatter.
 */
public class YMarkerView extends MarkerView {

    private final ValueFormatter valueFormatter;
    private final TextView textView;

    public YMarkerView(Context context, ValueFormatter valueFormatter) {
        super(context, R.layout.view_chart_marker);
        this.valueFormatter = valueFormatter;
        // The layout's first child must be a TextView, or this cast fails when the marker is
        // built.
        textView = (TextView) getChildAt(0);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        textView.setText(valueFormatter.getFormattedValue(e.getY()));
        // The text is set before the base call, which measures and lays out the marker, so its
        // size fits the new value.
        super.refreshContent(e, highlight);
    }
}
