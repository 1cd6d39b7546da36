/*
 * Shows a percentage as a two-slice ring chart with a text value next to it. init inflates a
 * layout chosen from XML attributes, finds the PieChart and TextView by id in it and fixes the two
 * slice colours; setValueInt and setValueWithLabel then rebuild the chart data and set the text.
 * Any layout passed in must contain both ids, since the later calls use the found views without a
 * null check.
 */
package com.jaldevan.balthazar.android.ui.core.views.stats;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.utils.AnimateUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgressCorrectLayout extends ConstraintLayout {

    private PieChart pieChart;
    private TextView txtValue;
    private int colorCorrect;
    private int colorIncorrect;


    public ProgressCorrectLayout(Context context) {
        super(context);
        init(null);
    }

    public ProgressCorrectLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProgressCorrectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    private void init(@Nullable AttributeSet attrs) {

        // Resource defaults, kept when the view is built in code without attributes.
        colorCorrect = ContextCompat.getColor(getContext(),R.color.colorProgressCorrect);
        colorIncorrect = ContextCompat.getColor(getContext(),R.color.colorProgressIncorrect);

        if (attrs != null) {

            // The TypedArray holds pooled memory and is released by recycle further down once all
            // five attributes are read.
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.ProgressCorrectLayout);

            // styleable indices: 0 correct color, 1 incorrect color, 2 layout, 3 small style, 4 text appearance
            boolean isSmall = a.getBoolean(3, false);
            int layout = a.getResourceId(2, 0);
            // A custom layout attribute wins; only when it is absent does the small flag choose
            // between the two built-in layouts.
            if(layout == 0){
                if(isSmall){
                    LayoutInflater.from(getContext()).inflate(R.layout.layout_piechart_with_value_small, this, true);
                }else{
                    LayoutInflater.from(getContext()).inflate(R.layout.layout_piechart_with_value, this, true);
                }
            }else{
                LayoutInflater.from(getContext()).inflate(layout, this, true);
            }

            // These lookups run after inflation, because the views only exist once the chosen
            // layout is attached to this view.
            pieChart = findViewById(R.id.pie_chart);
            txtValue = findViewById(R.id.quiz_results_score_correct_answer_percent_textview);

                // Falls back to the same resource colour, so an unset attribute leaves
                // colorCorrect unchanged.
                colorCorrect = a.getColor(0, ContextCompat.getColor(getContext(),R.color.colorProgressCorrect));

                colorIncorrect = a.getColor(1, ContextCompat.getColor(getContext(),R.color.colorProgressIncorrect));
                int textAppearance = a.getResourceId(4,0);
                // A zero id means no text appearance was given, and the TextView keeps the
                // layout's own style.
                if(textAppearance > 0){
                    TextViewCompat.setTextAppearance(txtValue, textAppearance);
                }
            a.recycle();

        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_piechart_with_value, this, true);
            pieChart = findViewById(R.id.pie_chart);
            txtValue = findViewById(R.id.quiz_results_score_correct_answer_percent_textview);
        }

        // Shown until the first set call supplies data.
        pieChart.setNoDataText("...");
    }

    public void setValueInt(int value){
        // A negative value draws an empty ring (0 versus 100) and shows a dash instead of the
        // formatted percentage.
        if (value >= 0) {
            setPieChartData(value);
            txtValue.setText(getContext().getString(R.string.courseAndQuiz_quizResult_correctAnswers_percent_text, String.valueOf(value) ));
        } else {
            setPieChartData(0);
            txtValue.setText("-");
        }
    }
    public void setValueWithLabel(int value, String label){
        if (value >= 0) {
            setPieChartData(value);
        } else {
            setPieChartData(0);
        }
        // The label is set even for negative values, where only the chart is clamped to 0.
        txtValue.setText(label);
    }

    private void setPieChartData(int value) {

        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(value));
        // The two slices sum to 100, so value is read as a percentage: 75 gives slices of 75 and
        // 25.
        entries.add(new PieEntry(100 - value));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(0);
        dataSet.setSelectionShift(0f);

        List<Integer> colors = new ArrayList<>();
        // Forcing alpha to 255 makes both slices opaque whatever alpha the colour resources carry.
        colors.add(ColorTemplate.colorWithAlpha(colorCorrect, 255));
        colors.add(ColorTemplate.colorWithAlpha(colorIncorrect, 255));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // A text size of 0 keeps slice values from being drawn on the ring.
        data.setValueTextSize(0);


        // The animation lasts at least 800 ms, longer if the helper returns more for counting from
        // 0 to value.
        int durationAnimation = Math.max(800, AnimateUtils.getTextValueAnimationDurationMillis(0, value));
        pieChart.animateX(durationAnimation);
        pieChart.animateY(durationAnimation);
        pieChart.setDrawEntryLabels(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setData(data);
        // A hole radius of 91 percent leaves only a thin outer band visible, turning the pie into
        // a ring.
        pieChart.setHoleRadius(91f);

        // Highlights the first slice; with the selection shift set to 0 above, the highlighted
        // slice stays in place instead of sliding outward.
        pieChart.highlightValue(0,0);

        pieChart.invalidate();
    }

}
