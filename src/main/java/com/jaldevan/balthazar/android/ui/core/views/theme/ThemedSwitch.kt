/*
 * A SwitchCompat whose thumb is tinted at construction: the theme's main color when checked, and a
 * fixed light grey otherwise.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.jaldevan.balthazar.android.utils.AppThemeManager

class ThemedSwitch : SwitchCompat {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        initView()
    }

    private fun initView() {
        // The checked entry must come first, because the empty state set matches every state and
        // acts as the fallback.
        val colorStates = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val textColors = intArrayOf(AppThemeManager.getMainColor(), Color.parseColor("#E4E4E4"))
        val csl = ColorStateList(colorStates, textColors)

        // Only the thumb is tinted, so the track keeps its default colors.
        DrawableCompat.setTintList(thumbDrawable, csl)
    }
}
