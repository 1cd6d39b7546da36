/*
 * Binds one result row from a category progression: the title, a click that goes to the presenter,
 * a score for finished exams, progression lines for the given content type, and the category icon
 * loaded with Picasso. Every optional part is reset when it is absent, so recycled rows do not
 * keep an earlier item's score or icon.
 */
package com.jaldevan.balthazar.android.ui.main.results.mixed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_simple_result.view.*

class SimpleResultsViewHolder(itemView: View, val presenter: SimpleResultsMvp.IPresenter) : BaseListViewHolder<CategoryWithIconContentProgression>(itemView) {

    companion object {
        fun newInstance(context: Context, parent: ViewGroup, presenter: SimpleResultsMvp.IPresenter): SimpleResultsViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_simple_result, parent, false)
            return SimpleResultsViewHolder(view, presenter)
        }
    }

    // The base-class bind has no content type, so it treats the row as COURSE_AND_QUIZ, and the
    // score stays hidden.
    override fun update(position: Int, item: CategoryWithIconContentProgression) {
        update(position, item, ContentType.COURSE_AND_QUIZ)
    }

    // A null item leaves the row exactly as it was last bound.
    fun update(position: Int, item: CategoryWithIconContentProgression?, resultContentType : ContentType) {
        item?.apply {
            itemView.txt_title.text = category?.category?.title

            itemView.setOnClickListener {
                presenter.onClickItem(this)
            }

            // The score is shown only when both the type is EXAM and the item is finished. Any
            // other case sets the view to INVISIBLE, which keeps its space in the layout so that
            // rows stay aligned.
            if (ContentType.EXAM == resultContentType && item.isFinished()) {
                itemView.score_view.setScore(FlavorUtils.getScore(item))
                itemView.score_view.visibility = View.VISIBLE
            } else {
                // Hidden here and made visible again when the row is bound to a finished exam.
                itemView.score_view.visibility = View.INVISIBLE
            }

            itemView.group_lines.setProgression(item, resultContentType)

            // Without an icon file, resource 0 clears the image, so a recycled row does not show
            // the previous category's icon.
            val fileIcon = category?.icon?.mediaFile
            if (fileIcon != null) {
                Picasso.get().load(category!!.icon!!.mediaFile!!).into(itemView.icon_discipline)
            } else {
                itemView.icon_discipline.setImageResource(0)
            }
        }
    }

}
