/*
 * This is the contract between the coaching results screen and its presenter. The view asks the
 * presenter to load results and reports taps on the top and flop cards. The presenter decides
 * which result sections the view shows or hides and which quiz screen opens.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.results

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.Quiz
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface CoachingResultsMvp {

    interface IPresenter : Mvp.IPresenter<IView> {

        fun loadResults()
        fun onCardTopFlopClicked(chapter: CategoryWithIconContentProgression)
    }

    interface IView : Mvp.IView {

        fun hideRadarChartsCard()
        /**
         * Each outer key becomes one radar row. Each inner value becomes one chart, and the view
         * does not read the inner String keys.
         */
        fun displayRadarChartsResults(allResults: Map<Category, Map<String, CategoryWithIconContentProgression>>)
        fun displayGlobalScore(globalScore: Float)
        fun hideTopAndFlopCard()
        fun displayTopAndFlopCard(top: CategoryWithIconContentProgression, flop: CategoryWithIconContentProgression)

        fun openQuizPage(parentCategory: Category)
        fun openAnnalsQuizPage(parentCategory: Category, quiz: Quiz?)
    }
}
