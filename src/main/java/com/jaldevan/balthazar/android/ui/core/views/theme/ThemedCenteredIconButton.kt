/*
 * Button-like text view that paints its compound drawables, its text and its border stroke in one
 * color: the app's main color when enabled and colorDisabled when disabled. Construction applies
 * the main color once. Each later setEnabled call reapplies the color for the new state, after
 * super has updated the enabled flag.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.core.views.CustomIconCenteredTextView
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

class ThemedCenteredIconButton : CustomIconCenteredTextView {

    constructor(context: Context) : super(context) {
        init(context, null, -1)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    /**
     * attrs and defStyleAttr are accepted but not read.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        applyColor(AppThemeManager.getMainColor())
    }

    private fun applyColor(color: Int) {
        // Returned in start, top, end, bottom order; unset slots are null and skipped.
        val drawables = compoundDrawablesRelative
        for (drawable in drawables) {
            if (drawable == null) {
                continue
            }
            drawable.setTintList(ColorStateList.valueOf(color))
        }
        setTextColor(ColorStateList.valueOf(color))

        // Mutated so the 1 dp stroke stays local to this view. Backgrounds that are not a
        // GradientDrawable keep their own stroke.
        val background = background?.mutate()
        if (background is GradientDrawable) {
            background.setStroke(UIUtils.dpToPx(context, 1), color)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) {
            applyColor(AppThemeManager.getMainColor())
        } else {
            applyColor(ContextCompat.getColor(context, R.color.colorDisabled))
        }
    }
}
