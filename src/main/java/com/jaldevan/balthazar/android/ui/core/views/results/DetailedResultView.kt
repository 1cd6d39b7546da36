/*
 * Builds a vertical list of result rows for a quiz or exam progression. Until data arrives, it
 * shows a loader layout whose circular progress bar can be hidden through a boolean attribute.
 * setProgression then removes that loader and adds one row per figure, each with an icon, a title
 * and a value. Which rows appear depends on whether the content is an exam and whether the
 * progression is finished.
 */
package com.jaldevan.balthazar.android.ui.core.views.results

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.FormatUtils
import kotlin.math.abs

class DetailedResultView : LinearLayout {

    private lateinit var image: View

    constructor(context: Context): super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        this.orientation = VERTICAL
        // Reads the first attribute of the LoaderView styleable. It defaults to true when attrs or
        // the attribute is missing, and a false value hides the progress bar.
        val withImage = if (attrs != null) {
            val attributes = context?.obtainStyledAttributes(attrs, R.styleable.LoaderView)
            val value = attributes?.getBoolean(0, true) ?: true
            attributes?.recycle()
            value
        } else {
            true
        }
        LayoutInflater.from(context).inflate(R.layout.view_loader, this, true)
        image = findViewById(R.id.image)
        val progressCircular = findViewById<ProgressBar>(R.id.progress_circular)
        if (!withImage) {
            progressCircular.visibility = View.GONE
        }
    }

    private fun addLine(iconRes: Int, title: String, value: String) {
        // The row is inflated without attaching it, so it can be filled in before addView. The
        // layout's first three children must be an ImageView and two TextViews in that order, or
        // the casts throw.
        val view = LayoutInflater.from(context).inflate(R.layout.item_simple_result_line, this, false) as ViewGroup
        val iconImage = view.getChildAt(0) as ImageView
        val titleText = view.getChildAt(1) as TextView
        val valueText = view.getChildAt(2) as TextView

        iconImage.setImageResource(iconRes)
        titleText.text = "$title :"
        valueText.text = value
        addView(view)
    }

    fun setProgression(item: CategoryWithIconContentProgression?, resultContentType: ContentType) {
        if (item != null) {
            // A null item leaves the current content untouched, loader included. Otherwise the
            // earlier rows and the loader are cleared, so repeated calls do not stack rows.
            removeAllViews()

            // A finished progression shows total over total, for example 20/20, whatever the
            // completed count is.
            if (item.isFinished()) {
                addLine(R.drawable.ic_hashtag, context.getString(R.string.courseAndQuiz_quizResult_questions_count_text),
                        "${item.numberOfContentTotal}/${item.numberOfContentTotal}")
            } else {
                addLine(R.drawable.ic_hashtag, context.getString(R.string.courseAndQuiz_quizResult_questions_count_text),
                        "${item.numberOfContentCompleted()}/${item.numberOfContentTotal}")
            }

            // The correct and wrong counts are shown for every non-exam type, and for an exam only
            // once it is finished.
            if (ContentType.EXAM != resultContentType || item.isFinished()) {
                addLine(R.drawable.ic_like_white_24dp, context.getString(R.string.courseAndQuiz_quizResult_correct_text),
                        item.numberOfContentCorrect.toString())
                addLine(R.drawable.ic_dislike, context.getString(R.string.courseAndQuiz_quizResult_wrong_text),
                        item.numberOfContentIncorrect.toString())
            }

            if (ContentType.EXAM == resultContentType && item.isFinished()) {
                addLine(R.drawable.ic_close_black_24dp, context.getString(R.string.courseAndQuiz_quizResult_no_answer_text),
                        (item.numberOfContentTotal - item.numberOfContentCompleted()).toString())

                if (FlavorUtils.isAppPuissanceAlpha() && item.isFinished()) {
                    addLine(R.drawable.ic_check_orange_24dp, context.getString(R.string.courseAndQuiz_quizResult_correct_exercises_text),
                            item.numberOfExercicesFullyCorrect.toString())
                }
            }

            // A zero or negative elapsed time adds no timer row. The same separator is passed for
            // both separator arguments.
            if (item.elapsedTime > 0) {
                val timeSeparator = context.getString(R.string.common_timer_separator)
                addLine(R.drawable.ic_timer, context.getString(R.string.courseAndQuiz_quizResult_time_text),
                        FormatUtils.getHoursMinutesAndSecondsDurationString(abs(item.elapsedTime), timeSeparator, timeSeparator))
            }
        }
    }
}
