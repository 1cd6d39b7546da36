/*
 * Contract between the coaching goal bottom sheet and its presenter, which loads objective options
 * and saves one choice, while the view shows options, progress and errors.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.goal

import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.stats.CoachingObjective
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface CoachingGoalMvp {

    interface IView : Mvp.IView {

        fun setCoachingObjectivesOptions(
            objectives: List<CoachingObjective>,
            userCoachingObjective: CoachingObjective?
        )

        fun displayError(error: Error)
        fun closeSheet()
        fun showProgress()
        fun hideProgress()

    }

    interface IPresenter : Mvp.IPresenter<IView> {

        /**
         * selected is the checked radio button id, which the view sets to the option's list index,
         * or -1 when nothing is checked.
         */
        fun saveSelection(selected: Int)
        fun loadData()

    }

}
