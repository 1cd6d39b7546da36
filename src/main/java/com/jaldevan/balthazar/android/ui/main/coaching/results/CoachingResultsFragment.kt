/*
 * Shows a learner's coaching results: one row of radar charts per category, a pair of top and flop
 * cards, and a global score passed up to the parent fragment. createPresenter builds the
 * presenter, and onStart asks it to load. The presenter then calls the IView methods here to fill
 * or hide each section. Each radar row pages its charts horizontally, and separateAndDisplayData
 * and doSeparateData choose how many charts go on each page. Tapping a top or flop card goes back
 * to the presenter through onCardTopFlopClicked.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.results

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.CirclePagerItemDecoration
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.results.courseAndQuiz.RadarChartsResultsAdapter
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.CalculationUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils

class CoachingResultsFragment : BaseMvpFragment<CoachingResultsMvp.IPresenter>(), CoachingResultsMvp.IView {

    companion object {
        /**
         * Target number of charts per page. Every page size chosen in separateAndDisplayData and
         * doSeparateData is derived from this value.
         */
        private const val CHARTS_IDEAL_MAX_SIZE = 8

        fun newInstance() : CoachingResultsFragment {
            return CoachingResultsFragment()
        }
    }

    /**
     * Implemented by the parent fragment to receive the global score. onViewCreated looks for it.
     */
    interface CoachingResultsFragmentListener {
        fun onGlobalScoreReady(globalScore: Float)
    }

    /**
     * Holds the decoration most recently created by separateAndDisplayData. All radar rows share
     * this one field.
     */
    private var circlePagerItemDecoration: CirclePagerItemDecoration? = null
    private var listener: CoachingResultsFragmentListener? = null

    override fun createPresenter(): CoachingResultsMvp.IPresenter {
        val contentProgressionManager = DatasourceFactory.contentProgressionManager(requireContext())
        val libraryBookContentDatasource = DatasourceFactory.libraryBookContentDatasource(requireContext())
        val libraryBookManager = DatasourceFactory.libraryBookManager(requireContext())
        // The presenter receives the three datasources and this boolean resource flag as they are.
        val isMainContentSchoolYear = resources.getBoolean(R.bool.isMainContentIsSchoolYear)
        return CoachingResultsPresenter(contentProgressionManager, libraryBookContentDatasource,
                libraryBookManager, isMainContentSchoolYear)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coaching_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is set only when the parent fragment implements the interface. Otherwise
        // displayGlobalScore has no effect.
        parentFragment?.let { parent ->
            if (parent is CoachingResultsFragmentListener) {
                this.listener = parent
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs each time the fragment starts, so the results are loaded again after every
        // stop and start.
        presenter?.loadResults()
    }

    override fun hideRadarChartsCard() {
        // view!! throws if the presenter calls this before the view exists or after it is
        // destroyed. The same holds for every view!! below.
        view!!.findViewById<TextView>(R.id.txt_section_results).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.card_radar_charts).visibility = View.GONE
    }

    override fun displayRadarChartsResults(allResults: Map<Category, Map<String, CategoryWithIconContentProgression>>) {
        view!!.findViewById<TextView>(R.id.txt_section_results).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.card_radar_charts).visibility = View.VISIBLE
        // Clearing the container first stops a reload in onStart from stacking duplicate rows.
        view!!.findViewById<LinearLayout>(R.id.card_radar_charts).removeAllViews()

        for ((key, value) in allResults) {
            // A category title is shown only when the map holds more than one category.
            setupRadarChart(key, value, allResults.size > 1)
        }
    }

    /**
     * Inflates one row with its own horizontal RecyclerView of chart pages and appends it to the
     * radar card. Each inner list handed to the adapter is one page.
     */
    private fun setupRadarChart(category: Category?, results: Map<String, CategoryWithIconContentProgression>, showTitle: Boolean) {
        val adapter = RadarChartsResultsAdapter(null)
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val layoutInflater= LayoutInflater.from(this.context)
        // The row is inflated against the container to get layout parameters, but it is not
        // attached. It is added at the end of this method, after its content is set.
        val itemView = layoutInflater.inflate(R.layout.item_coaching_radar_results, this.view?.findViewById<ViewGroup>(R.id.card_radar_charts), false) as ViewGroup

        val recyclerViewCharts = itemView.findViewById<RecyclerView>(R.id.recycler_view_charts)
        recyclerViewCharts.adapter = adapter
        recyclerViewCharts.layoutManager = layoutManager
        recyclerViewCharts.isNestedScrollingEnabled = false

        separateAndDisplayData(recyclerViewCharts, adapter, results.values.toList())
        adapter.notifyDataSetChanged()

        val txtResultType = itemView.findViewById<TextView>(R.id.txt_results_type)
        if (showTitle) {
            txtResultType.visibility = View.VISIBLE
            txtResultType.text = category?.title ?: ""
        } else {
            txtResultType.visibility = View.GONE
        }

        view!!.findViewById<LinearLayout>(R.id.card_radar_charts).addView(itemView)
    }

    private fun separateAndDisplayData(recyclerView: RecyclerView, chartsAdapter: RadarChartsResultsAdapter, items: List<CategoryWithIconContentProgression>) {
        val itemList = mutableListOf<List<CategoryWithIconContentProgression>>()
        val chartsNumber = items.size

        // Below eight charts everything fits on one page. Otherwise the remainder modulo 8 picks a
        // split size for doSeparateData. For example, 10 gives 5+5, 11 gives 6+5, 12 gives 7+5 and
        // 13 gives 8+5.
        val remainder = chartsNumber % CHARTS_IDEAL_MAX_SIZE

        // Less than 8 charts, display in one page
        if (chartsNumber < CHARTS_IDEAL_MAX_SIZE) {
            itemList.add(items)
        } else {
            // Test leftover and choose the display suite
            when(remainder) {
                0 -> doSeparateData(CHARTS_IDEAL_MAX_SIZE, items, itemList)
                // A remainder of 1 passes 9. doSeparateData then keeps 9 items on one page, and 17
                // items become 9+8.
                1 -> doSeparateData(CHARTS_IDEAL_MAX_SIZE + 1, items, itemList)
                2 -> doSeparateData(CHARTS_IDEAL_MAX_SIZE - 3, items, itemList)
                3 -> doSeparateData(CHARTS_IDEAL_MAX_SIZE - 2, items, itemList)
                4 -> doSeparateData(CHARTS_IDEAL_MAX_SIZE - 1, items, itemList)
                else -> doSeparateData(CHARTS_IDEAL_MAX_SIZE, items, itemList)
            }
        }

        chartsAdapter.setItemList(itemList)

        // Page dots are added only when there is more than one page. Otherwise the decoration
        // stored in the shared field is removed from this list.
        if (itemList.size > 1) {
            circlePagerItemDecoration = CirclePagerItemDecoration(AppThemeManager.getMainColor(), Color.LTGRAY)
            circlePagerItemDecoration?.let {
                recyclerView.addItemDecoration(it)
            }
        } else {
            circlePagerItemDecoration?.let {
                recyclerView.removeItemDecoration(it)
            }
        }
    }

    // Separate pages in groups of 8 charts
    // Or separate chart list in two with the number of items in the first part given in parameter
    private fun doSeparateData(percentage: Int, items: List<CategoryWithIconContentProgression>, result: MutableList<List<CategoryWithIconContentProgression>>): MutableList<List<CategoryWithIconContentProgression>> {
        // This is a fractional page count. For example, 12 items give 1.5 and 16 items give
        // exactly 2.
        val maxPage = items.size / CHARTS_IDEAL_MAX_SIZE.toFloat()
        val allSize = items.size

        // Only 8 elements or one more, only one card
        if (maxPage <= 1 || allSize == CHARTS_IDEAL_MAX_SIZE + 1) {
            result.add(items)
        } else if (maxPage <= 2 || allSize == (2 * CHARTS_IDEAL_MAX_SIZE) + 1) { // up to 16 elements or one more, two card pages split after the given number of items
            // The first page takes percentage items and the second page takes the rest. For
            // example, 10 items with percentage 5 become 5+5.
            result.add(items.subList(0, percentage))
            result.add(items.subList(percentage, allSize))
        } else if (maxPage > 2) { // More than 2 pages: 8 items, then the given number of items, then the rest
            // The result never has more than three pages. For example, 18 items become 8+5+5 and
            // 25 items become 8+9+8. From 32 items on, the third page holds everything left, so 32
            // items become 8+8+16.
            result.add(items.subList(0, CHARTS_IDEAL_MAX_SIZE))
            result.add(items.subList(CHARTS_IDEAL_MAX_SIZE, CHARTS_IDEAL_MAX_SIZE + percentage))
            result.add(items.subList(CHARTS_IDEAL_MAX_SIZE + percentage, allSize))
        }

        return result
    }

    /**
     * This forwards the score only to the listener found in onViewCreated.
     */
    override fun displayGlobalScore(globalScore: Float) {
        listener?.onGlobalScoreReady(globalScore)
    }

    override fun hideTopAndFlopCard() {
        view!!.findViewById<TextView>(R.id.txt_section_top_flop).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.card_top_flop).visibility = View.GONE
    }

    override fun displayTopAndFlopCard(top: CategoryWithIconContentProgression, flop: CategoryWithIconContentProgression) {
        view!!.findViewById<TextView>(R.id.txt_section_top_flop).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.card_top_flop).visibility = View.VISIBLE

        // The flop card is filled before the top card. A missing card view throws a
        // NullPointerException.
        setupCardTopFlop(view?.findViewById(R.id.card_flop)?: throw NullPointerException(), flop,
                R.drawable.ic_flop,
                getString(R.string.resultsScreen_courseAndQuiz_flop_card_title_text),
                getString(R.string.resultsScreen_courseAndQuiz_flop_card_subtitle_text))

        setupCardTopFlop(view?.findViewById(R.id.card_top)?: throw NullPointerException(), top,
        R.drawable.ic_top,
                getString(R.string.resultsScreen_courseAndQuiz_top_card_title_text),
                getString(R.string.resultsScreen_courseAndQuiz_top_card_subtitle_text))
    }

    override fun openQuizPage(parentCategory: Category) {
        // No specific quiz is passed here, unlike openAnnalsQuizPage, which forwards the chosen
        // quiz.
        startActivity(QuizActivity.getQuizStartingIntent(requireContext(), parentCategory, null))
    }

    override fun openAnnalsQuizPage(parentCategory: Category, quiz: Quiz?) {
        QuizActivity.startAnnalQuiz(requireContext(), parentCategory, quiz)
    }

    private fun setupCardTopFlop(card: ViewGroup, chapter: CategoryWithIconContentProgression, iconResId: Int, title: String, subtitle: String) {
        card.findViewById<ImageView>(R.id.icon).setImageResource(iconResId)

        val disciplineNameView = card.findViewById<TextView>(R.id.txt_discipline_name)
        // An annals chapter with a parent category is labelled as the parent title, a colon, a
        // line break, and then the chapter title.
        if (ContentType.ANNALS == chapter.getContentType() && chapter.parentCategory != null) {
            disciplineNameView.text = StringBuilder().append(chapter.parentCategory?.title).append(":\n").append(chapter.category?.category?.title).toString()
        } else {
            // Every other chapter must have a category and an inner category, or this line throws.
            disciplineNameView.text = chapter.category!!.category!!.title
        }

        // The raw score comes from the correct and total content counts. It is converted to Float
        // and formatted by FlavorUtils before it goes into the score string.
        card.findViewById<TextView>(R.id.txt_score).text = getString(R.string.courseAndQuiz_quizChapterListScreen_score_text,
                FlavorUtils.getDisplayScore(CalculationUtils.getScore(chapter.numberOfContentCorrect, chapter.numberOfContentTotal).toFloat()))
        // The tap is passed to the presenter with the chapter shown on this card.
        card.setOnClickListener {  presenter?.onCardTopFlopClicked(chapter) }
    }
}
