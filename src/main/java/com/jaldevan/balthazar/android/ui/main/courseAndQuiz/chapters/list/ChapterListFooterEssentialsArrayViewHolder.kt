/*
 * Renders the row of essentials or annal thumbnails under a sub-discipline section. update shows
 * or hides the group, divider and bordered background from the expanded flag. It then clears the
 * group and builds one thumbnail per item through addThumbnailView. Each thumbnail gets a title
 * and an image, and its clicks go to the presenter with both the item's category and the parent
 * category.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.core.views.MediaImageView
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.ContentWithSubjectItem

import kotlinx.android.extensions.LayoutContainer

class ChapterListFooterEssentialsArrayViewHolder(
    override val containerView: View,
    val presenter: DisciplineChaptersListMvp.IPresenter?
) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun update(
        subDisciplineParentCategory: Category,
        sectionEssentialsItems: List<ContentWithSubjectItem>?,
        sectionIsExpanded: Boolean
    ) {
        if (sectionIsExpanded) {
            containerView.findViewById<LinearLayout>(R.id.group_essentials)
                .visibility = View.VISIBLE
            containerView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            containerView.setBackgroundResource(R.drawable.border_left_and_right_and_bottom_pale_grey_radius_8dp)
        } else {
            containerView.findViewById<LinearLayout>(R.id.group_essentials)
                .visibility = View.GONE
            containerView.findViewById<View>(R.id.divider).visibility = View.GONE
            // A resource id of 0 removes the background entirely for a collapsed section.
            containerView.setBackgroundResource(0)
        }

        // The group is cleared on every update, so a recycled holder shows only the current item
        // list.
        containerView.findViewById<LinearLayout>(R.id.group_essentials)
            .removeAllViews()

        // A null item list leaves the group empty.
        sectionEssentialsItems?.let {
            for (contentWithSubjectItem in it) {
                addThumbnailView(contentWithSubjectItem, subDisciplineParentCategory)
            }
        }
    }

    private fun addThumbnailView(
        contentWithSubjectItem: ContentWithSubjectItem,
        subdisciplineCategory: Category
    ) {
        val layoutInflater = LayoutInflater.from(containerView.context)
        // attachToRoot is false, so the group only supplies layout params; the view is added at
        // the end, once its title, image and click listener are set.
        val essentialAnnalView = layoutInflater.inflate(
            R.layout.item_essential_annal_thumbnail,
            containerView.findViewById(R.id.group_essentials),
            false
        ) as ViewGroup

        val essentialAnnalTitleTextView =
            essentialAnnalView.findViewById<TextView>(R.id.txt_title)
        essentialAnnalTitleTextView?.let {
            // The post title is tried first, then the category title, then an empty string, so a
            // reused text view never keeps an older title.
            val title = contentWithSubjectItem.post.title ?: contentWithSubjectItem.category.title ?: ""
            it.text = title
        }

        val imageView = essentialAnnalView.findViewById<MediaImageView>(R.id.image)
        imageView?.setMediaThumbnailWithFile(contentWithSubjectItem.thumbnailMedia)

        // The item's own category goes with the sub-discipline category given to update; with a
        // null presenter the click does nothing.
        essentialAnnalView.setOnClickListener {
            presenter?.onEssentialOrAnnalClicked(
                contentWithSubjectItem.category,
                subdisciplineCategory
            )
        }

        containerView.findViewById<LinearLayout>(R.id.group_essentials)
            .addView(essentialAnnalView)
    }

}
