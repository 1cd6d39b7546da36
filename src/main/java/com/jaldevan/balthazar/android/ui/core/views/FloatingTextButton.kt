/*
 * A rounded, raised, clickable text button coloured from AppThemeManager, built the same way by
 * each constructor, that fades in and out. show and hide each cancel a running fade first, so the
 * latest call wins. hide finishes by setting GONE, which show checks to decide whether to start
 * from transparent.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

/**
 * Pill-shaped text button floating over a content, in the theme main colour, shown and hidden
 * with a fade like a floating action button.
 */
class FloatingTextButton : AppCompatTextView {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        val background = GradientDrawable()
        // 28 dp corners round the ends fully for a button up to 56 dp tall.
        background.cornerRadius = UIUtils.dpToPx(context, 28).toFloat()
        background.setColor(AppThemeManager.getMainColor())
        UIUtils.setViewBackground(context, this, background)
        setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        elevation = UIUtils.dpToPx(context, 6).toFloat()
        isClickable = true
    }

    fun show() {
        animate().cancel()
        // A hidden button starts fading in from alpha 0. An already visible one fades up from
        // wherever it is, for instance halfway through a hide.
        if (visibility != View.VISIBLE) {
            alpha = 0f
            visibility = View.VISIBLE
        }
        animate().alpha(1f).setDuration(ANIMATION_DURATION).start()
    }

    fun hide() {
        // A button already GONE or INVISIBLE is left alone. One still fading out is VISIBLE, so
        // its fade is restarted.
        if (visibility != View.VISIBLE) {
            return
        }
        animate().cancel()
        // GONE is set only when the fade ends normally, so the cancel in show stops this action
        // and the button stays visible.
        animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction { visibility = View.GONE }.start()
    }

    companion object {
        private const val ANIMATION_DURATION = 200L
    }
}
