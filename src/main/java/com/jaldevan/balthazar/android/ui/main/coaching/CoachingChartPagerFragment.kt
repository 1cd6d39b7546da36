/*
 * Draws a scrollable combined bar-and-line chart of study minutes from a CoachingStatsResult
 * passed in through the fragment arguments. newInstance stores the result in a Bundle.
 * onViewCreated resolves the three colors and only then reads the result back, so the colors are
 * set before displayBarCharts and generateStudyTimeBarData use them. displayBarCharts builds the x
 * labels for the periodicity, styles both axes and scales the y axis to the larger of the tallest
 * bar and the highest goal. It then combines the bars with a dashed goal line for weekly results,
 * and drawObjectiveLegend fills the legend text view.
 */
package com.jaldevan.balthazar.android.ui.main.coaching

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.stats.EnumStatPeriodicity
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.views.charts.YMarkerView
import com.jaldevan.balthazar.android.utils.UIUtils
import com.jaldevan.balthazar.android.utils.WordUtils
import kotlinx.android.synthetic.main.item_pager_combined_charts.*
import org.joda.time.LocalDateTime
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

class CoachingChartPagerFragment : Fragment() {

    /**
     * Resolved from color resources in onViewCreated and 0 until then, so the bar colors are only
     * correct when the chart is built after that point.
     */
    private var colorGoalReached: Int = 0
    private var colorGoalNotReached: Int = 0
    private var colorChartBackground: Int = 0

