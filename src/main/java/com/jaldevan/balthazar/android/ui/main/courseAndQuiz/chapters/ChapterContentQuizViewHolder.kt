/*
 * Binds one quiz row of a chapter's content list, showing its name and, when the flavor saves
 * progress, either a lock icon, a rounded-up completion bar or a final score. Each bind first
 * hides the bar and the lock icon, so a recycled row never keeps indicators from an earlier quiz.
 * Clicks on the whole row go to the presenter with the bound quiz item.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgressionStatus
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.utils.CalculationUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chapter_content_quiz.view.*

class ChapterContentQuizViewHolder private constructor(override val containerView: View, val presenter : ChapterContentMvp.IPresenter?) : BaseListViewHolder<Any>(containerView), LayoutContainer {

    companion object {
        fun newInstance(context: Context, parent: ViewGroup, presenter : ChapterContentMvp.IPresenter?) : ChapterContentQuizViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_content_quiz, parent, false)
            return ChapterContentQuizViewHolder(view, presenter)
        }
    }

    override fun update(position: Int, obj: Any) {

        if (obj is QuizItem) {
            containerView.txt_title.text = obj.quizName ?: ""
            if (position == 1)
                containerView.divider.visibility = View.INVISIBLE
            else
                containerView.divider.visibility = View.VISIBLE

            containerView.setOnClickListener { presenter?.onQuizClicked(obj) }

            containerView.progress_bar.visibility = View.GONE
            containerView.icon_locked.visibility = View.GONE
            if (FlavorUtils.canSaveProgressions()) {
                // A quiz counts as in progress while its completed count differs from its total
                // and its exam is not FINISHED, and a null exam progression also counts as not
                // finished. Otherwise the score shows, even if items are still left, when the exam
                // is finished.
                if ((obj.contentProgression.numberOfContentCompleted() != obj.contentProgression.numberOfContentTotal) && ExamProgressionStatus.FINISHED != obj.examProgression?.status()) {
                    // INVISIBLE rather than GONE keeps the score's space in the layout.
                    containerView.score_view.visibility = View.INVISIBLE

                    if (obj.isLocked) {
                        containerView.icon_locked.visibility = View.VISIBLE
                    } else {
                        if (obj.contentProgression.numberOfContentCompleted() > 0) {
                            //compute a percentage and round it up
                            val progress = 100f * obj.contentProgression.numberOfContentCompleted() / obj.contentProgression.numberOfContentTotal
                            // Completed over total as a percentage, rounded up: 1 of 3 gives 33.33
                            // and shows 34, and 2 of 3 gives 66.67 and shows 67.
                            containerView.progress_bar.progress = Math.ceil(progress.toDouble()).toFloat().toInt()
                            containerView.progress_bar.visibility = View.VISIBLE
                        }
                    }
                } else {
                    val score = CalculationUtils.getScore(obj.contentProgression.numberOfContentCorrect, obj.contentProgression.numberOfContentTotal)
                    containerView.score_view.setScore(score)
                    containerView.score_view.visibility = View.VISIBLE
                }
            } else {
                // Without saved progressions, neither the bar nor the score shows, and the lock
                // icon is already hidden above.
                containerView.progress_bar.visibility = View.GONE
                containerView.score_view.visibility = View.GONE
            }
        }
    }
}
