// Stand-in for MPAndroidChart 3.1: a web with one spoke per entry, the data polygons on it and the
// x axis labels at the spoke ends.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

/**
 * Draws the web, data polygons and x labels only; y labels, values and highlights are not drawn,
 * and touch and rotation are not handled.
 */
public class RadarChart extends PieRadarChartBase<RadarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private float webLineWidth = 1.5f;
    private float webLineWidthInner = 0.75f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webColorInner = Color.rgb(122, 122, 122);
    private int webAlpha = 150;
    private float min;
    private float max;

    public RadarChart(Context context) { super(context); }

    public RadarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getYAxis() { return yAxis; }
    public float getWebLineWidth() { return webLineWidth; }
    public void setWebLineWidth(float width) { webLineWidth = width; }
    public float getWebLineWidthInner() { return webLineWidthInner; }
    public void setWebLineWidthInner(float width) { webLineWidthInner = width; }
    public int getWebColor() { return webColor; }
    public void setWebColor(int color) { webColor = color; }
    public int getWebColorInner() { return webColorInner; }
    public void setWebColorInner(int color) { webColorInner = color; }
    public int getWebAlpha() { return webAlpha; }
    public void setWebAlpha(int alpha) { webAlpha = alpha; }

    /** The point at value (on the y axis range) on spoke i of count, clockwise from the top. */
    protected float[] point(int i, int count, float value, float radius) {
        float r = (value - min) / (max - min) * radius;
        double angle = Math.toRadians(360.0 * i / count - 90);
        return new float[]{getWidth() / 2f + (float) Math.cos(angle) * r, getHeight() / 2f + (float) Math.sin(angle) * r};
    }

    @Override
    protected void drawData(Canvas canvas, RadarData data) {
        int count = 0;
        for (IRadarDataSet set : data.getDataSets()) count = Math.max(count, set.getEntries().size());
        float radius = radius() * 0.7f;
        // With no custom limits the range runs from 0 to the data maximum; the library derives
        // both ends from the data with extra space.
        min = yAxis.isAxisMinCustom() ? yAxis.getAxisMinimum() : 0f;
        max = yAxis.isAxisMaxCustom() ? yAxis.getAxisMaximum() : Math.max(data.getYMax(), min + 1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(webColor);
        paint.setAlpha(webAlpha);
        paint.setStrokeWidth(webLineWidth);
        for (int i = 0; i < count; i++) {
            float[] end = point(i, count, max, radius);
            canvas.drawLine(getWidth() / 2f, getHeight() / 2f, end[0], end[1], paint);
        }
        paint.setColor(webColorInner);
        paint.setAlpha(webAlpha);
        paint.setStrokeWidth(webLineWidthInner);
        // Rings are spaced evenly by the label count rather than at the library's computed axis
        // steps.
        int levels = Math.max(1, yAxis.getLabelCount());
        for (int level = 1; level <= levels; level++) {
            float value = min + (max - min) * level / levels;
            canvas.drawPath(polygon(count, i -> value, radius), paint);
        }
        for (IRadarDataSet set : data.getDataSets()) {
            List<RadarEntry> entries = set.getEntries();
            Path path = polygon(entries.size(), i -> entries.get(i).getValue(), radius);
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize());
            paint.setTypeface(xAxis.getTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                float[] at = point(i, count, max + (max - min) * 0.2f, radius);
                String[] lines = xAxis.getValueFormatter().getFormattedValue(i).split("\n");
                for (int l = 0; l < lines.length; l++) {
                    canvas.drawText(lines[l], at[0], at[1] + l * paint.getFontSpacing(), paint);
                }
            }
        }
    }

    private interface Value { float at(int i); }

    private Path polygon(int count, Value value, float radius) {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float[] p = point(i, count, value.at(i), radius);
            if (i == 0) path.moveTo(p[0], p[1]); else path.lineTo(p[0], p[1]);
        }
        path.close();
        return path;
    }
}
