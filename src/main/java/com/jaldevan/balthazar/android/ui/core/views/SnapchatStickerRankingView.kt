/*
 * Shows a rank sticker such as "2nd/10" with an icon. The text after the rank number is drawn
 * smaller, the first three ranks get a medal, and other ranks get an indicator icon picked by
 * name. The constructors only inflate the layout, and init fills it in. init can be called again
 * on the same view because it resets the text and the padding each time.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.text.Spannable
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking
import com.jaldevan.balthazar.android.utils.UIUtils
import kotlinx.android.synthetic.main.view_snapchat_ranking_sticker.view.*

class SnapchatStickerRankingView : ConstraintLayout {

    private val iconIndicatorList = listOf(
            R.drawable.ic_snapchat_sticker_ranking_low,
            R.drawable.ic_snapchat_sticker_ranking_medium,
            R.drawable.ic_snapchat_sticker_ranking_high)
    private val iconTopRankList = listOf(
            R.drawable.ic_snapchat_sticker_ranking_1,
            R.drawable.ic_snapchat_sticker_ranking_2,
            R.drawable.ic_snapchat_sticker_ranking_3)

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
        removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.view_snapchat_ranking_sticker, this, true)
        // This id is passed as the constraint target at the end of init.
        id = R.id.snapchat_view
    }

    fun init(rank: Int, rankLabel: String, total: Int, rankIndicator: String?, labelLine1: String, labelLine2: String) {
        // For rank 2 and label "2nd" this gives "nd", so both spans cover indices 1 to 3. If the
        // label does not start with the rank number, nothing is removed and the spans cover the
        // whole label.
        val clearRankLabel = rankLabel.removePrefix(rank.toString())
        // The SPANNABLE buffer type is needed for the cast to Spannable on the next line to
        // succeed.
        txt_value.setText(rankLabel, TextView.BufferType.SPANNABLE)
        val str = txt_value.text as Spannable
        str.setSpan(RelativeSizeSpan(0.75f), rankLabel.length - clearRankLabel.length, rankLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        str.setSpan(OrdinalSpan(), rankLabel.length - clearRankLabel.length, rankLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        txt_line1.text = labelLine1
        // This is appended after the spans are set, and the spans are exclusive at their end, so
        // "/10" keeps its normal size.
        txt_value.append("/$total")
        txt_line2.text = labelLine2

        // The first three ranks get their own medal icon
        if (rank in 1..3) {
            val dimenXLarge = resources.getDimensionPixelSize(R.dimen.spacing_large)
            val dimenSmall = resources.getDimensionPixelSize(R.dimen.spacing_small)
            icon.setPadding(dimenXLarge, dimenSmall, 0, (dimenXLarge * 1.5).toInt())
            icon.setImageResource(iconTopRankList[rank - 1])
        }
        else {
            // Clears the padding that an earlier call with a top-three rank may have left.
            icon.setPadding(0, 0, 0, 0)

            // An indicator's position in RANK_INDICATORS picks the icon at the same position. An
            // unknown or null indicator gives -1 and leaves the current image in place.
            val index = ApiRanking.RANK_INDICATORS.indexOf(rankIndicator)
            if (index >= 0) {
                icon.setImageResource(iconIndicatorList[index])
            }
        }
        UIUtils.changeRightConstraint(this, R.id.icon, id)
    }
}
