/*
 * Shows a list of school rankings, each row with a rank icon, a numbered name and a line of member
 * statistics, and highlights the row whose index equals the rank given with the list. setItemList
 * stores that rank and then hands the list to BaseListAdapter. onCreateViewHolder copies the rank
 * and the presenter into each new holder, and onBindViewHolder passes the item at the position to
 * the holder's update. Tapping a row asks the presenter to open the full schools ranking.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.ranking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiSchoolRanking
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_school_ranking.view.*

class RankingSchoolsAdapter(private val presenter: SchoolRankingMvp.IPresenter?) : BaseListAdapter<BaseListViewHolder<ApiSchoolRanking>, ApiSchoolRanking>() {
    // Index of the school to highlight, and -1 until setItemList is called. It is read only when a
    // holder is created, so holders made before a later setItemList keep the value they were
    // given.
    private var rank: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<ApiSchoolRanking> {
        return ApiSchoolRankingViewHolder.newInstance(parent.context, parent, rank, presenter)
    }

    override fun onBindViewHolder(holder: BaseListViewHolder<ApiSchoolRanking>, position: Int) {
        holder.update(position, getItemAt(position))
    }

    fun setItemList(topUsersOfSchool: List<ApiSchoolRanking>, userSchoolRank: Int) {
        this.rank = userSchoolRank;
        super.setItemList(topUsersOfSchool);
    }

    private class ApiSchoolRankingViewHolder private constructor(override val containerView: View, private val rank: Int, val presenter: SchoolRankingMvp.IPresenter?) : BaseListViewHolder<ApiSchoolRanking>(containerView), LayoutContainer {
        override fun update(position: Int, item: ApiSchoolRanking?) {
            val context = containerView.icon_ranking.context
            item?.let {
                // The icon resource name uses the one-based position: index 0 gives ic_ranking_1
                // and index 4 gives ic_ranking_5.
                containerView.icon_ranking.setImageResource(UIUtils.getDrawableByResourceName(containerView.context, "ic_ranking_" + (item.index + 1)))
                // The first line reads like "1. name". The percentage is printed with a comma as
                // the decimal separator, so 12.5 becomes 12,5, followed by the member and student
                // counts.
                containerView.txt_name.text = (item.index + 1).toString() + ". " + item.name + "\n" +
                    context.getString(R.string.ranking_numberOfStudentsRanking_numberOfStudents,
                        item.percentMember.toString().replace(".", ","),
                        item.numberMember,
                        item.numberStudent
                    )

                // The comparison uses the raw index, not the displayed position, so rank must be
                // on the same scale as item.index. The else branch restores the grey colour and
                // medium font, which a recycled row needs after it has been highlighted.
                if (rank == item.index) {
                    containerView.txt_name.setTextColor(AppThemeManager.getMainColor())
                    containerView.txt_name.typeface = ResourcesCompat.getFont(context, R.font.avenir_heavy)
                } else {
                    containerView.txt_name.setTextColor(ContextCompat.getColor(containerView.context, R.color.warm_grey_7))
                    containerView.txt_name.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
                }
            }
            // The listener is set even when item is null, and every row opens the same full
            // ranking whichever school was tapped.
            containerView.setOnClickListener {
                presenter?.onMoreSchoolsRankingClicked()
            }
        }

        companion object {
            fun newInstance(context: Context, parent: ViewGroup, rank: Int, presenter: SchoolRankingMvp.IPresenter?): ApiSchoolRankingViewHolder {
                // attachToRoot is false because RecyclerView attaches the row itself, and the
                // parent only supplies layout params.
                val view = LayoutInflater.from(context).inflate(R.layout.item_school_ranking, parent, false)
                return ApiSchoolRankingViewHolder(view, rank, presenter)
            }
        }

    }
}
