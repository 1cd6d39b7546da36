/*
 * Picks a random subject for the checked radio option: the id selects one of three arrays, and one
 * element drawn at random is pushed to the attached view, if there is one.
 */
package com.jaldevan.balthazar.android.ui.oral.video.subject

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter

import java.util.Random

class OralSubjectChoicePresenter(private val analyticsManager: IAnalyticsManager) : BasePresenter<OralSubjectChoiceMvp.IView>(), OralSubjectChoiceMvp.IPresenter {

    override fun onSubjectGroupSelected(currentCheckedId: Int,
                                        subjects0List: Array<String>,
                                        subject1List: Array<String>,
                                        subject2List: Array<String>) {

        // option_2 maps to the second array, option_3 to the third, and any other id falls back to
        // the first array.
        val usedSubjectList = when (currentCheckedId) {
            R.id.option_2 -> subject1List
            R.id.option_3 -> subject2List
            else -> subjects0List
        }

        // The index lies in [0, size), so an empty array makes nextInt throw.
        val randomPosition = Random().nextInt(usedSubjectList.size)

        view?.displaySubject(usedSubjectList[randomPosition])
    }
}
