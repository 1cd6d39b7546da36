/*
 * Shows the users ranked within a school. Each row has a medal icon for the first three, a
 * numbered name next to an optional level of education, a formatted study time and an avatar. The
 * row at the given rank is drawn in the theme's main colour with a heavy font. setItemList stores
 * the rank and the avatar map before handing the list to BaseListAdapter, and onCreateViewHolder
 * copies both into each new holder for update to use. A missing avatar file starts a download
 * whose callback loads the image only if the row still shows the same user.
 */
package com.jaldevan.balthazar.android.ui.main.coaching.ranking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiUserRanking
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.stats.CoachingStatsManager
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso

import java.io.File

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_user_ranking.view.*

class RankingUsersAdapter(private val presenter: SchoolRankingMvp.IPresenter?) : BaseListAdapter<BaseListViewHolder<ApiUserRanking>, ApiUserRanking>() {

    // Index of the current user's row, and -1 until setItemList runs. Like the avatar map, it is
    // copied into each holder when the holder is created.
    private var rank: Int = -1
    // Avatar medias keyed by avatarId. A missing key, a null value or a null file all lead to the
    // placeholder and a download.
    private var avatarsMediaMap: Map<String, MediaWithFile?>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<ApiUserRanking> {
        return UserRankingViewHolder.newInstance(parent.context, parent, rank, avatarsMediaMap, presenter)
    }

    override fun onBindViewHolder(holder: BaseListViewHolder<ApiUserRanking>, position: Int) {
        holder.update(position, getItemAt(position))
    }

    fun setItemList(topUsersOfSchool: List<ApiUserRanking>, rankInSchool: Int, avatarsMediasMap: Map<String, MediaWithFile?>?) {
        this.rank = rankInSchool;
        this.avatarsMediaMap = avatarsMediasMap
        super.setItemList(topUsersOfSchool);
    }

    private class UserRankingViewHolder private constructor(override val containerView: View, private val rank: Int, val avatarsMediaMap: Map<String, MediaWithFile?>?, val presenter: SchoolRankingMvp.IPresenter?) : BaseListViewHolder<ApiUserRanking>(containerView), LayoutContainer {

        /**
         * The item last passed to update. The download callback compares it by identity with the
         * item the download was started for, so a row rebound to another user ignores a late
         * result.
         */
        private var boundItem: ApiUserRanking? = null

        override fun update(position: Int, item: ApiUserRanking?) {
            boundItem = item
            val context = containerView.context;
            item?.let {
                // Ranking
                if (item.index < 3) {
                    // Only indexes 0, 1 and 2 get a medal icon, ic_ranking_1 to ic_ranking_3.
                    // Setting GONE on other rows hides an icon that a recycled row may still
                    // carry.
                    containerView.icon_ranking.visibility = View.VISIBLE
                    containerView.icon_ranking.setImageResource(UIUtils.getDrawableByResourceName(context, "ic_ranking_" + (item.index + 1)));
                } else {
                    containerView.icon_ranking.visibility = View.GONE
                }
                // test if level name is displayable, calculate maxWidth and apply it
                containerView.txt_levelOfEducation.text = if (!TextUtils.isEmpty(item.levelOfEducation)) "(" + item.levelOfEducation + ")" else ""
                // This runs after the next layout pass so that measured widths exist. For example,
                // if line1 measures 400 px and the level text 120 px, the name is capped at 280
                // px. When the difference is 0 or less, as when nothing has been measured, the
                // name keeps its previous maxWidth. The name text is also set here, after the cap.
                containerView.txt_levelOfEducation.post {
                    val levelTextViewMaxWidth = containerView.line1.measuredWidth - containerView.txt_levelOfEducation.measuredWidth
                    if (levelTextViewMaxWidth > 0) {
                        containerView.txt_name?.maxWidth = levelTextViewMaxWidth
                    }
                    // Display name
                    containerView.txt_name?.text = (item.index + 1) .toString() + ". " + (item.displayName ?: "")
                }

                // Time
                containerView.txt_minutes.text = CoachingStatsManager.getFormattedHoursMinutesStudyTimes(context, item.minutes, 60).toString()

                // Avatar image
                val avatarMedia = avatarsMediaMap?.get(item.avatarId)
                // A downloaded file is loaded at once. Otherwise the placeholder is set right
                // away, so a recycled row does not keep the previous user's avatar while the
                // download runs.
                if (avatarMedia?.mediaFile != null) {
                    Picasso.get().load(avatarMedia.mediaFile!!).into(containerView.icon_user)
                } else {
                    // Default placeholder
                    containerView.icon_user.setImageDrawable(AppThemeManager.getThemeTintedDrawable(itemView.context, R.drawable.ic_user))
                    // Trigger media downloading
                    SponsorUtils.forceMediaDownloading(itemView.context!!, avatarMedia?.media, object : NetworkCallback<File> {
                        override fun onSuccess(response: File?) {
                            // A null file leaves the placeholder in place, and so does a row
                            // rebound to another user meanwhile.
                            response?.takeIf { boundItem === item }?.let { Picasso.get().load(it).into(containerView.icon_user) }
                        }

                        // A failed download is ignored and the placeholder stays.
                        override fun onError(error: Error?) {}
                    })
                }

                // Apply color if user found
                if (rank == item.index) {
                    // The current user's row gets the main colour and heavy font on all three
                    // texts. The else branch resets them, which matters when a highlighted row is
                    // recycled.
                    applyTop3Style(containerView.txt_name, context)
                    applyTop3Style(containerView.txt_levelOfEducation, context)
                    applyTop3Style(containerView.txt_minutes, context)
                } else {
                    applyDefaultStyle(containerView.txt_name, context)
                    applyDefaultStyle(containerView.txt_minutes, context)
                    applyDefaultStyle(containerView.txt_levelOfEducation, context)
                }

            }

            // This is set even when item is null, and every row opens the same full users ranking.
            containerView.setOnClickListener {
                presenter?.onMoreUserRankingClicked()
            }
        }

        /**
         * Applied to the row whose index equals rank, whatever that row's position in the list.
         */
        private fun applyTop3Style(textView: TextView, context: Context) {
            textView.setTextColor(AppThemeManager.getMainColor())
            textView.typeface = ResourcesCompat.getFont(context, R.font.avenir_heavy)
        }

        /**
         * Takes the grey from the holder's own context and the font from the passed context. As
         * called from update, both are the row view's context.
         */
        private fun applyDefaultStyle(textView: TextView, context: Context) {
            textView.setTextColor(ContextCompat.getColor(containerView.context, R.color.warm_grey_7))
            textView.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
        }

        companion object {
            fun newInstance(context: Context, parent: ViewGroup, rank: Int, avatarsMediaMap: Map<String, MediaWithFile?>?, presenter: SchoolRankingMvp.IPresenter?): UserRankingViewHolder {
                // attachToRoot is false because RecyclerView attaches the row itself.
                val view = LayoutInflater.from(context).inflate(R.layout.item_user_ranking, parent, false)
                return UserRankingViewHolder(view, rank, avatarsMediaMap, presenter)
            }
        }
    }
}
