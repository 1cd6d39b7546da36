/*
 * Card-style layout that shows a description, an optional icon and a value, which can be set as
 * plain text or animated from one integer to another. Every constructor routes to init, which
 * styles the card, reads the styled attributes and inflates one of two child layouts. The setters
 * then find their children by id in whichever layout was inflated. currentIntValue is the one
 * piece of state shared between calls: each animated setter starts counting from it and then
 * overwrites it.
 */
package com.jaldevan.balthazar.android.ui.main.coaching

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedTextView
import com.jaldevan.balthazar.android.utils.AnimateUtils
import timber.log.Timber

class CoachingIndicatorView : ConstraintLayout {

    /**
     * Last integer shown by an animated setter, used as the start of the next animation; it is 0
     * before the first call.
     */
    private var currentIntValue: Int = 0
    private val defaultTextSize: Float = 18f
    private val maxTextSize: Float = 19f

    constructor(context: Context) : super(context) {
        // The shorter constructors pass -1 as defStyleAttr, which init forwards to
        // obtainStyledAttributes.
        init(context, null, -1)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Clears any existing children so that the card holds only the layout inflated below.
        removeAllViews()

        // View.setForeground exists only from API 23 (M), so older devices get no foreground
        // drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foreground = ContextCompat.getDrawable(context, R.drawable.button_foreground_radius_8dp)
        }

        setBackgroundResource(R.drawable.backgroundCardLayout)

        val padding: Int = resources.getDimensionPixelSize(R.dimen.spacing_small)
        setPadding(padding, padding, padding, padding)
        try {
            var title: String? = ""
            var isProgressIndicator = false
            var showUnderlineOnValue = false
            var icon: Drawable? = null
            // With no attrs the defaults apply: empty title, no icon, no underline and the
            // non-progress layout.
            if (attrs != null) {
                // Indexes into R.styleable.CoachingIndicatorView
                val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CoachingIndicatorView, defStyleAttr, 0)
                // Fixed indexes: 0 is the title, 1 the icon, 2 the underline flag and 3 the
                // progress flag.
                icon = a.getDrawable(1)
                title = a.getString(0)
                showUnderlineOnValue = a.getBoolean(2, false)
                isProgressIndicator = a.getBoolean(3, false)
                a.recycle()
            }

            // The progress variant never receives the icon attribute; only the plain layout gets
            // it.
            if (isProgressIndicator) {
                LayoutInflater.from(context).inflate(R.layout.item_coaching_home_indicator_progress, this, true)
            } else {
                LayoutInflater.from(context).inflate(R.layout.item_coaching_home_indicator, this, true)
                findViewById<ImageView>(R.id.icon)?.setImageDrawable(icon)
            }
            findViewById<TextView>(R.id.txt_description).text = title
            if (showUnderlineOnValue) {
                // OR-ing the flag adds the underline and keeps the paint flags already set on the
                // value text.
                findViewById<ThemedTextView>(R.id.txt_value).paintFlags = findViewById<ThemedTextView>(R.id.txt_value).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
        } catch (e: Exception) {
            // Any failure while reading attributes or inflating is only logged, so the card can be
            // left partly built.
            Timber.e("Error initializing CoachingIndicatorView")
        }
    }

    fun setValue(textString: String?) {
        findViewById<ThemedTextView>(R.id.txt_value).text = textString ?: ""
    }

    fun setValueInt(percent: Int, suffix: String?) {
        // Animates from the previous value to percent, with an empty prefix and a null suffix
        // turned into an empty string.
        AnimateUtils.setTextValueAnimatedInt(findViewById<TextView>(R.id.txt_value), currentIntValue, percent, "", suffix
                ?: "", defaultTextSize, defaultTextSize, maxTextSize)
        currentIntValue = percent
    }

    fun setDescription(textString: String?) {
        findViewById<TextView>(R.id.txt_description).text = textString ?: ""
    }

    fun setIcon(@DrawableRes iconResId: Int) {
        findViewById<ImageView>(R.id.icon).setImageResource(iconResId)
    }

    fun setProgress(progression: Int) {
        findViewById<ProgressBar>(R.id.progress_bar).progress = progression
    }

    fun setValueDurationFormatted(value: Int) {
        // The value is split into hours and remaining minutes. For example, 135 gives hours = 2
        // and minutes = 15, while 45 gives hours = 0 and minutes = 45.
        var minutes = value.toLong()
        val hours: Long = if (minutes >= 60) {
            val h = minutes / 60
            minutes -= h * 60
            h
        } else {
            0
        }
        if (hours < 1) {
            // Under an hour, only the minutes are animated, with the minute separator as the
            // suffix.
            AnimateUtils.setTextValueAnimatedInt(findViewById<TextView>(R.id.txt_value), currentIntValue, minutes.toInt(), "", context.getString(R.string.common_duration_minute_separator), defaultTextSize, defaultTextSize, maxTextSize)
            currentIntValue = minutes.toInt()
        } else {
            AnimateUtils.setTextValueAnimatedWithMiddleText(findViewById<TextView>(R.id.txt_value), currentIntValue, hours.toInt(), context.getString(R.string.common_duration_hour_separator), minutes.toInt(), defaultTextSize, defaultTextSize, maxTextSize)
            // Only the minutes part is stored, so the next animation starts from that number and
            // not from the whole duration.
            currentIntValue = minutes.toInt()
        }
    }
}
