/*
 * Button with white text on a rounded fill that is the theme main colour while enabled and
 * colorDisabled while disabled. initView sets the fill at construction, and setEnabled replaces it
 * on every change.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

/**
 * Rounded button filled with the theme main colour, grey while disabled.
 */
class ThemedButtonView : AppCompatButton {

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
        setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        // isEnabled already reflects an android:enabled attribute handled by the super
        // constructor.
        applyColor(if (isEnabled) AppThemeManager.getMainColor() else ContextCompat.getColor(context, R.color.colorDisabled))
    }

    /**
     * Builds a new drawable on each call and installs it as the whole background.
     */
    private fun applyColor(color: Int) {
        val background = GradientDrawable()
        background.cornerRadius = UIUtils.dpToPx(context, 8).toFloat()
        background.setColor(color)
        UIUtils.setViewBackground(context, this, background)
    }

    override fun setEnabled(enabled: Boolean) {
        // The state changes first, then the fill is redrawn to match.
        super.setEnabled(enabled)
        applyColor(if (enabled) AppThemeManager.getMainColor() else ContextCompat.getColor(context, R.color.colorDisabled))
    }
}
