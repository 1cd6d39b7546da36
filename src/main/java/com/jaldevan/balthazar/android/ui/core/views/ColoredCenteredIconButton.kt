/*
 * Tints the background of a centered-icon text view with a colour from its styleable, falling back
 * to the theme main colour, and switches to a disabled colour while the view is disabled.
 * Re-enabling restores the stored colour, so buttonColor must keep the configured tint for the
 * life of the view.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager

import timber.log.Timber

class ColoredCenteredIconButton: CustomIconCenteredTextView {

    /**
     * Theme main colour until attributes are read, so a view built in code without attributes
     * uses the theme main colour as its tint.
     */
    private var buttonColor  = AppThemeManager.getMainColor()

    constructor(context: Context) : super(context) {
        init(context, null, -1)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Without attributes the initial theme colour stays; if reading fails, the error is logged
        // and the theme colour is kept as well.
        if (attrs != null) {
            try {
                val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColoredCenteredIconButton, defStyleAttr, 0)
                buttonColor = typedArray.getColor(0, AppThemeManager.getMainColor())
                typedArray.recycle()
            } catch (e : Exception) {
                Timber.e("Could not read attributes")
            }
        }

        applyColor(buttonColor)
    }

    private fun applyColor(color : Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }

    override fun setEnabled(enabled: Boolean) {
        // Super runs first, and the tint applied afterwards replaces whatever tint was set before.
        super.setEnabled(enabled)
        if (enabled)
            applyColor(buttonColor)
        else
            applyColor(ContextCompat.getColor(context, R.color.colorDisabled))
    }
}
