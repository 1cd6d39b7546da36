/*
 * Picks a row type from each item's runtime class: a ContentChildType becomes a header row, a
 * QuizItem becomes a quiz row, and anything else becomes a post row. Every view holder gets the
 * shared presenter. Binding passes the position and the item to the holder's update.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters

import android.view.ViewGroup

import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder

class ChapterContentAdapter(private val presenter: ChapterContentMvp.IPresenter,
                            private val isTablet: Boolean) : BaseListAdapter<BaseListViewHolder<Any>, Any>() {

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_QUIZ = 1
        const val VIEW_TYPE_POST = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<Any> {
        return when (viewType) {
            // Only 0 and 1 are matched explicitly, so VIEW_TYPE_POST and any other value fall to
            // the post holder.
            VIEW_TYPE_HEADER -> return ChapterContentHeaderViewHolder.newInstance(parent.context, parent, presenter)
            VIEW_TYPE_QUIZ -> return ChapterContentQuizViewHolder.newInstance(parent.context, parent, presenter)
            else -> return ChapterContentPostViewHolder.newInstance(parent.context, parent, presenter)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This must stay in step with onCreateViewHolder; for example, a String item maps to 2,
        // which creates a post holder.
        return when (getItemAt(position)) {
            is ContentChildType -> VIEW_TYPE_HEADER
            is QuizItem -> VIEW_TYPE_QUIZ
            else -> VIEW_TYPE_POST
        }
    }

    override fun onBindViewHolder(holder: BaseListViewHolder<Any>, position: Int) {
        holder.update(position, getItemAt(position))
    }
}
