/*
 * Binds one row of the discipline chapter list. It sets the divider, title, lock icon and row
 * click, then picks a layout from the row's category. Chapter rows show quiz progress either as a
 * progress bar with a score view or, under the FlavorUtils.isAppConcoursAvenir() flavor, as a text
 * status. Annal and essential rows show a PDF button whose state comes from the presenter.
 * RecyclerView reuses this holder for different rows, so every bind looks its views up again and
 * each branch first hides or resets the views it changes.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.ui.core.views.QuizScoreView
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedTintedImageView
import com.jaldevan.balthazar.android.utils.CalculationUtils
import com.jaldevan.balthazar.android.utils.FlavorUtils
import kotlin.math.roundToInt
import kotlinx.android.extensions.LayoutContainer

/**
 * containerView is the inflated row; presenter receives the row and PDF clicks and answers whether
 * essential and annal rows get PDF controls.
 */
class ChapterListViewHolder(override val containerView: View, val presenter: DisciplineChaptersListMvp.IPresenter) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * The click listener is replaced on every bind, so a recycled row never reports the previous
     * row's item or section.
     */
    fun update(
        item: ChapterListItem,
        position: Int,
        parentSectionCategory: Category
    ) {
        // INVISIBLE rather than GONE keeps the divider's space, so the first row keeps the same
        // height as the others while drawing no line.
        containerView.findViewById<View>(R.id.divider).visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        containerView.findViewById<TextView>(R.id.txt_title).text = item.category.title
        containerView.findViewById<ThemedTintedImageView>(R.id.icon_locked).visibility = if (item.lockedByPreviousChapterScore) View.VISIBLE else View.GONE

        containerView.setOnClickListener {
            presenter.onItemClicked(
                item,
                parentSectionCategory
            )
        }

        when {
            // Only the first matching branch runs, so a CHAPTER category is never laid out as
            // annal or essential, and a category matching neither branch gets only the common
            // views set above.
            ContentType.CHAPTER == item.category.contentType -> {
                if (FlavorUtils.isAppConcoursAvenir()){
                    initAsChapterWithoutScore(item)
                }else{
                    initAsChapter(item)
                }
            }
            item.category.isAnnalsOrEssential -> initAsEssentialOrAnnal(item, position)
        }
    }

    private fun initAsChapter(item: ChapterListItem) {
        containerView.findViewById<ThemedTintedImageView>(R.id.btn_download_pdf).visibility = View.GONE
        containerView.findViewById<ProgressBar>(R.id.progress_download_pdf).visibility = View.GONE

        // Both progress values are reset to 0 first, so a reused row starts clean and a chapter
        // with no counted quizzes shows an empty bar.
        if (FlavorUtils.canSaveProgressions()) {
            containerView.findViewById<QuizScoreView>(R.id.score_view).visibility = View.GONE
            containerView.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            containerView.findViewById<ProgressBar>(R.id.progress).progress = 0
            containerView.findViewById<ProgressBar>(R.id.progress).secondaryProgress = 0

            // Quizzes with no content are dropped, which also keeps quizzesProgressions.size above
            // zero where it divides below.
            val quizzesProgressions = item.quizzesProgressions
                ?.filter { it.numberOfContentTotal > 0 }

            if (!quizzesProgressions.isNullOrEmpty()) {
                val finishedQuizzesCount = quizzesProgressions.filter { it.isFinished() }.size
                // Correct and total counts are pooled across all counted quizzes before
                // CalculationUtils.getScore is called, rather than scoring each quiz separately.
                val quizContentsCompletedCount = quizzesProgressions.sumBy { it.numberOfContentCorrect }
                val quizContentsTotalCount = quizzesProgressions.sumBy { it.numberOfContentTotal }

                if (finishedQuizzesCount == quizzesProgressions.size) {
                    //all contents are completed, displays the quiz score instead of the progress bar
                    val score = CalculationUtils.getScore(quizContentsCompletedCount, quizContentsTotalCount)
                    containerView.findViewById<QuizScoreView>(R.id.score_view).setScore(score)
                    containerView.findViewById<QuizScoreView>(R.id.score_view).visibility = View.VISIBLE
                }

                // This is the share of finished quizzes, not of answered content: with 2 of 3
                // quizzes finished, 200f / 3 = 66.67 rounds to 67.
                val completedPercent = ((finishedQuizzesCount * 100.0f) / quizzesProgressions.size).roundToInt()
                // Exactly one of the two values is set and the other stays 0: 67 sets progress to
                // 67, while 1 of 3 finished (33) sets secondaryProgress to 33.
                if (completedPercent >= 50) {
                    containerView.findViewById<ProgressBar>(R.id.progress).progress = completedPercent
                }else {
                    containerView.findViewById<ProgressBar>(R.id.progress).secondaryProgress = completedPercent
                }
            }
        }else {
            containerView.findViewById<QuizScoreView>(R.id.score_view).visibility = View.GONE
        }
    }

    /**
     * position is captured at bind time and passed to the presenter with the item when a download
     * is requested.
     */
    private fun initAsEssentialOrAnnal(item: ChapterListItem, position: Int) {
        containerView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        containerView.findViewById<QuizScoreView>(R.id.score_view).visibility = View.GONE
        if (FlavorUtils.isAppConcoursAvenir()) {
            // The status label is only filled by chapter rows under this flavor, so it is hidden
            // in case this holder showed one before.
            containerView.findViewById<TextView>(com.jaldevan.fonctionpublique.R.id.txt_status).visibility = View.GONE
        }

        // Both PDF controls start INVISIBLE, keeping their space, and the button becomes visible
        // only when the presenter allows it and returns a preloaded PDF media file.
        containerView.findViewById<ProgressBar>(R.id.progress_download_pdf).visibility = View.INVISIBLE
        containerView.findViewById<ThemedTintedImageView>(R.id.btn_download_pdf).visibility = View.INVISIBLE

        if (presenter.isFromFreeZipOrProductSubscribed()){
            val preloadedPDFMediaFile = presenter.getPreloadedPDFMediaFile(item.category)
            if (preloadedPDFMediaFile != null) {
                if (preloadedPDFMediaFile.isFileExists()) {
                    containerView.findViewById<ThemedTintedImageView>(R.id.btn_download_pdf).setImageResource(R.drawable.ic_pdf_available_inapp)
                    // Android's setOnClickListener marks a view clickable even when passed null,
                    // so isClickable is reset afterwards to leave the available-PDF icon inert.
                    containerView.findViewById<ThemedTintedImageView>(R.id.btn_download_pdf).setOnClickListener(null)
                    containerView.findViewById<ThemedTintedImageView>(R.id.btn_download_pdf).isClickable = false
                }else{
                    containerView.findViewById<ThemedTintedImageView>(R.id.btn_download_pdf).setImageResource(R.drawable.ic_pdf_download_inapp)
                    // The spinner appears as soon as the button is tapped; the view contract
                    // offers onPDFDownloaded and displayPDFDownloadError for the outcome.
                    containerView.findViewById<ThemedTintedImageView>(R.id.btn_download_pdf).setOnClickListener {
                        containerView.findViewById<ProgressBar>(R.id.progress_download_pdf).visibility = View.VISIBLE
                        presenter.onDownloadPDFClicked(position, item)
                    }
                }
                containerView.findViewById<ThemedTintedImageView>(R.id.btn_download_pdf).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Text-only variant of a chapter row: it touches only the PDF controls and the status label,
     * never the progress bar or score view.
     */
    private fun initAsChapterWithoutScore(item: ChapterListItem) {
        containerView.findViewById<ThemedTintedImageView>(R.id.btn_download_pdf).visibility = View.GONE
        containerView.findViewById<ProgressBar>(R.id.progress_download_pdf).visibility = View.GONE
        val statusView = containerView.findViewById<TextView>(com.jaldevan.fonctionpublique.R.id.txt_status)
        statusView.visibility = View.GONE
        val quizzesProgressions = item.quizzesProgressions
            ?.filter { it.numberOfContentTotal > 0 }
        if (!quizzesProgressions.isNullOrEmpty()) {
            val finishedQuizzesCount = quizzesProgressions.filter { it.isFinished() }.size
            // Uses numberOfContentCompleted() here, where initAsChapter sums
            // numberOfContentCorrect.
            val contentsCompletedCount = quizzesProgressions.sumBy { it.numberOfContentCompleted() }

            // The finished label wins over in progress; when no quiz is finished and no content is
            // completed, the label stays hidden.
            if (finishedQuizzesCount == quizzesProgressions.size) {
                statusView.text = containerView.context.getString(R.string.common_progression_finished_label)
                statusView.visibility = View.VISIBLE
            } else if (contentsCompletedCount > 0) {
                statusView.text = containerView.context.getString(R.string.common_progression_in_progress_label)
                statusView.visibility = View.VISIBLE
            }
        }
    }

}
