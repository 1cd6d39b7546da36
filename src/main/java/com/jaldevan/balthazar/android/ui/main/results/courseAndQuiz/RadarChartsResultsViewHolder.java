/*
 * Draws the radar chart for one results row. Each category becomes one axis whose value is its
 * rounded average score over finished quizzes, on a fixed 0 to 100 scale. Each axis label shows
 * the wrapped category title above its display score. Butter Knife binds the chart view and
 * colours, the constructor then overwrites three colours with theme colours, and initChart applies
 * the fixed styling. update rebuilds the chart data each time the row is bound.
 */
package com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;
import com.jaldevan.balthazar.android.ui.core.views.charts.CustomRadarChart;
import com.jaldevan.balthazar.android.ui.main.results.abstractContent.ContentResultsMvp;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.FlavorUtils;
import com.jaldevan.balthazar.android.utils.WordUtils;

import java.util.ArrayList;
import java.util.List;

public class RadarChartsResultsViewHolder extends BaseListViewHolder<List<CategoryWithIconContentProgression> > {

    private static final int CHART_ANIMATION_MILLISECONDS = 1000;
    /**
     * Titles at least this many characters long are wrapped onto lines of this width.
     */
    public static final int LABEL_WRAP_LENGTH = 12;

    @BindView(R.id.radar_chart_view) CustomRadarChart radarChartView;

    @BindColor(R.color.colorRadarChartWeb) int colorRadarChartWeb;
    @BindColor(R.color.colorRadarChartCircle) int colorRadarChartCircle;
    @BindColor(R.color.colorRadarChartFill) int colorRadarChartFill;
    @BindColor(R.color.colorRadarChartScore) int colorRadarChartScore;

    private final ContentResultsMvp.IPresenter presenter;

    static RadarChartsResultsViewHolder newInstance(Context context, ViewGroup parent, ContentResultsMvp.IPresenter presenter) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_results_radarchart, parent, false);
        return new RadarChartsResultsViewHolder(view, presenter);
    }

    private RadarChartsResultsViewHolder(View root, ContentResultsMvp.IPresenter presenter) {
        super(root);
        this.presenter = presenter;
        // Binding must come first so the theme lookups below replace colours Butter Knife read
        // from resources, with only the web colour kept; initChart must run after both.
        ButterKnife.bind(this, root);
        colorRadarChartCircle = AppThemeManager.INSTANCE.getMainColor();
        colorRadarChartFill = AppThemeManager.INSTANCE.getLighterMainColor();
        colorRadarChartScore = AppThemeManager.INSTANCE.getMainColor();
        initChart();
    }

    private void initChart() {

        radarChartView.getDescription().setEnabled(false);

        radarChartView.setWebLineWidth(1f);
        radarChartView.setWebColor(Color.LTGRAY);
        radarChartView.setWebLineWidthInner(1f);
        radarChartView.setWebColorInner(colorRadarChartWeb);
        radarChartView.setWebAlpha(100);

        radarChartView.setRotationEnabled(false);

        radarChartView.setTouchEnabled(true);

        // The one-second linear animation is started once per view holder, before any data is set.
        radarChartView.animateXY(CHART_ANIMATION_MILLISECONDS, CHART_ANIMATION_MILLISECONDS, Easing.Linear, Easing.Linear);

        radarChartView.setXAxisSubtitleColor(colorRadarChartScore);

        radarChartView.setCircleColor(colorRadarChartCircle);

        Legend l = radarChartView.getLegend();
        l.setEnabled(false);
    }

    @Override
    public void update(int position, List<CategoryWithIconContentProgression> resultCategoryProgression) {
        fillRadarChart(resultCategoryProgression);
    }

    /**
     * The Y axis is pinned to 0 to 100 with its labels hidden, so shapes keep the same scale
     * across rows; invalidate redraws the chart with the new data.
     */
    private void fillRadarChart(List<CategoryWithIconContentProgression> resultCategoryProgression) {
        RadarData data = getDataChart(resultCategoryProgression);
        YAxis yAxis = radarChartView.getYAxis();
        yAxis.setDrawLabels(false);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);
        yAxis.setLabelCount(4);
        radarChartView.setData(data);
        radarChartView.invalidate();
    }

    /**
     * Builds one entry per item in list order and keeps parallel title and score arrays, which the
     * label formatter indexes by axis position.
     */
    private RadarData getDataChart(List<CategoryWithIconContentProgression> items) {

        Context context = itemView.getContext();

        List<IRadarDataSet> dataSets = new ArrayList<>();
        List<RadarEntry> entries = new ArrayList<>();

        final String[] titleArray = new String[items.size()];
        final int[] scoreArray = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {

            CategoryWithIconContentProgression item = items.get(i);
            // Rounded to the nearest whole number, so 72.5 gives 73; the same value feeds both the
            // entry and the label.
            int score = Math.round(item.getAverageScoreQuizFinished());
            titleArray[i] = item.getCategory().getCategory().getTitle();
            entries.add(new RadarEntry(score));
            scoreArray[i] = score;
        }

        RadarDataSet set1 = new RadarDataSet(entries, "");
        set1.setColor(colorRadarChartCircle);
        set1.setFillColor(colorRadarChartFill);
        set1.setFillAlpha(255);
        // The filled area is drawn only on API 21 and above; older devices get the outline only.
        set1.setDrawFilled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        set1.setLineWidth(2f);
        dataSets.add(set1);

        XAxis xAxis = radarChartView.getXAxis();
        xAxis.setTypeface(ResourcesCompat.getFont(context, R.font.avenir_medium));
        xAxis.setTextSize(11f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setTextColor(Color.DKGRAY);
        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float xAxisValue) {
                // The modulo keeps any axis value the chart asks for inside the arrays, so value 7
                // with 5 titles reads index 2.
                String xAxisLabel = titleArray[(int) xAxisValue % titleArray.length];
                if (xAxisLabel != null && xAxisLabel.length() >= LABEL_WRAP_LENGTH) {
                    // wrap text after 12 characters
                    xAxisLabel = WordUtils.wrap(xAxisLabel, LABEL_WRAP_LENGTH, "\n", false, " ");
                    // keep max 2 lines for a chapter title
                    String[] lines = xAxisLabel.split("\n");
                    // A title that wraps to more than two lines keeps its first two lines and ends
                    // with "...".
                    if (lines.length > 2) {
                        xAxisLabel = lines[0] + "\n" + lines[1] + "...";
                    }
                }
                // The score is added on its own line under the title, formatted by
                // FlavorUtils.getDisplayScore.
                return xAxisLabel + "\n" + FlavorUtils.getDisplayScore(scoreArray[(int) xAxisValue % titleArray.length]);
            }
        });
        xAxis.setDrawLimitLinesBehindData(true);

        RadarData data = new RadarData(dataSets);
        data.setValueTextSize(10f);
        data.setDrawValues(false);
        data.setHighlightEnabled(true);

        return data;
    }
}
