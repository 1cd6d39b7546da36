/*
 * Text view that turns on the paint's underline flag in each constructor, so any text set later is
 * drawn underlined.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view whose whole text, whatever is set later, is underlined.
 */
class UnderlineTextView : AppCompatTextView {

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
        // The OR keeps flags already set, such as anti-aliasing, and adds only the underline bit.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
