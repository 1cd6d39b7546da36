/*
 * Radio button with a 1 dp main-color border and main-color text when checked, and the
 * border_card_pale_grey_radius_8dp drawable with the original text color otherwise. The checked
 * background comes from the border_orange_radius_8dp_thin resource rather than the view's own
 * background, and the typeface is left unchanged. Styling is applied once at construction.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.UIUtils

class ThemedBorderRadioButton : AppCompatRadioButton {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor (context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    private fun initView() {
        // Mutated copy, so re-stroking it does not alter other users of that resource. The stroke
        // changes only if the resource inflates as a GradientDrawable.
        val currentBackground = ContextCompat.getDrawable(context, R.drawable.border_orange_radius_8dp_thin)?.mutate()
        if (currentBackground is GradientDrawable) {
            currentBackground.setStroke(UIUtils.dpToPx(
                            context,
                            1),
                    AppThemeManager.getMainColor())
        }

        val stateListDrawable = StateListDrawable()
        // The empty state set matches every state, so the checked entry has to be added before it.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), currentBackground)
        stateListDrawable.addState(intArrayOf(), ContextCompat.getDrawable(context,
                R.drawable.border_card_pale_grey_radius_8dp))
        UIUtils.setViewBackground(context, this, stateListDrawable)

        // The unchecked text color is captured before setTextColor overwrites it.
        val colors = intArrayOf(AppThemeManager.getMainColor(), currentTextColor)
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        setTextColor(ColorStateList(states, colors))

        textAlignment = View.TEXT_ALIGNMENT_INHERIT
    }
}
