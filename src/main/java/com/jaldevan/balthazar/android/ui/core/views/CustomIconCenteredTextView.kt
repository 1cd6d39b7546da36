/*
 * Moves the left and right compound drawables so they sit beside the text rather than at the
 * padded edges. On each draw it measures the text with the current paint. It then computes offsets
 * from the padded width, the drawable widths and the compound padding, and writes new bounds into
 * the drawables. Two reused rects avoid allocating inside onDraw.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Override default behavior to center the left and right compound drawables next to the text
 */
open class CustomIconCenteredTextView : AppCompatTextView {
    companion object {
        private const val LEFT = 0
        private const val TOP = 1
        private const val RIGHT = 2
        private const val BOTTOM = 3
    }

    private val textBounds = Rect()
    private val drawableBounds = Rect()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onDraw(canvas: Canvas) {
        // The bounds are changed after the superclass has drawn, so the new positions apply on the
        // next draw pass.
        super.onDraw(canvas)

        val text = text
        if (!TextUtils.isEmpty(text)) {
            paint.getTextBounds(text.toString(), 0, text.length, textBounds)
        } else {
            textBounds.setEmpty()
        }

        val availableWidth: Int = width - (paddingLeft + paddingRight)

        val drawables = compoundDrawables

        if (drawables[LEFT] != null) {
            drawables[LEFT].copyBounds(drawableBounds)
            // Example: with available width 200, text 100 wide, drawable 20 wide, offset 0 and
            // padding 8, left = (200 - 120) / 2 - 8 = 32.
            var left = (availableWidth - (textBounds.width() + drawableBounds.width()) + rightPaddingOffset) / 2 - compoundDrawablePadding
            drawableBounds.set(left, drawableBounds.top, left + drawableBounds.width(), drawableBounds.bottom)
            drawables[LEFT].bounds = drawableBounds
        }

        if (drawables[RIGHT] != null) {
            drawables[RIGHT].copyBounds(drawableBounds)
            // The same numbers give (120 - 200) / 2 + 8 = -32 for the right drawable.
            val right = (textBounds.width() + drawableBounds.width() - availableWidth + leftPaddingOffset) / 2 + compoundDrawablePadding
            drawableBounds.set(right, drawableBounds.top, right + drawableBounds.width(), drawableBounds.bottom)
            drawables[RIGHT].bounds = drawableBounds
        }
    }
}
