/*
 * Declares the contract between the ranking screen and its presenter. The presenter loads rankings
 * and reacts to invite, sharing and "more" taps. The view shows or hides the schools ranking,
 * shows the users ranking, opens the full ranking pages and shows a share dialog.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.ranking

import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiSchoolRanking
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiUserRanking
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

interface SchoolRankingMvp {

    interface IView : Mvp.IView {
        fun showLoading(show: Boolean)
        /**
         * schools and userSchoolPosition fit RankingSchoolsAdapter.setItemList, whose highlight
         * compares the position with each item's raw index.
         */
        fun displaySchoolsRanking(cardInviteHTML: String?, schools: List<ApiSchoolRanking>, userSchoolPosition: Int, cardRankingStateHTML: String?, schoolsCount: Int, rankLabel: String?, rankIndicator: String?)
        fun hideSchoolsRanking()
        fun openFullSchoolsRankingPage()
        fun displayShareDialog(engagementText : String)
        /**
         * topUsersOfSchool, rankInSchool and avatarsMediasMap have the same types as the
         * parameters of RankingUsersAdapter.setItemList.
         */
        fun displayUsersRanking(cardTitleHTML: String?, schoolInstitutName: String?, rankInSchool: Int, totalUsersInSchool: Int, rankLabel: String?, topUsersOfSchool: List<ApiUserRanking>, avatarsMediasMap: Map<String, MediaWithFile?>?, rankIndicator: String?)
        fun openFullUsersRankingPage()
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadSchoolsRanking()
        fun onInviteButtonClicked()
        fun onSnapchatSharingButtonClicked(usersSharing: Boolean)
        /**
         * Called when any row of RankingSchoolsAdapter is tapped.
         */
        fun onMoreSchoolsRankingClicked()
        /**
         * Called when any row of RankingUsersAdapter is tapped.
         */
        fun onMoreUserRankingClicked()
    }

}
