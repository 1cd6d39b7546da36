// Stand-in for MPAndroidChart 3.1: slices in proportion to their values, clockwise from the top,
// around a hole of holeRadius percent.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Draws only slices and the white hole; entry labels, values, center text and the translucent ring
 * around the hole are not drawn.
 */
public class PieChart extends PieRadarChartBase<PieData> {
    private float holeRadius = 50f;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDrawEntryLabels(boolean enabled) {}
    public float getHoleRadius() { return holeRadius; }
    public void setHoleRadius(float percent) { holeRadius = percent; }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        paint.setStyle(Paint.Style.FILL);
        for (PieDataSet set : data.getDataSets()) {
            List<PieEntry> entries = set.getEntries();
            float total = 0f;
            for (PieEntry e : entries) total += Math.max(0f, e.getValue());
            float angle = 270f;
            for (int i = 0; total > 0 && i < entries.size(); i++) {
                float sweep = Math.max(0f, entries.get(i).getValue()) / total * 360f;
                paint.setColor(set.getColor(i));
                canvas.drawArc(cx - r, cy - r, cx + r, cy + r, angle, sweep, true, paint);
                angle += sweep;
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
    }
}
