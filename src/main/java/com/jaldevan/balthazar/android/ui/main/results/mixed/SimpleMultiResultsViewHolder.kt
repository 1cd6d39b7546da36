/*
 * Shows one category row with title and icon, and under it one line per child category, each line
 * a title plus a DetailedResultView set from that child's progression and a ContentType. update
 * clears group_multi before adding lines, so a recycled holder never piles up lines from earlier
 * binds; the single-argument update binds with COURSE_AND_QUIZ, while the adapter calls the
 * three-argument form with its own type.
 */
package com.jaldevan.balthazar.android.ui.main.results.mixed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.core.views.results.DetailedResultView
import com.squareup.picasso.Picasso

class SimpleMultiResultsViewHolder (
        itemView: View,
        presenter: SimpleResultsMvp.IPresenter
) : BaseListViewHolder<CategoryWithIconContentProgression>(itemView) {


    companion object {

        fun newInstance(context: Context, parent: ViewGroup, presenter: SimpleResultsMvp.IPresenter): SimpleMultiResultsViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_multi_detailed_result, parent, false)
            return SimpleMultiResultsViewHolder(itemView, presenter)
        }
    }

    val presenter: SimpleResultsMvp.IPresenter


    init {
        this.presenter = presenter
    }

    override fun update(position: Int, item: CategoryWithIconContentProgression) {
        update(position,item, ContentType.COURSE_AND_QUIZ)
    }


    fun update(position: Int, item: CategoryWithIconContentProgression?, resultContentType: ContentType) {
        item?.let {
            itemView.findViewById<TextView>(R.id.txt_title).text = item.category?.category?.title

            // Without an icon file the image is cleared, so a reused row keeps no earlier icon.
            if (item.category?.icon?.mediaFile != null) Picasso.get().load(item.category?.icon?.mediaFile).into(itemView.findViewById<ImageView>(R.id.icon_discipline))
            else itemView.findViewById<ImageView>(R.id.icon_discipline).setImageResource(0)

            itemView.findViewById<LinearLayout>(R.id.group_multi).removeAllViews()
            // An empty childrenCategoryProgressions leaves group_multi empty; three children give
            // three lines, in list order.
            for (child in it.childrenCategoryProgressions) {
                addChapterLine(child,resultContentType)
            }
        }
    }


    /**
     * Inflates a line with group_multi as parent only for layout params (attach is false), then
     * adds it by hand once its views are filled.
     */
    private fun addChapterLine(chapterProgression: CategoryWithIconContentProgression,resultContentType: ContentType ) {
        // Line layout: child 0 is the chapter title, child 1 its detailed result
        val lineView = LayoutInflater.from(itemView.context).inflate(R.layout.item_multi_detailed_result_line,
            itemView.findViewById(R.id.group_multi), false) as ViewGroup
        // These casts depend on the line layout's child order noted above; reordering that layout
        // makes them fail at runtime with ClassCastException.
        val detailedResultView = lineView.getChildAt(1) as DetailedResultView
        val textView = lineView.getChildAt(0) as TextView
        detailedResultView.setProgression(chapterProgression,resultContentType)
        textView.text = chapterProgression.category?.category?.title
        itemView.findViewById<LinearLayout>(R.id.group_multi).addView(lineView)

    }


}
