/*
 * Binds a chapter-list section header: its title, an optional extra badge, an optional leading
 * icon for annals and essentials, and an arrow and background that show whether the section is
 * open. update draws the content from a Category, while displayAsExpanded is called on its own to
 * switch the arrow rotation and the border drawable.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list

import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryHighlighTag
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

import kotlinx.android.extensions.LayoutContainer

class ChapterListHeaderViewHolder(
    override val containerView: View,
    val presenter: DisciplineChaptersListMvp.IPresenter,
    val displayNomadPlusLinksForAnnalsAndEssentialsLB: Boolean
) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun update(category: Category) {
        containerView.findViewById<TextView>(R.id.txt_title).text = category.title

        // Extra categories get a badge tinted with the theme's main color and 12dp of vertical
        // title padding; the else branch resets both, so a recycled holder drops them.
        if (CategoryHighlighTag.EXTRA == category.highlightTag) {
            containerView.findViewById<TextView>(R.id.txt_extra)
                .backgroundTintList = AppThemeManager.getMainColorStateList()
            containerView.findViewById<TextView>(R.id.txt_extra)
                .visibility = View.VISIBLE

            val margin = UIUtils.dpToPx(containerView.context, 12)
            containerView.findViewById<TextView>(R.id.txt_title)
                .setPadding(0, margin, 0, margin)
        } else {
            // The reset runs only when the badge view is found in the layout.
            if (containerView.findViewById<TextView>(R.id.txt_extra) != null) {
                containerView.findViewById<TextView>(R.id.txt_extra)
                    .visibility = View.GONE
                containerView.findViewById<TextView>(R.id.txt_title)
                    .setPadding(0, 0, 0, 0)
            }
        }

        // The leading icon appears only for annals or essentials sections, and only when the flag
        // given at construction allows it; otherwise all drawables are cleared.
        if ((category.isSubDisciplineAnnals || category.isSubDisciplineEssentials) && displayNomadPlusLinksForAnnalsAndEssentialsLB) {
            containerView.findViewById<TextView>(R.id.txt_title).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_n_plus_orange,
                0,
                0,
                0
            )
        } else {
            containerView.findViewById<TextView>(R.id.txt_title)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    fun displayAsExpanded(expanded: Boolean, animate: Boolean) {
        if (containerView.findViewById<TextView>(R.id.txt_title) != null) {

            if (expanded) {
                // Expanding rotates the arrow from 180 to 0 degrees, and collapsing does the
                // reverse.
                val animator = ObjectAnimator.ofFloat(
                    containerView.findViewById<View>(R.id.icon_arrow),
                    "rotation",
                    180f,
                    0f
                )
                animator.start()
                if (!animate) {
                    animator.duration = 0
                }

                // An open header takes a top-rounded border, and a closed one takes the fully
                // rounded card border.
                containerView.setBackgroundResource(R.drawable.border_top_radius_pale_grey)
            } else {

                val animator = ObjectAnimator.ofFloat(
                    containerView.findViewById<View>(R.id.icon_arrow),
                    "rotation",
                    0f,
                    180f
                )
                animator.start()
                if (!animate) {
                    animator.duration = 0
                }

                containerView.setBackgroundResource(R.drawable.border_card_pale_grey_radius_8dp)
            }
        }
    }

}
