/*
 * A checkable text view whose border and text take the app's main color when checked, and fall
 * back to the border_card_pale_grey_radius_8dp drawable and the original text color otherwise. All
 * styling happens once in initView, after the superclass has applied XML attributes, so the
 * existing background and text color can be used to build the state lists. Later changes to the
 * main color are not picked up.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckedTextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

class ThemedBorderCheckedTextView : CheckedTextView {
    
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
        // mutate gives this view its own drawable state, so the stroke change does not reach other
        // views sharing the background resource. The value is null when no background is set.
        val currentBackground = background?.mutate()
        if (currentBackground is GradientDrawable) {
            currentBackground.setStroke(
                    UIUtils.dpToPx(context, 1),
                    AppThemeManager.getMainColor())
        }

        val stateListDrawable = StateListDrawable()
        // State sets are matched in order and the empty set matches anything, so the checked entry
        // must come first.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), currentBackground)
        stateListDrawable.addState(intArrayOf(), ContextCompat.getDrawable(context,
                R.drawable.border_card_pale_grey_radius_8dp))
        UIUtils.setViewBackground(context, this, stateListDrawable)

        // currentTextColor is read before setTextColor replaces it, so the unchecked state keeps
        // the color from XML or the style.
        val colors = intArrayOf(AppThemeManager.getMainColor(), currentTextColor)
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        setTextColor(ColorStateList(states, colors))
        typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
        textAlignment = View.TEXT_ALIGNMENT_INHERIT
    }
}
