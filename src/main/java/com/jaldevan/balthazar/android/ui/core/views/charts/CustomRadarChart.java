/*
 * Radar chart in which the library draws the web and data with its axis labels switched off.
 * Afterwards drawData adds a dot at each entry and writes each axis label itself, one line below
 * another. The two colour fields are read on every draw, so a setter's change shows at the next
 * redraw.
 */
package com.jaldevan.balthazar.android.ui.core.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

/**
 * Radar chart that marks each value with a dot and writes the last line of each axis label (the
 * score under the title) in its own colour.
 */
public class CustomRadarChart extends RadarChart {

    private int xAxisSubtitleColor = Color.DKGRAY;
    private int circleColor = Color.DKGRAY;

    public CustomRadarChart(Context context) {
        super(context);
    }

    public CustomRadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXAxisSubtitleColor(int color) {
        xAxisSubtitleColor = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    @Override
    protected void drawData(Canvas canvas, RadarData data) {
        XAxis xAxis = getXAxis();
        // The caller's label setting is saved and restored around super. This keeps the setting
        // intact for the check further down and for later draws.
        boolean drawLabels = xAxis.isDrawLabelsEnabled();
        // The labels are drawn below, line by line.
        xAxis.setDrawLabels(false);
        super.drawData(canvas, data);
        xAxis.setDrawLabels(drawLabels);

        // The same scaled radius is passed to point for the dots and the labels, so both line up
        // with each other.
        float radius = radius() * 0.7f;
        int count = 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        float dotRadius = 3 * getResources().getDisplayMetrics().density;
        for (IRadarDataSet set : data.getDataSets()) {
            List<RadarEntry> entries = set.getEntries();
            // count is the largest entry count over all data sets, so every axis gets a label even
            // when sets differ in length.
            count = Math.max(count, entries.size());
            for (int i = 0; i < entries.size(); i++) {
                float[] p = point(i, entries.size(), entries.get(i).getValue(), radius);
                canvas.drawCircle(p[0], p[1], dotRadius, paint);
            }
        }

        if (xAxis.isEnabled() && drawLabels) {
            YAxis yAxis = getYAxis();
            // Unset bounds fall back to 0 and the data maximum, kept at least min + 1. Data
            // peaking at 0.5 with min 0 gives max 1.
            float min = yAxis.isAxisMinCustom() ? yAxis.getAxisMinimum() : 0f;
            float max = yAxis.isAxisMaxCustom() ? yAxis.getAxisMaximum() : Math.max(data.getYMax(), min + 1);
            paint.setTextSize(xAxis.getTextSize());
            paint.setTypeface(xAxis.getTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                // Labels sit 20% of the range beyond max: with min 0 and max 10 they are placed at
                // value 12.
                float[] at = point(i, count, max + (max - min) * 0.2f, radius);
                String[] lines = xAxis.getValueFormatter().getFormattedValue(i).split("\n");
                for (int l = 0; l < lines.length; l++) {
                    // Only the last of two or more lines takes the subtitle colour. For
                    // "Speed\n8/10", "Speed" uses the axis text colour and "8/10" the subtitle
                    // colour. A one-line label stays in the axis colour.
                    paint.setColor(l > 0 && l == lines.length - 1 ? xAxisSubtitleColor : xAxis.getTextColor());
                    // Each line drops one font spacing below the previous, starting at the label
                    // point and centred there.
                    canvas.drawText(lines[l], at[0], at[1] + l * paint.getFontSpacing(), paint);
                }
            }
        }
    }
}
