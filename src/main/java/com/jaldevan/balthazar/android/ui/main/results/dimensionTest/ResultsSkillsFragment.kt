/*
 * Shows a quiz post's per-dimension percentage scores either as a radar chart or as a list of
 * progress rows, and renders the post's content in a web view. The choice is made once in
 * onCreateView from the post's dimensionsResultDisplayType, and displayAsRadarChart then decides
 * both which layout is inflated and which branch displayResults takes. onViewCreated hands the
 * post from the arguments bundle to the presenter built in createPresenter. The presenter calls
 * back with displayPostContent, then displayProgress, then displayResults.
 */
package com.jaldevan.balthazar.android.ui.main.results.dimensionTest

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.res.ResourcesCompat
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet
import com.jaldevan.balthazar.android.BaseApplication
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.quiz.Dimension
import com.jaldevan.balthazar.android.ui.core.views.LoaderView
import com.jaldevan.balthazar.android.ui.core.views.charts.CustomRadarChart
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.WordUtils
import kotlin.math.roundToInt

class ResultsSkillsFragment : AbstractMainFragment<ResultsSkillsMvp.IPresenter>(), ResultsSkillsMvp.IView {

    companion object {
        /**
         * Bundle key under which newInstance stores the Post; it is read back in both onCreateView
         * and onViewCreated.
         */
        const val EXTRA_POST = "EXTRA_POST"
        /**
         * Floor for the percentage shown in list rows, so a score of 2 is displayed and drawn as
         * 5%.
         */
        const val MIN_SCORE_TO_DISPLAY = 5

        fun newInstance(post: Post): ResultsSkillsFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_POST, post)
            val resultsSkillsFragment = ResultsSkillsFragment()
            resultsSkillsFragment.arguments = args
            return resultsSkillsFragment
        }
    }

    private var radarChartView: CustomRadarChart? = null
    /**
     * Stays false when there are no arguments or no post, so the list layout is the default.
     */
    private var displayAsRadarChart = false

    override fun createPresenter(): ResultsSkillsMvp.IPresenter {
        return ResultsSkillsPresenter(
                DatasourceFactory.libraryBookContentDatasource(context),
                DatasourceFactory.contentProgressionManager(context),
                DatasourceFactory.analyticsManager(context)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the exact string "radar" selects the chart layout; a null type or a missing post
        // gives the list layout.
        displayAsRadarChart = "radar" == arguments?.getParcelable<Post>(EXTRA_POST)?.dimensionsResultDisplayType
        return if (displayAsRadarChart) {
            inflater.inflate(R.layout.fragment_results_skills_radar, container, false)
        } else {
            inflater.inflate(R.layout.fragment_results_skills, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the presenter is never called, so neither the loader nor any results
        // appear.
        arguments?.also {
            val post = it.getParcelable<Post>(EXTRA_POST)
            presenter.loadResultsForPost(post)
        }
        radarChartView = view.findViewById(R.id.radar_chart_view)
    }

    override fun displayPostContent(content: String) {
        // The content goes in as the second field with an empty first field, and is rendered
        // through the COURSE template.
        val mustacheData = SimpleMustacheData.create("", content)
        view?.findViewById<BalthazarWebView>(R.id.content_web_view)!!.loadMustacheTemplate(BalthazarWebViewTemplate.COURSE, mustacheData)
    }

    override fun displayProgress() {
        view?.findViewById<LoaderView>(R.id.progress)!!.visibility = View.VISIBLE
    }

    override fun displayResults(dimensionsResultMap: Map<Dimension, Float>) {
        // The loader shown by displayProgress is hidden before either display branch runs.
        view?.findViewById<LoaderView>(R.id.progress)!!.visibility = View.GONE
        if (displayAsRadarChart) {
            initRadarChart()
            radarChartView?.data = buildRadarDataChart(dimensionsResultMap)
            radarChartView?.invalidate()
        } else {
            // Old rows are cleared first so that a repeated call does not stack duplicate rows.
            view?.findViewById<LinearLayout>(R.id.group_lines)!!.removeAllViews()
            dimensionsResultMap.forEach { (dimension, value) ->
                initLine(dimension, value.roundToInt(), value * dimension.max / 100f)
            }
        }
    }

    private fun initLine(dimension: Dimension, score: Int, debugScore: Float) {
        // Clamping happens here, so doInitLine always receives a score of at least
        // MIN_SCORE_TO_DISPLAY.
        val line = doInitLine(dimension, Math.max(score, MIN_SCORE_TO_DISPLAY), debugScore)
        view?.findViewById<LinearLayout>(R.id.group_lines)!!.addView(line)
    }

    private fun doInitLine(dimension: Dimension, score: Int, debugScore: Float): ViewGroup {
        // The row is inflated against group_lines for layout params but not attached; initLine
        // adds it.
        val linearLayout = LayoutInflater.from(context).inflate(R.layout.item_course_and_quiz_result_progress, view?.findViewById(R.id.group_lines), false) as ViewGroup

        // Cheat mode appends the raw points and the dimension maximum to the title.
        if (BaseApplication.isCheatMode(context)) {
            linearLayout.findViewById<TextView>(R.id.txt_title).text = "${dimension.name} (${debugScore.toInt()}/${dimension.max})"
        } else {
            linearLayout.findViewById<TextView>(R.id.txt_title).text = dimension.name
        }

        val txtValue = linearLayout.findViewById<TextView>(R.id.txt_value)
        txtValue.text = "$score%"
        txtValue.setTextColor(AppThemeManager.getLighterMainColor())

        val progressBar = linearLayout.findViewById<ProgressBar>(com.facebook.R.id.progress_bar)
        val guideline = linearLayout.findViewById<Guideline>(R.id.guideline)

        progressBar.max = 100
        // Keep the guideline between 3% and 93% of the width
        val min = Math.max(3, score)
        // Worked number: a score of 97 puts the guideline at 0.93, while a score of 40 puts it at
        // 0.40.
        val percent = Math.min(93, min).toFloat() / 100f
        guideline.setGuidelinePercent(percent)

        // The bar uses the unclamped score, so only the guideline is held inside the 3–93% band.
        progressBar.progress = score

        return linearLayout
    }

    /**
     * Styles the chart on every displayResults call and starts a one-second linear animation on
     * both axes.
     */
    private fun initRadarChart() {
        radarChartView?.also { radarChart ->
            radarChart.description.isEnabled = false
            radarChart.webLineWidth = 1f
            radarChart.webColor = Color.LTGRAY
            radarChart.webLineWidthInner = 1f
            radarChart.webColorInner = AppThemeManager.getLighterMainColor()
            radarChart.webAlpha = 100
            radarChart.isRotationEnabled = false
            radarChart.isTouchEnabled = true
            radarChart.animateXY(1000, 1000, Easing.Linear, Easing.Linear)

            radarChart.setXAxisSubtitleColor(AppThemeManager.getMainColor())
            radarChart.setCircleColor(AppThemeManager.getMainColor())

            val legend = radarChart.legend
            legend.isEnabled = false

            val yAxis = radarChart.yAxis

            yAxis.setDrawLabels(false)
            yAxis.axisMinimum = 0f
            // The fixed 0–100 range matches the percentage values, so the outer web ring means
            // 100%.
            yAxis.axisMaximum = 100f
            yAxis.setLabelCount(4)
        }
    }

    /**
     * Builds one filled data set whose entries follow the map's iteration order, so the axis order
     * matches the presenter's highest-first sorting. dimensionNames and scoreNames share indices
     * with the entries, and the x-axis formatter looks labels up by those indices.
     */
    private fun buildRadarDataChart(resultsList: Map<Dimension, Float>): RadarData {
        val iRadarDataSets = arrayListOf<IRadarDataSet>()
        val dataResults = arrayListOf<RadarEntry>()
        val dataMax = arrayListOf<RadarEntry>()
        val dimensionNames = arrayListOf<String>()
        val scoreNames = arrayListOf<Int>()
        val maxScore = 100f

        resultsList.forEach { (dimension, value) ->
            dimensionNames.add(dimension.name)
            scoreNames.add(value.toInt())
            dataResults.add(RadarEntry(value))
            dataMax.add(RadarEntry(maxScore))
        }

        val set1 = RadarDataSet(dataResults, "")
        set1.color = AppThemeManager.getMainColor()
        set1.fillColor = AppThemeManager.getLighterMainColor()
        set1.setFillAlpha(255)
        // The fill is drawn only on Lollipop and later.
        set1.setDrawFilled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        set1.lineWidth = 2f
        iRadarDataSets.add(set1)

        // X Axis
        val xAxis = radarChartView!!.xAxis
        xAxis.typeface = ResourcesCompat.getFont(requireContext(), R.font.avenir_medium)
        xAxis.textSize = 11f
        xAxis.yOffset = 0f
        xAxis.xOffset = 0f
        xAxis.textColor = Color.DKGRAY
        xAxis.valueFormatter = object: ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                // The axis value is used as an index into the names, wrapped with modulo over the
                // list size.
                var title = dimensionNames[index % dimensionNames.size]
                val maxLength = 10
                // Titles of 12 or more characters are wrapped at width 12. If that gives more than
                // two lines, only the first two are kept and "..." is appended.
                if (title.length >= maxLength + 2) {
                    title = WordUtils.wrap(title, maxLength + 2, "\n", false, " ")
                    val splitTile = title.split("\n")
                    if (splitTile.size > 2) {
                        title = splitTile[0] + "\n" + splitTile[1] + "..."
                    }
                }
                // The score is truncated, not rounded, so 62.9 shows as "62%" here but as 63% in a
                // list row.
                return title + "\n" + scoreNames[index % dimensionNames.size] + "%"
            }
        }
        xAxis.setDrawLimitLinesBehindData(true)

        val data = RadarData(iRadarDataSets)
        data.setValueTextSize(10f)
        // Values are not drawn on the chart because each score already appears in its axis label.
        data.setDrawValues(false)
        data.isHighlightEnabled = true
        return data
    }
}
