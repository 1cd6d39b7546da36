/*
 * Text view whose text colour is set to AppThemeManager's main colour in each constructor,
 * overriding any textColor from XML.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.jaldevan.balthazar.android.utils.AppThemeManager

/**
 * Text view written in the theme main colour.
 */
class ThemedTextView : AppCompatTextView {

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
        // A single colour, the same in every state. A later setTextColor call replaces it.
        setTextColor(AppThemeManager.getMainColor())
    }
}
