/*
 * Butter Knife binding for RadarChartsResultsViewHolder. The constructor looks up the required
 * radar chart view by id and fails if it is missing or of another type. It then reads the four
 * chart colours from resources through the source view's context. unbind clears the chart
 * reference and throws if it is called a second time.
 */
package com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.views.charts.CustomRadarChart;

public class RadarChartsResultsViewHolder_ViewBinding implements Unbinder {
    private RadarChartsResultsViewHolder target;

    public RadarChartsResultsViewHolder_ViewBinding(RadarChartsResultsViewHolder target, View source) {
        this.target = target;

        target.radarChartView = Utils.findRequiredViewAsType(source, R.id.radar_chart_view, "field 'radarChartView'", CustomRadarChart.class);
        Context context = source.getContext();
        target.colorRadarChartWeb = ContextCompat.getColor(context, R.color.colorRadarChartWeb);
        target.colorRadarChartCircle = ContextCompat.getColor(context, R.color.colorRadarChartCircle);
        target.colorRadarChartFill = ContextCompat.getColor(context, R.color.colorRadarChartFill);
        target.colorRadarChartScore = ContextCompat.getColor(context, R.color.colorRadarChartScore);
    }

    @Override
    public void unbind() {
        RadarChartsResultsViewHolder target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.radarChartView = null;
    }
}
