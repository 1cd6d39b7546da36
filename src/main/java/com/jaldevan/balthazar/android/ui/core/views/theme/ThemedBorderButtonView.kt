/*
 * Button whose constructors replace the background with a transparent rounded rectangle with a 1
 * dp stroke. They also set the text colour, both from AppThemeManager's main colour read at that
 * moment.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

/**
 * Rounded transparent button whose border and text take the theme main colour.
 */
class ThemedBorderButtonView : AppCompatButton {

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
        // The colour is read once, so a theme change shows only on buttons built afterwards.
        val color = AppThemeManager.getMainColor()
        val background = GradientDrawable()
        // 8 dp corners, as in ThemedButtonView, so both button styles match side by side.
        background.cornerRadius = UIUtils.dpToPx(context, 8).toFloat()
        background.setColor(Color.TRANSPARENT)
        background.setStroke(UIUtils.dpToPx(context, 1), color)
        UIUtils.setViewBackground(context, this, background)
        setTextColor(color)
    }
}
