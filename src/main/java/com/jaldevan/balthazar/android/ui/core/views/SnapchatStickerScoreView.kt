/*
 * Shows a quiz score sticker. The title is the quiz label plus the quiz name, and the score text
 * comes from FlavorUtils. The percentage picks one of four mention texts and the matching one of
 * four icons. The constructors only inflate the layout, and init fills it in and can be called
 * again.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.FlavorUtils
import kotlinx.android.synthetic.main.view_snapchat_sticker.view.*
import kotlin.math.roundToInt

class SnapchatStickerScoreView : ConstraintLayout {

    private val mentionList = listOf(
            R.string.courseAndQuiz_quizResult_snap_sticker_mention_1_text,
            R.string.courseAndQuiz_quizResult_snap_sticker_mention_2_text,
            R.string.courseAndQuiz_quizResult_snap_sticker_mention_3_text,
            R.string.courseAndQuiz_quizResult_snap_sticker_mention_4_text)
    private val iconList = listOf(
            R.drawable.ic_snapchat_sticker_0_9,
            R.drawable.ic_snapchat_sticker_10_13,
            R.drawable.ic_snapchat_sticker_14_16,
            R.drawable.ic_snapchat_sticker_17_20)

    constructor(context: Context): super(context) {
        initView(context, null)
    }

    constructor(context: Context,  attrs: AttributeSet): super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Clears any existing children before inflating, so the layout is attached only once as
        // this view's content.
        removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.view_snapchat_sticker, this, true)
    }

    fun init(quizName: String, scorePercent: Float) {
        txt_title.text = context.getString(R.string.common_quiz) + " " + quizName
        // Scales a 0 to 100 percentage to a 0 to 20 value, with ties rounded up. For example, 85%
        // gives 17, which selects index 3.
        val letterIndex = (scorePercent / 5f).roundToInt()
        txt_score.text = FlavorUtils.getDisplayScore(scorePercent)

        // 17 and up gives 3, 14 to 16 gives 2, 10 to 13 gives 1, and anything lower gives 0. For
        // example, 47.5% rounds to 10 and gives 1.
        val index = when {
            letterIndex > 16 -> 3
            letterIndex > 13 -> 2
            letterIndex > 9 -> 1
            else -> 0
        }

        // mentionList and iconList share this index, so both must keep four entries in the same
        // low-to-high order.
        txt_mention.text = context.getString(mentionList[index])
        icon.setImageResource(iconList[index])
    }

}
