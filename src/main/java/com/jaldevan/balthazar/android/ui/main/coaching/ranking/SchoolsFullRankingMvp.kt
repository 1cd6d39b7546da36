/*
 * Contract for the full ranking screen: the presenter's single load call takes a flag, and it
 * answers through one of the view's two display methods.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.ranking

import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiSchoolRanking
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiUserRanking
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface SchoolsFullRankingMvp {

    interface IView : Mvp.IView {

        fun displaySchoolsRanking(schools: List<ApiSchoolRanking>, userSchoolPosition: Int, cardRankingStateHTML: String?)

        fun displayUsersRanking(
                cardTitleHTML: String?,
                rankInSchool: Int,
                topUsersOfSchool: List<ApiUserRanking>,
                avatarsMediasMap: Map<String, MediaWithFile?>?)
    }

    interface IPresenter : Mvp.IPresenter<IView> {

        /**
         * Even with true, the answer can be displaySchoolsRanking when the ranking holds no top
         * users.
         */
        fun loadData(forUserRanking: Boolean)
    }
}