    /**
     * Each formatter follows the device locale and is used only to build the x-axis labels in
     * displayBarCharts.
     */
    private val monthFormat = SimpleDateFormat("MMM", Locale.getDefault())
    private val dayOfWeekFormat = SimpleDateFormat("EEE", Locale.getDefault())
    private val dayFormat = SimpleDateFormat("dd/MM", Locale.getDefault())


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.item_pager_combined_charts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        colorGoalReached = ContextCompat.getColor(requireContext(), R.color.colorProgressCorrect)
        colorGoalNotReached = ContextCompat.getColor(requireContext(), R.color.colorProgressIncorrect)
        colorChartBackground = ContextCompat.getColor(requireContext(), R.color.pale_grey)
        // Without this argument nothing is configured and the inflated layout stays as it is.
        val coachingStatsResult = arguments?.getParcelable<CoachingStatsResult>(EXTRA_RESULT) as CoachingStatsResult?
        if (coachingStatsResult != null) {
            this.displayBarCharts(coachingStatsResult)
        }
    }

    private fun displayBarCharts(result: CoachingStatsResult) {
        val baseTypeface: Typeface? = ResourcesCompat.getFont(requireContext(), R.font.avenir_heavy)

        val barEntries = mutableListOf<BarEntry>()
        val listDateLabel = mutableListOf<String>()

        // yValues is read by the same index as xValues, so it must hold at least as many entries.
        // Each index becomes a bar at x = index and at most one label. A periodicity other than
        // WEEK, MONTH or DAY adds no label, and the x formatter then falls back to the raw number.
        result.xValues
                .forEachIndexed { index, date ->
            val minutesValue = result.yValues[index].toInt()
            barEntries.add(BarEntry(index.toFloat(), minutesValue.toFloat()))

            when {
                // Week labels put the short week unit above the Joda week-of-weekyear number, on
                // two lines.
                EnumStatPeriodicity.WEEK == result.periodicity -> listDateLabel.add("${getString(R.string.common_unit_time_week_short)}\n${LocalDateTime.fromDateFields(date).weekOfWeekyear}")
                EnumStatPeriodicity.MONTH == result.periodicity -> listDateLabel.add(WordUtils.upperCaseFirstLetters(monthFormat.format(date)))
                EnumStatPeriodicity.DAY == result.periodicity -> {
                    // Dots are removed from the abbreviated day name and the rest is cut to two
                    // characters, so "Mon" becomes "Mo". It is then passed to WordUtils.capitalize
                    // and placed above the dd/MM date.
                    var dayOfWeek = dayOfWeekFormat.format(date).replace(".", "")
                    if (dayOfWeek.length > 2) {
                        dayOfWeek = dayOfWeek.substring(startIndex = 0, endIndex = 2)
                    }
                    val dayOfWeekShort = WordUtils.capitalize(dayOfWeek)
                    listDateLabel.add("${dayOfWeekShort}\n${dayFormat.format(date)}")
                }
            }
        }

        // The highest goal, truncated to whole minutes. It is 0 when there are no goals, so it
        // then never raises the axis maximum.
        val objectiveValue = if (result.goalValues.isNotEmpty()) Collections.max(result.goalValues).toInt() else 0

        // FORMAT X AXIS
        val xAxis = combined_chart.xAxis
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Only whole x values that fall inside listDateLabel get a label. With five
                // labels, 2.0 gives listDateLabel[2], while 2.5 or 7.0 are printed as numbers.
                if (value == Math.round(value).toFloat() && Math.round(value) < listDateLabel.size) {
                    return try {
                        listDateLabel[Math.round(value)]
                    } catch (exception: Exception) {
                        Timber.e("Could not get X label for value")
                        value.toString()
                    }
                }
                return value.toString()
            }
        }
        xAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.greyish_4))
        xAxis.textSize = 9f
        xAxis.typeface = baseTypeface

        // FORMAT Y AXIS
        val yAxis = combined_chart.axisLeft
        yAxis.setDrawGridLines(true)
        yAxis.setDrawZeroLine(false)
        yAxis.setDrawAxisLine(false)
        yAxis.zeroLineColor = Color.TRANSPARENT
        yAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.greyish_4))
        yAxis.textSize = 9f
        yAxis.gridColor = colorChartBackground
        // Bars start at zero minutes, and the maximum is set further down from the data.
        yAxis.axisMinimum = 0f
        yAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return "${Math.round(value)} ${getString(R.string.common_unit_time_min_short)}"
            }
        }
        yAxis.typeface = baseTypeface


        // ADJUST CHART MAX VALUE
        var maxBarValue = 0
        for (yValue in result.yValues) {
            if (yValue.toInt() > maxBarValue) {
                maxBarValue = yValue.toInt()
            }
        }
        // Adds two minutes of headroom above the taller of the bars and the goal. Bars peaking at
        // 45 with a goal of 60 give an axis maximum of 62.
        val maxAxisValue = Math.max(maxBarValue, objectiveValue)
        yAxis.axisMaximum = (maxAxisValue + 2).toFloat()

        // RIGHT AXIS
        combined_chart.axisRight.isEnabled = false

        // BAR DISPLAY AND OBJECTIVE LINE DISPLAY
        val chartData = CombinedData()
        chartData.setData(generateStudyTimeBarData(result))
        // The goal line is added only for weekly results with at least one positive goal. Other
        // periodicities show bars alone.
        if (EnumStatPeriodicity.WEEK == result.periodicity) {
            if (result.goalValues.any { it > 0 })
                chartData.setData(generateGoalLineData(result))
        }

        combined_chart.data = chartData
        combined_chart.legend.isEnabled = false
        combined_chart.description.isEnabled = false
        combined_chart.setHighlightFullBarEnabled(false)
        combined_chart.setDragEnabled(true)
        combined_chart.setScaleEnabled(false)
        combined_chart.setPinchZoom(false)
        chartData.setValueTypeface(baseTypeface)
        combined_chart.animateY(2000)
        // Half a unit of margin on each side keeps the first and last bars, which are centered on
        // whole x values, from being cut at the chart edges.
        xAxis.axisMaximum = chartData.xMax + 0.5f
        combined_chart.xAxis.spaceMin = 0.5f
        combined_chart.invalidate()

        // AUTHORIZE VALUE CLICK
        val data = combined_chart.data as CombinedData
        data.setHighlightEnabled(true)

        // Y MARKER (ON VALUE CLICK)
        val yHighlightMarker = YMarkerView(context, combined_chart.axisLeft.valueFormatter)
        combined_chart.marker = yHighlightMarker

        // At most seven bars are in view at once and dragging reveals the others. The view starts
        // scrolled to the bar with the last index.
        combined_chart.setVisibleXRangeMaximum(MAX_VISIBLE_BARS.toFloat())
        if (barEntries.isNotEmpty()) {
            combined_chart.moveViewToX(barEntries[barEntries.size - 1].x)
        }

        drawObjectiveLegend(result)
    }

    private fun drawObjectiveLegend(result: CoachingStatsResult) {
        // The legend is filled only when a weekly objective is set. Otherwise txt_legend keeps its
        // layout contents.
        if (context != null && result.currentObjectiveMinutesPerWeek > 0) {
            val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.shape_dashed_line)
            // setCompoundDrawables draws with the drawable's own bounds, so a size of 25 by 4 dp
            // is set first.
            drawable?.setBounds(0, 0, UIUtils.dpToPx(context, 25), UIUtils.dpToPx(context, 4))
            txt_legend.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            txt_legend.setCompoundDrawables(drawable, null, null, null)
            // When a label is present it follows the title after a colon; otherwise only the title
            // is shown.
            if (!TextUtils.isEmpty(result.currentObjectiveLabel)) {
                txt_legend.text = "${getString(R.string.coachingScreen_goalSheet_title_text)} : ${result.currentObjectiveLabel}"
            } else {
                txt_legend.text = getString(R.string.coachingScreen_goalSheet_title_text)
            }
        }
    }

    private fun generateStudyTimeBarData(result: CoachingStatsResult): BarData {
        val barEntries = mutableListOf<BarEntry>()
        val barColors = mutableListOf<Int>()
        // Colors are added in the same order as the entries, one per bar. A bar gets the
        // not-reached color when there is no goal at its index. It also gets it when its minutes
        // are below that goal, the periodicity is neither DAY nor MONTH, and the objective is at
        // least one minute. For example, WEEK with 45 minutes against a goal of 60 is not reached,
        // while DAY with the same numbers counts as reached.
        result.xValues
                .forEachIndexed { index, _ ->
                    val minutesValue = result.yValues[index].toInt()
                    if (index <= result.goalValues.lastIndex) {
                        if (minutesValue < result.goalValues[index].toInt() &&
                                EnumStatPeriodicity.DAY != result.periodicity && EnumStatPeriodicity.MONTH != result.periodicity &&
                                result.currentObjectiveMinutesPerWeek >= 1) {
                            barColors.add(colorGoalNotReached)
                        } else {
                            barColors.add(colorGoalReached)
                        }
                    } else {
                        barColors.add(colorGoalNotReached)
                    }
                    barEntries.add(BarEntry(index.toFloat(), minutesValue.toFloat()))
                }

        val dataSet = BarDataSet(barEntries, "")

        // Zero alpha and color mean a tapped bar shows no overlay, so only the marker appears.
        dataSet.setHighLightAlpha(0)
        dataSet.highLightColor = 0

        val data = BarData(dataSet)
        dataSet.colors = barColors
        dataSet.setDrawValues(false)

        data.barWidth = .3f
        // Fewer than seven bars are made proportionally thinner, so three bars give 0.3 × 3 / 7 ≈
        // 0.129 of an x unit.
        if(barEntries.size>=7)
            data.barWidth = .3f
        else{
            data.barWidth = (.3f * barEntries.size /7)
        }

        return data
    }

    private fun generateGoalLineData(result: CoachingStatsResult): LineData {
        val lineColor = Color.parseColor(COLOR_GOAL_LINE)
        val data = LineData()
        val lineEntries: MutableList<Entry> = mutableListOf()

        // One point per goal at the same x index as the bars, so goal i lines up with bar i.
        result.goalValues.forEachIndexed { index, value ->
            val goalValuePoint: Int = value.toInt()
            lineEntries.add(Entry(index.toFloat(), goalValuePoint.toFloat()))
        }

        val dataSet = LineDataSet(lineEntries, "")
        dataSet.color = lineColor
        dataSet.lineWidth = 1f
        dataSet.enableDashedLine(12f, 6f, 0f)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        dataSet.fillColor = lineColor
        dataSet.valueTextSize = 9f
        dataSet.valueTextColor = lineColor
        dataSet.highlightLineWidth = 0f
        dataSet.setDrawHighlightIndicators(false)
        // Bound to the left axis so the line shares the minute scale of the bars. Circles, values
        // and highlight indicators are switched off so only the dashed curve shows.
        dataSet.axisDependency = YAxis.AxisDependency.LEFT
        dataSet.circleColors = listOf(lineColor)
        dataSet.setDrawCircles(false)
        dataSet.setDrawCircleHole(false)

        data.addDataSet(dataSet)
        data.setDrawValues(false)
        return data
    }

    companion object {
        private const val EXTRA_RESULT = "EXTRA_RESULT"
        private const val MAX_VISIBLE_BARS = 7
        private const val COLOR_GOAL_LINE = "#707070"

        /**
         * The result travels in the arguments Bundle, which the system restores when it recreates
         * the fragment. onViewCreated reads it back under EXTRA_RESULT.
         */
        fun newInstance(coachingStatsResult: CoachingStatsResult): CoachingChartPagerFragment {
            val arguments = Bundle()
            arguments.putParcelable(EXTRA_RESULT, coachingStatsResult)
            val fragment = CoachingChartPagerFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
