/*
 * A CheckedTextView that sets up checked-state styling once, at construction. When checked it
 * shows its own background, recolored with the theme's main color, and white text. Otherwise it
 * shows a grey bordered rounded drawable and keeps the text color it had from its layout.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckedTextView

import androidx.core.content.ContextCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

class ThemedCheckedTextView : CheckedTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        initView()
    }

    private fun initView() {
        // mutate() gives this view its own drawable state, so recoloring does not change other
        // views that share the same background resource. If there is no background, the checked
        // state gets a null drawable.
        val background = this.background?.mutate()
        if (background is GradientDrawable) {
            background.setColor(AppThemeManager.getMainColor())
        }
        val states = StateListDrawable()
        // A StateListDrawable uses the first entry that matches, and the empty state set matches
        // every state, so the checked entry must be added first.
        states.addState(intArrayOf(android.R.attr.state_checked), background)
        states.addState(intArrayOf(), ContextCompat.getDrawable(context, R.drawable.border_card_bluey_grey_radius_22dp))
        UIUtils.setViewBackground(context, this, states)

        val colorStates = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        // currentTextColor is read before setTextColor replaces it, so the unchecked color is
        // whatever the attributes supplied.
        val textColors = intArrayOf(Color.WHITE, currentTextColor)
        val csl = ColorStateList(colorStates, textColors)
        setTextColor(csl)
        textAlignment = View.TEXT_ALIGNMENT_INHERIT
    }
}
