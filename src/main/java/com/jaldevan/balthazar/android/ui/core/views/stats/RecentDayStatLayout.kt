/*
 * Shows one day's study summary as a two-letter weekday label and a minutes value, and tints the
 * label's background by whether that day met a daily target derived from the weekly minutes. A
 * caller passes a CoachingDayStats and its position to setValue. setValue fills both texts, starts
 * a color animation from the neutral color and a pop animation whose length grows with the index,
 * and installs a click listener. Clicking opens a small popup over the view with the day's date.
 * init runs from every constructor and creates the formatters that setValue dereferences.
 */
package com.jaldevan.balthazar.android.ui.core.views.stats

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats
import com.jaldevan.balthazar.android.utils.AnimateUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import com.jaldevan.balthazar.android.utils.WordUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.min

class RecentDayStatLayout : LinearLayout {

    /**
     * Weekday formatter for the label and day/month formatter for the popup, both created in init
     * with the default locale.
     */
    private var dateFormat: SimpleDateFormat? = null
    private var popupDateFormat: SimpleDateFormat? = null

    private var txtLabel: TextView? = null
    private var txtValue: TextView? = null

    private var colorOK: Int = 0
    private var colorKO: Int = 0
    private var colorNeutral: Int = 0
    private var offsetPopup: Int = 0

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context:Context, attrs: AttributeSet?) : super(context,attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_daystat, this, true)

        clipChildren = false
        dateFormat = SimpleDateFormat("EEE", Locale.getDefault())
        popupDateFormat = SimpleDateFormat("dd/MM", Locale.getDefault())

        // Pixel amount the popup is lifted above the anchor, converted once from 30 dp.
        offsetPopup = UIUtils.dpToPx(context, 30)

        txtLabel = findViewById(R.id.txt_label)
        txtValue = findViewById(R.id.txt_value)

        colorOK = ContextCompat.getColor(context, R.color.colorProgressCorrect)
        colorKO = ContextCompat.getColor(context, R.color.colorProgressIncorrect)
        colorNeutral = Color.parseColor("#dedede")
    }

    fun setValue(dayStats: CoachingDayStats, index: Int) {
        // Drops dots and keeps the first two characters before capitalizing, so "Tue" becomes "Tu"
        // and an abbreviation with a trailing dot loses it.
        val dayLabel = WordUtils.capitalize(dateFormat!!.format(dayStats.dayAsDateTime.toDate()).replace("\\.".toRegex(),"").take(2))
        txtLabel?.text = dayLabel

        if (dayStats.studyTime > 0) {
            txtValue?.text = dayStats.studyTime.toString() + " " + context.getString(R.string.common_unit_time_min_short)
        } else {
            txtValue?.text = ""
        }

        // Days under one minute get the neutral tint set directly, with no animation or pop.
        // Otherwise the target is minutesPerWeek/7 as a float, so with 140 weekly minutes a
        // 15-minute day animates to colorKO and a 20-minute day to colorOK.
        if (dayStats.studyTime < 1) {
            if (txtLabel != null && txtLabel!!.background != null) {
                UIUtils.tintBackground(txtLabel!!, colorNeutral)
            }
        } else if (dayStats.studyTime < dayStats.minutesPerWeek/7.0f) {
            setColorWithAnimation(colorKO, index)
            animatePop(index)
        } else {
            setColorWithAnimation(colorOK, index)
            animatePop(index)
        }

        // Each call replaces the previous listener, so a click shows only the latest dayStats.day.
        setOnClickListener { displayPopupWindow(this@RecentDayStatLayout, dayStats.day) }
    }

    private fun animatePop(index: Int) {
        val animateSet = AnimateUtils.createPopAnimation(txtLabel, 1.1f, null)
        // Used as the animation's duration: index 0 gives 200 ms, index 6 gives 800 ms, and any
        // higher index is capped at 800 ms.
        val delay = min((100 + ((index + 1) * 100)).toLong(), 800L).toLong()
        animateSet?.setDuration(delay)
        animateSet?.start()
    }

    private fun setColorWithAnimation(colorTo: Int, index: Int) {
        // Interpolates ARGB from colorNeutral to the target over the same index-based duration.
        // The label background is tinted each frame only while it has one.
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), this.colorNeutral, colorTo).apply {
            duration = min((100 + ((index + 1) * 100)).toLong(), 800L)
            addUpdateListener {animator ->
                if (txtLabel != null && txtLabel!!.background != null) {
                    UIUtils.tintBackground(txtLabel!!, animator.animatedValue as Int)
                }
            }
        }
        colorAnimation.start()
    }

    private fun displayPopupWindow(anchorView: View, day: Date?) {
        // No popup for a missing day, or below API 23, where the gravity overload of
        // showAsDropDown and overlapAnchor are unavailable.
        if (day == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        val popup = PopupWindow(context)
        val layout = LayoutInflater.from(context).inflate(R.layout.view_chart_marker, null) as TextView
        layout.text = popupDateFormat?.format(day)
        popup.contentView = layout
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.overlapAnchor = true
        popup.setBackgroundDrawable(null)

        // Gravity TOP with overlapAnchor and a negative y offset places the popup over the anchor,
        // centered horizontally and shifted up by offsetPopup.
        popup.showAsDropDown(anchorView, 0, -offsetPopup, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
    }
}
