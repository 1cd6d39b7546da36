/*
 * A CheckedTextView whose check mark is tinted, at construction, with the theme's lighter main
 * color.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.CheckedTextView

import com.jaldevan.balthazar.android.utils.AppThemeManager

class ThemedMarkCheckedTextView : CheckedTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        initView()
    }

    private fun initView() {
        val colorStates = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        // Both entries hold the same color, so the check-mark tint does not change with the
        // checked state. Only the state-list structure matches the other themed views.
        val textColors = intArrayOf(AppThemeManager.getLighterMainColor(), AppThemeManager.getLighterMainColor())
        val csl = ColorStateList(colorStates, textColors)
        setCheckMarkTintList(csl)
        // The alignment is taken from the parent instead of being fixed by this view.
        textAlignment = View.TEXT_ALIGNMENT_INHERIT
    }
}
