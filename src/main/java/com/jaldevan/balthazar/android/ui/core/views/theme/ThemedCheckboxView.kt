/*
 * Checkbox whose button tint is the app's main color when checked and a fixed color otherwise, set
 * once at construction. The checked state set is listed first because the empty set matches every
 * state.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.CheckBox

import com.jaldevan.balthazar.android.utils.AppThemeManager

class ThemedCheckboxView: CheckBox {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    private fun initView() {
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val colors = intArrayOf(AppThemeManager.getMainColor(), Color.parseColor("#AEAEAE")
        )
        buttonTintList = ColorStateList(states, colors)
    }
}
