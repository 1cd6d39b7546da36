/*
 * Binds one post row of a chapter's content list. It shows the post title and sends clicks on the
 * whole row to the presenter along with that post.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chapter_content_post.view.*

class ChapterContentPostViewHolder private constructor(override val containerView: View, val presenter : ChapterContentMvp.IPresenter?) : BaseListViewHolder<Any>(containerView), LayoutContainer {

    companion object {
        fun newInstance(context: Context, parent: ViewGroup, presenter : ChapterContentMvp.IPresenter?) : ChapterContentPostViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_content_post, parent, false)
            return ChapterContentPostViewHolder(view, presenter)
        }
    }

    override fun update(position: Int, obj: Any) {

        // Objects other than a Post are ignored, leaving the row as it was.
        if (obj is Post) {
            containerView.txt_title.text = obj.title
            containerView.setOnClickListener { presenter?.onPostClicked(obj) }
            // Only the row bound at adapter position 1 hides its divider, and every other position
            // shows it. Setting the visibility in both cases also resets recycled rows.
            if (position == 1)
                containerView.divider.visibility = View.INVISIBLE
            else
                containerView.divider.visibility = View.VISIBLE
        }
    }
}
