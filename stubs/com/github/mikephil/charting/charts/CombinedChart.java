// Stand-in for MPAndroidChart 3.1: bars, then lines over them, with x labels along the bottom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws bars, lines and x labels only, without the library's grid, axis lines, y labels or values.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    public CombinedChart(Context context) { super(context); }

    public CombinedChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setHighlightFullBarEnabled(boolean enabled) {}

    @Override
    protected void drawData(Canvas canvas, CombinedData data) {
        computeWindow(data);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        BarData bars = data.getBarData();
        if (bars != null) {
            float half = bars.getBarWidth() / 2;
            for (BarDataSet set : bars.getDataSets()) {
                List<BarEntry> entries = set.getEntries();
                for (int i = 0; i < entries.size(); i++) {
                    Entry e = entries.get(i);
                    paint.setColor(set.getColor(i));
                    canvas.drawRect(px(e.getX() - half), py(e.getY()), px(e.getX() + half), py(Math.max(0f, window[2])), paint);
                }
            }
        }
        if (data.getLineData() != null) {
            paint.setStyle(Paint.Style.STROKE);
            for (LineDataSet set : data.getLineData().getDataSets()) {
                Path path = new Path();
                for (Entry e : set.getEntries()) {
                    if (path.isEmpty()) path.moveTo(px(e.getX()), py(e.getY())); else path.lineTo(px(e.getX()), py(e.getY()));
                }
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth());
                paint.setPathEffect(set.getDashPathEffect());
                canvas.drawPath(path, paint);
            }
        }
        // Labels always go along the bottom, whatever the axis position, with one label per
        // granularity step.
        XAxis xAxis = getXAxis();
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize());
            paint.setTypeface(xAxis.getTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(xAxis.getGranularity(), 1f);
            for (float x = (float) Math.ceil(window[0]); x <= window[1]; x += step) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x).split("\n")[0], px(x), getHeight() - paint.descent(), paint);
            }
        }
    }
}
